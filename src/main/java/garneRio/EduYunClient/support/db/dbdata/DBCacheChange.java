package garneRio.EduYunClient.support.db.dbdata;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners that the cached data (DBCache) changed. type says what changed
 * (1 the init state of a part, 5 to 7 a member's identity in a class, circle or group, 8 a person,
 * ...), the other two values which entry. Listeners always hear on the main thread.
 */
public class DBCacheChange {
    private static final List<onDBCacheChangeListener> LISTENERS = new ArrayList<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void addDBCacheChangeListener(onDBCacheChangeListener listener) {
        synchronized (LISTENERS) {
            if (listener != null && !LISTENERS.contains(listener))
                LISTENERS.add(listener);
        }
    }

    public static void removeDBCacheChangeListener(onDBCacheChangeListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    public static void dataChange(int type) {
        dataChange(type, 0, 0);
    }

    public static void dataChange(final int type, final int change, final long id) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListeners(type, change, id);
        } else {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(type, change, id);
                }
            });
        }
    }

    private static void notifyListeners(int type, int change, long id) {
        List<onDBCacheChangeListener> copy;
        synchronized (LISTENERS) {
            copy = new ArrayList<>(LISTENERS);
        }
        for (onDBCacheChangeListener l : copy)
            l.change(type, change, id);
    }

    public interface onDBCacheChangeListener {
        void change(int type, int change, long id);
    }
}
