/*
 * Runs a three-step password recovery screen over the TCP client: request a verification code,
 * check it, then submit a new password. Each step sends a JSON body as command 3 with its own
 * subcommand, and the shared tcpListener routes each reply by subcommand to the matching handler.
 * The uid, phoneString and codeString fields carry state from one step to the next. A successful
 * code check swaps the phone layout for the password layout. Handler message 1111 drives a
 * one-second countdown on the code button, and onDestroy cancels it.
 */
package garneRio.EduYunClient.ui.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;

/**
 * 找回密码
 */
public class PasswordActivity extends BaseTitleActivity {
    LinearLayout phoneLayout, passwordLayout;
    EditText phoneEdit, codeEdit, firstPwd, secondPwd;
    Button codeButton, nextButton, finishButton;

    /**
     * Seconds left in the resend countdown; when it reaches 0, the code button is re-enabled on
     * the next tick.
     */
    int timeSec;
    /**
     * Sent as "type" in every request: 1 when no uid extra was passed, otherwise 2.
     */
    int type;
    /**
     * Starts as the uid extra. A successful code check overwrites it with the returned uid, which
     * the password request then sends.
     */
    long uid;
    String phoneString, codeString;
    Handler mHandler;

    BaseData bData;
    /**
     * Read from the "isLogonUI" extra, default true. When false, the account identifier comes from
     * BaseData instead of the phone field.
     */
    boolean isLoginUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // Must run before any timer message is posted, because startTimer and onDestroy both use
        // mHandler.
        getmHandler();
        bData = BaseData.getInstance(this);
        uid = getIntent().getLongExtra("uid", 0);
        isLoginUi = getIntent().getBooleanExtra("isLogonUI", true);
        if (uid == 0) {
            type = 1;
        } else {
            type = 2;
        }
        init();
    }

    /**
     * Shared by the code field and later by both password fields. Each change re-reads all three
     * fields: next is enabled when the trimmed code is non-blank, and finish when both trimmed
     * passwords are non-blank.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String code = codeEdit.getText().toString().trim();
            String pwd1 = firstPwd.getText().toString().trim();
            String pwd2 = secondPwd.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                nextButton.setBackgroundResource(R.drawable.selector_common_button_3);
                nextButton.setEnabled(false);
            } else {
                nextButton.setBackgroundResource(R.drawable.selector_common_button_2);
                nextButton.setEnabled(true);
            }
            if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_3);
                finishButton.setEnabled(false);
            } else {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_2);
                finishButton.setEnabled(true);
            }
        }
    };

    private void init() {
        phoneLayout = findViewById(R.id.phone_layout);
        passwordLayout = findViewById(R.id.password_layout);
        phoneEdit = findViewById(R.id.tel_edit);
        codeEdit = findViewById(R.id.code_edit);
        firstPwd = findViewById(R.id.first_password);
        secondPwd = findViewById(R.id.second_password);

        codeButton = findViewById(R.id.code_button);
        codeButton.setOnClickListener(mUnDoubleClickListener);

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(mUnDoubleClickListener);
        finishButton = findViewById(R.id.finish);
        finishButton.setOnClickListener(mUnDoubleClickListener);
        // Only the code field is watched at first; the password fields are attached after a
        // successful code check.
        codeEdit.addTextChangedListener(watcher);

        //未通过验证，点击下一步禁用
        nextButton.setEnabled(false);
        phoneEdit.setHint(R.string.please_input_phone_or_id);
        // Outside the login screen with a stored phone, the field is locked and prefilled.
        // Personal accounts (id_userType 2) show the uid; other accounts show the masked phone, or
        // the uid when the stored phone is "0".
        if (!isLoginUi&&!TextUtils.isEmpty(bData.tel)){
            phoneEdit.setFocusable(false);
            phoneEdit.setEnabled(false);
            if (bData.id_userType==2){
                //个人账号
                phoneEdit.setText(bData.uid+"");
            }else{
                if (!bData.tel.equals("0")){
                    String tel=StringFormatUtil.getHidePhone(bData.tel);
                    phoneEdit.setText(tel);
                }else{
                    //为0时，取id
                    phoneEdit.setText(bData.uid+"");
                }
            }

        }
    }

    //密码找回
    private final int TYPE_NETWORK_EDIT = 7;
    //验证码验证
    private final int TYPE_NETWORK_CHECK = 6;
    //获取验证码
    private final int TYPE_NETWORK_VERIFICATION = 5;

    /**
     * 请求验证码
     */
    private void requestGetVerificationCode() {
        try {
            JSONObject sendObj = new JSONObject();
            sendObj.put("uid", uid);

            // The "tel" value follows the same source rules as getVerificationCode: the personal
            // account's uid, the phoneString taken from BaseData, or the raw field text on the
            // login screen.
            if (!isLoginUi) {
                if (bData.id_userType == 2) {
                    sendObj.put("tel", bData.uid);
                } else {
                    sendObj.put("tel", phoneString);
                }
            } else {
                sendObj.put("tel", phoneEdit.getText().toString());
            }

            sendObj.put("type", type);
            // No loading indicator is shown here, unlike the check and edit requests, so the reply
            // handler does not dismiss one.
            TcpClient tcpClient = new TcpClient(this, 3, TYPE_NETWORK_VERIFICATION, sendObj.toString(), tcpListener);
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查验证码
     */
    private void requestCheckVerificationCode() {
        try {
            JSONObject sendObj = new JSONObject();
            sendObj.put("uid", uid);
            if (!isLoginUi) {
                if (bData.id_userType == 2) {
                    sendObj.put("tel", bData.uid);
                } else {
                    sendObj.put("tel", phoneString);
                }
            } else {
                sendObj.put("tel", phoneEdit.getText().toString());
            }
            sendObj.put("validate_code", codeString);
            sendObj.put("type", type);
            // Paired with dismissLoad in onNetworkResponseCheckVerificationCode.
            showLoad();
            TcpClient tcpClient = new TcpClient(this, 3, TYPE_NETWORK_CHECK, sendObj.toString(), tcpListener);
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码找回
     */
    private void requestEditPassword(String pwd) {
        // editPassword already rejects empty input; this guard covers direct calls.
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        try {
            JSONObject sendObj = new JSONObject();
            sendObj.put("uid", uid);
            sendObj.put("type", type);
            // Only the MD5Encrypt result is sent, not the plain text. The request uses whatever
            // uid the code check stored.
            sendObj.put("pwd_new", EduYunClientApp.MD5Encrypt(pwd));
            showLoad();
            TcpClient tcpClient = new TcpClient(this, 3, TYPE_NETWORK_EDIT, sendObj.toString(), tcpListener);
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new Handler on the calling thread's looper and replaces mHandler;
     * onCreate calls it once on the main thread.
     */
    public Handler getmHandler() {
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case 1111:
                        onLocalTimer();
                        break;
                }
            }
        };
        return mHandler;
    }

    /**
     * timer，开始倒计时
     */
    private void startTimer() {
        // Disables the button for the countdown, whose length comes from the
        // verificationcode_length1 resource. With a value of 60, for example, the button shows
        // 60s, then one second less per tick.
        codeButton.setEnabled(false);
        //无法接收到验证码时，重新获取验证码时间
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(timeSec + "s");
        mHandler.sendEmptyMessageDelayed(1111, 1000);
    }

    private void onLocalTimer() {
        // Each tick either stops at 0 and restores the button, or decrements and reposts itself
        // one second later. The chain continues until timeSec reaches 0.
        if (timeSec <= 0) {
            codeButton.setEnabled(true);
            codeButton.setText(R.string.re_gain);
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
        } else {
            timeSec--;
            codeButton.setText(timeSec + "s");
            mHandler.sendEmptyMessageDelayed(1111, 1000);
        }
    }

    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // Replies are routed by subcommand, matching the value each request passed to
            // TcpClient; other subcommands are ignored.
            switch (result.getSubcommond()) {
                case TYPE_NETWORK_EDIT:
                    onNetworkResponseEditPassword(result);
                    break;
                case TYPE_NETWORK_CHECK:
                    onNetworkResponseCheckVerificationCode(result);
                    break;
                case TYPE_NETWORK_VERIFICATION:
                    onNetworkResponseGetVerification(result);
                    break;
            }
        }
    };

    //-2用户不存在,-1修改失败,0密码过于简单,1修改成功
    private void onNetworkResponseEditPassword(TcpResult result) {

        dismissLoad();
        if (result.isSuccessed()) {
            try {
                String content = result.getContent();
                JSONObject resultObj = new JSONObject(content);
                int res = resultObj.optInt("res");
                // A missing res reads as 0 through optInt, so it is handled like a too-simple
                // password.
                switch (res) {
                    case -2:
                        showMessage(R.string.tips_user_not_exist);
                        finish();
                        break;
                    case -1:
                        toastModifyFail();
                        finish();
                        break;
                    // Keeps the screen open and clears both password fields so another password
                    // can be entered.
                    case 0:
                        showMessage(R.string.tips_password_easy);
                        firstPwd.setText("");
                        secondPwd.setText("");
                        break;
                    case 1:
                        toastModifySuccess();
                        goLoginActivity();
                        break;
                    default:
                        // Any other code closes the screen.
                        finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(result.getContent());
        }
    }

    //验证码验证：res等于0，验证通过，小于0提醒用户，大于0验证码错误或失效
    private void onNetworkResponseCheckVerificationCode(TcpResult result) {
        dismissLoad();
        if (result.isSuccessed()) {
            try {
                JSONObject jsonReq = new JSONObject(result.getContent());
                // A missing res defaults to 3 and is treated as a wrong or expired code.
                int res = jsonReq.optInt("res", 3);
                if (res == 0) {
                    // Replaces the uid used by the edit step. optInt reads it as an int, and a
                    // missing value gives 0.
                    uid = jsonReq.optInt("uid", 0);
                    phoneLayout.setVisibility(View.GONE);
                    // Moving the watcher from the code field to the password fields switches what
                    // it validates. finish starts disabled until both password fields are filled.
                    codeEdit.removeTextChangedListener(watcher);
                    passwordLayout.setVisibility(View.VISIBLE);
                    firstPwd.addTextChangedListener(watcher);
                    secondPwd.addTextChangedListener(watcher);
                    //密码不为空才能够点击
                    finishButton.setEnabled(false);
                    setTitleMiddle(R.string.str_set_pwd);
                } else if (res < 0) {
                    String message = jsonReq.optString("message");
                    showMessage(message);
                } else {
                    showMessage(R.string.tips_verification_code_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(result.getContent());
        }
    }

    private void onNetworkResponseGetVerification(TcpResult result) {
        if (result.isSuccessed()) {
            try {
                String content = result.getContent();
                JSONObject resultObj = new JSONObject(content);
                // A missing res defaults to -3 and falls into the default branch.
                int res = resultObj.optInt("res", -3);
                // The countdown starts for every code except 0, including failures. The default
                // case then sets timeSec to 0, so the first tick one second later re-enables the
                // button. For -4, the dialog resets the button and removes the pending tick.
                if (res != 0) {
                    startTimer();
                }

                switch (res) {
                    case 1:
                        // On the login screen the identifier field is locked once a code has been
                        // sent.
                        if (isLoginUi){
                            phoneEdit.setEnabled(false);
                        }
                        showMessage(R.string.tips_verification_code_send_success);
                        break;
                    case 0:
                        if (!isLoginUi) {
                            if (bData.id_userType == 2) {
                                showMessage(R.string.tips_un_valid_id);
                            } else {
                                showMessage(R.string.tips_un_valid_phone_num);
                            }
                        } else {
                            showMessage(R.string.tips_un_valid_phone_or_id);
                        }
                        break;
                    case -1:
                        showMessage(R.string.tips_frequent_operation);
                        break;
                    case -4:
                        //向用户提示，该用户没有绑定手机号
                        shownoEditPwdDialog();
                        break;
                    default:
                        timeSec = 0;
                        showMessage(R.string.tips_verification_code_send_fail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No countdown starts here. Setting timeSec to 0 makes any running countdown end at
            // its next tick.
            timeSec = 0;
            showMessage(result.getContent());
        }
    }

    private void shownoEditPwdDialog() {
        // Immediately undoes what startTimer set and cancels the pending tick. Confirming opens
        // ResetphoneActivity; cancelling just closes the dialog.
        codeButton.setEnabled(true);
        codeButton.setText(R.string.str_get_verification_code);
        codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
        mHandler.removeMessages(1111);

        CommonDialogImpl.Build(this).setMessage(getString(R.string.tips_id_no_bind_tel))
                .setCancel(getString(R.string.str_back_on), null)
                .setConfirm(getString(R.string.go_to_bind_phone), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(PasswordActivity.this, ResetphoneActivity.class));
                    }
                }).showconfirm();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Clicks on the three buttons are routed by view id to their validation methods,
                // which send a request only after their checks pass.
                switch (v.getId()) {
                    case R.id.code_button:
                        getVerificationCode();
                        break;
                    case R.id.next:
                        checkVerificationCode();
                        break;
                    case R.id.finish:
                        editPassword();
                        break;
                }
            }
        };
    }

    private void editPassword() {
        String pwd1 = firstPwd.getText().toString().trim();
        String pwd2 = secondPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd1)) {
            showMessage(R.string.tips_password_please_input_pwd);
            return;
        }
        if (TextUtils.isEmpty(pwd2)) {
            showMessage(R.string.tips_password_please_input_pwd_sure);
            return;
        }
        // Only pwd2's length is compared with the password_length_min resource; the equality check
        // that follows extends the rule to pwd1.
        if (pwd2.length() < getResources().getInteger(R.integer.password_length_min)) {
            showMessage(R.string.tips_password_length);
            return;
        }
        if (!pwd1.equals(pwd2)) {
            showMessage(R.string.tips_password_two_not_same);
            return;
        }
        // This rejection happens locally. The server can still answer res 0 for a password it
        // considers too simple.
        if (StringFormatUtil.isEasyPwd(pwd2)) {
            showMessage(R.string.tips_password_easy_reset);
            return;
        }

        requestEditPassword(pwd2);
    }

    //验证码，检查
    private void checkVerificationCode() {
        // phoneString is rebuilt on each click using the same source rules as getVerificationCode,
        // and requestCheckVerificationCode reads it.
        if (!isLoginUi) {
            if (bData.id_userType == 2) {
                phoneString = bData.uid + "";
            } else {
                phoneString = bData.tel;
            }
        } else {
            phoneString = phoneEdit.getText().toString();
        }

        if (TextUtils.isEmpty(phoneString)) {
            if (bData.id_userType == 2) {
                showMessage(R.string.please_input_phone_or_id);
            } else {
                showMessage(R.string.please_input_phone_num);
            }
            return;
        }
        // Mobile number format is checked only for non-personal accounts outside the login screen.
        if (!isLoginUi&&bData.id_userType != 2) {
            //不是个人用户，检查手机格式
            if (!StringFormatUtil.isMobileNumber(phoneString)) {
                showMessage(R.string.please_input_valid_phone_num);
                return;
            }
        }
        codeString = codeEdit.getText().toString();
        // The code must have exactly the length set in the verificationcode_length resource; a
        // blank code or any other length is rejected before a request is sent.
        if (TextUtils.isEmpty(codeString) || codeString.length() != getResources().getInteger(R.integer.verificationcode_length)) {
            showMessage(R.string.tips_verification_code_input_four);
            return;
        }
        requestCheckVerificationCode();
    }

    //获取验证码
    private void getVerificationCode() {
        // phoneString is read by requestGetVerificationCode for non-personal accounts outside the
        // login screen.
        if (!isLoginUi) {
            if (bData.id_userType == 2) {
                phoneString = bData.uid + "";
            } else {
                phoneString = bData.tel;
            }
        } else {
            phoneString = phoneEdit.getText().toString();
        }

        if (TextUtils.isEmpty(phoneString)) {
            if (!isLoginUi) {
                if (bData.id_userType == 2) {
                    showMessage(R.string.please_input_phone_or_id);
                } else {
                    showMessage(R.string.please_input_phone_num);
                }
            } else {
                showMessage(R.string.please_input_phone_or_id);
            }

            return;
        }

        requestGetVerificationCode();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_verification);
        setDefaultBack();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so onLocalTimer does not run against the views of a destroyed
        // activity.
        mHandler.removeMessages(1111);
        super.onDestroy();
    }
}
