/*
 * Plays a looping video from a URI on the surface of a SurfaceView, doing all MediaPlayer creation
 * and release on one background HandlerThread shared by every instance. The holder callback
 * registered in init starts playback when the surface is created and releases the player when the
 * surface is destroyed; start, pause and stop only queue messages for handleMessage. Player work
 * is guarded by the TextureVideoView class lock, the same lock that view type uses, so both kinds
 * of view run such work one at a time. A failed open is retried once per URI through error and
 * mErrorUri, and setMute takes effect only at the next prepare.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.IOException;

public class TextureVideoTvView extends SurfaceView implements
        TextureView.SurfaceTextureListener, Handler.Callback, MediaPlayer.OnPreparedListener {
    private static final String TAG = "TextureVideoTvView";

    /**
     * MSG_START opens the current URI; MSG_PAUSE and MSG_STOP both only release the player.
     */
    private static final int MSG_START = 1;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_STOP = 6;

    private Uri mUri;
    /**
     * Last URI that failed to open; error skips a second retry for the same URI until onPrepared
     * clears it.
     */
    private Uri mErrorUri;
    /**
     * Starts muted; onPrepared reads this to set the volume, so a change affects only the next
     * prepared player.
     */
    private boolean mSoundMute = true;

    private Surface mSurface;
    private MediaPlayer mMediaPlayer;

    private Context mContext;
    private AudioManager mAudioManager;

    private Handler mVideoHandler;

    /**
     * One looper thread for all instances, started when the class loads, so player work from
     * several views runs one message at a time.
     */
    private static final HandlerThread sThread;

    static
    {
        sThread = new HandlerThread("TextureVideoTvView");
        sThread.start();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    public TextureVideoTvView(Context context)
    {
        super(context);
        init();
    }

    public TextureVideoTvView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TextureVideoTvView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Locks on TextureVideoView.class rather than this class, sharing one lock with that view
        // and with this view's surface and prepare callbacks.
        synchronized (TextureVideoView.class) {
            switch (msg.what) {
                case MSG_START:
                    openVideo();
                    break;

                case MSG_PAUSE:
                    // Falls into MSG_STOP, so release runs twice; the second call finds
                    // mMediaPlayer null and does nothing.
                    release(); // fallthrough

                case MSG_STOP:
                    release(); // fallthrough

                default:
                    break;
            }

            return true;
        }
    }

    private void init()
    {
        mContext = getContext();
        mVideoHandler = new Handler(sThread.getLooper(), this);
        SurfaceHolder holder = this.getHolder();
        // Surface creation stores the surface and queues a start, which opens the video if a URI
        // is already set.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurface = holder.getSurface();
                start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // This release runs on the UI thread, so it takes the same lock as the handler thread.
                synchronized (TextureVideoView.class) {
                    release();
                    mSurface = null;
                }
            }
        });
    }

    /**
     * Resets and frees the player and gives up audio focus; with a null player it does nothing, so
     * repeated calls have no further effect.
     */
    private void release()
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(null);
            }
        }
    }

    private void openVideo()
    {
        // Nothing opens until both setVideoURI and a created surface are present; a start from
        // either side queues another attempt.
        if (mUri == null || mSurface == null) {
            return;
        }

        // Drops any earlier player before creating a new one, so at most one player per view holds
        // the surface.
        release();

        (mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(mContext, mUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            // prepareAsync returns at once and playback begins in onPrepared; any synchronous
            // setup exception goes to error.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException ex) {
            error();
        }
    }

    /**
     * Retries by posting start() to the UI thread. A failed open queues one more attempt for the
     * same URI.
     */
    private void error() {
        release();
        Uri uri = mUri;
        // A URI already marked as failed gets no further retry, so repeated failures do not loop
        // through start.
        if (uri == null || uri.equals(mErrorUri)) {
            return;
        }
        mErrorUri = uri;
        this.post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    public void setVideoPath(String path)
    {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri)
    {
        mUri = uri;
    }

    public void start() {
        // STOP is queued before START on the same handler, so the old player is released before
        // the new one opens; with no URI or surface, only the stop runs.
        mVideoHandler.obtainMessage(MSG_STOP).sendToTarget();
        if (mUri != null && mSurface != null) {
            mVideoHandler.obtainMessage(MSG_START).sendToTarget();
        }
    }

    public void pause()
    {
        mVideoHandler.obtainMessage(MSG_PAUSE).sendToTarget();
    }

    /**
     * Reopens only when no player exists, for example after pause released it; playback then
     * restarts from the beginning with a new player.
     */
    public void resume() {
        mVideoHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TextureVideoView.class) {
                    if (!isInPlaybackState())
                    {
                        openVideo();
                    }
                }
            }
        });
    }

    public void stop()
    {
        mVideoHandler.obtainMessage(MSG_STOP).sendToTarget();
    }

    private void mute() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0, 0);
        }
    }

    private void unMute() {
        if (mAudioManager != null && mMediaPlayer != null) {
            int maxVolume = 100;
            int volume = 0;
            // With volume fixed at 0, this is 1 - 0 / ln(100) = 1.0, so unmuting always sets full
            // volume on both channels.
            float logVolume = (float) (1 - (volume / Math.log(maxVolume)));
            mMediaPlayer.setVolume(logVolume, logVolume);
        }
    }

    public boolean isMute() {
        return mSoundMute;
    }

    public void setMute(boolean mute) {
        mSoundMute = mute;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs under the shared lock, so a release on another thread cannot null the player
        // between the check and start.
        synchronized (TextureVideoView.class) {
            if (mMediaPlayer != null) {
                // A successful prepare clears the failed URI, which allows one retry again if a
                // later open fails.
                mErrorUri = null;
                if (mSoundMute) {
                    mute();
                } else {
                    unMute();
                }

                mMediaPlayer.start();
            }
        }
    }

    private boolean isInPlaybackState()
    {
        return (mMediaPlayer != null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // Used when this view is attached as a SurfaceTextureListener: wraps the texture in a
        // Surface and queues a start.
        mSurface = new Surface(surfaceTexture);
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Releases on the calling thread; returning true leaves the texture itself for the system
        // to release.
        release();
        if (mSurface != null)
            mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
