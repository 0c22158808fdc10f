/*
 * Draws the strings from setList as a vertical wheel and turns vertical drags into whole-entry
 * steps. The state shared by touch and drawing is current (the middle index), offset (the finger's
 * distance from the last step, in pixels) and downY. A move updates offset, calls move to change
 * current each time offset passes half an entry, and then redraws; onDraw renders around current
 * shifted by offset. In loop mode indices wrap through index; otherwise move refuses to step past
 * either end.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the entries are drawn one under another with the current one in the middle,
 * larger and darker. Dragging moves the wheel by whole entries; the listener hears the entry it
 * stops on. setNotLoop keeps the wheel from wrapping past either end.
 */
public class LoopView extends View {
    /**
     * The measured height is five entries, but onDraw paints k from -3 to 3 (5 / 2 = 2, plus one
     * on each side), so partly visible rows fill the edges during a drag.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;
    private boolean loop = true;
    private LoopListener listener;
    private float downY;
    private float offset;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setList(List<?> list) {
        items.clear();
        if (list != null) {
            for (Object o : list)
                items.add(String.valueOf(o));
        }
        // Keeps current valid when the new list is shorter; for example, current 6 with a new list
        // of 4 drops back to 0.
        if (current >= items.size())
            current = 0;
        invalidate();
    }

    public void setNotLoop() {
        loop = false;
    }

    /**
     * An out-of-range position is ignored, but the view still redraws.
     */
    public void setCurrentItem(int position) {
        if (position >= 0 && position < items.size())
            current = position;
        invalidate();
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // One entry is 44dp; at density 2 that is 88px, so the view asks for 440px.
        return getResources().getDisplayMetrics().density * 44;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /**
     * Only called with a non-empty list (onDraw and onTouchEvent both return early on empty), so
     * size is never 0 here.
     */
    private int index(int i) {
        int size = items.size();
        // Wraps negatives too: with size 5, -1 gives 4 and 7 gives 2. Without looping the raw
        // index is returned, and onDraw skips anything out of range.
        if (loop)
            return ((i % size) + size) % size;
        return i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty())
            return;
        float h = itemHeight();
        float density = getResources().getDisplayMetrics().density;
        // Adding offset lets the rows follow the finger between steps.
        float centerY = getHeight() / 2f + offset;
        for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
            int i = index(current + k);
            if (i < 0 || i >= items.size())
                continue;
            boolean selected = k == 0;
            paint.setColor(selected ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            paint.setTextSize((selected ? 18 : 15) * density);
            // Subtracting half of descent plus ascent (ascent is negative) centres the text
            // vertically on the row's middle.
            float y = centerY + k * h - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(i), getWidth() / 2f, y, paint);
        }
        paint.setColor(Color.parseColor("#DDDDDD"));
        // The two grey lines frame the middle entry, one entry high.
        canvas.drawLine(0, getHeight() / 2f - h / 2, getWidth(), getHeight() / 2f - h / 2, paint);
        canvas.drawLine(0, getHeight() / 2f + h / 2, getWidth(), getHeight() / 2f + h / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                float h = itemHeight();
                // Stepping also shifts offset and downY by one entry, so offset stays within half
                // an entry; for example, h = 88 and a drag of -100 steps once and leaves -12. At a
                // non-looping end, move fails and offset keeps growing while current stays.
                while (offset <= -h / 2 && move(1)) {
                    offset += h;
                    downY -= h;
                }
                while (offset >= h / 2 && move(-1)) {
                    offset -= h;
                    downY += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps the wheel back and reports current even when nothing moved, so a
                // plain tap also calls the listener.
                offset = 0;
                invalidate();
                if (listener != null)
                    listener.onItemSelect(current);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns whether current changed, which ends the stepping loops in onTouchEvent.
     */
    private boolean move(int step) {
        int next = current + step;
        if (loop) {
            current = index(next);
            return true;
        }
        if (next < 0 || next >= items.size())
            return false;
        current = next;
        return true;
    }
}
