/*
 * Plays a video from a URI onto this view's surface texture, looping, with every player open and
 * release run on one static background thread shared by all instances. start, pause, resume and
 * stop only queue messages to that thread, and handleMessage acts on them under a class-wide lock
 * by calling openVideo or release. Playback needs both a URI from setVideoURI or setVideoPath and
 * a surface from onSurfaceTextureAvailable. Surface creation triggers start and surface
 * destruction triggers stop. Mute is applied only in onPrepared, so setMute takes effect the next
 * time a player is prepared.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;

import garneRio.EduYunClient.plugin.plugin_chat.view.ScalableTextureView;

import java.io.IOException;

/**
 * Plays a looping video on a TextureView. Opening and releasing the player
 * is done on a shared background thread.
 */
public class TextureVideoView extends ScalableTextureView
        implements TextureView.SurfaceTextureListener, Handler.Callback, MediaPlayer.OnPreparedListener {
    private final static String TAG = "TextureVideoView";
    private static final int MSG_START = 1;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_RESUME = 5;
    private static final int MSG_STOP = 6;
    /**
     * One thread for every instance, started once in the static block, so opens and releases from
     * all views run one after another on it.
     */
    private static final HandlerThread sThread = new HandlerThread("VideoPlayThread");

    static {
        sThread.start();
    }

    private Context mContext;
    /**
     * mHandler is bound to the thread that builds the view; mVideoHandler delivers to
     * handleMessage on sThread.
     */
    private Handler mHandler, mVideoHandler;
    private Uri mUri;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Starts muted; onPrepared reads it to pick mute() or unMute().
     */
    private boolean mSoundMute = true;
    /**
     * Limits error() to one automatic retry; onPrepared clears it after a successful prepare.
     */
    private boolean mRetried;

    public TextureVideoView(Context context) {
        super(context);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The lock is on the class, not the instance, so work for any view runs under one monitor.
        synchronized (TextureVideoView.class) {
            switch (msg.what) {
                case MSG_START:
                    openVideo();
                    break;
                case MSG_RESUME:
                    // RESUME reopens only when no player exists; after PAUSE has released the
                    // player, resume builds and prepares a new one.
                    if (!isInPlaybackState()) {
                        openVideo();
                    }
                    break;
                case MSG_PAUSE:
                // PAUSE and STOP do the same work: drop the player and give up audio focus.
                case MSG_STOP:
                    release();
                    if (mAudioManager != null) {
                        mAudioManager.abandonAudioFocus(null);
                    }
                    break;
            }
        }
        return true;
    }

    private void init() {
        mContext = this.getContext();
        mHandler = new Handler();
        mVideoHandler = new Handler(sThread.getLooper(), this);
        this.setSurfaceTextureListener(this);
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Nulling marks the view as not in playback state for isInPlaybackState and
            // onPrepared.
            mMediaPlayer = null;
        }
    }

    private void openVideo() {
        // Returns silently when either input is missing; a later surface callback or start() call
        // opens it again.
        if (mUri == null || mSurface == null) {
            // not ready for playback just yet
            return;
        }
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with no listener on every open and abandoned on PAUSE or STOP.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // release the media player in any case
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(mContext, mUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            // Returns at once; onPrepared applies mute and starts playback when preparation
            // completes.
            mMediaPlayer.prepareAsync();
        } catch (IOException ex) {
            error();
        } catch (IllegalArgumentException ex) {
            error();
        } catch (SecurityException ex) {
            error();
        } catch (IllegalStateException ex) {
            error();
        }
    }

    /**
     * On a setup failure the player is released and, once until the next successful prepare,
     * start() is posted to the view's thread. That queues a STOP and a fresh open.
     */
    private void error() {
        release();
        // First failure sets the flag and retries; a second failure before any successful prepare
        // only releases the player.
        if (mRetried) {
            return;
        }
        mRetried = true;
        post(new Runnable() {
            @Override
            public void run() {
               TextureVideoView.this.start();
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the texture so the player can draw to it; with a URI already set, start() queues
        // the open.
        mSurface = new Surface(surface);
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The surface is released here right away, while the queued STOP runs later on sThread.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        stop();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
    }

    public void start() {
        // STOP is always queued first, so calling start on a playing view tears down the old
        // player before opening again; sThread handles messages in the order sent.
        mVideoHandler.obtainMessage(MSG_STOP).sendToTarget();
        if (mUri != null && mSurface != null) {
            mVideoHandler.obtainMessage(MSG_START).sendToTarget();
        }
    }

    public void pause() {
        mVideoHandler.obtainMessage(MSG_PAUSE).sendToTarget();
    }

    public void resume() {
        mVideoHandler.obtainMessage(MSG_RESUME).sendToTarget();
    }

    public void stop() {
        mVideoHandler.obtainMessage(MSG_STOP).sendToTarget();
    }

    private void mute() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume((float)0.0, (float)0.0);
        }
    }

    private void unMute() {
        if (mAudioManager != null && mMediaPlayer != null) {
            // 0.0 divided by log(100) is 0, so the volume is 1.0 on both channels.
            final float volume = (float) (1 - (0.0 / Math.log(100)));
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isMute() {
        return mSoundMute;
    }

    public void setMute(boolean doMute) {
        mSoundMute = doMute;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A STOP queued before preparation finished may already have nulled the player, so nothing
        // is started then.
        if (mMediaPlayer != null) {
            mRetried = false;
            if (mSoundMute) {
                mute();
            } else {
                unMute();
            }
            mMediaPlayer.start();
        }
    }

    private boolean isInPlaybackState() {
        return (mMediaPlayer != null);
    }

}
