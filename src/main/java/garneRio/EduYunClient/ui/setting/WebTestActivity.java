/*
 * Shows a web page in a full-screen WebView. The page is loaded with an HTTP POST, and both its
 * URL and its body come from the intent that postWeb builds. Page titles go into the title bar.
 * Download links are handed to another app through ACTION_VIEW. The back key steps back through
 * the WebView history before it closes the screen. The single mWeb field is shared by onCreate,
 * the lifecycle callbacks and the back handling, and it is destroyed in onDestroy.
 */
package garneRio.EduYunClient.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.AndroidBug5497Workaround;

public class WebTestActivity extends BaseTitleActivity
{
    private WebView mWeb;
    /**
     * The two extra keys here must match the keys onCreate reads, because the URL and the POST
     * body travel only through this intent.
     */
    public static void postWeb(Activity activity,String url,String post){
        Intent intent = new Intent(activity,WebTestActivity.class);
        intent.putExtra("IntentData",url);
        intent.putExtra("intent_data_push",post);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is only applied on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The WebView is built in code and becomes the whole content view, so no layout file is
        // involved.
        mWeb = new WebView(this);
        setContentView(mWeb);
        AndroidBug5497Workaround.assistActivity(this);
        Intent intent = getIntent();
        String url = intent.getStringExtra("IntentData");
        String post = intent.getStringExtra("intent_data_push");
        //设置web属性
        WebSettings webSettings = mWeb.getSettings();
        //支持js脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        //设置混合模式5.0以上需要设置
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webSettings.setBlockNetworkImage(false);
        //开启 DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        //设置下载监听器
        mWeb.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri fileUri = Uri.parse(url);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, fileUri);
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped, so the title bar keeps its previous text.
                if(!TextUtils.isEmpty(title)){
                    setTitleMiddle(title);
                }
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        mWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title is read again once the page has finished loading, with the same empty
                // check as onReceivedTitle.
                String title = view.getTitle();
                if(!TextUtils.isEmpty(title)){
                    setTitleMiddle(title);
                }
            }
        });
        // The body is sent as the bytes of the string in the platform default charset.
        mWeb.postUrl(url, post.getBytes());
    }

    @Override
    public void onResume() {
        super.onResume();
        mWeb.onResume();
    }

    @Override
    public void onPause() {
        // The WebView is paused before super.onPause, mirroring onResume, which resumes it after
        // super.onResume.
        mWeb.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and cleared before destroy() is called, and
        // super.onDestroy runs last.
        ViewGroup parent = (ViewGroup) mWeb.getParent();
        if (parent != null)
        {
            parent.removeView(mWeb);
        }
        mWeb.removeAllViews();
        mWeb.destroy();
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        // The title bar's left button calls onBackPressed in onClickLeft, so it behaves like the
        // hardware back key.
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        onBackPressed();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up, but only ACTION_UP calls onBackPressed, so
        // one press navigates once. All other keys pass through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                this.onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // This goes back one page in the history, and the screen finishes only when there is no
        // history left.
        if(mWeb.canGoBack()){
            mWeb.goBack();
        }else{
            finish();
        }
    }
}
