package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Text with emoji, QR code pictures and handing a route to the map app.
 */
public class CommonUtilsManager {
    private static final int QR_SIZE = 480;

    /**
     * The text to show in textView. Emoji are typed as Unicode characters (see EmojiLayout), so the
     * text shows as it is; null gives "".
     */
    public static CharSequence getExpressionString(CharSequence text, TextView textView) {
        return new SpannableString(text == null ? "" : text);
    }

    /** The sender's name in bold followed by the text. */
    public static CharSequence getExpressionString(String sender, CharSequence text, TextView textView) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(sender)) {
            sb.append(sender);
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sender.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        sb.append(getExpressionString(text, textView));
        return sb;
    }

    /**
     * A QR code picture of content, with the picture at logoPath (may be null) in its middle; null
     * when content is empty or can't be encoded.
     */
    public static Bitmap getQRCodeBitmap(String content, String logoPath) {
        if (TextUtils.isEmpty(content))
            return null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++)
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            Bitmap logo = TextUtils.isEmpty(logoPath) ? null : FileCacheForImage.decodeStream(logoPath, width / 5, height / 5);
            if (logo != null) {
                int side = width / 5;
                int left = (width - side) / 2, top = (height - side) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the route to a place in the Baidu map app. value is {"lat", "lng", "name"}; false when
     * it can't be read or the map app is not installed.
     */
    public static boolean openBaiduMapNavi(Activity activity, String value) {
        try {
            JSONObject json = new JSONObject(value);
            double lat = json.optDouble("lat", Double.NaN);
            double lng = json.optDouble("lng", json.optDouble("lon", Double.NaN));
            if (Double.isNaN(lat) || Double.isNaN(lng))
                return false;
            String name = json.optString("name", json.optString("address", ""));
            Uri uri = Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lng
                    + "|name:" + Uri.encode(name) + "&mode=driving");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(activity.getPackageManager()) == null)
                return false;
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
