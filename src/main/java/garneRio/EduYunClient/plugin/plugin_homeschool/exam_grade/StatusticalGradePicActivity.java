/*
 * Shows one exam's statistics chart as a web page loaded from the "request" URL in the launching
 * intent. When the title's right button is tapped, it forwards the exam and class ids it received
 * to StatisticalDetailActivity.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class StatusticalGradePicActivity extends BaseTitleActivity {

    private int exam_id;
    private String request;
    private WebView webView;
    private int class_id;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_score_statistics);
        setDefaultBack();
        setTitleRight(R.string.str_view_statistics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so that request is set when loadUrl runs below.
        getIntentData();
        setContentView(R.layout.activity_statustical_grade_pic);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With no cache, each opening fetches the page again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(request);
    }

    private void getIntentData() {
        // Both ids fall back to 0 when the extra is absent or is not an int.
        exam_id = getIntent().getIntExtra("exam_id", 0);
        request = getIntent().getStringExtra("request");
        class_id = getIntent().getIntExtra("class_id", 0);
    }

    @Override
    public void onClickRight() {
        // Keeps the base handling, then opens the detail screen under the same key names this
        // screen was given.
        super.onClickRight();
        Intent intent = new Intent(this, StatisticalDetailActivity.class);
        intent.putExtra(StatisticalGradeActivity.EXAM_ID, exam_id);
        intent.putExtra("class_id", class_id);
        startActivity(intent);
    }
}
