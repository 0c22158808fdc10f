/*
 * Renders text to a QR code bitmap. The code is encoded to a BitMatrix sized to fit the space left
 * after the caption strip, then copied as black pixels onto a white buffer and centred. A Canvas
 * then draws the optional logo and caption over it. Bad input and ZXing errors both end in null.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/** Draws text as a QR code bitmap, with an optional logo in the middle and a caption below. */
public class EncodingUtils {

    /**
     * @param logo      drawn in the middle at a fifth of the size, or null
     * @param waterMark a line of text drawn under the code, or null / empty for none
     * @return the bitmap, or null for empty content or a size of 0
     */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logo, String waterMark) {
        if (TextUtils.isEmpty(content) || widthPix <= 0 || heightPix <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets the code still read with its centre covered by the logo; without a
            // logo, level M needs less redundancy.
            hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
            // A quiet-zone margin of one module, instead of ZXing's wider default, leaves more of
            // the bitmap for the code.
            hints.put(EncodeHintType.MARGIN, 1);
            // The caption strip is a tenth of the height, at least 1 px. For example, 400x440 with
            // a caption gives textHeight 44, codeHeight 396 and codeSize 396.
            int textHeight = TextUtils.isEmpty(waterMark) ? 0 : Math.max(heightPix / 10, 1);
            int codeHeight = heightPix - textHeight;
            int codeSize = Math.min(widthPix, codeHeight);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, codeSize, codeSize, hints);
            // Centres the square in the area above the caption; in the 400x396 example, left is 2
            // and top is 0.
            int left = (widthPix - codeSize) / 2;
            int top = (codeHeight - codeSize) / 2;
            int[] pixels = new int[widthPix * heightPix];
            // Every pixel not set black, the caption strip included, stays white.
            java.util.Arrays.fill(pixels, Color.WHITE);
            for (int y = 0; y < codeSize; y++) {
                for (int x = 0; x < codeSize; x++) {
                    if (matrix.get(x, y)) {
                        // Shifts each module pixel by the centring offsets into the full-width,
                        // row-major buffer.
                        pixels[(y + top) * widthPix + x + left] = Color.BLACK;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            Canvas canvas = new Canvas(bitmap);
            if (logo != null) {
                // For codeSize 396 the logo is 79 px square and lands at (160, 158). A null source
                // rect scales the whole logo into that square.
                int logoSize = codeSize / 5;
                int lx = left + (codeSize - logoSize) / 2;
                int ly = top + (codeSize - logoSize) / 2;
                canvas.drawBitmap(logo, null, new Rect(lx, ly, lx + logoSize, ly + logoSize), null);
            }
            if (textHeight > 0) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                // Text is 70 % of the strip height, centred on the bitmap's middle, with the
                // baseline a quarter strip above the bottom. A 44 px strip gives size 30.8 and a
                // baseline at y 429.
                paint.setTextSize(textHeight * 0.7f);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(waterMark, widthPix / 2f, heightPix - textHeight * 0.25f, paint);
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
