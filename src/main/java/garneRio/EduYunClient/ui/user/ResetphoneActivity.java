/*
 * Lets the user change, or first link, the phone number on their account through three chained TCP
 * requests under main command 3. The code button checks the number, starts a one-second countdown
 * on a main-thread Handler and asks for a verification code (sub-command 5). The finish button
 * checks the code length and sends the code for confirmation (sub-command 6). A zero result there
 * triggers the account update (sub-command 37), and its success saves the new number and opens the
 * login screen. All replies arrive in one shared listener that branches on the sub-command, and
 * telString carries the number between the steps.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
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

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/*更换手机号码的界面*/
public class ResetphoneActivity extends BaseTitleActivity {

    /**
     * Message code for each countdown tick; onDestroy removes pending messages by this code.
     */
    private final static int NOT_CLICKABE = 101010;
    private EditText phoneEdit, codeEdit;
    private Button codeButton, finishButton;
    /**
     * Reply handlers set this to 0 so that the next countdown tick ends the countdown early.
     */
    int timeSec;//验证码倒计时秒数
    Handler mHandler;
    /**
     * Set when the code button is pressed, or on finish when it is not yet a mobile number, then
     * sent in both the confirmation and the update request.
     */
    String telString;//输入的手机号码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_phone);
        // Creates mHandler, which startTime and onDestroy both rely on.
        getmHandler();
        init();
    }

    private void init() {
        phoneEdit = (EditText) findViewById(R.id.tel_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        codeButton = (Button) findViewById(R.id.code_button);
        finishButton = (Button) findViewById(R.id.finish);
        codeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        finishButton.setEnabled(false);
        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);//给默认的输入框添加上监听事件
        //判断当前的手机号码
        if (!BaseData.getInstance(this).tel.equals("0")) {//正常情况下，更改手机号码
            setTitleMiddle(R.string.str_modify_tel);
        } else {
            setTitleMiddle(R.string.associated_tel_number);//没有关联过手机号码
        }
    }


    @Override
    public void initTitle() {
        setDefaultBack();
    }


    /**
     * Both fields share this watcher and it only sees the text of the field just edited, so the
     * finish button follows whichever field changed last; typing a phone number enables it even
     * while the code field is empty, and the code is checked on click instead.
     */
    TextWatcher watcher = new MTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable.toString())) {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_2);//按钮选中效果
                finishButton.setEnabled(true);
            } else {
                finishButton.setEnabled(false);
                finishButton.setBackgroundResource(R.drawable.selector_common_button_3);
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getCode(String tel) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("tel", tel);//手机号码
            json.put("type", 3);//修改手机号码
            // Main command 3, sub-command 5; the reply is handled in the sub-command 5 branch of
            // tcpListener.
            new TcpClient(this, 3, 5, json.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void vilateCode(String code) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("tel", telString);
            json.put("validate_code", code);
            json.put("type", 3);
            // The loading dialog stays up through a successful confirmation and the chained
            // update; each failure path in the listener dismisses it.
            showLoad();
            new TcpClient(this, 3, 6, json.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updatePhone() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("val", telString);
            // Same sub-command 37 account edit that the signature screen sends with edit_type 5;
            // here edit_type 4 and val carry the new number.
            json.put("edit_type", 4);
            showLoad();
            new TcpClient(this, 3, 37, json.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result.getMaincommond() == 3) {//帐号主命令
                if (result.getSubcommond() == 37) {//更改帐号，修改手机号码
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // The content is a bare integer here, not JSON; a value outside 0 to -3
                        // shows no message.
                        int res = Integer.parseInt(result.getContent());
                        if (res == 0) {
                            toastModifySuccess();//更新成功
                            // Stores the new number locally before switching to the login screen.
                            BaseData.getInstance(ResetphoneActivity.this).UpdateAccount(telString);
                            goLoginActivity();//跳转到登录界面
                        } else if (res == -1) {
                            toastModifyFail();
                        } else if (res == -2) {
                            showMessage(R.string.tips_phone_number_has_in_system);
                        } else if (res == -3) {//不支持当前的业务类型
                            showMessage(R.string.tips_not_support_modify_type);
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                } else if (result.getSubcommond() == 5) {//发送验证码
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // A missing res falls back to -3, which matches no branch, so nothing
                            // is shown and the countdown keeps running.
                            int res = json.optInt("res", -3);
                            if (res == 1) {//成功
                                phoneEdit.setEnabled(false);//禁用输入框
                                showMessage(R.string.tips_verification_code_has_sent);
                            } else if (res == -2) {//号码已经在系统中注册
                                // Zeroing timeSec makes the next countdown tick re-enable the code
                                // button.
                                timeSec = 0;
                                showMessage(R.string.tips_verification_code_tel_register);
                            } else if (res == -1) {//操作过于频繁
                                showMessage(R.string.tips_verification_code_operate_frequently);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        timeSec = 0;
                        showMessage(result.getContent());
                    }
                } else if (result.getSubcommond() == 6) {//确认验证码,修改手机号码的时候验证手机号码
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // A missing res defaults to 3, a positive value, so it ends in the
                            // verification-code error message.
                            int res = json.optInt("res", 3);
                            if (res == 0) {//验证成功，修改用户的手机号码
                                // updatePhone shows the loading dialog again, so it is not
                                // dismissed here.
                                updatePhone();//修改当前用户的帐号
                            } else if (res < 0) {//错误信息

                                dismissLoad();
                                String message = json.optString("message");
                                showMessage(message);

                            } else {
                                dismissLoad();
                                showMessage(R.string.tips_verification_code_error);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }

            }
        }
    };

    //获取hander对象
    public Handler getmHandler() {
        // Bound to the main looper so the tick can change the button's text and state.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Each tick checks timeSec first, so a zero set from a reply stops the loop on the
                // next tick. Example: with the resource at 60 the button shows 60s, one second
                // later 59s, reaches 0s after 60 seconds and is re-enabled on the 61st tick.
                if (msg.what == NOT_CLICKABE) {
                    if (timeSec <= 0) {
                        codeButton.setEnabled(true);
                        codeButton.setText(R.string.re_gain);
                        codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
                    } else {
                        timeSec--;
                        codeButton.setText(String.format(Locale.getDefault(), "%ds", timeSec));
                        mHandler.sendEmptyMessageDelayed(NOT_CLICKABE, 1000);
                    }
                }
            }
        };
        return mHandler;
    }

    private void startTime() {
        codeButton.setEnabled(false);//将按钮设置为禁止状态
        // Starting value in seconds, taken from an integer resource; the first decrement happens
        // one second later.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(timeSec + "s");
        mHandler.sendEmptyMessageDelayed(NOT_CLICKABE, 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the Handler does not change this Activity's views after it is
        // destroyed.
        mHandler.removeMessages(NOT_CLICKABE);
        super.onDestroy();
    }

    @Override
    public void onUnDoubleClick(View view) {
        if (view.getId() == R.id.code_button) {//获取验证码
            telString = phoneEdit.getText().toString().trim();
            // When unValidPhoneNumber returns true the click stops here, before the countdown
            // starts and before any request is sent.
            if (unValidPhoneNumber(telString)) //验证手机号码是否有效
                return;
            startTime();
            getCode(telString);
        } else if (view.getId() == R.id.finish) {//进行验证
            // Allows confirming without a code-button press in this session: if telString is not
            // yet a mobile number, the phone field is read and checked instead.
            if (!StringFormatUtil.isMobileNumber(telString)) {//电话号码输入框没有输入对应的手机号码
                telString = phoneEdit.getText().toString().trim();
                if (unValidPhoneNumber(telString)) //验证手机号码是否有效
                    return;
            }
            String code = codeEdit.getText().toString().trim();
            // The code must have exactly the length in verificationcode_length, a different
            // resource from the countdown's verificationcode_length1.
            if (TextUtils.isEmpty(code) || code.length() != getResources().getInteger(R.integer.verificationcode_length)) {//验证码无效
                showMessage(R.string.tips_verification_code_input_four);
                return;
            }
            vilateCode(code);
        }
    }

}
