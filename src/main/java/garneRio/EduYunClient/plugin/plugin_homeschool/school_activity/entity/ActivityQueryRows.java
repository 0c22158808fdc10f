package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One row of the school activity list: title, cover, date and audit state (0 pending, 1 passed,
 * 2 refused), whether it may be opened (res 1, otherwise reason and the gobuy address tell why),
 * and its share text.
 */
public class ActivityQueryRows implements Serializable {
    public long id;
    public String title;
    public String img;
    public long get_date;
    public int status;
    public int res;
    public String reason;
    public String gobuy;
    public String message_type_name;
    public String share_title;
    public String share_content;
    public String share_url;
    public int has_publish_power;

    public ActivityQueryRows(JSONObject object, int has_publish_power) {
        this.has_publish_power = has_publish_power;
        if (object == null)
            return;
        id = object.optLong("id");
        title = object.optString("title");
        img = object.optString("img");
        get_date = object.optLong("get_date");
        status = object.optInt("status");
        res = object.optInt("res");
        reason = object.optString("reason");
        gobuy = object.optString("gobuy");
        message_type_name = object.optString("message_type_name");
        share_title = object.optString("share_title");
        share_content = object.optString("share_content");
        share_url = object.optString("share_url");
    }
}
