/*
 * Keeps one platform MediaPlayer at a time, wrapped in PlatformPlayer, and opens it only when both
 * a source URI and a live surface exist. A setVideoPath before the surface is created just stores
 * the URI, and surfaceCreated opens it later. mCurrState tracks what the player is doing and
 * mTargetState what the caller asked for, so a start() made during preparation is carried out in
 * onPrepared. Each player callback first checks that its player is still the current one, so a
 * player replaced by a later open is ignored. Taps go through a GestureDetector that tells a
 * confirmed single tap from a double tap.
 */
package garneRio.EduYunClient.plugin.plugin_live.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * A classroom video window (whiteboard or teacher camera) that plays a live stream or a
 * recording at a path or URL. It plays through the platform media player, handed to the
 * listeners as an NELivePlayer. A single tap and a double tap are reported to their listeners;
 * the media controller set on it is shown or hidden with toggleMediaControlsVisiblity.
 */
public class NEVideoView extends SurfaceView {

    public interface onDoubleClickListener {
        void onDoubleClick();
    }

    public interface SingleClickListener {
        void singleClick();
    }

    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, with a live
     * player, as states in which the player may be driven.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 6;
    /** Played to the end, or released. */
    public static final int STATE_PLAYBACK_COMPLETED = 7;

    /** The player's state, one of the STATE_ values. */
    public int mCurrState = STATE_IDLE;
    /**
     * What the caller last asked for; onPrepared starts playback only when this is PLAYING.
     */
    private int mTargetState = STATE_IDLE;
    private Uri mUri;
    private SurfaceHolder mSurfaceHolder;
    /**
     * The current player, or null before the first open and after release; every callback compares
     * its own player against this.
     */
    private PlatformPlayer mPlayer;
    private NEMediaController mMediaController;
    private NELivePlayer.OnPreparedListener mOnPreparedListener;
    private NELivePlayer.OnCompletionListener mOnCompletionListener;
    private NELivePlayer.OnErrorListener mOnErrorListener;
    private NELivePlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private onDoubleClickListener mDoubleClickListener;
    private SingleClickListener mSingleClickListener;
    private int mBufferStrategy;
    private String mMediaType;
    private boolean mHardwareDecoder;
    private boolean mPauseInBackground;
    private final GestureDetector mGestureDetector;

    public NEVideoView(Context context) {
        this(context, null);
    }

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // With a player, it is reattached to the new surface. Otherwise this is the first
                // chance to open a source set earlier, since openVideo needs the holder.
                mSurfaceHolder = holder;
                if (mPlayer != null) {
                    mPlayer.setDisplay(holder);
                } else {
                    openVideo();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared so openVideo will not use a dead surface; the player is detached but not
                // released.
                mSurfaceHolder = null;
                if (mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report the taps.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleClickListener != null) mSingleClickListener.singleClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleClickListener != null) mDoubleClickListener.onDoubleClick();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the detector consumes are not passed on to the SurfaceView.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** 1 live stream (low delay), 3 recording; kept for the player the view was written for. */
    public void setBufferStrategy(int strategy) {
        mBufferStrategy = strategy;
    }

    /** "livestream" or "videoondemand". */
    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public void setHardwareDecoder(boolean hardware) {
        mHardwareDecoder = hardware;
    }

    public void setPauseInBackground(boolean pause) {
        mPauseInBackground = pause;
    }

    public void setMediaController(NEMediaController controller) {
        mMediaController = controller;
    }

