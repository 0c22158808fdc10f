package garneRio.EduYunClient.support.layout;

import android.os.SystemClock;
import android.view.View;

/**
 * Like UnDoubleClickListener, but the last click time is shared by every instance: a click on any
 * view handled by one of these listeners blocks clicks on all of them for MIN_CLICK_DELAY_TIME, so
 * two buttons of a screen tapped together act only once.
 */
public abstract class UnDoubleClickListenerEx implements View.OnClickListener {
    public static final long MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        synchronized (UnDoubleClickListenerEx.class) {
            if (now - lastClickTime < MIN_CLICK_DELAY_TIME && now >= lastClickTime)
                return;
            lastClickTime = now;
        }
        onUnDoubleClick(v);
    }

    public abstract void onUnDoubleClick(View v);
}
