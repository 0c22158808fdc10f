/*
 * Plays a stream inside a FrameLayout once both a path and a surface exist. openVideo runs from
 * setVideoPath, start and onSurfaceCreated, and returns early until both are set, so those calls
 * may come in either order. Each openVideo releases the previous player and builds a fresh
 * PlatformPlayer around an android MediaPlayer; its callbacks ignore events from any player that
 * is no longer current. Prepared and error go to the listeners with the wrapper, buffering info
 * toggles the indicator, and the video size goes to the render view. pause and window hiding act
 * only on a prepared player.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * The audience's player of a live stream: a surface that plays the stream at a path or URL,
 * shows a buffering indicator while it waits for data, and reports prepared and error to its
 * listeners. It plays through the platform media player, handed to the listeners as an
 * NELivePlayer.
 */
public class SchoolNEVideoView extends FrameLayout {
    /**
     * The render view owns the surface; its callbacks below set and clear mSurfaceHolder.
     */
    private final NESurfaceRenderView mRenderView;
    private NERenderView.ISurfaceHolder mSurfaceHolder;
    private PlatformPlayer mPlayer;
    private String mPath;
    private View mBufferingIndicator;
    private NELivePlayer.OnErrorListener mOnErrorListener;
    private NELivePlayer.OnPreparedListener mOnPreparedListener;
    /**
     * Set by start and cleared by pause, so a start made while the stream is still preparing takes
     * effect in onPrepared.
     */
    private boolean mStartWhenPrepared;
    private boolean mPrepared;
    private boolean mPaused;
    private boolean mEnableBackgroundPlay;
    private int mBufferStrategy;
    private String mMediaType;
    private boolean mHardwareDecoder;

    public SchoolNEVideoView(Context context) {
        this(context, null);
    }

    public SchoolNEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderView = new NESurfaceRenderView(context);
        // Added centred and wrap-content, so the render view's own measuring decides its size
        // inside this layout.
        addView(mRenderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRenderView.addRenderCallback(new NERenderView.IRenderCallback() {
            @Override
            public void onSurfaceCreated(NERenderView.ISurfaceHolder holder, int width, int height) {
                mSurfaceHolder = holder;
                // When a surface is created again while a player exists, it is bound to that
                // player instead of the stream being opened again.
                if (mPlayer != null) {
                    holder.bindToMediaPlayer(mPlayer);
                } else {
                    openVideo();
                }
            }

            @Override
            public void onSurfaceChanged(NERenderView.ISurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void onSurfaceDestroyed(NERenderView.ISurfaceHolder holder) {
                mSurfaceHolder = null;
                // Only the display is detached; the player itself is neither stopped nor released.
                if (mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
            }
        });
    }

    /** 1 live stream (low delay); kept for the player the view was written for. */
    public void setBufferStrategy(int strategy) {
        mBufferStrategy = strategy;
    }

    public void setBufferingIndicator(View indicator) {
        mBufferingIndicator = indicator;
    }

    /** "livestream" or "videoondemand". */
    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public void setHardwareDecoder(boolean hardware) {
        mHardwareDecoder = hardware;
    }

    /** Whether playback goes on while the screen is in the background. */
    public void setEnableBackgroundPlay(boolean enable) {
        mEnableBackgroundPlay = enable;
    }

    public void setOnErrorListener(NELivePlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnPreparedListener(NELivePlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
    }

    /** Loads the stream again from path and plays it. */
    public void refreshing(String path) {
        // setVideoPath reopens, so the current player is released and the stream loads from the
        // start. start then marks it to play once it is prepared.
        setVideoPath(path);
        start();
    }

    public void start() {
        mPaused = false;
        mStartWhenPrepared = true;
        // There are three cases. A prepared player plays now. A player that is still preparing
        // waits for onPrepared. With no player, an open is tried, which needs both a path and a
        // surface.
        if (mPlayer != null && mPrepared) {
            mPlayer.mp.start();
        } else if (mPlayer == null) {
            openVideo();
        }
    }

    public void pause() {
        mPaused = true;
        mStartWhenPrepared = false;
        // isPlaying is only asked of a prepared player. Before preparation, the pause is carried
        // by mStartWhenPrepared being false.
        if (mPlayer != null && mPrepared && mPlayer.mp.isPlaying()) {
            mPlayer.mp.pause();
        }
    }

    /** Whether playback was paused with pause(). */
    public boolean isPaused() {
        return mPaused;
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Cleared even when there was no player, so start never plays a player that is not yet
        // prepared.
        mPrepared = false;
        showBuffering(false);
    }

    private void openVideo() {
        if (mPath == null || mSurfaceHolder == null) {
            return;
        }
        // release also hides the indicator, and showBuffering(true) just below shows it again for
        // the new player.
        release();
        final PlatformPlayer player = new PlatformPlayer();
        mPlayer = player;
        showBuffering(true);
        player.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Comparing with the captured player drops a late callback from a player that was
                // released or replaced.
                if (player != mPlayer) return;
                mPrepared = true;
                showBuffering(false);
                mRenderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(player);
                }
                if (mStartWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the stale player's error as handled, so the MediaPlayer
                // does not go on to call its completion listener.
                if (player != mPlayer) return true;
                showBuffering(false);
                // With no error listener the error counts as handled; otherwise the listener's
                // answer is returned.
                return mOnErrorListener == null || mOnErrorListener.onError(player, what, extra);
            }
        });
        player.mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start shows the indicator, and buffering end or the first rendered
                // frame hides it. Returning false leaves all info unconsumed.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showBuffering(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    showBuffering(false);
                }
                return false;
            }
        });
        player.mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mRenderView.setVideoSize(width, height);
            }
        });
        try {
            // Any exception from the three calls is caught below, and the new player stays as
            // mPlayer without ever being prepared.
            mSurfaceHolder.bindToMediaPlayer(player);
            player.mp.setDataSource(mPath);
            player.mp.prepareAsync();
        } catch (Exception e) {
            showBuffering(false);
            // An unreadable source is reported like an I/O error of the player.
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window pauses only a prepared, playing player. mPaused is not set here, and
        // nothing in this method resumes playback when the window becomes visible again.
        if (!mEnableBackgroundPlay && visibility != View.VISIBLE && mPlayer != null && mPrepared && mPlayer.mp.isPlaying()) {
            mPlayer.mp.pause();
        }
    }

    /** The platform media player behind the NELivePlayer the listeners are handed. */
    private static final class PlatformPlayer extends NELivePlayer {
        /**
         * Each wrapper has its own MediaPlayer, and openVideo makes a new wrapper each time
         * instead of reusing a released one.
         */
        final MediaPlayer mp = new MediaPlayer();

        @Override
        public void setDisplay(SurfaceHolder holder) {
            try {
                mp.setDisplay(holder);
            } catch (IllegalStateException e) {
                // Released already.
            }
        }

        @Override
        public void stop() {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // Not started or released already.
            }
        }

        @Override
        public void release() {
            mp.release();
        }

        @Override
        public long getDuration() {
            try {
                return mp.getDuration();
            } catch (IllegalStateException e) {
                // -1 stands for an unknown duration when the MediaPlayer rejects the call in its
                // current state.
                return -1;
            }
        }
    }
}
