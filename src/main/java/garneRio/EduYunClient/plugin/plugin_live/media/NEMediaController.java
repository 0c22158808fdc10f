/*
 * Builds the bar in code and runs all of its timing on one main-looper Handler. hideTask hides the
 * bar SHOW_TIME ms after the last show(). progressTask refreshes the recording's seek bar, times
 * and play icon every second while the bar is up. updateMode picks the visible controls from the
 * media type and the one-to-one flag, so setMedia_type and setLiveType may be called in either
 * order. Each button calls its listener and then show(), which restarts the hide countdown.
 * Holding the seek bar stops the hide and keeps progress updates off the thumb until the finger
 * lifts.
 */
package garneRio.EduYunClient.plugin.plugin_live.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;

/**
 * The control bar over the classroom video. For a live lesson ("livestream") it offers refresh
 * and raise-hand; for a recording ("videoondemand") play/pause, the time played, a seek bar and
 * the length. It shows on show() (a tap on the video) and hides itself after a few seconds,
 * telling its shown and hidden listeners. Play/pause toggles the board video and then tells the
 * pause listener, which keeps the teacher window in step; a seek tells the seek listener.
 */
public class NEMediaController extends FrameLayout {

    public interface refreshLiveListener {
        void refresh();
    }

    public interface HandUpListener {
        void handUp();
    }

    public interface MPauseListener {
        void mPause();
    }

    /**
     * Receives the seek bar position when the user lets go of the thumb. The bar's max comes from
     * the board video's getDuration, so the value is in the same milliseconds as that duration.
     */
    public interface seekBarListener {
        void progreessChange(long cur_time);
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    /**
     * Milliseconds the bar stays up after the last show() call; each show() restarts this
     * countdown, so repeated taps keep the bar open.
     */
    private static final int SHOW_TIME = 3000;
    /**
     * Only this exact media type switches to the recording controls; any other value, including
     * the default "livestream", gives the live controls.
     */
    private static final String MEDIA_RECORD = "videoondemand";

