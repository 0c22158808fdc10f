/*
 * A WebView that sets itself up for script pages, tracks whether the current main-frame load
 * failed, drives an optional progress bar and exposes itself to scripts as AnalyticsWebInterface.
 * Pages call postMessage with a JSON string; each top-level key is passed on the main thread to
 * WebBridgeHandler together with the activity found when the view was attached. mWebError is
 * cleared when a page starts and set by error callbacks, and while set it stops progress updates.
 * mActivity exists only between attach and detach, so bridge messages outside that span are
 * dropped.
 */
package garneRio.EduYunClient.webnew;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebView extends WebView {

    /**
     * Optional; while null, progress callbacks do nothing.
     */
    private ProgressBar mProgress;
    /**
     * Reset in onPageStarted; set by main-frame errors, or by a 404/500 page title below Android
     * 6.0.
     */
    private boolean mWebError;
    /**
     * Found by unwrapping the context on attach and cleared on detach.
     */
    private Activity mActivity;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean isError() {
        return mWebError;
    }

    public void setWebProgress(ProgressBar progress) {
        this.mProgress = progress;
    }

    private void init() {
        //设置js可以直接打开窗口，如window.open()，默认false
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Every load goes to the network instead of the cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setJavaScriptEnabled(true);//是否支持js
        // Mixed content is only configured above API 21.
        if (Build.VERSION.SDK_INT > 21) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        getSettings().setBlockNetworkImage(false);//是否阻止http://图片，以便网页优先加载其他元素

        setWebViewClient(new MyWebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //有些网页会提示404或500，不显示错误界面时可去除
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以下
                    if (title.contains("404") || title.contains("500")) {
                        mWebError = true;
                        if (mActivity instanceof WebInterfaceListener) {
                            ((WebInterfaceListener) mActivity).onWebLoadError();
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mWebError) {//加载出错时不再处理内容
                    return;
                }
                if (mProgress == null) {
                    return;
                }
                // The bar is hidden at 100 and only made visible once progress passes 40: at 30
                // the value is set but a hidden bar stays hidden, at 50 it appears.
                if (newProgress == 100) {
                    mProgress.setVisibility(GONE);//加载完成
                } else {
                    if (newProgress > 40) {
                        if (mProgress.getVisibility() != VISIBLE) {
                            mProgress.setVisibility(VISIBLE);
                        }
                    }
                    mProgress.setProgress(newProgress);//设置进度值
                }
            }
        });
        // The view registers itself, so scripts reach only its @JavascriptInterface method,
        // postMessage.
        addJavascriptInterface(this, "AnalyticsWebInterface");
    }

    @JavascriptInterface
    public void postMessage(String postData) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(postData);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // WebBridgeHandler starts activities and touches views, so the work is moved to the main
        // thread when needed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _postMessage(jsonObject);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    _postMessage(jsonObject);
                }
            });
        }
    }

    private void _postMessage(JSONObject jsonObject) {
        if (mActivity == null) {
            return;
        }
        // Each key is dispatched separately; for {"loginInvalid":1} the object argument is null
        // and the string argument is "1".
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject jsonObject1 = jsonObject.optJSONObject(key);
            String value = jsonObject.optString(key);
            WebBridgeHandler.handlerBridge(mActivity, this, key, jsonObject1, value);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing the flag at each navigation start lets a new page recover from an earlier
            // failure.
            mWebError = false;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Errors for images, scripts and other sub-resources don't mark the page as failed.
            if (!request.isForMainFrame()) {
                return;
            }
            // Any main-frame HTTP error sets the flag, but the activity is only told about 404 and
            // 500.
            mWebError = true;
            //有些网页会提示404或500，不显示错误界面时可去除
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
                int statusCode = errorResponse.getStatusCode();
                if (404 == statusCode || 500 == statusCode) {
                    if (mActivity instanceof WebInterfaceListener) {
                        ((WebInterfaceListener) mActivity).onWebLoadError();
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (!request.isForMainFrame()) {
                return;
            }
            mWebError = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback carries no request, so every error here marks the page as
            // failed.
            super.onReceivedError(view, errorCode, description, failingUrl);
            mWebError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //拦截页面内的所有跳转
            return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setActivity();
    }

    /**
     * Walks the ContextWrapper chain until it finds an Activity; mActivity stays unchanged if none
     * is found.
     */
    private void setActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                mActivity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the reference on detach makes later bridge messages return early.
        mActivity = null;
        super.onDetachedFromWindow();
    }
}
