/*
 * Turns one JSON calendar entry into a lesson record, converting the begintime and endtime text
 * into Date values through StringFormatUtil and deriving a formatted day string from whichever of
 * them is present.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

public class CourseCalendarResult {

    public int course_id;
    public int to1_course_id;
    public int coursetype;
    public String lesson_name;
    public Date begintime, endtime;
    public int over_status;
    public int view_status;
    public int valid_status;

    public int to1_time_id;
    /**
     * Formatted from begintime when that key is present, otherwise from endtime; stays null when
     * both keys are null or missing.
     */
    public String dateStr;
    public long uid;
    public int course_summary_id;

    public CourseCalendarResult(JSONObject object) {
        uid = object.optLong("uid");
        coursetype = object.optInt("coursetype");
        // isNull is true for both a missing key and a JSON null, so lesson_name then stays null
        // instead of being set from optString.
        if (!object.isNull("lesson_name")) {
            lesson_name = object.optString("lesson_name");
        }
        course_id = object.optInt("course_id");
        course_summary_id = object.optInt("course_summary_id");
        to1_course_id = object.optInt("to1_course_id");
        to1_time_id = object.optInt("to1_time_id");
        if (!object.isNull("begintime")) {
            begintime = StringFormatUtil.getDate(object.optString("begintime"));
            dateStr = MyDateUtils.formatDate(begintime);
        }
        if (!object.isNull("endtime")) {
            endtime = StringFormatUtil.getDate(object.optString("endtime"));
            // Fallback only: when begintime already set dateStr, endtime leaves it alone; with
            // begintime null and endtime present, dateStr comes from endtime.
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = MyDateUtils.formatDate(endtime);
            }
        }
        over_status = object.optInt("over_status");
        view_status = object.optInt("view_status");
        valid_status = object.optInt("valid_status");

    }
}
