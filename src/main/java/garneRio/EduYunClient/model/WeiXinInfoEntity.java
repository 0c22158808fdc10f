package garneRio.EduYunClient.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * WeChat's answer to the sign-in code (sns/oauth2/access_token): the token and the user's openid.
 * Kept in the "weixin_login" preferences.
 */
public class WeiXinInfoEntity implements Serializable {
    private String access_token;
    private long expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;

    public WeiXinInfoEntity(JSONObject json) {
        access_token = json.optString("access_token");
        expires_in = json.optLong("expires_in");
        refresh_token = json.optString("refresh_token");
        openid = json.optString("openid");
        scope = json.optString("scope");
        unionid = json.optString("unionid");
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
