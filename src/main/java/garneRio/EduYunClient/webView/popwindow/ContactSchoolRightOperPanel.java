/*
 * Builds a list dialog from the RightOper entries carried in a web screen's ActivityWebIntentData
 * and carries out the one chosen. Filtering happens once in the constructor, so titles and dialog
 * positions follow mOpers rather than the full rights list; a null intentData gives an empty menu,
 * which show skips.
 */
package garneRio.EduYunClient.webView.popwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The menu of a web screen's title-bar actions when it has several: picking one runs its
 * JavaScript in the page (type 2) or opens its page (type 1). Disabled actions are left out.
 */
public class ContactSchoolRightOperPanel {

    private final Activity mActivity;
    private final WebView mWebView;
    private final List<RightOper> mOpers = new ArrayList<>();

    public ContactSchoolRightOperPanel(Activity activity, ActivityWebIntentData intentData, WebView webView) {
        mActivity = activity;
        mWebView = webView;
        if (intentData != null) {
            for (RightOper oper : intentData.rights) {
                // Disabled actions never reach the dialog, so they cannot be picked.
                if (!oper.disable) {
                    mOpers.add(oper);
                }
            }
        }
    }

    public void show() {
        // Nothing is shown with no enabled action or while the activity is finishing.
        if (mOpers.isEmpty() || mActivity.isFinishing()) {
            return;
        }
        String[] titles = new String[mOpers.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = mOpers.get(i).rightTitle;
        }
        new AlertDialog.Builder(mActivity)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        run(mOpers.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void run(RightOper oper) {
        // Types other than 1 and 2 do nothing when picked.
        if (oper.rightOperType == 2) {
            mWebView.loadUrl("javascript:" + oper.rightUrl);
        } else if (oper.rightOperType == 1) {
            ActivityWebIntentData data = new ActivityWebIntentData();
            data.url = "file:///android_asset" + oper.rightUrl;
            // nextTitle, not rightTitle, becomes the title of the opened screen.
            data.title = oper.nextTitle;
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("IntentData", data);
            mActivity.startActivity(intent);
        }
    }
}
