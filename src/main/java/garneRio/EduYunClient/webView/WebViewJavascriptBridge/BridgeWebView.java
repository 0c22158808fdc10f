/*
 * Gives a WebView a two-way message channel with its pages. init exposes a Bridge object to page
 * script and installs BridgeWebViewClient, which runs BRIDGE_JS after each page load to define
 * window.WebViewJavascriptBridge. A page's call arrives through Bridge.invoke, is moved to the
 * main thread and routed by dispatch to a registered or default BridgeHandler, whose answer goes
 * back as a _respond script call. An app call goes out through callHandler as a _handle script
 * call and comes back through Bridge.respond, which finds its callback by id in
 * mResponseCallbacks.
 */
package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a two-way bridge between its pages and the app. A page calls
 * window.WebViewJavascriptBridge.callHandler(name, data, callback) to reach the BridgeHandler the
 * app registered under name (send(data, callback) reaches the default handler), and the handler
 * answers through its CallBackFunction. The app calls a page's handlers with callHandler.
 */
public class BridgeWebView extends WebView {

    /**
     * The name under which the Bridge object is visible to page script; BRIDGE_JS reads it as
     * window._eduYunBridge, so the two must stay equal.
     */
    private static final String JS_INTERFACE = "_eduYunBridge";
    /**
     * The page-side half of the bridge. The guard at its start leaves an existing bridge alone, so
     * a second injection into the same page keeps its registered handlers and pending callbacks.
     * Page callbacks are stored under ids such as cb_3_ followed by the time, and data of any kind
     * becomes a string before it crosses to Java: null or undefined become empty, objects become
     * JSON.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var cbs={},seq=0,handlers={},n=window." + JS_INTERFACE + ";"
            + "function str(d){return d===undefined||d===null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){if(h){handlers['']=h;}},"
            + "registerHandler:function(name,h){handlers[name]=h;},"
            + "callHandler:function(name,data,cb){var id='';if(typeof data==='function'){cb=data;data=null;}"
            + "if(cb){id='cb_'+(++seq)+'_'+new Date().getTime();cbs[id]=cb;}n.invoke(name||'',str(data),id);},"
            + "send:function(data,cb){this.callHandler('',data,cb);},"
            + "_respond:function(id,data){var f=cbs[id];if(f){delete cbs[id];f(data);}},"
            + "_handle:function(name,data,id){var h=handlers[name]||handlers[''];"
            + "if(h){h(data,function(r){if(id){n.respond(id,str(r));}});}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    /**
     * Both maps are plain HashMaps; Bridge posts its work to the main looper so they are used
     * there, the same thread evaluateJavascript has to be called on.
     */
    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<>();
    private BridgeHandler mDefaultHandler = new DefaultHandler();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counter behind the app's callback ids: java_cb_1, java_cb_2 and so on, which cannot clash
     * with the page's cb_ ids.
     */
    private long mCallbackSeq;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), JS_INTERFACE);
        // This client's onPageFinished is what injects BRIDGE_JS; a replacement client that does
        // not call super.onPageFinished leaves pages without the bridge.
        setWebViewClient(new BridgeWebViewClient(this, getContext()));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        // null is accepted: page calls that match no handler are then dropped, and their page
        // callbacks never fire.
        mDefaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored rather than stored, so a name can never map to nothing.
        if (handler != null) {
            mHandlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler registered under handlerName; callBack gets its answer. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        // An empty id tells the page that no answer is wanted; its _handle then never calls
        // respond.
        String id = "";
        if (callBack != null) {
            id = "java_cb_" + (++mCallbackSeq);
            mResponseCallbacks.put(id, callBack);
        }
        // JSONObject.quote turns each value into a quoted, escaped JavaScript string, so data such
        // as a"b arrives as "a\"b" and cannot end the literal early. A null name or null data are
        // sent as empty strings; an empty name reaches the handler the page set with init.
        runScript("WebViewJavascriptBridge._handle(" + JSONObject.quote(handlerName == null ? "" : handlerName)
                + "," + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(id) + ");");
    }

    public void send(String data) {
        send(data, null);
    }

    public void send(String data, CallBackFunction callBack) {
        callHandler("", data, callBack);
    }

    /** Puts the bridge's script into the loaded page (BridgeWebViewClient does it on each page). */
    public void injectBridge() {
        runScript(BRIDGE_JS);
    }

    private void runScript(String script) {
        evaluateJavascript(script, null);
    }

    private void dispatch(String handlerName, String data, final String callbackId) {
        // An empty name goes to the default handler, and so does a name nobody registered.
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? mDefaultHandler : mHandlers.get(handlerName);
        if (handler == null) {
            handler = mDefaultHandler;
        }
        if (handler == null) {
            return;
        }
        CallBackFunction function = new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                // Only calls made with a page callback carry an id; without one the handler's
                // answer is discarded.
                if (!TextUtils.isEmpty(callbackId)) {
                    runScript("WebViewJavascriptBridge._respond(" + JSONObject.quote(callbackId) + ","
                            + JSONObject.quote(responseData == null ? "" : responseData) + ");");
                }
            }
        };
        // The handler may answer at once, later or not at all; the callback keeps callbackId until
        // it is used.
        handler.handler(data, function);
    }

    /** What the page's script reaches; each call is handled on the main thread. */
    private class Bridge {
        @JavascriptInterface
        public void invoke(final String handlerName, final String data, final String callbackId) {
            // Methods of a JavascriptInterface object run on a WebView background thread; posting
            // keeps handler code and map access on the main thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // remove rather than get: each app callback fires at most once, and a repeated
                    // or unknown id finds nothing.
                    CallBackFunction callBack = mResponseCallbacks.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }
    }
}
