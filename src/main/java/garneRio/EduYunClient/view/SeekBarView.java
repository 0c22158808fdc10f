/*
 * Builds a video playback control strip from a layout: a play/pause button, an elapsed-time label,
 * a right-hand time label and a seek bar. The host sets the duration with setMax and pushes the
 * playback position with setProgress and the buffered position with setSecondaryProgress. Each
 * value is read as milliseconds when it is shown as m:ss. Seek bar changes refresh the labels
 * here, while user drags, tracking start and stop, and play clicks are passed to one
 * onSeekBarListener. While the user drags, setProgress calls are dropped so the thumb stays under
 * the finger.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class SeekBarView extends FrameLayout {
    private final Rect mSeekRect = new Rect();
    private SeekBar mSeekBar;
    private ImageView mPlayBtn;
    private TextView timeLeft, timeRight;
    private onSeekBarListener mListener;
    private int mMax;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch, which is the window in which
     * setProgress is ignored.
     */
    private boolean dragBar = false;
    /**
     * When true, the right label counts down the remaining time after each progress change. When
     * false, it shows the total once, from setMax.
     */
    private boolean bShowLeft = true;

    public interface onSeekBarListener extends SeekBar.OnSeekBarChangeListener {
        void onPlayChanged();
    }

    public SeekBarView(Context context) {
        super(context);
        init();
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnSeekBarListener(onSeekBarListener listener) {
        mListener = listener;
    }

    /**
     * The flag is read when setMax is called, so setShowLeft(false) must come first for the total
     * to appear. For example, a max of 125000 gives 125 s and the label "2:05".
     */
    public void setMax(int max) {
        mMax = max;
        mSeekBar.setMax(max);
        if (!bShowLeft) {
            max = max / 1000;
            int minute = max / 60;
            int second = max % 60;
            timeRight.setText(String.format(Locale.getDefault(), "%d:%02d", minute, second));
        }
    }

    public void setProgress(int progress) {
        if (!dragBar) {
            mSeekBar.setProgress(progress);
        }
    }

    public void setSecondaryProgress(int progress) {
        mSeekBar.setSecondaryProgress(progress);
    }

    private void updateTime(int progress) {
        int seconds = progress / 1000;
        int minute = seconds / 60;
        int second = seconds % 60;
        timeLeft.setText(String.format(Locale.getDefault(), "%d:%02d", minute, second));

        if (bShowLeft) {
            // Remaining time is the duration minus the position. For example, mMax 125000 and
            // progress 30000 give 95000, which is 95 s and shows as "-1:35".
            progress = mMax - progress;
            progress = progress / 1000;
            minute = progress / 60;
            second = progress % 60;
            timeRight.setText(String.format(Locale.getDefault(), "-%d:%02d", minute, second));
        }
    }

    public void setShowLeft(boolean showLeft) {
        bShowLeft = showLeft;
    }

    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            mPlayBtn.setImageResource(R.drawable.video_suspended);
        } else {
            mPlayBtn.setImageResource(R.drawable.video_play);
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_seekbar_layout, this);
        mPlayBtn = (ImageView) findViewById(R.id.play_button);
        timeLeft = (TextView) findViewById(R.id.play_time_left);
        timeRight = (TextView) findViewById(R.id.play_time_right);
        mSeekBar = (SeekBar) findViewById(R.id.play_seekbar);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes too, so labels follow playback, but only user-made
                // changes reach the listener.
                updateTime(progress);
                if (fromUser && mListener != null) {
                    mListener.onProgressChanged(seekBar, progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragBar = true;
                if (mListener != null) {
                    mListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragBar = false;
                if (mListener != null) {
                    mListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        // A click only notifies the listener; the icon does not change until the caller calls
        // setPlaying.
        mPlayBtn.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mListener != null) {
                    mListener.onPlayChanged();
                }
            }
        });

        // Forward touches anywhere over the seek bar's horizontal span to the seek bar itself
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The hit rect is in this layout's coordinates, matching event.getX() here, so
                // subtracting left gives an x inside the bar's span.
                mSeekBar.getHitRect(mSeekRect);
                float tempX = event.getX() - mSeekRect.left;
                if (tempX >= 0 && tempX <= mSeekRect.width()) {
                    // The y is pinned to the middle of the hit rect, so the finger's height on the
                    // strip does not matter.
                    float tempY = mSeekRect.top + mSeekRect.height() / 2;
                    MotionEvent obtain = MotionEvent.obtain(
                            event.getDownTime(),
                            event.getEventTime(),
                            event.getAction(),
                            tempX,
                            tempY,
                            event.getMetaState()
                    );
                    return mSeekBar.onTouchEvent(obtain);
                } else {
                    // Touches to the left or right of the bar's span are not consumed.
                    return false;
                }
            }
        });
    }
}
