package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import org.json.JSONObject;

/**
 * One raw clock-in of a teacher (21/51 "list"): the machine, the direction (in/out), the time as
 * sent ("yyyy-MM-ddTHH:mm:ss") and the photo address.
 */
public class AttOriginalLog {
    public String machine_name;
    public String io;
    public String swing_date;
    public String pic;

    public AttOriginalLog(JSONObject json) {
        machine_name = json.optString("machine_name");
        io = json.optString("io");
        swing_date = json.optString("swing_date");
        pic = json.isNull("pic") ? "" : json.optString("pic");
    }
}
