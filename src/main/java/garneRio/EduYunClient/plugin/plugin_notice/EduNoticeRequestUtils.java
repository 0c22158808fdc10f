/*
 * Sends a remind request for one notice over TCP (module 21, command 10) and reports to an
 * optional listener a success flag and a message. Success means the reply's res is 1.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;

public class EduNoticeRequestUtils {


    /**
     * Passes uid 0, uid_child 0 and message_type_id 2 to noticeRemind.
     */
    public static void noticeRemindAll(Activity activity, int user_type, int class_id, int school_id,
                                       int mes_send_id, final OnRequestListener listener) {
        noticeRemind(activity, 0, user_type, 0, class_id, school_id, mes_send_id, 2, listener);
    }

    public static void noticeRemind(Activity activity, long uid, int user_type, long uid_child, int class_id, int school_id,
                                    int mes_send_id, int message_type_id, final OnRequestListener listener) {
        JSONObject jsonObject = new JSONObject();
        // A failing put is only printed; the request is still sent.
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("user_type", user_type);
            jsonObject.put("uid_child", uid_child);
            jsonObject.put("class_id", class_id);
            jsonObject.put("school_id", school_id);
            jsonObject.put("mes_send_id", mes_send_id);
            jsonObject.put("message_type_id", message_type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(activity).startTcp(activity, 21, 10, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    String content = result.getContent();
                    try {
                        JSONObject json = new JSONObject(content);
                        // Any res other than 1, including a missing res, reports false along with
                        // the reply's reason text.
                        boolean isOk = json.optInt("res") == 1;
                        if (listener != null) listener.onResult(isOk, json.optString("reason"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (listener != null) listener.onResult(false, result.getContent());
            }
        });
    }

}
