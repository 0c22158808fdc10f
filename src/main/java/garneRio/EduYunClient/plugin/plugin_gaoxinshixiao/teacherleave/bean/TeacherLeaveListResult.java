/*
 * Parses one page of leave requests and fetches it. Unlike the detail and operate requests,
 * getTeacherLeaveList sends a request object that the caller has already filled, unchanged, on
 * command 4 with the leave list sub-command. Any reply that parses as JSON is handed over as a
 * result whatever res says, so the caller has to check res and reason itself.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Attendance;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

/**
 * One page of leave requests. list is empty rather than null when "list" is missing.
 */
public class TeacherLeaveListResult {
    public long res;
    public String reason;
    public final List<TeacherLeaveList> list = new ArrayList<>();

    private TeacherLeaveListResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                // Entries keep their reply order, so the page shows in the order the server sent
                // it.
                list.add(new TeacherLeaveList(array.optJSONObject(i)));
            }
        }
    }

    /**
     * Sends the request as the caller built it. Success gives (result, null); a failed request
     * gives (null, content).
     */
    public static void getTeacherLeaveList(Context context, JSONObject request, final OnResultListener<TeacherLeaveListResult> listener) {
        new TcpClient(context, 4, Sub_Attendance.SUB_TEACHER_LEAVE_LIST, request.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        // There is no res check here: a reply of {"res":0,"reason":"x"} still
                        // arrives as a result, with res 0 and an empty list.
                        listener.onResult(new TeacherLeaveListResult(new JSONObject(result.getContent())), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Content that is not JSON becomes the error text instead of a result.
                        listener.onResult(null, result.getContent());
                    }
                } else {
                    listener.onResult(null, result.getContent());
                }
            }
        }).start();
    }

    /**
     * One leave request. status: 0 pending, 1 passed, 2 rejected, 3 cancelled.
     */
    public static class TeacherLeaveList {
        /**
         * The numeric keys use optInt, so a missing id or status reads as 0, which status treats
         * as pending.
         */
        public int id;
        public int order_id;
        public int status;
        public String teacher_name;
        public String img_thumbnail;
        public String create_time;
        public String start_time;
        public String end_time;
        public String leave_reason;

        TeacherLeaveList(JSONObject json) {
            id = json.optInt("id");
            order_id = json.optInt("order_id");
            status = json.optInt("status");
            teacher_name = json.optString("teacher_name");
            img_thumbnail = json.optString("img_thumbnail");
            create_time = json.optString("create_time");
            start_time = json.optString("start_time");
            end_time = json.optString("end_time");
            leave_reason = json.optString("leave_reason");
        }
    }
}
