package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One of the parent's own children (21,70): id, name and picture.
 */
public class ClassChildInfo implements Serializable {
    public long uid_child;
    public String child_name;
    public String img;

    public ClassChildInfo(JSONObject object) {
        uid_child = object.optLong("uid_child");
        child_name = object.optString("child_name");
        img = object.optString("img");
    }
}
