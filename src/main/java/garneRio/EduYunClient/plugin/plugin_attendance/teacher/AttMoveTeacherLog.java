package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import org.json.JSONObject;

/**
 * One lesson of a teacher's week (21/44 "list"): day 1..7 from Monday, the class hour id, the
 * subject and classroom, and the sign-in result (0..2 signed, 3 leave, 4 not signed).
 */
public class AttMoveTeacherLog {
    public int day;
    public int class_hour;
    public String subject_name;
    public String classroom_name;
    public int attendance_result;

    public AttMoveTeacherLog(JSONObject json) {
        day = json.optInt("day");
        class_hour = json.optInt("class_hour");
        subject_name = json.optString("subject_name");
        classroom_name = json.isNull("classroom_name") ? "" : json.optString("classroom_name");
        attendance_result = json.optInt("attendance_result", -1);
    }
}
