/*
 * Builds a two-state icon from a module's normal and down images. The first completion, for
 * module_icon_url, saves that bitmap. It then takes module_icon_down_url from the file cache, or
 * downloads it with this same listener. The down image reaches setImageBitmap, which joins both
 * through ModuleUtils.newStateListDrawable. Failures use the inherited handling.
 */
package garneRio.EduYunClient.ui.module;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public class ModuleImageStateListener extends ModuleImageListener {
    /**
     * Normal-state bitmap; until it is set, setImageBitmap leaves the view unchanged.
     */
    private Bitmap bitmap;
    ModuleImageStateListener(ModuleBean bean, Drawable drawable) {
        this(bean,drawable, null);
    }

    ModuleImageStateListener(ModuleBean bean, Drawable drawable, Bitmap bitmap) {
        super(bean,drawable);
        this.bitmap = bitmap;
    }

    @Override
    public void onCompleted(View view, Bitmap bitmap, String url, String path) {
        if (view instanceof ImageView && mBean.equals(view.getTag())) {
            // The url tells which image finished; any url other than module_icon_url is taken as
            // the down image.
            if (url.equals(mBean.module_icon_url)) {
                Bitmap downBitmap = FileCacheForImage.getInstance(view.getContext()).getBitmap(mBean.module_icon_down_url);
                // Stored before setImageBitmap runs so the state drawable has its normal image.
                this.bitmap = bitmap;
                if (downBitmap == null){
                    // Passing this listener sends the down image's completion into the else branch
                    // below.
                    FileCacheForImage.DownloadImage(mBean.module_icon_down_url,view,this);
                }else {
                    setImageBitmap((ImageView) view,downBitmap);
                }
            }else {
                setImageBitmap((ImageView) view,bitmap);
            }

        }
    }

    @Override
    public void setImageBitmap(ImageView imageView,Bitmap bitmap){
        // The saved normal bitmap goes first and the given bitmap second into
        // newStateListDrawable.
        if (this.bitmap != null){
            imageView.setImageDrawable(ModuleUtils.newStateListDrawable(imageView.getContext(), this.bitmap, bitmap));
        }
    }

}
