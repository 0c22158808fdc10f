/*
 * Login screen for a phone number or ID with a password. init wires the text fields, clear and
 * show-password buttons, register, forgot-password and WeChat entries, and the policy links, some
 * of them hidden depending on build flags. Login checks the input, shows a loading indicator and
 * starts Net_login.beginLogin with the MD5 of the password. The result comes back through logon,
 * which acts only while that indicator is still showing. onCreate also handles the "repeat" intent
 * extras that bring the user here after the login state is lost.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.ui.register.RegisterActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.VisitorUtils;

/*手机登录界面*/
public class LoginActivity extends BaseActivity implements Net_login.onLoginListener {

    private EditText usernameText;
    private EditText passwordText;
    private ImageButton usernameClear;
    private ImageButton displayPwd;
    public static final String INTENT_REPEAT = "repeat";//重复登录标识
    public static final String INTENT_REASON = "reason";//重复登录提示
    /**
     * Captured once in onCreate and read in onBackPressed to decide whether to set the visitor
     * account before leaving.
     */
    private boolean mIsVisitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation flags exist only from API 19 (KitKat), so older
        // devices keep the default bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setLightStatusBar(true);
        }
        mIsVisitor = VisitorUtils.isVisitor(this);
        setContentView(R.layout.activity_login);
        // Must follow setContentView so findViewById can find the views init wires up.
        init();
        Intent rcvIntent = getIntent();
        // In both cases below, the saved password is cleared. With no reason text, the push alias
        // is also removed and a generic invalid-login message is shown; otherwise the given reason
        // is shown.
        if (rcvIntent.getBooleanExtra(INTENT_REPEAT, false)) {
            String error = rcvIntent.getStringExtra(INTENT_REASON);
            if (TextUtils.isEmpty(error)) {
                PushServiceFactory.getCloudPushService().removeAlias(null, null);
                showMessage(getString(R.string.error_login_status_invalid));
            } else {
                showMessage(error);
            }
            BaseData.getInstance(this).clearPwd();
        }
        TextView version_code = (TextView) findViewById(R.id.version_code);
        // Assumes the application object is an EduYunClientApp; the cast throws otherwise.
        version_code.setText("v " + ((EduYunClientApp) getApplication()).getAppVersionName());
    }

    @Override
    public void onBackPressed() {
        if (mIsVisitor) {
            // Runs before super.onBackPressed, so the visitor account is set before this activity
            // finishes.
            BaseData.getInstance(this).setVisitorAccount(this);
        }
        super.onBackPressed();
    }

    private void init() {
        TextView relate_customer = (TextView) findViewById(R.id.login_relate_customer);
        relate_customer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        usernameText = (EditText) this.findViewById(R.id.Login_username);
        usernameClear = (ImageButton) this.findViewById(R.id.Login_username_clear);
        // This watcher is added before the saved account is put into the field below, so a
        // prefilled account also makes the clear button visible.
        usernameText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    usernameClear.setVisibility(View.GONE);
                } else {
                    usernameClear.setVisibility(View.VISIBLE);
                }
            }
        });
        usernameText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP of Enter is handled, so one key press acts once. A non-empty
                // account moves focus to the password field, which is assigned later in init but
                // before any key event can arrive.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String account = usernameText.getText().toString().trim();
                    if (TextUtils.isEmpty(account)) {
                        showMessage(R.string.please_input_phone_or_id);
                    } else {
                        passwordText.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        String useraccount = BaseData.getInstance(this).getAccount();
        // The last account is prefilled only for non-visitors, so a visitor never sees an account
        // in the field.
        if (!VisitorUtils.isVisitor(this) && !TextUtils.isEmpty(useraccount)) {
            usernameText.setText(useraccount);
        }

        usernameClear.setOnClickListener(this);
        passwordText = (EditText) this.findViewById(R.id.Login_password);
        displayPwd = (ImageButton) findViewById(R.id.login_display_password);
        passwordText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    displayPwd.setVisibility(View.GONE);
                } else {
                    displayPwd.setVisibility(View.VISIBLE);
                }
            }
        });
        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // An empty password consumes the Enter key and shows a tip. A non-empty one calls
                // Login but then returns false, so the key event still goes on to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String password = passwordText.getText().toString().trim();
                    if (TextUtils.isEmpty(password)) {
                        showMessage(R.string.tips_password_please_input_pwd);
                        return true;
                    } else {
                        Login();
                    }

                }
                return false;
            }
        });
        displayPwd.setOnClickListener(this);
        findViewById(R.id.Login_loginbutton).setOnClickListener(this);
        View register_button = findViewById(R.id.Login_registerbutton);
        if (EduYunClientApp.isGaoxinshixiao()) {
            // INVISIBLE keeps the button's space in the layout; no click listener is set in this
            // case, so the hidden button does nothing.
            register_button.setVisibility(View.INVISIBLE);
        } else {
            register_button.setVisibility(View.VISIBLE);
            register_button.setOnClickListener(this);
        }
        findViewById(R.id.Login_forgetpasswordbutton).setOnClickListener(this);
        View iv_weixin_layout = findViewById(R.id.iv_weixin_layout);
        // WeChat login is hidden when either build flag is true, and iv_weixin then gets no
        // listener.
        if (EduYunClientApp.isGaoxinshixiao() || EduYunClientApp.isGlobaltech()) {
            iv_weixin_layout.setVisibility(View.INVISIBLE);
        } else {
            iv_weixin_layout.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_weixin).setOnClickListener(this);
        }
        TextView login_privacy_policy = (TextView) findViewById(R.id.login_privacy_policy);
        login_privacy_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        login_privacy_policy.getPaint().setAntiAlias(true);
        // These links use their own UnDoubleClickListener instead of the activity's switch, so
        // their ids need no case there.
        login_privacy_policy.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                NetworkUtils.goPrivacyPolicy(LoginActivity.this);
            }
        });

        TextView login_server_protocol = (TextView) findViewById(R.id.login_server_protocol);
        login_server_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        login_server_protocol.getPaint().setAntiAlias(true);
        login_server_protocol.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                NetworkUtils.goServiceAgreement(LoginActivity.this);
            }
        });

    }

    /**
     * Both fields are trimmed before checks, so "  " counts as empty. A password shorter than the
     * resource minimum gets the generic wrong-account-or-password message rather than a length
     * tip, and no request is sent.
     */
    private void Login() {
        String account = usernameText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showMessage(R.string.please_input_phone_or_id);
            return;
        }
        String password = passwordText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showMessage(R.string.tips_password_please_input_pwd);
            return;
        }
        int min_len = getResources().getInteger(R.integer.password_length_min);
        if (password.length() < min_len) {
            showMessage(getString(R.string.error_acc_or_pwd_wrong));
            return;
        }
        // showLoad must come before beginLogin, because logon drops any result that arrives while
        // no indicator is showing.
        showLoad();
        Net_login netLogin = new Net_login(this);
        netLogin.beginLogin(account, EduYunClientApp.MD5Encrypt(password));
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.Login_username_clear:
                // Clearing the text fires the watcher, which hides this clear button again.
                usernameText.setText("");
                break;
            case R.id.Login_registerbutton:
                Intent intent_register = new Intent(this, RegisterActivity.class);
                startActivity(intent_register);
                break;
            case R.id.Login_forgetpasswordbutton:
                Intent intent_password = new Intent(this, PasswordActivity.class);
                intent_password.putExtra("isLogonUI", true);
                startActivity(intent_password);
                break;
            case R.id.Login_loginbutton:
                Login();
                break;
            case R.id.iv_weixin:
                // Network availability is checked before offering to open WeChat, so offline users
                // get the address error and no dialog.
                if (!Utility.isNetworkAvailable(this)) {
                    showMessage(getResources().getString(R.string.address_error));
                    return;
                }
                CommonDialog.Build(LoginActivity.this).setMessage(getString(R.string.open_weixin)).setConfirm(getString(R.string.open), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The auth request is sent only when WeChat is both installed and supports
                        // the API; otherwise a message is shown.
                        if (!EduYunClientApp.wxapi.isWXAppInstalled() || !EduYunClientApp.wxapi.isWXAppSupportAPI()) {
                            showMessage(getString(R.string.weixin_no));
                        } else {
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            EduYunClientApp.wxapi.sendReq(req);
                        }
                    }
                }).showconfirm();
                break;
            case R.id.login_display_password:
                // The toggle compares the exact input type. Starting from TEXT|PASSWORD, one tap
                // switches to VISIBLE_PASSWORD with the showpassword icon, and any other type goes
                // back to TEXT|PASSWORD. Each branch moves the cursor back to the end after the
                // type change.
                if (passwordText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    displayPwd.setImageResource(R.drawable.showpassword);
                    passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordText.setSelection(passwordText.getText().length());
                } else {
                    displayPwd.setImageResource(R.drawable.hidepassword);
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordText.setSelection(passwordText.getText().length());
                }
                break;
        }
    }

    @Override
    public void logon(int loginResult, String data) {
        // If the indicator is no longer showing, the result is ignored entirely; otherwise it is
        // dismissed before the result is handled.
        if (isloading()) {
            dismissLoad();
        } else {
            return;
        }
        switch (loginResult) {
            case Net_login.LOGIN_SUCCESS:
                // For the Globaltech build, ActivityListUtil.BackActivity targets
                // HomeFragmentActivity instead of this screen just finishing. A new
                // HomeFragmentActivity is then started in both cases.
                if (EduYunClientApp.isGlobaltech()) {
                    ActivityListUtil.BackActivity(this, HomeFragmentActivity.class);
                } else {
                    finish();
                }
                Intent intent_mainactivity = new Intent(this, HomeFragmentActivity.class);
                startActivity(intent_mainactivity);
                break;
            case Net_login.LOGIN_MESSAGE:
                showMessage(data);
                break;
            case Net_login.LOGIN_PARSE_ERROR:
                showMessage(R.string.data_parsing_exception_i);
                break;
            case Net_login.LOGIN_NEED_PERFECT:
                // The login screen is not finished, so Back from the profile-completion screen
                // returns here.
                Intent intent = new Intent(this, PerfectInfoActivity.class);
                intent.putExtra("login", true);
                startActivity(intent);
                break;
            case Net_login.LOGIN_EASY_PASSWORD:
                easyPasswordOperate(data);
                break;
        }
    }
}
