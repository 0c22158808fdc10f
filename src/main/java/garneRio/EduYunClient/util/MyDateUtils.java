/*
 * Formats and parses dates through static SimpleDateFormat instances, one per pattern, and answers
 * calendar questions such as whether a time falls after the start of yesterday or in the current
 * year. Fixed patterns are built at class load. Locale-dependent ones are built lazily from string
 * resources by a check method the first time a non-null Context is supplied, and are reused
 * afterwards whatever Context is passed. Format methods return an empty string for a null date or
 * an unbuilt formatter, and most parse methods return null on failure. getSchoolLivelyDate
 * combines these to choose a short label based on how recent a timestamp is.
 */
package garneRio.EduYunClient.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import garneRio.EduYunClient.R;

/**
 * 日期工具类
 */
public class MyDateUtils {

    /**
     * Time units in milliseconds. HOUR_TIME is 3,600,000 and still fits an int, while DAY_TIME
     * multiplies by 24L, so it and YEAR_TIME are computed as long.
     */
    public static final int SEC_TIME = 1000;
    public static final int MIN_TIME = SEC_TIME * 60;
    public static final int HOUR_TIME = MIN_TIME * 60;
    public static final long DAY_TIME = HOUR_TIME * 24L;
    /**
     * A fixed 365 days, with no leap-year adjustment.
     */
    public static final long YEAR_TIME = DAY_TIME * 365;

