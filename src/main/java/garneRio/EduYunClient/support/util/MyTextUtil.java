package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Number and text formats for prices, rates and ordinals.
 */
public class MyTextUtil {
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** The amount with two decimals, e.g. 3.5 gives "3.50". */
    public static String double2TwoDecimal(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The value rounded to two decimals, e.g. 97.456 gives 97.46. */
    public static double double2TwoDecimalDouble(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** v1 / v2 rounded to scale decimals; 0 when v2 is 0. */
    public static double div(double v1, double v2, int scale) {
        if (v2 == 0)
            return 0;
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * A number written in Chinese numerals, e.g. 1 gives "一", 12 gives "十二", 25 gives "二十五".
     */
    public static String numToUpper(Context context, int num) {
        if (num < 0)
            return String.valueOf(num);
        if (num < 10)
            return DIGITS[num];
        if (num < 100) {
            int tens = num / 10, ones = num % 10;
            return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
        }
        return String.format(Locale.getDefault(), "%d", num);
    }

    /**
     * The bare picture name that the server keeps: the part after the last '/' of a picture
     * address, the text itself when it holds none.
     */
    public static String spritPicName(String picUrl) {
        if (TextUtils.isEmpty(picUrl))
            return picUrl;
        int i = picUrl.lastIndexOf('/');
        return i >= 0 ? picUrl.substring(i + 1) : picUrl;
    }
}
