/*
 * Serializable data handed to the Alipay web screen: titles, right-side settings, the payment page
 * URL and a follow-up value used when going back.
 */
package garneRio.EduYunClient.webView.IntentData;

import java.io.Serializable;

public class ActivityAliPayIntentData implements Serializable {
    public String title;
    public int rightOperType;
    public String rightTitle;
    public String rightUrl;
    public String url;//支付宝支付时传递url
    public String nextTitle;
}
