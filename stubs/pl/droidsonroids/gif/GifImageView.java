// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif); not the library
// itself. A plain ImageView: a GIF given to it shows as a still picture.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