    public void toggleMediaControlsVisiblity() {
        if (mMediaController == null) return;
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    public void setOnPreparedListener(NELivePlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(NELivePlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(NELivePlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnSeekCompleteListener(NELivePlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnDoubleClickListener(onDoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    public void setSingleClickListener(SingleClickListener listener) {
        mSingleClickListener = listener;
    }

    public void setVideoPath(String path) {
        // A null path clears the source, and openVideo then returns without releasing the current
        // player.
        mUri = path == null ? null : Uri.parse(path);
        openVideo();
    }

    /** The source being played, or null before a path is set. */
    public Uri getVideoURI() {
        return mUri;
    }

    /** Whether a player has been opened on a source. */
    public boolean isOpenVideo() {
        return mPlayer != null;
    }

    /** Loads the source again from path and plays it. */
    public void refreshing(String path) {
        // With a surface present, this releases the old player and opens a new one. Because the
        // new player is still preparing, start() only records the target, and onPrepared starts
        // it.
        setVideoPath(path);
        start();
    }

    /**
     * Plays at once if the player is prepared; with no player at all it tries to open one. In
     * every case PLAYING is recorded, so a player still preparing starts itself once ready.
     */
    public void start() {
        if (isInPlaybackState()) {
            mPlayer.mp.start();
            mCurrState = STATE_PLAYING;
        } else if (mPlayer == null) {
            openVideo();
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // When the player is not playing, mCurrState is left as it was. The target still becomes
        // PAUSED, so a player still preparing will not start by itself.
        if (isInPlaybackState() && mPlayer.mp.isPlaying()) {
            mPlayer.mp.pause();
            mCurrState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /** Whether playback was paused with pause(). */
    public boolean isPaused() {
        return mCurrState == STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mPlayer.mp.isPlaying();
    }

    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mPlayer.mp.seekTo((int) position);
        }
    }

    public long getCurrentPosition() {
        // Position 0 and duration -1 are returned before preparation and after release; the
        // controller relies on the -1 to skip setting the seek bar max.
        return isInPlaybackState() ? mPlayer.mp.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return isInPlaybackState() ? mPlayer.mp.getDuration() : -1;
    }

    public void release() {
        // Through PlatformPlayer.release this also clears mPlayer and sets mCurrState to
        // PLAYBACK_COMPLETED; a second call finds no player and does nothing.
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    private boolean isInPlaybackState() {
        return mPlayer != null && mCurrState != STATE_ERROR && mCurrState != STATE_IDLE
                && mCurrState != STATE_PREPARING
                && mCurrState != STATE_STOPPED;
    }

    private void openVideo() {
        // Needs both a source and a surface; whichever of the two arrives last triggers the open.
        if (mUri == null || mSurfaceHolder == null) {
            return;
        }
        // The previous player is released before the new one is made, so only one is alive at a
        // time.
        release();
        final PlatformPlayer player = new PlatformPlayer();
        mPlayer = player;
        mCurrState = STATE_PREPARING;
        player.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores a callback from a player that a later open has replaced.
                if (player != mPlayer) return;
                mCurrState = STATE_PREPARED;
                // The prepared listener runs before autostart and may itself call start() or
                // pause(). The check on mCurrState that follows then keeps start from running
                // twice.
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(player);
                if (mTargetState == STATE_PLAYING && mCurrState == STATE_PREPARED) {
                    mp.start();
                    mCurrState = STATE_PLAYING;
                }
            }
        });
        player.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (player != mPlayer) return;
                // A completed player still counts as in playback state, so start() can play it
                // again and seekTo still works.
                mCurrState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(player);
            }
        });
        player.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A stale player's error is reported as handled, so MediaPlayer does not go on to
                // call its completion callback.
                if (player != mPlayer) return true;
                mCurrState = STATE_ERROR;
                // With no error listener the error counts as handled; otherwise the listener's
                // return value decides whether MediaPlayer then calls onCompletion.
                return mOnErrorListener == null || mOnErrorListener.onError(player, what, extra);
            }
        });
        player.mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (player == mPlayer && mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(player);
                }
            }
        });
        // A failure in setup, such as a bad URI or a wrong state, reaches the same error listener
        // as a playback error, with MEDIA_ERROR_IO as the extra code.
        try {
            player.mp.setDisplay(mSurfaceHolder);
            player.mp.setDataSource(getContext(), mUri);
            player.mp.prepareAsync();
        } catch (Exception e) {
            mCurrState = STATE_ERROR;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    /** The platform media player behind the NELivePlayer the listeners are handed. */
    private final class PlatformPlayer extends NELivePlayer {
        /**
         * One MediaPlayer per wrapper, created with it and never replaced.
         */
        final MediaPlayer mp = new MediaPlayer();
        private boolean released;

        @Override
        public void setDisplay(SurfaceHolder holder) {
            // The surface callbacks may still call this after the MediaPlayer is released, so the
            // state error it then throws is swallowed.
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
            // Only the current player's stop changes the view's state. STOPPED makes
            // isInPlaybackState false, so start() does not restart this player; setVideoPath or
            // refreshing opens a new one.
            if (this == mPlayer) mCurrState = STATE_STOPPED;
        }

        @Override
        public void release() {
            // A second release is skipped, since the MediaPlayer may be released only once here.
            if (released) return;
            released = true;
            mp.release();
            if (this == mPlayer) {
                mPlayer = null;
                mCurrState = STATE_PLAYBACK_COMPLETED;
            }
        }

        @Override
        public long getDuration() {
            // Returns -1 instead of throwing when the MediaPlayer rejects the call in its current
            // state.
            try {
                return mp.getDuration();
            } catch (IllegalStateException e) {
                return -1;
            }
        }
    }
}
