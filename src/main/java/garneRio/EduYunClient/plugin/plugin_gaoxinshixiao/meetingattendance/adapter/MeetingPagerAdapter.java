/*
 * Backs a ViewPager with a list of fragments. The page index is the list index, and the page count
 * follows the list's current size.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per meeting list fragment, in the order given.
 */
public class MeetingPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public MeetingPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so a caller that changes it must notify the adapter. A
        // position outside the list throws.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
