/*
 * Parses one search hit from JSON, including the school the student belongs to; a missing number
 * reads as 0 and a missing string as an empty string.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

/**
 * One student found by the attendance search (21/26).
 */
public class AttSearchBean {
    public long uid;
    public String real_name;
    public int class_id;
    public String class_name;
    public int school_id;
    public String card_num;

    public AttSearchBean(JSONObject json) {
        uid = json.optLong("uid");
        real_name = json.optString("real_name");
        class_id = json.optInt("class_id");
        class_name = json.optString("class_name");
        school_id = json.optInt("school_id");
        card_num = json.optString("card_num");
    }
}
