/*
 * Carries everything about one teacher that the live plugin shows. An entity is built empty,
 * copied from another, or parsed from the server's reply to command 25 with the teacher-detail
 * sub-command. getTeacherDetail builds the request JSON and sends it through TcpClient; in the
 * callback it parses the reply with the private JSON constructor and passes the result to the
 * listener. Only fields marked db_column map to table columns. The other fields, including all
 * three lists, live only in memory and in serialized copies.
 */
package garneRio.EduYunClient.plugin.plugin_live.db.teacher;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Live;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationSpResult;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.RewardResult;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A teacher's detail (25,7): profile, one-to-one offer, certification state and the
 * certification form. The db_column fields are the draft form kept in the per-user certification
 * database (AuthDBHelper); the rest come from the server only.
 * status: 0 in review, 1 passed, 2 rejected, 3 ordinary user.
 */
@db_table(name = "TeacherDetailEntity")
public class TeacherDetailEntity implements Serializable {
    @db_column(name = "uid")
    public long uid;
    @db_column(name = "teacher_id")
    public int teacher_id;
    /**
     * Text fields start as empty strings, so an entity from the no-argument constructor holds no
     * null strings apart from its unset lists.
     */
    @db_column(name = "IDC_name")
    public String IDC_name = "";//真实姓名
    @db_column(name = "card_num")
    public String card_num = "";//证件号码
    @db_column(name = "card_pic")
    public String card_pic = "";//证件照片
    @db_column(name = "education")
    public int education;//学历
    @db_column(name = "grade_ids")
    public String grade_ids = "";//年级ID列表
    @db_column(name = "subject_id")
    public int subject_id;
    @db_column(name = "phase_id")
    public int phase_id;
    @db_column(name = "grade_name")
    public String grade_name = "";
    @db_column(name = "subject_name")
    public String subject_name = "";
    @db_column(name = "school")
    public String school = "";//毕业院校
    @db_column(name = "in_school_begin")
    public String in_school_begin = "";
    @db_column(name = "in_school_end")
    public String in_school_end = "";
    @db_column(name = "education_pic")
    public String education_pic = "";//学历证明照片
    @db_column(name = "education_audit_status")
    public int education_audit_status;
    @db_column(name = "education_failure_reason")
    public String education_failure_reason = "";
    @db_column(name = "education_audit_time")
    public String education_audit_time = "";
    @db_column(name = "id_audit_status")
    public int id_audit_status;
    @db_column(name = "id_audit_time")
    public String id_audit_time = "";
    @db_column(name = "id_failure_reason")
    public String id_failure_reason = "";

    /**
     * These lists are not db_column fields, so they are never part of the stored form. They are
     * null in a new entity and non-null, though possibly empty, after parsing.
     */
    public List<EducationSpResult> esp;//教育经历
    public List<RewardResult> rs;//获奖证书
    public String agreement = "";//协议链接

    /**
     * The parser also falls back to 3 when the reply has no status, so a missing value reads the
     * same as the default.
     */
    public int status = 3;//0审核中 1审核通过 2审核不通过 3普通用户
    public int popup_status;
    public int popup_failed_status;
    public String show_video = "";//个人展示视频
    public String show_pic = "";
    public String withdraw_url = "";//提现页面
    public String how_to_learn_url = "";

    public String real_name = "";
    public String img_thumbnail = "";
    public int teaching_age;//教龄
    public double applause_rate;//好评率
    public int is_atten;//1已关注
    public String OTO_name = "";//一对一课程名称
    public double OTO_price;//一对一单价
    public int time_span;//一对一每节时长（分钟）
    public int have_unpaid;//1有未付款订单
    public String order_number = "";//未付款订单号
    public List<OTODetail> can_list;//近七天可预约情况

    /**
     * One day of the one-to-one timetable: whether morning, afternoon and evening can be booked
     * (1) or not (0).
     */
    public static class OTODetail implements Serializable {
        public String day;
        /**
         * The three slot flags are parsed with optInt, so a missing slot reads as 0.
         */
        public int can_m;
        public int can_a;
        public int can_n;
    }

    /**
     * Leaves every field at its declared default: status 3, text fields empty, numbers 0 and lists
     * null.
     */
    public TeacherDetailEntity() {
    }

    /**
     * Copies field by field. The three lists become new ArrayLists, so adding or removing entries
     * on the copy leaves the source's lists untouched. The EducationSpResult, RewardResult and
     * OTODetail objects inside them are the same instances in both entities.
     */
    public TeacherDetailEntity(TeacherDetailEntity o) {
        uid = o.uid;
        teacher_id = o.teacher_id;
        IDC_name = o.IDC_name;
        card_num = o.card_num;
        card_pic = o.card_pic;
        education = o.education;
        grade_ids = o.grade_ids;
        subject_id = o.subject_id;
        phase_id = o.phase_id;
        grade_name = o.grade_name;
        subject_name = o.subject_name;
        school = o.school;
        in_school_begin = o.in_school_begin;
        in_school_end = o.in_school_end;
        education_pic = o.education_pic;
        education_audit_status = o.education_audit_status;
        education_failure_reason = o.education_failure_reason;
        education_audit_time = o.education_audit_time;
        id_audit_status = o.id_audit_status;
        id_audit_time = o.id_audit_time;
        id_failure_reason = o.id_failure_reason;
        // A null list stays null rather than becoming empty, so the copy keeps the source's
        // difference between unset and empty.
        esp = o.esp == null ? null : new ArrayList<>(o.esp);
        rs = o.rs == null ? null : new ArrayList<>(o.rs);
        agreement = o.agreement;
        status = o.status;
        popup_status = o.popup_status;
        popup_failed_status = o.popup_failed_status;
        show_video = o.show_video;
        show_pic = o.show_pic;
        withdraw_url = o.withdraw_url;
        how_to_learn_url = o.how_to_learn_url;
        real_name = o.real_name;
        img_thumbnail = o.img_thumbnail;
        teaching_age = o.teaching_age;
        applause_rate = o.applause_rate;
        is_atten = o.is_atten;
        OTO_name = o.OTO_name;
        OTO_price = o.OTO_price;
        time_span = o.time_span;
        have_unpaid = o.have_unpaid;
        order_number = o.order_number;
        can_list = o.can_list == null ? null : new ArrayList<>(o.can_list);
    }

