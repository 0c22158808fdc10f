/*
 * Shows an identity as text, with its image scaled to a given height as the start drawable, and
 * centres the image-plus-text block horizontally by shifting the canvas before the normal draw.
 * When there is no image, the text alone is centred, or else the hint. Images come from the
 * identity map built once at construction; clearing removes the text and image and swaps the
 * background.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.id;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Map;

import garneRio.EduYunClient.R;

public class IdentityTextView extends TextView {
    private Map<String,Integer> imageMap;

    public IdentityTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IdentityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IdentityTextView(Context context) {
        super(context);
        init();
    }

    /**
     * All three constructors end here, so the hint and image map exist however the view is
     * created.
     */
    private void init(){
        setHint(R.string.str_set_identity);
        setHintTextColor(getResources().getColor(R.color.app_common_color));
        imageMap = IdentityImageUtils.createIdentityImageResMap(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableStart = drawables[0];
        if(drawableStart!=null){
            float textWidth = getPaint().measureText(getText().toString());
            int padding = getCompoundDrawablePadding();
            float drawableWidth = drawableStart.getBounds().width();
            // The block width is text plus image plus gap; for example, a 300 px view with 100 px
            // of text, a 40 px image and 10 px of padding shifts by (300-150)/2 = 75 px.
            float bodyWidth = textWidth + drawableWidth + padding;
            // Math.max keeps the shift at zero when the block is wider than the view, so content
            // is never moved left.
            canvas.translate(Math.max(0,(getWidth()-bodyWidth)/2),0);
        }else if(!TextUtils.isEmpty(getText())) {
            float textWidth = getPaint().measureText(getText().toString());
            canvas.translate(Math.max(0, (getWidth() - textWidth) / 2), 0);
        }else if(!TextUtils.isEmpty(getHint())){  //hint的左右居中
            float textWidth = getPaint().measureText(getHint().toString());
            canvas.translate(Math.max(0, (getWidth() - textWidth) / 2), 0);
        }
        super.onDraw(canvas);
    }

    public void setIdentityText(String identity){
        setIdentityText(identity,getResources().getDimensionPixelSize(R.dimen.common_dp_20));
    }

    public void setIdentityText(String identity,int size){
        setText(identity);
        setBackgroundResource(R.drawable.shape_tel_identity_text_bg_set);
        // Empty text uses the empty key (custom image); a typed custom name misses the map and
        // falls back below.
        Integer imageRes = TextUtils.isEmpty(identity) ? imageMap.get("") :  imageMap.get(identity);
        if(imageRes==null){
            imageRes =  R.drawable.device_custom;
        }
        Bitmap image = BitmapFactory.decodeResource(getContext().getResources(),imageRes);
        Matrix matrix = new Matrix();
        // Scales the bitmap height to size pixels while keeping its aspect ratio; for example, a
        // 60 px high image with size 40 scales by about 0.667.
        float scale = (float)size/image.getHeight();
        matrix.setScale(scale,scale);
        Bitmap scaleBitmap = Bitmap.createBitmap(image,0,0,image.getWidth(),image.getHeight(),matrix,true);
        Drawable drawable = new BitmapDrawable(scaleBitmap);
        // setCompoundDrawables needs bounds set beforehand, and onDraw reads this width to centre
        // the block.
        drawable.setBounds(0,0,scaleBitmap.getWidth(),scaleBitmap.getHeight());
        setCompoundDrawables(drawable,null,null,null);
    }

    public void clearIdentity(){
        setText("");
        setBackgroundResource(R.drawable.shape_tel_identity_text_bg_clean);
        setCompoundDrawables(null,null,null,null);
    }
}
