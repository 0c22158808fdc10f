/*
 * Turns a start and end time into one display string for live-course screens, joining the two
 * formatted parts with CONNECT_FORTMAT. The String overloads parse both values with
 * StringFormatUtil.getDate and pass the results to the Date overloads. Those return an empty
 * string when either date is null. Both course methods pick a format from whether the two times
 * share a day, whether that day is near today, and the year, and they differ only for multi-day
 * ranges. getTeacherEduTime builds either an open-ended period label or a from-to label.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

public class LiveDateUtils {

    /**
     * Joins two formatted parts with a spaced dash, so "10:00" and "11:30" give "10:00 - 11:30".
     */
    private static final String CONNECT_FORTMAT = "%s - %s";

    public static String getCourseListTimeString(Context context, String time1, String time2) {
        Date startDate = StringFormatUtil.getDate(time1);
        Date endDate = StringFormatUtil.getDate(time2);
        return getCourseListTimeString(context, startDate, endDate);
    }

    public static String getCourseListTimeString(Context context, Date startDate, Date endDate) {
        // If either side failed to parse, the result is an empty string rather than half a range.
        if (startDate == null || endDate == null) {
            return "";
        }
        long time1 = startDate.getTime();
        long time2 = endDate.getTime();
        // Same-day range: the end is shown as a time only, because its date equals the start's.
        if (MyDateUtils.isSameDay(time1, time2)) {
            // Dates near today get a relative label: the start-end time range is built once and
            // placed into the tomorrow, today or yesterday string resource.
            if (MyDateUtils.afterYesterday(time1)) {
                String time = String.format(CONNECT_FORTMAT, MyDateUtils.formatTime1(startDate), MyDateUtils.formatTime1(endDate));
                // The tomorrow check runs before DateUtils.isToday, so any time it accepts is
                // labeled tomorrow. Anything left that is not today falls through to the yesterday
                // label.
                if (MyDateUtils.afterTomorrow(time1)) {
                    return context.getString(R.string.str_tomorrow_with_space_time_s, time);
                } else if (DateUtils.isToday(time1)) {
                    return context.getString(R.string.str_today_with_space_time_s, time);
                } else {
                    return context.getString(R.string.str_yesterday_with_space_time_s, time);
                }
            } else {
                // Other same-day ranges put a date before the start: formatDateTime6 inside the
                // current year, formatDateTime5 otherwise.
                if (MyDateUtils.isThisYear(time1)) {
                    return String.format(CONNECT_FORTMAT, MyDateUtils.formatDateTime6(context, startDate), MyDateUtils.formatTime1(endDate));
                } else {
                    return String.format(CONNECT_FORTMAT, MyDateUtils.formatDateTime5(context, startDate), MyDateUtils.formatTime1(endDate));
                }
            }
        } else {
            // Multi-day range: the list view shows dates without times.
            if (MyDateUtils.isSameYear(time1, time2)) {
                //今年
                if (MyDateUtils.isThisYear(time1)) {
                    return String.format(CONNECT_FORTMAT, MyDateUtils.formatDate5(context, startDate), MyDateUtils.formatDate5(context, endDate));
                } else {
                    // A start in a year other than the current one gets formatDate4, while the
                    // end, in that same year, keeps formatDate5.
                    return String.format(CONNECT_FORTMAT, MyDateUtils.formatDate4(context, startDate), MyDateUtils.formatDate5(context, endDate));
                }
            } else {
                // Ranges that cross a year use formatDate4 on both ends.
                return String.format(CONNECT_FORTMAT, MyDateUtils.formatDate4(context, startDate), MyDateUtils.formatDate4(context, endDate));
            }
        }
    }

    public static String getCourseDetailTimeString(Context context, String time1, String time2) {
        Date startDate = StringFormatUtil.getDate(time1);
        Date endDate = StringFormatUtil.getDate(time2);
        return getCourseDetailTimeString(context, startDate, endDate);
    }

    /**
     * Same null and same-day rules as getCourseListTimeString; only multi-day ranges differ, and
     * they keep times on both ends.
     */
    public static String getCourseDetailTimeString(Context context, Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return "";
        }
        long time1 = startDate.getTime();
        long time2 = endDate.getTime();
        if (MyDateUtils.isSameDay(time1, time2)) {
            if (MyDateUtils.afterYesterday(time1)) {
                String time = String.format(CONNECT_FORTMAT, MyDateUtils.formatTime1(startDate), MyDateUtils.formatTime1(endDate));
                if (MyDateUtils.afterTomorrow(time1)) {
                    return context.getString(R.string.str_tomorrow_with_space_time_s, time);
                } else if (DateUtils.isToday(time1)) {
                    return context.getString(R.string.str_today_with_space_time_s, time);
                } else {
                    return context.getString(R.string.str_yesterday_with_space_time_s, time);
                }
            } else {
                if (MyDateUtils.isThisYear(time1)) {
                    return String.format(CONNECT_FORTMAT, MyDateUtils.formatDateTime6(context, startDate), MyDateUtils.formatTime1(endDate));
                } else {
                    return String.format(CONNECT_FORTMAT, MyDateUtils.formatDateTime5(context, startDate), MyDateUtils.formatTime1(endDate));
                }
            }
        } else {
            if (MyDateUtils.isSameYear(time1, time2)) {
                //今年
                if (MyDateUtils.isThisYear(time1)) {
                    // Multi-day range within one year: formatDateTime6 on both ends in the current
                    // year, otherwise formatDateTime5 for the start only.
                    return String.format(CONNECT_FORTMAT, MyDateUtils.formatDateTime6(context, startDate), MyDateUtils.formatDateTime6(context, endDate));
                } else {
                    return String.format(CONNECT_FORTMAT, MyDateUtils.formatDateTime5(context, startDate), MyDateUtils.formatDateTime6(context, endDate));
                }
            } else {
                // Ranges that cross a year use formatDateTime5 on both ends.
                return String.format(CONNECT_FORTMAT, MyDateUtils.formatDateTime5(context, startDate), MyDateUtils.formatDateTime5(context, endDate));
            }
        }

    }

    /**
     * Makes no null check and no day comparison: the start is always formatDateTime5 and the end
     * always formatTime1, so the result reads as a one-day range.
     */
    public static String getPayTime(Context context, Date startDate, Date endDate) {
        return String.format(CONNECT_FORTMAT, MyDateUtils.formatDateTime5(context, startDate), MyDateUtils.formatTime1(endDate));
    }

    public static String getTeacherEduTime(Context context, String s1, String s2) {
        Date startDate = StringFormatUtil.getDate(s1);
        Date endDate = StringFormatUtil.getDate(s2);
        // && binds before ||, so the up-to-now label is used when the end text contains 9999, when
        // the end fails to parse, or when the end lies after the current time. For example, an end
        // that parses to a past date reaches the from-to branch.
        if (!TextUtils.isEmpty(s2) && s2.contains("9999") || endDate == null || endDate.getTime() > System.currentTimeMillis()) {
            return context.getString(R.string.sometime_up_to_now, MyDateUtils.formatDate2(context, startDate));
        } else {
            return context.getString(R.string.from_some_to_some, MyDateUtils.formatDate2(context, startDate), MyDateUtils.formatDate2(context, endDate));
        }
    }


}
