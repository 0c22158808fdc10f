/*
 * Keeps the newest version the server reported in a lazily created singleton, and decides from it
 * whether an update is due and whether it is mandatory. RequestGetVersionInfo sends the installed
 * version code and name through a TcpClient and parses the reply into a VersionData. On the main
 * thread it then stores that data with the version code installed at that moment, calls the
 * listener and broadcasts. The static sRequesting flag and the sLastRequestTime timestamp throttle
 * automatic checks, and clean() resets both the instance and the timestamp.
 */
package garneRio.EduYunClient.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * The newest app version as the server tells it (17/1 with {version, version_name}; the answer is
 * {version, version_name, download_url, incremental, is_mandatory, content}). After each answer
 * the broadcast "action.get_newest_version_info" (extra success) tells the open screens.
 */
public class UpdateData {
    public static final String ACTION_NEWEST_VERSION = "action.get_newest_version_info";
    /** The automatic check runs at most this often. */
    private static final long CHECK_INTERVAL = 60 * 60 * 1000L;

    public static class VersionData {
        public int version;
        public String version_name;
        public String download_url;
        /** The download is a patch against the installed apk. */
        public boolean incremental;
        public boolean is_mandatory;
        public String content;

        /**
         * Missing keys take the opt defaults: version 0, empty names and content, and a null
         * download_url because null is passed as the fallback. A flag is true for any nonzero
         * value, so incremental 2 also counts as true.
         */
        VersionData(JSONObject json) {
            version = json.optInt("version");
            version_name = json.optString("version_name");
            download_url = json.optString("download_url", null);
            incremental = json.optInt("incremental") != 0;
            is_mandatory = json.optInt("is_mandatory") != 0;
            content = json.optString("content");
        }
    }

    public interface OnVersionListener {
        /**
         * When requestSuccess is false, version is null and newVersion is false. newVersion can be
         * true only after a successful answer that is newer than the installed code.
         */
        void result(boolean requestSuccess, boolean newVersion, VersionData version);
    }

    private static UpdateData sInstance;
    /**
     * Time of the last successful answer. Its start value of 0 lets the first automatic check pass
     * at once.
     */
    private static long sLastRequestTime;
    /**
     * True from just before the request starts until the main-thread callback runs, or until
     * sending throws.
     */
    private static boolean sRequesting;

    public VersionData data;
    /**
     * Installed version code, recorded together with data. It stays 0 until the first successful
     * answer.
     */
    private int currentVersion;

    public static synchronized UpdateData getInstance() {
        if (sInstance == null)
            sInstance = new UpdateData();
        return sInstance;
    }

    /** Forgets what the last check found, so the app starts without a stale answer. */
    public static synchronized void clean() {
        // sRequesting is left as it is, so a check that is still running keeps blocking automatic
        // checks. Its answer is stored in the fresh instance that getInstance creates.
        sInstance = null;
        sLastRequestTime = 0;
    }

    public static boolean isValid() {
        return getInstance().data != null;
    }

    public static boolean NeedUpdate() {
        UpdateData instance = getInstance();
        // Example: data.version 12 and currentVersion 11 give true; an equal or lower server
        // version gives false.
        return instance.data != null && instance.data.version > instance.currentVersion;
    }

    public static boolean isMandatory() {
        // A mandatory flag on a version that is not newer is ignored.
        return NeedUpdate() && getInstance().data.is_mandatory;
    }

    public static boolean isNeedGetVersionInfo() {
        // A failed answer does not move sLastRequestTime, so the next automatic call retries at
        // once. After a success at time t, a call at t plus 59 minutes is skipped.
        return !sRequesting && System.currentTimeMillis() - sLastRequestTime > CHECK_INTERVAL;
    }

    public static String getNewVersionName(Context context) {
        VersionData data = getInstance().data;
        return data == null ? "" : data.version_name;
    }

    /**
     * Asks the server for the newest version. Without a listener the check is skipped while one
     * runs or within the check interval.
     */
    public static void RequestGetVersionInfo(final Context context, final OnVersionListener listener) {
        if (listener == null && !isNeedGetVersionInfo())
            return;
        // Both the callback and the broadcast use the application context, so neither keeps a
        // reference to the calling screen.
        final Context appContext = context.getApplicationContext();
        final EduYunClientApp app = EduYunClientApp.getInstance(appContext);
        try {
            JSONObject json = new JSONObject();
            json.put("version", app.getAppVersionCode());
            json.put("version_name", app.getAppVersionName());
            // Set before the client starts, so another automatic call made during this request
            // returns early.
            sRequesting = true;
            new TcpClient(appContext, 17, 1, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    boolean success = false;
                    VersionData version = null;
                    // A failed result, empty content or unparsable JSON all leave success false
                    // and version null.
                    if (result.isSuccessed() && !TextUtils.isEmpty(result.getContent())) {
                        try {
                            version = new VersionData(new JSONObject(result.getContent()));
                            success = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    final boolean fsuccess = success;
                    final VersionData fversion = version;
                    // Posting to the main looper runs the state update, the listener and the
                    // broadcast on the main thread, in that order.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sRequesting = false;
                            UpdateData instance = getInstance();
                            // Only a successful answer replaces data. After a failure, the earlier
                            // data, version code and timestamp stay in place.
                            if (fsuccess) {
                                sLastRequestTime = System.currentTimeMillis();
                                instance.data = fversion;
                                instance.currentVersion = app.getAppVersionCode();
                            }
                            if (listener != null)
                                listener.result(fsuccess, fsuccess && NeedUpdate(), fversion);
                            Intent intent = new Intent(ACTION_NEWEST_VERSION);
                            // setPackage limits delivery to receivers in this app.
                            intent.setPackage(appContext.getPackageName());
                            intent.putExtra("success", fsuccess);
                            appContext.sendBroadcast(intent);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            // Reached if building the JSON or creating or starting the client throws. The listener
            // is then called directly on the caller's thread, and no broadcast is sent.
            sRequesting = false;
            if (listener != null)
                listener.result(false, false, null);
        }
    }
}
