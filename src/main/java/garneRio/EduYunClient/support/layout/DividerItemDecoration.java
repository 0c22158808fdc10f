/*
 * Leaves a gap of mHeight pixels below each row except the last in getItemOffsets, and onDraw
 * paints the divider into that gap. Both use isLast, so the space and the drawing always agree.
 * For example, with 5 items and a height of 2, items 0 to 3 get 2 px below them and item 4 gets
 * none.
 */
package garneRio.EduYunClient.support.layout;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable as a line of the given height (px) below every row of a vertical list
 * except the last one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final int mHeight;

    public DividerItemDecoration(Drawable divider, int height) {
        this.mDivider = divider;
        this.mHeight = height;
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, counts as last, so it gets
        // neither space nor a line.
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable the gaps are still reserved but stay empty.
        if (mDivider == null)
            return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent))
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the translation makes the line move with a row during an animation instead of
            // staying at its layout place.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mHeight);
            mDivider.draw(c);
        }
    }
}
