/*
 * Parses one attendance swipe record from JSON: the record and machine ids, the machine name, the
 * io text, the photo and the swipe time.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.parent_student.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class AttLogBean {
    public String machine_name,io,photo;
    public int machine_id,id;
    public Date swing_date;

    public AttLogBean(JSONObject json){
        id = json.optInt("id");
        machine_id = json.optInt("machine_id");
        machine_name = json.optString("machine_name");
        io = json.optString("io");
        // If StringFormatUtil.getDate throws for the swing_date text, the record is still built
        // with swing_date set to null; missing numbers become 0 and missing strings become empty.
        try {
            swing_date = StringFormatUtil.getDate(json.optString("swing_date"));
        } catch (Exception e) {
            e.printStackTrace();
            swing_date = null;
        }
        photo = json.optString("photo");
    }

}
