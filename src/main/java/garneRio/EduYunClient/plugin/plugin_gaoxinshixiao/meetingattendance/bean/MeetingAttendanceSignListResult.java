/*
 * Loads one page of attendees for a meeting, with signed and total counts, and parses each
 * attendee into a MeetingAttendanceSignList. getMeetingAttendanceSignListResult sends the
 * logged-in identity's fields plus the meeting id, the paging values and a fixed page size of 20.
 * Every listener call passes the request's lastId as the third argument, so a reply can be matched
 * to the page it answers. For res above 0, the listener gets the parsed result and a null message.
 * Otherwise it gets null with the reply's reason, the parse error message or the raw content.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener2;

public class MeetingAttendanceSignListResult implements Serializable {


    /**
     * sign_num     int 签到人数
     * meeting_num  参会人数
     * list         array 参会人列表
     */
    public int sign_num;
    /**
     * Kept as a string while sign_num is an int; each is read the way the reply is parsed here.
     */
    public String meeting_num;
    /**
     * Final and filled only in the constructor. A reply without a "list" array leaves it empty.
     */
    public final List<MeetingAttendanceSignList> list = new ArrayList<>();

    public MeetingAttendanceSignListResult(JSONObject jsonObject) {
        sign_num = jsonObject.optInt("sign_num");
        meeting_num = jsonObject.optString("meeting_num");
        JSONArray arrayJson = jsonObject.optJSONArray("list");
        if (arrayJson != null) {
            int count = arrayJson.length();
            for (int i = 0; i < count; i++) {
                JSONObject valueJson = arrayJson.optJSONObject(i);
                MeetingAttendanceSignList attendanceSignList = new MeetingAttendanceSignList(valueJson);
                list.add(attendanceSignList);
            }
        }
    }

    /**
     * 获取参会列表
     *
     * @param context
     * @param meeting_id
     * @param nextRow
     * @param lastId
     * @param onResultListener
     */
    public static void getMeetingAttendanceSignListResult(Activity context, int meeting_id,
                                                          int nextRow,
                                                          int lastId,
                                                          final OnRequestObjectListener2<MeetingAttendanceSignListResult> onResultListener) {
        JSONObject jsonObjectData = new JSONObject();
        try {
            IdentityBean identity = BaseData.getInstance(context).getIdentity();
            jsonObjectData.put("uid", identity.uid);
            jsonObjectData.put("school_id", identity.school_id);
            jsonObjectData.put("user_type", identity.user_type);
            jsonObjectData.put("class_id", identity.class_id);

            jsonObjectData.put("id", meeting_id);
            // The nextRow argument is sent under the key select_type.
            jsonObjectData.put("select_type", nextRow);
            jsonObjectData.put("last_order_id", lastId);
            // The page size is fixed at 20; callers cannot change it.
            jsonObjectData.put("page_size", 20);
            new TcpClient(context, 4, 47, jsonObjectData.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());

                            final int res = jsonObject.optInt("res");
                            if (res > 0) {
                                MeetingAttendanceSignListResult meetingAttendanceSignListResult = new MeetingAttendanceSignListResult(jsonObject);

                                // The message is null on success here, unlike the detail and
                                // remark requests, which pass the reason.
                                onResultListener.onRequestObject2(meetingAttendanceSignListResult, null, lastId);

                            } else {
                                onResultListener.onRequestObject2(null, jsonObject.optString("reason"), lastId);
                            }
                        } catch (JSONException e) {
                            // Invalid JSON is logged and reported to the listener as a failure.
                            e.printStackTrace();
                            onResultListener.onRequestObject2(null, e.getMessage(), lastId);
                        }
                    } else {
                        onResultListener.onRequestObject2(null, result.getContent(), lastId);
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested class, so items can be built without an enclosing result, unlike
     * MeetingAttendanceList.
     */
    public static class MeetingAttendanceSignList {

        public int id;
        public int order_id;
        /**
         * Read with optLong, matching the long uid parameter that the remark request takes.
         */
        public long uid;
        public String img;
        public String img_thumbnail;
        public String attendee_name;
        public String booking_status;
        public int status;
        public String status_mes;
        public String sign_time;
        /**
         * Read with optInt, so a missing key gives 0; the remark_status_mes text is stored
         * separately as received.
         */
        public int remark_status;
        public String remark_status_mes;

        public MeetingAttendanceSignList(JSONObject jsonObject) {
            id = jsonObject.optInt("id");
            order_id = jsonObject.optInt("order_id");
            uid = jsonObject.optLong("uid");
            img = jsonObject.optString("img");
            img_thumbnail = jsonObject.optString("img_thumbnail");
            attendee_name = jsonObject.optString("attendee_name");
            booking_status = jsonObject.optString("booking_status");
            status = jsonObject.optInt("status");
            status_mes = jsonObject.optString("status_mes");
            sign_time = jsonObject.optString("sign_time");
            remark_status = jsonObject.optInt("remark_status");
            remark_status_mes = jsonObject.optString("remark_status_mes");
        }
    }
}
