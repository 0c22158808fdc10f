package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A person who can be chosen as transactor. flowId is the id of the flow group the person is
 * listed under.
 */
public class OAAudit implements Serializable {
    public long uid;
    public String name;
    public int flowId;

    public OAAudit(JSONObject json, int flowId) {
        uid = json.optLong("uid");
        name = json.optString("name");
        this.flowId = flowId;
    }
}
