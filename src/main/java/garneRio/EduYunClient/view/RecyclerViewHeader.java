package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A header laid over the top of a RecyclerView (its sibling in the layout): once attached, the
 * list leaves room for it above its first row, and it scrolls away with the list.
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView mRecyclerView;
    private int mScrolled;

    private final RecyclerView.ItemDecoration mDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int span = 1;
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                span = ((GridLayoutManager) lm).getSpanCount();
            }
            if (position >= 0 && position < span) {
                outRect.top += headerHeight();
            }
        }
    };

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mScrolled = recyclerView.computeVerticalScrollOffset();
            setTranslationY(-mScrolled);
        }
    };

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int headerHeight() {
        return getVisibility() == GONE ? 0 : getHeight();
    }

    public void attachTo(RecyclerView recyclerView) {
        detach();
        mRecyclerView = recyclerView;
        if (recyclerView == null) {
            return;
        }
        recyclerView.addItemDecoration(mDecoration);
        recyclerView.addOnScrollListener(mScrollListener);
    }

    public void detach() {
        if (mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(mDecoration);
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mRecyclerView = null;
        }
        setTranslationY(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mRecyclerView != null) {
            mRecyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mRecyclerView != null) {
            mRecyclerView.invalidateItemDecorations();
        }
    }
}
