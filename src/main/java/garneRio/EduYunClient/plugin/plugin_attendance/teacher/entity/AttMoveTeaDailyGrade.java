/*
 * Holds one grade entry read from JSON; optInt and optString fall back to defaults instead of
 * throwing when a key is missing.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import org.json.JSONObject;

public class AttMoveTeaDailyGrade {
    public int grade_id;
    public int count;
    public String name;

    public AttMoveTeaDailyGrade(JSONObject jsonObject) {
        this.grade_id = jsonObject.optInt("grade_id");
        this.count = jsonObject.optInt("count");
        this.name = jsonObject.optString("name");
    }
}
