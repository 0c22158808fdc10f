/*
 * Reads a team's name and people from JSON. Each person is tagged with the flowId passed in, so a
 * chosen person can be traced back to its flow group.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A team inside a flow group, with its people.
 */
public class OAAuditTG implements Serializable {
    public String name;
    public final ArrayList<OAAudit> list = new ArrayList<>();

    public OAAuditTG(JSONObject json, int flowId) {
        name = json.optString("name");
        // A missing or non-array list leaves the team with no people.
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                list.add(new OAAudit(array.optJSONObject(i), flowId));
            }
        }
    }
}
