package garneRio.EduYunClient.support.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * The tag of an ImageView showing a picture at a rotation: two tags are equal when they name the
 * same picture at the same rotation, so a recycled view reloads only when either changed.
 */
public class ImageTag {
    public final Object key;
    public final int rotate;

    public ImageTag(Object key, int rotate) {
        this.key = key;
        this.rotate = rotate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageTag))
            return false;
        ImageTag other = (ImageTag) o;
        return rotate == other.rotate && (key == null ? other.key == null : key.equals(other.key));
    }

    @Override
    public int hashCode() {
        return (key == null ? 0 : key.hashCode()) * 31 + rotate;
    }

    /**
     * Shows the default picture while loading and on failure, and the loaded picture turned by the
     * tag's rotation, unless the view has meanwhile been given another tag.
     */
    public static class ImageListener implements FileCacheForImage.ImageCacheListener {
        private final Drawable defaultDrawable;
        private final ImageTag tag;

        public ImageListener(Drawable defaultDrawable, ImageTag tag) {
            this.defaultDrawable = defaultDrawable;
            this.tag = tag;
        }

        private boolean isCurrent(View view) {
            return view instanceof ImageView && (tag == null || tag.equals(view.getTag()));
        }

        @Override
        public void onStarted(View view, String url) {
            if (isCurrent(view) && defaultDrawable != null)
                ((ImageView) view).setImageDrawable(defaultDrawable);
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String url, String path) {
            if (!isCurrent(view))
                return;
            if (tag != null && tag.rotate % 360 != 0) {
                Matrix m = new Matrix();
                m.postRotate(tag.rotate);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            ((ImageView) view).setImageBitmap(bitmap);
        }

        @Override
        public void onFailed(View view, String url) {
            if (isCurrent(view))
                ((ImageView) view).setImageDrawable(defaultDrawable);
        }
    }
}
