package garneRio.EduYunClient.plugin.plugin_attendance.manual.bean;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * One student's manual attendance record ("student_list" of 21/27 and 21/28), with where the
 * student sits (class or dorm room), who took the roll call and how to reach the parent.
 */
public class MAttStudent implements Serializable {
    public long uid;
    public String name;
    public String img;
    /**
     * 1 late, 3 leave, 4 absent; anything else normal.
     */
    public int attendance_result;
    public int school_id;
    public int class_id;
    public String class_name;
    public String class_remark;
    public String grade_name;
    public int room_id;
    public String room_name;
    public String dorm_name;
    public int manual_attendance_id;
    public String manual_attendance_name;
    public int manual_attendance_report_id;
    public long create_uid;
    public String create_name;
    public Date create_time;
    public Date check_attendance_time;
    /**
     * The parent's uid, 0 when no parent is bound.
     */
    public long genearch_uid;
    /**
     * Phone number to text or call, 0 when there is none.
     */
    public long tel;
    /**
     * Prepared notice text for the parent.
     */
    public String message;
    public int has_class_role;
    public int is_class_admin;

    public MAttStudent(JSONObject json) {
        uid = json.optLong("uid");
        name = json.optString("name");
        img = json.optString("img");
        attendance_result = json.optInt("attendance_result");
        school_id = json.optInt("school_id");
        class_id = json.optInt("class_id");
        class_name = json.optString("class_name");
        class_remark = json.optString("class_remark");
        grade_name = json.optString("grade_name");
        room_id = json.optInt("room_id");
        room_name = json.optString("room_name");
        dorm_name = json.optString("dorm_name");
        manual_attendance_id = json.optInt("manual_attendance_id");
        manual_attendance_name = json.optString("manual_attendance_name");
        manual_attendance_report_id = json.optInt("manual_attendance_report_id");
        create_uid = json.optLong("create_uid");
        create_name = json.optString("create_name");
        create_time = StringFormatUtil.getDate(json.optString("create_time"));
        check_attendance_time = StringFormatUtil.getDate(json.optString("check_attendance_time"));
        genearch_uid = json.optLong("genearch_uid");
        tel = json.optLong("tel");
        message = json.optString("message");
        has_class_role = json.optInt("has_class_role");
        is_class_admin = json.optInt("is_class_admin");
    }
}