    /**
     * Private, so a reply becomes an entity only through getTeacherDetail. Every key is optional:
     * missing ints and longs read as 0, missing strings as an empty string, and a missing status
     * as 3.
     */
    private TeacherDetailEntity(JSONObject js) {
        uid = js.optLong("uid");
        teacher_id = js.optInt("teacher_id");
        IDC_name = js.optString("IDC_name");
        card_num = js.optString("card_num");
        card_pic = js.optString("card_pic");
        education = js.optInt("education");
        grade_ids = js.optString("grade_ids");
        subject_id = js.optInt("subject_id");
        phase_id = js.optInt("phase_id");
        grade_name = js.optString("grade_name");
        subject_name = js.optString("subject_name");
        school = js.optString("school");
        in_school_begin = js.optString("in_school_begin");
        in_school_end = js.optString("in_school_end");
        education_pic = js.optString("education_pic");
        education_audit_status = js.optInt("education_audit_status");
        education_failure_reason = js.optString("education_failure_reason");
        education_audit_time = js.optString("education_audit_time");
        id_audit_status = js.optInt("id_audit_status");
        id_audit_time = js.optString("id_audit_time");
        id_failure_reason = js.optString("id_failure_reason");
        agreement = js.optString("agreement");
        status = js.optInt("status", 3);
        popup_status = js.optInt("popup_status");
        popup_failed_status = js.optInt("popup_failed_status");
        show_video = js.optString("show_video");
        show_pic = js.optString("show_pic");
        withdraw_url = js.optString("withdraw_url");
        how_to_learn_url = js.optString("how_to_learn_url");
        real_name = js.optString("real_name");
        img_thumbnail = js.optString("img_thumbnail");
        teaching_age = js.optInt("teaching_age");
        // The explicit 0 replaces optDouble's NaN default, so a missing rate or price reads as 0.
        applause_rate = js.optDouble("applause_rate", 0);
        is_atten = js.optInt("is_atten");
        OTO_name = js.optString("OTO_name");
        OTO_price = js.optDouble("OTO_price", 0);
        time_span = js.optInt("time_span");
        have_unpaid = js.optInt("have_unpaid");
        order_number = js.optString("order_number");
        // Each list is created before its loop, so after parsing esp, rs and can_list are never
        // null. When the key is absent or is not an array, the loop condition fails at once and
        // the list stays empty.
        esp = new ArrayList<>();
        JSONArray array = js.optJSONArray("esp");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            EducationSpResult e = new EducationSpResult();
            e.begin = o.optString("begin");
            e.end = o.optString("end");
            e.desc = o.optString("desc");
            e.audit_status = o.optInt("audit_status");
            e.audit_time = o.optString("audit_time");
            e.failure_reason = o.optString("failure_reason");
            esp.add(e);
        }
        rs = new ArrayList<>();
        array = js.optJSONArray("rs");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            RewardResult r = new RewardResult();
            r.pic = o.optString("pic");
            r.desc = o.optString("desc");
            r.audit_status = o.optInt("audit_status");
            r.audit_time = o.optString("audit_time");
            r.failure_reason = o.optString("failure_reason");
            rs.add(r);
        }
        // can_list keeps the reply's order, with one OTODetail per day entry.
        can_list = new ArrayList<>();
        array = js.optJSONArray("can_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            OTODetail d = new OTODetail();
            d.day = o.optString("day");
            d.can_m = o.optInt("can_m");
            d.can_a = o.optInt("can_a");
            d.can_n = o.optInt("can_n");
            can_list.add(d);
        }
    }

    /**
     * Asks for a teacher's detail (25,7). uid is the signed-in user (for is_atten and
     * have_unpaid), teacher_uid/teacher_id name the teacher, oto_course_id the one-to-one course
     * (0 for none), need_auth 1 to have the certification form sent too. The listener gets the
     * entity, or null and the failure text.
     */
    public static void getTeacherDetail(Context context, long uid, long teacher_uid, int teacher_id, int oto_course_id,
                                        int need_auth, final OnResultListener<TeacherDetailEntity> listener) {
        // Builds the request body. The course id goes out under the key OTO_course_id, while the
        // other four keep their parameter names.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("teacher_uid", teacher_uid);
            object.put("teacher_id", teacher_id);
            object.put("OTO_course_id", oto_course_id);
            object.put("need_auth", need_auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result reaches the caller only through the listener; this method itself returns
        // nothing.
        new TcpClient(context, 25, Sub_Live.GET_TEACHER_DETAIL, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // With a null listener nobody waits for the answer, so the reply is dropped
                // without being parsed.
                if (listener == null) {
                    return;
                }
                // On a failed request the listener gets a null entity, with the reply content as
                // the message.
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                // On success the message argument is null. If the content is not a JSON object,
                // the listener gets null and the raw content instead, so a non-null entity is the
                // sign of success.
                try {
                    listener.onResult(new TeacherDetailEntity(new JSONObject(result.getContent())), null);
                } catch (JSONException e) {
                    listener.onResult(null, result.getContent());
                }
            }
        }).start();
    }
}
