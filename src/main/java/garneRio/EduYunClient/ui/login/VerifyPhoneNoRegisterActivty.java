/*
 * Handles the branch of WeChat one-tap login where the phone is not yet registered: the user
 * enters an SMS code and sets a password. The "tel" extra is shown masked in a hint and is also
 * used to request the code. A countdown runs through mHandler and the shared timeSec. On submit
 * the code and password are checked, the password is MD5-hashed, and the hash goes to the server
 * together with the phone and the WeChat openid. On success the token, uid and hash are stored and
 * Net_login.requestUserData is called, and logon routes its outcome.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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
 * 微信一键登录时手机号未注册的验证页面，需要用户输入验证码并设置密码
 */
public class VerifyPhoneNoRegisterActivty extends BaseTitleActivity implements Net_login.onLoginListener{
    /**
     * mEdit_code holds the SMS code and mEdit_pwd holds the new password.
     */
    private EditText mEdit_pwd, mEdit_code;

    private Button codeButton;
    /**
     * Boxed, and unboxed wherever it is passed as a long.
     */
    private Long tel;
    private TextView mTextView;
    private ImageButton ib_pwd;
    /**
     * Starts false, so the password begins masked, and each tap on ib_pwd flips it.
     */
    private boolean display_pwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_no_register);
        // Must come before any countdown message, because it assigns mHandler.
        getmHandler();
        // A missing or non-numeric "tel" makes Long.valueOf throw NumberFormatException.
        tel = Long.valueOf(getIntent().getStringExtra("tel"));

        findViewById(R.id.btn_next).setOnClickListener(mUnDoubleClickListener);
        codeButton = (Button) findViewById(R.id.register_next_step);
        mTextView = (TextView) findViewById(R.id.textView);
        // The hint keeps digits 0-2 and 7-10. For example 13800001234 gives "138" and "1234".
        // Fewer than 11 digits makes substring throw StringIndexOutOfBoundsException.
        String strTel = String.valueOf(tel);
        String tel1 = strTel.substring(0, 3);
        String tel2 = strTel.substring(7, 11);
        mTextView.setText(getResources().getString(R.string.binding_phone_tip, tel1, tel2));
        ib_pwd = (ImageButton) findViewById(R.id.iv_password);

        mEdit_code = (EditText) findViewById(R.id.please_enter_checkcode);
        mEdit_pwd = (EditText) findViewById(R.id.please_enter_password);
        ib_pwd.setOnClickListener(mUnDoubleClickListener);
        codeButton.setOnClickListener(mUnDoubleClickListener);

    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps onLocalTimer from running after the activity is
        // destroyed.
        mHandler.removeMessages(NOT_CLICKABLE);
        super.onDestroy();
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
                    case R.id.iv_password:
                        if (!display_pwd) {
                            display_pwd = true;
                            // Makes the typed password readable as plain text.
                            mEdit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            ib_pwd.setBackgroundResource(R.drawable.hidepassword);
                            // Puts the cursor back at the end of the text after the input type
                            // changes.
                            mEdit_pwd.setSelection(mEdit_pwd.getText().length());
                        } else {
                            display_pwd = false;
                            // Switches back to masked entry.
                            mEdit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            ib_pwd.setBackgroundResource(R.drawable.showpassword);
                            mEdit_pwd.setSelection(mEdit_pwd.getText().length());
                        }
                        break;
                    case R.id.btn_next://注册并绑定手机
                        // This holds the text of the code field, not a phone number.
                        final String mPhoneStr = mEdit_code.getText().toString().trim();
                        final String mPasswordStr = mEdit_pwd.getText().toString().trim();
                        // The checks run in order (code present, password present, minimum
                        // length), and only the first failure is reported.
                        if (StringFormatUtil.isStringEmpty(mPhoneStr)) {
                            showMessage(R.string.hint_verification_code_input_please);
                            return;
                        }
                        if (StringFormatUtil.isStringEmpty(mPasswordStr)) {
                            showMessage(R.string.tips_password_please_input_pwd);
                            return;
                        }
                        // If the resource minimum is 6, a five-character password such as "abc12"
                        // is rejected.
                        if (mPasswordStr.length() < getResources().getInteger(R.integer.password_length_min)) {
                            showMessage(R.string.tips_password_length);
                            return;
                        }
                        showLoad();
                        // Only this hash is sent, saved and handed to Net_login. Because of the
                        // trim, leading or trailing spaces do not affect it.
                        final String pwd = EduYunClientApp.MD5Encrypt(mPasswordStr);
                        WeiXinInfoEntity weiXinInfoEntity = (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(VerifyPhoneNoRegisterActivty.this, "weixin_login", "weixin_info");
                        // Unlike VerifyPhoneActivity, this sends the phone number with uid 0, plus
                        // the password hash.
                        OneBtnLoginEntity.oneWeiXinBtnLogin(VerifyPhoneNoRegisterActivty.this, 0, weiXinInfoEntity.getOpenid(), tel, 0, mPhoneStr, EduYunClientApp.getInstance(VerifyPhoneNoRegisterActivty.this).getLoginStatus(), pwd, new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
                            @Override
                            public void onResult(OneBtnLoginEntity mLoginData, String message) {
                                dismissLoad();
                                if (mLoginData != null) {
                                    showMessage(message);

                                    // The token is persisted first, then uid is stored as both uid
                                    // and account string.
                                    TcpClient.saveToken(VerifyPhoneNoRegisterActivty.this, mLoginData.token);

                                    BaseData.getInstance(VerifyPhoneNoRegisterActivty.this).setUid(mLoginData.uid);
                                    BaseData.getInstance(VerifyPhoneNoRegisterActivty.this).setAccount(mLoginData.uid + "");
                                    // The saved hash is the same value that is given to Net_login
                                    // next.
                                    BaseData.getInstance(VerifyPhoneNoRegisterActivty.this).SaveAccount(pwd);
                                    Net_login net_login = new Net_login(VerifyPhoneNoRegisterActivty.this);
                                    // The password is set before requestUserData, so that request
                                    // has the hash available.
                                    net_login.password = pwd;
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
        SendValidatecodeEntity.sendVaildateCode(VerifyPhoneNoRegisterActivty.this, tel, new CheckUserExistsResult.OnNetWorkResultListener<SendValidatecodeEntity>() {
            @Override
            public void onResult(SendValidatecodeEntity mSendValidatecode, String message) {
                // The server message is always shown, and the switch may add a more specific tip.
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
     * Seconds remaining, shared by refreshUiForGetVerificationCode and onLocalTimer.
     */
    int timeSec;
    /**
     * The what value of a countdown tick.
     */
    private static final int NOT_CLICKABLE = 101010;

    protected void refreshUiForGetVerificationCode() {
        codeButton.setEnabled(false);
        // With a resource value of 3 the button shows 3s, 2s, 1s and 0s, then it is re-enabled one
        // second later.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setText(timeSec + "s");
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        // The first tick arrives one second after the button switches to the countdown.
        mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
    }

    /**
     * 提示手机号已存在
     */
    private void showPhoneExists() {
        // The dialog has a single close button with no listener, so dismissing it only closes the
        // dialog.
        CommonDialog.Build(this).setMessage(getString(R.string.tips_phone_number_has_in_system)).setClose(getString(R.string.got_it), null).showclose();
    }


    Handler mHandler;

    public Handler getmHandler() {
        // The no-argument Handler binds to the looper of the creating thread, which is the UI
        // thread because onCreate calls this.
        return mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (msg.what == NOT_CLICKABLE) {
                    onLocalTimer();
                }
            }
        };
    }

    //倒计时期间获取验证码的按钮不可点击，倒计时结束后又变成可点击
    private void onLocalTimer() {
        // The chain stops here because no new tick is posted.
        if (timeSec <= 0) {
            codeButton.setEnabled(true);
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
            codeButton.setText(R.string.re_gain);
        } else {
            timeSec -= 1;
            codeButton.setText(timeSec + "s");
            // Each tick schedules the next one until timeSec reaches 0.
            mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
        }
    }

    @Override
    public void logon(int i, String message) {
        switch (i) {
            case Net_login.LOGIN_SUCCESS://登录成功
                startActivity(new Intent(VerifyPhoneNoRegisterActivty.this, HomeFragmentActivity.class));
                // Finishing removes this screen from the back stack once login succeeds.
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
                Intent intent = new Intent(this, PerfectInfoActivity.class);
                // The profile screen is flagged as part of login, and this activity stays open
                // beneath it.
                intent.putExtra("login", true);
                startActivity(intent);
                break;
        }
    }
}
