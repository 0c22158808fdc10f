package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One dorm room. A room built with no data (room_id 0) pads the picker grid.
 */
public class roomBean implements Serializable {
    public int room_id;
    public String room_name;
    /**
     * Set by the picker from the dorm the room is listed under.
     */
    public int dorm_id;

    public roomBean() {
    }

    public roomBean(JSONObject object) {
        room_id = object.optInt("room_id");
        room_name = object.optString("room_name");
        dorm_id = object.optInt("dorm_id");
    }
}
