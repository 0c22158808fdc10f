/*
 * Builds one entry of a teacher's course calendar from a JSON object. It reads the ids, names,
 * type and status, parses the begin and end times into Dates, and picks a display date string from
 * them.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

public class TeacherCourseCalendarResult {
    public int course_id,to1_course_id,course_summary_id,to1_time_id;
    public String subject_name,phase_name,grade_name;
    public String display_name;
    public int course_type,course_status;//课程类型，课程状态
    public Date begin_time,end_time;
    public String dateStr;//显示的日期，取开始时间，没有则取结束时间

    public TeacherCourseCalendarResult(JSONObject object) {
        // optInt gives 0 for any missing id. The string fields stay null when their key is absent
        // or holds JSON null, because isNull is true in both cases.
        course_id = object.optInt("course_id");
        to1_course_id = object.optInt("to1_course_id");
        course_summary_id = object.optInt("course_summary_id");
        to1_time_id = object.optInt("to1_time_id");
        if (!object.isNull("subject_name"))
            subject_name = object.optString("subject_name");
        if (!object.isNull("phase_name"))
            phase_name = object.optString("phase_name");
        if (!object.isNull("grade_name"))
            grade_name = object.optString("grade_name");
        if (!object.isNull("display_name"))
            display_name = object.optString("display_name");
        course_type = object.optInt("course_type");
        course_status = object.optInt("course_status");
        // dateStr is taken from the begin time first, so when both times are present the end time
        // never decides the shown date.
        if (!object.isNull("begin_time")) {
            begin_time = StringFormatUtil.getDate(object.optString("begin_time"));
            dateStr = MyDateUtils.formatDate(begin_time);
        }
        if (!object.isNull("end_time"))
        {
            end_time = StringFormatUtil.getDate(object.optString("end_time"));
            // Falls back to the end time only when no begin time set dateStr, or formatting it
            // gave an empty string. For example, an entry with only end_time shows the end time's
            // date.
            if (TextUtils.isEmpty(dateStr))
                dateStr = MyDateUtils.formatDate(end_time);
        }
    }
}
