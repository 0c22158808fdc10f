/*
 * Requests a meeting operation and reads back res and a QR_code_info string.
 * getMeetingAttendanceOperate sends the caller's payload unchanged. Unlike the other requests
 * here, it parses the reply whenever there is content, even when the transport reports failure.
 * Only a failure with null content goes straight to the listener as null. For a parsed reply, the
 * listener gets the object together with the reply's reason, whatever res says.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class MeetingAttendanceOperate {

    /**
     * "res":1
     * "QR_code_info": "abcedefd" //二维码
     */
    public int res;
    public String QR_code_info;


    MeetingAttendanceOperate(JSONObject jsonObject) {
        res = jsonObject.optInt("res");
        QR_code_info = jsonObject.optString("QR_code_info");
    }


    public static void getMeetingAttendanceOperate(Context context, JSONObject jsonObjectData, final OnResultListener<MeetingAttendanceOperate> onResultListener) {
        new TcpClient(context, 4, 49, jsonObjectData.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Both conditions must hold to skip parsing; a failed result that still carries
                // content goes on to the JSON parse below.
                if (!result.isSuccessed() && result.getContent() == null) {
                    onResultListener.onResult(null, result.getContent());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    final String reason = jsonObject.optString("reason");
                    final MeetingAttendanceOperate meetingAttendanceOperate = new MeetingAttendanceOperate(jsonObject);
                    // Success is not decided here; callers must check res on the returned object.
                    onResultListener.onResult(meetingAttendanceOperate, reason);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Non-JSON content, including content from a failed transport, ends here as
                    // null plus the raw text.
                    onResultListener.onResult(null, result.getContent());
                }
            }
        }).start();
    }
}
