/*
 * A reduced account-and-security screen with two entries: the phone number through
 * ResetphoneActivity and the login password through PasswordActivity, both dispatched by view id
 * in the no-double-click listener.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;

/**
 * 账号与安全
 */
public class AccountSecurityActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        init();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_account_safe);
        setDefaultBack();
    }

    private void init(){
        // Both rows share one listener and are told apart by id in onUnDoubleClick.
        findViewById(R.id.modify_tel).setOnClickListener(mUnDoubleClickListener);//管理手机号按钮
        findViewById(R.id.modify_pwd).setOnClickListener(mUnDoubleClickListener);//设置登录密码按钮
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.modify_tel:
                        startActivity(new Intent(AccountSecurityActivity.this,ResetphoneActivity.class));
                        break;
                    case R.id.modify_pwd:
                        Intent i1 = new Intent(AccountSecurityActivity.this, PasswordActivity.class);
                        // Only the uid is passed; unlike AccountSafeActivity, no isLogonUI extra
                        // is set.
                        i1.putExtra("uid", BaseData.getInstance(AccountSecurityActivity.this).uid);
                        startActivity(i1);
                        break;
                }
            }
        };
    }
}
