package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One leave request of the list (21,64): who asked, when, the reason and its state (0 pending,
 * 1 agreed, otherwise refused). Screens opened from a push only know its leave_id.
 */
public class LeaveQueryTitle implements Serializable {
    public int leave_id;
    public String user_name;
    public String img_thumbnail;
    public String leave_time;
    public String leave_remark;
    public int status;

    public LeaveQueryTitle() {
    }

    public LeaveQueryTitle(JSONObject object) {
        if (object == null)
            return;
        leave_id = object.optInt("leave_id");
        user_name = object.optString("user_name");
        img_thumbnail = object.optString("img_thumbnail");
        leave_time = object.optString("leave_time");
        leave_remark = object.optString("leave_remark");
        status = object.optInt("status");
    }
}
