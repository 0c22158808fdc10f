/*
 * Builds the web addresses of the site from a host chosen by EduYunClientApp.isTest(), and opens
 * the agreement, privacy and about pages in WebViewActivity with a localized title.
 */
package garneRio.EduYunClient.net;

import android.app.Activity;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The web addresses of the school's site: the pages that shared links open, the agreements, and
 * the server pages TcpClient posts to by name.
 */
public class NetworkUtils {
    /**
     * getWebHost returns this host when isTest() is false and WEB_HOST_TEST when it is true.
     */
    public static final String WEB_HOST = "http://api.school.example";
    public static final String WEB_HOST_TEST = "http://test-api.school.example:10004";

    /** Server pages that TcpClient posts to by name (main command 0). */
    public static final String WEB_SHARE_INFO = "FunctionWebShare.aspx";
    /**
     * These are bare page names with no host.
     */
    public static final String WEB_SYNC_CLASS_LOGIN = "FunctionSyncClass.aspx";

    /** Share links; the caller appends the ids. */
    public static final String WEB_PLUGIN_SHARE_CHAT_GROUP = getWebHost() + "/share/group.html?uid=";
    /**
     * These share prefixes are computed once, when the class is initialised; if isTest() later
     * returns another value, they keep the old host, while the url methods below read the host on
     * every call.
     */
    public static final String SHARE_TEACHER_PAGE = getWebHost() + "/share/teacher.html?teacher_id=";
    public static final String SHARE_SHOW_URL = getWebHost() + "/share/show.html?uid=";
    public static final String SHARE_OTO = getWebHost() + "/share/oto.html?teacher_id=";
    public static final String SHARE_CLASS_COURSE = getWebHost() + "/share/course.html?course_id=";

    public static String getWebHost() {
        return EduYunClientApp.isTest() ? WEB_HOST_TEST : WEB_HOST;
    }

    /**
     * For example, uid 12 and growthId 34 give host + "/share/growth.html?uid=12&growth_id=34".
     */
    public static String getShareGrowthUrl(long uid, long growthId) {
        return getWebHost() + "/share/growth.html?uid=" + uid + "&growth_id=" + growthId;
    }

    public static String getShareSchoolLiveUrl(long uid, long liveId) {
        return getWebHost() + "/share/schoollive.html?uid=" + uid + "&live_id=" + liveId;
    }

    public static void goServiceAgreement(Activity activity) {
        // Loaded from the app's assets, not from the server, so the page opens without a
        // connection.
        openPage(activity, "file:///android_asset/protocol.html", R.string.str_server_protocol);
    }

    public static void goPrivacyPolicy(Activity activity) {
        openPage(activity, getWebHost() + "/home/privacy.html", R.string.str_privacy_policy);
    }

    public static void goAboutAs(Activity activity) {
        // The version name is appended as is, without url encoding.
        openPage(activity, getWebHost() + "/home/about.html?version=" + EduYunClientApp.getInstance(activity).getAppVersionName(), R.string.core_app_about_app);
    }

    /**
     * The title string is resolved from the resource id before the WebViewActivity is launched.
     */
    private static void openPage(Activity activity, String url, int titleRes) {
        ActivityWebIntentData intentData = new ActivityWebIntentData();
        intentData.url = url;
        intentData.title = activity.getString(titleRes);
        WebViewActivity.webActivity(activity, intentData);
    }
}
