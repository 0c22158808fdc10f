/*
 * Wraps the caller's adapter so each item view sits in a RowLayout, a FrameLayout with the view on
 * top of a horizontal strip of buttons parked past the right edge. Every new row asks the
 * SwipeMenuCreator for its own SwipeMenu, and the buttons are built from it. Touch handling is
 * split in two. onInterceptTouchEvent records the down point and row, and takes over once a drag
 * is mostly horizontal. onTouchEvent then slides content and buttons together and, on release,
 * snaps the row open or shut. mOpenRow tracks the open row; a down elsewhere closes it.
 */
package garneRio.EduYunClient.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left under the finger to show the buttons that the
 * SwipeMenuCreator puts in each row's menu; tapping a button tells the OnMenuItemClickListener
 * which row and which button.
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the adapter position last bound to the row, and index is the button's place in
     * that row's menu item list.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * A horizontal travel beyond this many pixels starts a swipe; smaller moves stay taps or list
     * scrolls.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * True from the move that starts a horizontal swipe until the release that ends it; every down
     * resets it.
     */
    private boolean mSwiping;
    /**
     * Row under the latest down, or null when the point hits no RowLayout, for example when rows
     * were built without a creator.
     */
    private RowLayout mTouchRow;
    /**
     * Row left open after a release; smoothCloseMenu clears it.
     */
    private RowLayout mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list gets a MenuAdapter around the caller's adapter, whose getWrappedAdapter returns
        // the caller's adapter; null stays null.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Slides an open row back. */
    public void smoothCloseMenu() {
        // The row snaps shut at once: setOpen sets the translations directly, with no animation.
        if (mOpenRow != null) {
            mOpenRow.setOpen(false);
            mOpenRow = null;
        }
    }

    private RowLayout rowAt(float x, float y) {
        // pointToPosition gives an adapter position and children are indexed from the first
        // visible one, so position 12 with 10 first visible is child 2.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof RowLayout ? (RowLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenuCreator != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mSwiping = false;
                    mTouchRow = rowAt(ev.getX(), ev.getY());
                    // A down on another row while one is open only closes that one. Returning true
                    // consumes the down, so it reaches no row and clicks nothing. A down on the
                    // open row itself passes through, so its buttons stay clickable.
                    if (mOpenRow != null && mOpenRow != mTouchRow) {
                        smoothCloseMenu();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    // The drag must pass the slop and be more horizontal than vertical. With a
                    // slop of 16, dx 20 and dy 5 swipe, while dx 20 and dy 25 go to ListView as a
                    // scroll.
                    if (mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mSwiping = true;
                        return true;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenuCreator != null && mTouchRow != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    float dx = ev.getX() - mDownX;
                    // A swipe can also start here, when no child took the down and ListView got
                    // the moves itself.
                    if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                        mSwiping = true;
                    }
                    if (mSwiping) {
                        // Dragging starts from where the row rests. With a 320 px menu already
                        // open, a drag of +100 puts it at -220, partly closing it.
                        float start = mTouchRow.isOpen() ? -mTouchRow.menuWidth() : 0;
                        mTouchRow.swipeTo(start + dx);
                        // Keeps scrolling parents from taking the gesture while the row is being
                        // dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mSwiping) {
                        // Opens only if more than half the menu shows. With 320 px, offset -170
                        // opens (170 > 160) and -150 closes.
                        boolean open = -mTouchRow.offset() > mTouchRow.menuWidth() / 2f;
                        mTouchRow.setOpen(open);
                        mOpenRow = open ? mTouchRow : null;
                        mSwiping = false;
                        // ListView receives a cancel copy instead of the up, so the drag triggers
                        // no item click or long press and clears the pressed state; the copy comes
                        // from obtain and is recycled.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view, with the menu buttons behind its right edge. */
    private class RowLayout extends FrameLayout {
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        private View mContent;
        /**
         * Rewritten on every bind, so a recycled row reports its current position in clicks.
         */
        private int mPosition;
        /**
         * Content translation, clamped by swipeTo to between -menuWidth and 0.
         */
        private float mOffset;
        private boolean mOpen;

        RowLayout(Context context, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final SwipeMenuItem item = items.get(i);
                final int index = i;
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
                if (item.getBackground() != null) {
                    button.setBackground(item.getBackground());
                }
                // The listener is read at click time, so it may be set after rows exist; the menu
                // closes after each click.
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        }
                        smoothCloseMenu();
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The strip is added before any content, so content added in bind draws on top of it;
            // Gravity.END anchors the strip to the right edge.
            addView(mMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void bind(View content, int position) {
            mPosition = position;
            // The same view handed back keeps its place; a different one replaces the old content.
            if (content != mContent) {
                if (mContent != null) {
                    removeView(mContent);
                }
                mContent = content;
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                // Keeps the item view's own height request but forces the full row width.
                int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
                addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            // Each bind shuts the row, so a recycled row that was open doesn't appear open at its
            // new position.
            setOpen(false);
        }

        View content() {
            return mContent;
        }

        /**
         * Summed afresh on each call from the menu's items. Two 160 px buttons give 320. An empty
         * menu gives 0, so the row can never move.
         */
        int menuWidth() {
            int w = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                w += item.getWidth();
            }
            return w;
        }

        float offset() {
            return mOffset;
        }

        boolean isOpen() {
            return mOpen;
        }

        void swipeTo(float offset) {
            // With a 320 px menu, -400 clamps to -320 and +50 to 0.
            mOffset = Math.max(-menuWidth(), Math.min(0, offset));
            if (mContent != null) {
                mContent.setTranslationX(mOffset);
            }
            // The strip rests menuWidth pixels past the right edge and follows the content, so at
            // offset -320 its translation is 0 and it is fully in view.
            mMenuView.setTranslationX(menuWidth() + mOffset);
        }

        void setOpen(boolean open) {
            mOpen = open;
            swipeTo(open ? -menuWidth() : 0);
        }
    }

    /** Puts each of the adapter's views into a row with its menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Without a creator rows are the adapter's own views, and touch handling never finds a
            // RowLayout to swipe.
            if (mMenuCreator == null) {
                return mAdapter.getView(position, convertView, parent);
            }
            RowLayout row;
            View old = null;
            // A recycled row is reused, and its inner view is handed to the wrapped adapter as
            // convertView, keeping the adapter's own recycling intact.
            if (convertView instanceof RowLayout) {
                row = (RowLayout) convertView;
                old = row.content();
            } else {
                // Each new row gets a fresh SwipeMenu from the creator; that object is what click
                // listeners receive.
                SwipeMenu menu = new SwipeMenu(getContext());
                mMenuCreator.create(menu);
                row = new RowLayout(getContext(), menu);
            }
            row.bind(mAdapter.getView(position, old, row), position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
