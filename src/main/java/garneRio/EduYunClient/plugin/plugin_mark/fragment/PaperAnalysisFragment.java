/*
 * Hosts the class paper-analysis web page inside ClassReportActivity and acts on messages the page
 * posts back. initView loads the page with the user id and the activity's class and subject ids.
 * It binds the app-wide web interface object to the page under the name AnalyticsWebInterface and
 * registers this fragment as its listener; onDestroy removes the listener again. Each message is a
 * JSON object whose keys select actions: rebuild the activity's title list, open a student's
 * answer images, or add or remove a coloured mask over the header. refreshPage lets the activity
 * load a title's URL or run it as script.
 */
package garneRio.EduYunClient.plugin.plugin_mark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalAnswerIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ResetTitle;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalStudentAnswerActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;

/**
 * 成绩报告，试卷分析
 */
public class PaperAnalysisFragment extends XXBaseFragment implements AnalyticsWebInterface.AnalyticsWebListener {
    private WebView mWebView;
    private ProgressBar pbProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paper_comment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mWebView = view.findViewById(R.id.webview_paper_comment);
        //设置webview可以调用js的window.open新开网页
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Caching is off, so each load fetches the report fresh from the server.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The same interface object is shared through the app instance, so this fragment removes
        // itself in onDestroy to stop receiving messages.
        EduYunClientApp.getInstance(getActivity()).getWebInterface().addListeners(this);
        mWebView.addJavascriptInterface(EduYunClientApp.getInstance(getActivity()).getWebInterface(),
                "AnalyticsWebInterface");
        // The host must be ClassReportActivity, because these casts fail with any other activity.
        // The value os=0 is sent unchanged.
        mWebView.loadUrl(MarkNetWorkUtils.SERVER_WEB_HOST + "exam_answer_class_report.html?uid="
                + BaseData.getInstance(getActivity()).uid + "&class_id="
                + ((ClassReportActivity)getActivity()).getClassId() + "&exam_subject_id="
                + ((ClassReportActivity)getActivity()).getSubjectId() + "&os=0");
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 percent and shows the partial value before that.
                if (newProgress==100) {
                    pbProgress.setVisibility(View.GONE);
                }else{
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        pbProgress = view.findViewById(R.id.pb_progress);
    }

    @Override
    public void onPostMessage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each key is checked on its own, so one message can trigger several actions, in this
            // order.
            if (jsonObject.optJSONObject("resetTitle")!=null) {
                JSONObject object = jsonObject.getJSONObject("resetTitle");
                if (object.optJSONArray("children")!=null) {
                    JSONArray jsonArray = object.getJSONArray("children");
                    ArrayList<ResetTitle> resetTitleArrayList=new ArrayList<>();
                    // Each child becomes a ResetTitle, where a missing flag reads as false and a
                    // missing number as 0. The whole list goes to the activity in one call.
                    for(int index=0;index<jsonArray.length();index++) {
                        JSONObject child=(JSONObject)jsonArray.get(index);
                        ResetTitle resetTitle=new ResetTitle();
                        resetTitle.title=child.optString("title");
                        resetTitle.disabled=child.optBoolean("disabled");
                        resetTitle.titleType=child.optInt("titleType");
                        resetTitle.url=child.optString("url");
                        resetTitle.urlType=child.optInt("urlType");
                        resetTitleArrayList.add(resetTitle);
                    }
                    ((ClassReportActivity)getActivity()).refreshTitleList(resetTitleArrayList);
                }
            }
            if (jsonObject.optJSONObject("examAnswerPicList")!=null) {
                JSONObject object = jsonObject.getJSONObject("examAnswerPicList");
                if (object!=null) {
                    // The intent data is built from the nested object and passed as the
                    // "IntentData" extra.
                    ActivityOriginalAnswerIntentData activityOriginalAnswerIntentData=new ActivityOriginalAnswerIntentData(object);
                    Intent intent = new Intent(getActivity(), OriginalStudentAnswerActivity.class);
                    intent.putExtra("IntentData", activityOriginalAnswerIntentData);
                    startActivity(intent);
                }
            }
            if (jsonObject.optJSONObject("addHeaderMaskView")!=null) {
                JSONObject object = jsonObject.getJSONObject("addHeaderMaskView");
                if (object!=null) {
                    // Colour channels are forwarded as raw ints, and a missing channel reads as 0.
                    int color_r=object.optInt("color_r");
                    int color_g=object.optInt("color_g");
                    int color_b=object.optInt("color_b");
                    int color_a=object.optInt("color_a");
                    ((ClassReportActivity)getActivity()).addMarkView(color_r,color_g,color_b,color_a);
                }
            }
            // Only the presence of an object under this key matters; its content is ignored.
            if (jsonObject.optJSONObject("removeHeaderMaskView")!=null) {
                ((ClassReportActivity)getActivity()).removeMarkView();
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and the message is dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        EduYunClientApp.getInstance(getActivity()).getWebInterface().removeListener(this);
        super.onDestroy();
    }

    /**
     * urlType 1 loads resetTitle.url as a page, 2 runs it as script in the current page, and any
     * other value does nothing.
     */
    public void refreshPage(ResetTitle resetTitle) {
        switch (resetTitle.urlType) {
            case 1:
                mWebView.loadUrl(resetTitle.url);
                break;
            case 2:
                // The script load is posted to the current thread's looper rather than run
                // immediately.
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:" + resetTitle.url);
                    }
                });
                break;
        }
    }
}
