/*
 * Shows the class score report as a web page inside ClassReportActivity and reacts to JSON
 * messages the page posts back. Like the paper-analysis fragment, it registers with the app-wide
 * web interface object on creation and unregisters in onDestroy. It builds its URL from the user
 * id and the activity's class and subject ids, and handles keys that add or remove a header mask.
 * A key for a student's paper opens the original-paper screen, but only while this fragment is
 * visible. updatePage reloads the current page.
 */
package garneRio.EduYunClient.plugin.plugin_mark.fragment;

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
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalPaperActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;

/**
 * 成绩报告，成绩浏览
 */
public class ResultBrowseFragment extends XXBaseFragment implements  AnalyticsWebInterface.AnalyticsWebListener {
    private WebView mWebView;
    private ProgressBar pbProgress;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_browse, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mWebView = view.findViewById(R.id.webview_result_browse);
        //设置webview可以调用js的window.open新开网页
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Caching is off, so both the first load and updatePage fetch fresh content.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registration happens before the page loads, so the listener is already in place when the
        // page starts posting; onDestroy removes it.
        EduYunClientApp.getInstance(getActivity()).getWebInterface().addListeners(this);
        mWebView.addJavascriptInterface(EduYunClientApp.getInstance(getActivity()).getWebInterface(),
                "AnalyticsWebInterface");
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 percent and otherwise shows the partial value.
                if (newProgress==100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        pbProgress = view.findViewById(R.id.pb_progress);
        // The host must be ClassReportActivity because of the casts. The value os=0 is sent
        // unchanged.
        String url = MarkNetWorkUtils.SERVER_WEB_HOST + "exam_report.html?uid=" + BaseData.getInstance(getActivity()).uid + "&class_id=" + ((ClassReportActivity)getActivity()).getClassId() + "&exam_subject_id=" + ((ClassReportActivity)getActivity()).getSubjectId()+"&os=0";
        mWebView.loadUrl(url);
    }

    @Override
    public void onPostMessage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Keys are checked one after another, so a single message can add a mask, remove it
            // and open a paper.
            if (jsonObject.optJSONObject("addHeaderMaskView")!=null) {
                JSONObject object = jsonObject.getJSONObject("addHeaderMaskView");
                if (object!=null) {
                    int color_r=object.optInt("color_r");
                    int color_g=object.optInt("color_g");
                    int color_b=object.optInt("color_b");
                    int color_a=object.optInt("color_a");
                    ((ClassReportActivity)getActivity()).addMarkView(color_r,color_g,color_b,color_a);
                }
            }
            if (jsonObject.optJSONObject("removeHeaderMaskView")!=null) {
                ((ClassReportActivity)getActivity()).removeMarkView();
            }
            // The isVisible() check keeps a hidden fragment from opening the paper screen for a
            // message.
            if (jsonObject.optJSONObject("examSubjectPicList")!=null&& isVisible()) {
                JSONObject object = jsonObject.getJSONObject("examSubjectPicList");
                if (object!=null) {
                    ActivityOriginalPaperIntentData activityOriginalPaperIntentData=new ActivityOriginalPaperIntentData();
                    // Missing ids read as 0, which matches the defaults in
                    // ActivityOriginalPaperIntentData, and student_uid maps to studentId.
                    activityOriginalPaperIntentData.classId=object.optInt("class_id");
                    activityOriginalPaperIntentData.exam_subject_id=object.optInt("exam_subject_id");
                    activityOriginalPaperIntentData.studentId=object.optLong("student_uid");
                    Intent intent = new Intent(getActivity(), OriginalPaperActivity.class);
                    intent.putExtra("IntentData", activityOriginalPaperIntentData);
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and the message is ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        EduYunClientApp.getInstance(getActivity()).getWebInterface().removeListener(this);
        super.onDestroy();
    }

    /**
     * Reloads the page already loaded, keeping its URL and the class and subject ids it was built
     * with.
     */
    public void updatePage() {
        mWebView.reload();
    }
}
