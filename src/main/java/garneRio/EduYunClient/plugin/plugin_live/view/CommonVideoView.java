/*
 * Builds a video player by stacking a VideoView, a hidden title bar, a centre play image and a
 * bottom control bar inside a FrameLayout. load stores the url, clears prepared, sets the video
 * URI and restarts a main-thread task. Every 500 ms that task copies the playback position to
 * whichever seek bar and current-time text are in use and to the progress listener. Once the
 * player is prepared, the duration fills the seek bar maximum and the total time, and the
 * MediaPlayer goes to the media listener. started and paused swap the bar icon and tell the pause
 * listener. The task keeps reposting itself until setTimerCancel or detaching from the window
 * removes it.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnMediaPlayListener;

/**
 * A video player with its own controls: a title bar on top, a big play image in the middle and a
 * bottom bar with play/pause, the time played, a seek bar, the length and a full-screen button.
 * A screen may instead hand it an outside seek bar and time texts (start with five arguments),
 * or play without any controls (start(url, true)). The host hears the MediaPlayer once the video
 * is prepared, pauses and starts, seeks by the user, progress and completion.
 */
public class CommonVideoView extends FrameLayout {

    /**
     * Fired only by the full-screen button; the view does not resize itself, so the host switches
     * the layout and then calls setFullScreen or setNormalScreen.
     */
    public interface changeConfiguration {
        void change();
    }

    /**
     * pause follows every paused call; started follows every started call that has a url, with the
     * full-screen flag as it stands then.
     */
    public interface PauseListener {
        void pause(View v);

        void started(View v, boolean isFull);
    }

    /**
     * Hears only drags made by the user, in milliseconds, after the seek has been issued.
     */
    public interface MoveListener {
        void move(int progress);
    }

    /**
     * Hears the playback position in milliseconds on each tick once the video is prepared.
     */
    public interface progreeeChange {
        void change(int p);
    }

    /**
     * Called on the same user drags as MoveListener, right after it.
     */
    public interface whenUserChangeProgreee {
        void change(int p);
    }

    public interface CompletionListener {
        void completed();
    }

