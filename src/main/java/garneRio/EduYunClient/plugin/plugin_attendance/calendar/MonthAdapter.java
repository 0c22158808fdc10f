/*
 * Feeds a pager with month pages across a fixed range of years and recycles the page views. Each
 * page position maps to a year and month. instantiateItem fills a frame with that month and its
 * cached data from CalendarPanl, and destroyItem puts the frame back in a pool for a later page.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One page for each month from January of the first year to December of the last. Page 0 is
 * January of the first year. Each page is a MonthFrame tagged with its month tag ("yyyy-MM").
 */
class MonthAdapter extends PagerAdapter {
    private final Context mContext;
    private final CalendarPanl mPanl;
    private final int mMinYear, mMaxYear;
    /**
     * Shared by every frame this adapter builds.
     */
    private final RecyclerView.RecycledViewPool mPool = new RecyclerView.RecycledViewPool();
    /**
     * Frames taken out of the pager wait here and are reused before any new frame is made.
     */
    private final List<MonthFrame> mFrames = new ArrayList<>();

    MonthAdapter(Context context, CalendarPanl panl, int minYear, int maxYear) {
        mContext = context;
        mPanl = panl;
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    /**
     * @param month 1-based month
     */
    String getMonthTag(int year, int month) {
        return String.format(Locale.getDefault(), "%04d-%02d", year, month);
    }

    @Override
    public int getCount() {
        return (mMaxYear - mMinYear + 1) * 12;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MonthFrame frame;
        if (mFrames.isEmpty()) {
            frame = new MonthFrame(mContext, mPanl, mPool);
        } else {
            frame = mFrames.remove(0);
        }
        // Position 14 gives year mMinYear + 1 and month 3. setDate takes the month 0-based (2),
        // while the tag and the cache lookup use 3.
        int year = position / 12 + mMinYear;
        int month = position % 12 + 1;
        frame.setDate(year, month - 1, mPanl.getUnnormalCache(year, month));
        frame.setTag(getMonthTag(year, month));
        container.addView(frame);
        return frame;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        MonthFrame frame = (MonthFrame) object;
        container.removeView(frame);
        mFrames.add(frame);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
