/*
 * Holds a navigation or script instruction sent from a page's JavaScript, built from a JSON object
 * or by copying, and applies it to an Activity and its WebView. doWebData uses urlType and
 * openType to load a URL in place, start NewWebActivity with a copy, or run the text as a
 * javascript: URL. It then applies orientation and full-screen changes to the current window. The
 * Boolean fields are tri-state, and null means leave the window as it is. The class is
 * Serializable so a copy can travel as an Intent extra.
 */
package garneRio.EduYunClient.webnew;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.Serializable;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

//通过js传递来的数据
public class WebRedirectData implements Serializable {

    /**
     * Either a page address or a script body, depending on urlType.
     */
    public String url;
    //urlType 1加载网址，其他值执行js代码
    public int urlType;
    //open type,1 当前界面，其他值新开一个界面
    public int openType = 1;
    //是否全屏
    public Boolean isFullScreen = null;
    //点击返回键，不再返回上一个界面，而是直接退出
    public Boolean isOnclickBack = null;
    //是否横屏显示
    public Boolean isHorizontalScreen = null;

    public WebRedirectData() {

    }

    /**
     * Copy handed to the new screen. openType is forced to 1 so the receiving side loads in place
     * instead of opening yet another screen, and isOnclickBack is dropped so a back-exit request
     * is not replayed there.
     */
    private WebRedirectData(WebRedirectData webRedirectData) {
        url = webRedirectData.url;
        urlType = webRedirectData.urlType;
        openType = 1;//默认是只在当前界面打开
        isFullScreen = webRedirectData.isFullScreen;
        isOnclickBack = null;//点击返回键是会返回处理js就行,js里亦可控制返回
        isHorizontalScreen = webRedirectData.isHorizontalScreen;
    }

    public WebRedirectData(JSONObject jsonObject) {
        // url stays null when the key is absent or JSON null.
        if (!jsonObject.isNull("url")) {
            url = jsonObject.optString("url");
        }
        // A missing urlType reads as 0, which takes the script branch in doWebData.
        urlType = jsonObject.optInt("urlType");
        openType = jsonObject.optInt("openType", 1);
        // These isNull checks keep the Boolean fields null, meaning no change, when a key is
        // absent or JSON null; optBoolean alone would turn that into false.
        if (!jsonObject.isNull("isFullScreen")) {
            isFullScreen = jsonObject.optBoolean("isFullScreen");
        }
        if (!jsonObject.isNull("isOnclickBack")) {
            isOnclickBack = jsonObject.optBoolean("isOnclickBack");
        }
        if (!jsonObject.isNull("isHorizontalScreen")) {
            isHorizontalScreen = jsonObject.optBoolean("isHorizontalScreen");
        }
    }

    /**
     * Overload that passes fullScreen as true, so finishing the activity and changing the window
     * are both allowed.
     */
    public static boolean doWebData(Activity activity, WebView webView, WebRedirectData data) {
        return doWebData(activity, webView, data, true);
    }

    public static boolean doWebData(Activity activity, WebView webView, WebRedirectData data, boolean fullScreen) {
        // Null arguments return false without touching anything.
        if (activity == null || webView == null || data == null)
            return false;
        // A back-exit request is consumed. The flag is reset so the same object does not trigger
        // it again, the window settings are cleared so they are not applied, and false is
        // returned; the activity is finished only when fullScreen is true.
        if (data.isOnclickBack != null && data.isOnclickBack) {
            data.isOnclickBack = false;
            if (fullScreen)
                activity.finish();
            data.isFullScreen = null;
            data.isHorizontalScreen = null;
            return false;
        }
        if (data.urlType == 1) {//加载网址
            if (!TextUtils.isEmpty(data.url)) {
                // Example: urlType 1, openType 2 and a non-empty url start NewWebActivity and
                // return true before the orientation and full-screen steps, so this window is
                // unchanged and those settings travel in the copy.
                if (data.openType != 1) {
                    Intent intent = new Intent(activity, NewWebActivity.class);
                    //传递过去后，openType就不再起作用,相当于去掉openType
                    intent.putExtra("IntentData", new WebRedirectData(data));
                    activity.startActivity(intent);
                    return true;
                } else {
                    webView.loadUrl(data.url);
                }
            }
        } else {//执行js代码
            // An empty url runs nothing, but the orientation and full-screen steps below still run
            // and true is returned.
            if (!TextUtils.isEmpty(data.url)) {
                webView.loadUrl("javascript:" + data.url);
            }
        }
        // Orientation changes only when urlType is 2 or openType is 1. For example, urlType 0 with
        // openType 2 runs its script but keeps the current orientation.
        if (fullScreen && data.isHorizontalScreen != null && (data.urlType == 2 || data.openType == 1)) {
            //在当前界面用js加载网址，或者执行js代码，才能触发横竖屏切换
            if (data.isHorizontalScreen) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        if (fullScreen && data.isFullScreen != null) {
            checkFullScreen(activity, data.isFullScreen);
        }
        return true;
    }

    /**
     * Does nothing when the activity has no window.
     */
    static void checkFullScreen(Activity activity, boolean isFullScreen) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (isFullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void BackHomeActivity(Activity activity) {
        ActivityListUtil.BackActivity(activity, HomeFragmentActivity.class);
        BaseData.getInstance(activity).login_key_mark = "";
    }
}
