/*
 * Asks the server to delete one leave record and wraps the reply. getLeaveRequestDelResultData
 * puts id and leave_type into a JSON request, sends it through TcpClient with the codes 21 and 69,
 * and reports back through the OnResultListener. On success the reply body is parsed into res and
 * err_msg. On a failed request the listener gets null and the reply text instead.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

/**
 * 请假删除一条数据
 */

public class LeaveRequestDelResult {
    public int res;                  // 结果代码
    public String err_msg;           // 提示消息
    public LeaveRequestDelResult(JSONObject object) {
        // optInt and optString do not throw when a key is missing: res falls back to 0 and err_msg
        // to an empty string.
        res = object.optInt("res");
        err_msg = object.optString("err_msg");
    }
    public static void getLeaveRequestDelResultData(Context context, int id, int leave_type, final OnResultListener<LeaveRequestDelResult> onResultListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("leave_type", leave_type);
            // The listener runs only after start() is called at the end of this chain; nothing is
            // sent until then.
            new TcpClient(context, 21, 69, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            onResultListener.onResult(new LeaveRequestDelResult(json), "");
                        } catch (JSONException e) {
                            e.printStackTrace();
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
