/*
 * Hosts a single OnlineHomeFragment whose arguments carry the boolean true under "IntentData",
 * built through OnlyFragmentActivity's createContentFragment hook.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import garneRio.EduYunClient.plugin.plugin_live.fragment.OnlineHomeFragment;
import garneRio.EduYunClient.ui.base.OnlyFragmentActivity;

public class CourseListActivity extends OnlyFragmentActivity {

    @Override
    public Fragment createContentFragment() {
        OnlineHomeFragment fragment=new OnlineHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IntentData",true);
        fragment.setArguments(bundle);
        return fragment;
    }
}
