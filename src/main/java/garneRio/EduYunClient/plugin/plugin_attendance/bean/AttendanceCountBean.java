/*
 * Per-attendance summary parsed from JSON: id, name and student count. members starts as an empty
 * list that the constructor never fills, so entries must be added after construction.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AttendanceCountBean {
    public int attendance_id;
    public String attendance_name;
    public int stu_count;
    public List<AttTypeMemberBean> members = new ArrayList<>();
    public AttendanceCountBean(JSONObject object) {
        attendance_id = object.optInt("attendance_id");
        attendance_name = object.optString("attendance_name");
        stu_count = object.optInt("stu_count");
    }

}
