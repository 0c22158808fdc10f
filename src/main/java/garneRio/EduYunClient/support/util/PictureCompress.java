/*
 * Shrinks image files toward a byte budget and writes the result to a new JPEG file.
 * compressPicture and compressPictureForUniqueFile first confirm that the path decodes as an
 * image. They then decode it with FileCacheForImage.decodeStream at a given width and pick one of
 * three byte targets by comparing compressSize with the COMPRESS_SIZE constants. compressBitmap
 * lowers the JPEG quality, and the result is saved by saveBitmap (a timestamped name in the temp
 * directory) or by saveBitmapForUnique (a name FileCacheUtil builds from the source path). If
 * decoding, compressing or saving fails, they return the path they were given.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureCompress {
    public static final int COMPRESS_TYPE_NORMAL = 0;
    public static final int COMPRESS_TYPE_STANDARD = 1;
    public static final int COMPRESS_TYPE_ORIGINAL = 2;

    /**
     * The byte targets are 102400, 307200 and 512000. Any compressSize that matches neither of the
     * two larger values falls back to COMPRESS_SIZE.
     */
    public static final int COMPRESS_SIZE = 100 * 1024;
    public static final int COMPRESS_SIZE_FOR_STANDARD = 300 * 1024;
    public static final int COMPRESS_SIZE_FOR_ORIGINAL = 500 * 1024;

    /**
     * Width passed to the decoder by compressPictureForUniqueFile. It is never assigned in this
     * class, so it holds whatever other code last stored, and 0 until then.
     */
    public static int screenWidth;//手机屏幕宽度

    /**
     * Encodes once as JPEG at quality 100 to measure the size, then scales the quality by maxSize
     * over that size. With maxSize 102400 and a 409600-byte encoding the quality is 25. With
     * 1048576 bytes the ratio gives 9, which is raised to the floor of 20. With 80000 bytes it
     * gives 128, and the bitmap is returned untouched. The lower-quality bytes are decoded back
     * into a new Bitmap, and any exception returns the latest bitmap reached, which is null if a
     * null bitmap came in.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxSize) {
        try {
            ByteArrayOutputStream outpuStream = new ByteArrayOutputStream();
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outpuStream)) {
                int quality = (int) (1.0f * maxSize / outpuStream.toByteArray().length * 100);
                if (quality < 20) {
                    quality = 20;
                }
                if (quality > 100) {
                    return bitmap;
                }
                outpuStream.reset();
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outpuStream)) {
                    ByteArrayInputStream isBm = new ByteArrayInputStream(outpuStream.toByteArray());
                    outpuStream.close();
                    if (isBm.available() > 0) {
                        bitmap = BitmapFactory.decodeStream(isBm, null, null);
                        // If the decoded result still measures at or above maxSize, the counted
                        // overload takes over with count 0, so at most four more passes follow.
                        if (FileCacheForImage.getBitmapSize(bitmap) >= maxSize) {//这里防止压缩比率变化的太小，如原来是2M，现在1.8M，这样的情况不满足需求，我们只保留不大于我们定义的最大值
                            bitmap = compressBitmap(bitmap, maxSize, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Runs the same pass as the two-argument form. Each recursion raises count and stops once
     * count reaches 3, so the calls run with count 0, 1, 2 and 3.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxSize, int count) {
        //质量压缩，最多再递归压缩3次
        try {
            ByteArrayOutputStream outpuStream = new ByteArrayOutputStream();
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outpuStream)) {
                int quality = (int) (1.0f * maxSize / outpuStream.toByteArray().length * 100);
                if (quality < 20) {
                    quality = 20;
                }
                if (quality > 100) {
                    return bitmap;
                }
                outpuStream.reset();
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outpuStream)) {
                    ByteArrayInputStream isBm = new ByteArrayInputStream(outpuStream.toByteArray());
                    outpuStream.close();
                    if (isBm.available() > 0) {
                        bitmap = BitmapFactory.decodeStream(isBm, null, null);
                        if (FileCacheForImage.getBitmapSize(bitmap) >= maxSize && count < 3) {//这里防止压缩比率变化的太小，如原来是3M，现在2.6M，这样的情况不满足需求，我们只保留不大于我们定义的最大值
                            bitmap = compressBitmap(bitmap, maxSize, ++count);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return bitmap;
    }


    /**
     * 图片压缩，先按屏幕宽度解码，再用Bitmap.compress做质量压缩
     *
     * @param context      上下文
     * @param image        文件路径
     * @param compressSize 压缩目标大小，单位B
     * @return 压缩后的文件路径，失败时返回原路径
     */
    public static String compressPicture(Context context, String image, int compressSize) {
        // isImage runs before the empty check. It returns the path unchanged when the file is
        // missing or not decodable.
        if (!isImage(image)) {
            return image;
        }
        try {
            if (image != null && !image.equals("")) {
                //先按屏幕宽度压缩下
                Bitmap bitmap = FileCacheForImage.decodeStream(image, ScreenlUtil.getScreenWidth(context), 0);
                if (compressSize == COMPRESS_SIZE_FOR_ORIGINAL) {
                    bitmap = compressBitmap(bitmap, COMPRESS_SIZE_FOR_ORIGINAL);
                    return saveBitmap(context, bitmap, image);
                } else if (compressSize == COMPRESS_SIZE_FOR_STANDARD) {
                    bitmap = compressBitmap(bitmap, COMPRESS_SIZE_FOR_STANDARD);
                    return saveBitmap(context, bitmap, image);
                }
                // Any compressSize other than the two larger targets, including COMPRESS_SIZE
                // itself, uses the 102400-byte target.
                bitmap = compressBitmap(bitmap, COMPRESS_SIZE);
                return saveBitmap(context, bitmap, image);
            }
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught along with exceptions, because decoding a large photo can
            // exhaust the heap; the original path is then returned.
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 图片压缩，保存到按路径生成的唯一文件里
     *
     * @param context      上下文
     * @param path         文件路径
     * @param compressSize 压缩目标大小，单位B
     * @param overwrite    文件已存在时是否覆盖
     * @return 压缩后的文件路径，失败时返回原路径
     */
    public static synchronized String compressPictureForUniqueFile(Context context, String path, int compressSize, boolean overwrite) {
        // Synchronized on the class, so concurrent calls run one at a time and two of them cannot
        // write the same derived file at once. Unlike compressPicture, it decodes with the static
        // screenWidth rather than asking ScreenlUtil.
        if (!isImage(path)) {
            return path;
        }
        try {
            if (path != null && !path.equals("")) {
                //先按屏幕宽度压缩下
                Bitmap bitmap = FileCacheForImage.decodeStream(path, screenWidth, 0);
                if (compressSize == COMPRESS_SIZE_FOR_ORIGINAL) {
                    bitmap = compressBitmap(bitmap, COMPRESS_SIZE_FOR_ORIGINAL);
                    return saveBitmapForUnique(context, bitmap, path, overwrite);
                } else if (compressSize == COMPRESS_SIZE_FOR_STANDARD) {
                    bitmap = compressBitmap(bitmap, COMPRESS_SIZE_FOR_STANDARD);
                    return saveBitmapForUnique(context, bitmap, path, overwrite);
                }
                bitmap = compressBitmap(bitmap, COMPRESS_SIZE);
                return saveBitmapForUnique(context, bitmap, path, overwrite);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return path;
    }

    //保存到唯一的图片名称里
    public static String saveBitmapForUnique(Context context, Bitmap bitmap, String url, boolean overwrite) {
        // A null bitmap, which compressBitmap passes through when it receives one, returns the
        // source path. With overwrite false, an existing file at the derived path is returned as
        // is, so repeated calls for the same source skip the encode.
        if (bitmap == null) {
            return url;
        }
        try {
            FileCacheUtil fileCache = new FileCacheUtil(context);
            String filePath = fileCache.makeFilePath(url);
            File f = new File(filePath);
            if (!overwrite && f.exists()) {//不覆盖，并且该文件已经存在，就直接返回路径
                return filePath;
            }
            FileOutputStream fOut;
            fOut = new FileOutputStream(f);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws. The
                // IOException then reaches the outer handler, and the source path is returned.
                fOut.close();
            }
            return filePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reads only the header: with inJustDecodeBounds set, no pixels are allocated, and outWidth
     * and outHeight stay below 1 when the file cannot be decoded, so both must be positive. A
     * missing file returns false before any decoding.
     */
    public static boolean isImage(String filePath) {
        if (!new File(filePath).exists()) {
            return false;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            return options.outWidth >= 1 && options.outHeight >= 1;
        } catch (OutOfMemoryError e) {
        }
        return false;
    }

    /**
     * Names the file IMG_ plus the current millisecond, with no extension, inside FilePathUtil's
     * temp directory. If that name is taken, it uses a fresh timestamp with _1 appended. The
     * returned path is the directory, a separator and the name.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String url) {
        if (bitmap == null) {
            return url;
        }
        try {
            String path = FilePathUtil.getTempPath(context) + File.separator;
            long dataTake = System.currentTimeMillis();
            String jpegName = "IMG_" + dataTake;//直接以时间戳命名
            File f = new File(path + jpegName);
            if (f.exists()) {//如果文件已存在，那么加_1
                jpegName = "IMG_" + System.currentTimeMillis() + "_1";
                f = new File(path + jpegName);
            }
            FileOutputStream fOut;
            fOut = new FileOutputStream(f);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            return path + jpegName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url;
    }
}
