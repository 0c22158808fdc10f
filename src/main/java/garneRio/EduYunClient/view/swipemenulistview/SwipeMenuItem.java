/*
 * Describes one swipe-menu button (title, colour, text size in pixels, background and width in
 * pixels); each SwipeMenuListView row reads these when it builds its buttons, and the row's menu
 * width is the sum of the widths.
 */
package garneRio.EduYunClient.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its title, colours, text size and width.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private String title;
    private int titleColor = 0xFFFFFFFF;
    private float titleSize;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
        // Defaults are dp scaled to pixels. At density 2.0 the title is 28 px and the width 160
        // px. The int cast truncates, so at density 1.33 the width is 106 px.
        float density = context.getResources().getDisplayMetrics().density;
        titleSize = 14 * density;
        width = (int) (80 * density);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** The title's size in pixels. */
    public float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Pixels. It is both the button's layout width and a term in the row's menu width, so it
     * decides how far a row slides open.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
