/*
 * Management list of repair applications, opened from the home screen's management entry. Four
 * tabs, all, to be audited, being handled and awaiting check and acceptance, each show a
 * RepairsListFragment created with a type code chosen by position.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.fragment.RepairsListFragment;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class RepairsListActivity extends BaseTitleActivity {
    private XTabLayout repairs_tab;
    private ViewPager repairs_mainPager;
    private RepairsPagerAdapter mAdapter;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_apply_modify_list);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs_home);
        initView();
    }

    private void initView() {
        repairs_tab = findViewById(R.id.repairs_tab);
        repairs_mainPager = findViewById(R.id.repairs_mainPager);
        mAdapter = new RepairsPagerAdapter(getSupportFragmentManager());
        // The adapter must be in place before setupWithViewPager, which reads the page count and
        // titles to build the tabs.
        repairs_mainPager.setAdapter(mAdapter);
        repairs_tab.setupWithViewPager(repairs_mainPager);
        // With four pages, a limit of 3 keeps every other page alive from any tab. From position
        // 0, for example, pages 1 to 3 all stay within the limit.
        repairs_mainPager.setOffscreenPageLimit(3);
    }

    private class RepairsPagerAdapter extends FragmentStatePagerAdapter {
        RepairsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The first tab, titled all, passes code 99. Tabs 1 to 3 pass codes equal to
                    // their position.
                    return RepairsListFragment.newInstance(99);
                case 1:
                    return RepairsListFragment.newInstance(1);
                case 2:
                    return RepairsListFragment.newInstance(2);
                case 3:
                // Position 3 and any out-of-range position both give code 3, but getCount limits
                // ViewPager to positions 0 to 3.
                default:
                    return RepairsListFragment.newInstance(3);
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles must follow the same order as getItem.
            switch (position) {
                case 0:
                    return getString(R.string.str_all);
                case 1:
                    return getString(R.string.str_to_be_audited);
                case 2:
                    return getString(R.string.str_being_handle);
                case 3:
                default:
                    return getString(R.string.str_being_check_and_accept);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged recreate all four fragments instead of
            // reusing the existing ones.
            return POSITION_NONE;
        }
    }
}
