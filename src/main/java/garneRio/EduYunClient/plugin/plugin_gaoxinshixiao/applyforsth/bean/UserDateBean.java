package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;

/**
 * Puts the identity fields that every request of these modules carries.
 */
public class UserDateBean {

    /**
     * Writes uid, school_id, class_id, grade_id, user_type and uid_child of identity into json,
     * replacing values already there. A null identity writes nothing.
     */
    public static void updateAlldate(JSONObject json, IdentityBean identity) {
        if (json == null || identity == null)
            return;
        try {
            json.put("uid", identity.uid);
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            json.put("grade_id", identity.grade_id);
            json.put("user_type", identity.user_type);
            json.put("uid_child", identity.uid_child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
