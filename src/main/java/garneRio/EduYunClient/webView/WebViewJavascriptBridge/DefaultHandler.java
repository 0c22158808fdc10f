package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

/**
 * Answers the page's calls that name no registered handler (WebViewJavascriptBridge.send).
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
