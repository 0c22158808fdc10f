package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content is cut to rounded corners (dialog and menu panels).
 */
public class RoundFrameLayout extends FrameLayout {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;
    /** Per-corner radii (top-left, top-right, bottom-right, bottom-left, two values each), or null. */
    private float[] mRadii;

    public RoundFrameLayout(Context context) {
        super(context);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundRadius(float radius) {
        mRadius = Math.max(0, radius);
        mRadii = null;
        invalidate();
    }

    /**
     * Rounds each corner by its own radius; update redraws at once (otherwise on the next draw).
     */
    public void setRoundRadius(float leftTop, float leftBottom, float rightTop, float rightBottom, boolean update) {
        mRadii = new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};
        mRadius = Math.max(Math.max(leftTop, leftBottom), Math.max(rightTop, rightBottom));
        if (update) {
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mRadius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int count = canvas.save();
        mPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        if (mRadii != null) {
            mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        }
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }
}
