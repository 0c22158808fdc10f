/*
 * Plays a looping video from a URI on a TextureView surface, doing MediaPlayer creation and
 * release on a background HandlerThread shared by all instances. The view registers itself as its
 * own SurfaceTextureListener. An available texture becomes a Surface and queues a start, and a
 * destroyed one queues a stop, then frees the surface and texture. start, pause and stop only post
 * messages, which handleMessage runs under the TextureVideoView class lock. One failed open is
 * retried through error, and mRetried is cleared again when a player prepares.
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
import android.view.TextureView;

import java.io.IOException;

public class TextureVideoView extends ScalableTextureView implements
        TextureView.SurfaceTextureListener, Handler.Callback, MediaPlayer.OnPreparedListener {
    private static final String TAG = "TextureVideoView";

    /**
     * MSG_PAUSE and MSG_STOP both release the player and give up audio focus; MSG_START opens the
     * current URI.
     */
    private static final int MSG_START = 1;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_STOP = 6;

    private Uri mUri;
    private boolean mSoundMute = true;

    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    /**
     * Set after the first failed open so that error queues only one retry; onPrepared clears it.
     */
    private boolean mRetried;

    private Context mContext;
    private AudioManager mAudioManager;

    private Handler mVideoHandler;

    private static final HandlerThread sThread;

    static
    {
        sThread = new HandlerThread("TextureVideoView");
        sThread.start();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    public TextureVideoView(Context context)
    {
        super(context);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        synchronized (TextureVideoView.class) {
            switch (msg.what) {
                case MSG_START:
                    openVideo();
                    break;

                // Falls into MSG_STOP, so a pause also abandons audio focus; the second release
                // finds the player already null.
                case MSG_PAUSE:
                    release(); // fallthrough

                case MSG_STOP:
                    release();
                    if (mAudioManager != null) {
                        mAudioManager.abandonAudioFocus(null);
                    }
                    // fallthrough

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
        // Playback is driven from the texture callbacks, so nothing starts before the texture is
        // available.
        setSurfaceTextureListener(this);
    }

    private void release()
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void openVideo()
    {
        // Returns without opening until both a URI and a surface are set.
        if (mUri == null || mSurface == null) {
            return;
        }

        (mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Audio focus is requested before the old player is dropped; the new player loops, and
        // prepareAsync defers the start to onPrepared.
        release();

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(mContext, mUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException ex) {
            error();
        }
    }

    /**
     * Retries by posting start() to the UI thread. A failed open queues one more attempt until a
     * video prepares again.
     */
    private void error() {
        release();
        // Once a retry has been queued, further errors only release the player; the flag clears on
        // the next successful prepare.
        if (mRetried) {
            return;
        }
        mRetried = true;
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
        // STOP is queued ahead of START on the same thread, so the previous player is gone before
        // openVideo runs.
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
     * On the handler thread, reopens only when no player exists, such as after a pause; the new
     * player starts from the beginning.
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
            // volume is fixed at 0, so this evaluates to 1 - 0 / ln(100) = 1.0, which is full
            // volume.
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
        // The null check skips starting when the player was released before preparing finished; a
        // successful prepare also re-arms the single retry.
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

    private boolean isInPlaybackState()
    {
        return (mMediaPlayer != null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        mSurface = new Surface(surfaceTexture);
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        // mSurface is cleared at once so that later starts find no surface and do not open. The
        // Surface and texture are freed on the handler thread after the queued stop has released
        // the player.
        final Surface surface = mSurface;
        mSurface = null;
        stop();
        mVideoHandler.post(new Runnable() {
            @Override
            public void run() {
                if (surface != null) {
                    surface.release();
                }
                surfaceTexture.release();
            }
        });
        // Returning false tells TextureView that this listener releases the SurfaceTexture itself,
        // which the posted runnable does.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
