// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask); not the SDK itself. A plain
// billing stand-in: there is no Alipay here, so every payment answers unpaid (status 4000, the
// order failed) and never success.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers with the keys resultStatus, result and memo; the status is never 9000 (paid). */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay is not available");
        return result;
    }
}
