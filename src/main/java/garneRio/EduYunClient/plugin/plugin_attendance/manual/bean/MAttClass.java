package garneRio.EduYunClient.plugin.plugin_attendance.manual.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One class (or dorm room) of a grade in the manual attendance statistics, with its count in each
 * result.
 */
public class MAttClass implements Serializable {
    public int class_id;
    public int room_id;
    public String name;
    public int normal_count;
    public int late_count;
    public int leave_count;
    public int absent_count;

    public MAttClass(JSONObject json) {
        class_id = json.optInt("class_id");
        room_id = json.optInt("room_id");
        name = json.optString("name");
        normal_count = json.optInt("normal_count");
        late_count = json.optInt("late_count");
        leave_count = json.optInt("leave_count");
        absent_count = json.optInt("absent_count");
    }
}
