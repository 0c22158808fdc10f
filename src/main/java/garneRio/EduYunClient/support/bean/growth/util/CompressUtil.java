package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PictureCompress;

/**
 * Prepares a picture for upload: compressed to the size of its compress type and turned by its
 * rotation.
 */
public class CompressUtil {

    private static int compressSize(int compressType) {
        switch (compressType) {
            case PictureCompress.COMPRESS_TYPE_STANDARD:
                return PictureCompress.COMPRESS_SIZE_FOR_STANDARD;
            case PictureCompress.COMPRESS_TYPE_ORIGINAL:
                return PictureCompress.COMPRESS_SIZE_FOR_ORIGINAL;
            default:
                return PictureCompress.COMPRESS_SIZE;
        }
    }

    /**
     * The path of the prepared copy of the picture at path; path itself when it is no picture or
     * can't be read.
     */
    public static String rotatePictureFile(Context context, String path, int compressType, int rotate) {
        if (!PictureCompress.isImage(path))
            return path;
        int size = compressSize(compressType);
        if (rotate % 360 == 0)
            return PictureCompress.compressPictureForUniqueFile(context, path, size, false);
        try {
            Bitmap bitmap = FileCacheForImage.decodeStream(path, PictureCompress.screenWidth, 0);
            if (bitmap == null)
                return path;
            Matrix m = new Matrix();
            m.postRotate(rotate);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            rotated = PictureCompress.compressBitmap(rotated, size);
            return PictureCompress.saveBitmap(context, rotated, path);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return path;
        }
    }
}
