/*
 * Shows a web page in a dialog pinned to the bottom half of the screen, and the page drives
 * payment through named bridge handlers. Those handlers start the WeiXin H5 pay or the AliPay
 * flow, close the dialog, or report the outcome through OnDismissListener. Results go back into
 * the page as JavaScript calls: GetAliPayResult with a JSON object from onAliPayResultListener,
 * and GetWeiXinPayResult with the stored trade number when PayReceiver gets the WXPay broadcast.
 * weixin_tran_no is the state shared between the handler that starts a WeiXin payment and the
 * receiver that reports it. show registers the receiver and dismiss unregisters it, so the two
 * calls must alternate.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.pay.AliPayResult;
import garneRio.EduYunClient.pay.OnAliPayResultListener;
import garneRio.EduYunClient.pay.PayUtils;
import garneRio.EduYunClient.pay.WxPayH5Bean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeHandler;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.CallBackFunction;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.DefaultHandler;

public class PayDialog extends AlertDialog implements OnAliPayResultListener {
    private String mUrl;
    private BridgeWebView webView;
    private Context mContext;
    private PayReceiver payReceiver;
    /**
     * Broadcast time of the last WXPay broadcast acted on; a broadcast whose broadcastTime is not
     * larger is dropped. After one stamped 1000, a second stamped 1000 does nothing, and one with
     * no extra reads as 0 and is dropped while this is still 0.
     */
    private long lastPayInfoTime = 0;
    private OnDismissListener listener;
    /**
     * Set from out_trade_no when the page calls startWeiXinPay and sent back in
     * GetWeiXinPayResult; it stays null until the first WeiXin payment starts.
     */
    public String weixin_tran_no;

    /**
     * Only this constructor sets mUrl and mContext; the other two leave both null, while onCreate,
     * payV2 and PayReceiver all read mContext.
     */
    public PayDialog(Context context, String mUrl) {
        super(context);
        this.mUrl = mUrl;
        this.mContext = context;
    }

    public PayDialog(Context context, int theme) {
        super(context, theme);
    }

    public PayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        webView = (BridgeWebView) findViewById(R.id.base_webview);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Half the screen height, with full width and bottom gravity; for example a 1920 px screen
        // gives 960 px.
        lp.height = ScreenlUtil.getScreenHeight(mContext) / 2;
        lp.windowAnimations = R.style.anim_slide_begin_bottom; //设置dialog进入动画
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        // The constructor registers the bridge handlers on webView, and the object itself is not
        // kept. It runs before loadUrl so the handlers exist when the page calls them.
        new JsInterfaceObject(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The screen size is passed once the page has loaded and the view has been laid out.
                if (newProgress == 100)
                    view.loadUrl("javascript: setScreen('" + view.getMeasuredWidth() + "','" + view.getMeasuredHeight() + "')");
            }
        });
        webView.loadUrl(mUrl);
    }

    @Override
    public void show() {
        super.show();
        // One receiver is kept and registered again on each show.
        if (payReceiver == null)
            payReceiver = new PayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("garneRio.EduYunClient.WXPay");
        getContext().registerReceiver(payReceiver, intentFilter);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters whenever a receiver was ever made, so dismiss must follow a show that
        // registered it. Android throws IllegalArgumentException when unregistering a receiver
        // that is not registered.
        if (payReceiver != null)
            getContext().unregisterReceiver(payReceiver);
    }

    private void payV2(String orderInfo) {
        // mContext is cast to Activity, so the dialog must be built with an Activity; the dialog
        // gets the outcome back in onAliPayResultListener.
        PayUtils.doAliPay((Activity) mContext, orderInfo, this);
    }

    @Override
    public void onAliPayResultListener(AliPayResult aliPayResult) {
        try {
            // Builds {"memo":..,"result":..,"resultStatus":..} and passes it unquoted, as an
            // object literal, to the page's GetAliPayResult. Any exception is printed and the page
            // is not told.
            JSONObject obj = new JSONObject();
            obj.put("memo", aliPayResult.getMemo());
            obj.put("result", aliPayResult.getResult());
            obj.put("resultStatus", aliPayResult.getResultStatus());
            webView.loadUrl("javascript: GetAliPayResult(" + obj.toString() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //如果被盖住了则不响应
            List<Activity> activities = HostImpl.getHostInterface(mContext).getActivities();
            // The top activity is the last one in the host's list; a null or empty list lets the
            // broadcast through.
            if (activities != null && activities.size() > 0 && activities.get(activities.size() - 1) != mContext)
                return;
            if ("garneRio.EduYunClient.WXPay".equals(intent.getAction())) {//收到了微信的回复
                long broadcastTime = intent.getLongExtra("broadcastTime", 0);
                if (broadcastTime <= lastPayInfoTime)
                    return;
                lastPayInfoTime = broadcastTime;
                // The trade number is wrapped in single quotes, so a null value becomes the text
                // 'null' in the call.
                webView.loadUrl("javascript: GetWeiXinPayResult('" + weixin_tran_no + "')");
            }
        }
    }

    class JsInterfaceObject {
        public JsInterfaceObject(WebView webView) {
            // Only a BridgeWebView gets handlers; any other WebView is left as it is.
            if (webView instanceof BridgeWebView) {
                BridgeWebView view = (BridgeWebView) webView;
                view.setDefaultHandler(new DefaultHandler());
                view.registerHandler("payResult", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject object = new JSONObject(data);
                            int status = object.optInt("status");
                            int module = object.optInt("module");
                            // optInt gives 0 for a missing key, so a message without module is
                            // ignored. For module 1, any status other than 1, a missing one
                            // included, shows the fail message.
                            if (module == 1) {
                                if (status == 1) {
                                    // The listener is called before the dialog closes, and
                                    // setOnDismissListener must have been called before the page
                                    // reports success.
                                    listener.onDismiss();
                                    PayDialog.this.dismiss();
                                } else {
                                    HostImpl.getHostInterface(mContext).showMessage(R.string.tips_buy_score_fail);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                view.registerHandler("startWeiXinPay", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject object = new JSONObject(data);
                            WxPayH5Bean wxPayH5Bean = new WxPayH5Bean(object);
                            // Stored before the payment starts so PayReceiver can report it when
                            // the WXPay broadcast arrives.
                            weixin_tran_no = wxPayH5Bean.out_trade_no;
                            PayUtils.doWXPayH5(wxPayH5Bean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                view.registerHandler("startAlipay", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject object = new JSONObject(data);
                            // getString throws when payParameter is missing, so no payment starts
                            // and the error is only printed.
                            String payParameter = object.getString("payParameter");
                            payV2(payParameter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                view.registerHandler("jsredirect", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject object = new JSONObject(data);
                            // Only an explicit true closes the dialog; a missing close counts as
                            // false.
                            boolean isclose = object.optBoolean("close", false);
                            if (isclose) {
                                PayDialog.this.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Separate from DialogInterface.OnDismissListener: the overload below sets only this one. It
     * fires only when the page reports module 1 with status 1, not on every dismiss.
     */
    public interface OnDismissListener {
        public void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }
}
