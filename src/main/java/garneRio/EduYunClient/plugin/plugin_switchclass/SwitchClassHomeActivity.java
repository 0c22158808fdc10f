/*
 * Hosts two CheckFragment tabs in fl_container, created with argument type 0 for the wait-check
 * tab and type 1 for the checked tab, and switches between them with a RadioGroup. Each fragment
 * is created once and added under a fixed tag, then only hidden or shown, so it keeps its state
 * across tab switches. After the activity is recreated, the fragments are looked up by those tags
 * instead of being added again. The title-bar right button opens ChangeClassHomeActivity.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SwitchClassHomeActivity extends BaseTitleActivity {
    private RadioGroup mRadioGroup;
    private FragmentManager mSfm;
    private CheckFragment mWaitingCheckFragment;
    private CheckFragment mCheckedFragment;

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.str_switch_class_apply));
        setDefaultBack();
        setTitleRightImage(R.drawable.add_black);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_class);
        // Must run before select, because select adds a fragment only when its field is still
        // null.
        getFragment(savedInstanceState);
        initLayout();
        // Shows the wait-check tab directly at start; the radio group's checked state is not
        // changed here.
        select(R.id.rb_wait_check);
    }

    private void getFragment(Bundle OldState) {
        mSfm = getSupportFragmentManager();
        // This runs only on recreation, when the FragmentManager has already restored the
        // fragments added before, so reusing them by tag avoids adding duplicates on top of them.
        if (OldState != null) {
            mCheckedFragment = (CheckFragment) mSfm.findFragmentByTag("checkedFragment");
            mWaitingCheckFragment = (CheckFragment) mSfm.findFragmentByTag("waitingCheckFragment");
        }
    }

    @Override
    public void onClickRight() {
        startActivity(new Intent(this, ChangeClassHomeActivity.class));
    }

    private void initLayout() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                select(checkedId);
            }
        });
    }

    private void select(int checkId) {
        // Every existing fragment is hidden first, and then the chosen one is added or shown, so
        // at most one stays visible; an unmatched id leaves them all hidden.
        FragmentTransaction ft = mSfm.beginTransaction();
        hideFragment(ft);
        switch (checkId) {
            case R.id.rb_wait_check:
                if (mWaitingCheckFragment == null) {
                    mWaitingCheckFragment = new CheckFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    mWaitingCheckFragment.setArguments(bundle);
                    ft.add(R.id.fl_container, mWaitingCheckFragment, "waitingCheckFragment");
                } else {
                    ft.show(mWaitingCheckFragment);
                }
                break;
            case R.id.rb_checked:
                if (mCheckedFragment == null) {
                    mCheckedFragment = new CheckFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    mCheckedFragment.setArguments(bundle);
                    ft.add(R.id.fl_container, mCheckedFragment, "checkedFragment");
                } else {
                    ft.show(mCheckedFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets the switch be committed even after the activity has saved
        // its state, at the cost that such a change may not be restored.
        ft.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction ft) {
        if (mWaitingCheckFragment != null)
            ft.hide(mWaitingCheckFragment);
        if (mCheckedFragment != null)
            ft.hide(mCheckedFragment);
    }
}
