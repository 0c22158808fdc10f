package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The drop-down that holds the question list of the marking screen; the screen sets its height
 * and fades it in and out.
 */
public class ProblemSelectMenu extends LinearLayout {
    public ProblemSelectMenu(Context context) {
        this(context, null);
    }

    public ProblemSelectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
    }
}
