/*
 * Reads a tile's id, name and icon from JSON. Missing keys give 0 or an empty string instead of an
 * error.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One application type tile (reply list of 4/52).
 */
public class OATypeList implements Serializable {
    public int type_id;
    public String type_name;
    public String icon;

    public OATypeList(JSONObject json) {
        type_id = json.optInt("type_id");
        type_name = json.optString("type_name");
        icon = json.optString("icon");
    }
}
