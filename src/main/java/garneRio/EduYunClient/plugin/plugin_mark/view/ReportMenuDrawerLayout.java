package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * The class report's drawer: a DrawerLayout that also lays out when its parent does not give it
 * an exact size, as inside a wrapping layout.
 */
public class ReportMenuDrawerLayout extends DrawerLayout {
    public ReportMenuDrawerLayout(Context context) {
        this(context, null);
    }

    public ReportMenuDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY));
    }
}
