package garneRio.EduYunClient.pay;

import java.util.Map;

/**
 * The outcome of an Alipay payment (the map PayTask.payV2 returns): resultStatus "9000" means
 * paid, memo is the text to show, result the signed detail.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null)
            return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
