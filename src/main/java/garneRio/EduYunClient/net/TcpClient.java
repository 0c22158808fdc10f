/*
 * Runs one request to the school server per thread. It builds a JSON packet from the command pair
 * or URL, the user's identity and the stored token, posts it gzip-compressed and AES-encrypted
 * over HTTP, and usually reports a TcpResult to the listener. If no server address is cached yet,
 * run() asks IPUtil for one, and result() then starts a copy of this client with that address.
 * Some server error codes in the reply instead clear the token, reset the cached address or open
 * the verification-code screen. The token lives in a file in the app's files directory, read and
 * written by static synchronized methods.
 */
package garneRio.EduYunClient.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.helper.AESHelper;
import garneRio.EduYunClient.net.helper.ZipHelper;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.validate.ValidatecodeActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.DeviceIdHelper;
import garneRio.EduYunClient.util.VisitorUtils;

/**
 * Each instance is single-use: start() runs run() on its own thread. Retries and later sends use
 * new copies made by the private constructor.
 */
public class TcpClient extends Thread implements IPUtil.onGetIPListener {

    /**
     * A non-zero value picks the page name from ASPXs; zero means mUrl is used as the path
     * instead.
     */
    private int mainCommond;
    private int subCommond;
    protected String content;

    /**
     * Opaque value handed back unchanged in every TcpResult so the caller can match replies to
     * requests.
     */
    private Object extend;
    /**
     * Held weakly so a pending request does not keep the screen alive; if the Activity is
     * collected, the callback is dropped rather than run.
     */
    private WeakReference<Activity> mActivity;
    private Context mContext;

    private onTcpListener listener;

    /**
     * An empty ip makes run() fetch an address from IPUtil before anything is sent.
     */
    private String ip;
    private int port;
    private String mUrl;
    private boolean isDebug;

    /**
     * Page names keyed by main command; a command with no entry fails with "no support aspx" in
     * debug builds.
     */
    private final static SparseArray<String> ASPXs;
    /**
     * Used only to pause 300 ms before reporting that the network is down.
     */
    private final Object waitObject = new Object();
    private IdentityBean mIdentity;

    static {
        ASPXs = new SparseArray<>();
        ASPXs.put(3, "FunctionLogin.aspx");
        ASPXs.put(4, "FunctionAttendance.aspx");
        ASPXs.put(5, "FunctionHomework.aspx");
        ASPXs.put(6, "FunctionExam.aspx");
        ASPXs.put(7, "FunctionConfig.aspx");
        ASPXs.put(8, "FunctionSyllabus.aspx");
        ASPXs.put(9, "FunctionActivity.aspx");
        ASPXs.put(10, "FunctionNotice.aspx");
        ASPXs.put(11, "FunctionPhone.aspx");
        ASPXs.put(12, "FunctionMessage.aspx");
        ASPXs.put(15, "FunctionMap.aspx");
        ASPXs.put(16, "FunctionAskLeave.aspx");
        ASPXs.put(17, "FunctionAppAbout.aspx");
        ASPXs.put(18, "FunctionGrowUp.aspx");
        ASPXs.put(19, "FunctionVoice.aspx");
        ASPXs.put(20, "FunctionClassChat.aspx");
        ASPXs.put(21, "FunctionHomeSchool.aspx");
        ASPXs.put(22, "FunctionContacts.aspx");
        ASPXs.put(23, "FunctionAlbum.aspx");
        ASPXs.put(24, "FunctionShow.aspx");
        ASPXs.put(25, "FunctionNetEase.aspx");
        ASPXs.put(26, "FunctionPayAbout.aspx");
        ASPXs.put(27, "FunctionSchoolLive.aspx");
        ASPXs.put(28, "FunctionTerminal.aspx");
        ASPXs.put(29, "FunctionAppraise.aspx");
        ASPXs.put(30, "FunctionMovies.aspx");
    }

    /**
     * Without a listener or Activity, results and failures are silently discarded, because both
     * callback paths require listener to be non-null.
     */
    public TcpClient(Context context, int mainCommond, int subCommond, String content) {
        mContext = context.getApplicationContext();
        this.mainCommond = mainCommond;
        this.subCommond = subCommond;
        this.content = content;
        ip = IPUtil.mIP;
        port = IPUtil.mPort;
        isDebug = EduYunClientApp.getInstance(context).isDebug();
        mIdentity = BaseData.getInstance(context).getIdentity();
        checkPrompt();
    }

