/*
 * Launches the system camera for a ChatActivity and keeps the target photo file path in one static
 * field. The activity can read that path back through getCameraPath when the result arrives.
 * Nothing starts unless external storage is mounted.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.util.FileProviderUtils;

/**
 * 调用相机的工具类
 */
public class CameraUtil {
    private static String sCURRENT_PHOTO_PATH;

    public static void takePhoto(ChatActivity chatActivity, int type) {
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的储存路径
                long time = System.currentTimeMillis();
                // The path is the image cache folder plus the current time in milliseconds plus
                // .jpg. Any exception clears it to null. If storage is not mounted, the previous
                // path stays in place.
                sCURRENT_PHOTO_PATH = LocalCacheUtil.getImagePath(chatActivity)
                        + time + ".jpg";
                FileProviderUtils.putExtra_ACTION_IMAGE_CAPTURE(chatActivity,intent,sCURRENT_PHOTO_PATH);
                // type becomes the request code, so the activity sees the same value in
                // onActivityResult.
                chatActivity.startActivityForResult(intent, type);

            }
        } catch (Exception e) {
            sCURRENT_PHOTO_PATH = null;
            e.printStackTrace();
        }
    }

    public static String getCameraPath() {
        return sCURRENT_PHOTO_PATH;
    }
}
