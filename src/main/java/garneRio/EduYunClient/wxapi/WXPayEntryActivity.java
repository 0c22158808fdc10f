/*
 * Receives the WeChat payment result and rebroadcasts it inside the app under the action
 * garneRio.EduYunClient.WXPay. The broadcast carries the error code as text plus a send time, and
 * then this screen closes.
 */
package garneRio.EduYunClient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pay_result);
        // Creates its own API instance for the app id rather than using a shared one, and it must
        // exist before any intent is handled.
        api = WXAPIFactory.createWXAPI(this, AppKeyConfig.WECHAT_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Replaces the stored intent so getIntent returns the latest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses other than payment leave this screen open and send nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent();
            intent.setAction("garneRio.EduYunClient.WXPay");
            // The error code is sent as a string under code, so receivers must parse it.
            intent.putExtra("code", resp.errCode + "");
            intent.putExtra("broadcastTime", System.currentTimeMillis());
            sendBroadcast(intent);
            finish();
        }
    }
}
