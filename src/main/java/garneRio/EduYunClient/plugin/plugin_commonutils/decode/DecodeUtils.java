/*
 * Turns a Bitmap into a ZXing decode Result without blocking the caller. decodeBitmap starts a
 * fresh thread for each call, and decode reads the pixels and runs a multi-format reader. The
 * outcome is posted through a main-looper Handler, so the listener always runs on the main thread.
 * Calls share nothing but that Handler.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/** Reads a QR or bar code from a picture, off the main thread; the answer comes back on it. */
public class DecodeUtils {

    public interface onDecodePictureListener {
        /** decodeResult is null when the picture holds no readable code; result is its text. */
        void onDecodePicture(Result decodeResult, String result);
    }

    /**
     * Bound to the main looper, so posts from the worker thread reach the UI thread whichever
     * thread built this object.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void decodeBitmap(final Bitmap bitmap, final onDecodePictureListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // A null Result also gives null text, so callers need only check one
                            // of the two.
                            listener.onDecodePicture(result, result == null ? null : result.getText());
                        }
                    }
                });
            }
        }).start();
    }

    private static Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one ARGB int per pixel in row-major order; a 640x480 picture takes 307200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER gives up speed for a more thorough search, which suits a single still
        // picture.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        }
    }
}
