/*
 * Takes a password typed twice and either returns it to the caller or saves it on the server for
 * one child account. uid_child from the intent picks the mode. When it is 0, which is also the
 * value if the extra is missing, the password goes back as the "pwd" result extra. Any other value
 * sends the password, hashed by MD5Encrypt, through startTcp. initTitle uses the same value to
 * choose between the set and modify titles.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SetPwdActivity extends BaseTitleActivity {

    EditText pwdEdit, pwdEdits;
    long uid_child;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        uid_child = intent.getLongExtra("uid_child", 0);
        setContentView(R.layout.activity_set_pwd);
        pwdEdit = (EditText) findViewById(R.id.pwd_edit);
        pwdEdits = (EditText) findViewById(R.id.pwd_edit_too);
        findViewById(R.id.pwd_finish).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                checkPwd();
            }
        });
    }

    /**
     * Both entries are trimmed, so surrounding spaces are never part of the password. The checks
     * run in order and stop at the first failure: empty first entry, empty second, second shorter
     * than 6, mismatch, then a simple password.
     */
    private void checkPwd() {
        String pwd = pwdEdit.getText().toString().trim();
        String pwds = pwdEdits.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showMessage(R.string.tips_password_please_input_pwd);
            return;
        }

        if (TextUtils.isEmpty(pwds)) {
            showMessage(R.string.tips_password_please_input_pwd_sure);
            return;
        }

        // Only the second entry's length is checked, but the equality check that follows means the
        // first entry then has the same length; for example, "12345" in both fails here.
        if (pwds.length() < 6) {
            showMessage(R.string.tips_password_length);
            return;
        }

        if (!pwd.equals(pwds)) {
            showMessage(R.string.tips_password_two_not_same);
            return;
        }

        if (StringFormatUtil.isEasyPwd(pwds)) {//简单密码
            showMessage(R.string.tips_password_easy_reset);
            return;
        }
        // In the return mode, the confirmed password itself is sent back with RESULT_OK and no
        // request is made.
        if (uid_child == 0) {
            Intent intent = new Intent();
            intent.putExtra("pwd", pwds);
            setResult(RESULT_OK, intent);
            finish();
        } else
            savePwd(pwds);
    }

    private void savePwd(String pwd) {
        // Only a guard; checkPwd has already rejected empty input.
        if (TextUtils.isEmpty(pwd))
            return;
        try {
            JSONObject main = new JSONObject();
            main.put("uid", uid_child);
            main.put("type", 2);
            // Only the MD5Encrypt result is sent as pwd_new, under the child's uid, with type 2.
            String pwd_encrypt = mHostInterface.MD5Encrypt(pwd);
            main.put("pwd_new", pwd_encrypt);
            showLoad();
            mHostInterface.startTcp(this, 3, 7, main.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject main = new JSONObject(result.getContent());
                            int res = main.optInt("res");
                            // res 1 reports success and closes. -1 reports failure and stays open
                            // for another try. -2 reports an unknown user and closes. Any other
                            // value closes silently, and a reply that is not JSON is only logged.
                            switch (res) {
                                case 1:
                                    toastSetSuccess();
                                    finish();
                                    break;
                                case -1:
                                    toastSetFails();
                                    break;
                                case -2:
                                    showMessage(R.string.tips_user_not_exist);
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
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        if (uid_child == 0)
            setTitleMiddle(R.string.set_login_pwd);
        else
            setTitleMiddle(R.string.modify_login_pwd);
    }
}
