/*
 * Image-load callback that puts a downloaded module icon into an ImageView only while the view's
 * tag still equals the bean the load was started for. This keeps a reused view from showing
 * another module's image. On failure it clears the tag and shows the fallback drawable given at
 * construction, if there is one.
 */
package garneRio.EduYunClient.ui.module;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

//手动设置模块图标，加载失败时显示默认图片
public class ModuleImageListener implements FileCacheForImage.ImageCacheListener {
    protected Drawable drawable;
    protected ModuleBean mBean;
    ModuleImageListener(ModuleBean bean, Drawable drawable) {
        this.mBean = bean;
        this.drawable = drawable;
    }

    @Override
    public void onStarted(View view, String url) {
    }

    @Override
    public void onCompleted(View view, Bitmap bitmap, String url, String path) {
        // The tag check drops results that arrive after the view was rebound to a different bean.
        if (view instanceof ImageView && mBean.equals(view.getTag())) {
            setImageBitmap((ImageView) view,bitmap);
        }
    }

    /**
     * Wraps the bitmap with the view's resources; subclasses override this to change how the
     * bitmap is shown.
     */
    public void setImageBitmap(ImageView imageView,Bitmap bitmap){
        Resources resources = imageView.getContext().getResources();
        BitmapDrawable bd = new BitmapDrawable(resources, bitmap);
        imageView.setImageDrawable(bd);
    }

    @Override
    public void onFailed(View view, String url) {
        if (mBean.equals(view.getTag())) {
            // With the tag cleared, later callbacks for this bean no longer match this view.
            view.setTag(null);
            if (view instanceof ImageView && drawable != null) {
                ((ImageView)view).setImageDrawable(drawable);
            }
        }
    }

}
