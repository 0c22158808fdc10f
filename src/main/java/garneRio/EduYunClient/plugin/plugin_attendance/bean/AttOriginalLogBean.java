package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * One raw card swipe of a student (21/21 "list"): the machine, the direction (in/out), the time
 * and the photo address.
 */
public class AttOriginalLogBean {
    public String machine_name;
    public String io;
    public Date swing_date;
    public String photo;

    public AttOriginalLogBean(JSONObject json) {
        machine_name = json.optString("machine_name");
        io = json.optString("io");
        swing_date = StringFormatUtil.getDate(json.optString("swing_date"));
        photo = json.isNull("photo") ? "" : json.optString("photo");
    }
}
