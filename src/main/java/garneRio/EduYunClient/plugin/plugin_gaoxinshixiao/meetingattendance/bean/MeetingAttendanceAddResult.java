/*
 * Sends a new meeting attendance booking to the server and turns the JSON reply into a result
 * object for a listener. addMeetingAttendance builds the payload from the identity and a
 * MeettingIntentBean and sends it through a TcpClient; the private constructor then reads res and
 * reason from the reply. Whenever the reply is valid JSON, the listener gets the parsed object and
 * a null message, whatever res holds. When the transport fails or the content is not JSON, it gets
 * null and the raw reply content.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class MeetingAttendanceAddResult {
    public String reason;
    public long res;

    private MeetingAttendanceAddResult(JSONObject jsonObject) {
        res = jsonObject.optLong("res");
        // Reads "reason" and falls back to the key "reson" when "reason" is absent. With neither
        // key present, the result is an empty string.
        reason = jsonObject.optString("reason", jsonObject.optString("reson"));
    }

    public static void addMeetingAttendance(Context context, IdentityBean identity, MeettingIntentBean intentBean, final OnResultListener<MeetingAttendanceAddResult> onResultListener) {
        JSONObject jsonObjectData = new JSONObject();
        // The identity data goes in first, so any meeting field below with the same key overwrites
        // what updateAlldate put there.
        UserDateBean.updateAlldate(jsonObjectData, identity);
        try {
            jsonObjectData.put("meeting_name", intentBean.name);
            jsonObjectData.put("addr", intentBean.place);
            jsonObjectData.put("start_time", intentBean.start_time);
            jsonObjectData.put("end_time", intentBean.end_time);
            // The bean's is_choose and can_choose fields are sent under the keys status_booking
            // and status_sign.
            jsonObjectData.put("status_booking", intentBean.is_choose);
            jsonObjectData.put("status_sign", intentBean.can_choose);
            jsonObjectData.put("attendee_uid", intentBean.uid);
            new TcpClient(context, 4, 43, jsonObjectData.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());

                            final MeetingAttendanceAddResult meetingAttendanceAddResult = new MeetingAttendanceAddResult(jsonObject);
                            // res is not checked here, so callers must look at res to tell whether
                            // the booking was accepted.
                            onResultListener.onResult(meetingAttendanceAddResult, null);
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
