/*
 * Draws a round overlay for a chat video whose look is chosen by mState and mProgress; both
 * setters invalidate, so onDraw repaints from them. Every state shares a translucent dark disc
 * sized from the smaller side of the view, with a white mark on it.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mark over a chat video that is not playing: state 0 a play button (not downloaded yet),
 * 1 a download ring filled to the progress (setProgress, 0-100, switches to it), 2 a failed
 * download ("!").
 */
public class ChatVideoState extends View {
    public static final int STATE_PLAY = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_FAIL = 2;

    private int mState = STATE_PLAY;
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPath = new Path();

    public ChatVideoState(Context context) {
        super(context);
    }

    public ChatVideoState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVideoState(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any value is stored; one other than 1 or 2 draws the play triangle, as the default branch
     * does.
     */
    public void setState(int state) {
        mState = state;
        invalidate();
    }

    public void setProgress(int progress) {
        mState = STATE_PROGRESS;
        // Clamped to 0-100, so 150 is shown as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Skips drawing before the view has been laid out with a real size.
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is one sixteenth of the side and the disc is inset by it so the ring stays
        // inside the view: a 64 px view gives stroke 4 and radius 28.
        float stroke = size / 16f;
        float radius = size / 2f - stroke;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x88000000);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        switch (mState) {
            case STATE_PROGRESS:
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(stroke);
                mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
                // The arc starts at the top (-90 degrees) and runs clockwise; 25 percent sweeps 90
                // degrees.
                canvas.drawArc(mRect, -90, 360f * mProgress / 100f, false, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextSize(radius * 0.6f);
                String text = mProgress + "%";
                // The text is centred horizontally by its measured width and lowered by a fifth of
                // the radius to sit near the middle.
                canvas.drawText(text, cx - mPaint.measureText(text) / 2f, cy + radius * 0.2f, mPaint);
                break;
            case STATE_FAIL:
                mPaint.setTextSize(radius);
                canvas.drawText("!", cx - mPaint.measureText("!") / 2f, cy + radius * 0.35f, mPaint);
                break;
            default:
                mPath.reset();
                // The triangle points right, from a base at 0.35 radius left of centre to a tip at
                // 0.55 radius right, so it looks centred.
                mPath.moveTo(cx - radius * 0.35f, cy - radius * 0.5f);
                mPath.lineTo(cx + radius * 0.55f, cy);
                mPath.lineTo(cx - radius * 0.35f, cy + radius * 0.5f);
                mPath.close();
                canvas.drawPath(mPath, mPaint);
                break;
        }
    }
}
