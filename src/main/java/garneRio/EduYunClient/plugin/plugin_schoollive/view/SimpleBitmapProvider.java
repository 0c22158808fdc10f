/*
 * Supplies GifDecoder with freshly allocated bitmaps and arrays and keeps no pool. Released
 * bitmaps are recycled at once, and released byte and int arrays are simply dropped for the
 * garbage collector.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.graphics.Bitmap;

final class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void release(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public byte[] obtainByteArray(int size) {
        return new byte[size];
    }

    @Override
    public void release(byte[] bytes) {
    }

    @Override
    public int[] obtainIntArray(int size) {
        return new int[size];
    }

    @Override
    public void release(int[] ints) {
    }
}
