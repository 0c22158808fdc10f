/*
 * A FrameLayout that plays one looping video and draws its own seek bar, first-frame placeholder,
 * play icon and buffering animation. The video comes from a local path or from a remote URL routed
 * through an HTTP proxy cache, and renders on a SurfaceView on TV or a TextureView elsewhere.
 * setVideoUrl or setVideoPath records the source, start position and intended playing state, and
 * start() builds a MediaPlayer once a Surface exists; onPrepared then seeks or starts it. resume()
 * arms a 100 ms polling loop in run() that moves the seek bar and pauses or restarts playback
 * around the buffered position. Seek-bar events, seek completions and the poller coordinate
 * through the shared position fields and the mDoSeek, mCache and mDrag flags.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * 自带进度栏的视频
 */
public class SeekBarVideo extends FrameLayout
        implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        ViewTreeObserver.OnGlobalLayoutListener, SeekBarView.onSeekBarListener, Runnable, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, FileCacheForImage.ImageCacheListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    /**
     * When scaleAll is true, scalevideo sets this whole view's height from the video aspect.
     * Otherwise it fits videolayout inside mainlayout. scalevideo does nothing at all while
     * videoScale is false.
     */
    private boolean scaleAll = false, videoScale = true;//是否全局或者片段缩放的类型
    /**
     * Set when the SurfaceTexture or SurfaceHolder surface becomes available, and cleared when it
     * is destroyed; start() does nothing while it is null.
     */
    private Surface mSurface;
    private View.OnClickListener mCListener;
    private MediaPlayer mMediaPlayer;
    private RelativeLayout mainlayout, videolayout;
    private ImageView mFrame, mIcon, mBuffer;
    private SeekBarView mSeekBar, mDefaultSeekBar;
    /**
     * Positions are MediaPlayer milliseconds: mMediaPosition is the last known or requested
     * playback position, mCachePosition the buffered position, and mSeekPosition the newest seek
     * target. mWidth and mHeight hold mainlayout's measured size.
     */
    private int mMediaPosition = 0, mCachePosition = 0, mSeekPosition = 0, mDuration = 0, mWidth, mHeight;
    /**
     * mDoSeek is true while a seekTo is in flight, and mCache while playback waits for buffering.
     * mPlaying is the intended state rather than the player's actual one. resume enables the poll
     * loop and auto-start on surface creation.
     */
    private boolean mDoSeek = false, resume, mPlaying = true, mPrepared = false, mCache = false;
    private String mPath, mUrl, mFrameUrl;
    /**
     * A second onProgressChanged before onStopTrackingTouch marks the gesture as a drag.
     */
    private int mProgressCount = 0;//拖放位置时可能会产生多个监听
    private boolean mDrag = false;//是否正在拖放
    private Drawable mDefaultDrawable;
    /**
     * Video width and height used only as an aspect ratio; x == 0 means unknown, and scalevideo
     * then skips.
     */
    private final Point mPoint = new Point(0, 0);
    /**
     * Every constructor sets the same placeholder drawable before inflating, because initView and
     * the setters show it while no frame bitmap exists.
     */
    public SeekBarVideo(Context context) {
        super(context);
        mDefaultDrawable = new ColorDrawable(0xffdddedf);
        initView();
    }

    public SeekBarVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultDrawable = new ColorDrawable(0xffdddedf);
        initView();
    }

    public SeekBarVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDefaultDrawable = new ColorDrawable(0xffdddedf);
        initView();
    }

    /**
     * Moves the listener and the current visibility onto the given bar and hides the built-in one.
     * null switches back to the built-in bar, and passing the built-in bar itself changes nothing.
     */
    public void setSeekBar(SeekBarView seekBar) {
        if (seekBar == null) {
            if (mSeekBar != mDefaultSeekBar) {
                int visibility = mSeekBar.getVisibility();
                mSeekBar.setOnSeekBarListener(null);
                mSeekBar = mDefaultSeekBar;
                mSeekBar.setOnSeekBarListener(this);
                mSeekBar.setVisibility(visibility);
            }
        } else if (seekBar != mDefaultSeekBar) {
            int visibility = mSeekBar.getVisibility();
            mSeekBar.setOnSeekBarListener(null);
            mSeekBar = seekBar;
            mSeekBar.setOnSeekBarListener(this);
            mSeekBar.setVisibility(visibility);
            mDefaultSeekBar.setVisibility(GONE);
        }
    }

    /**
     * Only switching into whole-view mode resets videolayout to fill its parent; switching back
     * leaves it until scalevideo gives it an explicit size.
     */
    public void setScaleRule(boolean aAll) {
        if (scaleAll != aAll) {
            scaleAll = aAll;
            if (scaleAll) {
                ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                videolayout.setLayoutParams(param);
            }
        }
    }

    /**
     * An empty URL is ignored. A cached first-frame bitmap supplies the aspect at once; otherwise
     * the placeholder shows and onCompleted supplies the aspect after the download. start() does
     * nothing yet if no surface exists.
     */
    public void setVideoUrl(String url, int position, boolean playing) {
        if (TextUtils.isEmpty(url))
            return;
        mUrl = url;
        mFrameUrl = OSSUtil.getVideoFirstFrameUrl(mUrl);
        mPath = null;
        mPlaying = playing;
        mMediaPosition = position;
        Bitmap bitmap = FileCacheForImage.getInstance(getContext()).getBitmap(mFrameUrl);
        if (bitmap == null){
            mFrame.setImageDrawable(mDefaultDrawable);
            FileCacheForImage.DownloadImage(mFrameUrl, mFrame, this);
        } else{
            mPoint.x = bitmap.getWidth();
            mPoint.y = bitmap.getHeight();
            mFrame.setImageBitmap(bitmap);
            scalevideo();
        }
        start();
    }

    /**
     * Clears the URL fields so start() picks the local path and skips the proxy and buffering
     * listener.
     */
    public void setVideoPath(String path, int position, boolean playing) {
        if (TextUtils.isEmpty(path))
            return;
        mUrl = null;
        mFrameUrl = null;
        mFrame.setVisibility(GONE);
        mPath = path;
        mPlaying = playing;
        mMediaPosition = position;
        // Reset so the check below can tell whether VideoUtil filled in a size even when it
        // returned no bitmap.
        mPoint.x = 0;
        Bitmap bmp=VideoUtil.getVideoSize(mPoint,path,true);
        if (bmp == null){
            // With neither bitmap nor size, a 4:3 aspect is assumed so scalevideo still lays the
            // video out.
            if(mPoint.x == 0){
                mPoint.x = 4;
                mPoint.y = 3;
            }
            mFrame.setImageDrawable(mDefaultDrawable);
        }
        else
            mFrame.setImageBitmap(bmp);
        scalevideo();
        start();
    }

    public int getMediaPosition() {
        return mMediaPosition;
    }

    public boolean getPlaying() {
        return mPlaying;
    }

    public String getVideoPath() {
        return mPath;
    }

    public String getVideoUrl() {
        return mUrl;
    }


    /**
     * Frees the player and audio focus when the view leaves the window; the resume flag is left as
     * it was.
     */
    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    /**
     * The listener is only stored, not registered on this view. Taps on videolayout are forwarded
     * to it with this view as the source, and without one a tap toggles play and pause.
     */
    @Override
    public final void setOnClickListener(OnClickListener l) {
        mCListener = l;
    }

    private void initView() {
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_seek_bar_video, this);
        mainlayout = findViewById(R.id.main_layout);
        videolayout = findViewById(R.id.video_layout);
        videolayout.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mCListener != null)
                    mCListener.onClick(SeekBarVideo.this);
                else
                    onPlayChanged();
            }
        });
        mFrame = findViewById(R.id.video_first_frame);
        mFrame.setVisibility(GONE);
        mIcon = findViewById(R.id.video_play_icon);
        mIcon.setVisibility(GONE);
        mIcon.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                onPlayChanged();
            }
        });
        // The buffering GIF is built in code and centred in mainlayout, above the video layout.
        mBuffer = new GifImageView(context);
        mBuffer.setImageResource(R.drawable.video_buffer);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainlayout.addView(mBuffer, param);
        mBuffer.setVisibility(GONE);
        mSeekBar = findViewById(R.id.show_item_seekbar);
        // Remembered so setSeekBar(null) can restore the layout's own bar.
        mDefaultSeekBar = mSeekBar;
        mSeekBar.setOnSeekBarListener(this);
        // Captures mainlayout's size once after the first layout pass; onGlobalLayout removes
        // itself.
        mainlayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        View surface;
        // Both surface kinds end up in mSurface through their callbacks. Index 0 keeps the surface
        // beneath videolayout's other children.
        if(EduYunClientApp.isTV()) {
            surface = new SurfaceView(context);
            ((SurfaceView)surface).getHolder().addCallback(this);
        }
        else {
            surface = new TextureView(context);
            ((TextureView) surface).setSurfaceTextureListener(this);
        }
        videolayout.addView(surface,0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    // 同步设置视频布局的可点击属性
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        videolayout.setClickable(clickable);
    }

    /**
     * Setting resume first lets a surface created later auto-start. The 100 ms poll begins here
     * and keeps reposting itself until pause() clears resume.
     */
    public void resume() {
        resume = true;
        start();
        mainlayout.postDelayed(this, 100);
    }

    /**
     * Clearing resume stops the poll loop at its next tick. mMediaPosition is kept, so a later
     * resume restarts from the same point.
     */
    public void pause() {
        mFrame.setVisibility(VISIBLE);
        resume = false;
        release();
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the size is captured only on the first layout.
        mainlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mWidth = mainlayout.getMeasuredWidth();
        mHeight = mainlayout.getMeasuredHeight();
        scalevideo();
    }

    /**
     * Resets the seek and prepared flags, so callbacks arriving afterwards see no prepared player.
     * The audio focus request and abandon both use a null listener. mCache is left unchanged.
     */
    private void release() {
        mDoSeek = false;
        mPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        ((android.media.AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
                .abandonAudioFocus(null);
        mSeekBar.setVisibility(GONE);
    }

    /**
     * Needs both a surface and a source. Any previous player is released first, so at most one
     * exists. Every failure in setup is routed to _error.
     */
    private void start() {
        if (mSurface == null)
            return;
        if (TextUtils.isEmpty(mPath) && TextUtils.isEmpty(mUrl))
            return;
        release();
        Context context = getContext().getApplicationContext();
        ((android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnSeekCompleteListener(this);
            // A remote source plays through the proxy cache URL and reports buffering. A local
            // path gets no buffering listener, so mCachePosition stays at the duration set in
            // onPrepared.
            if (TextUtils.isEmpty(mPath)) {
                mMediaPlayer.setOnBufferingUpdateListener(this);
                HttpProxyCacheServer proxy = HostImpl.getHostInterface(context).getHttpProxyCacheServer();
                mMediaPlayer.setDataSource(proxy.getProxyUrl(mUrl));
                mBuffer.setVisibility(VISIBLE);
                mIcon.setVisibility(GONE);
                if (isNetDisconnected())
                    HostImpl.getHostInterface(getContext()).showMessage(R.string.tips_live_net_unavailable_and_check);
            } else
                mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.prepareAsync();
            // The first frame stays visible until onPrepared hides it.
            mFrame.setVisibility(VISIBLE);
        } catch (IOException | SecurityException | IllegalArgumentException | IllegalStateException e) {
            _error();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the texture in a Surface; playback starts here only if resume() was called.
        mSurface = new Surface(surface);
        if (resume)
            start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before the Surface it renders into. Returning true lets the
        // TextureView release the SurfaceTexture.
        release();
        if (mSurface != null)
            mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurface = holder.getSurface();
        if (resume)
            start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
        mSurface = null;
    }

    /**
     * Whole-view mode, for example: width 720 and video 1280x720 give scale 0.5625 and height 405.
     * Fit mode picks the limiting side by cross-multiplying: layout 800x800 and video 1600x900
     * give 1600*800 > 800*900, so scale 0.5 and videolayout becomes 800x450.
     */
    private void scalevideo() {
        if (videoScale && mPoint.x > 0) {
            boolean finished = false;
            if (scaleAll) {
                int width = getMeasuredWidth();
                if (width > 0) {
                    float _scale = width / (float) mPoint.x;
                    int height = (int) (mPoint.y * _scale + 0.5f);
                    ViewGroup.LayoutParams param = getLayoutParams();
                    if (param.height != height) {
                        param.height = height;
                        this.setLayoutParams(param);
                    }
                    finished = true;
                }
            } else {
                // Falls back to reading the size directly if onGlobalLayout has not run yet.
                if (mHeight <= 0 || mWidth <= 0) {
                    mWidth = mainlayout.getMeasuredWidth();
                    mHeight = mainlayout.getMeasuredHeight();
                }
                if (mHeight > 0 && mWidth > 0) {
                    float _scale;
                    if (mPoint.x * mHeight > mWidth * mPoint.y) {
                        _scale = mWidth / (float) mPoint.x;
                    } else {
                        _scale = mHeight / (float) mPoint.y;
                    }
                    int height = (int) (mPoint.y * _scale + 0.5f);
                    int width = (int) (mPoint.x * _scale + 0.5f);
                    ViewGroup.LayoutParams param = videolayout.getLayoutParams();
                    if (param.height != height || param.width != width) {
                        param.height = height;
                        param.width = width;
                        videolayout.setLayoutParams(param);
                    }
                    finished = true;
                }
            }
            // Reposting repeats until a measured size is available.
            if (!finished) {
                // 尚未测量出尺寸，稍后重试
                post(new Runnable() {
                    @Override
                    public void run() {
                        scalevideo();
                    }
                });
            }
        }
    }

    /**
     * Setting mCachePosition to the duration treats local files as fully buffered; remote
     * buffering updates overwrite it. An out-of-range start position falls back to 0. With a
     * non-zero position the player seeks first and is started in onSeekComplete; otherwise it
     * starts here.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            mDuration = mMediaPlayer.getDuration();
            mCachePosition = mDuration;
            if (mMediaPosition < 0 || mMediaPosition > mDuration)
                mMediaPosition = 0;
            mFrame.setVisibility(GONE);
            mSeekBar.setVisibility(VISIBLE);
            mSeekBar.setMax(mDuration);
            mSeekBar.setPlaying(mPlaying);
            mSeekBar.setProgress(mMediaPosition);
            mPrepared = true;
            if (mPlaying) {
                if (mMediaPosition != 0) {
                    if (TextUtils.isEmpty(mPath))
                        mBuffer.setVisibility(VISIBLE);
                    mIcon.setVisibility(GONE);
                    mMediaPlayer.seekTo(mMediaPosition);
                    mSeekPosition = mMediaPosition;
                    mDoSeek = true;
                } else {
                    mBuffer.setVisibility(GONE);
                    mIcon.setVisibility(GONE);
                    mMediaPlayer.start();
                }
            } else {
                mIcon.setVisibility(VISIBLE);
                mBuffer.setVisibility(GONE);
                if (mMediaPosition != 0) {
                    mMediaPlayer.seekTo(mMediaPosition);
                    mSeekPosition = mMediaPosition;
                    mDoSeek = true;
                }
            }
        }
    }

    /**
     * Returning true marks the error as handled by this view.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mBuffer.setVisibility(GONE);
        _error();
        return true;
    }

    /**
     * Shows a message and releases the player; playback only returns through a new setVideo call
     * or resume().
     */
    private void _error() {
        HostImpl.getHostInterface(getContext()).showMessage("media error");
        release();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * A target beyond the buffered position sets the waiting state, which run() clears once enough
     * is buffered. Only one seek is in flight at a time: while mDoSeek is set, only mSeekPosition
     * is updated, and onSeekComplete chases it.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!mDrag) {
            if (++mProgressCount > 1)
                mDrag = true;
        }
        if (mMediaPlayer != null) {
            if (progress > mCachePosition) {
                mCache = true;
                if (mPlaying)
                    mBuffer.setVisibility(VISIBLE);
            }
            mSeekPosition = progress;
            if (!mDoSeek) {
                // Paused before seeking so playback does not run ahead of the new position.
                _suspendPlayer();
                mMediaPosition = progress;
                mMediaPlayer.seekTo(progress);
                mDoSeek = true;
            }
        }
    }

    /**
     * Ends the drag so onSeekComplete and run() may start playback again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mProgressCount = 0;
        mDrag = false;
    }

    /**
     * Flips the intended state and keeps the bar's play state in step. When playback resumes while
     * still waiting for buffer, the buffering animation is shown instead.
     */
    @Override
    public void onPlayChanged() {
        mSeekBar.setPlaying(mPlaying = !mPlaying);
        if (mPlaying) {
            rePlay();
            mIcon.setVisibility(GONE);
            if (mCache)
                mBuffer.setVisibility(VISIBLE);
        } else {
            suspend();
            mIcon.setVisibility(VISIBLE);
            mBuffer.setVisibility(GONE);
        }
    }

    public void suspend() {
        mPlaying = false;
        _suspendPlayer();
    }

    private void _suspendPlayer() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    /**
     * Starts only when prepared and not waiting on buffer; otherwise run() or onSeekComplete
     * starts playback later, because mPlaying is now true.
     */
    public void rePlay() {
        mPlaying = true;
        if (mMediaPlayer != null && mPrepared && !mCache)
            mMediaPlayer.start();
    }

    /**
     * While waiting, playback restarts once buffering reaches the end or leads by more than
     * VIDEO_CACHE_OFFSET; for example, position 20000 and buffered 30500 lead by 10500. Otherwise,
     * reaching the buffered position before the end pauses and waits, a playing player updates the
     * bar, and an idle one is restarted if playing is intended and no seek or drag is active.
     */
    @Override
    public void run() {
        if (mMediaPlayer != null) {
            if (mCache) {
                if (mCachePosition >= mDuration || (mCachePosition - mMediaPosition) > VIDEO_CACHE_OFFSET) {
                    mCache = false;
                    if (mBuffer.getVisibility() != GONE)
                        mBuffer.setVisibility(GONE);
                    if (mPlaying)
                        mMediaPlayer.start();
                }
            } else {
                if (mMediaPosition < mDuration && mMediaPosition >= mCachePosition) {
                    mCache = true;
                    _suspendPlayer();
                    if (mBuffer.getVisibility() != VISIBLE)
                        mBuffer.setVisibility(VISIBLE);
                    if (isNetDisconnected())
                        HostImpl.getHostInterface(getContext()).showMessage(R.string.tips_live_net_unavailable_and_check);
                } else if (mMediaPlayer.isPlaying()) {
                    mMediaPosition = mMediaPlayer.getCurrentPosition();
                    mSeekBar.setProgress(mMediaPosition);
                } else if (mPlaying && !mDoSeek && !mDrag)
                    mMediaPlayer.start();
            }
        }
        if (resume)
            mainlayout.postDelayed(this, 100);
    }

    /**
     * Value in milliseconds, matching the MediaPlayer positions it is compared with.
     */
    private static final int VIDEO_CACHE_OFFSET = 10000;//缓存领先播放位置10秒后恢复播放

    public boolean isNetDisconnected() {
        return !TcpClient.isNetConnected(getContext());
    }

    /**
     * Converts the percentage to a position, for example 40 percent of 120000 ms gives 48000,
     * shown as the bar's secondary progress.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mDuration > 0) {
            mCachePosition = percent * mDuration / 100;
            mSeekBar.setSecondaryProgress(mCachePosition);
        }
    }

    /**
     * A target within 100 ms of the last issued seek means the seek is done. A farther target
     * means the user moved on while it ran. For example, a seek to 5000 completes after a drag to
     * 9000, so 9000 is sought next, and its own completion then finishes. A target of 0 just
     * clears the flag.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            if (mSeekPosition > 0) {
                if (Math.abs(mMediaPosition - mSeekPosition) <= 100) {
                    mDoSeek = false;
                    if (mPlaying && !mCache && !mDrag) {
                        mBuffer.setVisibility(GONE);
                        mIcon.setVisibility(GONE);
                        mMediaPlayer.start();
                    }
                } else {
                    mMediaPosition = mSeekPosition;
                    mMediaPlayer.seekTo(mMediaPosition);
                }
            } else
                mDoSeek = false;
        } else
            mDoSeek = false;
    }

    /**
     * The URL match ignores downloads finishing for a frame that is no longer the current video's.
     */
    @Override
    public void onCompleted(View view, Bitmap bitmap, String url, String mac) {
        if (url.equals(mFrameUrl)) {
            mPoint.x = bitmap.getWidth();
            mPoint.y = bitmap.getHeight();
            scalevideo();
            mFrame.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onFailed(View view, String url) {

    }

    @Override
    public void onStarted(View view, String url) {

    }

    /**
     * The decoder's real size replaces the aspect taken from the frame image or the 4:3 fallback;
     * layout is redone only on change.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mPoint.x != width || mPoint.y != height) {
            mPoint.x = width;
            mPoint.y = height;
            scalevideo();
        }
    }
}
