// Stand-in for the XTabLayout library's tab bar (com.androidkun.xtablayout); not the library
// itself. A small working replacement written from the app's calls: a scrollable row of text
// tabs with an underline under the selected one, a selection listener, and two-way binding to a
// ViewPager whose adapter's page titles become the tabs. It reads no custom XML attributes.
package com.androidkun.xtablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: its text and its place in the row. */
    public static final class Tab {
        private final XTabLayout parent;
        private final TextView view;
        private int position = -1;

        private Tab(XTabLayout parent) {
            this.parent = parent;
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, 0, padding, 0);
            view.setTextColor(NORMAL_COLOR);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            parent.strip.invalidate();
            return this;
        }

        public Tab setText(int resId) {
            return setText(parent.getResources().getText(resId));
        }

        public int getPosition() {
            return position;
        }

        public boolean isSelected() {
            return parent.selectedTab == this;
        }

        public void select() {
            parent.selectTab(this);
        }
    }

    /** Keeps the tabs on a ViewPager's current page as it is swiped. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final XTabLayout tabLayout;

        public TabLayoutOnPageChangeListener(XTabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        /**
         * Empty here, so the underline jumps to a tab only once a page is selected. In the
         * library, the page-change listener moves the indicator along with the swipe offset.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Tab tab = tabLayout.getTabAt(position);
            if (tab != null && !tab.isSelected()) {
                tab.select();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int NORMAL_COLOR = 0xFF666666;

    private final List<Tab> tabs = new ArrayList<>();
    private final Strip strip;
    private Tab selectedTab;
    private OnTabSelectedListener onTabSelectedListener;
    private boolean indicatorWidthWithText;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private TabLayoutOnPageChangeListener pageChangeListener;
    private ViewPager.OnAdapterChangeListener adapterChangeListener;
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }

        @Override
        public void onInvalidated() {
            populateFromPagerAdapter();
        }
    };

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new Strip(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    /** With true, the underline is as wide as the tab's text instead of the whole tab. */
    public void setXTabDividerWidthWidthText(boolean widthWithText) {
        indicatorWidthWithText = widthWithText;
        strip.invalidate();
    }

    public Tab newTab() {
        return new Tab(this);
    }

    /** Adds the tab at the end; the first tab added becomes the selected one. */
    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        if (selectedTab == null) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        strip.removeAllViews();
        selectedTab = null;
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    /**
     * Binds the tabs to the pager: one tab per page, titled by the adapter's page titles and
     * rebuilt when the adapter's data changes; a tab tap turns the page and a swipe selects the
     * tab. A null pager unbinds.
     */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null) {
            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            if (adapterChangeListener != null) {
                viewPager.removeOnAdapterChangeListener(adapterChangeListener);
            }
        }
        setPagerAdapter(null);
        viewPager = pager;
        if (pager == null) {
            return;
        }
        if (pageChangeListener == null) {
            pageChangeListener = new TabLayoutOnPageChangeListener(this);
        }
        pager.addOnPageChangeListener(pageChangeListener);
        if (adapterChangeListener == null) {
            adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
                @Override
                public void onAdapterChanged(ViewPager vp, PagerAdapter oldAdapter,
                                             PagerAdapter newAdapter) {
                    if (vp == viewPager) {
                        setPagerAdapter(newAdapter);
                    }
                }
            };
        }
        pager.addOnAdapterChangeListener(adapterChangeListener);
        setPagerAdapter(pager.getAdapter());
    }

    private void setPagerAdapter(PagerAdapter adapter) {
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(adapterObserver);
        }
        pagerAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        int count = pagerAdapter.getCount();
        int current = viewPager != null ? viewPager.getCurrentItem() : 0;
        // Tabs are added with the current page's tab selected first, so no other tab is
        // reported as selected on the way.
        List<Tab> added = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Tab tab = newTab().setText(pagerAdapter.getPageTitle(i));
            tab.position = i;
            added.add(tab);
        }
        for (Tab tab : added) {
            tabs.add(tab);
            strip.addView(tab.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        if (count > 0) {
            selectTab(tabs.get(Math.max(0, Math.min(current, count - 1))));
        }
    }

    private void selectTab(Tab tab) {
        if (tab == null || tab.position < 0) {
            return;
        }
        if (tab == selectedTab) {
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabReselected(tab);
            }
            return;
        }
        Tab previous = selectedTab;
        selectedTab = tab;
        if (previous != null) {
            previous.view.setTextColor(NORMAL_COLOR);
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabUnselected(previous);
            }
        }
        tab.view.setTextColor(SELECTED_COLOR);
        strip.invalidate();
        scrollToTab(tab);
        if (viewPager != null && viewPager.getCurrentItem() != tab.position
                && pagerAdapter != null && tab.position < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(tab.position);
        }
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(tab);
        }
    }

    private void scrollToTab(final Tab tab) {
        post(new Runnable() {
            @Override
            public void run() {
                if (tab.view.getParent() == strip) {
                    int center = tab.view.getLeft() + tab.view.getWidth() / 2;
                    smoothScrollTo(Math.max(0, center - getWidth() / 2), 0);
                }
            }
        });
    }

    /** The row of tab views; draws the underline under the selected tab. */
    private final class Strip extends LinearLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int indicatorHeight;

        Strip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            paint.setColor(SELECTED_COLOR);
            indicatorHeight = Math.max(1, (int) (2 * context.getResources().getDisplayMetrics().density));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (selectedTab == null || selectedTab.view.getParent() != this) {
                return;
            }
            TextView view = selectedTab.view;
            int left = view.getLeft();
            int right = view.getRight();
            if (indicatorWidthWithText && view.getText() != null) {
                int textWidth = (int) view.getPaint().measureText(view.getText().toString());
                int center = (left + right) / 2;
                left = center - textWidth / 2;
                right = center + textWidth / 2;
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
