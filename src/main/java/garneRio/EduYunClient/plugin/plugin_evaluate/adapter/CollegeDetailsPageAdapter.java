/*
 * Hands a view pager the given fragments by position, one page per list entry; the list is kept by
 * reference, so its order is the page order.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The college detail pages, one per fragment in the order given.
 */
public class CollegeDetailsPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public CollegeDetailsPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // An empty list gives no pages.
        return mFragments.size();
    }
}
