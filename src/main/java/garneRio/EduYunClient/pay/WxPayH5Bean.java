/*
 * Holds the WeChat payment fields parsed from a JSON object so that PayUtils.doWXPayH5 can start
 * the payment.
 */
package garneRio.EduYunClient.pay;

import org.json.JSONObject;

public class WxPayH5Bean {
    public String sign;
    public String body;
    public String total_fee;
    public String notify_url;
    public String out_trade_no;
    public String nonce_str;
    public String prepay_id;
    public String device_info;

    /**
     * These are optional per-order credentials. When either is empty, PayUtils falls back to the
     * app-wide merchant id and key.
     */
    public String mch_id;
    public String key;

    /**
     * optString yields an empty string for absent keys, so no field is left null for a missing
     * key.
     */
    public WxPayH5Bean(JSONObject json) {
        sign = json.optString("sign");
        body = json.optString("body");
        total_fee = json.optString("total_fee");
        notify_url = json.optString("notify_url");
        out_trade_no = json.optString("out_trade_no");
        nonce_str = json.optString("nonce_str");
        prepay_id = json.optString("prepay_id");
        device_info = json.optString("device_info");
        mch_id = json.optString("mch_id");
        key = json.optString("key");
    }
}