    //昨天零点之后
    public static boolean afterYesterday(long timeInMillis){
        Calendar calendar = Calendar.getInstance();
        // Steps back 24 hours from now, and the fields below then reset it to midnight of that day
        // in the default time zone. For example, now = 5 March 10:00 gives 4 March 00:00:00.000.
        calendar.setTimeInMillis(System.currentTimeMillis() - DAY_TIME);  //前一天
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);   //归零
        // Calendar.set(year, month, day, h, m, s) leaves milliseconds untouched, so without this
        // line the boundary would keep the current millisecond.
        calendar.set(Calendar.MILLISECOND, 0);
        return timeInMillis >= calendar.getTimeInMillis();
    }

    //明天零点之后
    public static boolean afterTomorrow(long timeInMillis){
        Calendar calendar = Calendar.getInstance();
        // Midnight at the start of the day after today, so any time from tomorrow onwards returns
        // true and any time earlier returns false.
        calendar.setTimeInMillis(System.currentTimeMillis() + DAY_TIME);  //后一天
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);   //归零
        calendar.set(Calendar.MILLISECOND, 0);
        return timeInMillis >= calendar.getTimeInMillis();
    }

    public static boolean isThisYear(long datetime){
        return isSameYear(datetime,System.currentTimeMillis());
    }

    public static boolean isSameYear(long datetime1,long datetime2){
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(datetime1);
        calendar2.setTimeInMillis(datetime2);
        // Both Calendars use the default time zone, so a timestamp near New Year can fall in
        // different years on devices set to different zones.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    public static boolean isSameDay(long datetime1,long datetime2){
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(datetime1);
        calendar2.setTimeInMillis(datetime2);
        // Year is compared as well, because month and day alone would match the same date in
        // different years.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /**yyyy-MM-dd*/
    private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
    public static String formatDate(Date date){
        if(date == null){
            return "";
        }else{
            return FORMAT_DATE.format(date);
        }
    }
    public static Date parseDate(String str) {
        Date date = null;
        try {
            // Any failure, including a string that does not match yyyy-MM-dd, leaves date null.
            date = FORMAT_DATE.parse(str);
        } catch (Exception e) {
            // 解析失败返回 null
        }
        return date;
    }
    /**
     * Returns the shared instance itself, so a change a caller makes to it, such as setting a time
     * zone, also affects formatDate and parseDate.
     */
    public static SimpleDateFormat format_date(){
        return FORMAT_DATE;
    }

    /**"yyyy.MM.dd"*/
    private static final SimpleDateFormat FORMAT_DATE_1 = new SimpleDateFormat("yyyy.MM.dd");
    public static String formatDate1(Date date){
        if(date == null){
            return "";
        } else {
            return FORMAT_DATE_1.format(date);
        }
    }

    /**根据当前地区，生成不同格式的时间格式化*/
    private static SimpleDateFormat FORMAT_DATE_2;
    public static String formatDate2(Context context,Date date){
        if(date == null){
            return "";
        }else if(checkFormatDate2(context)){
            return FORMAT_DATE_2.format(date);
        }else{
            return "";
        }
    }
    public static Date parseDate2(Context context,String str){
        if(checkFormatDate2(context)) {
            try {
                return FORMAT_DATE_2.parse(str);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }
    private static boolean checkFormatDate2(Context context){
        // Built once from the resource pattern using the first non-null Context. Later calls skip
        // the Context entirely, so the pattern stays that of the locale active at first use.
        if(FORMAT_DATE_2 == null){
            if(context == null){
                // Reached only when no formatter exists yet, so a null Context fails only before
                // the first successful build.
                return false;
            }
            FORMAT_DATE_2 = new SimpleDateFormat(context.getString(R.string.date_format_yyyy_mm));
        }
        return true;
    }


    /**yyyyMMdd*/
    private static SimpleDateFormat FORMAT_DATE_3 = new SimpleDateFormat("yyyyMMdd");
    public static String formatDate3(Date date){
        if(date == null){
            return "";
        }else{
            return FORMAT_DATE_3.format(date);
        }
    }
    public static Date parseDate3(String str) {
        Date date = null;
        try {
            date = FORMAT_DATE_3.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
    public static SimpleDateFormat format_date_3(){
        return FORMAT_DATE_3;
    }

    /**年-月-日，格式根据当前地区的资源生成*/
    private static SimpleDateFormat FORMAT_DATE_4;
    public static String formatDate4(Context context,Date date){
        if(date == null){
            return "";
        }else if(checkFormatDate4(context)){
            return FORMAT_DATE_4.format(date);
        } else {
            return "";
        }
    }
    public static SimpleDateFormat format_date_4(Context context){
        if(checkFormatDate4(context)){
            return FORMAT_DATE_4;
        }else{
            // Callers must check for null here, which happens only while no Context has yet built
            // FORMAT_DATE_4.
            return null;
        }
    }
    private static boolean checkFormatDate4(Context context){
        if(FORMAT_DATE_4 == null){
            if(context == null){
                return false;
            }
            String pattern = context.getString(R.string.date_format_yyyy_mm_dd);
            FORMAT_DATE_4 = new SimpleDateFormat(pattern);
        }
        return true;
    }

    /**
     * 月-日，分隔符根据当前语言变更。
     * 如 12-30
     */
    private static SimpleDateFormat FORMAT_DATE_5;
    public static String formatDate5(Context context,Date date){
        if(date == null){
            return "";
        }else if(checkFormatDate5(context)){
            return FORMAT_DATE_5.format(date);
        } else {
            return "";
        }
    }
    private static boolean checkFormatDate5(Context context){
        if(FORMAT_DATE_5 == null){
            if(context == null){
                return false;
            }
            // The pattern is read from resources and cached, in the same way as FORMAT_DATE_2 and
            // FORMAT_DATE_4.
            String pattern = context.getString(R.string.date_format_mm_dd);
            FORMAT_DATE_5 = new SimpleDateFormat(pattern);
        }
        return true;
    }

    /**
     * 年-月
     */
    public static SimpleDateFormat FORMAT_DATE_6 = new SimpleDateFormat("yyyy-MM");
    public static String formatDate6(Date date){
        if(date == null){
            return "";
        }else{
            return FORMAT_DATE_6.format(date);
        }
    }

    /**
     * 月-日
     */
    public static SimpleDateFormat FORMAT_DATE_7 = new SimpleDateFormat("MM-dd");

    /**HH:mm:ss*/
    private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");
    public static String formatTime(Date date){
        if(date == null){
            return "";
        }else{
            return FORMAT_TIME.format(date);
        }
    }

    /**HH:mm*/
    private static final SimpleDateFormat FORMAT_TIME_1 = new SimpleDateFormat("HH:mm");
    public static String formatTime1(Date date){
        if(date == null){
            return "";
        }else{
            return FORMAT_TIME_1.format(date);
        }
    }
    /**
     * Because only HH:mm is parsed, the resulting Date falls on 1 January 1970 at that time in the
     * default time zone.
     */
    public static Date parseTime1(String str){
        Date date = null;
        try {
            date = FORMAT_TIME_1.parse(str);
        } catch (Exception e) {
            // 解析失败返回 null
        }
        return date;
    }

    /**yyyy-MM-dd HH:mm:ss*/
    private static final SimpleDateFormat FORMAT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static String formatDateTime(Date date){
        if(date == null){
            return "";
        }else{
            return FORMAT_DATE_TIME.format(date);
        }
    }
    /**
     * Unlike the other parsers, this one does not catch, so a malformed string reaches the caller
     * as a ParseException.
     */
    public static Date parseDateTime(String str) throws ParseException {
        return FORMAT_DATE_TIME.parse(str);
    }

    /**yyyy/MM/dd HH:mm*/
    private static final SimpleDateFormat FORMAT_DATE_TIME_1=new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public static String formatDateTime1(Date date){
        if(date == null){
            return "";
        }else{
            return FORMAT_DATE_TIME_1.format(date);
        }
    }

    /**yyyy.MM.dd HH:mm*/
    private static final SimpleDateFormat FORMAT_DATE_TIME_2=new SimpleDateFormat("yyyy.MM.dd HH:mm");
    public static String formatDateTime2(Date date){
        if(date == null){
            return "";
        }else{
            return FORMAT_DATE_TIME_2.format(date);
        }
    }

    /**MM-dd HH:mm*/
    private static final SimpleDateFormat FORMAT_DATE_TIME_3=new SimpleDateFormat("MM-dd HH:mm");
    public static String formatDateTime3(Date date){
        if(date == null){
            return "";
        }else{
            return FORMAT_DATE_TIME_3.format(date);
        }
    }

    /**yyyy-MM-dd HH:mm*/
    private static final SimpleDateFormat FORMAT_DATE_TIME_4= new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static String formatDateTime4(Date date){
        if(date == null){
            return "";
        }else{
            return FORMAT_DATE_TIME_4.format(date);
        }
    }
    public static Date parseDateTime4(String str) {
        Date date = null;
        try {
            // Prints the stack trace and returns null when the string does not match yyyy-MM-dd
            // HH:mm.
            date = FORMAT_DATE_TIME_4.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 根据当前地区，生成不同分类不同格式的时间格式化
     */
    private static SimpleDateFormat FORMAT_DATE_TIME_5;
    public static String formatDateTime5(Context context,Date date){
        if(date == null){
            return "";
        }else if(checkFormatDateTime5(context)){
            return FORMAT_DATE_TIME_5.format(date);
        } else {
            return "";
        }
    }
    public static Date parseDateTime5(Context context,String str){
        if(checkFormatDateTime5(context)) {
            try {
                return FORMAT_DATE_TIME_5.parse(str);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
    private static boolean checkFormatDateTime5(Context context){
        if(FORMAT_DATE_TIME_5 == null){
            if(context == null){
                return false;
            }
            // Appends a fixed 24-hour time to the locale's date pattern, so only the date part
            // varies by locale.
            String pattern = context.getString(R.string.date_format_yyyy_mm_dd) + " HH:mm";
            FORMAT_DATE_TIME_5 = new SimpleDateFormat(pattern);
        }
        return true;
    }

    /**
     * 根据当前地区，生成不同分类不同格式的时间格式化
     * 月日 时分 （12月31日  23：00）
     */
    private static SimpleDateFormat FORMAT_DATE_TIME_6;
    public static String formatDateTime6(Context context,Date date){
        if(date == null){
            return "";
        }else if(checkFormatDateTime6(context)){
            return FORMAT_DATE_TIME_6.format(date);
        } else {
            return "";
        }
    }
    private static boolean checkFormatDateTime6(Context context){
        if(FORMAT_DATE_TIME_6 == null){
            if(context == null){
                return false;
            }
            // Uses the same approach with the month-day resource pattern, giving month, day, hours
            // and minutes.
            String pattern = context.getString(R.string.date_format_mm_dd) + " HH:mm";
            FORMAT_DATE_TIME_6 = new SimpleDateFormat(pattern);
        }
        return true;
    }

    /**
     * 学校生活发布日期格式化
     */
    public static String getSchoolLivelyDate(long datetime){
        // Zero and negative timestamps are treated as unset and give an empty string.
        if(datetime <= 0){
            return "";
        }
        // Checked in order: today shows only HH:mm (e.g. 14:05), another date this year shows
        // MM-dd (e.g. 03-12), and anything else shows yyyy-MM-dd, so a date from another year
        // always includes its year.
        Date date = new Date(datetime);
        if (DateUtils.isToday(datetime)) {//是否为今天
            return FORMAT_TIME_1.format(date);
        }else if (MyDateUtils.isThisYear(datetime)) {//不是今天，但是在今年，格式为(01-12)
            // FORMAT_DATE_7 is a public, non-final field, so this label follows whichever instance
            // the field currently holds.
            return FORMAT_DATE_7.format(date);
        }else {//格式为(1970-01-01)
            return FORMAT_DATE.format(date);
        }
    }
}
