/*
 * Holds one leave request and its audit steps as parsed from a server reply, and fetches that
 * reply. getTeacherLeaveDetail builds the request from identity plus id and select_type and sends
 * it with TcpClient on command 4 with the leave detail sub-command. A reply counts as a result
 * only when its res is positive. Parsing uses the opt getters, so a missing key gives 0 or an
 * empty string rather than an exception. The constructor is private, so instances come only from
 * this fetch.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Attendance;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

/**
 * One leave request with its audit trail. select_type says what the viewer may do: 0 cancel,
 * 1 audit, 2 and 3 look only. imgs holds picture names joined with commas; suffix is appended to
 * each to load it.
 */
public class TeacherLeaveDetailResult {
    public long res;
    public String reason;
    public int select_type;
    public String type_name;
    public String teacher_name;
    public String start_time;
    public String end_time;
    public String time_span;
    public String leave_reason;
    public String imgs;
    public String suffix;
    public String audit_name;
    public final List<AuditDetail> audits = new ArrayList<>();

    /**
     * Each field reads the reply key of the same name; audits stays empty when the reply has no
     * audits array.
     */
    private TeacherLeaveDetailResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        select_type = json.optInt("select_type");
        type_name = json.optString("type_name");
        teacher_name = json.optString("teacher_name");
        start_time = json.optString("start_time");
        end_time = json.optString("end_time");
        time_span = json.optString("time_span");
        leave_reason = json.optString("leave_reason");
        imgs = json.optString("imgs");
        suffix = json.optString("suffix");
        audit_name = json.optString("audit_name");
        JSONArray array = json.optJSONArray("audits");
        if (array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                // Steps keep the order they have in the reply.
                audits.add(new AuditDetail(array.optJSONObject(i)));
            }
        }
    }

    /**
     * Success with res > 0 gives (result, null); otherwise (null, reason or content).
     */
    public static void getTeacherLeaveDetail(Context context, IdentityBean identity, int id, int select_type, final OnResultListener<TeacherLeaveDetailResult> listener) {
        JSONObject json = new JSONObject();
        // UserDateBean gets json and identity first; id and select_type are put afterwards.
        UserDateBean.updateAlldate(json, identity);
        try {
            json.put("id", id);
            json.put("select_type", select_type);
            new TcpClient(context, 4, Sub_Attendance.SUB_TEACHER_LEAVE_DETAIL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            // A reply that parses but has res 0 or below is a refusal, so res 0
                            // with reason "x" gives (null, "x").
                            if (obj.optLong("res") > 0) {
                                listener.onResult(new TeacherLeaveDetailResult(obj), null);
                            } else {
                                listener.onResult(null, obj.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A successful request whose content is not JSON reports the raw
                            // content as the error text.
                            listener.onResult(null, result.getContent());
                        }
                    } else {
                        listener.onResult(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // The keys are literals, so put is not expected to throw here; if it did, nothing
            // would be sent and the listener would never be called.
            e.printStackTrace();
        }
    }

    /**
     * One step of the audit trail.
     */
    public static class AuditDetail {
        public String name;
        public String status_mes;
        public String remark;
        public String audit_time;

        /**
         * A key missing from a step becomes an empty string, which the detail adapter treats as no
         * remark.
         */
        AuditDetail(JSONObject json) {
            name = json.optString("name");
            status_mes = json.optString("status_mes");
            remark = json.optString("remark");
            audit_time = json.optString("audit_time");
        }
    }
}
