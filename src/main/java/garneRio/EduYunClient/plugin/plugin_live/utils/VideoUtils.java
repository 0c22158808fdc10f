/*
 * Helpers that list video folders through a loader, match file names against suffixes and check
 * whether the first camera can be opened. The methods share only the MEDIA_TYPE_VIDEO loader id
 * and do not depend on one another.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import garneRio.EduYunClient.plugin.plugin_live.cursors.loadercallbacks.PhotoDirLoaderCallbacks;

public class VideoUtils {
    public static final int MEDIA_TYPE_VIDEO = 3;
    public static final String EXTRA_BUCKET_ID = "EXTRA_BUCKET_ID";
    public static final String EXTRA_FILE_TYPE = "EXTRA_FILE_TYPE";

    /**
     * 获得视频列表
     */
    public static void getVideoDirs(FragmentActivity context, Bundle bundle, Handler mHandler){
        // An existing loader with this id is restarted so the new bundle takes effect, since
        // initLoader would reuse the old loader and its old arguments. Either way a new
        // PhotoDirLoaderCallbacks is created with mHandler.
        if(context.getSupportLoaderManager().getLoader(MEDIA_TYPE_VIDEO)!=null){
            context.getSupportLoaderManager().restartLoader(MEDIA_TYPE_VIDEO, bundle, new PhotoDirLoaderCallbacks(context,mHandler));
        }else{
            context.getSupportLoaderManager().initLoader(MEDIA_TYPE_VIDEO, bundle, new PhotoDirLoaderCallbacks(context,mHandler));
        }
    }

    public static boolean contains(String[] sources, String desc) {
        // Only desc is lowercased, so sources must be lowercase suffixes: "clip.MP4" matches
        // ".mp4" but not ".MP4". An empty sources array gives false.
        for (String source : sources) {
            if (desc.toLowerCase().endsWith(source)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 判断摄像头是否能正常使用
     */
    public static boolean isCameraCanUse(){
        // Opening camera 0 and setting its orientation serve as the test, and any exception means
        // the camera is unusable. On success the camera is released at once so other code can open
        // it.
        boolean canUse=true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open(0);
            mCamera.setDisplayOrientation(90);
        } catch (Exception e) {
            canUse = false;
        }
        if(canUse){
            mCamera.release();
        }
        return canUse;
    }
}
