/*
 * Parses one grade object of the statistics answer into its counts and its class rows. A missing
 * key leaves a count at 0 and the name empty, since optInt and optString fall back to those
 * values.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One grade (or dorm building) in the manual attendance statistics, with its count in each result
 * and its classes.
 */
public class MAttGrade {
    public int id;
    public String name;
    public int normal_count;
    public int late_count;
    public int leave_count;
    public int absent_count;
    public final List<MAttClass> class_list = new ArrayList<>();

    public MAttGrade(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        normal_count = json.optInt("normal_count");
        late_count = json.optInt("late_count");
        leave_count = json.optInt("leave_count");
        absent_count = json.optInt("absent_count");
        // A missing or non-array "class_list" leaves the list empty. Entries that are not objects
        // are skipped rather than failing the whole grade.
        JSONArray array = json.optJSONArray("class_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null)
                    class_list.add(new MAttClass(object));
            }
        }
    }
}
