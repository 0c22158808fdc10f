/*
 * Asks for the password of the account whose uid arrived in the intent, MD5-hashes it and submits
 * it through OneBtnLoginEntity.oneWeiXinBtnLogin along with the saved WeChat openid. When an
 * entity comes back, it stores the token, uid, account and hashed password, then starts
 * Net_login.requestUserData. The activity passes itself to Net_login's constructor and implements
 * its onLoginListener, and logon routes the final result to the home screen, a message, the
 * profile-completion screen or the easy-password handler.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.OneBtnLoginEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;

public class InputPasswordActivity extends BaseTitleActivity implements Net_login.onLoginListener {
    private EditText mEdit_number;
    private long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_password);
        // Defaults to 0 when the intent has no "uid" extra, and 0 is then sent as the uid in the
        // login request.
        uid = getIntent().getLongExtra("uid", 0);
        mEdit_number = (EditText) findViewById(R.id.et_number);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.input_password);
        setDefaultBack();
    }

    @Override
    public void onUnDoubleClick(View v) {
        // The view id is not checked, so any view wired to this listener triggers a submit; only
        // btn_next is wired here.
        String password = mEdit_number.getText().toString().trim();
        if (StringFormatUtil.isStringEmpty(password)) {
            showMessage(R.string.tips_password_please_input_pwd);
            return;
        }
        // The minimum comes from a resource. For instance, with a minimum of 6, "abc12" (5
        // characters after trim) is rejected with the length tip before any request is made.
        int min_len = getResources().getInteger(R.integer.password_length_min);
        if (password.length() < min_len) {
            showMessage(R.string.tips_password_length);
            return;
        }
        // Only this hash is sent and saved; the plain password is not put into any store shown
        // here.
        final String pwd = EduYunClientApp.MD5Encrypt(password);
        showLoad();
        // Requires a WeixinInfoEntity saved earlier under "weixin_login"/"weixin_info"; if none
        // was saved, getOpenid is called on null and throws.
        WeiXinInfoEntity weiXinInfoEntity = (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(this, "weixin_login", "weixin_info");
        boolean status = EduYunClientApp.getInstance(this).getLoginStatus();
        OneBtnLoginEntity.oneWeiXinBtnLogin(this, 0, weiXinInfoEntity.getOpenid(), 0, uid, "", status, pwd, new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
            @Override
            public void onResult(OneBtnLoginEntity oneBtnLoginEntity, String errMessage) {
                dismissLoad();
                // A non-null entity means success. errMessage is shown on both paths, so the
                // server's text is displayed even when login works.
                if (oneBtnLoginEntity != null) {
                    showMessage(errMessage);
                    // These values are saved before requestUserData starts, so they stay stored
                    // even if logon later reports an error.
                    TcpClient.saveToken(InputPasswordActivity.this, oneBtnLoginEntity.token);
                    BaseData.getInstance(InputPasswordActivity.this).setUid(oneBtnLoginEntity.uid);
                    /*保存数据为登陆做准备*/
                    BaseData.getInstance(InputPasswordActivity.this).setAccount(oneBtnLoginEntity.uid + "");
                    // The hash, not the typed password, is what gets stored here.
                    BaseData.getInstance(InputPasswordActivity.this).SaveAccount(pwd);

                    Net_login netLogin = new Net_login(InputPasswordActivity.this);
                    netLogin.password = pwd;
                    netLogin.requestUserData(oneBtnLoginEntity.uid);
                } else {
                    showMessage(errMessage);
                }
            }
        });
    }

    @Override
    public void logon(int loginResult, String data) {
        switch (loginResult) {

            case Net_login.LOGIN_SUCCESS:
                Intent intent_mainactivity = new Intent(this, HomeFragmentActivity.class);
                startActivity(intent_mainactivity);
                // Finishing on success keeps Back from returning to the password screen. The
                // LOGIN_NEED_PERFECT path does not finish, so Back from the profile screen returns
                // here.
                finish();
                break;
            case Net_login.LOGIN_MESSAGE:
                showMessage(data);
                break;
            case Net_login.LOGIN_PARSE_ERROR:
                showMessage(R.string.data_parsing_exception_i);
                break;
            case Net_login.LOGIN_NEED_PERFECT:
                Intent intent = new Intent(this, PerfectInfoActivity.class);
                intent.putExtra("login", true);
                startActivity(intent);
                break;
            case Net_login.LOGIN_EASY_PASSWORD:
                // Passes the server data to the inherited easyPasswordOperate for the
                // easy-password case.
                easyPasswordOperate(data);
                break;
        }
    }
}
