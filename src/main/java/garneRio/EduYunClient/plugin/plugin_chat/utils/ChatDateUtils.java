/*
 * Turns a millisecond timestamp into a short chat label: time only for today, a yesterday string
 * for the day before, and a date pattern from string resources for other days. Days in the current
 * year use a month-day pattern and older days a full date.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.util.MyDateUtils;

public class ChatDateUtils {

    public static String getRelativeTime(Context context, long time) {
        String format;
        if (DateUtils.isToday(time)) {//判断是否是同一天
            format="HH:mm";
        } else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {//判断是否是昨天
            format = context.getString(R.string.str_yesterday_with_space_time_s,"HH:mm");
        }else  if(MyDateUtils.isThisYear(time)){//判断是否是同一年
            format=context.getResources().getString(R.string.date_format_mm_dd);
        }else{
            format=context.getResources().getString(R.string.date_format_yyyy_mm_dd);
        }
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(time);
        return dateFormat.format(date);
    }
}
