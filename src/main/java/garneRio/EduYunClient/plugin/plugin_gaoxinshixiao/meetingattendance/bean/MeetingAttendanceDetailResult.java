/*
 * Fetches one meeting's details and parses them into public fields. getMeetingAttendanceDetail
 * sends a payload built by the caller. For a reply with res above 0, it builds the object and
 * passes it along with its reason. For res of 0 or below, it passes null with the reply's reason.
 * For a failed transport, it passes null with the raw content. The flag fields are read with
 * optInt, so a missing key becomes 0.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class MeetingAttendanceDetailResult {

    /**
     * "id": 1,
     * "status_mes": "生效中",
     * "meeting_name":"江苏卫视",
     * "addr":"兔子湾",
     * "start_time": "2018-04-01 00:00:00/2018年4月1日 上午12:00",
     * "end_time": "2018-04-01 00:00:00/2018年4月1日 上午12:00",
     * "status_booking": 1|0,   是否预约
     * "status_sign": 1|0,
     * "show_operater_mes":1|0 是否展示参会人已签人数/参会人总人数的详细信息标记
     * "show_sign_detail":1|0  是否展示签到详情
     * "show_cancel_mes":1|0  是否是主持人
     * "reason": "",
     * "res": 1
     */

    public long res;
    public String reason;
    public int id;
    public String status_mes;
    public String meeting_name;
    public String addr;
    public String start_time;
    public String end_time;
    public int status_booking;
    public int status_sign;
    public int show_operater_mes;
    public int show_sign_detail;
    public int show_cancel_mes;

    /**
     * Package-private. It is built only from a reply that already passed the res check in
     * getMeetingAttendanceDetail.
     */
    MeetingAttendanceDetailResult(JSONObject jsonObject) {
        res = jsonObject.optInt("res");
        reason = jsonObject.optString("reason");
        id = jsonObject.optInt("id");
        status_mes = jsonObject.optString("status_mes");
        meeting_name = jsonObject.optString("meeting_name");
        addr = jsonObject.optString("addr");
        start_time = jsonObject.optString("start_time");
        end_time = jsonObject.optString("end_time");
        status_booking = jsonObject.optInt("status_booking");
        status_sign = jsonObject.optInt("status_sign");
        show_operater_mes = jsonObject.optInt("show_operater_mes");
        show_sign_detail = jsonObject.optInt("show_sign_detail");
        show_cancel_mes = jsonObject.optInt("show_cancel_mes");

    }


    public static void getMeetingAttendanceDetail(Context context, JSONObject jsonObjectData, final OnResultListener<MeetingAttendanceDetailResult> onResultListener) {
        // jsonObjectData is sent exactly as given, with nothing added, so it must already hold
        // every request field.
        new TcpClient(context, 4, 45, jsonObjectData.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        final int res = jsonObject.optInt("res");
                        // Only a positive res counts as success. A missing "res" key also reads as
                        // 0 through optInt and leads to the failure branch.
                        if (res > 0) {
                            final MeetingAttendanceDetailResult meetingAttendanceDetailEntity = new MeetingAttendanceDetailResult(jsonObject);
                            // The reason is passed even on success, so a non-null message here
                            // does not mean failure, unlike the add and list requests.
                            onResultListener.onResult(meetingAttendanceDetailEntity, meetingAttendanceDetailEntity.reason);
                        } else {
                            onResultListener.onResult(null, jsonObject.optString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    onResultListener.onResult(null, result.getContent());
                }
            }
        }).start();
    }
}
