/*
 * Static helpers for user-facing strings. They validate, mask and dash mobile numbers, test for
 * weak passwords, and parse and format dates and times through formatters kept in static fields
 * and shared by every caller. The last three helpers split a duration in seconds into hours,
 * minutes and seconds.
 */
package garneRio.EduYunClient.support.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import garneRio.EduYunClient.util.MyDateUtils;

public class StringFormatUtil {
    /**
     * Matches an optional "+" and digits prefix, then "1", a second digit from 3 to 9 and nine
     * more digits. "13812345678" and "+8613812345678" both match; "12812345678" does not.
     */
    private static final String PHONE_PATTERN = "^(\\+?\\d+)?1[3456789]\\d{9}$";

    public static boolean isMobileNumber(String number) {
        if (TextUtils.isEmpty(number))
            return false;
        return Pattern.compile(PHONE_PATTERN).matcher(number).matches();
    }

    public static String getHideMobileNumber(String number) {
        if (isMobileNumber(number)) {
            // Positions count from the end of the string. "13812345678" becomes
            // "138****5678", and a "+86" prefix is kept ahead of the same masked digits.
            return number.substring(0, number.length() - 8) + "****" + number.substring(number.length() - 4);
        }
        return null;
    }

    /**
     * The user's own phone for display: a mobile number as getHideMobileNumber masks it, any other
     * of 7 or more characters with its 4th to 7th hidden, a shorter one as it is.
     */
    public static String getHidePhone(String number) {
        if (isMobileNumber(number))
            return getHideMobileNumber(number);
        // A non-mobile number of 7 or more characters keeps its first three characters and
        // everything from index 7, so "0571888888" becomes "057****888".
        return number.length() >= 7 ? number.substring(0, 3) + "****" + number.substring(7) : number;
    }

    /**
     * Splits at fixed positions counted from the start, as 3-4-rest: "13812345678" becomes
     * "138-1234-5678". Returns null when the number fails isMobileNumber.
     */
    public static String getSeparateMobileNumber(String number) {
        if (isMobileNumber(number)) {
            return number.substring(0, 3) + "-" + number.substring(3, 7) + "-" + number.substring(7);
        }
        return null;
    }

    /**
     * Checks only the length, 3 to 12 characters inclusive; the characters themselves are not
     * checked.
     */
    public static boolean isValidNumber(String number) {
        if (TextUtils.isEmpty(number))
            return false;
        return number.length() <= 12 && number.length() >= 3;
    }

    /**
     * Treats an empty password, "123456", or one that repeats a single digit as easy. For a first
     * digit '7' and length 6 the regex becomes "7{6}", which "777777" matches and "777778" does
     * not. A password starting with a non-digit skips the repeat check.
     */
    public static boolean isEasyPwd(String pwd) {
        if (TextUtils.isEmpty(pwd))
            return true;
        if (pwd.equals("123456"))
            return true;
        String pwdOnly = pwd.substring(0, 1);
        if (pwdOnly.charAt(0) >= '0' && pwdOnly.charAt(0) <= '9') {//数字全是一个数字，说明肯定不安全
            pwdOnly += "{" + pwd.length() + "}";
            if (pwd.matches(pwdOnly))
                return true;
        }
        return false;
    }

    public static final SimpleDateFormat MM__dd = new SimpleDateFormat("MM.dd", Locale.getDefault());

    //获取MM.dd格式的时间
    public static String getMM__dd(Date date) {
        if (date == null)
            return null;
        return MM__dd.format(date);
    }

    /**
     * 将时间字符串解析成时间,yyyy-MM-ddTHH:mm:ss.SSS
     *
     * @param date 时间字符串
     * @return 解析失败时返回null
     */
    public static Date getDate(String date) {
        // Cuts at the first '.' to drop the milliseconds and turns every 'T' into a space before
        // calling MyDateUtils.parseDateTime. A string of the form "yyyy-MM-ddTHH:mm:ss.SSS"
        // therefore arrives as "yyyy-MM-dd HH:mm:ss". A dot at index 0 is left in place, and any
        // exception returns null.
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            int dot = date.indexOf('.');
            if (dot > 0) {
                date = date.substring(0, dot);
            }
            date = date.replace('T', ' ');
            return MyDateUtils.parseDateTime(date);
        } catch (Exception e) {
        }
        return null;
    }

    public static final SimpleDateFormat HH_mm_ss = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * @param time HH:mm:ss
     * @return 解析失败时返回null
     */
    public static Date parseTimeString(String time) {
        // Parses only the time of day, so the date fields of the result come from
        // SimpleDateFormat's defaults: the epoch day in the default time zone.
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return HH_mm_ss.parse(time);
        } catch (Exception e) {
        }
        return null;
    }

    public static String getTimeString(Date date) {
        if (date == null)
            return null;
        return HH_mm_ss.format(date);
    }

    public static boolean isStringEmpty(String item) {
        // Also treats the literal text "null" as empty.
        return item == null || item.equals("") || item.equals("null");
    }

    public static SimpleDateFormat yyyy_mm = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    /***
     * 将yyyy-MM-ddTHH:mm:ss或yyyy-MM格式的时间字符串解析成毫秒数
     * @param time 时间字符串
     * @return 解析失败时返回0
     */
    public static long getDateTime(String time) {
        // A string containing 'T' goes through getDate. Anything else is parsed as year and month,
        // which yields the first moment of that month. Returns 0 when either route fails.
        try {
            Date date;
            if (time.contains("T"))
                date = getDate(time);
            else {//yyyy-MM这种类型
                date = yyyy_mm.parse(time);
            }
            if (date == null)
                return 0;
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The three helpers together split a duration in seconds: 3725 gives 1 hour, 62 % 60 = 2
     * minutes and 5 seconds. getHour does not wrap at 24.
     */
    public static int getHour(long second) {
        return (int) (second / 3600);
    }

    public static int getMinuteNoHour(long second) {
        second = second / 60;
        return (int) (second % 60);
    }

    public static int getSecond(long second) {
        return (int) (second % 60);
    }
}
