// Stand-in for the Umeng share SDK (com.umeng.socialize.weixin.view.WXCallbackActivity); not the SDK
// itself. The screen WeChat answers to; with WeChat never installed, nothing arrives, and the
// handler methods do nothing unless a subclass overrides them.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
