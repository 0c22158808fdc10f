/*
 * Opens an outside module page inside the inherited web screen. onCreate picks a request type from
 * the launching intent and must set requestType before requestLoadUrl reads it. requestLoadUrl
 * builds a signed form body from the current identity and posts it on a background thread through
 * httpPost. The reply returns to the UI thread through postResult, and _postResult either loads
 * the returned address or closes the screen with the server's message.
 */
package garneRio.EduYunClient.webnew;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;

/**
 * 描述：进入三方模块的界面
 */
public class ModuleWebActivity extends NewWebActivity {

    /**
     * The sign value is an MD5 over this exact text plus a key, so changing field order or
     * spelling changes the signature that is sent.
     */
    private final static String format = "request_type=%d&school_id=%d&uid=%d&user_type=%d";
    private static String GET_URL;
    //请求跳转地址时上送的模块类型
    private int requestType;

    static {
        // The address picked here is passed to getSetting as its default; the block runs once at
        // class load, so later setting changes don't reach requests.
        if (EduYunClientApp.isTest()) {
            GET_URL = "http://203.0.113.10:20003/api/examhelper/UserRedirectForApp";//测试服
        } else {
            GET_URL = "https://module.example/api/examhelper/UserRedirectForApp";//正式
        }
        // the exam helper's address is a setting (app.properties, or a system property), as the school server's is
        GET_URL = EduYunClientApp.getSetting("exam.server", GET_URL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which falls to the default branch and closes the screen.
        int anim = getIntent().getIntExtra("intent_data_anim", 0);
        switch (anim) {
            // Value 18 maps to request type 0 and sets the page to full screen and landscape
            // before the request goes out; 64 maps to type 1 with no extra setup.
            case 18:
                requestType = 0;
                WebRedirectData data = new WebRedirectData();
                data.isFullScreen = true;
                data.isHorizontalScreen = true;
                WebRedirectData.doWebData(this, mWebView, data);
                break;
            case 64:
                requestType = 1;
                break;
            default:
                // The return keeps requestLoadUrl from running with an unsupported type.
                finish();
                showMessage("not support module");
                return;
        }
        requestLoadUrl();
    }

    private void requestLoadUrl() {
        showLoad();
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        long uid;
        // Teachers send their own uid; anyone else sends uid_child and falls back to their own uid
        // when it is 0, e.g. uid 1234 with uid_child 0 sends uid=1234 and user_type=1.
        if (identity.isTeacher()) {
            uid = identity.uid;
        } else {
            uid = identity.uid_child;
            if (uid == 0) {
                uid = identity.uid;
            }
        }
        int userType = identity.isTeacher() ? 0 : 1;
        // Locale.US keeps the digits ASCII, giving e.g.
        // "request_type=1&school_id=5&uid=1234&user_type=1".
        final String content = String.format(Locale.US, format, requestType, identity.school_id, uid, userType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The upper-cased hex sign is appended as the last field, after the four signed
                // ones.
                String sign = EduYunClientApp.GetMD5(content + "&key=YOUR_SIGN_KEY").toUpperCase();
                String httpContext = content + "&sign=" + sign;
                httpContext = httpPost(httpContext);
                // httpPost gives null for any non-200 status or exception, which is reported as
                // code -1 with the generic prompt.
                if (TextUtils.isEmpty(httpContext)) {
                    postResult(-1, TcpClient.MESSAGE_PROMPT, null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(httpContext);
                    // A reply without "code" reads as 0, which _postResult treats as success and
                    // loads noticeUrl.
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    String url = jsonObject.optString("noticeUrl");
                    postResult(code, message, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                    postResult(-1, getString(R.string.json_execute_exception_i), null);
                }
            }
        }).start();
    }

    private void postResult(final int code, final String msg, final String url) {
        // Views may only be touched on the UI thread, so the result is handed over here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _postResult(code, msg, url);
            }
        });
    }

    private void _postResult(int code, String message, String url) {
        // The user may have closed the screen while the request was pending; nothing is shown
        // then.
        if (isFinishing()) {
            return;
        }
        dismissLoad();
        // Any non-zero code, including the local -1 failures, closes the screen and shows the
        // message.
        if (code != 0) {
            finish();
            showMessage(message);
            return;
        }
        mWebView.loadUrl(url);
    }

    /**
     * Returns the body only for status 200; empty input, other statuses and any exception give
     * null, and the connection is disconnected in every case.
     */
    private static String httpPost(String context) {
        if (!TextUtils.isEmpty(context)) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(GET_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.connect();
                DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
                // writeBytes keeps only the low byte of each char, so the body must be ASCII;
                // digits and hex fit.
                ds.writeBytes(context);
                ds.flush();
                ds.close();
                int responseCode = connection.getResponseCode();
                if (200 == responseCode) {    // 正常响应
                    // 从流中读取响应信息
                    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    int length;
                    // Reads until read returns -1, collecting every chunk in the byte buffer.
                    while ((length = in.read(buffer, 0, buffer.length)) > 0) {
                        byteArray.write(buffer, 0, length);
                    }
                    in.close();
                    // The bytes are decoded with the platform default charset.
                    return byteArray.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return null;
    }

    @Override
    public boolean isMustIntent() {
        return false;
    }
}
