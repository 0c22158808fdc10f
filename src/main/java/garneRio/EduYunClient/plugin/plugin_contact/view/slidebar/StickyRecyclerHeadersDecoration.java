/*
 * Adds header space in getItemOffsets and paints headers in onDrawOver, both through getHeader.
 * getHeader builds or reuses one holder per header id, binds it to a row and measures it outside
 * the view tree. Drawing walks the visible children: each section start gets its header in the gap
 * reserved above it, and the first visible row's header is pinned at the top. mHeaders is emptied
 * at the start of every draw pass, so holders are rebuilt on each pass.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view.slidebar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the adapter's header above the first row of each header id, and keeps the header of the
 * top row pinned to the top of the list, pushed up by the next section's header.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter mAdapter;
    private final LongSparseArray<RecyclerView.ViewHolder> mHeaders = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    private boolean hasNewHeader(int position) {
        if (position < 0 || position >= mAdapter.getItemCount()) {
            return false;
        }
        long id = mAdapter.getHeaderId(position);
        if (id < 0) {
            return false;
        }
        // A row starts a section when it has a header and is either the first row or the row above
        // has a different id. NO_POSITION (-1) fails the range check.
        return position == 0 || mAdapter.getHeaderId(position - 1) != id;
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = mAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = mHeaders.get(id);
        if (holder == null) {
            holder = mAdapter.onCreateHeaderViewHolder(parent);
            mHeaders.put(id, holder);
        }
        View header = holder.itemView;
        mAdapter.onBindHeaderViewHolder(holder, position);
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The header gets the list's full inner width and its own natural height. It is laid out
        // at the origin so it can be drawn wherever the canvas is translated.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasNewHeader(position)) {
            // The header's height is reserved above the section's first row, which is where
            // onDrawOver paints it.
            outRect.set(0, getHeader(parent, position).getMeasuredHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        mHeaders.clear();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= mAdapter.getItemCount()
                    || mAdapter.getHeaderId(position) < 0) {
                continue;
            }
            boolean first = i == 0;
            // Apart from the first visible row, only section starts draw a header, just above the
            // row in the reserved gap.
            if (!first && !hasNewHeader(position)) {
                continue;
            }
            View header = getHeader(parent, position);
            int height = header.getMeasuredHeight();
            int top = child.getTop() - height;
            if (first) {
                // The top row's header stays pinned, pushed up by the next section's header.
                top = Math.max(0, top);
                for (int j = i + 1; j < count; j++) {
                    int nextPos = parent.getChildAdapterPosition(parent.getChildAt(j));
                    if (hasNewHeader(nextPos)) {
                        int nextHeaderTop = parent.getChildAt(j).getTop() - getHeader(parent, nextPos).getMeasuredHeight();
                        top = Math.min(top, nextHeaderTop - height);
                        break;
                    }
                }
                // Binding again matters when a later section has the same header id, and so the
                // same holder, which the loop just bound to that section's row.
                header = getHeader(parent, position);
            }
            canvas.save();
            // The left padding is added here because getHeader lays the header out from x 0.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