    public TcpClient(Context context, int mainCommond, int subCommond, String content, onTcpListener listener) {
        this(context, mainCommond, subCommond, content, null, listener);
    }

    /**
     * When context is an Activity, results are posted to its UI thread; otherwise they are
     * delivered on the worker thread.
     */
    public TcpClient(Context context, int mainCommond, int subCommond, String content, Object extend, onTcpListener listener) {
        this.mContext = context.getApplicationContext();
        if (context instanceof Activity)
            mActivity = new WeakReference<>((Activity) context);
        this.mainCommond = mainCommond;
        this.subCommond = subCommond;
        this.content = content;
        this.extend = extend;
        this.listener = listener;
        this.ip = IPUtil.mIP;
        this.port = IPUtil.mPort;
        this.isDebug = EduYunClientApp.getInstance(context).isDebug();
        mIdentity = BaseData.getInstance(context).getIdentity();
        checkPrompt();
    }

    /**
     * Copies every request field but replaces the address. Used for the retry after IP lookup and
     * for the request parked by the verification-code path. It skips checkPrompt because the
     * source instance already filled MESSAGE_PROMPT.
     */
    private TcpClient(TcpClient client, String ip, int port) {
        this.mContext = client.mContext;
        this.mActivity = client.mActivity;
        this.listener = client.listener;
        this.mainCommond = client.mainCommond;
        this.subCommond = client.subCommond;
        this.content = client.content;
        this.extend = client.extend;
        this.ip = ip;
        this.port = port;
        this.mUrl = client.mUrl;
        this.isDebug = client.isDebug;
        this.mIdentity = client.mIdentity;
    }

    /**
     * mainCommond stays 0 here, so run() appends mUrl after ip:port/ instead of looking up an aspx
     * page.
     */
    public TcpClient(Context context, String mUrl, String content, onTcpListener listener) {
        mContext = context.getApplicationContext();
        if (context instanceof Activity)
            this.mActivity = new WeakReference<>((Activity) context);
        this.content = content;
        this.listener = listener;
        this.ip = IPUtil.mIP;
        this.port = IPUtil.mPort;
        this.mUrl = mUrl;
        this.isDebug = EduYunClientApp.getInstance(context).isDebug();
        mIdentity = BaseData.getInstance(context).getIdentity();
        checkPrompt();
    }

    /**
     * Shared generic error text, filled once from resources by the first instance and reused by
     * all later ones.
     */
    public static String MESSAGE_PROMPT;

    private void checkPrompt() {
        if (TextUtils.isEmpty(MESSAGE_PROMPT)) {
            MESSAGE_PROMPT = mContext.getString(R.string.tips_common_net_error);
        }
    }

    public int getMainCommond() {
        return mainCommond;
    }

    public int getSubCommond() {
        return subCommond;
    }

