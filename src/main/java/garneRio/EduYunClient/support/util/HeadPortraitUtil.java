package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

import garneRio.EduYunClient.util.FileProviderUtils;

/**
 * Taking, picking and cropping a head picture. Each starts another app for a result with the
 * given request code.
 */
public class HeadPortraitUtil {
    /** The side, in pixels, of a cropped head picture. */
    private static final int CROP_SIZE = 300;

    /** Takes a photo into path. */
    public static void image_capture(Activity activity, String path, int requestCode) {
        FilePathUtil.makeFile(new File(path));
        try {
            activity.startActivityForResult(FileProviderUtils.getCameraIntent(activity, path), requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Picks a picture of the gallery; the result's data is its Uri. */
    public static void action_pick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** A head picture is cropped unless it is a GIF, which is kept whole. */
    public static boolean needCrop(String path) {
        return !TextUtils.isEmpty(path) && !FileTypeUtil.isGifFile(path);
    }

    /** Crops the picture at path; returns the path the square crop is written to. */
    public static String cropPicture(Activity activity, String path, int requestCode) {
        Uri source;
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            source = FileProvider.getUriForFile(activity, FileProviderUtils.getAuthority(), file);
        } else {
            source = Uri.fromFile(file);
        }
        return cropPicture(activity, source, requestCode);
    }

    public static String cropPicture(Activity activity, Uri source, int requestCode) {
        String output = FilePathUtil.getTempPath(activity) + File.separator + "crop_" + System.currentTimeMillis() + ".jpg";
        FilePathUtil.makeFile(new File(output));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(output)));
        intent.putExtra("outputFormat", "JPEG");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return output;
    }
}
