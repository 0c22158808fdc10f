/*
 * TextView that centers its text and outlines its full bounds with a rounded rectangle stroked in
 * the current text color, so the border follows the same pressed or selected color states as the
 * text.
 */
package garneRio.EduYunClient.plugin.plugin_show.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FilterView extends TextView {
    private Paint mPaint;
    private final RectF mRect = new RectF();

    public FilterView(Context context) {
        super(context);
        init();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1f);
        mPaint.setStyle(Paint.Style.STROKE);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is resolved on every draw so the border tracks state changes; it falls back to
        // 0 (transparent) when the color list has no entry for the current state.
        mPaint.setColor(getTextColors().getColorForState(getDrawableState(), 0));
        mRect.left = 0f;
        mRect.top = 0f;
        mRect.right = getWidth();
        mRect.bottom = getHeight();
        canvas.drawRoundRect(mRect, 10f, 10f, mPaint);
    }
}
