/*
 * A TextView that tells a listener whether its text runs past the line limit, and can switch
 * between a clipped, end-ellipsized view and the full text. Each draw runs checkOverLine and
 * passes the result to the listener while notifying is enabled, so the listener can hear the same
 * value many times. hide and displayAll change the limit and ellipsis, and later draws report the
 * new state.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 可收起/显示全文的文本，另外提供通知内容是否超出
 */
public class ChatAlbumItemContentTextView extends TextView {
    private OnOverSizeChangedListener changedListener;
    protected int mOverSize;//超出的数量，大于0表示超出
    private boolean mShouldChange = true;//是否通知监听器
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (changedListener != null && mShouldChange)
                changedListener.onChanged(checkOverLine());
        }
    };

    public ChatAlbumItemContentTextView(Context context) {
        super(context);
        init();
    }

    public ChatAlbumItemContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatAlbumItemContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChatAlbumItemContentTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Checking after super.onDraw means the layout is in place. setShouldChange(false) stops
        // these calls without removing the listener.
        if (changedListener != null && mShouldChange)
            changedListener.onChanged(checkOverLine());
    }

    /**
     * The excess is the line count minus the max lines: 5 lines with a limit of 3 gives 2 and
     * returns true. Without a layout, the last stored mOverSize is returned unchanged.
     */
    public boolean checkOverLine() {
        Layout layout = getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            mOverSize = lines - getMaxLines();
            // Text cut by an ellipsis on the last line counts as over by 1 even when the line
            // count fits, for example one long line truncated at the end.
            if (mOverSize <= 0 && lines > 0 && layout.getEllipsisCount(lines - 1) > 0)
                mOverSize = 1;
        }
        return mOverSize > 0;
    }

    public int getOverSize() {
        return mOverSize;
    }

    public void displayAll() {
        // With Integer.MAX_VALUE, lines minus max lines is negative, and the null ellipsize leaves
        // no ellipsis count. checkOverLine then reports false.
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(null);
    }

    public void hide(int line) {
        // The ellipsis is set together with the limit, so text longer than line lines ends in an
        // ellipsis.
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(line);
    }

    public OnOverSizeChangedListener getChangedListener() {
        return changedListener;
    }

    public void setOnOverLineChangedListener(OnOverSizeChangedListener c) {
        this.changedListener = c;
    }

    public void setShouldChange(boolean b) {
        mShouldChange = b;
    }

    public interface OnOverSizeChangedListener {
        void onChanged(boolean overSize);
    }
}
