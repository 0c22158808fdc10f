// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.sdk.NELivePlayer); not the SDK itself. A
// player of live and recorded video, with the listeners it reports to.
package com.netease.neliveplayer.sdk;

import android.view.SurfaceHolder;

public abstract class NELivePlayer {
    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer player);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(NELivePlayer player);
    }

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void stop();

    public abstract void release();

    /** The length of the video in ms, or -1 when not known. */
    public abstract long getDuration();
}
