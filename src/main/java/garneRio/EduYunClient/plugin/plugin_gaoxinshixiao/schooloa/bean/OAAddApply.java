/*
 * Holds one field's id and entered value and writes them as an object with keys fd_id and value.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One field value of a new application (4/51).
 */
public class OAAddApply {
    public long fd_id;
    public String value;

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fd_id", fd_id);
        // A null value leaves the key out, since put with null removes it.
        json.put("value", value);
        return json;
    }
}
