package garneRio.EduYunClient.ui.home.AdvertPage;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

/**
 * Lights the dot of a banner's current page: the page position modulo the number of dots gets
 * the "current" background, the others the normal one.
 */
public class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

    private final int mNormalRes;
    private final int mCurrentRes;
    private int mCount;
    private ImageView[] mDots;
    private int mPosition;

    public NavigationPageChangeListener(int normalRes, int currentRes) {
        mNormalRes = normalRes;
        mCurrentRes = currentRes;
    }

    public void setData(int count, ImageView[] dots) {
        mCount = count;
        mDots = dots;
    }

    /** The pager position last selected. */
    public int getPosition() {
        return mPosition;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        if (mDots == null || mCount <= 0) {
            return;
        }
        int current = position % mCount;
        for (int i = 0; i < mDots.length; i++) {
            if (mDots[i] != null) {
                mDots[i].setBackgroundResource(i == current ? mCurrentRes : mNormalRes);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
