/*
 * Draws a strip cut across the top-right corner, then draws the TextView's own text turned 45
 * degrees over it. The strip's colour follows the selected state, and setSelected forces a redraw
 * so a change shows at once.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A corner label: a slanted band across the top-right corner with its text along it. Selected
 * shows the band in the "moved" colour, otherwise in the normal one.
 */
public class SlantedTextView extends TextView {

    private static final int COLOR_NORMAL = 0xFF4CAF50;
    private static final int COLOR_SELECTED = 0xFFFF9800;
    private final Paint mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The strip's thickness is a third of the shorter side. For a 90x90 view the thickness is
        // 30, so the strip runs from (30,0) and (60,0) on the top edge to (90,30) and (90,60) on
        // the right edge.
        float band = Math.min(w, h) / 3f;
        mBandPaint.setColor(isSelected() ? COLOR_SELECTED : COLOR_NORMAL);
        mPath.reset();
        mPath.moveTo(w - 2 * band, 0);
        mPath.lineTo(w - band, 0);
        mPath.lineTo(w, band);
        mPath.lineTo(w, 2 * band);
        mPath.close();
        canvas.drawPath(mPath, mBandPaint);
        // Restoring to this count undoes the turn and the shift, so only the text is drawn
        // rotated. The shift of a quarter of the shorter side is applied in the turned frame,
        // which moves the text up and right toward the strip.
        int count = canvas.save();
        canvas.rotate(45, w / 2f, h / 2f);
        canvas.translate(0, -Math.min(w, h) / 4f);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }
}
