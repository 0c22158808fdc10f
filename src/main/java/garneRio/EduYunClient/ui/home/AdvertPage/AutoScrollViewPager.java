/*
 * A single Runnable posted on the main looper drives the scrolling. Each run advances one page,
 * wrapping from the last to the first, and posts itself again after INTERVAL while mAutoScroll is
 * set. startAutoScroll and stopAutoScroll set the flag and reset the pending post. Touches pause
 * the turning while a finger is down and restart the full interval on release. Detaching from the
 * window removes the post, and attaching again restarts it if auto scroll was on.
 */
package garneRio.EduYunClient.ui.home.AdvertPage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A banner pager that turns to the next page by itself every few seconds while auto scroll is on,
 * and holds still while the user touches it.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Milliseconds between pages; also the wait before the first turn and after each touch.
     */
    private static final long INTERVAL = 4000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoScroll;
    private boolean mTouching;
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // With the flag off, the task ends here without posting itself again.
            if (!mAutoScroll) {
                return;
            }
            // A run during a touch, or with fewer than two pages, turns nothing but still reposts,
            // so turning resumes once that changes.
            if (!mTouching && getAdapter() != null && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next >= getAdapter().getCount() ? 0 : next, true);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first keeps repeated starts from queuing a second task that would turn pages
        // twice as often.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, INTERVAL);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            if (mAutoScroll) {
                mHandler.removeCallbacks(mScrollTask);
                mHandler.postDelayed(mScrollTask, INTERVAL);
            }
        }
        // The event still reaches the pager, so swiping works as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the task from reposting itself, and keeping this view referenced, after the view
        // leaves the window.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll();
        }
    }
}
