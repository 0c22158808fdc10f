/*
 * Lays the indicator bars out in one row, either centred between the paddings or pushed against
 * the end padding. The base bars are drawn first and the selected bar over them. The selected
 * bar's position adds the scroll offset to its index, so it glides between slots as the pager
 * scrolls.
 */
package garneRio.EduYunClient.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Draws the indicators as short rounded bars in a row; the selected bar slides along with the
 * pager's scroll.
 */
public class SliderIndicatorView extends IndicatorView {

    private final RectF mBar = new RectF();

    public SliderIndicatorView(Context context) {
        super(context);
    }

    public SliderIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float firstLeft(int indicatorCount) {
        // With 3 bars 20 wide and 10 apart, the row is 80 wide. In a 200-wide view with no padding
        // it starts at 60 when centred and at 120 otherwise.
        float total = mIndicatorWidth * indicatorCount + mIndicatorOffset * (indicatorCount - 1);
        int start = getPaddingStart();
        int end = getPaddingEnd();
        if (isCenter()) {
            return start + (getWidth() - start - end - total) / 2f;
        }
        return getWidth() - end - total;
    }

    private void drawBar(Canvas canvas, float left) {
        int top = getPaddingTop();
        float y = top + (getHeight() - top - getPaddingBottom() - mIndicatorHeight) / 2f;
        mBar.set(left, y, left + mIndicatorWidth, y + mIndicatorHeight);
        // A corner radius of half the height gives round ends. The bar is centred vertically
        // between the top and bottom padding.
        float r = mIndicatorHeight / 2f;
        canvas.drawRoundRect(mBar, r, r, mPaint);
    }

    @Override
    public void drawIndicatorBase(Canvas canvas, int indicatorCount, int color) {
        mPaint.setColor(color);
        float left = firstLeft(indicatorCount);
        float step = mIndicatorWidth + mIndicatorOffset;
        for (int i = 0; i < indicatorCount; i++) {
            drawBar(canvas, left + i * step);
        }
    }

    @Override
    public void drawIndicatorSelect(Canvas canvas, int indicatorCount, int indicatorIndex, int selectColor) {
        mPaint.setColor(selectColor);
        float step = mIndicatorWidth + mIndicatorOffset;
        // In the example above, index 1 with a scroll offset of 0.5 puts the bar at 60 + 1.5 * 30
        // = 105, halfway between the second and third slots.
        drawBar(canvas, firstLeft(indicatorCount) + (indicatorIndex + mIndicatorScrollOffset) * step);
    }
}
