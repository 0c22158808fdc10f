/*
 * Maps one attendance record from JSON into public fields; missing ints default to 0 and strings
 * to empty, while a missing temdetect_value becomes NaN.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import org.json.JSONObject;

public class AttMoveTeaDailyNor {
    public String att_name;
    public String swing_time;
    public int att_result;
    public String pic;
    public double temdetect_value;

    public AttMoveTeaDailyNor(JSONObject jsonObject) {
        this.att_name = jsonObject.optString("att_name");
        this.swing_time = jsonObject.optString("swing_time");
        this.att_result = jsonObject.optInt("att_result");
        this.pic = jsonObject.optString("pic");
        this.temdetect_value = jsonObject.optDouble("temdetect_value");
    }
}
