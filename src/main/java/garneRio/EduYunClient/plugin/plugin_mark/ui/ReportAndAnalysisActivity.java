/*
 * Shows a student's exam reports in a WebView, switching between a score report page and an answer
 * analysis page with a radio group. Class, subject and student IDs come from the "IntentData"
 * extra and are placed in page URLs under SERVER_WEB_HOST. While the activity exists it listens on
 * the app-wide AnalyticsWebInterface, through which the page posts JSON messages that show a
 * colored mask view over the header or hide it.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportAndAnalysisIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;

public class ReportAndAnalysisActivity extends BaseMarkActivity implements RadioGroup.OnCheckedChangeListener ,AnalyticsWebInterface.AnalyticsWebListener {
    private int mSubjectId;
    private int mClassId;
    private long mStudentId;

    private WebView mWebView;
    private ProgressBar pbProgress;
    private View mMarkView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_analysis);
        // initData has to run before initView, because initView builds the first report URL from
        // the IDs that initData reads.
        initData();
        initView();
    }

    private void initView() {
        findViewById(R.id.fl_title_left).setOnClickListener(this);
        mMenuRadioGroup = (RadioGroup) findViewById(R.id.radio_group_class_report);
        mMenuRadioGroup.setOnCheckedChangeListener(this);
        mWebView = (WebView) findViewById(R.id.webview_score_report);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Report pages are loaded from the network each time instead of from the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启js
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Registers this activity on the shared interface object that the page calls by the name
        // AnalyticsWebInterface. onDestroy removes the listener again so the shared object stops
        // holding this finished activity.
        EduYunClientApp.getInstance(this).getWebInterface().addListeners(this);
        mWebView.addJavascriptInterface(EduYunClientApp.getInstance(this).getWebInterface(), "AnalyticsWebInterface");


        // The query ends with "&os=0"; the radio group handler builds the same form.
        mWebView.loadUrl(MarkNetWorkUtils.SERVER_WEB_HOST+"exam_score_student_report.html?student_uid="+mStudentId+"&exam_subject_id="
        +mSubjectId+"&os=0");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value advances it.
                if(newProgress==100){
                    pbProgress.setVisibility(View.GONE);
                }else{
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        mMarkView = findViewById(R.id.view_mark);
    }

    private void initData() {
        // The extra is read and cast three times, and each read expects an
        // ActivityReportAndAnalysisIntentData under "IntentData".
        mSubjectId = ((ActivityReportAndAnalysisIntentData) getIntent()
                .getSerializableExtra("IntentData")).exam_subject_id;
        mClassId = ((ActivityReportAndAnalysisIntentData) getIntent()
                .getSerializableExtra("IntentData")).classId;
        mStudentId = ((ActivityReportAndAnalysisIntentData) getIntent()
                .getSerializableExtra("IntentData")).studentId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fl_title_left:
                finish();
                break;
        }
    }

    RadioGroup mMenuRadioGroup;
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checking a tab reloads the WebView: the score page takes the student and subject, and
        // the analysis page also takes the class.
        switch (checkedId){
            case R.id.radio_score_report:
                mWebView.loadUrl(MarkNetWorkUtils.SERVER_WEB_HOST+"exam_score_student_report.html?student_uid="+mStudentId+"&exam_subject_id="
                        +mSubjectId+"&os=0");
                break;
            case R.id.radio_question_analysis:
                mWebView.loadUrl(MarkNetWorkUtils.SERVER_WEB_HOST+"exam_answer_student_report.html?student_uid="+mStudentId+"&class_id="
                        +mClassId+"&exam_subject_id="+mSubjectId+"&os=0");
                break;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removes the listener added in initView, keeping registration and removal paired across
        // the activity's lifetime.
        EduYunClientApp.getInstance(this).getWebInterface().removeListener(this);
    }

    @Override
    public void onPostMessage(String msg) {
        try {
            // Expects an object such as
            // {"addHeaderMaskView":{"color_r":0,"color_g":0,"color_b":0,"color_a":128}}, which
            // shows a half-transparent black mask. Missing color keys read as 0, so an empty inner
            // object gives a fully transparent mask, and text that is not valid JSON is printed
            // and ignored.
            JSONObject jsonObject = new JSONObject(msg);
            if(jsonObject.optJSONObject("addHeaderMaskView")!=null){
                JSONObject showTransparentVeiw = jsonObject.getJSONObject("addHeaderMaskView");
                if (showTransparentVeiw!=null){
                    addMarkView(showTransparentVeiw.optInt("color_r"),showTransparentVeiw.optInt("color_g"),
                            showTransparentVeiw.optInt("color_b"),showTransparentVeiw.optInt("color_a"));
                }
            }
            // Checked after the add branch, so a message carrying both keys ends with the mask
            // hidden.
            if(jsonObject.optJSONObject("removeHeaderMaskView")!=null){
                removeMarkView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addMarkView(int r,int g,int b,int a){
        mMarkView.setVisibility(View.VISIBLE);
        // Color.argb takes alpha first, so a is passed ahead of r, g and b; each channel runs from
        // 0 to 255.
        mMarkView.setBackgroundColor(Color.argb(a,r,g,b));
    }

    private void removeMarkView(){
        mMarkView.setVisibility(View.GONE);
    }
}
