/*
 * Resolves a Uri to a local path by trying, in order: the external storage, downloads and media
 * document providers, then a query of a plain content Uri's data column, then a file Uri's own
 * path. Content whose query yields no path is copied into the temp folder by copyToCache, so the
 * caller may get the path of a copy rather than the source. getDataColumn does every resolver
 * query and closes its cursor itself. Each unresolved case ends in null.
 */
package garneRio.EduYunClient.support.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * Turns a content or file Uri (as the gallery or a file picker returns it) into a file path.
 */
public class UriUtil {

    /**
     * The file path of a picked picture, null when it can't be found.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null)
            return null;
        // Document Uris exist only from API 19, so older devices go straight to the content and
        // file branches.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids here are volume:relative path, e.g. primary:DCIM/a.jpg becomes the external
                // storage root plus /DCIM/a.jpg. Only the primary volume is resolved; other
                // volumes fall through to null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // A numeric id is appended to the public downloads Uri. An id that does not
                    // parse as a long lands in the catch, and the content is copied to the temp
                    // folder instead.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return copyToCache(context, uri);
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Ids here are type:id, e.g. image:42 queries the images table for _ID 42. A type
                // other than image, video or audio leaves contentUri null, and the method returns
                // null.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0]))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(split[0]))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(split[0]))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                if (contentUri != null && split.length > 1)
                    return getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String path = getDataColumn(context, uri, null, null);
            // When the provider gives no data column value, the stream is copied so the caller
            // still gets a readable path.
            return path != null ? path : copyToCache(context, uri);
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /** Same as getImageAbsolutePath, for any picked file. */
    public static String getAbsolutePathFromUri(Context context, Uri uri) {
        return getImageAbsolutePath(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Asks only for the data column. A provider that rejects the query throws, and that is
            // logged and turned into null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the cursor lacks the column.
                if (index >= 0)
                    return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on every return and exception.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Copies content that has no file path into the temp folder, returning the copy's path.
     */
    private static String copyToCache(Context context, Uri uri) {
        // The copy is named after the current time in milliseconds, with no extension.
        File file = new File(FilePathUtil.getTempPath(context), "pick_" + System.currentTimeMillis());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            // Any failure opening or copying the stream is logged and gives null.
            FileUtil.copy(in, file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
