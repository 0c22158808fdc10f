/*
 * Asks the server whether the meeting attendance module should be shown and reports its
 * show_module_status flag. The request carries only the current identity, taken from BaseData and
 * passed to UserDateBean.updateAlldate. The private constructor only pulls that one flag out of
 * the reply. The reply's res and reason are never read, so any valid JSON reply yields a status
 * value, and the message argument is null in that case.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class MeetingAttendanceJurisdictionResult {

    /**
     * Package-private and read only by getMeetingAttendance, which passes the value on to the
     * listener.
     */
    int show_module_status;

    private MeetingAttendanceJurisdictionResult(JSONObject jsonObject) {
        show_module_status = jsonObject.optInt("show_module_status");
    }

    /**
     * The listener gets show_module_status as a boxed Integer, which is 0 when the key is absent.
     * On failure, invalid JSON included, it gets null, so callers must check before unboxing.
     */
    public static void getMeetingAttendance(Context context, final OnResultListener<Integer> onResultListener) {
        JSONObject jsonObject = new JSONObject();
        UserDateBean.updateAlldate(jsonObject, BaseData.getInstance(context).getIdentity());
        // The payload is only the identity data; no meeting-specific keys are added.
        new TcpClient(context, 4, 42, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getContent());

                        final MeetingAttendanceJurisdictionResult meetingAttendanceJurisdictionResult = new MeetingAttendanceJurisdictionResult(jsonObject);
                        onResultListener.onResult(meetingAttendanceJurisdictionResult.show_module_status, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onResultListener.onResult(null, result.getContent());
                    }
                } else {
                    // The raw reply content goes out as the message when the transport reports
                    // failure.
                    onResultListener.onResult(null, result.getContent());
                }
            }
        }).start();
    }
}
