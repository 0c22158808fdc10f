/*
 * A ScrollView that passes each scroll position change on to one optional listener after the
 * standard handling.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MScrollView extends ScrollView{
    public MScrollView(Context context) {
        super(context);
    }

    public MScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Only one listener is held; setting another replaces it, and null stops forwarding.
     */
    onScrollChangeListener scrollListener;
    public void setOnScrollChangeListener(onScrollChangeListener listener){
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l,t,oldl,oldt);
        // Passes the new and old horizontal (l) and vertical (t) offsets unchanged.
        if(scrollListener!=null)scrollListener.onScrollChanged(l,t,oldl,oldt);
    }

    public interface onScrollChangeListener{
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
