/*
 * Parses one published manual report from JSON, turning its two time strings into Date objects
 * through StringFormatUtil.getDate.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * One manual attendance report in a published list (21/33).
 */
public class AttendanceManualMyBean {
    /**
     * Report id.
     */
    public int id;
    public String manual_attendance_name;
    public String creator_name;
    public Date create_time;
    public Date check_attendance_time;

    public AttendanceManualMyBean(JSONObject json) {
        id = json.optInt("id");
        manual_attendance_name = json.optString("manual_attendance_name");
        creator_name = json.optString("creator_name");
        // A missing time field reaches getDate as an empty string, so what ends up stored then
        // depends on getDate.
        create_time = StringFormatUtil.getDate(json.optString("create_time"));
        check_attendance_time = StringFormatUtil.getDate(json.optString("check_attendance_time"));
    }
}
