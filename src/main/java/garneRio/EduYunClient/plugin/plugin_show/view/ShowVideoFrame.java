/*
 * Video preview frame: a center-cropped ImageView with a centered play icon on top. Its own layout
 * height is recomputed from the loaded bitmap's aspect ratio, or set to 4:3 while only the
 * placeholder drawable is shown. setImageUrl checks the image cache first; on a miss it shows the
 * placeholder and starts a download with this frame as listener. onCompleted applies the result
 * only if the URL still matches. resetHeight needs a measured width, so it reposts itself until
 * layout has happened.
 */
package garneRio.EduYunClient.plugin.plugin_show.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 内置ImageView，根据图片比例调整自身的高度
 */

public class ShowVideoFrame extends RelativeLayout implements FileCacheForImage.ImageCacheListener {
    /**
     * URL currently requested; null after an empty URL, and used to discard stale download
     * results.
     */
    private String mUrl;
    private Drawable mDefaultDrawable = new ColorDrawable(0xffdddedf);
    private Bitmap mBitmap;

    public ShowVideoFrame(Context context) {
        super(context);
        init();
    }

    public ShowVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowVideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ShowVideoFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A repeated non-empty URL is a no-op, so rebinding the same item does not refetch the image.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            mUrl = null;
            setImageDrawable(mDefaultDrawable);
        } else if (!url.equals(mUrl)) {
            mUrl = url;
            Bitmap bitmap = FileCacheForImage.getInstance(getContext()).getBitmap(url);
            if (bitmap == null) {
                setImageDrawable(mDefaultDrawable);
                // The frame serves as both the target view and the callback receiver for the
                // download.
                FileCacheForImage.DownloadImage(url, this, this);
            } else {
                setImageBitmap(bitmap);
            }
        }
    }

    public void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // The identity check skips a redundant height recalculation when the same bitmap arrives
        // again.
        if (mBitmap != bitmap) {
            mBitmap = bitmap;
            mImageView.setImageBitmap(bitmap);
            resetHeight();
        }
    }

    public void setImageDrawable(Drawable drawable) {
        // Cleared first so resetHeight falls back to the 4:3 ratio instead of a previous bitmap's
        // shape.
        mBitmap = null;
        if (mImageView.getDrawable() != drawable) {
            mImageView.setImageDrawable(drawable);
            resetHeight();
        }
    }

    private void resetHeight() {
        final int measuredWidth = getMeasuredWidth();
        if (measuredWidth <= 0) {//没有获取到宽度（还没有显示在界面），先不要设置高度
            post(new Runnable() {
                @Override
                public void run() {
                    resetHeight();
                }
            });
            return;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (mBitmap != null) {
            // Example: width 400 and a 200x300 bitmap give scale 2 and height 600; the +0.5f
            // rounds to the nearest pixel.
            float scale = 1f * measuredWidth / mBitmap.getWidth();
            layoutParams.height = (int) (scale * mBitmap.getHeight() + 0.5f);
        } else {
            // Placeholder case: width 400 gives height 300.
            layoutParams.height = (int) (measuredWidth / 4f * 3f + 0.5f);
        }
        setLayoutParams(layoutParams);
    }

    private ImageView mImageView;
    /**
     * Called from every constructor, so mImageView exists before any setter touches it.
     */
    private void init() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView play = new ImageView(getContext());
        play.setImageResource(R.drawable.play_button);
        play.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams paramsPlay = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsPlay.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(play, paramsPlay);
    }

    //ImageCacheListener------------
    @Override
    public void onStarted(View view, String url) {

    }

    @Override
    public void onCompleted(View view, Bitmap bitmap, String url, String key) {
        // Ignores downloads started for an earlier URL that finish after the frame has been
        // rebound.
        if (url.equals(mUrl)) {
            setImageBitmap(bitmap);
        }
    }

    @Override
    public void onFailed(View view, String url) {

    }
}
