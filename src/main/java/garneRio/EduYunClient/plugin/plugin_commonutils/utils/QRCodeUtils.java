/*
 * Builds QR code bitmaps by handing the arguments to EncodingUtils, and writes a bitmap to a file
 * as a JPEG on a new background thread. The save call returns at once and reports nothing back; an
 * error during the write is only printed.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import garneRio.EduYunClient.plugin.plugin_commonutils.encoding.EncodingUtils;

public class QRCodeUtils {


    /**
     * Returns without doing anything if the bitmap is null or the path is null or empty. Otherwise
     * the file is written on a new thread, so it may not exist yet when this method returns.
     */
    public static void saveQRCode(final Bitmap bitmap, final String filePath) {
        if (bitmap == null) {
            return;
        }
        if (filePath == null || filePath.equals(""))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File a_file = new File(filePath);
                    // Missing parent directories are created first, because FileOutputStream
                    // cannot create a file inside a directory that does not exist.
                    if (!a_file.getParentFile().exists())
                        a_file.getParentFile().mkdirs();
                    ByteArrayOutputStream a_bos = new ByteArrayOutputStream();
                    // The whole image is compressed into memory at quality 100 before the file is
                    // opened.
                    bitmap.compress(
                            Bitmap.CompressFormat.JPEG, 100, a_bos);
                    FileOutputStream a_fos = new FileOutputStream(filePath);
                    try {
                        a_fos.write(a_bos.toByteArray());
                        a_fos.flush();
                    } finally {
                        a_fos.close();
                    }
                } catch (Exception a_e) {
                    a_e.printStackTrace();
                }
            }
        }).start();



    }

    public static Bitmap getQRCode(String url,int qr_img_width,int qr_img_height,String waterMark) {
        return EncodingUtils.createQRCode(url,qr_img_width,qr_img_height,null,waterMark);
    }
}
