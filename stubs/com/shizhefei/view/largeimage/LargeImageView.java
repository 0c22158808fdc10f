// Stand-in for the LargeImageView library's view (com.shizhefei.view.largeimage); not the library
// itself. A small working replacement: shows the image file that a FileBitmapDecoderFactory names,
// fitted to the view's width and scrollable down its length, decoded at a size no larger than the
// screen needs so big scans don't run out of memory.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

public class LargeImageView extends ScrollView {
    private final ImageView imageView;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImage(FileBitmapDecoderFactory factory) {
        if (factory == null) {
            imageView.setImageDrawable(null);
            return;
        }
        int[] size = factory.getImageSize();
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int sampleSize = 1;
        while (size[0] / (sampleSize * 2) >= maxWidth) {
            sampleSize *= 2;
        }
        Bitmap bitmap = factory.decode(sampleSize);
        imageView.setImageBitmap(bitmap);
        scrollTo(0, 0);
    }
}
