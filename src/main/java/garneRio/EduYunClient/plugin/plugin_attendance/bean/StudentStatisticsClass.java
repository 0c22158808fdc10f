/*
 * Per-class attendance count parsed from JSON.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

public class StudentStatisticsClass {
    public int class_id;
    public String class_name;
    public int grade_id;

    public String grade_name;
    public int count;

    /**
     * grade_name is not read here; StudentStatisticsGrade copies its own grade_name into each
     * class after construction.
     */
    public StudentStatisticsClass(JSONObject json) {
        class_id = json.optInt("class_id");
        class_name = json.optString("class_name");
        grade_id = json.optInt("grade_id");
        count = json.optInt("count");
    }
}
