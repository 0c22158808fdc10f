/*
 * Gives each grid cell a gap of offset pixels on every side and can paint a drawable into those
 * gaps. RecyclerView calls getItemOffsets during layout; it caches the span count and reserves
 * space. Every item gets right and bottom gaps, but only first-column and first-row items get left
 * and top gaps, so neighbours share one gap rather than two. onDraw then paints bars over those
 * same gaps, horizontal ones in drawHorizontal and vertical ones in drawVertical, using the same
 * first-row and first-column tests. With no drawable nothing is painted, and with offset zero or
 * less no space is reserved either.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Des:recyclerview分割线
 */

public class SimpleGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Optional; the constructor without a drawable gives spacing only.
     */
    private Drawable mDivider;
    private int offset = 0;
    /**
     * Zero means not yet read. getItemOffsets fills it from the layout manager, and the row and
     * column tests compare and take remainders by it.
     */
    private int mSpanCount = 0;

    public SimpleGridItemDecoration(int offset) {
        this.offset = offset;
    }

    public SimpleGridItemDecoration(Drawable drawable, int offset) {
        this.mDivider = drawable;
        this.offset = offset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null || offset <= 0) {
            return;
        }
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    /**
     * 获取列数
     *
     * @param parent
     * @return
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        // Returns -1 for layout managers other than grid and staggered grid.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int itemPosition = params.getViewLayoutPosition();
            int left, right, top, bottom;
            // 第一列左边
            if (isFistColumn(itemPosition)) {
                // First-column bars start offset pixels further left, so they also cover the left
                // edge gap.
                left = child.getLeft() - params.leftMargin - offset;
            } else {
                left = child.getLeft() - params.leftMargin;
            }
            // Extending right by offset covers the right-hand gap, so horizontal bars fill the
            // corners where they meet vertical bars.
            right = child.getRight() + params.rightMargin + offset;
            // 第一行上边
            if (isFistRow(itemPosition)) {
                // Only first-row items have a gap above them, so only they get a top bar that ends
                // at the child's top edge minus its margin.
                bottom = child.getTop() - params.topMargin;
                top = bottom - offset;
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            // 下边
            top = child.getBottom() + params.bottomMargin;
            // Every item gets a bar that fills its bottom gap.
            bottom = top + offset;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int itemPosition = params.getViewLayoutPosition();
            int right, left, top, bottom;
            // Vertical bars span only the item's own height plus margins, and the horizontal bars
            // fill the corners.
            top = child.getTop() - params.topMargin;
            bottom = child.getBottom() + params.bottomMargin;
            // 第一列左边
            if (isFistColumn(itemPosition)) {
                // The left bar is drawn only for first-column items, matching the left gap
                // reserved in getItemOffsets.
                right = child.getLeft() - params.leftMargin;
                left = right - offset;
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            // 右边
            left = child.getRight() + params.rightMargin;
            // Every item gets a bar that fills its right gap.
            right = left + offset;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }


    /**
     * 是否第一行
     * @param position
     * @return
     */
    private boolean isFistRow(int position){
        // Row 0 holds the positions below the span count; with 3 columns that is positions 0 to 2.
        if(position<mSpanCount){
            return true;
        }
        return false;
    }

    /**
     * 是否第一列
     * @param position
     * @return
     */
    private boolean isFistColumn(int position){
        // Position 0 and every multiple of the span count start a row; with 3 columns that is
        // positions 0, 3 and 6.
        if(position%mSpanCount==0){
            return true;
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (offset <= 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // The span count is read on the first call and then kept.
        if (mSpanCount == 0) {
            mSpanCount = getSpanCount(parent);
        }
        // 第几个item
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                .getLayoutParams();
        int itemPosition = params.getViewLayoutPosition();
        int left = 0;
        int right = 0;
        int bottom = 0;
        int top = 0;
        // 第一列
        if (isFistColumn(itemPosition)) {
            left = offset;
        }
        // 第一行
        if (isFistRow(itemPosition)) {
            top = offset;
        }
        // Worked case with 3 columns: position 0 gets (offset, offset, offset, offset) and
        // position 4 gets (0, 0, offset, offset), so the gap between neighbouring columns is one
        // offset wide.
        right = offset;
        bottom = offset;
        outRect.set(left, top, right, bottom);
    }
}
