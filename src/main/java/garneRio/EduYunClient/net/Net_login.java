package garneRio.EduYunClient.net;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.commond.Sub_Logon;
import garneRio.EduYunClient.support.inf.OnRequestListener;

/**
 * Logs a user in: 3/1 checks the account and the MD5 password and returns the uid and token, then
 * 3/2 fetches the user data and identities into BaseData. The caller hears the outcome through
 * onLoginListener.logon(code, data): 0 logged in, 1 answer not readable, 2 show data (the
 * server's text), 4 password too simple (data is the server's text), 5 logged in but the profile
 * must be completed first.
 */
public class Net_login implements onTcpListener {
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_PARSE_ERROR = 1;
    public static final int LOGIN_MESSAGE = 2;
    public static final int LOGIN_EASY_PASSWORD = 4;
    public static final int LOGIN_NEED_PERFECT = 5;

    public interface onLoginListener {
        void logon(int code, String data);
    }

    private final Context mContext;
    private final onLoginListener mListener;
    private String account;
    /** The MD5 password stored with the account once the login succeeds. */
    public String password;

    public Net_login(Context context) {
        mContext = context;
        mListener = context instanceof onLoginListener ? (onLoginListener) context : null;
    }

    /** Logs in again with the account and password saved on this device. */
    public void beginLogin() {
        BaseData baseData = BaseData.getInstance(mContext);
        beginLogin(baseData.getAccount(), baseData.getPassword());
    }

    /** Logs in with the account (phone or id) and the MD5 of the password. */
    public void beginLogin(String account, String pwd) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            report(LOGIN_MESSAGE, null);
            return;
        }
        this.account = account;
        this.password = pwd;
        try {
            JSONObject json = new JSONObject();
            json.put("account", account);
            json.put("pwd", pwd);
            new TcpClient(mContext, 3, Sub_Logon.VERIFY_PASSWORD, json.toString(), this).start();
        } catch (Exception e) {
            report(LOGIN_PARSE_ERROR, null);
        }
    }

    /** Fetches the user's data once the token is saved (after a login by WeChat or SMS code). */
    public void requestUserData(long uid) {
        BaseData.getInstance(mContext).setUid(uid);
        NetworkRequest.requestUserData(mContext, uid, new OnRequestListener() {
            @Override
            public void onResult(boolean success, String message) {
                userDataResult(success, message);
            }
        });
    }

    @Override
    public void onResult(Context context, TcpResult result) {
        if (result.getSubcommond() == Sub_Logon.VERIFY_PASSWORD) {
            if (!result.isSuccessed()) {
                report(LOGIN_MESSAGE, result.getContent());
                return;
            }
            try {
                JSONObject json = new JSONObject(result.getContent());
                int res = json.optInt("res");
                if (res == 1) {
                    long uid = json.optLong("uid");
                    TcpClient.saveToken(mContext, json.optString("token"));
                    BaseData baseData = BaseData.getInstance(mContext);
                    baseData.setAccount(account);
                    requestUserData(uid);
                } else if (res == -2) {
                    report(LOGIN_EASY_PASSWORD, json.optString("message"));
                } else {
                    report(LOGIN_MESSAGE, json.optString("message"));
                }
            } catch (Exception e) {
                report(LOGIN_PARSE_ERROR, null);
            }
        }
    }

    private void userDataResult(boolean success, String message) {
        if (!success) {
            report(message == null ? LOGIN_PARSE_ERROR : LOGIN_MESSAGE, message);
            return;
        }
        BaseData baseData = BaseData.getInstance(mContext);
        if (baseData.getAccount() == null)
            baseData.setAccount(String.valueOf(baseData.uid));
        baseData.SaveAccount(password);
        EduYunClientApp.getInstance(mContext).setLoginStatus(true);
        report(baseData.isDataPerfected() ? LOGIN_SUCCESS : LOGIN_NEED_PERFECT, null);
    }

    private void report(int code, String data) {
        if (mListener != null)
            mListener.logon(code, data);
    }
}
