/*
 * Plays one video file full-screen in a loop, scaled to keep its aspect ratio, and closes on a
 * tap. The static play methods put a local path, an optional remote URL and an operate flag into
 * the launch Intent, and onCreate reads them back and builds a TextureView. Playback starts only
 * when the activity is resumed and the texture's Surface exists. onResume and
 * onSurfaceTextureAvailable each call _start, so playback begins at whichever of the two comes
 * second. Pausing, destroying or losing the surface releases the MediaPlayer and audio focus, and
 * in operate mode a delete button returns RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class VideoPreviewActivity extends BaseActivity implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener,ViewTreeObserver.OnGlobalLayoutListener {
    private MediaPlayer mMediaPlayer;
    private RelativeLayout mainlayout;
    private RelativeLayout videolayout;
    /**
     * Video size read from mPath in onCreate; scalevideo treats x as width and y as height, and
     * skips scaling while x is 0 or less.
     */
    private final Point mPoint = new Point(0, 0);
    private int mWidth;
    private int mHeight;
    private static final String INTENT_DATA_PATH = "intent_data_path";
    private static final String INTENT_DATA_URL = "intent_data_url";
    private String mPath;
    private String mUrl;
    private Surface mSurface;
    /**
     * True between onResume and onPause; the surface callback and onPrepared both check it so
     * nothing starts playing while paused.
     */
    private boolean resume;
    private static final String INTENT_DATA_OPERATE = "intent_data_operate";
    /**
     * Set only when launched with a nonzero request code; it makes the operate layout with the
     * delete button visible.
     */
    private boolean operate;

    /**
     * Passes no remote URL, so the long-press forward menu stays disabled for this preview.
     */
    public static void priview(Activity activity, String path,int requestCode) {
        play(activity, path, null, requestCode);
    }

    /**
     * Plays the locally cached copy of the growth item's video with request code 0, so no result
     * is expected and the operate layout stays hidden.
     */
    public static void play(Activity activity, GrowthData data) {
        if (data == null)
            return;
        String path = GrowthLocalVideoCache.getVideoLocalPath(activity, data);
        play(activity, path, data.getVideoUrl(), 0);
    }

    public static void play(Activity activity, String path, String url, int requestCode) {
        // An empty path launches nothing, because onCreate would only show an error and finish.
        if (TextUtils.isEmpty(path))
            return;
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra(INTENT_DATA_PATH, path);
        if (!TextUtils.isEmpty(url))
            intent.putExtra(INTENT_DATA_URL, url);
        // Request code 0 means a plain launch; any other value both enables the operate controls
        // and asks for a result, which the delete button supplies.
        if (requestCode!=0){
            intent.putExtra(INTENT_DATA_OPERATE, true);
        }
        if (requestCode == 0)
            activity.startActivity(intent);
        else
            activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        Intent intent = getIntent();
        mPath = intent.getStringExtra(INTENT_DATA_PATH);
        if (TextUtils.isEmpty(mPath)) {
            showMessage("path null");
            finish();
            return;
        }
        mUrl = intent.getStringExtra(INTENT_DATA_URL);
        operate=intent.getBooleanExtra(INTENT_DATA_OPERATE,false);
        // The size is read before layout so that onGlobalLayout can scale the view as soon as the
        // container has been measured.
        VideoUtil.getVideoSize(mPoint, mPath, true);
        setContentView(R.layout.activity_video_preview);
        // On API 19 and up the window draws under translucent status and navigation bars;
        // fitsSystemWindows pads the operate controls clear of them.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.operate_layout).setFitsSystemWindows(true);
        }
        initView();
    }

    private void initView() {
        mainlayout = (RelativeLayout) findViewById(R.id.main_layout);
        videolayout = (RelativeLayout) findViewById(R.id.video_layout);
        // The container's size is known only after the first layout pass, so scaling waits for
        // this listener, which removes itself after one call.
        mainlayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mainlayout.setOnClickListener(this);
        mainlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when there is no URL to
                // forward.
                if (TextUtils.isEmpty(mUrl))
                    return false;
                _menu();
                return true;
            }
        });
        TextureView view = new TextureView(this);
        view.setSurfaceTextureListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the TextureView below any children that video_layout already holds.
        videolayout.addView(view, 0, lp);
        findViewById(R.id.preview_back).setOnClickListener(this);
        findViewById(R.id.preview_delete).setOnClickListener(this);
        RelativeLayout operate_layout= (RelativeLayout) findViewById(R.id.preview_operate_layout);
        if(operate){
            operate_layout.setVisibility(View.VISIBLE);
        }else{
            operate_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.main_layout:
                onclick();
                break;
            case R.id.preview_back:
                finish();
                break;
            // Delete removes nothing here; it only reports RESULT_OK to the activity that launched
            // this screen with a request code.
            case R.id.preview_delete:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private OperateDialog menu;

    private void _menu() {
        // The dialog is built once and reused; its single entry, index 0, is forward.
        if (menu == null) {
            String[] text = new String[]{getString(R.string.str_forward)};
            menu = mHostInterface.getBottomOperateDialog(this, text);
            menu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int type) {
                    if (type == 0) {
                        // 4: forward as a video message
                        ChatForwardUtil.forwardMessage(VideoPreviewActivity.this, mUrl, mPath, 4);
                    }
                }
            });
        }
        menu.show(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before _start so that a later onPrepared sees the activity as resumed.
        resume = true;
        _start();
    }

    @Override
    public void onPause() {
        // Cleared first so a pending onPrepared will not start playback; the player is released on
        // every pause and rebuilt on the next resume.
        resume = false;
        release();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void onclick() {
        finish();
    }

    @Override
    public void onGlobalLayout() {
        // One-shot listener; the measured container size is stored for scalevideo.
        mainlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mWidth = mainlayout.getMeasuredWidth();
        mHeight = mainlayout.getMeasuredHeight();
        scalevideo();
    }

    /**
     * Runs on pause, surface destruction and destroy; the null check stops the player from being
     * released twice, and audio focus is abandoned each time.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
    }

    private void _start() {
        // Without a Surface there is nothing to draw on; onSurfaceTextureAvailable calls back in
        // here once it exists, if the activity is still resumed.
        if (mSurface == null)
            return;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(mPath);
            // prepareAsync returns at once and playback begins in onPrepared; any setup exception
            // shows an error and closes the screen.
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException | IllegalArgumentException | SecurityException | IOException e) {
            _error();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the texture in a Surface the MediaPlayer can draw on; it is kept until
        // onSurfaceTextureDestroyed.
        mSurface = new Surface(surface);
        if (resume)
            _start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before its Surface so it no longer renders into it.
        release();
        if (mSurface != null)
            mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void scalevideo() {
        if (mPoint.x <= 0 || mHeight <= 0 || mWidth <= 0)
            return;
        // Comparing x*mHeight with mWidth*y compares aspect ratios without division: a relatively
        // wider video scales by mWidth/x, otherwise by mHeight/y. Example: 1280x720 in 1080x1920
        // gives 2457600 > 777600, so the ratio is 0.84375 and the result is 1080x608, with 607.5
        // rounded up.
        float ratio = (mPoint.x * mHeight) > (mWidth * mPoint.y) ? (float) mWidth / mPoint.x : (float) mHeight / mPoint.y;
        int height = (int) (mPoint.y * ratio + 0.5f);
        int width = (int) (mPoint.x * ratio + 0.5f);
        ViewGroup.LayoutParams lp = videolayout.getLayoutParams();
        // Skips setLayoutParams, which would request another layout, when the size already
        // matches.
        if (lp.height == height && lp.width == width)
            return;
        lp.height = height;
        lp.width = width;
        videolayout.setLayoutParams(lp);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The player may have been released or the activity paused while preparing, so it starts
        // only if both checks still hold.
        if (resume && mMediaPlayer != null)
            mMediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Playback errors are not acted on here; only setup failures in _start close the screen.
        return false;
    }

    /**
     * Called only from the setup exceptions caught in _start.
     */
    private void _error() {
        showMessage("media error");
        finish();
    }
}
