package garneRio.EduYunClient.view;

import android.content.Context;
import android.util.AttributeSet;

import garneRio.EduYunClient.view.photoview.PhotoView;

/**
 * A zoomable, turnable picture of a picture browser page (see PhotoView).
 */
public class ImageViewS extends PhotoView {

    public ImageViewS(Context context) {
        super(context);
    }

    public ImageViewS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
