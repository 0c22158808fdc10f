package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import garneRio.EduYunClient.EduYunClientApp;

/**
 * Where the app keeps its files: under the app's external files folder when there is one, else its
 * internal files folder. Every folder handed out exists.
 */
public class FilePathUtil {

    private static File getBase(Context context) {
        File dir = context.getApplicationContext().getExternalFilesDir(null);
        if (dir == null)
            dir = context.getApplicationContext().getFilesDir();
        return dir;
    }

    private static String getDir(Context context, String name) {
        File dir = new File(getBase(context), name);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The app's own folder. */
    public static String getLocalPath(Context context) {
        File dir = getBase(context);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getTempPath(Context context) {
        return getDir(context, "temp");
    }

    public static String getDownloadPath(Context context) {
        File dir = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null)
            return getDir(context, "download");
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getVideoCachePath(Context context) {
        return getDir(context, "video");
    }

    /**
     * A new file path, not yet written, for a photo taken by the camera: camera/IMG_time.jpg.
     */
    public static String getCameraPath() {
        String dir = getDir(EduYunClientApp.getInstance(null), "camera");
        return dir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Creates the file's parent folders and the empty file when they are missing.
     */
    public static boolean makeFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        if (file.exists())
            return true;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the bitmap to path as a JPEG; true when it was written.
     */
    public static boolean saveImage(Bitmap bitmap, String path) {
        if (bitmap == null || path == null)
            return false;
        File file = new File(path);
        makeFile(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
