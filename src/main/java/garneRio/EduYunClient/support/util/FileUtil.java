package garneRio.EduYunClient.support.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copying and naming files.
 */
public class FileUtil {

    public static void copy(File from, File to) throws IOException {
        copy(new FileInputStream(from), to);
    }

    /** Copies the stream into the file, making it and its folder first; the stream is closed, also on failure. */
    public static void copy(InputStream in, File to) throws IOException {
        try {
            FilePathUtil.makeFile(to);
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** The file name at the end of a path or address, without its query. */
    public static String getName(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        int query = url.indexOf('?');
        if (query >= 0)
            url = url.substring(0, query);
        int slash = url.lastIndexOf('/');
        return slash >= 0 ? url.substring(slash + 1) : url;
    }

    /** Writes the bitmap to path; true when written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return FilePathUtil.saveImage(bitmap, path);
    }
}
