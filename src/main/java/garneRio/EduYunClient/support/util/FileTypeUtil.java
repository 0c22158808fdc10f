/*
 * Finds a file's type from its name or from its first bytes, and opens the file in another app.
 * getFileType sniffs the bytes that readHead returns. openFile prefers the given suffix, falls
 * back to the sniffed type, maps it to a MIME type and starts a viewing intent.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import garneRio.EduYunClient.util.FileProviderUtils;

/**
 * File types: by name, by the first bytes of a file, and opening a file in another app.
 */
public class FileTypeUtil {

    /** The extension of a name or address with its dot (".pdf"), "" when it has none. */
    public static String getFileDotSuffix(String name) {
        if (TextUtils.isEmpty(name))
            return "";
        // The query is cut off first, so "a/b.PDF?x=1" gives ".pdf".
        int query = name.indexOf('?');
        if (query >= 0)
            name = name.substring(0, query);
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        // A dot counts only after the last slash: "dir.v2/file" has dot 3 and slash 6, so it gives
        // "".
        return dot > slash ? name.substring(dot).toLowerCase() : "";
    }

    private static byte[] readHead(String path) {
        // Twelve bytes cover the furthest index getFileType reads, h[9]. A file of 4 to 11 bytes
        // leaves the rest zero, so the later checks just fail.
        byte[] head = new byte[12];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int n = in.read(head);
            if (n < 4)
                return null;
            return head;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The type of a file by its first bytes ("jpg", "png", "gif", "bmp", "webp", "mp4", "pdf",
     * "zip"), null when it is not known.
     */
    public static String getFileType(String path) {
        byte[] h = readHead(path);
        if (h == null)
            return null;
        // Java bytes are signed, so values above 0x7f are masked with 0xff before comparing. The
        // first matching check wins.
        if ((h[0] & 0xff) == 0xff && (h[1] & 0xff) == 0xd8)
            return "jpg";
        if ((h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G')
            return "png";
        if (h[0] == 'G' && h[1] == 'I' && h[2] == 'F')
            return "gif";
        if (h[0] == 'B' && h[1] == 'M')
            return "bmp";
        if (h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F' && h[8] == 'W' && h[9] == 'E')
            return "webp";
        if (h[4] == 'f' && h[5] == 't' && h[6] == 'y' && h[7] == 'p')
            return "mp4";
        if (h[0] == '%' && h[1] == 'P' && h[2] == 'D' && h[3] == 'F')
            return "pdf";
        if (h[0] == 'P' && h[1] == 'K')
            return "zip";
        return null;
    }

    public static boolean isGifFile(String path) {
        return "gif".equals(getFileType(path));
    }

    /** Opens the file in an app that shows its type; false when none can. */
    public static boolean openFile(Activity activity, String path) {
        return openFile(activity, path, getFileDotSuffix(path));
    }

    public static boolean openFile(Activity activity, String path, String dotSuffix) {
        File file = new File(path);
        if (!file.exists())
            return false;
        // Dots are stripped, so ".PDF" becomes "pdf". An empty suffix falls back to the sniffed
        // type, or to "" when that is unknown.
        String ext = TextUtils.isEmpty(dotSuffix) ? "" : dotSuffix.replace(".", "").toLowerCase();
        if (TextUtils.isEmpty(ext)) {
            String type = getFileType(path);
            ext = type == null ? "" : type;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null)
            mime = "*/*";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                uri = FileProvider.getUriForFile(activity, FileProviderUtils.getAuthority(), file);
            } catch (IllegalArgumentException e) {
                return false;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mime);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            return false;
        }
    }
}
