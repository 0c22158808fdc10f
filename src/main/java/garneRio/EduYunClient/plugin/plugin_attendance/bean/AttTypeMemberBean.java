/*
 * Builds one attendance member record from a server JSON object. Each field is copied with
 * org.json opt getters, so a missing key yields 0, an empty string or NaN instead of an exception.
 * The attendance type goes to the AttendanceBaseIntentData parent constructor. scan_date is the
 * only field parsed with extra handling.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class AttTypeMemberBean extends AttendanceBaseIntentData {
    public int id;

    public int attendance_id;

    public long uid;

    public Date scan_date;

    public int attendance_result;

    public int class_id;
    public String remark;
    public int pager;
    public String img;
    public String img_thumbnail;
    public String card_num;
    public String real_name;
    public long gen_uid;
    public long gen_tel;
    public int hasrole;
    public double temdetect_value;

    public AttTypeMemberBean(int attendanceType, JSONObject object) {
        super(attendanceType);
        this.id = object.optInt("id");
        this.attendance_id = object.optInt("attendance_id");
        this.uid = object.optLong("uid");
        // scan_date ends up null in three cases: the key is absent, its value is JSON null, or
        // StringFormatUtil.getDate throws on the text. Any of these leaves the rest of the object
        // filled normally.
        if (!object.isNull("scan_date")) {
            try {
                this.scan_date = StringFormatUtil.getDate(object.optString("scan_date"));
            } catch (Exception e) {
                this.scan_date = null;
            }
        } else {
            this.scan_date = null;
        }

        this.attendance_result = object.optInt("attendance_result");
        this.class_id = object.optInt("class_id");
        this.remark = object.optString("remark");
        this.pager = object.optInt("pager");
        this.img = object.optString("img");
        this.img_thumbnail = object.optString("img_thumbnail");
        this.card_num = object.optString("card_num");
        this.real_name = object.optString("real_name");
        this.gen_uid = object.optLong("gen_uid");
        this.gen_tel = object.optLong("gen_tel");
        this.hasrole = object.optInt("hasrole");
        // optDouble gives NaN when the key is missing, so a missing temperature reads as NaN, not
        // 0; check with Double.isNaN before showing or comparing it.
        this.temdetect_value = object.optDouble("temdetect_value");
    }

}