    /**
     * Reads the whole token file in 512-byte chunks and decodes it with the platform charset.
     * Returns null if the file is missing or reading fails.
     */
    private static synchronized String getToken(Context context) {
        try {
            File file = new File(getTokenFile(context));
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                byte[] buffer = new byte[512];
                int ch;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                while ((ch = inputStream.read(buffer)) > 0)
                    outputStream.write(buffer, 0, ch);
                outputStream.close();
                inputStream.close();
                return outputStream.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty tokens are ignored, so an empty value never overwrites a stored token. An existing
     * file is deleted and recreated by the stream; otherwise missing parent directories are made
     * first.
     */
    public static synchronized void saveToken(Context context, String token) {
        if (TextUtils.isEmpty(token))
            return;
        try {
            File file = new File(getTokenFile(context));
            if (file.exists())
                file.delete();
            else {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(token.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the server reports a repeat login, so the next packet is sent without a token.
     */
    private static synchronized void clearToken(Context context) {
        try {
            File file = new File(getTokenFile(context));
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getTokenFile(Context context) {
        return context.getFilesDir().getPath() + File.separator + "tokenbat";
    }

    private String combinPacket() {
        return combinPacket(mContext, mainCommond, subCommond, content, mIdentity);
    }

    /**
     * content must be a JSON object string. If it fails to parse, or identity is null, the
     * exception is caught and "" is returned, which makes httpPost return null and run() treat the
     * request as a connection failure.
     */
    private static String combinPacket(Context context, int mainCommond, int subCommond, String content, IdentityBean identity) {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("command", mainCommond);
            json.put("command2", subCommond);
            json.put("os", 0);
            if (EduYunClientApp.isTV())
                json.put("is_pad", 1);
            if (!TextUtils.isEmpty(content))
                json.put("context", new JSONObject(content));
            String token = null;
            // Visitors always send the fixed visitor token instead of the stored one.
            if (VisitorUtils.isVisitor(context))
                token = BaseData.VISITOR_TOKEN;
            else
                token = getToken(context);
            if (!TextUtils.isEmpty(token))
                json.put("token", token);
            json.put("uid", identity.uid);
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            json.put("uid_child", identity.uid_child);
            json.put("client_sign", DeviceIdHelper.DEVICE_ID);
            json.put("version", getAppVersionCode(context));
            EduYunClientApp.putJsonFlavors(json);
            result = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getAppVersionCode(Context context) {
        return String.valueOf(EduYunClientApp.getInstance(context).getAppVersionCode());
    }

    /**
     * Returns false when there is no ConnectivityManager, no active network, or the lookup throws.
     */
    public static boolean isNetConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                return info != null && info.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Picks one of three paths: look up an address when none is known, send when the network is
     * up, or fail after a short wait when it is down.
     */
    @Override
    public void run() {
        if (TextUtils.isEmpty(ip)) {
            // This instance only asks for the address; result() is called back and starts a fresh
            // copy that actually sends.
            IPUtil.getIP(this, getAppVersionCode(mContext), mIdentity.uid);
        } else if (isNetConnected(mContext)) {
            String method = null;
            if (mainCommond != 0)
                method = ASPXs.get(mainCommond, null);
            else
                method = mUrl;
            boolean issuccess = false;
            String context = null;
            if (!TextUtils.isEmpty(method)) {
                String address = ip + ":" + port + "/" + method;
                if (!address.regionMatches(true, 0, "http://", 0, 7))
                    address = "http://" + address;
                String returnjson = httpPost(address, combinPacket());
                if (!TextUtils.isEmpty(returnjson)) {
                    try {
                        // A reply without integer command and command2 throws here, so the
                        // listener gets the parsing-error text with issuccess false.
                        JSONObject json = new JSONObject(returnjson);
                        int command = json.getInt("command");
                        int command2 = json.getInt("command2");
                        // Success means only that the reply has a "context" key; even a JSON null
                        // context counts, and the error branches below override it.
                        if (json.has("context")) {
                            issuccess = true;
                            context = json.isNull("context") ? null : json.getString("context");
                        }
                        // 服务端错误：1 重复登录，5 服务繁忙，6 需要验证码
                        if (command == 1 && command2 == 5) {
                            JSONObject contextJson = json.optJSONObject("context");
                            if (contextJson != null && contextJson.optInt("enum_erro") == 1) {
                                // A repeat login ends the request here without calling the
                                // listener; the token and login state are cleared first.
                                clearToken(mContext);
                                EduYunClientApp.getInstance(mContext).setLoginStatus(false);
                                ActivityListUtil.RepeatLogon(mContext);
                                return;
                            }
                            if (contextJson != null && contextJson.optInt("enum_erro") == 5) {
                                // Clearing the cached address makes the next request fetch a new
                                // server address before sending.
                                IPUtil.clearIP();
                                issuccess = false;
                                context = isDebug ? "server busy" : MESSAGE_PROMPT;
                            } else {
                                if (contextJson != null && contextJson.optInt("enum_erro") == 6) {
                                    // Opens the verification-code screen over the top activity. If
                                    // no request is parked yet, a copy of this one is stored in
                                    // ValidatecodeActivity.currentTcp and run() returns without a
                                    // callback. If one is already parked, this request fails with
                                    // the verification-code prompt.
                                    Activity activity = HostImpl.getHostInterface(mContext).getTopActivity();
                                    if (activity != null)
                                        activity.startActivity(new Intent(activity, ValidatecodeActivity.class));
                                    if (ValidatecodeActivity.currentTcp == null) {
                                        ValidatecodeActivity.currentTcp = new TcpClient(this, IPUtil.mIP, IPUtil.mPort);
                                        return;
                                    }
                                    issuccess = false;
                                    context = mContext.getString(R.string.tips_please_check_verification_code);
                                } else {
                                    issuccess = false;
                                    // Other error codes show the server's message only in debug
                                    // builds; release builds always get the generic prompt.
                                    context = isDebug ? contextJson == null ? MESSAGE_PROMPT : contextJson.optString("message") : MESSAGE_PROMPT;
                                }
                            }
                        }
                    } catch (Exception e) {
                        context = isDebug ? mContext.getString(R.string.data_parsing_exception_i) : MESSAGE_PROMPT;
                    }
                    // Without an Activity the listener runs on this worker thread; with one, it
                    // runs on the UI thread, or not at all if the Activity has been collected.
                    if (mContext != null && listener != null) {
                        if (mActivity == null)
                            listener.onResult(mContext, new TcpResult(mainCommond, subCommond, issuccess, context, extend));
                        else {
                            // Final copies are needed because the Runnable captures them after the
                            // local variables may change.
                            final boolean issuccessvalue = issuccess;
                            final String contextvalue = context;
                            Activity activity = mActivity.get();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResult(mContext, new TcpResult(mainCommond, subCommond, issuccessvalue, contextvalue, extend));
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // An empty reply covers non-200 status, network exceptions and failed
                    // decryption; each is treated as a bad address and cleared so the next request
                    // looks it up again.
                    IPUtil.clearIP();
                    connectfail(MESSAGE_PROMPT);
                }
            } else {
                connectfail(isDebug ? "no support aspx" : MESSAGE_PROMPT);
            }
        } else {
            // The 300 ms pause delays the failure callback; an interrupt only ends the wait early
            // and still reports the failure.
            synchronized (waitObject) {
                try {
                    waitObject.wait(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            connectfail(isDebug ? "net error" : MESSAGE_PROMPT);
        }
    }

    @Override
    public void result(String ip, int port) {
        if (TextUtils.isEmpty(ip)) {
            connectfail(isDebug ? "can't connect server" : MESSAGE_PROMPT);
        } else {
            new TcpClient(this, ip, port).start();
        }
    }

    /**
     * Uses the same thread rules as the success path: direct call without an Activity, UI-thread
     * post with one, nothing once it is collected.
     */
    private void connectfail(final String reason) {
        if (mContext != null && listener != null) {
            if (mActivity == null)
                listener.onResult(mContext, new TcpResult(mainCommond, subCommond, false, reason, extend));
            else {
                Activity activity = mActivity.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(mContext, new TcpResult(mainCommond, subCommond, false, reason, extend));
                        }
                    });
                }
            }
        }
    }

    /**
     * The outgoing JSON is gzip-compressed, then AES-encrypted into a string; the reply is
     * Base64-decoded, AES-decrypted, then gunzipped. Null is returned for empty input, an empty
     * encrypted body, a non-200 status, an empty decrypted reply, or any exception.
     */
    static String httpPost(String webservurl, String jsonData) {
        HttpURLConnection conn = null;
        try {
            if (TextUtils.isEmpty(jsonData))
                return null;
            String body = AESHelper.encrypt(ZipHelper.compressForGzip(jsonData));
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            URL url = new URL(webservurl);
            conn = (HttpURLConnection) url.openConnection();
            //设置连接超时为20秒
            conn.setConnectTimeout(20000);
            //设置读取超时
            conn.setReadTimeout(20000);
            //设置输出流
            conn.setDoOutput(true);
            //设置读取流
            conn.setDoInput(true);
            //设置是否使用缓存
            conn.setUseCaches(false);

            //请求方式
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.connect();


            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            // writeBytes keeps only the low eight bits of each char, so the encrypted body must
            // consist of single-byte characters.
            out.writeBytes(body);
            out.flush();
            out.close();

            // Any status other than 200 skips reading and ends with the null return below.
            if (200 == conn.getResponseCode()) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                InputStream inStream = conn.getInputStream();
                byte[] data = new byte[8192];
                int len;
                while ((len = inStream.read(data, 0, data.length)) > 0) {
                    outStream.write(data, 0, len);
                }
                outStream.close();
                inStream.close();
                // The whole response is buffered first, since Base64 decoding and decryption need
                // the complete payload.
                data = Base64.decode(outStream.toByteArray(), Base64.DEFAULT);
                byte[] decrypted = AESHelper.decrypt(data);
                if (decrypted == null || decrypted.length == 0)
                    return null;
                return ZipHelper.decompressForGzip(decrypted);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, including early returns and exceptions.
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

}
