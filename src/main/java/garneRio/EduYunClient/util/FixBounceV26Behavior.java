/*
 * Extends AppBarLayout's behaviour to stop the app bar from bouncing after a fling. By reflection
 * it places its own OverScroller into the "mScroller" field declared two classes up, so it can
 * abort that scroller itself. During non-touch nested pre-scrolls it cancels any running fling,
 * and it ends the nested scroll once the bar's offset is back at 0.
 */
package garneRio.EduYunClient.util;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class FixBounceV26Behavior extends AppBarLayout.Behavior {
    private OverScroller mFlingScroller;
    /**
     * This constructor binds no scroller, and binding happens lazily on the first
     * onNestedPreScroll.
     */
    public FixBounceV26Behavior() {
        super();
    }
    public FixBounceV26Behavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindScrollerValue(context);
    }

    private void bindScrollerValue(Context context) {
        // Guard so the reflective swap runs only once per behaviour instance.
        if (mFlingScroller != null) {
            return;
        }
        try {
            mFlingScroller = new OverScroller(context);
            // The field is looked up on the grandparent class, and a failed lookup is only
            // printed, leaving mFlingScroller set but not linked to the superclass.
            Field scrollerField = getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, mFlingScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed, int type) {
        bindScrollerValue(coordinatorLayout.getContext());
        // TYPE_NON_TOUCH marks scroll steps driven by a fling rather than the finger.
        if (type == ViewCompat.TYPE_NON_TOUCH) {//不能Fling
            if (mFlingScroller.computeScrollOffset()) {
                mFlingScroller.abortAnimation();
            }
            // An offset of 0 means the app bar is fully expanded, so the nested fling is stopped
            // there instead of bouncing.
            if (getTopAndBottomOffset() == 0) {
                ViewCompat.stopNestedScroll(target, type);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
}
