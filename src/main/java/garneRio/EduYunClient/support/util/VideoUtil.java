/*
 * Makes video thumbnails and reads video dimensions. getvideoframe grabs the frame at time 0 with
 * MediaMetadataRetriever and scales it so the longer side is at most 512 pixels. setVideoframe
 * runs that on DBUtils.DB_THREAD, stores the result in VIDEO_MAP_IMG keyed by path, and shows it
 * on the UI thread. The getVideoSize overloads take dimensions either from that scaled frame or
 * from a file name ending in _width_height. getVideoFirstFrame returns an unscaled frame.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.WeakHashMap;

import garneRio.EduYunClient.db.DBUtils;

public class VideoUtil {
    /**
     * Keys are held weakly, so an entry can disappear once its path string is no longer referenced
     * elsewhere; the bitmap values are held strongly.
     */
    public static WeakHashMap<String, Bitmap> VIDEO_MAP_IMG = new WeakHashMap<String, Bitmap>();

    /**
     * Retriever errors are printed and give null, and release runs in finally even when
     * setDataSource throws. For a 1920×1080 frame the rate is 512/1920, giving 512×288; frames
     * with both sides at most 512 are returned as decoded.
     */
    public static Bitmap getvideoframe(String filepath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filepath);
            bitmap = retriever.getFrameAtTime(0);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (bitmap == null)
            return null;
        //长边超过512时等比缩小
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int largeSide = Math.max(width, height);
        if (largeSide > 512) {
            float rate = 512f / largeSide;
            width = Math.round(rate * width);
            height = Math.round(rate * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    public static void setVideoframe(final Activity activity, final String videopath, final ImageView picView) {
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getvideoframe(new File(videopath).getAbsolutePath());
                if (bitmap == null)
                    return;
                VIDEO_MAP_IMG.put(videopath, bitmap);
                // The view may have been reused for another video by the time the frame is ready.
                // The bitmap is therefore set only if the view's tag still equals videopath, so
                // the caller must tag the view with that path.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (picView.getTag().equals(videopath)) {
                            picView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    //获取视频宽高，从第一帧或文件名中解析
    public static Point getVideoSize(String videoPath, boolean isFrame) {
        // With isFrame, the size is that of the scaled thumbnail, so a 1920×1080 video reports
        // 512×288. Otherwise the width is the text between the first and last underscore of the
        // whole string, directories included, and the height is the text after the last underscore
        // up to the last dot. For example, "clip_640_480.mp4" gives 640×480. Text that does not
        // parse returns null.
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        if (isFrame) {//从视频第一帧获取
            if (new File(videoPath).exists()) {
                Bitmap bitmap = getvideoframe(videoPath);
                if (bitmap != null) {
                    return new Point(bitmap.getWidth(), bitmap.getHeight());
                }
                return null;
            }
            return null;
        } else {
            int s = videoPath.indexOf('_');
            int i = videoPath.lastIndexOf('_');
            if (s > 0 && s < (i - 1)) {//两个下划线之间至少有一个字符
                try {
                    int w = Integer.parseInt(videoPath.substring(s + 1, i));
                    int e = videoPath.lastIndexOf('.');
                    int h = Integer.parseInt(videoPath.substring(i + 1, e > 0 ? e : videoPath.length()));
                    return new Point(w, h);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //获取视频缩略图，同时把宽高写入point
    public static Bitmap getVideoSize(Point point, String videoPath, boolean isFrame) {
        // Follows the same two routes but writes the size into point. On the file-name route it
        // returns null even when point was filled, and if the height fails to parse, point.x has
        // already been changed.
        if (TextUtils.isEmpty(videoPath) || point == null) {
            return null;
        }
        if (isFrame) {//从视频第一帧获取
            if (new File(videoPath).exists()) {
                Bitmap bitmap = getvideoframe(videoPath);
                if (bitmap != null) {
                    point.x = bitmap.getWidth();
                    point.y = bitmap.getHeight();
                    return bitmap;
                }
                return null;
            }
            return null;
        } else {
            int s = videoPath.indexOf('_');
            int i = videoPath.lastIndexOf('_');
            if (s > 0 && s < (i - 1)) {//两个下划线之间至少有一个字符
                try {
                    point.x = Integer.parseInt(videoPath.substring(s + 1, i));
                    int e = videoPath.lastIndexOf('.');
                    point.y = Integer.parseInt(videoPath.substring(i + 1, e > 0 ? e : videoPath.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the first sync frame at or after time 0 without scaling. Unlike getvideoframe,
     * errors from setDataSource or getFrameAtTime reach the caller, though release still runs.
     */
    public static Bitmap getVideoFirstFrame(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            return mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
        } finally {
            try {
                mmr.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
