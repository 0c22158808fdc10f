/*
 * Callback that receives the AliPayResult once an Alipay payment attempt finishes.
 */
package garneRio.EduYunClient.pay;

public interface OnAliPayResultListener {
    void onAliPayResultListener(AliPayResult aliPayResult);
}
