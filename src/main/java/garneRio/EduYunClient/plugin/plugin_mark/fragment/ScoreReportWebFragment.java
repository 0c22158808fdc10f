/*
 * Shows the class score report as a web page inside the report screen and turns messages posted by
 * that page into native actions. initView loads the page with the user, class and subject ids, the
 * last two read from the host activity, which must be a ClassReportActivity because it is cast
 * unchecked. The fragment registers with the app-wide web interface in initView and unregisters in
 * onDestroy. While registered, onPostMessage parses each JSON message and either opens a student
 * report, opens an original paper, or shows or hides the header mask on the host.
 */
package garneRio.EduYunClient.plugin.plugin_mark.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalPaperIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportAndAnalysisIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalPaperActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ReportAndAnalysisActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;

public class ScoreReportWebFragment extends XXBaseFragment implements AnalyticsWebInterface.AnalyticsWebListener {
    /**
     * Created in initView. It lives on while the tab is hidden, because the host only hides and
     * shows this fragment and never replaces it.
     */
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_report_web, container, false);
        initView(view);
        return view;
    }

    /**
     * Found after the chrome client is installed, which works because the client's callbacks run
     * later on the main thread, once initView has returned.
     */
    private ProgressBar pbProgress;

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View view) {
        mWebView = (WebView) view.findViewById(R.id.webview_score_report);
        // Scripts must be on for the report page and for the bridge added below. LOAD_NO_CACHE
        // makes every load fetch the page from the network instead of the cache.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The web interface is shared through the application instance, so this fragment adds
        // itself as one listener among possibly several. The same object is exposed to page
        // scripts under the name AnalyticsWebInterface.
        EduYunClientApp.getInstance(getActivity()).getWebInterface().addListeners(this);
        mWebView.addJavascriptInterface(EduYunClientApp.getInstance(getActivity()).getWebInterface(), "AnalyticsWebInterface");
        // Example: uid 7, class 3 and subject 12 give
        // exam_score_class_report.html?uid=7&class_id=3&exam_subject_id=12&os=0, appended to
        // SERVER_WEB_HOST.
        mWebView.loadUrl(MarkNetWorkUtils.SERVER_WEB_HOST + "exam_score_class_report.html?uid="
                + BaseData.getInstance(getActivity()).uid + "&class_id="
                + ((ClassReportActivity) getActivity()).getClassId() + "&exam_subject_id="
                + ((ClassReportActivity) getActivity()).getSubjectId() + "&os=0");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden for good. Later loads do not bring it back, since
                // nothing here sets it visible again.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);

    }

    /**
     * Each key is tested on its own, so one message may trigger several of the actions below.
     * optJSONObject returns null when a key is missing or is not an object, which keeps the
     * getJSONObject calls from throwing. Missing numeric fields fall back to 0.
     */
    @Override
    public void onPostMessage(String message) {
        try {
            JSONObject result = new JSONObject(message);
            // Example: {"studentReport":{"class_id":3,"exam_subject_id":12,"student_uid":501}}
            // opens ReportAndAnalysisActivity for student 501 in class 3, subject 12.
            if (result.optJSONObject("studentReport") != null) {
                JSONObject reportJsonObject = result.getJSONObject("studentReport");
                ActivityReportAndAnalysisIntentData intentData = new ActivityReportAndAnalysisIntentData();
                intentData.classId = reportJsonObject.optInt("class_id");
                intentData.exam_subject_id = reportJsonObject.optInt("exam_subject_id");
                intentData.studentId = reportJsonObject.optLong("student_uid");
                Intent intent = new Intent(getActivity(), ReportAndAnalysisActivity.class);
                intent.putExtra("IntentData", intentData);
                startActivity(intent);
            }

            if (result.optJSONObject("examSubjectPicList") != null) {
                // Every report page's messages reach every tab, so only the tab shown acts on it.
                if (isVisible()) {
                    JSONObject examSubjectPicList = result.getJSONObject("examSubjectPicList");
                    if (examSubjectPicList != null) {
                        ActivityOriginalPaperIntentData intentData = new ActivityOriginalPaperIntentData();
                        intentData.classId = examSubjectPicList.optInt("class_id");
                        intentData.exam_subject_id = examSubjectPicList.optInt("exam_subject_id");
                        intentData.studentId = examSubjectPicList.optLong("student_uid");
                        Intent intent = new Intent(getActivity(), OriginalPaperActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    }
                }
            }

            if (result.optJSONObject("addHeaderMaskView") != null) {
                JSONObject addHeaderMaskView = result.getJSONObject("addHeaderMaskView");
                if (addHeaderMaskView != null) {
                    // Channel values are expected in the range 0 to 255. For example, r 0, g 0, b
                    // 0 and a 128 become a half-transparent black mask over the host's header.
                    int r = addHeaderMaskView.optInt("color_r");
                    int g = addHeaderMaskView.optInt("color_g");
                    int b = addHeaderMaskView.optInt("color_b");
                    int a = addHeaderMaskView.optInt("color_a");
                    ((ClassReportActivity) getActivity()).addMarkView(r, g, b, a);
                }
            }

            // Only the presence of the key matters; the contents of its object are ignored.
            if (result.optJSONObject("removeHeaderMaskView") != null) {
                ((ClassReportActivity) getActivity()).removeMarkView();
            }

        } catch (JSONException e) {
            // Malformed message text is logged and dropped, which leaves the page and the host
            // unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the app-wide interface from calling back into a destroyed fragment.
        // It pairs with the addListeners call in initView.
        EduYunClientApp.getInstance(getActivity()).getWebInterface().removeListener(this);
        super.onDestroy();
    }
}
