/*
 * Builds a teacher attendance record from a JSON object with org.json opt getters, so missing keys
 * yield defaults rather than exceptions; a missing temdetect_value becomes NaN, so check
 * Double.isNaN before showing it.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import org.json.JSONObject;

public class AttMoveTeaDailyGradeTeacher {

    public long teacher_uid;
    public String name;
    public long tel;
    public int attendance_result;
    public double temdetect_value;
    public String swing_date;

    public AttMoveTeaDailyGradeTeacher(JSONObject jsonObject) {
        this.teacher_uid = jsonObject.optLong("teacher_uid");
        this.name = jsonObject.optString("name");
        this.tel = jsonObject.optLong("tel");
        this.attendance_result = jsonObject.optInt("attendance_result");
        this.temdetect_value = jsonObject.optDouble("temdetect_value");
        this.swing_date = jsonObject.optString("swing_date");
    }
}
