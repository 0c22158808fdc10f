/*
 * Keeps listeners in a list guarded by the object's lock and forwards each page message by posting
 * one Runnable to the main looper, which calls the listeners that were registered when the message
 * arrived.
 */
package garneRio.EduYunClient.plugin.plugin_mark.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge the report pages call as "AnalyticsWebInterface": each postMessage from a page is
 * handed, on the main thread, to every registered listener.
 */
public class AnalyticsWebInterface {
    private final List<AnalyticsWebListener> mListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface AnalyticsWebListener {
        void onPostMessage(String message);
    }

    /**
     * Ignores null and listeners already present, so each one is called once per message.
     */
    public synchronized void addListeners(AnalyticsWebListener listener) {
        if (listener != null && !mListeners.contains(listener))
            mListeners.add(listener);
    }

    public synchronized void removeListener(AnalyticsWebListener listener) {
        mListeners.remove(listener);
    }

    @JavascriptInterface
    public void postMessage(final String message) {
        final List<AnalyticsWebListener> listeners;
        synchronized (this) {
            // postMessage runs on a WebView thread, so the list is copied under the lock; a
            // listener removed after this copy still receives this message.
            listeners = new ArrayList<>(mListeners);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AnalyticsWebListener listener : listeners)
                    listener.onPostMessage(message);
            }
        });
    }
}
