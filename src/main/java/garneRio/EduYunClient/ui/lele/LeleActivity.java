/*
 * Shows five buttons, each tied to a fixed numeric module code. The activity registers itself as
 * the click listener for each button, so clicks arrive in the inherited onUnDoubleClick callback.
 * That callback reads the current user's type and passes it, with the button's code, to
 * SkipActivityUtil.startModule.
 */
package garneRio.EduYunClient.ui.lele;

import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

public class LeleActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lele);
        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout; called earlier it returns null and setOnClickListener throws.
        initView();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.app_module_study_online);
    }

    private void initView() {
        findViewById(R.id.button_recentreducation).setOnClickListener(this);
        findViewById(R.id.button_article).setOnClickListener(this);
        findViewById(R.id.button_idiom).setOnClickListener(this);
        findViewById(R.id.button_dictionary).setOnClickListener(this);
        findViewById(R.id.button_practise).setOnClickListener(this);
    }

    @Override
    public void onUnDoubleClick(View v) {
        // The identity is read again on every click rather than cached, and the code assumes it is
        // non-null when user_type is read.
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        // Any id without a case, such as a view registered elsewhere, falls through and nothing
        // happens.
        switch (v.getId()) {
            case R.id.button_recentreducation:
                /* 近期学习 */
                SkipActivityUtil.startModule(this, identity.user_type, 12);
                break;
            case R.id.button_article:
                /* 文章 */
                SkipActivityUtil.startModule(this, identity.user_type, 20);
                break;
            case R.id.button_idiom:
                /* 成语 */
                SkipActivityUtil.startModule(this, identity.user_type, 21);
                break;
            case R.id.button_dictionary:
                /* 字典 */
                SkipActivityUtil.startModule(this, identity.user_type, 22);
                break;
            case R.id.button_practise:
                /* 校内练习*/
                SkipActivityUtil.startModule(this, identity.user_type, 9);
                break;
        }
    }

}
