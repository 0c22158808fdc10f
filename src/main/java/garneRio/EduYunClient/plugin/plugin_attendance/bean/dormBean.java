package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One dormitory building of "drom_list" (21/17, attendance type 2); its rooms come in "room_list".
 */
public class dormBean implements Serializable {
    public int dorm_id;
    public String dorm_name;

    public dormBean(JSONObject object) {
        dorm_id = object.optInt("dorm_id");
        dorm_name = object.optString("dorm_name");
    }
}
