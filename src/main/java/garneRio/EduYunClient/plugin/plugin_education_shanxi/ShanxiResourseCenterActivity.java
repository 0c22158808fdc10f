/*
 * Hosts a WebView for a resource-center site. A static launcher passes an optional URL in the
 * "IntentData" extra, and onCreate configures the WebView, picks the start URL through
 * GanKaoConfig and loads it. Page titles reach the title bar from two callbacks, each going
 * through getTitleStr. Back navigation walks the WebView history before closing, while the right
 * title button closes at once. The WebView's resume, pause and destroy follow the activity's
 * lifecycle.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.GanKaoConfig;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonTipDialog;

public class ShanxiResourseCenterActivity extends BaseTitleActivity {
    public WebView mWebView;

    /**
     * A null or empty url leaves the extra unset, so onCreate falls back to the default login URL.
     */
    public static void shanxiResourseCenter(Activity activity, String url) {
        Intent intent = new Intent(activity, ShanxiResourseCenterActivity.class);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("IntentData", url);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // Appends a token with the app's version name to the default user agent, so every request
        // from this WebView carries it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "; sjsh/" + EduYunClientApp.getInstance(this).getAppVersionName());
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Downloads are not handled inside the WebView. The URL is handed to an installed app that
        // can view it, and when none exists the exception is swallowed and nothing happens.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this URL.
                }
            }
        });
        mWebView.setWebViewClient(new MyWebViewClient());
        // The title is set both here, when the page reports it, and again in onPageFinished. Empty
        // results are skipped so the title from initTitle stays.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {//填入网页标题
                super.onReceivedTitle(view, title);
                String title1 = getTitleStr(title);
                if (!TextUtils.isEmpty(title1)) {
                    setTitleMiddle(title1);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // With no extra, the default login URL is loaded. A URL with no '?', or with '?' as its
        // first character, is wrapped by getGanKaoLoginUrl(this, url). Any other URL, such as
        // page?id=1 where '?' is at index 4, is loaded unchanged.
        String url = getIntent().getStringExtra("IntentData");
        if (TextUtils.isEmpty(url))
            url = GanKaoConfig.getGanKaoLoginUrl(this);
        else if (url.indexOf("?") <= 0)
            url = GanKaoConfig.getGanKaoLoginUrl(this, url);
        mWebView.loadUrl(url);
        final View rightView = getTitleBar().getRightView();
        // The tip check needs the right title view laid out, so it waits for a layout pass. The
        // listener removes itself first so the check runs only once.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rightView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CommonTipDialog.CommonTipParam param = new CommonTipDialog.CommonTipParam();
                param.resId = R.drawable.tip_shanxi_resourse_center_close;
                param.size = 484;
                param.tip_size = 160;
                param.tip_pos = 80;
                CommonTipDialog.checkTip(ShanxiResourseCenterActivity.this, CommonTipDialog.getTipKey(ShanxiResourseCenterActivity.this),
                        param, getTitleBar().getRightView());
            }
        };
        rightView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();

    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Detaches the WebView from its parent and clears its child views before destroying it.
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null)
                parent.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClickLeft() {
        onBackPressed();
    }

    @Override
    public void onClickRight() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.back_close);
        imageView.setDuplicateParentStateEnabled(true);
        setTitleRight(imageView);
        setTitleMiddle(R.string.app_module_resource_center);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView v, String url) {
            super.onPageFinished(v, url);
            String titleStr = getTitleStr(v.getTitle());
            if (!TextUtils.isEmpty(titleStr))
                setTitleMiddle(titleStr);
        }

    }

    /**
     * Shortens a page title. Null or empty gives null, and a title starting with '-' gives a fixed
     * label. Otherwise only the text before the first '-' is kept, so 'Maths-Portal' becomes
     * 'Maths', and two fixed words are swapped for that label, the longer one first so its shorter
     * prefix isn't replaced inside it.
     */
    private String getTitleStr(String title) {
        if (TextUtils.isEmpty(title))
            return null;
        int index = title.indexOf("-");
        if (index == 0) {
            return "世纪守护";
        }
        title = index > 0 ? title.substring(0, index) : title;
        return title.replaceAll("赶考状元", "世纪守护").replaceAll("赶考", "世纪守护");
    }


}
