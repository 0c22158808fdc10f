/*
 * Draws 27 index labels in equal vertical cells and maps touches back to a cell.
 * dispatchTouchEvent turns the finger's Y into an index and reports only changes of letter. On
 * release or cancel it clears the choice and hides the hint. onDraw shows the chosen index in blue
 * and bold, and mChoose is the state the two share.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z (and #) index at the side of a contact list. Touching or sliding over a letter reports
 * it to the listener and shows it in the hint TextView, which is hidden again on release.
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * -1 means no letter is held; because it resets on every release, the same letter fires again
     * on the next touch.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
        if (mTextDialog != null) {
            mTextDialog.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // There is nothing to lay out before the view has a height, and this also keeps cell from
        // being zero.
        if (height == 0) {
            return;
        }
        float cell = height / (float) LETTERS.length;
        // Text is 80 % of a cell but never over 12 sp; a 540 px bar gives 20 px cells and at most
        // 16 px text.
        mPaint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x66, 0x66, 0x66));
            mPaint.setFakeBoldText(i == mChoose);
            // Each letter is centred horizontally by its measured width, with its baseline 80 %
            // down its cell.
            float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
            float y = cell * i + cell * 0.8f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Scales Y to a cell: on a 540 px bar, Y 250 gives 12.5, truncated to 12, which is M.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Skipping the current index stops repeat callbacks while the finger stays in one
                // cell. The range check drops indexes outside the 27 cells, so the last letter
                // stays chosen there.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    mChoose = index;
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the whole gesture, moves and release included, coming to
        // this view.
        return true;
    }
}
