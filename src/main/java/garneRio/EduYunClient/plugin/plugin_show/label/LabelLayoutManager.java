/*
 * Places RecyclerView children in wrapping rows and scrolls them by hand. onLayoutChildren scraps
 * and re-adds every item, measures each one, starts a new row when the next would pass the right
 * padding, and records the total content height. scrollVerticallyBy moves the children within 0 to
 * content height minus view height. mScrollOffset is shared by both, so a relayout keeps the
 * scroll position. Every item is laid out, not only those on screen.
 */
package garneRio.EduYunClient.plugin.plugin_show.label;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays labels out like words in a paragraph: left to right, starting a new row when the next one
 * does not fit, with a gap between labels and between rows. Scrolls vertically when the rows are
 * taller than the list.
 */
public class LabelLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Gap between labels in a row.
     */
    private int mHorizontalSpace;
    /**
     * Gap between rows.
     */
    private int mVerticalSpace;
    /**
     * Pixels scrolled down from the top, kept between 0 and mContentHeight minus the view height.
     */
    private int mScrollOffset;
    /**
     * Height of all rows plus top and bottom padding, from the last layout pass.
     */
    private int mContentHeight;

    public LabelLayoutManager(Context context) {
        // 6 dp for both gaps; at density 2 that is 12 px.
        int space = (int) (6 * context.getResources().getDisplayMetrics().density);
        mHorizontalSpace = space;
        mVerticalSpace = space;
    }

    public void setVerticalSpace(int space) {
        mVerticalSpace = space;
        // Relayout so the rows are rebuilt with the new gap.
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Lets RecyclerView measure wrap-content sizes by running this layout.
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Each pass rebuilds all children from scratch.
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        if (count == 0) {
            mContentHeight = 0;
            mScrollOffset = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            // The x > left test lets the first label in a row stay even when it is wider than the
            // row, so no row is left empty. With right 300, x 250 and w 80, 330 > 300 and the
            // label wraps.
            if (x > left && x + w > right) {
                x = left;
                y += rowHeight + mVerticalSpace;
                rowHeight = 0;
            }
            // Drawn shifted up by the current scroll offset.
            layoutDecorated(child, x, y - mScrollOffset, x + w, y + h - mScrollOffset);
            x += w + mHorizontalSpace;
            rowHeight = Math.max(rowHeight, h);
        }
        // y is the top of the last row, so adding its height and the bottom padding gives the full
        // content height.
        mContentHeight = y + rowHeight + getPaddingBottom();
        // If the content shrank, the offset is clamped. With content 500, height 400 and offset
        // 200, the maximum is 100 and the children move down by 100.
        int maxOffset = Math.max(0, mContentHeight - getHeight());
        if (mScrollOffset > maxOffset) {
            int shift = mScrollOffset - maxOffset;
            mScrollOffset = maxOffset;
            offsetChildrenVertical(shift);
        }
    }

    @Override
    public boolean canScrollVertically() {
        // Only when the rows don't fit, so a list around the labels keeps its own scrolling.
        return mContentHeight > getHeight();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, mContentHeight - getHeight());
        // Clamped to the range: with offset 80, maximum 100 and dy 50, the target is 100 and 20 is
        // consumed. Returning less than dy tells RecyclerView that the edge was reached.
        int target = Math.max(0, Math.min(maxOffset, mScrollOffset + dy));
        int consumed = target - mScrollOffset;
        mScrollOffset = target;
        // Negated, because scrolling down moves the children up.
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
