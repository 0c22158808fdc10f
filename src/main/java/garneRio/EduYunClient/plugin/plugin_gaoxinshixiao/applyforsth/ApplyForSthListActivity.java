/*
 * Lists item applications across three tabs (all, to be audited, audited), in record mode (0) or
 * audit mode (1) taken from the "IntentData" extra. Each tab is an ApplyForSthFragment built from
 * the mode and a status code, and the mode also sets the title. ApplyForSthFragment keeps a static
 * recyclerPool, which this activity clears on destroy.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ApplyForSthListActivity extends BaseTitleActivity {

    private int mApplyAcType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent extra defaults to record mode (0). Any value other than 0 or 1 closes the
        // screen before a layout is set.
        mApplyAcType = getIntent().getIntExtra("IntentData", 0);
        if (mApplyAcType != 0 && mApplyAcType != 1) {
            showMessage("invalid type");
            finish();
            return;
        }
        setContentView(R.layout.activity_apply_for_sth_list);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The pool is static on the fragment class, so it is released here rather than left
        // holding views after the list closes.
        ApplyForSthFragment.recyclerPool = null;
        super.onDestroy();
    }

    private void initView() {
        XTabLayout tabLayout = (XTabLayout) findViewById(R.id.apply_for_sth_tab);
        ViewPager pager = (ViewPager) findViewById(R.id.apply_for_sth_mainPager);
        pager.setAdapter(new ApplyForSthPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(pager);
        // With three tabs, a limit of 3 keeps every page alive while swiping instead of rebuilding
        // them.
        pager.setOffscreenPageLimit(3);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        switch (mApplyAcType) {
            case 0:
                setTitleMiddle(R.string.str_apply_record);
                break;
            case 1:
                setTitleMiddle(R.string.str_apply_audit);
                break;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                }
            }
        };
    }

    private class ApplyForSthPagerAdapter extends FragmentStatePagerAdapter {

        ApplyForSthPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                default:
                case 2:
                    return ApplyForSthFragment.newInstance(mApplyAcType, 1);
                case 1:
                    return ApplyForSthFragment.newInstance(mApplyAcType, 0);
                case 0:
                    return ApplyForSthFragment.newInstance(mApplyAcType, 99);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every page as changed, so a notifyDataSetChanged call rebuilds the fragments
            // instead of keeping the existing ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    return getString(R.string.str_to_be_audited);
                case 0:
                    return getString(R.string.str_all);
                default:
                case 2:
                    return getString(R.string.str_has_audited);
            }
        }
    }
}
