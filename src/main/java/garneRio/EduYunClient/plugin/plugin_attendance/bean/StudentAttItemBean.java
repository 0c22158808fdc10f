/*
 * Holds one student's attendance record parsed from server JSON. An empty constructor is also
 * provided for building a record by hand.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class StudentAttItemBean {
    public int id;
    public long uid;
    public String real_name;
    public int class_id;
    public int attendance_id;
    public String attendance_name;
    public int attendance_result;
    public Date swing_date;
    public int is_readed;
    public String remark;
    public String card_num;
    public int hasrole;
    public String photo;
    public double temdetect_value;

    public StudentAttItemBean() {
    }

    public StudentAttItemBean(JSONObject json) {
        id = json.optInt("id");
        uid = json.optLong("uid");
        // Each isNull check on a string key leaves the field null when the key is absent or JSON
        // null, instead of storing what optString returns.
        if (!json.isNull("real_name"))
            real_name = json.optString("real_name");
        class_id = json.optInt("class_id");
        attendance_id = json.optInt("attendance_id");
        if (!json.isNull("attendance_name"))
            attendance_name = json.optString("attendance_name");
        attendance_result = json.optInt("attendance_result");
        // swing_date stays null if the key is absent or JSON null. A parse failure prints the
        // stack trace and also leaves null.
        if (!json.isNull("swing_date")) {
            try {
                swing_date = StringFormatUtil.getDate(json.optString("swing_date"));
            } catch (Exception e) {
                e.printStackTrace();
                swing_date = null;
            }
        }
        is_readed = json.optInt("is_readed");
        if (!json.isNull("remark"))
            remark = json.optString("remark");
        if (!json.isNull("card_num"))
            card_num = json.optString("card_num");
        hasrole = json.optInt("hasrole");
        if (!json.isNull("photo"))
            photo = json.optString("photo");
        // Becomes NaN when the key is missing, which is optDouble's default.
        temdetect_value = json.optDouble("temdetect_value");
    }
}
