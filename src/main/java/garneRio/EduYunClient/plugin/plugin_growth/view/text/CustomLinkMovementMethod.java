/*
 * Handles touches on text that has clickable spans. Only a touch down or up over a span is
 * consumed, and the span runs on the up. All other touches fall through to the TextView's own
 * listeners. One shared instance serves every text view and is created on first use.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view.text;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Passes a tap on a ClickableSpan to the span, and leaves every other touch to the TextView, so
 * its own click and long-click listeners still work on the rest of the text.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {
    private static CustomLinkMovementMethod sInstance;

    public static CustomLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new CustomLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Moves and cancels return false, so scrolling and long presses stay with the TextView.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        ClickableSpan span = spanAt(widget, buffer, event);
        if (span == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            span.onClick(widget);
        }
        // A down on a span returns true to claim the gesture, so the matching up comes here and
        // fires the span.
        return true;
    }

    private static ClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Turns view coordinates into layout coordinates, taking off the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal snaps to the nearest character, so a tap in empty space past the
        // end of a line would otherwise hit the last span on it.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        // When spans overlap, the first in the array is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
