package garneRio.EduYunClient.view.wheel;

import android.content.Context;
import android.view.Gravity;

/**
 * The items of a WheelView as texts, and how they are drawn: colour of the other items and of the
 * centre one, text size and item height in pixels, gravity and boldness.
 */
public abstract class AbstractWheelTextAdapter {

    public static final int DEFAULT_TEXT_COLOR = 0xFF999999;
    public static final int DEFAULT_CENTER_TEXT_COLOR = 0xFF333333;

    protected Context context;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textColorCenter = DEFAULT_CENTER_TEXT_COLOR;
    private int textSize;
    private int height;
    private int gravity = Gravity.CENTER;
    private boolean bold;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        textSize = (int) (16 * density);
        height = (int) (40 * density);
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The text of item index, null when there is no such item. */
    public CharSequence getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return getItemText(index);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColorCenter() {
        return textColorCenter;
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        if (textSize > 0) {
            this.textSize = textSize;
        }
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        if (height > 0) {
            this.height = height;
        }
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public boolean isBold() {
        return bold;
    }

    public void setIfBold(boolean bold) {
        this.bold = bold;
    }
}
