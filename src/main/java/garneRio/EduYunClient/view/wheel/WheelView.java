/*
 * Draws a vertical wheel around mCurrentItem, displaced by mOffset pixels, and turns drags and
 * flings into item changes. Touch moves and Scroller steps both feed scrollBy. It folds each whole
 * item of offset into a change of mCurrentItem, tells the listeners, and at non-cyclic ends holds
 * the wheel. On release a Scroller is aimed so the total travel ends on an item boundary.
 * computeScroll plays it back through scrollBy and rounds away any remainder.
 */
package garneRio.EduYunClient.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of items (numbers, texts) from an AbstractWheelTextAdapter: the item in the
 * middle is the current one. It is dragged or flung and stops on an item; it may wrap around
 * (cyclic). Listeners hear each change of the current item.
 */
public class WheelView extends View {

    /**
     * onMeasure asks for room for this many items: at 80 px each, 400 px plus padding.
     */
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private boolean mShowShadow = true;
    private Drawable mCenterDrawable;
    /**
     * No duplicates; listeners are told in the order they were added.
     */
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint();
    private final Scroller mScroller;
    /**
     * Obtained on the first touch event and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    /** Pixels dragged away from the current item (positive: towards earlier items). */
    private float mOffset;
    private float mLastY;
    /**
     * Scroller y at the previous computeScroll; each release starts the scroller at 0, so it is
     * reset there.
     */
    private int mLastScrollerY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        // Keeps the current item in range: item 30 with 12 new items becomes 11, and 0 items give
        // 0. No listener is told of this change.
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int getItemHeight() {
        if (mAdapter != null && mAdapter.getHeight() > 0) {
            return mAdapter.getHeight();
        }
        // Falls back to 40 dp when there is no adapter or its height isn't positive.
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            // Out-of-range indexes are ignored unless cyclic, then wrapped. With 12 items, -1
            // gives 11 and 13 gives 1. Java's % keeps the sign, hence the + count.
            index = ((index % count) + count) % count;
        }
        // Stops any fling so computeScroll won't move the wheel off the chosen item.
        mScroller.forceFinished(true);
        mOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, index);
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setShowShadow(boolean showShadow) {
        mShowShadow = showShadow;
        invalidate();
    }

    /** The drawable behind the middle item (its frame or band). */
    public void setCenterDrawable(Drawable drawable) {
        mCenterDrawable = drawable;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null && !mChangingListeners.contains(listener)) {
            mChangingListeners.add(listener);
        }
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy, so a listener may add or remove listeners while being told.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(wanted, heightMeasureSpec);
        int width = resolveSize((int) (80 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        int w = getWidth();
        int h = getHeight();
        // Top of the middle slot: 400 px high and 80 px items give 160.
        float centerTop = (h - itemHeight) / 2f;
        if (mCenterDrawable != null) {
            mCenterDrawable.setBounds(0, (int) centerTop, w, (int) centerTop + itemHeight);
            mCenterDrawable.draw(canvas);
        }
        if (count > 0) {
            mTextPaint.setTextSize(mAdapter.getTextSize());
            mTextPaint.setTypeface(mAdapter.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Slots drawn on each side, with two extra for items partly scrolled in. 400 / 80 = 5,
            // halved to 2, plus 2 is 4, so nine slots are drawn.
            int half = (h / itemHeight) / 2 + 2;
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            int horizontal = mAdapter.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            for (int i = -half; i <= half; i++) {
                int index = mCurrentItem + i;
                if (mCyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                CharSequence text = mAdapter.getItem(index);
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                // A positive offset pushes every item down, bringing earlier items toward the
                // middle.
                float top = centerTop + i * itemHeight + mOffset;
                // An item counts as central within half an item of the middle slot: with 80 px
                // items and offset 30, the slot-0 item is 30 px off and takes the centre colour.
                boolean center = Math.abs(top - centerTop) < itemHeight / 2f;
                mTextPaint.setColor(center ? mAdapter.getTextColorCenter() : mAdapter.getTextColor());
                String s = text.toString();
                float textWidth = mTextPaint.measureText(s);
                float x;
                if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
                    x = getPaddingLeft();
                } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
                    x = w - getPaddingRight() - textWidth;
                } else {
                    x = (w - textWidth) / 2f;
                }
                // Ascent is negative, so subtracting half of ascent plus descent centres the
                // glyphs vertically in the slot.
                float y = top + itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(s, x, y, mTextPaint);
            }
        }
        if (mShowShadow && h > 0) {
            // White gradients fade toward the middle slot, from the top and bottom edges.
            mShadowPaint.setShader(new LinearGradient(0, 0, 0, centerTop, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, centerTop, mShadowPaint);
            mShadowPaint.setShader(new LinearGradient(0, h, 0, centerTop + itemHeight, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, centerTop + itemHeight, w, h, mShadowPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches go elsewhere when the wheel is disabled or empty.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down stops a running fling, so a tap catches the wheel where it is.
                mScroller.forceFinished(true);
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving down gives a positive delta, which raises mOffset and brings
                // earlier items toward the middle.
                scrollBy(event.getY() - mLastY);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mLastScrollerY = 0;
                int itemHeight = getItemHeight();
                // Above 300 px per second the wheel flings; slower releases just settle onto the
                // nearest item.
                if (Math.abs(velocity) > 300) {
                    // Travel is limited to 50 items each way, then the end is moved onto a
                    // boundary. Item 80, offset 30, fling end 500: total 530 rounds to 7 items,
                    // 560, so the end becomes 530.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * 50, itemHeight * 50);
                    // stop on an item
                    int dy = mScroller.getFinalY();
                    float total = mOffset + dy;
                    float snapped = Math.round(total / itemHeight) * itemHeight;
                    mScroller.setFinalY((int) (snapped - mOffset));
                } else {
                    // Settle over 200 ms. Offset 30 of 80 rounds to 0, a scroll of -30; offset 50
                    // rounds to 1 item, a scroll of +30.
                    float snapped = Math.round(mOffset / itemHeight) * itemHeight;
                    mScroller.startScroll(0, 0, 0, (int) (snapped - mOffset), 200);
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Feeds only the change since the last step, as scrollBy adds to the offset.
            scrollBy(y - mLastScrollerY);
            mLastScrollerY = y;
            if (mScroller.isFinished()) {
                // Rounds off leftovers of the integer scroller steps; scrollBy(0) then applies any
                // resulting step and the end limits.
                mOffset = Math.round(mOffset / getItemHeight()) * getItemHeight();
                scrollBy(0);
            }
            invalidate();
        }
    }

    /** Moves the items by dy pixels, stepping the current item as the middle one changes. */
    private void scrollBy(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        mOffset += dy;
        // Whole items moved, rounded to nearest. With 80 px items, offset 130 gives 1 with 50 left
        // over; 50 > 40, so 2. Current item 5 then becomes 3 and the offset becomes -30.
        int steps = (int) (mOffset / itemHeight);
        if (Math.abs(mOffset - steps * itemHeight) > itemHeight / 2f) {
            steps += mOffset > 0 ? 1 : -1;
        }
        if (steps != 0) {
            int index = mCurrentItem - steps;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0) {
                // Past the start it steps only to item 0, with the offset capped so at most half
                // an item remains. Current 1, offset 250: index -2 becomes 0 with one step, the
                // cap 120 less 80 leaves 40, and the end check below zeroes it.
                steps = mCurrentItem;
                index = 0;
                mOffset = Math.min(mOffset, steps * itemHeight + itemHeight / 2f);
            } else if (index >= count) {
                // Mirror of the start case: it stops at the last item, with at most half an item
                // of negative offset left, which the end check below zeroes.
                steps = mCurrentItem - (count - 1);
                index = count - 1;
                mOffset = Math.max(mOffset, steps * itemHeight - itemHeight / 2f);
            }
            mOffset -= steps * itemHeight;
            if (index != mCurrentItem) {
                int old = mCurrentItem;
                mCurrentItem = index;
                notifyChangingListeners(old, index);
            }
        }
        // Non-cyclic wheels can't be dragged past the first or last item: the offset pointing
        // beyond either end is zeroed.
        if (!mCyclic) {
            // no dragging past the ends
            if (mCurrentItem == 0 && mOffset > 0) {
                mOffset = 0;
            } else if (mCurrentItem == count - 1 && mOffset < 0) {
                mOffset = 0;
            }
        }
        invalidate();
    }
}
