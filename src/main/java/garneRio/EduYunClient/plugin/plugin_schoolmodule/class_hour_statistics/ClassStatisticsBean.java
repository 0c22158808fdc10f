package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One class-hour statistics sheet in the list: its id, name, paging order id and status (0 to
 * be submitted, 1 submitted, 2 to be confirmed, 3 complete).
 */
public class ClassStatisticsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public int status;
    public int order_id;

    public ClassStatisticsBean(JSONObject object) {
        if (object == null) {
            return;
        }
        id = object.optLong("id");
        name = object.optString("name");
        status = object.optInt("status");
        order_id = object.optInt("order_id");
    }
}
