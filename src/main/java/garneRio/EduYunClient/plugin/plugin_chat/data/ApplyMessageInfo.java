package garneRio.EduYunClient.plugin.plugin_chat.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One verification message of the 20/14 list. mess_type: 1 friend request, 2 class join
 * request, 3 class (or, with class_id 0, family) invite, 4 family notice, 5 class join notice,
 * 6 group join request, 7 group invite. status is 0 until answered. head_type tells which
 * default avatar a notice gets (0 class, 1 family, 2 group, 3 the sender's own image); imgs are
 * the pieces of a group avatar.
 */
public class ApplyMessageInfo {
    public int id;
    public int mess_type;
    public long from;
    public String from_name;
    public int class_id;
    public String class_name;
    public String message;
    public String child_ids;
    public String childs_name;
    public int status;
    public int head_type;
    public int is_from_admin;
    public String img;
    public String img_thumbnail;
    public List<String> imgs = new ArrayList<>();

    public ApplyMessageInfo(JSONObject json) {
        id = json.optInt("id");
        mess_type = json.optInt("mess_type");
        from = json.optLong("from");
        from_name = json.optString("from_name");
        class_id = json.optInt("class_id");
        class_name = json.optString("class_name");
        message = json.optString("message");
        child_ids = json.optString("child_ids");
        childs_name = json.optString("childs_name");
        status = json.optInt("status");
        head_type = json.optInt("head_type");
        is_from_admin = json.optInt("is_from_admin");
        img = json.optString("img");
        img_thumbnail = json.optString("img_thumbnail");
        JSONArray array = json.optJSONArray("imgs");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            String url = item != null ? item.optString("img") : array.optString(i);
            if (url != null && url.length() > 0) {
                imgs.add(url);
            }
        }
    }
}
