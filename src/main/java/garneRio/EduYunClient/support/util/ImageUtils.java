/*
 * Works with the device's shared image store. getPhotos lists existing image files newest first,
 * and decodeStream passes through to FileCacheForImage. saveImageToGallery writes a bitmap into
 * the app's savepicture folder, registers it in the media store and shows a toast with the
 * outcome.
 */
package garneRio.EduYunClient.support.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.PhotoBean;

/**
 * The phone's gallery: listing its pictures and adding one to it.
 */
public class ImageUtils {

    /**
     * Every picture of the gallery, newest first.
     */
    public static ArrayList<PhotoBean> getPhotos(Context context) {
        ArrayList<PhotoBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the file path column is read, rows of size 0 are left out, and rows come
            // latest-modified first.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + " > ?",
                    new String[]{"0"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file has since been deleted are skipped.
                    if (path != null && new File(path).exists())
                        list.add(new PhotoBean(path));
                }
            }
        } catch (Exception e) {
            // A failed query leaves the list empty or holding the rows read so far; the cursor is
            // closed either way.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    public static Bitmap decodeStream(String path, int reqWidth, int reqHeight) {
        return FileCacheForImage.decodeStream(path, reqWidth, reqHeight);
    }

    /**
     * Saves the bitmap as a picture of the gallery and tells the user.
     *
     * @param type what the picture is, used in its file name (e.g. 2 a sign-in code)
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, int type) {
        // For type 2 saved at time t, the file is savepicture/IMG_2_t.jpg under the app folder;
        // saveImage creates the folder.
        String path = FilePathUtil.getLocalPath(context) + File.separator + "savepicture"
                + File.separator + "IMG_" + type + "_" + System.currentTimeMillis() + ".jpg";
        boolean saved = FilePathUtil.saveImage(bitmap, path);
        if (saved) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // The row is inserted and a scan is requested so gallery apps list the picture. A
                // failure here is only logged, and the picture still counts as saved.
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On success the toast names the folder, not the file.
        Toast.makeText(context.getApplicationContext(), saved
                ? context.getString(R.string.format_str_snapshot_saved, new File(path).getParent())
                : context.getString(R.string.str_snapshot_failed), Toast.LENGTH_SHORT).show();
    }
}
