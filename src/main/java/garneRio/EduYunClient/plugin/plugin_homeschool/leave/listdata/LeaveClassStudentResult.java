package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One student of a class that a teacher can ask leave for.
 */
public class LeaveClassStudentResult implements Serializable {
    public long uid_child;
    public String child_name;

    public LeaveClassStudentResult(JSONObject object) {
        uid_child = object.optLong("uid_child");
        child_name = object.optString("child_name");
    }
}
