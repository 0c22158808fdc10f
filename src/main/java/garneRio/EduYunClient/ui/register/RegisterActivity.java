/*
 * Registers a new account by phone in three server round trips. The code button sends the number
 * (subcommand 5), and a success reply starts a one-second countdown that keeps the button
 * disabled. The register button checks every field locally, then sends the phone and entered code
 * (6); a 0 result there sends the actual registration (30), and a positive id in its reply opens
 * PerfectInfoActivity. All three requests share tcpListener, which routes each result by the
 * subcommand it was sent with, and the phone and plain password travel as the request's Pair extra
 * from step 6 through to the final intent.
 */
package garneRio.EduYunClient.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseTitleActivity {

    /**
     * Must be checked before registration is sent; register stops with a prompt otherwise.
     */
    CheckBox agreeBox;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    /**
     * Requests a code, and while disabled doubles as the countdown display.
     */
    private Button codeButton;

    /**
     * 验证码倒计时的本地定时器消息id
     */
    private static final int NOT_CLICKABLE = 101010;

    /**
     * Seconds left in the code countdown; loaded from R.integer.verificationcode_length1 and
     * lowered by one on each tick.
     */
    int timeSec;
    /**
     * Created in onCreate on the main thread; it posts the delayed countdown ticks to itself.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Runs before init so mHandler exists before any click can start a countdown.
        getmHandler();
        init();
    }

    private void init() {
        agreeBox = findViewById(R.id.regester_img_check);
        phoneEdit = findViewById(R.id.register_phone);
        codeEdit = findViewById(R.id.please_enter_checkcode);
        pwdEdit = findViewById(R.id.setting_password);
        confirmPwdEdit = findViewById(R.id.please_confrim);
        codeButton = findViewById(R.id.register_next_step);

        findViewById(R.id.regester_text).setOnClickListener(mUnDoubleClickListener);//用户协议
        findViewById(R.id.register_cooperation).setOnClickListener(mUnDoubleClickListener);//点击协作
        findViewById(R.id.register_complete).setOnClickListener(mUnDoubleClickListener);//注册
        codeButton.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Entry point for the code button; the click handler has already trimmed the phone text.
     */
    private void getVerificationCode(final String phoneNumber) {
        //验证手机号格式
        if (unValidPhoneNumber(phoneNumber)) {
            return;
        }
        // Reached only when unValidPhoneNumber returned false, so no request goes out for a
        // rejected number.
        requestGetVerificationCode(phoneNumber);
    }

    /**
     * The checks run in a fixed order, and the first failure shows its prompt and returns, so the
     * user sees one problem at a time; only when every check passes is the code sent to the
     * server.
     */
    private void register(final String phoneNumber, final String pwd, final String pwdConfirm) {
        //手机号有效性检查
        if (unValidPhoneNumber(phoneNumber)) {
            return;
        }
        String verificationCode = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verificationCode)) {
            showMessage(R.string.hint_verification_code_input_please);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showMessage(R.string.tips_password_please_input_pwd);
            return;
        }
        // Both bounds are inclusive on the trimmed text: 5 characters is rejected, 6 and 16 pass,
        // and 17 is rejected.
        if (pwd.length() < 6 || pwd.length() > 16) {
            showMessage(R.string.tips_password_length);
            return;
        }
        if (TextUtils.isEmpty(pwdConfirm)) {
            showMessage(R.string.tips_password_please_input_pwd_sure);
            return;
        }
        if (!pwd.equals(pwdConfirm)) {
            showMessage(R.string.tips_password_two_not_same);
            return;
        }
        // Tested on the confirmation, which at this point equals pwd.
        if (StringFormatUtil.isEasyPwd(pwdConfirm)) {//是否有简单密码
            showMessage(R.string.tips_password_easy_reset);
            return;
        }
        if (!agreeBox.isChecked()) {
            showMessage(R.string.tips_please_agree);
            return;
        }
        // The code check comes first; registration itself is requested only from the reply to this
        // check.
        requestCheckVerificationCode(phoneNumber, verificationCode, pwd);


    }

    //获取验证码请求
    private void requestGetVerificationCode(final String phoneNumber) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", 0);
            jo.put("tel", phoneNumber);
            jo.put("type", 0);
            // Subcommand 5 is what tcpListener matches to route the reply to
            // onResponseGetVerificationCode; no loading indicator is shown here, though
            // dismissLoad still runs on the reply.
            new TcpClient(this, 3, 5, jo.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //校验验证码
    private void requestCheckVerificationCode(final String phoneNumber, final String verificationCode, final String pwd) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", 0);
            jo.put("tel", phoneNumber);
            jo.put("validate_code", verificationCode);
            jo.put("type", 0);

            // 验证成功后直接进入注册流程，手机号和密码随请求一起携带
            showLoad();
            // The Pair rides along as the result's extra, so onResponseCheckVerificationCode
            // recovers the phone and password without reading the fields again.
            new TcpClient(this, 3, 6, jo.toString(), new Pair<String, String>(phoneNumber, pwd), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //注册请求
    private void requestRegister(final String phoneNumber, final String pwd) {
        try {
            JSONObject jo = new JSONObject();
            // The phone goes out as a JSON number rather than text, and the password only as the
            // output of MD5Encrypt; the plain password stays in the Pair for the next screen.
            jo.put("tel", Long.parseLong(phoneNumber));
            jo.put("pwd", EduYunClientApp.MD5Encrypt(pwd));
            showLoad();
            new TcpClient(this, 3, 30, jo.toString(), new Pair<String, String>(phoneNumber, pwd), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the handler, stores it in mHandler and also returns it; onCreate calls this only for
     * the stored handler.
     */
    public Handler getmHandler() {
        mHandler = new Handler() {
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Only countdown ticks are acted on; messages with any other id pass through
                // dispatchMessage untouched.
                if (msg.what == NOT_CLICKABLE)
                    onLocalTimer();
            }
        };
        return mHandler;
    }

    /**
     * Handles one tick while time remains, it lowers timeSec, shows it and queues the next tick;
     * the tick that finds 0 restores the button as a re-send option and queues nothing. A start
     * value of 3 shows 3s, 2s, 1s, 0s, and the button is re-enabled about four seconds after the
     * code was sent.
     */
    private void onLocalTimer() {
        if (timeSec > 0) {
            --timeSec;
            codeButton.setText(timeSec + "s");
            mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
        } else {
            codeButton.setEnabled(true);
            codeButton.setTextColor(getResources()
                    .getColor(R.color.app_common_color));
            codeButton.setText(R.string.re_gain);
        }
    }

    /**
     * The Pair cast relies on the extra set in requestCheckVerificationCode; any failure there is
     * only logged.
     */
    private void onResponseCheckVerificationCode(TcpResult factory) {
        try {
            JSONObject jo = new JSONObject(factory.getContent());

            // optInt gives 0 when res is missing, which takes the correct-code branch; negative
            // values carry a server message, and positive ones mean a wrong code.
            int res = jo.optInt("res");
            if (res == 0) { //验证码正确
                try {
                    Pair<String, String> pair = (Pair<String, String>) factory.getExtend();
                    requestRegister(pair.first, pair.second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (res < 0) { //服务器返回的错误信息
                showMessage(jo.optString("message"));
            } else { //验证码错误
                showMessage(R.string.tips_verification_code_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onResponseGetVerificationCode(TcpResult tf) {
        try {
            JSONObject jo = new JSONObject(tf.getContent());
            // Values not listed, including any above 1, show nothing; a missing res reads as 0,
            // the invalid-number case.
            int res = jo.optInt("res");
            switch (res) {
                case -3:    //验证码发送失败
                    showMessage(R.string.tips_verification_code_send_fail);
                    break;
                case -2:    //用户已存在
                    showPhoneExists();
                    break;
                case -1:    //操作频繁
                    showMessage(R.string.tips_frequent_operation);
                    break;
                case 0:     //电话号码有误
                    showMessage(R.string.tips_un_valid_phone_num);
                    break;
                case 1:     //验证码发送成功
                    refreshUiForGetVerificationCode();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is a bare number, not JSON. Values above 1 are taken as the new account id, -1
     * through -14 map to fixed prompts, and anything else, including 0 and 1, shows the generic
     * message with the value: a body of "0" gives tips_other_error_index formatted with 0.
     */
    private void onResponseRegister(TcpResult factory) {
        if (factory.isSuccessed()) {
            String content = factory.getContent();
            try {
                // A body that is not a number throws here and is only logged, so the user sees no
                // message.
                final long res = Long.parseLong(content);
                if (res > 1) {
                    showMessage(R.string.tips_register_success);
                    Pair<String, String> pair = (Pair<String, String>) factory.getExtend();
                    Intent i = new Intent();
                    // The next screen receives the id plus the phone and plain password from the
                    // Pair; finish then removes this screen from the back stack.
                    i.putExtra("res", res);
                    i.putExtra("phone", pair.first);
                    i.putExtra("pwd", pair.second);
                    i.setClass(this, PerfectInfoActivity.class);
                    startActivity(i);
                    finish();
                } else if (res == -1) {
                    showMessage(R.string.tips_no_id_to);
                } else if (res == -2) {
                    showMessage(R.string.tips_user_not_exist);
                } else if (res == -3) {
                    showMessage(R.string.tips_pwd_error);
                } else if (res == -4) {
                    showMessage(R.string.tips_account_lock);
                } else if (res == -5) {
                    showPhoneExists();
                } else if (res == -6) {
                    showMessage(R.string.tips_phone_number_has_in_system);
                } else if (res == -7) {
                    showMessage(R.string.tips_tel_error);
                } else if (res == -8) {
                    showMessage(R.string.tips_verification_code_error);
                } else if (res == -9) {
                    showMessage(R.string.tips_verify_code_error);
                } else if (res == -10) {
                    showMessage(R.string.tips_modify_info_error);
                } else if (res == -11) {
                    showMessage(R.string.tips_email_exist);
                } else if (res == -12) {
                    showMessage(R.string.tips_old_pwd_error);
                } else if (res == -13) {
                    showMessage(R.string.tips_empower_exist);
                } else if (res == -14) {
                    showMessage(R.string.tips_empower_no);
                } else {
                    showMessage(getString(R.string.tips_other_error_index, res));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showMessage(factory.getContent());
        }
    }

    //获取验证码后刷新UI
    protected void refreshUiForGetVerificationCode() {
        // Once a code is sent the phone field can no longer be edited, and the button stays
        // disabled until onLocalTimer counts down to zero.
        phoneEdit.setEnabled(false);
        codeButton.setEnabled(false);

        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setText(timeSec + "s");
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        // The first tick is posted one second out, so the starting value stays on screen for a
        // full second.
        mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
    }


    /**
     * 提示用户手机号被占用
     */
    private void showPhoneExists() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_phone_number_has_in_system))
                .setClose(getString(R.string.got_it), null)
                .showclose();
    }

    /**
     * Serves all three requests. dismissLoad runs first on every result, and a failed transport
     * shows its content. Successful results are routed by subcommand, and any other subcommand is
     * ignored.
     */
    onTcpListener tcpListener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult factory) {
            dismissLoad();
            if (!factory.isSuccessed()) {
                showMessage(factory.getContent());
            } else {
                switch (factory.getSubcommond()) {
                    case 5:
                        onResponseGetVerificationCode(factory);
                        break;
                    case 6:
                        onResponseCheckVerificationCode(factory);
                        break;
                    case 30:
                        onResponseRegister(factory);
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending ticks so no queued onLocalTimer touches the views after the activity is
        // destroyed.
        mHandler.removeMessages(NOT_CLICKABLE);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_register);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Clicks are routed by view id; the code and register buttons read and trim the fields at
        // the moment of the click.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.register_cooperation:  //协作
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this, RegestercptionActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.regester_text:  //用户协议
                        ActivityWebIntentData intentData = new ActivityWebIntentData();
                        // The agreement page is loaded from the app's bundled assets.
                        intentData.url = "file:///android_asset/protocol.html";
                        intentData.title = getString(R.string.user_services_and_privacy_agreement);
                        WebViewActivity.webActivity(RegisterActivity.this, intentData);
                        break;
                    case R.id.register_next_step:
                        getVerificationCode(phoneEdit.getText().toString().trim());
                        break;
                    case R.id.register_complete:
                        register(phoneEdit.getText().toString().trim(), pwdEdit.getText().toString().trim(),
                                confirmPwdEdit.getText().toString().trim());
                        break;
                }
            }
        };
    }

}
