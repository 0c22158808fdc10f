/*
 * Sends the unlink request as JSON through a TcpClient (main command 3, sub-command
 * UNBUNDING_AUTH) and hands the parsed reply to the listener. A failed transport result passes
 * null data, with the result's content as the message. A reply that is not JSON, or an exception
 * while building the request, passes null for both.
 */
package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Logon;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * Unlinks the user's WeChat account (3/54 with {type, uid, openid}); the answer's res 1 means
 * unlinked.
 */
public class UnbundingEntity {
    public int res;

    public static void unBinding(Context context, int type, long uid, String openid, final CheckUserExistsResult.OnNetWorkResultListener<UnbundingEntity> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("uid", uid);
            json.put("openid", openid);
            new TcpClient(context, 3, Sub_Logon.UNBUNDING_AUTH, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    if (!result.isSuccessed()) {
                        listener.onResult(null, result.getContent());
                        return;
                    }
                    try {
                        JSONObject data = new JSONObject(result.getContent());
                        UnbundingEntity entity = new UnbundingEntity();
                        entity.res = data.optInt("res");
                        // Unlike OneBtnLoginEntity, the entity is passed on whatever res is, so
                        // the caller must check res == 1 itself. message is an empty string when
                        // the key is absent.
                        listener.onResult(entity, data.optString("message"));
                    } catch (Exception e) {
                        listener.onResult(null, null);
                    }
                }
            }).start();
        } catch (Exception e) {
            listener.onResult(null, null);
        }
    }
}
