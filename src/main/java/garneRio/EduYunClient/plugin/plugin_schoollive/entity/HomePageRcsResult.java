package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;

/**
 * The school live home page resources: its tabs, the user's live permission state, the live the
 * user left running (live_id above 0) and the protocol and convention texts.
 */
public class HomePageRcsResult {
    /** 0 in audit, 1 has the permission, 5 registered without it; anything else: never applied. */
    public int apply_status;
    public String protocol;
    public String convention;
    public int live_id;
    public String live_name;
    public final List<HomePageTag> list = new ArrayList<>();

    public HomePageRcsResult(JSONObject object) {
        apply_status = object.optInt("apply_status", -1);
        live_id = object.optInt("live_id");
        if (!object.isNull("protocol")) protocol = object.optString("protocol");
        if (!object.isNull("convention")) convention = object.optString("convention");
        if (!object.isNull("live_name")) live_name = object.optString("live_name");
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new HomePageTag(item));
                }
            }
        }
    }
}
