/*
 * Holds one calendar day as a year, a zero-based month and a day. It compares days by value,
 * checks a day against the device's current date, and formats a day as a zero-padded
 * year-month-day string.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.parent_student.calendar;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Locale;

public class DateBean {
    public int year;
    public int month;// 0 ~ 11
    public int day;

    public DateBean() {
        this(Calendar.getInstance());
    }

    public DateBean(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);// 0 ~ 11
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof DateBean) {
                DateBean bean = (DateBean) obj;
                return year == bean.year
                        && month == bean.month
                        && day == bean.day;
            }
        }
        return false;
    }

    /**
     * Copies the three fields, so this bean does not change when the source bean is later
     * rewritten.
     */
    public void setDate(DateBean date) {
        setDate(date.year, date.month, date.day);
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public boolean equalsDate(int year, int month, int day) {
        return year == this.year && month == this.month && day == this.day;
    }

    public boolean isToday() {
        return isToday(this);
    }

    /**
     * Time also keeps its month zero-based, so its fields compare directly with this bean's.
     */
    public static boolean isToday(DateBean date) {
        Time time = new Time();
        time.set(System.currentTimeMillis());
        return date.equalsDate(time.year, time.month, time.monthDay);
    }

    /**
     * The month is shifted to one-based here, e.g. year 5, month 0, day 7 gives "0005-01-07".
     */
    public String getDateString() {
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, day);
    }
}
