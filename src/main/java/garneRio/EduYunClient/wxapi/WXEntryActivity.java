/*
 * Receives WeChat SDK callbacks and turns a successful authorization into an app login or an
 * account link. The shared wxapi dispatches each incoming intent to onResp. For an approved auth
 * response the code is exchanged for an access token, the token entity is cached, and the WeChat
 * profile is fetched and stored before oneBtnLogin runs. A user who is not logged in is looked up
 * by openid and either logged in or sent to account binding, while a logged-in user has WeChat
 * linked to the current account. Logins go through Net_login, and logon decides the next screen
 * from the login result.
 */
package garneRio.EduYunClient.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.OneBtnLoginEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntityDBImpl;
import garneRio.EduYunClient.net.NetUtils;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.ToastsActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.BindingAccountActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.ui.setting.AccountSafeActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler,Net_login.onLoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application-wide wxapi parses the launching intent and calls back into onResp on
        // this activity.
        EduYunClientApp.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles intents delivered while this activity is already running, so a second callback
        // is not lost.
        EduYunClientApp.wxapi.handleIntent(intent, this);
    }

    //发送到微信的请求的响应结果回调到onResp方法
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Error codes other than these three show nothing here; only the final super.onResp
            // call runs for them.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    EduYunClientApp.getInstance(this).showMessage(R.string.tips_we_chat_auth_fail);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    EduYunClientApp.getInstance(this).showMessage(R.string.tips_login_fail);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The cast holds because the type check above limits this block to auth
                    // responses.
                    String code = ((SendAuth.Resp) resp).code;
                    // Exchanges the one-time auth code, together with the app id and secret, for
                    // an access token and openid.
                    String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppKeyConfig.WECHAT_ID + "&secret=" + AppKeyConfig.WECHAT_SECRET + "&code=" + code + "&grant_type=authorization_code";
                    //网络请求执行
                    NetUtils.okGet(accessTokenUrl, null, new Callback<WeiXinInfoEntity>() {
                        @Override
                        public WeiXinInfoEntity parseNetworkResponse(Response response,int id) throws Exception {
                            // A non-successful HTTP status yields null, which onResponse ignores,
                            // so the chain stops there and the activity stays open.
                            if (response.isSuccessful()) {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                return new WeiXinInfoEntity(jsonObject);
                            } else {
                                return null;
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e,int id) {
                            //失败回调
                            finish();
                        }

                        @Override
                        public void onResponse(WeiXinInfoEntity response,int id) {
                            //成功返回调用方法
                            //缓存token等数据
                            if (response != null) {
                                FrameSharePreferenceUtil.saveObjectToSp(WXEntryActivity.this, "weixin_login", "weixin_info", response);
                                // The value stored under weixin_access_token is the save time in
                                // milliseconds as a string; the token itself lives in the saved
                                // entity.
                                FrameSharePreferenceUtil.saveStringToSp(WXEntryActivity.this, "weixin_login", "weixin_access_token", "" + System.currentTimeMillis());
                                // The profile request needs the access token and openid from this
                                // response, so it can only start here.
                                getWeiXinUserInfo(response);
                            }
                        }
                    });
                    break;
            }
        }
        // Runs for every response type, after any auth handling above has been started.
        super.onResp(resp);
    }

    /**
     * Chooses between logging in through WeChat and linking WeChat to the current account, based
     * on the login status at call time.
     */
    private void oneBtnLogin(final WeiXinInfoEntity weiXinInfoEntity) {
        //判断是否已经登录
        if (!EduYunClientApp.getInstance(WXEntryActivity.this).getLoginStatus()) {
            // Not logged in: the openid is looked up on the server first, so checkUser decides
            // between login and binding.
            checkUser(weiXinInfoEntity);
        } else {
            // Logged in: sends the openid together with the current uid so the server can link the
            // two.
            OneBtnLoginEntity.oneWeiXinBtnLogin(WXEntryActivity.this, 0, weiXinInfoEntity.getOpenid(), 0, BaseData.getInstance(this).uid, "", EduYunClientApp.getInstance(this).getLoginStatus(), "", new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
                @Override
                public void onResult(OneBtnLoginEntity result, String message) {
                    // The message is shown even when result is null, so the user sees the failure
                    // text.
                    EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(message);
                    if (result == null) {
                        return;
                    }
                    // Login status is read again when the result arrives, not reused from before
                    // the request.
                    if (EduYunClientApp.getInstance(WXEntryActivity.this).getLoginStatus()) {
                        //关联的情况下每次重新登陆都需要重新关联一次
                        if (result.res == 1) {
                            BaseData.getInstance(WXEntryActivity.this).weixin = AppKeyConfig.WECHAT_ID;
                        }
                        AccountSafeActivity.updateWXState(WXEntryActivity.this);
                    } else {
                        //缓存token,
                        TcpClient.saveToken(WXEntryActivity.this, result.token);
                        BaseData.getInstance(WXEntryActivity.this).setUid(result.uid);
                        BaseData.getInstance(WXEntryActivity.this).setAccount("" + result.uid);
                        // This activity implements Net_login.onLoginListener and is passed in;
                        // logon handles the login codes.
                        Net_login net_login = new Net_login(WXEntryActivity.this);
                        net_login.requestUserData(result.uid);
                    }
                }
            });
        }
    }

    //请求用户信息
    private void getWeiXinUserInfo(final WeiXinInfoEntity weiXinInfoEntity) {
        String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + weiXinInfoEntity.getAccess_token() + "&openid=" + weiXinInfoEntity.getOpenid();
        NetUtils.okGet(userInfoUrl, null, new Callback<WeiXinUserInfoEntity>() {
            @Override
            public WeiXinUserInfoEntity parseNetworkResponse(Response response,int id) throws Exception {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    return new WeiXinUserInfoEntity(jsonObject);
                } else {
                    return null;
                }
            }

            @Override
            public void onError(Call call, Exception e,int id) {
                //失败回调
            }

            @Override
            public void onResponse(WeiXinUserInfoEntity response,int id) {
                //成功返回调用方法
                if (response != null) {
                    // The profile is tagged with whatever uid BaseData holds at this moment.
                    response.setUid(BaseData.getInstance(WXEntryActivity.this).uid);
                    // Delete comes before insert so the fresh profile replaces the stored one.
                    WeiXinUserInfoEntityDBImpl.getInstance(WXEntryActivity.this).delete(response);
                    WeiXinUserInfoEntityDBImpl.getInstance(WXEntryActivity.this).insert(response);
                    // Login continues only after the profile is stored, so a missing profile stops
                    // the whole chain.
                    oneBtnLogin(weiXinInfoEntity);
                }
            }
        });
    }

    /**
     * Looks up whether the openid is bound to an account and acts on the uid the server returns.
     */
    private void checkUser(final WeiXinInfoEntity weiXinInfoEntity) {
        CheckUserExistsResult.CheckUserIsExist(this, 0, weiXinInfoEntity.getOpenid(), new CheckUserExistsResult.OnNetWorkResultListener<CheckUserExistsResult>() {
            @Override
            public void onResult(CheckUserExistsResult result, String message) {
                if (result != null) {
                    // A uid above 0 is a bound account and follows the same login steps as the
                    // logged-out branch of oneBtnLogin. A uid of 0 opens BindingAccountActivity,
                    // and a negative uid does nothing.
                    if (result.uid > 0) {
                        //缓存token,
                        TcpClient.saveToken(WXEntryActivity.this, result.token);
                        BaseData.getInstance(WXEntryActivity.this).setUid(result.uid);
                        BaseData.getInstance(WXEntryActivity.this).setAccount("" + result.uid);
                        Net_login net_login = new Net_login(WXEntryActivity.this);
                        net_login.requestUserData(result.uid);
                    } else if (result.uid == 0) {
                        //没绑定账号
                        Intent intent = new Intent(WXEntryActivity.this, BindingAccountActivity.class);
                        WXEntryActivity.this.startActivity(intent);
                    }
                } else {
                    // A null result only shows the server or network message.
                    EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(message);
                }
            }
        });
    }

    @Override
    public void logon(int error, String message) {
        switch (error) {
            case Net_login.LOGIN_SUCCESS:
                startActivity(new Intent(this, HomeFragmentActivity.class));
                finish();
                break;
            case Net_login.LOGIN_MESSAGE:
                EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(message);
                break;
            case Net_login.LOGIN_PARSE_ERROR:
                EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(getString(R.string.data_parsing_exception_i));
                break;
            case Net_login.LOGIN_NEED_PERFECT:
                Intent intent = new Intent(this, PerfectInfoActivity.class);
                // The login extra is true, marking the profile completion screen as reached from a
                // login.
                intent.putExtra("login", true);
                startActivity(intent);
                break;
            case Net_login.LOGIN_EASY_PASSWORD:
                ToastsActivity.easyPasswordOperate(this, message);
                break;
        }
    }
}
