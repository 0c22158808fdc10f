package garneRio.EduYunClient.avchat;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;

/**
 * Tells the server about a call, so the callee is reached by a push even when the app is closed:
 * 25/22 when the call starts ({chat_id, accid, uid_target, av_type}) and 25/23 when the caller
 * hangs up before it is answered ({chat_id, uid_target, av_type}). Nothing is reported back.
 */
public class PushVolteEntity {
    public static final int SUB_PUSH_VOLTE = 22;
    public static final int SUB_CLOSE_VOLTE = 23;

    public static void pushVolte(Context context, long chatId, String accid, long targetId, int avType) {
        try {
            JSONObject json = new JSONObject();
            json.put("chat_id", chatId);
            json.put("accid", accid);
            json.put("uid_target", targetId);
            json.put("av_type", avType);
            new TcpClient(context, 25, SUB_PUSH_VOLTE, json.toString(), null).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeVolte(Context context, long chatId, long targetId, int avType) {
        try {
            JSONObject json = new JSONObject();
            json.put("chat_id", chatId);
            json.put("uid_target", targetId);
            json.put("av_type", avType);
            new TcpClient(context, 25, SUB_CLOSE_VOLTE, json.toString(), null).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
