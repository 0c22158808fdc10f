package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One form that can be filled in (reply list of 4/50). order_id is the paging key.
 */
public class OAFormList implements Serializable {
    public int form_id;
    public String form_name;
    public int order_id;

    public OAFormList(JSONObject json) {
        form_id = json.optInt("form_id");
        form_name = json.optString("form_name");
        order_id = json.optInt("order_id");
    }
}
