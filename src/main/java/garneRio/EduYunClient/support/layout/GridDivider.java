package garneRio.EduYunClient.support.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of space px between the cells of a grid with spanCount columns and none at its
 * outer edges; every cell gives up the same width, so (width - space * (spanCount - 1)) / spanCount
 * is each cell's width.
 */
public class GridDivider extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public GridDivider(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.top = position >= spanCount ? space : 0;
        outRect.bottom = 0;
    }
}
