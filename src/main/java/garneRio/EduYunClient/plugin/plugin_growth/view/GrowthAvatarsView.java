/*
 * Draws up to ten images as circles of one fixed size in a single row, right-aligned inside the
 * padding. Only as many as fit the width are drawn. onMeasure asks for the full row for every
 * image, while visibleCount and left work from the width actually given. DrawDrawable, setRect and
 * the bounds of the default drawable all use mSize, so setImageSize must redo bounds and layout
 * together. When the image set changes, the view remeasures because the row width depends on the
 * count.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import garneRio.EduYunClient.view.image.ImageViewMult;

/**
 * A row of round avatars (the people a growth post mentions), as many as fit the width, each
 * size pixels wide with space pixels between them, from the right edge.
 */
public class GrowthAvatarsView extends ImageViewMult {
    /**
     * Returned through getMultSize as the most images the base class handles here.
     */
    private static final int MAX = 10;
    private int mSize;
    private int mSpace;
    private final Path mCircle = new Path();

    public GrowthAvatarsView(Context context) {
        super(context);
        init();
    }

    public GrowthAvatarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrowthAvatarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Defaults are 30dp avatars with 3dp gaps; at density 2 that is 60px and 6px.
        mSize = (int) (getResources().getDisplayMetrics().density * 30);
        mSpace = (int) (getResources().getDisplayMetrics().density * 3);
    }

    public void setImageSize(int size, int space) {
        mSize = size;
        mSpace = space;
        configureAllBounds();
        configureDefauleDrawableBounds();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getImageSize();
        // n images need n sizes plus n-1 gaps; with four images of 60px and 6px gaps: 4*60 + 3*6 =
        // 258, before padding.
        int wanted = count == 0 ? 0 : count * mSize + (count - 1) * mSpace;
        int width = resolveSize(wanted + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((count == 0 ? 0 : mSize) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /** How many avatars fit the width. */
    private int visibleCount() {
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        // Each slot takes size plus a space, and the last needs no trailing space, hence adding
        // one space first: with an inner width of 200, (200+6)/66 = 3. Before layout the width is
        // 0, so every image counts as fitting.
        int fit = inner <= 0 ? getImageSize() : (inner + mSpace) / (mSize + mSpace);
        return Math.min(fit, getImageSize());
    }

    /** Left of slot index, counted from the right edge so the row ends at the right. */
    private int left(int index) {
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = visibleCount();
        int rowWidth = count == 0 ? 0 : count * mSize + (count - 1) * mSpace;
        // Pushes the row to the right by the unused width: three 60px slots with 6px gaps are 192
        // wide, so in 200 the slots start at 8, 74 and 140, and the last ends at 200.
        return Math.max(0, inner - rowWidth) + index * (mSize + mSpace);
    }

    @Override
    protected void DrawDrawable(Canvas canvas, int index) {
        // Images past those that fit are not drawn at all rather than clipped.
        if (index >= visibleCount()) {
            return;
        }
        Param param = getParam(index);
        int save = canvas.save();
        // Moves to the slot so the clip circle and the drawable, both bounded at 0..mSize, land in
        // place.
        canvas.translate(left(index), 0);
        mCircle.reset();
        // Circle of diameter mSize centred in the slot; anything outside it is cut away.
        mCircle.addCircle(mSize / 2f, mSize / 2f, mSize / 2f, Path.Direction.CW);
        canvas.clipPath(mCircle);
        // A missing image or one not loaded yet shows the default drawable in its place.
        if (param != null && param.drawable != null) {
            if (param.matrix != null) {
                canvas.concat(param.matrix);
            }
            param.drawable.draw(canvas);
        } else if (mDefaultDrawable != null) {
            mDefaultDrawable.draw(canvas);
        }
        // Restores to the saved count so the translate, clip and matrix of one slot do not carry
        // into the next.
        canvas.restoreToCount(save);
    }

    @Override
    protected void configureDefauleDrawableBounds() {
        if (mDefaultDrawable != null) {
            // Bounds are set relative to the slot, since DrawDrawable translates before drawing.
            mDefaultDrawable.setBounds(0, 0, mSize, mSize);
        }
        invalidate();
    }

    @Override
    protected void setRect(int index) {
        // The hit rectangle of a slot, in view coordinates, including the left and top padding.
        int l = getPaddingLeft() + left(index);
        int t = getPaddingTop();
        mRect.set(l, t, l + mSize, t + mSize);
    }

    @Override
    protected int getMultSize() {
        return MAX;
    }

    @Override
    protected int getImageHeight(int index) {
        return mSize;
    }

    @Override
    protected int getImageWidth(int index) {
        return mSize;
    }

    @Override
    protected void invalidate_index(int index) {
        invalidate();
    }

    @Override
    protected void invalidate_this() {
        // The row width depends on how many images there are, so a change needs a new measure and
        // not only a redraw.
        requestLayout();
        invalidate();
    }
}
