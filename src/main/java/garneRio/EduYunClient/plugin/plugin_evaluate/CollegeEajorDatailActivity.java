/*
 * Shows the description of one major as HTML. onCreate reads the request from the intent extra
 * "REQUEST_DATA", titles the page with the major name and fetches the detail. The h5 text of the
 * result is loaded into a WebView, or a no-data label is shown when that text is empty.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class CollegeEajorDatailActivity extends BaseTitleActivity {
    private MajorRequest majorRequest;
    private WebView webView;
    private TextView nodata;

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only reads the extra; a missing or differently typed extra leaves majorRequest null and
        // triggers the early return below.
        initIntent();
        setContentView(R.layout.activity_collegelist_major_datail);
        // Returning here skips the view lookups and the request, so initData never runs with a
        // null request.
        if(null==majorRequest){
            showMessage("intent is null");
            return;
        }
        setTitleMiddle(majorRequest.major_name);
        webView = findViewById(R.id.web_eajor_datail);
        nodata = (TextView) findViewById(R.id.web_eajor_nodata);
        initData();
    }

    private void initData() {
        MajorDetailResult.getMajorDetailResult(this, majorRequest, new OnResultListener<MajorDetailResult>() {
            @Override
            public void onResult(MajorDetailResult result, String message) {
                if(null!=result){
                    // Both null and empty h5 count as no content and swap the WebView for the
                    // no-data label.
                    if(TextUtils.isEmpty(result.h5)){
                        nodata.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }else {
                        nodata.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        // A null base URL loads the string itself as the page content, decoded as
                        // UTF-8; the settings below are applied right after this call is made.
                        webView.loadDataWithBaseURL(null, result.h5, "text/html", "utf-8", null);
                        WebSettings settings = webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setDisplayZoomControls(false);
                        settings.setBuiltInZoomControls(false);
                        webView.setWebChromeClient(new WebChromeClient());
                    }
                }else {
                    // On failure only the message is shown; neither view's visibility is changed
                    // from the layout's.
                    showMessage(message);
                }
            }
        });
    }

    private void initIntent() {
        Intent intent = getIntent();
        majorRequest = (MajorRequest) intent.getSerializableExtra("REQUEST_DATA");
    }
}
