// Stand-in for the XRefreshView library's pull-to-refresh layout (com.andview.refreshview); not
// the library itself. A small working replacement written from the app's calls: it wraps the
// content view from the layout, shows the custom header while pulling down and refreshing, the
// custom footer while pulling up and loading more, and reports both to its listener.
package com.andview.refreshview;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * Wraps the first child as content that fills the space between a custom header above it and a
 * custom footer below it, and turns vertical drags the content cannot scroll any further into
 * header or footer pulls. The touch handlers set pullingDown or pullingUp, onPullDown and onPullUp
 * grow the header or footer, and a release calls startRefresh or startLoadMore, which the app ends
 * with stopRefresh, stopLoadMore or loadCompleted. The library adds its own default header and
 * footer when none is set; here a drag shows nothing until setCustomHeaderView or
 * setCustomFooterView is called.
 */
public class XRefreshView extends LinearLayout {

    /** Called when a refresh or a load-more starts, and while the header is pulled. */
    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore();

        /**
         * @param headerMovePercent pulled distance divided by the header height
         * @param offsetY           pulled distance in pixels
         */
        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    /** A listener with empty bodies, so a caller overrides only what it needs. */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }
    }

    /** Pulled distance is half the finger's travel. */
    private static final float DRAG_RATE = 0.5f;

    private View contentView;
    private View nestedScrollView;
    private int nestedScrollViewId = View.NO_ID;
    private View headerView;
    private IHeaderCallBack headerCallBack;
    private View footerView;
    private IFooterCallBack footerCallBack;
    private XRefreshViewListener listener;
    private AbsListView.OnScrollListener absListViewScrollListener;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean moveForHorizontal;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadComplete;
    private long pinnedTime;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean pullingDown;
    private boolean pullingUp;
    private int pulledDistance;

    private final Runnable collapseHeader = new Runnable() {
        @Override
        public void run() {
            setHeaderVisibleHeight(0);
            if (headerCallBack != null) {
                headerCallBack.onStateNormal();
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0 && contentView == null) {
            // The content fills what the header and footer leave.
            contentView = getChildAt(0);
            LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
            contentView.setLayoutParams(lp);
        }
        applyAbsListViewScrollListener();
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setCustomHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        headerCallBack = header instanceof IHeaderCallBack ? (IHeaderCallBack) header : null;
        if (header == null) {
            return;
        }
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, refreshing ? headerNaturalHeight() : 0));
        if (headerCallBack != null) {
            if (refreshing) {
                headerCallBack.onStateRefreshing();
            } else {
                headerCallBack.onStateNormal();
            }
        }
    }

    public void setCustomFooterView(View footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = footer;
        footerCallBack = footer instanceof IFooterCallBack ? (IFooterCallBack) footer : null;
        if (footer == null) {
            return;
        }
        if (footer.getParent() instanceof ViewGroup) {
            ((ViewGroup) footer.getParent()).removeView(footer);
        }
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        if (footerCallBack != null) {
            footerCallBack.onStateNormal();
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (footerCallBack != null) {
            if (enable) {
                footerCallBack.show();
            } else {
                footerCallBack.hide();
            }
        }
        if (!enable) {
            setFooterShown(false);
        }
    }

    /** How long, in ms, the header stays open after a refresh ends. */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = Math.max(0, pinnedTime);
    }

    /** Starts a refresh as soon as the view is shown. */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    /** Lets horizontal drags pass to the content (a pager or a horizontal list inside). */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    /** The view whose scroll position decides whether a drag pulls the header or the footer. */
    public void setNestedScrollView(View view) {
        nestedScrollView = view;
        nestedScrollViewId = View.NO_ID;
        applyAbsListViewScrollListener();
    }

    public void setNestedScrollView(int viewId) {
        nestedScrollView = null;
        nestedScrollViewId = viewId;
        applyAbsListViewScrollListener();
    }

    /** Hands the listener to the list inside, so the caller still hears its scrolling. */
    public void setOnAbsListViewScrollListener(AbsListView.OnScrollListener listener) {
        absListViewScrollListener = listener;
        applyAbsListViewScrollListener();
    }

    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        removeCallbacks(collapseHeader);
        setHeaderVisibleHeight(headerNaturalHeight());
        if (headerCallBack != null) {
            headerCallBack.show();
            headerCallBack.onStateRefreshing();
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (headerCallBack != null) {
            headerCallBack.onStateFinish();
            headerCallBack.setRefreshTime(System.currentTimeMillis());
        }
        removeCallbacks(collapseHeader);
        if (pinnedTime > 0) {
            postDelayed(collapseHeader, pinnedTime);
        } else {
            collapseHeader.run();
        }
    }

    public void stopLoadMore() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        if (loadComplete) {
            return;
        }
        if (footerCallBack != null) {
            footerCallBack.onStateFinish();
        }
        setFooterShown(false);
    }

    /**
     * @param hasComplete true when everything is loaded: the footer then stays shown with its
     *                    completed state and pulling up loads nothing more; false re-arms it
     */
    public void loadCompleted(boolean hasComplete) {
        loadComplete = hasComplete;
        loadingMore = false;
        if (hasComplete) {
            if (pullLoadEnable) {
                setFooterShown(true);
            }
            if (footerCallBack != null) {
                footerCallBack.onCompleted();
            }
        } else {
            if (footerCallBack != null) {
                footerCallBack.onStateNormal();
            }
            setFooterShown(false);
        }
    }

    /**
     * As {@link #loadCompleted(boolean)}; showFooter false keeps the footer closed even when
     * everything is loaded.
     */
    public void loadCompleted(boolean hasComplete, boolean showFooter) {
        loadCompleted(hasComplete);
        if (!showFooter) {
            setFooterShown(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pullingDown = false;
                pullingUp = false;
                pulledDistance = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (refreshing || loadingMore) {
                    return false;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
                    return false;
                }
                if (moveForHorizontal && Math.abs(dx) > touchSlop && Math.abs(dx) * 2 > Math.abs(dy)) {
                    return false;
                }
                if (dy > 0 && pullRefreshEnable && !canScroll(-1)) {
                    pullingDown = true;
                } else if (dy < 0 && pullLoadEnable && !loadComplete && !canScroll(1)) {
                    pullingUp = true;
                }
                return pullingDown || pullingUp;
            default:
                return pullingDown || pullingUp;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pullingDown && !pullingUp && !refreshing && !loadingMore) {
                    float dy = ev.getY() - downY;
                    if (dy > touchSlop && pullRefreshEnable && !canScroll(-1)) {
                        pullingDown = true;
                    } else if (dy < -touchSlop && pullLoadEnable && !loadComplete && !canScroll(1)) {
                        pullingUp = true;
                    }
                }
                if (pullingDown) {
                    onPullDown(ev.getY() - downY);
                } else if (pullingUp) {
                    onPullUp(downY - ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingDown) {
                    if (pulledDistance >= headerNaturalHeight() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        collapseHeader.run();
                    }
                } else if (pullingUp) {
                    if (pulledDistance > touchSlop && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startLoadMore();
                    } else {
                        setFooterShown(false);
                        if (footerCallBack != null) {
                            footerCallBack.onStateNormal();
                        }
                    }
                }
                pullingDown = false;
                pullingUp = false;
                pulledDistance = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyAbsListViewScrollListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(collapseHeader);
        super.onDetachedFromWindow();
    }

    private void onPullDown(float travel) {
        int distance = Math.max(0, (int) (travel * DRAG_RATE));
        pulledDistance = distance;
        int natural = headerNaturalHeight();
        setHeaderVisibleHeight(distance);
        double percent = natural > 0 ? distance / (double) natural : 0;
        if (headerCallBack != null) {
            headerCallBack.onHeaderMove(percent, distance, natural);
            if (distance >= natural) {
                headerCallBack.onStateReady();
            } else {
                headerCallBack.onStateNormal();
            }
        }
        if (listener != null) {
            listener.onHeaderMove(percent, distance);
        }
    }

    private void onPullUp(float travel) {
        int distance = Math.max(0, (int) (travel * DRAG_RATE));
        pulledDistance = distance;
        setFooterShown(distance > 0);
        if (footerCallBack != null) {
            if (distance > touchSlop) {
                footerCallBack.onStateReady();
            } else {
                footerCallBack.onStateNormal();
            }
        }
    }

    private void startLoadMore() {
        if (loadingMore || loadComplete || !pullLoadEnable) {
            return;
        }
        loadingMore = true;
        setFooterShown(true);
        if (footerCallBack != null) {
            footerCallBack.onStateLoading();
        }
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /** Whether the content can still scroll up (direction -1) or down (1). */
    private boolean canScroll(int direction) {
        View target = scrollTarget();
        return target != null && target.canScrollVertically(direction);
    }

    private View scrollTarget() {
        if (nestedScrollView != null) {
            return nestedScrollView;
        }
        if (nestedScrollViewId != View.NO_ID) {
            View found = findViewById(nestedScrollViewId);
            if (found != null) {
                return found;
            }
        }
        View scrolling = findScrollingView(contentView);
        return scrolling != null ? scrolling : contentView;
    }

    private static View findScrollingView(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView
                || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollingView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void applyAbsListViewScrollListener() {
        if (absListViewScrollListener == null) {
            return;
        }
        View target = scrollTarget();
        if (target instanceof AbsListView) {
            // AbsListView reports a scroll to a listener as soon as it is set; none has happened then
            installingScrollRelay = true;
            ((AbsListView) target).setOnScrollListener(scrollRelay);
            installingScrollRelay = false;
        }
    }

    private boolean installingScrollRelay;

    /** Hands the list's scrolls on to the app's listener. */
    private final AbsListView.OnScrollListener scrollRelay = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            absListViewScrollListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!installingScrollRelay) {
                absListViewScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    private int headerNaturalHeight() {
        int fallback = (int) (60 * getResources().getDisplayMetrics().density);
        if (headerView == null) {
            return fallback;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = headerView.getMeasuredHeight();
        return height > 0 ? height : fallback;
    }

    /**
     * Opens and closes the header by setting its layout height at once, where the library scrolls
     * it with an animation, so here the header jumps shut when collapseHeader runs.
     */
    private void setHeaderVisibleHeight(int height) {
        if (headerView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            headerView.setLayoutParams(lp);
        }
    }

    private void setFooterShown(boolean shown) {
        if (footerView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        int height = shown ? LayoutParams.WRAP_CONTENT : 0;
        if (lp.height != height) {
            lp.height = height;
            footerView.setLayoutParams(lp);
        }
    }
}
