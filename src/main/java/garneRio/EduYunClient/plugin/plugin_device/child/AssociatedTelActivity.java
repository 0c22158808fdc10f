/*
 * Links a phone number to a child account in two steps: the user enters a number and requests a
 * verification code, then submits the four-digit code. Requesting a code starts a 90-second
 * countdown on the code button, driven by a main-looper Handler that re-posts itself every second.
 * Submitting sends the code for checking, and only when that reply's res is 0 does it chain to
 * updatePhone, which writes the number to the child given by the uid_child intent extra. The field
 * telString carries the number from the code request into both later requests.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**关联新的手机号*/
public class AssociatedTelActivity extends BaseTitleActivity {

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeButton;

    /**
     * Message id for the countdown tick; it is the only what value the Handler acts on.
     */
    private static final int NOT_CLICKABE = 101010;
    /**
     * Seconds left on the countdown; the failure branches in getCode set it to 0 so the next tick
     * ends the countdown early and re-enables the button.
     */
    int timeSec;
    long uid_child;
    /**
     * Number read from the phone field when a code is requested, reused when the code is submitted
     * and when the child is updated.
     */
    String telString;

    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what==NOT_CLICKABE) {
                // Trace: startTime sets 90 and posts a tick, and each tick decrements and
                // re-posts, so the button shows 89s down to 0s; the tick that then finds 0
                // restores the button, roughly 91 seconds after the click.
                if (timeSec <= 0) {//倒计时结束，恢复按钮状态
                    codeButton.setEnabled(true);
                    codeButton.setText(R.string.re_gain);
                    codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
                } else {
                    timeSec--;
                    codeButton.setText(String.format(Locale.getDefault(),"%ds", timeSec));
                    mHandler.sendEmptyMessageDelayed(NOT_CLICKABE, 1000);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields the default 0, and the activity finishes before setContentView,
        // so init and its view lookups never run.
        uid_child = getIntent().getLongExtra("uid_child",0);
        if (uid_child==0){
            finish();
            showMessage("uid_child 0");
            return;
        }
        setContentView(R.layout.activity_associcated_tel);
        init();
    }

    private void init() {
        phoneEdit = findViewById(R.id.tel_edit);
        codeEdit = findViewById(R.id.code_edit);
        codeButton = findViewById(R.id.code_button);
        codeButton.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.finish_button).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the Handler does not touch codeButton after the activity is
        // destroyed.
        mHandler.removeMessages(NOT_CLICKABE);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.associated_tel_number);
    }

    private void getCode(String tel) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("tel", tel);
            object.put("type",3);
            // The countdown is already running when this request goes out; only some replies below
            // cut it short.
            mHostInterface.startTcp(this, 3, 5, object.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    // If res is missing, the default -3 matches no branch, so no
                                    // message is shown and the countdown keeps running.
                                    int res = object.optInt("res",-3);
                                    if (res==1){
                                        showMessage(R.string.tips_verification_code_has_sent);
                                    }else if (res==-2){
                                        // Zeroing the counter lets the next tick re-enable the
                                        // button so the user can try another number.
                                        timeSec=0;
                                        showMessage(R.string.tips_verification_code_tel_register);
                                    }else  if (res==-1){
                                        showMessage(R.string.tips_verification_code_operate_frequently);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                timeSec=0;
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void vilateCode(String code){
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("tel", telString);
            object.put("validate_code", code);
            object.put("type",3);
            showLoad();
            mHostInterface.startTcp(this, 3, 6, object.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    // A missing res defaults to 3, which falls to the final branch
                                    // and reports a wrong code.
                                    int res = object.optInt("res",3);
                                    if (res == 0){
                                        // The loading indicator stays up here; updatePhone shows
                                        // its own and dismisses it in its callback.
                                        updatePhone();
                                    }else if (res<0){
                                        dismissLoad();
                                        showMessage(object.optString("message"));
                                    }else {
                                        dismissLoad();
                                        showMessage(R.string.tips_verification_code_error);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else {
                                dismissLoad();
                                showMessage(result.getContent());
                            }
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 关联宝宝给号码
     */
    private void updatePhone(){
        try {
            JSONObject object = new JSONObject();
            // Unlike the two earlier requests, this uses the child's id from the intent, not the
            // logged-in user's uid.
            object.put("uid",uid_child);
            object.put("val",telString);
            object.put("edit_type",4);
            showLoad();
            mHostInterface.startTcp(this, 3, 37, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // This reply is parsed as a plain integer, not as JSON like the other
                        // replies.
                        int res = Integer.parseInt(result.getContent());
                        if (res==0){
                            showMessage(R.string.tips_relation_success);
                            // Only res 0 closes the screen; every other code keeps it open so the
                            // user can retry.
                            finish();
                        }else if (res == -1){
                            showMessage(R.string.tips_relation_fail);
                        }else if (res == -2){
                            showMessage(R.string.tips_phone_number_has_in_system);
                        }else if (res == -3){
                            showMessage(R.string.tips_not_support_modify_type);
                        }
                    }else {
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void startTime() {
        // The button stays disabled until the Handler tick finds timeSec at 0.
        codeButton.setEnabled(false);
        timeSec = 90;
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(String.format(Locale.getDefault(),"%ds", timeSec));
        mHandler.sendEmptyMessageDelayed(NOT_CLICKABE, 1000);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.code_button) {
                    // The field is re-read on every code request, replacing any earlier number.
                    telString = phoneEdit.getText().toString().trim();
                    // When the check reports the number invalid, the method returns before the
                    // countdown starts or any request is sent.
                    if (unValidPhoneNumber(telString))
                        return;
                    startTime();
                    getCode(telString);
                } else if (id == R.id.finish_button) {
                    // If a valid number was already captured by a code request, it is kept even if
                    // the field was edited since, so the code is checked against the number it was
                    // sent to.
                    if (!StringFormatUtil.isMobileNumber(telString)){
                        telString = phoneEdit.getText().toString().trim();
                        if (unValidPhoneNumber(telString))
                            return;
                    }
                    String code = codeEdit.getText().toString().trim();
                    // The code must be exactly four characters after trimming; anything else stops
                    // here with a prompt.
                    if (TextUtils.isEmpty(code) || code.length()!=4){
                        showMessage(R.string.tips_verification_code_input_four);
                        return;
                    }
                    vilateCode(code);
                }
            }
        };
    }
}
