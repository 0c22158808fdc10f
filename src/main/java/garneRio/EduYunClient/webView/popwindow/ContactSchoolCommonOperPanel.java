/*
 * Turns a JSON array from a web page into a list dialog of titles, and carries out the item picked
 * either as script in the given WebView or as a new WebViewActivity. Items are filtered once in
 * the constructor, so the dialog position which is also the index into mItems.
 */
package garneRio.EduYunClient.webView.popwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * A menu that a web page asks for (showMenuForJS): each item of the array gives its "title" and
 * an "url" that is run as JavaScript in the page ("urlType" 2, the default) or opened as an app
 * page ("urlType" 1).
 */
public class ContactSchoolCommonOperPanel {

    private final Activity mActivity;
    private final WebView mWebView;
    private final List<JSONObject> mItems = new ArrayList<>();

    public ContactSchoolCommonOperPanel(Activity activity, JSONArray array, WebView webView) {
        mActivity = activity;
        mWebView = webView;
        // A null array, or entries that are not JSON objects, add no items.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                mItems.add(item);
            }
        }
    }

    public void show() {
        // An empty menu shows nothing, and no dialog is built for an activity that is finishing.
        if (mItems.isEmpty() || mActivity.isFinishing()) {
            return;
        }
        String[] titles = new String[mItems.size()];
        for (int i = 0; i < titles.length; i++) {
            // A missing title shows as an empty row, since optString returns an empty string.
            titles[i] = mItems.get(i).optString("title");
        }
        new AlertDialog.Builder(mActivity)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        run(mItems.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void run(JSONObject item) {
        String url = item.optString("url");
        // Every urlType other than 1 runs as script; 2 is taken when the key is absent.
        if (item.optInt("urlType", 2) == 1) {
            ActivityWebIntentData data = new ActivityWebIntentData();
            data.url = url.startsWith("http") ? url : "file:///android_asset" + url;
            data.title = item.optString("title");
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("IntentData", data);
            mActivity.startActivity(intent);
        } else {
            mWebView.loadUrl("javascript:" + url);
        }
    }
}
