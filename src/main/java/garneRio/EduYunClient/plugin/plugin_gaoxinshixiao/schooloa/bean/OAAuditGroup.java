package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A flow group of the audit process: its teams, each with the people that can be chosen.
 */
public class OAAuditGroup implements Serializable {
    public int group_id;
    public String name;
    public final ArrayList<OAAuditTG> list = new ArrayList<>();

    public OAAuditGroup(JSONObject json) {
        group_id = json.optInt("group_id");
        name = json.optString("name");
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                list.add(new OAAuditTG(array.optJSONObject(i), group_id));
            }
        }
    }
}
