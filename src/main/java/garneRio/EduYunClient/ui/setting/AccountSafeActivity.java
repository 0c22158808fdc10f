/*
 * Shows the signed-in user's id, a masked phone number and the WeChat binding state, and opens the
 * phone, login-password and pay-password screens. All of it is read from the BaseData singleton.
 * setData fills the labels once in onCreate, and setWXState runs again whenever a local
 * ACTION_UPDATE_WX_STATE broadcast arrives, which any code can send through updateWXState.
 * Depending on whether BaseData.weixin is empty, the WeChat row either unbinds the account after a
 * confirmation dialog or starts an authorization request through the WeChat SDK.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.UnbundingEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntityDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.password.PayPasswordActivity;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 账号与安全
 */
public class AccountSafeActivity extends BaseTitleActivity {

    private TextView mTv_weixin_state;
    /**
     * Registered in onCreate and unregistered in onDestroy; the null check there covers a destroy
     * that happens before registration.
     */
    private BroadcastReceiver mBroadReceiver = null;
    private static final String ACTION_UPDATE_WX_STATE = "action.update_wx_state";
    /**
     * 通知界面更新微信绑定状态
     */
    public static void updateWXState(Context context) {
        // Sent through LocalBroadcastManager, so only receivers in this process see it; if no
        // AccountSafeActivity is registered, nothing happens.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_WX_STATE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initView();
        mBroadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_UPDATE_WX_STATE.equals(intent.getAction())) {
                    setWXState();
                }
            }
        };
        // Filtered to the one action, which matches the check inside onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadReceiver, new IntentFilter(ACTION_UPDATE_WX_STATE));

        setData();
    }

    @Override
    public void onDestroy() {
        if (mBroadReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadReceiver);
        super.onDestroy();
    }

    TextView userId;//用户id
    TextView userPhone;//用户手机号

    //初始化
    private void initView() {
        userId = findViewById(R.id.user_id);
        userPhone = findViewById(R.id.setting_user_phone);
        mTv_weixin_state = findViewById(R.id.tv_weixin_state);
        findViewById(R.id.rl_weixin).setOnClickListener(mUnDoubleClickListener);//微信
        findViewById(R.id.modify_tel).setOnClickListener(mUnDoubleClickListener);//管理手机号按钮
        findViewById(R.id.modify_pwd).setOnClickListener(mUnDoubleClickListener);//设置登录密码按钮
        findViewById(R.id.modify_pwd_pay).setOnClickListener(mUnDoubleClickListener);//支付密码按钮
    }

    //设置数据
    private void setData() {
        BaseData baseData = BaseData.getInstance(this);
        userId.setText(getString(R.string.app_id_c, baseData.uid));
        // The number is masked only when its trimmed text is non-empty, not "0" and at least 7
        // characters long; "0" or "123456" falls back to the prompt to associate a phone.
        if (!TextUtils.isEmpty(baseData.tel.trim()) && !baseData.tel.trim().equals("0") && baseData.tel.trim().length() >= 7) {//手机号显示修改
            String phone = StringFormatUtil.getHidePhone(baseData.tel);//手机号掩藏中间的四位数
            userPhone.setText(phone);
        } else {
            userPhone.setText(R.string.associated_tel_number);
        }
        //设置是否显示支付密码
        if (baseData.id_userType == 2) {
            // User type 2 loses the pay-password row and its spacer.
            findViewById(R.id.modify_pwd_pay).setVisibility(View.GONE);
            findViewById(R.id.item_space_1).setVisibility(View.GONE);
        }
        setWXState();//检查微信绑定
    }

    //微信设置状态
    private void setWXState() {
        // 判断是否绑定微信
        BaseData baseData = BaseData.getInstance(this);
        // Bound means BaseData.weixin is non-empty. The nickname then comes from the locally
        // stored user-info rows, which are scanned for the first uid equal to the current one.
        if (!StringFormatUtil.isStringEmpty(baseData.weixin)) {
            WeiXinUserInfoEntityDBImpl dbImpl = WeiXinUserInfoEntityDBImpl.getInstance(this);
            List<WeiXinUserInfoEntity> infoEntityList = dbImpl.rawQuery("select *from WeiXinUserInfoEntity ", null);
            if (!ListUtil.isEmpty(infoEntityList)) {
                for (int i = 0; i < infoEntityList.size(); i++) {
                    WeiXinUserInfoEntity infoEntity = infoEntityList.get(i);
                    // If no row matches, the label keeps whatever it showed before; it is not
                    // reset.
                    if (infoEntity.getUid() == baseData.uid) {
                        mTv_weixin_state.setText(infoEntity.getNickname());
                        break;
                    }
                }
            }
        } else {
            mTv_weixin_state.setText(getResources().getString(R.string.str_not_bind));
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_account_and_safe);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_weixin:
                        // Checked before either branch, so neither binding nor unbinding starts
                        // without a network.
                        boolean network = Utility.isNetworkAvailable(AccountSafeActivity.this);
                        if (!network) {//网络不可用
                            showMessage(getResources().getString(R.string.address_error));
                            return;
                        }
                        BaseData baseData = BaseData.getInstance(AccountSafeActivity.this);
                        if (!StringFormatUtil.isStringEmpty(baseData.weixin)) {
                            //解绑
                            CommonDialog.Build(AccountSafeActivity.this).setTitle(AccountSafeActivity.this.getResources().getString(R.string.exit_logon)).
                                    setMessage(AccountSafeActivity.this.getResources().getString(R.string.exit_weixin)).setConfirm(AccountSafeActivity.this.getResources().getString(R.string.str_confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The openid sent for unbinding comes from the object stored
                                    // under weixin_info in the weixin_login preferences, not from
                                    // BaseData.
                                    WeiXinInfoEntity weiXinInfoEntity = (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(AccountSafeActivity.this, "weixin_login", "weixin_info");
                                    showLoad();
                                    UnbundingEntity.unBinding(AccountSafeActivity.this, 0, BaseData.getInstance(AccountSafeActivity.this).uid, weiXinInfoEntity.getOpenid(), new CheckUserExistsResult.OnNetWorkResultListener<UnbundingEntity>() {
                                        @Override
                                        public void onResult(UnbundingEntity data, String message) {
                                            dismissLoad();
                                            showMessage(message);
                                            // The server message is shown whatever the outcome,
                                            // but local state is cleared only when res is 1, after
                                            // which the label reads not bound without waiting for
                                            // a broadcast.
                                            if (null != data && data.res == 1) {
                                                BaseData.getInstance(AccountSafeActivity.this).weixin = "";
                                                mTv_weixin_state.setText(AccountSafeActivity.this.getResources().getString(R.string.str_not_bind));
                                            }
                                        }
                                    });
                                }
                            }).showconfirm();
                        } else {
                            // A request is sent only if the app is installed and also supports the
                            // API.
                            if (!EduYunClientApp.wxapi.isWXAppInstalled() || !EduYunClientApp.wxapi.isWXAppSupportAPI()) {
                                //不支持微信
                                showMessage(getString(R.string.weixin_no));
                                return;
                            }
                            //绑定
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            // No reply is handled in this class; the label here changes again only
                            // through updateWXState or a new onCreate.
                            EduYunClientApp.wxapi.sendReq(req);
                        }
                        break;
                    case R.id.modify_tel:
                        startActivity(new Intent(AccountSafeActivity.this, ResetphoneActivity.class));
                        break;
                    case R.id.modify_pwd:
                        Intent i1 = new Intent(AccountSafeActivity.this, PasswordActivity.class);
                        i1.putExtra("uid", BaseData.getInstance(AccountSafeActivity.this).uid);
                        // Passes the current uid and isLogonUI false; AccountSecurityActivity
                        // opens the same screen with only the uid.
                        i1.putExtra("isLogonUI", false);
                        startActivity(i1);
                        break;
                    case R.id.modify_pwd_pay:
                        Intent i2 = new Intent(AccountSafeActivity.this, PayPasswordActivity.class);
                        // The pay-password screen receives only the uid.
                        i2.putExtra("uid", BaseData.getInstance(AccountSafeActivity.this).uid);
                        startActivity(i2);
                        break;
                }
            }
        };
    }
}
