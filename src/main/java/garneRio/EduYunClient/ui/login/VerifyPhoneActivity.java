/*
 * Verifies a phone number by SMS code so a WeChat one-tap login can finish for an account
 * identified by uid. The "tel" and "uid" extras are read in onCreate. The code button requests an
 * SMS and starts a one-second countdown that runs through mHandler, with timeSec shared between
 * refreshUiForGetVerificationCode and onLocalTimer. The next button sends the typed code, the
 * stored WeChat openid and uid to the server. On success it saves the token and uid and calls
 * Net_login.requestUserData, and logon then routes the login outcome.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.OneBtnLoginEntity;
import garneRio.EduYunClient.model.SendValidatecodeEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;

/**
 * 微信一键登录时，通过短信验证码验证手机号
 */
public class VerifyPhoneActivity extends BaseTitleActivity implements Net_login.onLoginListener {

    /**
     * Requests the SMS and also shows the countdown text while it is disabled.
     */
    private Button codeButton;
    /**
     * Parsed from a string extra, so a missing or non-numeric "tel" makes Long.valueOf throw
     * NumberFormatException.
     */
    private long tel;
    /**
     * Falls back to 0 when the launching intent carries no "uid".
     */
    private long uid;
    private EditText mEdit_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        // Must run before any countdown message is posted, since it assigns mHandler.
        getmHandler();
        tel = Long.valueOf(getIntent().getStringExtra("tel"));
        uid = getIntent().getLongExtra("uid", 0);

