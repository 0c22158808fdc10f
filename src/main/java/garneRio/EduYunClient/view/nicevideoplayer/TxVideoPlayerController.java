/*
 * Builds the controls in code over a player: a cover image filling the area, a top bar with the
 * title and a share label, a centred play label, and a bottom bar with the length and a
 * full-screen label. The player calls back with state and full-screen changes, which switch the
 * labels and show or hide the cover. Clicks on the play and full-screen labels become player
 * calls. Clicks do nothing until a player has been set through setController.
 */
package garneRio.EduYunClient.view.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The controls laid over a NiceVideoPlayer: the cover picture and title before playing, a
 * play/pause button, the length, a share button and a full-screen button.
 */
public class TxVideoPlayerController extends FrameLayout implements View.OnClickListener {

    private NiceVideoPlayer mPlayer;
    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mPlay;
    private final TextView mLength;
    private final TextView mShare;
    private final TextView mFullScreen;
    /** Whether back in full screen closes the screen rather than leaving full screen. */
    private boolean mExitType;

    public TxVideoPlayerController(Context context) {
        super(context);
        mImage = new ImageView(context);
        // Center crop fills the whole player area with the cover and cuts off whatever overflows.
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setBackgroundColor(0x66000000);
        mTitle = text(context);
        // Zero width with weight 1 lets the title take the rest of the row, pushing the share
        // label to the end. The bottom bar does the same with the length.
        top.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mShare = text(context);
        mShare.setText("分享");
        top.addView(mShare);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mPlay = text(context);
        mPlay.setText("播放");
        mPlay.setTextSize(18);
        mPlay.setBackgroundColor(0x88000000);
        mPlay.setOnClickListener(this);
        addView(mPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setBackgroundColor(0x66000000);
        mLength = text(context);
        bottom.addView(mLength, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mFullScreen = text(context);
        mFullScreen.setText("全屏");
        mFullScreen.setOnClickListener(this);
        bottom.addView(mFullScreen);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(this);
    }

    private static TextView text(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        // Padding is 8dp converted to pixels, which is 24 pixels at density 3.
        int p = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(p, p, p, p);
        return tv;
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        // Package-private: NiceVideoPlayer.setController sets it and also adds this view to the
        // player's container.
        mPlayer = player;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** The cover shown before the video plays. */
    public ImageView imageView() {
        return mImage;
    }

    public void setShareShow(boolean show) {
        mShare.setVisibility(show ? VISIBLE : GONE);
    }

    /** The video's length in seconds. */
    public void setLenght(long length) {
        // Shows minutes and seconds with no hours field, so 125 gives 02:05 and 3725 gives 62:05.
        mLength.setText(String.format(Locale.getDefault(), "%02d:%02d", length / 60, length % 60));
    }

    /** Visibility of the full-screen button. */
    public void setHintFullScreen(int visibility) {
        mFullScreen.setVisibility(visibility);
    }

    public void setExitType(boolean exitType) {
        mExitType = exitType;
    }

    void onStateChanged(int state) {
        // The cover shows only while idle, so it hides once preparing starts and returns after
        // release.
        mImage.setVisibility(state == NiceVideoPlayer.STATE_IDLE ? VISIBLE : GONE);
        switch (state) {
            case NiceVideoPlayer.STATE_PLAYING:
                mPlay.setText("暂停");
                break;
            case NiceVideoPlayer.STATE_PREPARING:
                mPlay.setText("加载中");
                break;
            case NiceVideoPlayer.STATE_ERROR:
                mPlay.setText("播放失败，点击重试");
                break;
            // Idle, paused and completed all show the play label, since start resumes or begins
            // again from each of them.
            default:
                mPlay.setText("播放");
                break;
        }
    }

    void onFullScreenChanged(boolean fullScreen) {
        mFullScreen.setText(fullScreen ? "退出全屏" : "全屏");
    }

    @Override
    public void onClick(View v) {
        if (mPlayer == null) {
            return;
        }
        if (v == mPlay) {
            // Toggles: pause while playing, otherwise start, which resumes from a pause, begins
            // again after an error or completion, and is ignored while preparing.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
        } else if (v == mFullScreen) {
            if (mPlayer.isFullScreen()) {
                // When the exit type is set and the context is itself an Activity, the button
                // closes the activity instead of leaving full screen. A wrapped context falls back
                // to leaving full screen.
                if (mExitType && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                } else {
                    mPlayer.exitFullScreen();
                }
            } else {
                mPlayer.enterFullScreen();
            }
        }
    }
}
