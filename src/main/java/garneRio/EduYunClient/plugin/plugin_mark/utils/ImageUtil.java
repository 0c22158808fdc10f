package garneRio.EduYunClient.plugin.plugin_mark.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Picture helpers of the marking screens.
 */
public class ImageUtil {
    /**
     * A copy of src with watermark drawn in its top right corner, paddingRight and paddingTop
     * pixels from the edges. A null src gives null, a null watermark an unmarked copy.
     */
    public static Bitmap createWaterMaskRightTop(Context context, Bitmap src, Bitmap watermark, int paddingRight, int paddingTop) {
        if (src == null)
            return null;
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark != null) {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(watermark, result.getWidth() - watermark.getWidth() - paddingRight, paddingTop, null);
        }
        return result;
    }
}
