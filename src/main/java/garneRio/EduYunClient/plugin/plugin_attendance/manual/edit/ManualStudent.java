/*
 * Parses one roll-call sheet entry from JSON. Missing keys leave uid at 0 and name and img as
 * empty strings through optLong and optString.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A student on the roll-call sheet (21/32 "list_new").
 */
public class ManualStudent implements Serializable {
    public long uid;
    public String name;
    public String img;

    public ManualStudent(JSONObject json) {
        uid = json.optLong("uid");
        name = json.optString("name");
        img = json.optString("img");
    }
}
