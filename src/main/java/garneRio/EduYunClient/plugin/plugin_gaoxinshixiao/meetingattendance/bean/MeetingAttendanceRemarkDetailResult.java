/*
 * Fetches the remark attached to one attendee of one meeting.
 * getMeetingAttendanceRemarkDetailResult sends the given uid and id together with the school_id of
 * the logged-in identity from BaseData. For a reply with res above 0, it passes the parsed object
 * along with its reason. For res of 0 or below, it passes null with the reply's reason. A failed
 * transport or a non-JSON reply gives null and the raw content. The class is Serializable, and its
 * fields are only strings and primitives.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class MeetingAttendanceRemarkDetailResult implements Serializable {


    //{"res":1,"remark_status":1,"remark_mes":"bbb","reason":""}
    public long res;
    public String reason;
    /**
     * # 备注状态 描注状态(0已添加、1待添加、2不可添加)
     */
    public int remark_status;
    /**
     * remark_mes	string	备注信息
     */
    public String remark_mes;

    /**
     * Public and not tied to the res check, so it also parses a reply whose res is 0 if called
     * directly.
     */
    public MeetingAttendanceRemarkDetailResult(JSONObject jsonObject) {
        res = jsonObject.optLong("res");
        reason = jsonObject.optString("reason");

        remark_status = jsonObject.optInt("remark_status");
        remark_mes = jsonObject.optString("remark_mes");

    }

    /**
     * uid	其他人的id
     * school_id	其他人的学校id
     * id	对应上一页面的id
     */
    public static void getMeetingAttendanceRemarkDetailResult(Context context, long uid, int id, final OnResultListener<MeetingAttendanceRemarkDetailResult> onResultListener) {
        JSONObject jsonObjectData = new JSONObject();
        try {
            // Only school_id comes from the logged-in identity; uid and id are taken from the
            // caller.
            IdentityBean identity = BaseData.getInstance(context).getIdentity();
            jsonObjectData.put("uid", uid);
            jsonObjectData.put("school_id", identity.school_id);

            jsonObjectData.put("id", id);

            new TcpClient(context, 4, 59, jsonObjectData.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());

                            final int res = jsonObject.optInt("res");
                            // A missing "res" reads as 0 and is treated as a failure, with the
                            // reply's reason as the message.
                            if (res > 0) {
                                final MeetingAttendanceRemarkDetailResult attendanceRemarkDetailResult = new MeetingAttendanceRemarkDetailResult(jsonObject);
                                // The reason is passed along even on success, so the message alone
                                // does not tell success from failure.
                                onResultListener.onResult(attendanceRemarkDetailResult, attendanceRemarkDetailResult.reason);
                            } else {
                                onResultListener.onResult(null, jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onResultListener.onResult(null, result.getContent());
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
