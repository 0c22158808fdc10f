/*
 * setProgress clamps the value and redraws. onDraw paints the full track first and then a second
 * rounded rectangle whose width is that percentage of the view width; for example, 40 on a 300 px
 * view fills 120 px.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat progress bar with round ends: a grey track filled to progress percent (0 to 100) in the
 * progress colour.
 */
public class RoundCornerProgressBar extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.parseColor("#E5E5E5"));
        mProgressPaint.setColor(Color.parseColor("#2196F3"));
    }

    public void setProgress(float progress) {
        // Out-of-range input is pinned to the nearest end: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is 6 dp (12 px at density 2), but resolveSize lets an exact or
        // smaller limit from the parent win.
        int height = resolveSize((int) (6 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height turns both ends into semicircles.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        // Zero progress skips the fill entirely and leaves only the track.
        if (mProgress > 0) {
            mRect.set(0, 0, getWidth() * mProgress / 100f, getHeight());
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