    /**
     * Both tasks are posted here so they touch the views on the main thread; hide() and
     * onDetachedFromWindow remove them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView pauseButton;
    private final TextView curTime, totalTime;
    private final SeekBar seekBar;
    private final Button refreshButton, handUpButton;
    private NEVideoView mainView;
    private LinearLayout headerLayout;
    private String mediaType = "livestream";
    private boolean oneToOne;
    /**
     * True from the first show() until hide(). It stops progressTask from rescheduling once false,
     * and it keeps repeated show() calls from firing the shown listener again.
     */
    private boolean showing;
    /**
     * True while the user holds the seek bar thumb, so progressTask does not pull the thumb back
     * to the playing position mid-drag.
     */
    private boolean dragging;
    private refreshLiveListener refreshListener;
    private HandUpListener handUpListener;
    private MPauseListener pauseListener;
    private seekBarListener seekListener;
    private OnShownListener shownListener;
    private OnHiddenListener hiddenListener;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Posted once by show() and then reposts itself each second while the bar shows. It does
     * nothing for a live stream or without a board video.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mainView != null && MEDIA_RECORD.equals(mediaType)) {
                long duration = mainView.getDuration();
                long position = mainView.getCurrentPosition();
                // getDuration returns -1 until the player is prepared, so the max and total time
                // are set only once it is positive; e.g. 95000 ms shows 01:35.
                if (duration > 0) {
                    seekBar.setMax((int) duration);
                    totalTime.setText(formatTime(duration));
                }
                if (!dragging) {
                    seekBar.setProgress((int) position);
                    curTime.setText(formatTime(position));
                }
                // The icon is read from the player each tick, so it also corrects itself after a
                // pause or start made elsewhere.
                pauseButton.setImageResource(mainView.isPlaying() ? R.drawable.icon_video_pause : R.drawable.icon_video_play);
            }
            // The loop ends at the first tick after hiding; hide() also removes any pending run.
            if (showing) handler.postDelayed(this, 1000);
        }
    };

    public NEMediaController(Context context) {
        super(context);
        // Starts hidden; only show() makes it visible.
        setVisibility(View.GONE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        bar.setPadding(dp(8), dp(4), dp(8), dp(4));
        pauseButton = new ImageView(context);
        pauseButton.setImageResource(R.drawable.icon_video_pause);
        bar.addView(pauseButton, new LinearLayout.LayoutParams(dp(28), dp(28)));
        curTime = newTimeText(context);
        bar.addView(curTime);
        seekBar = new SeekBar(context);
        // Zero width with weight 1 lets the seek bar take all the room left between the two time
        // labels.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        totalTime = newTimeText(context);
        bar.addView(totalTime);
        refreshButton = new Button(context);
        refreshButton.setText(R.string.live_controller_refresh);
        bar.addView(refreshButton);
        handUpButton = new Button(context);
        handUpButton.setText(R.string.live_controller_hand_up);
        bar.addView(handUpButton);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The board video is toggled first and the listener called after, so the listener
                // already sees the new isPlaying() state.
                if (mainView != null) {
                    if (mainView.isPlaying()) mainView.pause();
                    else mainView.start();
                }
                if (pauseListener != null) pauseListener.mPause();
                // Restarts the hide countdown, and shows the bar again if it hid in the meantime.
                show();
            }
        });
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) refreshListener.refresh();
                show();
            }
        });
        handUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handUpListener != null) handUpListener.handUp();
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags set the label here; during playback progressTask sets it.
                if (fromUser) curTime.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // Keeps the bar up for the whole drag; show() on release posts a fresh countdown.
                handler.removeCallbacks(hideTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                // The bar itself never calls seekTo; moving the video is left to the listener.
                if (seekListener != null) seekListener.progreessChange(seekBar.getProgress());
                show();
            }
        });
        // Applies the default live layout before any setter has run.
        updateMode();
    }

    private TextView newTimeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setPadding(dp(4), 0, dp(4), 0);
        text.setText(formatTime(0));
        return text;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Minutes and seconds, both zero-padded. A negative input such as the -1 duration clamps to
     * 00:00, and minutes are not folded into hours, so 3725000 ms gives 62:05.
     */
    private static String formatTime(long ms) {
        long second = Math.max(ms, 0) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60);
    }

    /**
     * Recording: pause, times and seek bar shown, refresh hidden. Live: refresh shown, and
     * raise-hand too unless the lesson is one-to-one.
     */
    private void updateMode() {
        boolean record = MEDIA_RECORD.equals(mediaType);
        int recordVisibility = record ? View.VISIBLE : View.GONE;
        pauseButton.setVisibility(recordVisibility);
        curTime.setVisibility(recordVisibility);
        seekBar.setVisibility(recordVisibility);
        totalTime.setVisibility(recordVisibility);
        refreshButton.setVisibility(record ? View.GONE : View.VISIBLE);
        // In a one-to-one lesson the student is always on air, so there is no hand to raise.
        handUpButton.setVisibility(record || oneToOne ? View.GONE : View.VISIBLE);
    }

    /** "livestream" or "videoondemand". */
    public void setMedia_type(String mediaType) {
        this.mediaType = mediaType;
        updateMode();
    }

    public void setLiveType(boolean oneToOne) {
        this.oneToOne = oneToOne;
        updateMode();
    }

    /**
     * Puts the bar over the anchor, at the bottom of the anchor's parent.
     */
    public void setAnchorView(View anchor) {
        // Returns without effect unless the anchor already sits in a ViewGroup, so it must be
        // called after the video view has been added to its parent.
        if (anchor == null || !(anchor.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) anchor.getParent();
        if (getParent() == parent) return;
        // A view can have only one parent, so it leaves any earlier parent before being added to
        // the new one.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        ViewGroup.LayoutParams params;
        // The layout params must match the parent's type. The bar is bottom-gravity inside this
        // frame, so filling the parent puts it at the bottom edge.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.ALIGN_BOTTOM, anchor.getId());
            params = rl;
        } else if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Added last, so it is drawn above the anchor.
        parent.addView(this, params);
    }

    /**
     * The board video, driven by the bar; the teacher camera window follows it through the pause
     * and seek listeners.
     */
    public void setVideoView(NEVideoView mainView, NEVideoView headerView) {
        // The bar reads playback state from this view and toggles it through pause and start.
        this.mainView = mainView;
        setAnchorView(mainView);
    }

    /**
     * The teacher window's container, kept in front of the bar.
     */
    public void setHeaderLL(LinearLayout headerLayout) {
        this.headerLayout = headerLayout;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The state is passed to each control because disabling the frame alone does not stop
        // clicks on its children.
        super.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        refreshButton.setEnabled(enabled);
        handUpButton.setEnabled(enabled);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * On the first call from hidden, the bar is made visible, the listener is told and the
     * progress loop is started. Every call, whether hidden or not, restarts the SHOW_TIME
     * countdown.
     */
    public void show() {
        if (!showing) {
            showing = true;
            setVisibility(View.VISIBLE);
            bringToFront();
            // Raised after the bar, so the teacher window stays in front of it.
            if (headerLayout != null) headerLayout.bringToFront();
            if (shownListener != null) shownListener.onShown();
            handler.post(progressTask);
        }
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, SHOW_TIME);
    }

    public void hide() {
        // Cancels a pending hide even when the bar is already hidden, so a late hideTask cannot
        // fire after an explicit hide.
        handler.removeCallbacks(hideTask);
        if (!showing) return;
        showing = false;
        setVisibility(View.GONE);
        // Ends the progress loop at once rather than at its next tick.
        handler.removeCallbacks(progressTask);
        if (hiddenListener != null) hiddenListener.onHidden();
    }

    public void setOnRefreshListener(refreshLiveListener listener) {
        refreshListener = listener;
    }

    public void setOnHandUpListener(HandUpListener listener) {
        handUpListener = listener;
    }

    public void setmPauseListener(MPauseListener listener) {
        pauseListener = listener;
    }

    public void setSeekBarListener(seekBarListener listener) {
        seekListener = listener;
    }

    public void setOnShownListener(OnShownListener listener) {
        shownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        hiddenListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending tasks so they do not run on a view that has left the window.
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(progressTask);
    }
}
