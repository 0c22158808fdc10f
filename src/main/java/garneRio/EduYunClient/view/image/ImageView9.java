/*
 * Lays out up to nine pictures as a three-column grid on top of ImageViewMult. onMeasure works out
 * the cell size from the width and the height from the picture count, and the per-index left and
 * top offsets place each picture in its cell. When there is exactly one picture, its width and
 * height become two cells plus a gap, so it fills a two-by-two square. Updates that can change the
 * layout request a new measure, while a change to one picture only redraws.
 */
package garneRio.EduYunClient.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Up to nine pictures in a grid of three columns (a post's pictures). A single picture is shown
 * larger, two cells wide.
 */
public class ImageView9 extends ImageViewMult {

    private static final int MAX = 9;
    private static final int COLUMNS = 3;
    private int mGap;
    private int mCell;

    public ImageView9(Context context) {
        super(context);
        init();
    }

    public ImageView9(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageView9(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ImageView9(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The gap between cells is 4dp converted to pixels, which is 12 pixels at density 3.
        mGap = (int) (getResources().getDisplayMetrics().density * 4);
    }

    private boolean single() {
        return getImageSize() == 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // The cells share what is left after the two gaps. For a 300-pixel width, no padding and a
        // 12-pixel gap, a cell is (300 - 24) / 3 = 92.
        mCell = Math.max(0, (inner - mGap * (COLUMNS - 1)) / COLUMNS);
        int size = getImageSize();
        int height;
        if (size == 0) {
            height = 0;
        } else if (size == 1) {
            // A single picture takes two cells and the gap between them: 92 * 2 + 12 = 196 in the
            // example above.
            height = mCell * 2 + mGap;
        } else {
            // Rows round up, so five pictures need (5 + 2) / 3 = 2 rows and a height of 2 * 92 +
            // 12 = 196.
            int rows = (size + COLUMNS - 1) / COLUMNS;
            height = rows * mCell + (rows - 1) * mGap;
        }
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        configureAllBounds();
        configureDefauleDrawableBounds();
    }

    private int left(int index) {
        // The column comes from the index remainder, so index 4 sits in column 1 at 104 pixels
        // with a 92-pixel cell and a 12-pixel gap. top gets the row from the quotient in the same
        // way.
        return (index % COLUMNS) * (mCell + mGap);
    }

    private int top(int index) {
        return (index / COLUMNS) * (mCell + mGap);
    }

    @Override
    protected void DrawDrawable(Canvas canvas, int index) {
        Param param = getParam(index);
        if (param == null) {
            return;
        }
        int w = getImageWidth(index);
        int h = getImageHeight(index);
        // Saving and restoring keeps this index's translation, clip and picture matrix out of the
        // next index's drawing.
        int count = canvas.save();
        canvas.translate(left(index), top(index));
        // The clip confines a picture drawn through its own matrix to its cell. With no picture
        // loaded, the default drawable fills the cell instead.
        canvas.clipRect(0, 0, w, h);
        if (param.drawable != null) {
            if (param.matrix != null) {
                canvas.concat(param.matrix);
            }
            param.drawable.draw(canvas);
        } else if (mDefaultDrawable != null) {
            mDefaultDrawable.setBounds(0, 0, w, h);
            mDefaultDrawable.draw(canvas);
        }
        canvas.restoreToCount(count);
    }

    @Override
    protected void configureDefauleDrawableBounds() {
        if (mDefaultDrawable != null) {
            mDefaultDrawable.setBounds(0, 0, mCell, mCell);
        }
        invalidate();
    }

    @Override
    protected void setRect(int index) {
        int l = getPaddingLeft() + left(index);
        int t = getPaddingTop() + top(index);
        mRect.set(l, t, l + getImageWidth(index), t + getImageHeight(index));
    }

    @Override
    protected int getMultSize() {
        return MAX;
    }

    @Override
    protected int getImageHeight(int index) {
        return single() ? mCell * 2 + mGap : mCell;
    }

    @Override
    protected int getImageWidth(int index) {
        return single() ? mCell * 2 + mGap : mCell;
    }

    @Override
    protected void invalidate_index(int index) {
        invalidate();
    }

    @Override
    protected void invalidate_this() {
        // A change in the number of pictures can change the measured height, so a new layout is
        // needed as well as a redraw.
        requestLayout();
        invalidate();
    }
}
