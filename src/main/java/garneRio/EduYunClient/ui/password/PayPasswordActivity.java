/*
 * Resets a pay password in two stages on one screen. First the user requests a verification code
 * and submits it; once the server accepts it, the phone section is hidden and two password fields
 * are shown. Each request goes through a TcpClient built with a command and a subcommand, and
 * every reply arrives at the shared tcpListener, which routes it by subcommand: 5 for sending the
 * code, 6 for checking it, 99 for setting the password. The uid field links the stages: it starts
 * from the launching intent and is replaced by the uid returned by the code check before the
 * password request sends it. A main-looper Handler drives the resend countdown shown on the code
 * button.
 */
package garneRio.EduYunClient.ui.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class PayPasswordActivity extends BaseTitleActivity {

    /**
     * Main-thread handler for countdown ticks (message what 1111); created in onCreate through
     * getmHandler, and its pending ticks are removed in onDestroy.
     */
    Handler mHandler;
    /**
     * 验证码倒计时剩余秒数
     */
    int timeSec;
    /**
     * 未传入uid时type=1,否则type=2
     */
    int type;

    Button codeButton, nextButton, finishButton;
    LinearLayout phoneLayout, passwordLayout;
    TextView phoneText;
    EditText codeEdit, firstPwd, secondPwd;
    /**
     * Holds the code text captured by checkVerificationCode and sent by
     * requestCheckVerificationCode, so it must be set before that request is built.
     */
    String codeString;
    BaseData bData;
    /**
     * Starts as the "uid" intent extra (0 when absent) and is overwritten with the server-returned
     * uid after a successful code check; both the code requests and the set-password request send
     * it.
     */
    long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        // Must run before any startTimer call, since the countdown posts its ticks to mHandler.
        getmHandler();
        uid = getIntent().getLongExtra("uid", 0);
        if (uid == 0) {
            type = 1;
        } else {
            type = 2;
        }
        init();
    }

    private void init() {
        phoneLayout = findViewById(R.id.phone_layout);
        passwordLayout = findViewById(R.id.password_layout);
        phoneText = findViewById(R.id.tel_edit);
        codeEdit = findViewById(R.id.code_edit);
        firstPwd = findViewById(R.id.first_password);
        secondPwd = findViewById(R.id.second_password);
        codeButton = findViewById(R.id.code_button);
        nextButton = findViewById(R.id.next);
        finishButton = findViewById(R.id.finish);
        codeButton.setOnClickListener(mUnDoubleClickListener);
        nextButton.setOnClickListener(mUnDoubleClickListener);
        finishButton.setOnClickListener(mUnDoubleClickListener);
        codeEdit.addTextChangedListener(watcher);
        // nextButton starts disabled until the watcher sees a non-empty code.
        nextButton.setEnabled(false);
        setData();
    }

    private void setData() {
        bData = BaseData.getInstance(this);
        // A stored tel of "0" is treated as no bound phone, so the account's own uid is shown
        // instead of a masked number.
        if (!bData.tel.equals("0")) {
            // 隐藏手机号第4到第7位
            String _tel = StringFormatUtil.getHidePhone(bData.tel);
            phoneText.setText(_tel);
        } else {
            phoneText.setText(bData.uid + "");
        }
    }

    /**
     * 获取验证码
     */
    private void requestGetVerificationCode() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", uid);
            obj.put("tel", bData.tel);
            obj.put("type", type);
            // Command 3, subcommand 5; tcpListener matches the reply on subcommand 5. No loading
            // indicator is shown for this request, and its response handler does not dismiss one.
            TcpClient client = new TcpClient(this, 3, 5, obj.toString(), tcpListener);
            client.start();/*发送验证码*/
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证验证码
     */
    private void requestCheckVerificationCode() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", uid);
            obj.put("tel", bData.tel);
            obj.put("validate_code", codeString);        /*验证码*/
            obj.put("type", type);
            showLoad();
            // Subcommand 6 routes the reply to onNetworkResponseCheckVerificationCode, which
            // dismisses the loading indicator shown just above.
            TcpClient client = new TcpClient(this, 3, 6, obj.toString(), tcpListener);
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置支付密码
     */
    private void requestEditPayPassword(String newPassword) {
        // An empty password sends nothing; editPassword already rejects empty input before calling
        // here.
        if (TextUtils.isEmpty(newPassword)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);        /*uid*/
            // Only the digest returned by MD5Encrypt is sent, not the typed text.
            object.put("pwd", EduYunClientApp.MD5Encrypt(newPassword));    /*密码*/
            showLoad();
            // Command 7, subcommand 99; tcpListener routes subcommand 99 to
            // onNetworkResponseEditPayPassword.
            TcpClient client = new TcpClient(this, 7, 99, object.toString(), tcpListener);
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Handler getmHandler() {
        // Assigns mHandler as well as returning it, which is how onCreate initializes the field.
        return mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void dispatchMessage(Message msg) {
                // super.dispatchMessage still runs the default handling before the countdown check
                // for message 1111.
                super.dispatchMessage(msg);
                int what = msg.what;
                if (what == 1111) {
                    onLocalTimer();
                }
            }

        };
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // Disabling the button for the countdown blocks another code request until onLocalTimer
        // re-enables it.
        codeButton.setEnabled(false);
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(timeSec + "s");
        mHandler.sendEmptyMessageDelayed(1111, 1000);
    }

    /**
     * 倒计时
     */
    private void onLocalTimer() {
        // Each tick decrements timeSec and reschedules itself one second later until timeSec
        // reaches 0; the tick after that re-enables the button. With a start value of 3, the
        // button shows 3s, 2s, 1s, 0s and then the re-gain label, about four seconds after
        // startTimer. Setting timeSec to 0 elsewhere ends the countdown at the next tick.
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

    /**
     * 重置支付密码返回
     */
    private void onNetworkResponseEditPayPassword(TcpResult result) {
        dismissLoad();
        // A transport failure shows the content as a message and keeps the screen open. A JSON
        // parse error also leaves it open, with no message and the loading indicator already
        // dismissed.
        if (result.isSuccessed()) {
            try {
                String content = result.getContent();
                JSONObject obj = new JSONObject(content);
                int res = obj.optInt("res");
                // res 0 shows the server's reason and closes the screen, 1 shows the success toast
                // and closes it, and any other value closes it without a message.
                switch (res) {
                    case 0:
                        showMessage(obj.optString("reason"));
                        finish();
                        break;
                    case 1:
                        toastModifySuccess();
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(result.getContent());
        }
    }

    /**
     * 验证验证码返回
     */
    private void onNetworkResponseCheckVerificationCode(TcpResult result) {
        dismissLoad();
        if (result.isSuccessed()) {
            try {
                String content = result.getContent();
                JSONObject obj = new JSONObject(content);
                // A missing res defaults to 3, which falls to the default branch and is reported
                // as a wrong code.
                int res = obj.optInt("res", 3);
                switch (res) {
                    case 0:
                        // Read as an int with default 0; this replaces the uid used by the later
                        // set-password request.
                        uid = obj.optInt("uid", 0);
                        phoneLayout.setVisibility(View.GONE);
                        // The shared watcher moves from the code field to the two password fields,
                        // so from here on it drives finishButton, which starts disabled until both
                        // fields are non-empty.
                        codeEdit.removeTextChangedListener(watcher);
                        passwordLayout.setVisibility(View.VISIBLE);
                        firstPwd.addTextChangedListener(watcher);
                        secondPwd.addTextChangedListener(watcher);
                        finishButton.setEnabled(false);
                        setTitleMiddle(R.string.setting_pay_pwd);
                        break;
                    default:
                        // Negative codes carry a server "message" to show; positive non-zero codes
                        // get the generic wrong-code text.
                        if (res < 0) {
                            showMessage(obj.optString("message"));
                        } else {
                            showMessage(R.string.tips_verification_code_error);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(result.getContent());
        }
    }

    /**
     * 获取验证码返回
     */
    private void onNetworkResponseGetVerification(TcpResult result) {
        if (result.isSuccessed()) {
            try {
                String content = result.getContent();
                JSONObject obj = new JSONObject(content);
                // A missing res defaults to -3, which reaches the default branch.
                int res = obj.optInt("res", -3);
                // Every res except 0 (invalid phone) starts the countdown first, and the cases
                // below may then undo it. For -4, shownoEditPwdDialog cancels the pending tick and
                // restores the button at once. For the default branch, setting timeSec to 0 makes
                // the first tick, one second later, re-enable the button.
                if (res != 0) {
                    startTimer();
                }
                switch (res) {
                    case 1://验证码发送成功
                        showMessage(R.string.tips_verification_code_send_success);
                        break;
                    case 0://手机号无效
                        showMessage(R.string.tips_un_valid_phone_num);
                        break;
                    case -1://操作频繁
                        showMessage(R.string.tips_frequent_operation);
                        break;
                    case -4:
                        shownoEditPwdDialog();
                        break;
                    default:
                        timeSec = 0;
                        showMessage(R.string.tips_verification_code_send_fail);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A transport failure starts no countdown.
            showMessage(result.getContent());
            timeSec = 0;
        }
    }

    /**
     * Reached for res -4. It restores the button's initial label and colour and removes pending
     * ticks, so the countdown started just before stops. It then shows a dialog whose confirm
     * action opens ResetphoneActivity.
     */
    private void shownoEditPwdDialog() {
        codeButton.setEnabled(true);
        codeButton.setText(R.string.str_get_verification_code);
        codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
        mHandler.removeMessages(1111);
        CommonDialogImpl.Build(PayPasswordActivity.this)
                .setMessage(getString(R.string.tips_id_no_bind_tel))
                .setCancel(getString(R.string.str_back_on), null)
                .setConfirm(getString(R.string.go_to_bind_phone), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(PayPasswordActivity.this, ResetphoneActivity.class));
                    }
                })
                .showconfirm();
    }

    /**
     * One watcher serves all three inputs and re-reads every field on each change, so the enabled
     * state of nextButton and finishButton follows the current text whichever field fired. Values
     * are trimmed, so whitespace-only input counts as empty.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
            String _code = codeEdit.getText().toString().trim();
            String _firstPwd = firstPwd.getText().toString().trim();
            String _secondPwd = secondPwd.getText().toString().trim();
            if (TextUtils.isEmpty(_code)) {
                // Background selector 3 is paired with the disabled state and selector 2 with the
                // enabled state.
                nextButton.setBackgroundResource(R.drawable.selector_common_button_3);
                nextButton.setEnabled(false);
            } else {
                nextButton.setBackgroundResource(R.drawable.selector_common_button_2);
                nextButton.setEnabled(true);
            }

            if (TextUtils.isEmpty(_firstPwd) || TextUtils.isEmpty(_secondPwd)) {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_3);
                finishButton.setEnabled(false);
            } else {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_2);
                finishButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }
    };

    onTcpListener tcpListener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            // Replies with subcommands other than 5, 6 and 99 are ignored.
            switch (result.getSubcommond()) {
                case 5:
                    onNetworkResponseGetVerification(result);
                    break;
                case 6:
                    onNetworkResponseCheckVerificationCode(result);
                    break;
                case 99://设置密码
                    onNetworkResponseEditPayPassword(result);
                    break;
            }
        }
    };

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                // Routes clicks by view id for the three buttons registered in init.
                switch (v.getId()) {
                    case R.id.code_button:    //验证码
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

    /**
     * Checks run in order: both fields non-empty, the confirmation's length equal to the
     * password_length_min resource, both entries equal, and the password not rejected by
     * StringFormatUtil.isEasyPwd. The first failing check shows its message and stops. Because
     * equality is also required, the length rule applies to both entries.
     */
    private void editPassword() {
        String _fPwd = firstPwd.getText().toString().trim();
        String _sPwd = secondPwd.getText().toString().trim();
        if (TextUtils.isEmpty(_fPwd)) {
            showMessage(R.string.tips_password_please_input_pwd);
            return;
        }
        if (TextUtils.isEmpty(_sPwd)) {
            showMessage(R.string.tips_password_please_input_pwd_sure);
            return;
        }
        int check_length = getResources().getInteger(R.integer.password_length_min);
        if (_sPwd.length() != check_length) {
            showMessage(R.string.tips_password_input_length_six);
            return;
        }
        if (!_fPwd.equals(_sPwd)) {
            showMessage(R.string.tips_password_two_not_same);
            return;
        }
        if (StringFormatUtil.isEasyPwd(_sPwd)) {
            showMessage(R.string.tips_password_easy_reset);
            return;
        }
        requestEditPayPassword(_sPwd);
    }

    /**
     * 进入下一页
     */
    private void checkVerificationCode() {
        // Unlike the watcher's value, this text is not trimmed, so leading or trailing spaces
        // count toward the length required by verificationcode_length.
        codeString = codeEdit.getText().toString();
        if (TextUtils.isEmpty(codeString) || codeString.length() != getResources().getInteger(R.integer.verificationcode_length)) {
            showMessage(R.string.tips_verification_code_input_four);
        } else {
            requestCheckVerificationCode();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        requestGetVerificationCode();
    }


    @Override
    public void initTitle() {
        // The title starts as phone verification; onNetworkResponseCheckVerificationCode switches
        // it to the pay-password title once the code is accepted.
        setTitleMiddle(R.string.str_verify_phone);
        setDefaultBack();
    }

    @Override
    protected void onDestroy() {
        // Removing pending ticks stops onLocalTimer from touching the button after the activity is
        // destroyed.
        mHandler.removeMessages(1111);
        super.onDestroy();
    }
}
