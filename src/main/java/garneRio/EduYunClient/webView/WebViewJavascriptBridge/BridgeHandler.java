package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

/**
 * Handles a call that a page makes by name through WebViewJavascriptBridge.callHandler; function
 * answers the page.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
