/*
 * Plays a URL through a MediaPlayer drawing into a TextureView, reports every state change to the
 * attached controller, and keeps the screen on while preparing or playing. start adds the
 * TextureView and marks the player as preparing. The MediaPlayer is opened only once a Surface
 * exists, either at once or when the texture reports it is available, and it starts itself after
 * asynchronous preparation. Stopped positions live in a static map keyed by URL that all players
 * share, so a later start of the same URL can seek back. Full screen moves the inner container,
 * not this view, into the activity's content view.
 */
package garneRio.EduYunClient.view.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A video player view: plays a URL with the system MediaPlayer on a TextureView, under the
 * controller that it is given; it can go full screen (landscape, over the whole window) and
 * back, and remembers where each URL stopped.
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int TYPE_IJK = 111;
    public static final int TYPE_NATIVE = 222;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_ERROR = -1;

    /**
     * Positions are in milliseconds, as given by getCurrentPosition. An entry is removed on
     * completion, so a finished video starts from the beginning next time.
     */
    private static final Map<String, Integer> sPositions = new HashMap<>();

    private int mPlayerType = TYPE_NATIVE;
    private int mState = STATE_IDLE;
    private boolean mFullScreen;
    private boolean mContinueFromLastPosition = true;
    private String mUrl;
    private Map<String, String> mHeaders;
    private MediaPlayer mMediaPlayer;
    private TextureView mTextureView;
    private Surface mSurface;
    /**
     * Holds the TextureView and the controller. This container is what moves into and out of the
     * window's content view for full screen, while the player view itself stays in its own parent.
     */
    private final FrameLayout mContainer;
    private TxVideoPlayerController mController;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(Color.BLACK);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    public void setUp(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    public void setController(TxVideoPlayerController controller) {
        // The old controller is taken out first so two are never stacked. The new one is told the
        // current state at once so its labels match.
        if (mController != null) {
            mContainer.removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            controller.setNiceVideoPlayer(this);
            mContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.onStateChanged(mState);
        }
    }

    /** Whether a new start goes on from where this URL was left last time. */
    public void continueFromLastPosition(boolean continueFromLastPosition) {
        mContinueFromLastPosition = continueFromLastPosition;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void start() {
        // A paused video resumes on the same MediaPlayer. Only the idle, completed and failed
        // states begin a new preparation; a start while preparing or playing does nothing.
        if (mState == STATE_PAUSED) {
            restart();
            return;
        }
        if (mState != STATE_IDLE && mState != STATE_COMPLETED && mState != STATE_ERROR) {
            return;
        }
        // Registering as current releases any other player that was current, so only one plays at
        // a time.
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        if (mTextureView == null) {
            mTextureView = new TextureView(getContext());
            mTextureView.setSurfaceTextureListener(this);
            mContainer.addView(mTextureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        setState(STATE_PREPARING);
        // Without a Surface yet, opening waits for onSurfaceTextureAvailable, which looks for the
        // preparing state with no player.
        if (mSurface != null) {
            openMediaPlayer();
        }
    }

    public void restart() {
        if (mMediaPlayer != null && (mState == STATE_PAUSED || mState == STATE_COMPLETED)) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            savePosition();
            setState(STATE_PAUSED);
        }
    }

    private void savePosition() {
        if (mUrl != null && mMediaPlayer != null) {
            sPositions.put(mUrl, mMediaPlayer.getCurrentPosition());
        }
    }

    private void openMediaPlayer() {
        if (mUrl == null) {
            setState(STATE_ERROR);
            return;
        }
        // Any previous MediaPlayer is released before a new one is made, so this view holds only
        // one at a time.
        releaseMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // Headers need the Uri form of setDataSource with a context; otherwise the plain
            // string form is used.
            if (mHeaders != null) {
                mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl), mHeaders);
            } else {
                mMediaPlayer.setDataSource(mUrl);
            }
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Integer position = sPositions.get(mUrl);
                    if (mContinueFromLastPosition && position != null && position > 0) {
                        mp.seekTo(position);
                    }
                    mp.start();
                    setState(STATE_PLAYING);
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    sPositions.remove(mUrl);
                    setState(STATE_COMPLETED);
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    setState(STATE_ERROR);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener, which would clear the saved position and show
                    // the completed state.
                    return true;
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad source or a failing setup call ends in the error state, from which start can
            // try again.
            setState(STATE_ERROR);
        }
    }

    private void setState(int state) {
        mState = state;
        if (mController != null) {
            mController.onStateChanged(state);
        }
        setKeepScreenOn(state == STATE_PLAYING || state == STATE_PREPARING);
    }

    private Activity activity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers, such as a themed wrapper, until an Activity is found.
        // Returns null when the chain has none.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Shows the player over the whole window, in landscape. */
    public void enterFullScreen() {
        Activity activity = activity();
        // Nothing happens when the player is already full screen, when no Activity can be found,
        // or when the view has no ViewGroup parent.
        if (mFullScreen || activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The container leaves this view before it is added to the content view, because a view
        // can have only one parent.
        removeView(mContainer);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFullScreen = true;
        if (mController != null) {
            mController.onFullScreenChanged(true);
        }
    }

    /** Back from full screen; true when it was in full screen. */
    public boolean exitFullScreen() {
        Activity activity = activity();
        if (!mFullScreen || activity == null) {
            return false;
        }
        // Portrait is requested whatever the orientation was before entering full screen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.removeView(mContainer);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFullScreen = false;
        if (mController != null) {
            mController.onFullScreenChanged(false);
        }
        return true;
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /** Stops playing, keeps the position and frees the player. */
    public void release() {
        // The position is read only while playing or paused, when the MediaPlayer is prepared.
        // Leaving full screen first brings the container home before the texture view is removed
        // from it.
        if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
            savePosition();
        }
        if (mFullScreen) {
            exitFullScreen();
        }
        releaseMediaPlayer();
        if (mTextureView != null) {
            // Dropping the TextureView means the next start builds a new one and waits for its
            // surface.
            mContainer.removeView(mTextureView);
            mTextureView = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        setState(STATE_IDLE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Any earlier Surface is released before the new texture is wrapped. If a start is
        // waiting, the player opens now; if a player already exists, it is switched to the new
        // Surface.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surfaceTexture);
        if (mState == STATE_PREPARING && mMediaPlayer == null) {
            openMediaPlayer();
        } else if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release its texture. While a MediaPlayer still
        // exists, false is returned and the texture is kept.
        return mMediaPlayer == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A player that is full screen, or that is the manager's current one, keeps its
        // MediaPlayer here. The manager releases the current player when another one starts.
        if (!mFullScreen && NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer() != this) {
            releaseMediaPlayer();
        }
    }

}
