/*
 * Callback receiving a decoded Drawable for an ImageView, with an int flag.
 */
package garneRio.EduYunClient.support.inf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface OnDecodeDrawableListener {
    void result(ImageView view, int flag, Drawable d);
}
