package garneRio.EduYunClient.plugin.plugin_contact.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.group.base.Imgs;

/**
 * One hit of the 22/24 id/phone search: type 0 is a class, 1 a group and 2 a person; original_id
 * is that class, group or user id; is_related is 0 while the searcher is not yet in the class or
 * group (or not yet a friend); imgs are the avatar pieces of a class or group.
 */
public class SearchResultItem implements Serializable {
    public int type;
    public long original_id;
    public String name;
    public String real_name;
    public int is_related;
    public List<Imgs> imgs;

    public SearchResultItem(JSONObject json) {
        type = json.optInt("type");
        original_id = json.optLong("original_id");
        name = json.optString("name");
        real_name = json.optString("real_name");
        is_related = json.optInt("is_related");
        JSONArray array = json.optJSONArray("imgs");
        if (array != null) {
            imgs = new Gson().fromJson(array.toString(), new TypeToken<List<Imgs>>() {
            }.getType());
        }
    }
}
