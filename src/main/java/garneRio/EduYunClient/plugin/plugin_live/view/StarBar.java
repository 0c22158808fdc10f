/*
 * Draws five stars in a row, each a grey star overlaid by a gold copy clipped to the part the mark
 * earns. setStarMark turns the 0-100 mark into a star count kept in starMark and requests a
 * redraw; onDraw gives each star its share of that count, refilling one reused Path through
 * buildStar.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of five stars showing a rating. The mark is a percentage (0-100, such as a teacher's
 * applause rate); 100 fills every star. With integer marks a partly earned star is drawn whole.
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xFFFFB400;
    private static final int COLOR_OFF = 0xFFD3D3D3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private boolean integerMark = true;
    private float starMark;//0 - STAR_COUNT

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only setStarMark applies the rounding, so set this before the mark.
     */
    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
        invalidate();
    }

    /**
     * @param mark a percentage of the full row; values outside 0-100 are clamped.
     */
    public void setStarMark(float mark) {
        if (Float.isNaN(mark) || mark < 0) {
            mark = 0;
        }
        // A mark of 73 gives 73 * 5 / 100 = 3.65 stars, raised to 4 when integerMark holds.
        starMark = Math.min(mark, 100f) * STAR_COUNT / 100f;
        if (integerMark) {
            starMark = (float) Math.ceil(starMark);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 16dp per star: at density 2 this asks for 160 by 32 pixels plus padding, which
        // resolveSize trims to an exact or smaller parent limit.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        int width = resolveSize(size * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each star is a square that fits both its cell width and the inner height, centred in the
        // cell.
        float size = Math.min(w, h);
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * w + (w - size) / 2;
            float top = getPaddingTop() + (h - size) / 2;
            buildStar(left, top, size);
            paint.setColor(COLOR_OFF);
            canvas.drawPath(star, paint);
            // With starMark 3.65, stars 0-2 get 1, star 3 gets 0.65 (its left 65% gold) and star 4
            // gets 0.
            float fill = Math.max(0, Math.min(1, starMark - i));
            if (fill > 0) {
                // Restoring drops the clip before the next star is drawn.
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(COLOR_ON);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2, cy = top + size / 2;
        float outer = size / 2, inner = outer * 0.4f;
        // Ten points, 36 degrees apart, alternate between the outer radius and 0.4 of it; k 0 is
        // straight up.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = (k % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
    }
}
