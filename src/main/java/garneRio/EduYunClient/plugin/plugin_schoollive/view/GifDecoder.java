package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.graphics.Bitmap;

/**
 * GIF frame decoding support: where the frame bitmaps and the work arrays come from.
 */
public class GifDecoder {

    private GifDecoder() {
    }

    /** Hands out and takes back the bitmaps and arrays used while frames are decoded. */
    public interface BitmapProvider {
        Bitmap obtain(int width, int height, Bitmap.Config config);

        void release(Bitmap bitmap);

        byte[] obtainByteArray(int size);

        void release(byte[] bytes);

        int[] obtainIntArray(int size);

        void release(int[] ints);
    }
}
