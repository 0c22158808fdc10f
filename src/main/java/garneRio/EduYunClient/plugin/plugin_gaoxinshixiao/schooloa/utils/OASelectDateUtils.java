/*
 * Holds a list of selected dates and converts between date lists and text. parseParam replaces the
 * held list with the dates parsed from a parameter string using MyDateUtils.format_date().
 * getShowStr renders the held dates with the context-dependent format_date_4 and a full-width
 * comma. The static helpers parse each item on its own, dropping any that fail, and join formatted
 * dates with a single separator character.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.util.MyCollectionUtils;
import garneRio.EduYunClient.util.MyDateUtils;

public class OASelectDateUtils{
    private final List<Date> selectDates = new ArrayList<>();
    public void parseParam(String param) {
        // Clearing first makes each call replace the selection rather than append to it, so an
        // empty or fully unparseable param leaves no dates selected.
        selectDates.clear();
        List<Date> dates = parseDateStr(MyDateUtils.format_date(),param);
        if (dates.size()>0) {
            selectDates.addAll(dates);
        }
    }

    public static ArrayList<Date> parseDateStr(final SimpleDateFormat format, String dateStr) {
        ArrayList<Date> list = new ArrayList<>();
        for (String str : MyCollectionUtils.parseParamToList(dateStr)) {
            Date date = null;
            try{
                // A parse failure is swallowed and leaves date null, so only that item is skipped;
                // three items with one bad one yield two dates.
                date = format.parse(str);
            }catch (Exception ignore){}
            if (date!=null) {
                list.add(date);
            }
        }
        return list;
    }

    public static String dateToStr(final SimpleDateFormat format, List<Date> dates) {
        return dateToStr(format,dates,',');
    }

    private static String dateToStr(final SimpleDateFormat format, List<Date> dates, char separation) {
        // Returns null, not an empty string, so getShowStr gives null when nothing is selected.
        if (dates==null || dates.size() <= 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Date date : dates) {
            builder.append(format.format(date));
            builder.append(separation);
        }
        // Drops the separator appended after the last date; two dates build "A,B," and end as
        // "A,B".
        builder.deleteCharAt(builder.length()-1);
        return builder.toString();
    }

    public String getShowStr(Context context) {
        return dateToStr(MyDateUtils.format_date_4(context),selectDates,'，');
    }
}