        // Both buttons share one listener, and getUnDoubleClickListener dispatches on the view id.
        findViewById(R.id.btn_next).setOnClickListener(mUnDoubleClickListener);
        mEdit_code = (EditText) findViewById(R.id.please_enter_checkcode);
        codeButton = (Button) findViewById(R.id.register_next_step);
        codeButton.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.str_verify_phone));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_next:
                        // Trimming makes a whitespace-only entry count as empty.
                        String strCode = mEdit_code.getText().toString().trim();
                        if (StringFormatUtil.isStringEmpty(strCode)) {
                            showMessage(R.string.hint_verification_code_input_please);
                            return;
                        }
                        showLoad();
                        // The WeChat profile saved under "weixin_login"/"weixin_info" supplies the
                        // openid that identifies the account.
                        WeiXinInfoEntity weiXinInfoEntity = (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(VerifyPhoneActivity.this, "weixin_login", "weixin_info");
                        // Arguments are (context, 0, openid, phone, uid, code, login status,
                        // password); this flow passes phone 0 and an empty password, and only uid
                        // and code identify the user.
                        OneBtnLoginEntity.oneWeiXinBtnLogin(VerifyPhoneActivity.this,0, weiXinInfoEntity.getOpenid(), 0, uid, strCode, EduYunClientApp.getInstance(VerifyPhoneActivity.this).getLoginStatus(), "", new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
                            @Override
                            public void onResult(OneBtnLoginEntity mLoginData, String message) {
                                // The loader is dismissed before branching, so it closes on
                                // success and failure alike.
                                dismissLoad();
                                if (mLoginData != null) {
                                    showMessage(message);

                                    // The token is persisted first, then uid is stored both as the
                                    // uid and as the account string.
                                    TcpClient.saveToken(VerifyPhoneActivity.this, mLoginData.token);

                                    BaseData.getInstance(VerifyPhoneActivity.this).setUid(mLoginData.uid);
                                    BaseData.getInstance(VerifyPhoneActivity.this).setAccount(mLoginData.uid + "");
                                    // This activity implements Net_login.onLoginListener, and
                                    // logon receives the result codes of requestUserData.
                                    Net_login net_login = new Net_login(VerifyPhoneActivity.this);
                                    net_login.requestUserData(mLoginData.uid);
                                } else {
                                    showMessage(message);
                                }
                            }
                        });
                        break;
                    case R.id.register_next_step://获取验证码
                        requestGetVerificationCode(tel);
                        break;
                }
            }
        };
    }
    /*获取验证码*/
    private void requestGetVerificationCode(long tel) {
        // The matching dismissLoad runs in the callback.
        showLoad();
        SendValidatecodeEntity.sendVaildateCode(VerifyPhoneActivity.this, tel, new CheckUserExistsResult.OnNetWorkResultListener<SendValidatecodeEntity>() {
            @Override
            public void onResult(SendValidatecodeEntity mSendValidatecode, String message) {
                // The server message is always shown, and a more specific tip from the switch may
                // follow it.
                showMessage(message);
                dismissLoad();

                if (mSendValidatecode != null) {
                    // Only res 1 starts the countdown. Any value not listed only shows the server
                    // message.
                    switch (mSendValidatecode.res) {
                        case -3:
                            showMessage(R.string.tips_verification_code_send_fail);
                            break;
                        case -2:
                            showPhoneExists();
                            break;
                        case -1:
                            showMessage(R.string.tips_frequent_operation);
                            break;
                        case 0:
                            showMessage(R.string.tips_un_valid_phone_num);
                            break;
                        case 1:
                            refreshUiForGetVerificationCode();
                            break;
                    }
                }
            }
        });
    }


    /**
     * Seconds left on the countdown, set by refreshUiForGetVerificationCode and decremented by
     * onLocalTimer.
     */
    int timeSec;
    /**
     * The what value that marks a countdown tick message.
     */
    private static final int NOT_CLICKABLE = 101010;

    protected void refreshUiForGetVerificationCode() {
        codeButton.setEnabled(false);
        // With a resource value of 3 the button reads 3s, then 2s, 1s and 0s one second apart, and
        // it is re-enabled on the fourth tick.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setText(timeSec + "s");
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
    }

    /**
     * 提示手机号已存在
     */
    private void showPhoneExists() {
        // The dialog has only a close button, and its null listener means closing it does nothing
        // more.
        CommonDialog.Build(this).setMessage(getString(R.string.tips_phone_number_has_in_system)).setClose(getString(R.string.got_it), null).showclose();
    }


    Handler mHandler;

    //倒计时期间获取验证码的按钮不可点击，倒计时结束后又变成可点击
    private void onLocalTimer() {
        // The chain ends here because no further tick is posted.
        if (timeSec <= 0) {
            codeButton.setEnabled(true);
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
            codeButton.setText(R.string.re_gain);
        } else {
            timeSec -= 1;
            codeButton.setText(timeSec + "s");
            // Each tick posts the next, so the chain runs until timeSec reaches 0 or onDestroy
            // removes the pending message.
            mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
        }
    }

    public Handler getmHandler() {
        // Bound to the main looper, so onLocalTimer touches the button on the UI thread.
        return mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // The default dispatch runs first, and the tick is then handled by checking
                // msg.what.
                super.dispatchMessage(msg);
                if (msg.what == NOT_CLICKABLE) {
                    onLocalTimer();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops onLocalTimer from updating views after the activity is
        // destroyed.
        mHandler.removeMessages(NOT_CLICKABLE);
        super.onDestroy();
    }

    @Override
    public void logon(int i, String message) {
        switch (i) {
            case Net_login.LOGIN_SUCCESS://登录成功
                startActivity(new Intent(VerifyPhoneActivity.this, HomeFragmentActivity.class));
                // Finishing keeps Back from returning to this screen after login.
                finish();
                break;
            case Net_login.LOGIN_PARSE_ERROR://解析错误
                showMessage(R.string.data_parsing_exception_i);
                break;
            case Net_login.LOGIN_MESSAGE://显示返回的信息
                showMessage(message);
                break;
            case Net_login.LOGIN_EASY_PASSWORD://易密码操作
                easyPasswordOperate(message);
                break;
            case Net_login.LOGIN_NEED_PERFECT://需要完善信息
                // The "login" flag is passed on to the profile screen, and this activity is not
                // finished here.
                Intent intent = new Intent(this, PerfectInfoActivity.class);
                intent.putExtra("login", true);
                startActivity(intent);
                break;
        }
    }
}
