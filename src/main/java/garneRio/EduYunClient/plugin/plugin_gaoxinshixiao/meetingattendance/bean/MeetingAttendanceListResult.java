/*
 * Loads one page of meetings for the list screen and parses the reply into MeetingAttendanceList
 * items, which MeettingListAdapter displays. getMeetingAttendanceList sends select_type and
 * last_order_id as given, with a fixed page size of 20. It hands the parsed result to the listener
 * with a null message. res is not checked, so a reply with res 0 still arrives as a result,
 * possibly with an empty list. A failed transport or non-JSON content gives null and the raw
 * content.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class MeetingAttendanceListResult {

    /**
     * "reason": "",
     * "res": 1,
     * "list": [
     * { "id": 1   // id
     * "order_id": 2, // order_id 排序
     * "meeting_name":"江苏卫视",  // 名称
     * "addr":"兔子湾",   // 地址
     * "start_time": "2018-04-01 10:00:00", // 开始时间
     * "end_time": "2018-04-02 12:00:00", // 结束时间
     * "sign_num": "2",  // 已签到参会人数
     * "meeting_num": "10", // 参会人总数
     * "status_mes": // 预约状态  生效中|开始中(暂时没有)|已结束|已取消
     * "status": 0   // 状态   0生效中，1已签到，2预约已结束，3预约已取消，  //**状态值很关键，3状态下取消预约按钮是不显示的
     */

    public long res;
    public String reason;
    /**
     * Starts empty and is only added to, so a reply without a "list" array gives an empty list,
     * never null.
     */
    public List<MeetingAttendanceList> list = new ArrayList<>();

    public static void getMeetingAttendanceList(Context context, int select_type, int last_order_id, final OnResultListener<MeetingAttendanceListResult> onResultListener) {
        JSONObject jsonObject = new JSONObject();
        UserDateBean.updateAlldate(jsonObject, BaseData.getInstance(context).getIdentity());
        try {
            jsonObject.put("select_type", select_type);
            jsonObject.put("last_order_id", last_order_id);
            // The page size is fixed at 20; callers cannot change it.
            jsonObject.put("page_size", 20);
            new TcpClient(context, 4, 44, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {

                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // Built even when res is 0 or negative; the caller must check res.
                            MeetingAttendanceListResult meetingAttendanceListResult = new MeetingAttendanceListResult(jsonObject);
                            onResultListener.onResult(meetingAttendanceListResult, null);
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

    public MeetingAttendanceListResult(JSONObject jsonObject) {
        res = jsonObject.optLong("res");
        reason = jsonObject.optString("reason");
        // optJSONArray gives null when "list" is missing or is not an array, and the loop is then
        // skipped.
        JSONArray arrayJson = jsonObject.optJSONArray("list");
        if (arrayJson != null) {
            int count = arrayJson.length();
            for (int i = 0; i < count; i++) {
                JSONObject valueJson = arrayJson.optJSONObject(i);
                MeetingAttendanceList meetingAttendanceList = new MeetingAttendanceList(valueJson);
                list.add(meetingAttendanceList);
            }
        }
    }


    /**
     * Non-static inner class, so each item holds a reference to its enclosing result and can only
     * be created through one, as the constructor above does.
     */
    public class MeetingAttendanceList {
        public int id;
        public int order_id;
        public String meeting_name;
        public String addr;
        public String start_time;
        public String end_time;
        /**
         * sign_num and meeting_num are kept as strings. The adapter formats them into its count
         * text and uses meeting_num's length to place the colour span.
         */
        public String sign_num;
        public String meeting_num;
        public String status_mes;
        public int status;

        MeetingAttendanceList(JSONObject jsonObject) {
            id = jsonObject.optInt("id");
            order_id = jsonObject.optInt("order_id");
            meeting_name = jsonObject.optString("meeting_name");
            addr = jsonObject.optString("addr");
            start_time = jsonObject.optString("start_time");
            end_time = jsonObject.optString("end_time");
            sign_num = jsonObject.optString("sign_num");
            meeting_num = jsonObject.optString("meeting_num");
            status_mes = jsonObject.optString("status_mes");
            // Read with optInt, so a missing "status" gives 0, the same value as the first state.
            status = jsonObject.optInt("status");
        }
    }
}
