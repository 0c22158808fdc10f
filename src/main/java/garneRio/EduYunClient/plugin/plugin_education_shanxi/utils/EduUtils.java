/*
 * Keeps a static list of listeners and passes each view-count change for an id to all of them.
 * Adding and removing hold the class lock; a notice copies the list under that lock and then calls
 * the listeners outside it, on the caller's thread.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the shown list rows when a video's or article's play count changes, so they show the
 * new count without reloading.
 */
public class EduUtils {
    private static final List<onRecordLiveViewCountListener> sListeners = new ArrayList<>();

    public interface onRecordLiveViewCountListener {
        void onRecordLiveViewCount(int liveId, int liveCount);
    }

    public static synchronized void addOnRecordLiveViewCountListener(onRecordLiveViewCountListener listener) {
        // Null and an already added listener (by equals) are ignored.
        if (listener != null && !sListeners.contains(listener))
            sListeners.add(listener);
    }

    public static synchronized void removeOnRecordLiveViewCountListener(onRecordLiveViewCountListener listener) {
        sListeners.remove(listener);
    }

    public static void noticeRecordLiveViewCountChange(int liveId, int liveCount) {
        List<onRecordLiveViewCountListener> copy;
        synchronized (EduUtils.class) {
            // The loop walks this copy, so a listener may add or remove listeners while it is
            // being called.
            copy = new ArrayList<>(sListeners);
        }
        for (onRecordLiveViewCountListener listener : copy) {
            listener.onRecordLiveViewCount(liveId, liveCount);
        }
    }
}