    /**
     * Milliseconds between progress ticks.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private final VideoView videoView;
    private final LinearLayout topLayout;
    private final TextView titleText;
    private final ImageView playImage;
    private final LinearLayout bottomLayout;
    private final ImageView pauseImage;
    private final ImageView fullImage;
    /**
     * Not final: the five-argument start swaps these for outside views, which may be null, so
     * every write to them is null-checked.
     */
    private SeekBar seekBar;
    private TextView curTimeText, totalTimeText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    /**
     * False from load until onPrepared, so the ticks do not read a position or write progress for
     * a video that is not ready.
     */
    private boolean prepared;
    private boolean isFull;
    /**
     * Cleared by every started call; videoViewPause uses it to bring back the centre play image
     * even when the bottom bar is hidden.
     */
    private boolean homePlaying;
    private OnMediaPlayListener mediaPlayListener;
    private changeConfiguration configurationListener;
    private PauseListener pauseListener;
    private MoveListener moveListener;
    private progreeeChange progressListener;
    private whenUserChangeProgreee userChangeListener;
    private CompletionListener completionListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (prepared) {
                int position = videoView.getCurrentPosition();
                if (seekBar != null) seekBar.setProgress(position);
                if (curTimeText != null) curTimeText.setText(formatTime(position));
                if (progressListener != null) progressListener.change(position);
            }
            // Reposts whether or not the video is prepared or playing, so the loop runs until it
            // is removed.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public CommonVideoView(Context context) {
        this(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // Added first so the bars and the play image, added later, draw on top of the video.
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        topLayout = new LinearLayout(context);
        topLayout.setBackgroundColor(0x66000000);
        topLayout.setPadding(dp(12), dp(8), dp(12), dp(8));
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setSingleLine(true);
        topLayout.addView(titleText);
        // Stays hidden until the host calls setTopLayoutVi.
        topLayout.setVisibility(View.GONE);
        addView(topLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        playImage = new ImageView(context);
        playImage.setImageResource(R.drawable.icon_video_play);
        addView(playImage, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        bottomLayout = new LinearLayout(context);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomLayout.setBackgroundColor(0x66000000);
        bottomLayout.setPadding(dp(8), dp(4), dp(8), dp(4));
        pauseImage = new ImageView(context);
        // Starts with the play icon; started swaps in the pause icon.
        pauseImage.setImageResource(R.drawable.icon_video_play);
        bottomLayout.addView(pauseImage, new LinearLayout.LayoutParams(dp(28), dp(28)));
        curTimeText = newTimeText(context);
        bottomLayout.addView(curTimeText);
        seekBar = new SeekBar(context);
        // Zero width with weight 1 gives the seek bar all the room the images and time texts
        // leave.
        bottomLayout.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        totalTimeText = newTimeText(context);
        bottomLayout.addView(totalTimeText);
        fullImage = new ImageView(context);
        fullImage.setImageResource(R.drawable.live_video_full_screen);
        bottomLayout.addView(fullImage, new LinearLayout.LayoutParams(dp(28), dp(28)));
        addView(bottomLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Wires user drags on the built-in bar to seekTo and the two drag listeners.
        bindSeekBar(seekBar);

        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on either image pauses a playing video or otherwise calls started, which
                // does nothing before a url is loaded.
                if (isPlaying()) paused();
                else started();
            }
        };
        playImage.setOnClickListener(toggle);
        pauseImage.setOnClickListener(toggle);
        fullImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only notifies; the icon changes when the host calls the screen
                // setters.
                if (configurationListener != null) configurationListener.change();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Seek bar max is set in milliseconds, so tick positions go straight into
                // setProgress; a duration of 90500 shows as "01:30".
                int duration = mp.getDuration();
                if (seekBar != null) seekBar.setMax(duration);
                if (totalTimeText != null) totalTimeText.setText(formatTime(duration));
                if (mediaPlayListener != null) mediaPlayListener.onResult(mp);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets the bar icon and shows the centre image so a tap restarts playback
                // through started.
                pauseImage.setImageResource(R.drawable.icon_video_play);
                playImage.setVisibility(View.VISIBLE);
                if (completionListener != null) completionListener.completed();
            }
        });
    }

    private TextView newTimeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setPadding(dp(4), 0, dp(4), 0);
        text.setText(formatTime(0));
        return text;
    }

    private void bindSeekBar(SeekBar bar) {
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips progress set by the ticks themselves, so only real drags seek; otherwise
                // each tick would seek to where it already is.
                if (fromUser) {
                    seekTo(progress);
                    if (moveListener != null) moveListener.move(progress);
                    if (userChangeListener != null) userChangeListener.change(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private int dp(int value) {
        // Converts dp to whole pixels for the current screen density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static String formatTime(int ms) {
        // Negative times are shown as zero and minutes do not wrap at 60: 3725000 ms gives 3725 s,
        // shown as "62:05".
        int second = Math.max(ms, 0) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60);
    }

    public void setOnMediaPlayListener(OnMediaPlayListener listener) {
        mediaPlayListener = listener;
    }

    public void setConfigurationListener(changeConfiguration listener) {
        configurationListener = listener;
    }

    public void setPauseListener(PauseListener listener) {
        pauseListener = listener;
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void setProgressChanged(progreeeChange listener) {
        progressListener = listener;
    }

    public void setUserChangeProgreeeListener(whenUserChangeProgreee listener) {
        userChangeListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTopLayoutVi(int visibility) {
        topLayout.setVisibility(visibility);
    }

    public void setVideoPlayImgVi(int visibility) {
        playImage.setVisibility(visibility);
    }

    public void setFullScreen() {
        // Only the flag and the icon change; the flag is passed to the pause listener on the next
        // start.
        isFull = true;
        fullImage.setImageResource(R.drawable.live_video_exit_full_screen);
    }

    public void setNormalScreen() {
        isFull = false;
        fullImage.setImageResource(R.drawable.live_video_full_screen);
    }

    /**
     * Set while the host screen is in the background.
     */
    public void setHomePlaying(boolean homePlaying) {
        this.homePlaying = homePlaying;
    }

    /**
     * Loads the video and waits for a tap on the play image. type is kept for the caller (1 an
     * audition video).
     */
    public void setUrl(String url, int type) {
        // Loads without starting; the centre image waits for the tap that calls started.
        load(url);
        playImage.setVisibility(View.VISIBLE);
    }

    /**
     * Loads and plays the video with the view's own controls.
     */
    public void start(String url) {
        load(url);
        started();
    }

    /**
     * Loads and plays the video; with hideController the view shows no controls (a small window
     * following another player).
     */
    public void start(String url, boolean hideController) {
        if (hideController) {
            // Hidden before starting so no control flashes up during playback.
            bottomLayout.setVisibility(View.GONE);
            playImage.setVisibility(View.GONE);
        }
        start(url);
    }

    /**
     * Loads and plays the video with controls that live outside the view.
     */
    public void start(String url, SeekBar outSeekBar, TextView curTime, TextView totalTime, LinearLayout controllerLayout) {
        bottomLayout.setVisibility(View.GONE);
        playImage.setVisibility(View.GONE);
        // Must happen before start so onPrepared writes the duration into the caller's views; the
        // built-in bar stays in the hidden layout.
        seekBar = outSeekBar;
        curTimeText = curTime;
        totalTimeText = totalTime;
        if (controllerLayout != null) controllerLayout.setVisibility(View.VISIBLE);
        start(url);
    }

    private void load(String url) {
        this.url = url;
        // Cleared so the ticks stop touching the controls until the new video reports prepared.
        prepared = false;
        videoView.setVideoURI(Uri.parse(url));
        // Removing first keeps a reload from running two tick loops at once.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void started() {
        // Without a loaded url there is nothing to play, so no icon or listener changes.
        if (url == null) return;
        homePlaying = false;
        videoView.start();
        playImage.setVisibility(View.GONE);
        pauseImage.setImageResource(R.drawable.icon_video_pause);
        if (pauseListener != null) pauseListener.started(this, isFull);
    }

    public void paused() {
        videoView.pause();
        // Does not show the centre image; videoViewPause and completion do that.
        pauseImage.setImageResource(R.drawable.icon_video_play);
        if (pauseListener != null) pauseListener.pause(this);
    }

    /**
     * Pauses when the host leaves the screen.
     */
    public void videoViewPause() {
        // Acts only while playing, so a second call from the host does not fire the pause listener
        // again.
        if (videoView.isPlaying()) {
            paused();
            // The centre image returns only when the view shows its own controls or the host has
            // flagged the background; with hidden controls it stays hidden.
            if (bottomLayout.getVisibility() == View.VISIBLE || homePlaying) {
                playImage.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void seekTo(int position) {
        // Position in milliseconds, the same unit as the seek bar progress.
        videoView.seekTo(position);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * Stops the progress updates; called when the host is destroyed.
     */
    public void setTimerCancel() {
        // A later load posts the task again.
        handler.removeCallbacks(progressTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so the handler does not keep reposting for a view that is gone.
        handler.removeCallbacks(progressTask);
    }
}
