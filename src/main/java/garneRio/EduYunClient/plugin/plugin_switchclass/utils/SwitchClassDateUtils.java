/*
 * Turns a weekday number from 1 to 7 into its localized name from string resources, for example 3
 * gives str_weekday_3.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.utils;

import android.content.Context;

import garneRio.EduYunClient.R;

public class SwitchClassDateUtils {
    public static String getWeekStr(Context context, int week) {
        switch (week) {
            case 1:
                return context.getString(R.string.str_weekday_1);
            case 2:
                return context.getString(R.string.str_weekday_2);
            case 3:
                return context.getString(R.string.str_weekday_3);
            case 4:
                return context.getString(R.string.str_weekday_4);
            case 5:
                return context.getString(R.string.str_weekday_5);
            case 6:
                return context.getString(R.string.str_weekday_6);
            case 7:
                return context.getString(R.string.str_weekday_7);
        }
        // Reached for any value outside 1..7, such as 0 or 8, so callers get an empty string
        // instead of an exception.
        return "";
    }
}
