package garneRio.EduYunClient.support.layout;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a second click arriving within MIN_CLICK_DELAY_TIME of the last one
 * this listener passed on, so a double tap opens a screen or sends a request only once.
 */
public abstract class UnDoubleClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME || now < lastClickTime) {
            lastClickTime = now;
            onUnDoubleClick(v);
        }
    }

    public abstract void onUnDoubleClick(View v);
}
