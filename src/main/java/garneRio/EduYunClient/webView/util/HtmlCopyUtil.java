package garneRio.EduYunClient.webView.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Copies the app's own web pages (the assets folder of the page that is opened) into local
 * storage, once per version of the pages (WebViewActivity.LOCAL_WEB_VERSION), before a web
 * screen shows them. Pages from the web need no copy.
 */
public class HtmlCopyUtil {

    public interface onCopyHtmlListener {
        void onCopyHtml(boolean success);
    }

    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final String SP_NAME = "html_copy";
    private static HtmlCopyUtil sInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private HtmlCopyUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized HtmlCopyUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HtmlCopyUtil(context);
        }
        return sInstance;
    }

    /**
     * Copies the folder of intentData's page unless it was copied for this version already (or
     * checkVersion is false and a copy exists); the listener hears on the main thread whether the
     * page can be shown.
     */
    public void copyHtml(Activity activity, ActivityWebIntentData intentData, final boolean checkVersion, final onCopyHtmlListener listener) {
        String page = assetPage(intentData == null ? null : intentData.url);
        if (page != null && !exists(mContext.getAssets(), page)) {
            // a page the assets don't hold can't be shown
            listener.onCopyHtml(false);
            return;
        }
        final String folder = assetFolder(page);
        if (folder == null) {
            listener.onCopyHtml(intentData != null && intentData.url != null);
            return;
        }
        final SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long copied = sp.getLong(folder, 0);
        if (copied == WebViewActivity.LOCAL_WEB_VERSION || (!checkVersion && copied != 0)) {
            listener.onCopyHtml(true);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    File target = new File(LocalCacheUtil.getLocalPath(mContext), "web");
                    copyAssets(mContext.getAssets(), folder, target);
                    sp.edit().putLong(folder, WebViewActivity.LOCAL_WEB_VERSION).apply();
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
                final boolean result = success;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCopyHtml(result);
                    }
                });
            }
        }).start();
    }

    /** The path under assets of an asset page's address (without its query), null for other pages. */
    private static String assetPage(String url) {
        if (url == null || !url.startsWith(ASSET_PREFIX)) {
            return null;
        }
        String path = url.substring(ASSET_PREFIX.length());
        for (char end : new char[]{'?', '#'}) {
            int cut = path.indexOf(end);
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
        }
        return path;
    }

    /** The first folder under assets of an asset page, null for a page at the top. */
    private static String assetFolder(String page) {
        int cut = page == null ? -1 : page.indexOf('/');
        return cut > 0 ? page.substring(0, cut) : null;
    }

    private static boolean exists(AssetManager assets, String path) {
        try {
            assets.open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyAssets(AssetManager assets, String path, File targetDir) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            // a file (or an empty folder, which list() can't tell apart: it is skipped)
            InputStream in;
            try {
                in = assets.open(path);
            } catch (IOException e) {
                return;
            }
            File out = new File(targetDir, path);
            File parent = out.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                in.close();
                throw new IOException("can't create " + parent);
            }
            FileUtil.copy(in, out);
            return;
        }
        for (String child : children) {
            copyAssets(assets, path + "/" + child, targetDir);
        }
    }
}
