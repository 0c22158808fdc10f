package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The transactors chosen in one flow group: uids joined with commas.
 */
public class OAAuditSend implements Serializable {
    public int group_id;
    public String uids;

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("group_id", group_id);
        json.put("uids", uids);
        return json;
    }
}
