/*
 * Draws a red right triangle over the top-left corner of this vertical-container background. The
 * path is built once from resource dimensions and painted after the children are drawn.
 */
package garneRio.EduYunClient.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import garneRio.EduYunClient.R;

public class CommonDialogBg extends LinearLayout {
    /**
     * The path uses fixed pixel coordinates, so it does not change with the view's size.
     */
    private final Path mPath = new Path();
    private final Paint mRedPaint = new Paint();

    public CommonDialogBg(Context context) {
        super(context);
        init();
    }

    public CommonDialogBg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonDialogBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CommonDialogBg(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    // 左上角红色三角
    private void init() {
        mRedPaint.setAntiAlias(true);
        Resources r = getContext().getResources();
        mRedPaint.setColor(r.getColor(R.color.dialog_red));
        // The vertices are (0,0), a point 30dp down the left edge and a point 40dp along the top
        // edge.
        mPath.moveTo(0, 0);
        mPath.lineTo(0, r.getDimensionPixelSize(R.dimen.common_dp_30));
        mPath.lineTo(r.getDimensionPixelSize(R.dimen.common_dp_40), 0);
        mPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super means the triangle covers any child that reaches that corner.
        canvas.drawPath(mPath, mRedPaint);
    }
}
