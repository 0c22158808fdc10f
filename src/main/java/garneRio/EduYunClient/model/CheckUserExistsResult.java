package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Logon;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * Whether a WeChat account is linked to a user (3/56 with {type, openid}; the answer is
 * {uid, token, message}, uid 0 when it is not linked).
 */
public class CheckUserExistsResult {
    public long uid;
    public String token;

    /** The answer of the WeChat account requests: data is null on failure, message the server's text. */
    public interface OnNetWorkResultListener<T> {
        void onResult(T data, String message);
    }

    public static void CheckUserIsExist(Context context, int type, String openid, final OnNetWorkResultListener<CheckUserExistsResult> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("openid", openid);
            new TcpClient(context, 3, Sub_Logon.CHECK_USER_EXISTS, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    if (!result.isSuccessed()) {
                        listener.onResult(null, result.getContent());
                        return;
                    }
                    try {
                        JSONObject data = new JSONObject(result.getContent());
                        CheckUserExistsResult entity = new CheckUserExistsResult();
                        entity.uid = data.optLong("uid");
                        entity.token = data.optString("token");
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
