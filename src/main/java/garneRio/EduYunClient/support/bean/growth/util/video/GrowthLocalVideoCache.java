package garneRio.EduYunClient.support.bean.growth.util.video;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.util.FileCacheUtil;

/**
 * Remembers the local file of each video growth record published from this phone (by its sender
 * and id), so it plays without downloading; another's video plays from its downloaded file. Kept in
 * the app's preferences.
 */
public class GrowthLocalVideoCache {
    private static final String SP_NAME = "growth_local_video";
    private static final Map<String, String> CACHE = new HashMap<>();
    private static boolean loaded;

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String key(long uid, long id) {
        return uid + "_" + id;
    }

    /** Loads the stored entries, dropping those whose file is gone. */
    public static synchronized void updateDB(Context context) {
        CACHE.clear();
        SharedPreferences sp = sp(context);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            String path = String.valueOf(e.getValue());
            if (new File(path).exists())
                CACHE.put(e.getKey(), path);
            else
                editor.remove(e.getKey());
        }
        editor.apply();
        loaded = true;
    }

    public static synchronized void saveLocalPath(Context context, long uid, long id, String path) {
        if (id == 0 || path == null)
            return;
        CACHE.put(key(uid, id), path);
        sp(context).edit().putString(key(uid, id), path).apply();
    }

    /** The local video file of the record, null when there is none. */
    public static synchronized String getLocalPath(Context context, long uid, long id) {
        if (!loaded)
            updateDB(context);
        String path = CACHE.get(key(uid, id));
        return path != null && new File(path).exists() ? path : null;
    }

    /** The record's video on this phone: the file it was published from, else its downloaded file; null when neither. */
    public static String getVideoLocalPath(Context context, GrowthData data) {
        if (data == null)
            return null;
        String path = getLocalPath(context, data.uid_send, data.id);
        return path != null ? path : FileCacheUtil.getDownloadFilePath(context, data.getVideoUrl());
    }

    /** Forgets the entries in memory (on sign-out). */
    public static synchronized void clean() {
        CACHE.clear();
        loaded = false;
    }
}
