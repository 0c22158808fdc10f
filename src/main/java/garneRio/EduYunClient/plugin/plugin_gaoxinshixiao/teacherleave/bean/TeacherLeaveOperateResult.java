/*
 * Sends one operation on a leave request and wraps the reply. The request starts from the current
 * identity held by BaseData, adds id, operate_type and remark, and goes out on command 4 with the
 * leave operate sub-command. The reply is kept only as res and reason, and the caller decides what
 * they mean.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Attendance;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

/**
 * Reply to a leave operation: 0 cancel, 1 pass, 2 reject, 3 hand on to the head.
 */
public class TeacherLeaveOperateResult {
    public long res;
    public String reason;

    private TeacherLeaveOperateResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
    }

    /**
     * Success gives (result, null) whatever res says; a failed request gives (null, content).
     */
    public static void getTeacherLeaveOperate(Context context, int id, int operate_type, String remark, final OnResultListener<TeacherLeaveOperateResult> listener) {
        JSONObject json = new JSONObject();
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            json.put("id", id);
            json.put("operate_type", operate_type);
            // A null remark makes put remove the key, so the request then carries no remark at
            // all.
            json.put("remark", remark);
            new TcpClient(context, 4, Sub_Attendance.SUB_TEACHER_LEAVE_OPERATE, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // Callers must check res themselves, because a reply with res 0 and a
                            // reason still arrives as a result.
                            listener.onResult(new TeacherLeaveOperateResult(new JSONObject(result.getContent())), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onResult(null, result.getContent());
                        }
                    } else {
                        listener.onResult(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // The keys are literals, so this is not expected to happen; if it did, no request
            // would be sent and the listener would never be called.
            e.printStackTrace();
        }
    }
}
