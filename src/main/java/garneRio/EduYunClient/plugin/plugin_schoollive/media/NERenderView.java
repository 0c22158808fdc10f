/*
 * Declares the contract between a video render view and the NELivePlayer. The view takes the video
 * size and aspect settings, and it hands listeners a holder for its drawing surface when that
 * surface is created, changed or destroyed, so that a player can be bound to it.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.media;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.netease.neliveplayer.sdk.NELivePlayer;

public interface NERenderView
{
    interface ISurfaceHolder
    {
        void bindToMediaPlayer(NELivePlayer mp);
        
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        SurfaceTexture getSurfaceTexture();
        SurfaceHolder  getSurfaceHolder();
        Surface        openSurface();

        NERenderView getRenderView();
    }
    
    /**
     * Listeners registered through addRenderCallback receive these surface lifecycle events, each
     * with the holder that wraps the surface involved.
     */
    interface IRenderCallback
    {
        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);
        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);
        void onSurfaceDestroyed(ISurfaceHolder holder);
    }

    void setAspectRatio(int aspectRatio);
    void setVideoSize(int videoWidth, int videoHeight);
    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);
    boolean shouldWaitForResize();

    void addRenderCallback(IRenderCallback callback);
    void removeRenderCallback(IRenderCallback callback);

    View getView();
}
