/*
 * Parses one search hit from JSON; missing numbers read as 0 and missing strings as an empty
 * string, so no field is left null after construction.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem;

import org.json.JSONObject;

/**
 * One student found by the lesson-attendance student search (21/26).
 */
public class AttSearch {
    public long uid;
    public String real_name;
    public int class_id;
    public String class_name;
    public String card_num;

    public AttSearch(JSONObject json) {
        uid = json.optLong("uid");
        real_name = json.optString("real_name");
        class_id = json.optInt("class_id");
        class_name = json.optString("class_name");
        card_num = json.optString("card_num");
    }
}
