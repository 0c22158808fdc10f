/*
 * Hosts one UserCenterFragment created with isLoginUser set to false, for viewing a user other
 * than the one logged in.
 */
package garneRio.EduYunClient.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import garneRio.EduYunClient.ui.base.OnlyFragmentActivity;
import garneRio.EduYunClient.ui.home.fragment.UserCenterFragment;

/**查看非当前登录用户的个人信息*/
public class UserCenterActivity extends OnlyFragmentActivity {
    @Override
    public Fragment createContentFragment() {
        UserCenterFragment fragment = new UserCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLoginUser", false);
        fragment.setArguments(bundle);
        return fragment;
    }
}
