/*
 * Builds camera capture intents that save the photo into a given file path. On Android 7.0 and
 * newer the file is exposed as a FileProvider content Uri, and the intent grants the camera app
 * temporary write access to it. Older versions pass a plain file Uri.
 */
package garneRio.EduYunClient.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderUtils {

    public static String getAuthority() {
        // This must equal the provider authority declared in the manifest, otherwise
        // FileProvider.getUriForFile throws IllegalArgumentException.
        return "garneRio.EduYunClient.GlobalTech".concat(".provider");
    }
    public static void putExtra_ACTION_IMAGE_CAPTURE(Context context, Intent cameraIntent, String filePath) {
        File file = new File(filePath);
        Uri uri;
        //新建一个Uri对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0
            uri = FileProvider.getUriForFile(context, getAuthority(), file);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else {
            // A file Uri is used only before Android 7.0, because from 7.0 on passing one to
            // another app throws FileUriExposedException.
            uri = Uri.fromFile(file);
        }
        //设置拍照后图片保存到文件中
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    public static Intent getCameraIntent(Context context, String filePath) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        putExtra_ACTION_IMAGE_CAPTURE(context,cameraIntent,filePath);
        return cameraIntent;
    }
}
