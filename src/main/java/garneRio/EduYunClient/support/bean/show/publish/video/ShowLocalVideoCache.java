package garneRio.EduYunClient.support.bean.show.publish.video;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the local file of each video show published from this phone (by show_id), so the
 * publisher plays it without downloading it. Kept in the app's preferences.
 */
public class ShowLocalVideoCache {
    private static final String SP_NAME = "show_local_video";
    private static final Map<Long, String> CACHE = new HashMap<>();
    private static boolean loaded;

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** Loads the stored entries, dropping those whose file is gone. */
    public static synchronized void updateDB(Context context) {
        CACHE.clear();
        SharedPreferences sp = sp(context);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            String path = String.valueOf(e.getValue());
            try {
                if (new File(path).exists())
                    CACHE.put(Long.parseLong(e.getKey()), path);
                else
                    editor.remove(e.getKey());
            } catch (NumberFormatException ex) {
                editor.remove(e.getKey());
            }
        }
        editor.apply();
        loaded = true;
    }

    public static synchronized void saveLocalPath(Context context, long show_id, String path) {
        if (show_id == 0 || path == null)
            return;
        CACHE.put(show_id, path);
        sp(context).edit().putString(String.valueOf(show_id), path).apply();
    }

    /** The local file of the show's video, null when there is none. */
    public static synchronized String getLocalPath(Context context, long show_id) {
        if (!loaded)
            updateDB(context);
        String path = CACHE.get(show_id);
        return path != null && new File(path).exists() ? path : null;
    }

    /** Forgets the entries in memory (on sign-out). */
    public static synchronized void clean() {
        CACHE.clear();
        loaded = false;
    }
}
