/*
 * Requests an SMS verification code. sendVaildateCode builds the JSON request, starts a TcpClient
 * on main command 3 with the SEND_VILADATECODE sub-command, and turns the reply into a
 * SendValidatecodeEntity for the listener. The listener gets null data when the transport result
 * fails, with the result's content as the message. It also gets null data, and a null message, on
 * any exception while building the request or parsing the reply.
 */
package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Logon;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * Sends an SMS code to a phone for linking a WeChat account (3/5 with {uid 0, tel, type 4}). The
 * answer's res: 1 sent, 0 not a valid number, -1 too frequent, -2 the number is already in use,
 * -3 sending failed.
 */
public class SendValidatecodeEntity {
    public static final int TYPE_WECHAT_BIND = 4;
    public int res;

    public static void sendVaildateCode(Context context, long tel, final CheckUserExistsResult.OnNetWorkResultListener<SendValidatecodeEntity> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", 0);
            json.put("tel", tel);
            json.put("type", TYPE_WECHAT_BIND);
            new TcpClient(context, 3, Sub_Logon.SEND_VILADATECODE, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    if (!result.isSuccessed()) {
                        listener.onResult(null, result.getContent());
                        return;
                    }
                    try {
                        // The reply is accepted in two shapes: a JSON object with res and an
                        // optional message, or a bare number such as "-1". A bare number sets res
                        // and leaves message null.
                        String content = result.getContent().trim();
                        SendValidatecodeEntity entity = new SendValidatecodeEntity();
                        String message = null;
                        if (content.startsWith("{")) {
                            JSONObject data = new JSONObject(content);
                            entity.res = data.optInt("res");
                            // The null fallback keeps message null when the key is absent, instead
                            // of giving an empty string.
                            message = data.optString("message", null);
                        } else {
                            entity.res = Integer.parseInt(content);
                        }
                        listener.onResult(entity, message);
                    } catch (Exception e) {
                        // A plain reply that is not a number makes parseInt throw and lands here.
                        listener.onResult(null, null);
                    }
                }
            }).start();
        } catch (Exception e) {
            listener.onResult(null, null);
        }
    }
}
