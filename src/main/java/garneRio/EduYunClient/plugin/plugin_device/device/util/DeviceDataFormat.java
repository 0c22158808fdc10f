/*
 * Turns device schedule values into display text. A day-code string whose digits 1 to 7 select the
 * string resources str_week_1 to str_week_7 becomes localized names, and an int of the form hhmm
 * becomes "HH:MM"; both methods are static and keep no state.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

import android.content.Context;
import android.text.TextUtils;

import garneRio.EduYunClient.R;

public class DeviceDataFormat {

    /**
     * 转换为星期字符串
     */
    public static String getWeekString(Context context, String mode) {
        if (TextUtils.isEmpty(mode))
            return "";
        // Each matched day is written with a leading comma, which is removed at the end;
        // contains() means digit order and repeats don't matter, so "531" and "135" give the same
        // text.
        StringBuilder builder = new StringBuilder();
        boolean 一 = false, 二 = false, 三 = false, 四 = false, 五 = false, 六 = false, 日 = false;
        一 = mode.contains("1");
        if (一) {
            builder.append(",");
            builder.append(context.getString(R.string.str_week_1));
        }
        二 = mode.contains("2");
        if (二) {
            builder.append(",");
            builder.append(context.getString(R.string.str_week_2));
        }
        三 = mode.contains("3");
        if (三) {
            builder.append(",");
            builder.append(context.getString(R.string.str_week_3));
        }
        四 = mode.contains("4");
        if (四) {
            builder.append(",");
            builder.append(context.getString(R.string.str_week_4));
        }
        五 = mode.contains("5");
        if (五) {
            builder.append(",");
            builder.append(context.getString(R.string.str_week_5));
        }
        六 = mode.contains("6");
        if (六) {
            builder.append(",");
            builder.append(context.getString(R.string.str_week_6));
        }
        日 = mode.contains("7");
        if (日) {
            builder.append(",");
            builder.append(context.getString(R.string.str_week_7));
        }
        //周末
        if (!一 && !二 && !三 && !四 && !五 && 六 && 日) {
            return context.getString(R.string.str_weekend);
            //工作日
        } else if (一 && 二 && 三 && 四 && 五 && !六 && !日) {
            return context.getString(R.string.str_weekday);
            //每天1234567
        } else if (一 && 二 && 三 && 四 && 五 && 六 && 日) {
            return context.getString(R.string.str_everyday);
        } else {
            // The special cases above are checked first: exactly 6 and 7 gives the weekend text,
            // exactly 1 to 5 the weekday text, and all seven the everyday text. Otherwise, for
            // example, "135" gives the names for days 1, 3 and 5 joined by commas, and a code with
            // no day digits returns "".
            if (builder.length() > 0)
                builder.deleteCharAt(0);
            return builder.toString();
        }
    }

    /**
     * Splits hhmm with /100 and %100; for example 830 gives h=8 and m=30, so the result is
     * "08:30". Hours of 24 or more clamp to "23" and minutes of 60 or more to "59", so 2575 gives
     * "23:59".
     */
    public static String getTimeString(int time) {
        int h = time / 100;
        String start;
        if (h >= 24) {
            start = "23";
        } else if (h >= 10) {
            start = "" + h;
        } else {
            start = "0" + h;
        }
        start += ":";
        int m = time % 100;
        if (m >= 60) {
            start += "59";
        } else if (m >= 10) {
            start += m;
        } else {
            start += "0" + m;
        }
        return start;
    }

}
