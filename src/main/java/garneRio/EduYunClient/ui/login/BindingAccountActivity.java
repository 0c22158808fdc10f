/*
 * Takes a phone number or ID typed by the user and asks the server over TCP whether it can be
 * bound, sending it with id_type 0 and AppKeyConfig.WECHAT_ID. onUnDoubleClick checks the input
 * and calls checkTelExists. Its callback either shows the server's message or moves on to
 * nextBindStep, in some cases only after the user confirms a dialog. nextBindStep picks the next
 * screen from the number's length and the uid the server returned.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class BindingAccountActivity extends BaseTitleActivity {
    private EditText mEt_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_account);
        mEt_number = (EditText) findViewById(R.id.et_number);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.binding_account));
        setDefaultBack();
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                String number = mEt_number.getText().toString().trim();
                if (StringFormatUtil.isStringEmpty(number)) {
                    showMessage(R.string.please_input_phone_or_id);
                } else {
                    // The trimmed text must be all digits and fit in a long, or Long.parseLong
                    // throws NumberFormatException, which nothing here catches. Parsing also drops
                    // leading zeros, so "0123" becomes 123 and nextBindStep later sees the
                    // 3-character "123".
                    checkTelExists(Long.parseLong(number));
                }
                break;
        }
    }

    private void checkTelExists(final long tel) {
        JSONObject data = new JSONObject();
        try {
            data.put("tel", tel);
            data.put("id_type", 0);
            data.put("user", AppKeyConfig.WECHAT_ID);
            // The loading indicator is shown only after every put has succeeded, so a
            // JSONException from put leaves no indicator to dismiss. Each path in the callback
            // dismisses it first.
            showLoad();
            mHostInterface.startTcp(this, 3, 53, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            // optInt returns 0 when "res" is missing, so a reply without it takes
                            // the res == 0 branch and just shows the message. optString gives ""
                            // if "message" is absent.
                            int res = jsonObject.optInt("res");
                            final String message = jsonObject.optString("message");
                            if (res == 0) {
                                showMessage(message);
                            } else {
                                // optLong returns 0 when "uid" is absent, and 0 leads nextBindStep
                                // to the not-registered screen.
                                final long uid = jsonObject.optLong("uid");
                                // With no message the flow moves on at once; otherwise
                                // nextBindStep runs only from the dialog's confirm button.
                                if (TextUtils.isEmpty(message)) {
                                    nextBindStep(String.valueOf(tel), uid);
                                } else {
                                    CommonDialog.Build(BindingAccountActivity.this).setMessage(message)
                                            .setConfirm(getResources().getString(R.string.str_confirm), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    nextBindStep(String.valueOf(tel), uid);
                                                }
                                            }).showconfirm();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the content is not a JSON object, for example an empty
                            // or plain-text body.
                            showMessage(R.string.json_execute_exception_i);
                        }
                    } else {
                        // On a failed request, the result's content itself is shown as the
                        // user-facing text.
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException from building the request is only logged; no request is sent and the
            // user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * A tel of exactly 11 characters is treated as a phone number. For example, an 11-digit tel
     * with uid 0 opens VerifyPhoneNoRegisterActivty, and with uid 42 it opens VerifyPhoneActivity
     * carrying both tel and uid. A 6-digit ID with uid 42 opens InputPasswordActivity carrying
     * only the uid.
     */
    private void nextBindStep(String tel, long uid) {
        if (tel.length() == 11) {//手机
            if (uid == 0) {
                Intent intent_phone = new Intent(this, VerifyPhoneNoRegisterActivty.class);
                intent_phone.putExtra("tel", tel);
                startActivity(intent_phone);
            } else if (uid > 0) {
                Intent intent_phone = new Intent(this, VerifyPhoneActivity.class);
                intent_phone.putExtra("tel", tel);
                intent_phone.putExtra("uid", uid);
                startActivity(intent_phone);
            }
        } else {//其它号码
            if (uid == 0) {
                Intent intent_phone = new Intent(this, VerifyPhoneNoRegisterActivty.class);
                intent_phone.putExtra("tel", tel);
                startActivity(intent_phone);
            } else {
                // Here any non-zero uid, negative included, leads to the password screen, and the
                // tel is not passed on.
                Intent intent = new Intent(this, InputPasswordActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        }
    }
}
