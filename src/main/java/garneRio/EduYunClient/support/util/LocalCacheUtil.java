package garneRio.EduYunClient.support.util;

import android.content.Context;

import java.io.File;

/**
 * Cache folders of the app, each made when first asked for.
 */
public class LocalCacheUtil {

    private static String getDir(Context context, String name) {
        File dir = new File(context.getApplicationContext().getCacheDir(), name);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The app's cache folder. */
    public static String getLocalPath(Context context) {
        File dir = context.getApplicationContext().getCacheDir();
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getImagePath(Context context) {
        return getDir(context, "image");
    }

    public static String getAdvertPath(Context context) {
        return getDir(context, "advert");
    }

    public static String getGiftImagePath(Context context) {
        return getDir(context, "gift");
    }

    /**
     * The cached file of a gift's picture: the gift image directory plus the name from the last '/'
     * (kept) up to the last '.' (dropped), or to the end when no '.' follows the last '/'. For
     * example, "x/rose.gif" appends "/rose".
     */
    public static String getGiftImagePath(Context context, String pic) {
        int start = pic.lastIndexOf('/') >= 0 ? pic.lastIndexOf('/') : 0;
        int end = pic.lastIndexOf('.') >= start ? pic.lastIndexOf('.') : pic.length();
        return getGiftImagePath(context) + pic.substring(start, end);
    }

    /**
     * Deletes the installer files left by an earlier update from the cache and download folders.
     */
    public static void deleteApkCache(Context context) {
        deleteApks(new File(getLocalPath(context)));
        deleteApks(new File(FilePathUtil.getDownloadPath(context)));
    }

    private static void deleteApks(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().endsWith(".apk"))
                f.delete();
        }
    }
}
