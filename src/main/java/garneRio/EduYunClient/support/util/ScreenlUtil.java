/*
 * Reads screen measures from the context's display metrics and the platform's named dimension
 * resources. It also draws a laid-out view into a bitmap, hands it to FilePathUtil to save, and
 * reports the result in a toast. Each method is static and keeps no state.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import garneRio.EduYunClient.R;

/**
 * Screen sizes and a snapshot of a view.
 */
public class ScreenlUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks the dimension up by name in the platform's own resources. An id of 0 means no such
        // resource exists, and the method then returns 0 instead of throwing.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavBarHeight(Context context) {
        Resources res = context.getResources();
        // Same lookup as for the status bar, giving 0 when the platform defines no such dimension.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Draws the view as it shows into a picture, saves it in the camera folder and tells the user
     * where it went.
     */
    public static void getSnapshot(Activity activity, View view) {
        // A view that is not laid out yet has a width or height of 0, and Bitmap.createBitmap
        // throws on a zero size, so nothing is drawn, saved or reported then.
        if (activity == null || view == null || view.getWidth() <= 0 || view.getHeight() <= 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String path = FilePathUtil.getCameraPath();
        boolean saved = FilePathUtil.saveImage(bitmap, path);
        // Frees the bitmap's pixels once the save has finished. The toast then names the folder
        // that holds the file, not the file itself.
        bitmap.recycle();
        Toast.makeText(activity.getApplicationContext(), saved
                ? activity.getString(R.string.format_str_snapshot_saved, new File(path).getParent())
                : activity.getString(R.string.str_snapshot_failed), Toast.LENGTH_SHORT).show();
    }
}
