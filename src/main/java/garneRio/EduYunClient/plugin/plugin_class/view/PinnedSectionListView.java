/*
 * Draws a pinned header on top of the list's own children. It finds the nearest section row at or
 * above the first visible row, binds that row into a spare view kept between draws, measures it to
 * the list's inner width and paints it at the top. When the next section row comes within the
 * header's height, the header is shifted up by the overlap. Only adapters that implement
 * PinnedSectionListAdapter get a header.
 */
package garneRio.EduYunClient.plugin.plugin_class.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row (a row whose view type the adapter calls pinned) of the
 * first visible row drawn at the top, pushed up by the next section row as it arrives.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The spare view reused between draws; mPinnedPosition is the section it last showed, or -1
     * when there is none.
     */
    private View mPinnedView;
    private int mPinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns false for other adapter types and for out-of-range positions, so scans may safely
     * step past either end.
     */
    private boolean isPinned(ListAdapter adapter, int position) {
        if (!(adapter instanceof PinnedSectionListAdapter) || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /**
     * Walks back from the given position to 0 and returns -1 when no section row lies above.
     */
    private int findSection(ListAdapter adapter, int from) {
        for (int i = from; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        // Header views are subtracted so the result is an adapter position. While a header view is
        // the first visible child this is negative, and nothing is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || getChildCount() == 0 || first < 0) {
            return;
        }
        int section = findSection(adapter, first);
        if (section < 0) {
            return;
        }
        // The section row itself is fully visible at the top: nothing to pin.
        if (section == first && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        // Bound again on each draw, so the pinned row follows changes of the adapter's data.
        View recycled = mPinnedPosition >= 0 && mPinnedPosition < adapter.getCount()
                && adapter.getItemViewType(mPinnedPosition) == adapter.getItemViewType(section) ? mPinnedView : null;
        // The spare view is offered for reuse only when its last position still exists and has the
        // section's view type, as getView expects of a convert view.
        mPinnedView = adapter.getView(section, recycled, this);
        mPinnedPosition = section;
        // Width is fixed to the inner width and height is unbounded, so the row takes its natural
        // height. It is laid out at 0,0 because the canvas is moved instead.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mPinnedView.measure(widthSpec, heightSpec);
        mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
        int offset = 0;
        int height = mPinnedView.getMeasuredHeight();
        // Only the first section row below the top counts. For example, with a 40 px header, no
        // padding and that row's top at 25, the offset is -15, so the header spans -15 to 25 and
        // just meets it.
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(adapter, first + i)) {
                int top = getChildAt(i).getTop();
                if (top < height + getPaddingTop()) {
                    offset = top - height - getPaddingTop();
                }
                break;
            }
        }
        // The clip keeps drawing inside the header's height, and save/restore undo the translate
        // and clip for any later drawing.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        canvas.clipRect(0, 0, mPinnedView.getWidth(), height);
        mPinnedView.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Drops the spare view so a row from the old adapter is never offered to the new one.
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }
}
