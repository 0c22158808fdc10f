/*
 * Text view that swallows the click when a link was hit, and that reports whether the current
 * touch ended in a long press, clearing any text selection when it did.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view.text;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CommentTextView extends TextView {
    private boolean mHasPerformedLongPress_ = false;
    private boolean linkHit;
    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns true without running click listeners while linkHit is set, so a tap on a link is not
     * also counted as a click on the view.
     */
    @Override
    public boolean performClick() {
        return linkHit || super.performClick();
    }

    /**
     * Stores the result for HasPerformedLongPress; when the long press was handled, any selection
     * in Spannable text is removed.
     */
    @Override
    public boolean performLongClick() {
        mHasPerformedLongPress_ = super.performLongClick();
        if (mHasPerformedLongPress_){
            CharSequence text = getText();
            if (text != null && text instanceof Spannable){
                Selection.removeSelection((Spannable)text);
            }
        }
        return mHasPerformedLongPress_;
    }
    public boolean HasPerformedLongPress(){
        return mHasPerformedLongPress_;
    }
    public void setLinkHit(boolean linkHit){
        this.linkHit = linkHit;
    }

    /**
     * linkHit is cleared on every event, so setLinkHit only affects clicks raised while the
     * current event is handled; the long-press flag resets only on a new press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            mHasPerformedLongPress_ = false;
        return super.onTouchEvent(event);
    }

}
