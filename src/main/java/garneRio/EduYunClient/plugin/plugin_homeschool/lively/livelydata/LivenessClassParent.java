package garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata;

import org.json.JSONObject;

/**
 * One parent of a class's activity list (21,71): names, picture, role in the class, whether the
 * app was ever used, and the active days this month.
 */
public class LivenessClassParent {
    public long uid;
    public String nickname;
    public String real_name;
    public String img;
    public String names_of_students;
    public int user_identity;
    public int is_login_app;
    public int liveness_count;

    public LivenessClassParent(JSONObject object) {
        uid = object.optLong("uid");
        nickname = object.optString("nickname");
        real_name = object.optString("real_name");
        img = object.optString("img");
        names_of_students = object.optString("names_of_students");
        user_identity = object.optInt("user_identity", -1);
        is_login_app = object.optInt("is_login_app");
        liveness_count = object.optInt("liveness_count");
    }
}
