package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Logon;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * Links a WeChat account and logs in with it (3/52). The request carries
 * {type, openid, tel, uid, code, is_login, pwd}: the phone and SMS code, or the uid and MD5
 * password, of the account to link (is_login 1 links the signed-in user). The answer is
 * {res, uid, token, message}; res 1 means linked.
 */
public class OneBtnLoginEntity {
    public int res;
    public long uid;
    public String token;

    public static void oneWeiXinBtnLogin(Context context, int type, String openid, long tel, long uid, String code,
                                         boolean isLogin, String pwd, final CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("openid", openid);
            json.put("tel", tel);
            json.put("uid", uid);
            json.put("code", code);
            json.put("is_login", isLogin ? 1 : 0);
            json.put("pwd", pwd);
            new TcpClient(context, 3, Sub_Logon.ONE_BTN_LOGIN, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    if (!result.isSuccessed()) {
                        listener.onResult(null, result.getContent());
                        return;
                    }
                    try {
                        JSONObject data = new JSONObject(result.getContent());
                        OneBtnLoginEntity entity = new OneBtnLoginEntity();
                        entity.res = data.optInt("res");
                        entity.uid = data.optLong("uid");
                        entity.token = data.optString("token");
                        listener.onResult(entity.res == 1 ? entity : null, data.optString("message"));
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
