/*
 * Converts a set of weekdays between three forms: an int bit mask built from the WEEK_ constants,
 * a digit code for the web service, and localized display text. In the code, digits 1 to 6 map to
 * WEEK_1 to WEEK_6 and digit 7 maps to WEEK_0. getWeekCode and parseWeekCode are inverses for
 * masks made only of these seven bits, so such a mask survives a round trip through the code
 * string.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

import android.content.Context;
import android.text.TextUtils;

import garneRio.EduYunClient.R;

public class WeekUtil {

    //选中的星期
    public final static int WEEK_0 = 1 << 1;
    /**
     * Bit 0 is never used: WEEK_0 is 1<<1 (2) and WEEK_6 is 1<<7 (128), so a full week sums to
     * 254.
     */
    public final static int WEEK_1 = 1 << 2;
    public final static int WEEK_2 = 1 << 3;
    public final static int WEEK_3 = 1 << 4;
    public final static int WEEK_4 = 1 << 5;
    public final static int WEEK_5 = 1 << 6;
    public final static int WEEK_6 = 1 << 7;

    /**
     * 转换成星期字符
     */
    public static String parseWeekString(Context context, int weeks) {
        // Only the exact mask 254 gives the everyday text; a mask with any other bit set, such as
        // bit 0, falls through to the per-day list.
        if (weeks == (WEEK_6 + WEEK_5 + WEEK_4 + WEEK_3 + WEEK_2 + WEEK_1 + WEEK_0)) {
            return context.getString(R.string.str_everyday);
        } else {
            StringBuilder builder = new StringBuilder();
            // Days are appended in the order WEEK_1 to WEEK_6 and then WEEK_0, each followed by a
            // comma; for example, WEEK_1|WEEK_0 = 6 gives the day-1 name, then the day-7 name.
            if ((weeks & WEEK_1) > 0) {
                builder.append(context.getString(R.string.str_week_1));
                builder.append(',');
            }
            if ((weeks & WEEK_2) > 0) {
                builder.append(context.getString(R.string.str_week_2));
                builder.append(',');
            }
            if ((weeks & WEEK_3) > 0) {
                builder.append(context.getString(R.string.str_week_3));
                builder.append(',');
            }
            if ((weeks & WEEK_4) > 0) {
                builder.append(context.getString(R.string.str_week_4));
                builder.append(',');
            }
            if ((weeks & WEEK_5) > 0) {
                builder.append(context.getString(R.string.str_week_5));
                builder.append(',');
            }
            if ((weeks & WEEK_6) > 0) {
                builder.append(context.getString(R.string.str_week_6));
                builder.append(',');
            }
            if ((weeks & WEEK_0) > 0) {
                builder.append(context.getString(R.string.str_week_7));
                builder.append(',');
            }
            // Drops the trailing comma, and an empty mask returns "". Unlike
            // DeviceDataFormat.getWeekString, there is no weekend or weekday shortcut here.
            if (!TextUtils.isEmpty(builder))
                builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
    }

    /**
     * Digits come out in ascending order; for example, WEEK_1|WEEK_3|WEEK_0 = 4+16+2 = 22 gives
     * "137", and a mask of 0 gives "".
     */
    public static String getWeekCode(int weeks) {
        StringBuilder builder = new StringBuilder();
        //转换城webserice格式
        if ((weeks & WEEK_1) > 0) {
            builder.append('1');
        }
        if ((weeks & WEEK_2) > 0) {
            builder.append('2');
        }
        if ((weeks & WEEK_3) > 0) {
            builder.append('3');
        }
        if ((weeks & WEEK_4) > 0) {
            builder.append('4');
        }
        if ((weeks & WEEK_5) > 0) {
            builder.append('5');
        }
        if ((weeks & WEEK_6) > 0) {
            builder.append('6');
        }
        if ((weeks & WEEK_0) > 0) {
            builder.append('7');
        }
        return builder.toString();
    }

    /**
     * 转换成应用字段
     */
    public static int parseWeekCode(String code) {
        // A null or empty code gives 0, the same as no days selected.
        if (TextUtils.isEmpty(code))
            return 0;
        // Each digit is tested with contains(), so each adds its bit at most once and other
        // characters are ignored; for example, "771" gives WEEK_1+WEEK_0 = 6.
        int checks = 0;
        if (code.contains("1")) {
            checks += WEEK_1;
        }
        if (code.contains("2")) {
            checks += WEEK_2;
        }
        if (code.contains("3")) {
            checks += WEEK_3;
        }
        if (code.contains("4")) {
            checks += WEEK_4;
        }
        if (code.contains("5")) {
            checks += WEEK_5;
        }
        if (code.contains("6")) {
            checks += WEEK_6;
        }
        if (code.contains("7")) {
            checks += WEEK_0;
        }
        return checks;
    }

}
