package garneRio.EduYunClient.plugin.plugin_notice.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One file attached to a notice: its name and download address. A null object gives an empty
 * attachment.
 */
public class Attachment implements Serializable {
    public String name;
    public String url;

    public Attachment(JSONObject object) {
        if (object == null) {
            name = "";
            url = "";
            return;
        }
        name = object.optString("name");
        url = object.optString("url");
    }
}
