/*
 * Starts WeChat and Alipay payments from the app. A WeChat payment takes a prepay id, builds a
 * PayReq with a fresh nonce and timestamp, signs it with MD5 over the fixed parameter list plus a
 * key, and hands it to the shared IWXAPI. An Alipay payment runs the blocking PayTask on a new
 * thread and posts the parsed result back to the main thread through the listener.
 */
package garneRio.EduYunClient.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.plugin.plugin_commonutils.utils.MD5;

public class PayUtils {
    public static void doWXPayH5(WxPayH5Bean wxPayH5Bean) {
        // Both the merchant id and the key must be non-empty to use the bean's own credentials. If
        // either is missing, the AppKeyConfig values are used instead.
        if (!TextUtils.isEmpty(wxPayH5Bean.mch_id) && !TextUtils.isEmpty(wxPayH5Bean.key)) {
            doWXPay(wxPayH5Bean.prepay_id, wxPayH5Bean.mch_id, wxPayH5Bean.key);
        } else {
            doWXPay(wxPayH5Bean.prepay_id);
        }
    }

    public static void doWXPay(String prepay_id) {
        doWXPay(prepay_id, AppKeyConfig.MCH_ID, AppKeyConfig.API_KEY);
    }

    private static void doWXPay(String prepay_id, String mch_id, String key) {
        PayReq req = new PayReq();
        req.appId = AppKeyConfig.WECHAT_ID;
        req.partnerId = mch_id;//商户号
        req.prepayId = prepay_id;//订单号
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());


        // The names are added in ascending order. genAppSign joins them in list order without
        // sorting, so the signed string depends on this order.
        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new NameValuePair("appid", req.appId));
        signParams.add(new NameValuePair("noncestr", req.nonceStr));
        signParams.add(new NameValuePair("package", req.packageValue));
        signParams.add(new NameValuePair("partnerid", req.partnerId));
        signParams.add(new NameValuePair("prepayid", req.prepayId));
        signParams.add(new NameValuePair("timestamp", req.timeStamp));

        // The sign is computed last because it covers the nonce and timestamp generated just
        // above.
        req.sign = genAppSign(signParams, key);

        IWXAPI wxapi = EduYunClientApp.wxapi;
        // If the app has no IWXAPI instance yet, the request is silently dropped and no result
        // arrives.
        if (wxapi != null) {
            wxapi.sendReq(req);
        }
    }

    /**
     * Builds "name=value&" for each pair in order, appends "key=" and the key, then returns the
     * MD5 digest of those bytes. For example, two pairs a=1 and b=2 with key K give
     * "a=1&b=2&key=K".
     */
    private static String genAppSign(List<NameValuePair> params, String api_key) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(api_key);
        return MD5.getMessageDigest(sb.toString().getBytes());
    }

    private static String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Seconds, not milliseconds. For example, 5999 ms becomes 5.
     */
    private static long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static void doAliPay(final Activity activity, final String orderInfo, OnAliPayResultListener listener) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on the thread started below
                // and never on the caller's thread.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                final AliPayResult payResult = new AliPayResult(result);
                // The listener is invoked on the main looper, so it may touch views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAliPayResultListener(payResult);
                    }
                });
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
