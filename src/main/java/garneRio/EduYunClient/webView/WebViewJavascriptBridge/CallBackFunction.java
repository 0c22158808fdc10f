package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

/**
 * Hands an answer back across the bridge (to the page's callback, or to the app's).
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
