package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of a BridgeWebView: puts the bridge's script into each page once it has
 * loaded. Subclasses that override onPageFinished call super.
 */
public class BridgeWebViewClient extends WebViewClient {

    protected final BridgeWebView webView;
    protected final Context context;

    public BridgeWebViewClient(BridgeWebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }
}
