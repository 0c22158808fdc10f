/*
 * Builds the input bar entirely in code as a vertical layout: the input row on top, the forbid
 * notice, then (except for a watch) the "+" panel. Listeners keep the row consistent: typing swaps
 * "+" for send, the voice switch swaps the text field for the hold-to-talk button, and focusing
 * the text field closes the panel. A touch on the talk button drives recording through
 * startRecord, stopRecord and releaseRecorder, which share mRecorder, mRecordFile and
 * mRecordStart; the host activity must call onPause and onDestroy so a recording in progress is
 * stopped.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;

/**
 * The chat's input bar: a voice/keyboard switch, the text field (or the hold-to-talk button), a
 * "+" button that opens the SendMoreTypeView panel (pictures, camera, video, calls, gifts) and a
 * send button. Text goes out through ChatActivity.sendTextMessage, a recorded voice through
 * sendVoiceMessage with its length in seconds. While the room forbids talking the bar is replaced
 * by a notice. A watch chat has no "+" panel.
 */
public class AppChatInputBox extends LinearLayout {
    private final ChatActivity mActivity;
    private final boolean mIsWatch;
    private final LinearLayout mInputRow;
    private final TextView mForbidText;
    private final TextView mVoiceSwitch;
    private final EditText mEditText;
    private final TextView mTalkButton;
    private final TextView mMoreButton;
    private final Button mSendButton;
    /**
     * Null for a watch chat, so every use checks it first.
     */
    private SendMoreTypeView mMoreView;

    /**
     * Non-null only while a recording is running; stopRecord uses this as its "is recording" test.
     */
    private MediaRecorder mRecorder;
    private File mRecordFile;
    private long mRecordStart;
    /**
     * Starts false, so an updateStranger(false) before any other call leaves the panel as built.
     */
    private boolean mStranger;

    public AppChatInputBox(Context context, ChatActivity activity, boolean isWatch, boolean isService, boolean isGroup) {
        super(context);
        mActivity = activity;
        mIsWatch = isWatch;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));

        mInputRow = new LinearLayout(context);
        mInputRow.setOrientation(HORIZONTAL);
        mInputRow.setGravity(Gravity.CENTER_VERTICAL);
        mInputRow.setPadding(dp(6), dp(6), dp(6), dp(6));
        addView(mInputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mVoiceSwitch = button(context, R.string.chat_input_voice);
        mInputRow.addView(mVoiceSwitch);

        mEditText = new EditText(context);
        mEditText.setMaxLines(4);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mInputRow.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTalkButton = button(context, R.string.chat_input_hold_to_talk);
        mTalkButton.setBackgroundColor(Color.WHITE);
        mTalkButton.setVisibility(GONE);
        mInputRow.addView(mTalkButton, new LayoutParams(0, dp(40), 1));

        mMoreButton = button(context, R.string.chat_input_more);
        mInputRow.addView(mMoreButton);

        mSendButton = new Button(context);
        mSendButton.setText(R.string.chat_input_send);
        mSendButton.setVisibility(GONE);
        mInputRow.addView(mSendButton);

        mForbidText = new TextView(context);
        mForbidText.setText(R.string.chat_input_forbid);
        mForbidText.setGravity(Gravity.CENTER);
        mForbidText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        mForbidText.setVisibility(GONE);
        addView(mForbidText, new LayoutParams(LayoutParams.MATCH_PARENT, dp(52)));

        if (isWatch) {
            mMoreButton.setVisibility(GONE);
        } else {
            mMoreView = new SendMoreTypeView(context);
            mMoreView.init(activity, isGroup, isService);
            mMoreView.setTypeViewVisible(false);
            addView(mMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so spaces alone never show the send
                // button.
                boolean hasText = s.toString().trim().length() > 0;
                mSendButton.setVisibility(hasText ? VISIBLE : GONE);
                // A watch never shows "+", even with an empty field, because it has no panel to
                // open.
                mMoreButton.setVisibility(hasText || mIsWatch ? GONE : VISIBLE);
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Closing the panel on focus keeps it and the soft keyboard from being open at the
                // same time.
                if (hasFocus && mMoreView != null) {
                    mMoreView.setTypeViewVisible(false);
                }
            }
        });
        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditText.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    // The text is sent as typed, untrimmed; only the emptiness check trims it.
                    mActivity.sendTextMessage(text, null);
                    mEditText.setText("");
                }
            }
        });
        mVoiceSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The talk button's visibility is the mode flag: hidden means text mode, so a tap
                // switches to voice.
                boolean toVoice = mTalkButton.getVisibility() != VISIBLE;
                mTalkButton.setVisibility(toVoice ? VISIBLE : GONE);
                mEditText.setVisibility(toVoice ? GONE : VISIBLE);
                mVoiceSwitch.setText(toVoice ? R.string.chat_input_keyboard : R.string.chat_input_voice);
                if (toVoice) {
                    hideKeyboard();
                    if (mMoreView != null) {
                        mMoreView.setTypeViewVisible(false);
                    }
                }
            }
        });
        mMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMoreView == null) {
                    return;
                }
                // Toggles the panel; the keyboard is hidden first so the panel takes its place
                // rather than stacking above it.
                boolean show = mMoreView.getVisibility() != VISIBLE;
                hideKeyboard();
                mMoreView.setTypeViewVisible(show);
                mActivity.setChatListPadding(0);
            }
        });
        mTalkButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Releasing with the finger above the button's top edge (negative y)
                        // cancels the recording instead of sending it.
                        stopRecord(event.getY() >= 0);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord(false);
                        return true;
                }
                // Consuming every event, including moves, keeps the gesture on this button until
                // it ends.
                return true;
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView button(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth(dp(44));
        view.setMinHeight(dp(40));
        view.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        return view;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private void startRecord() {
        // Without the microphone permission it only asks for it and returns; mRecorder stays null,
        // so the matching ACTION_UP does nothing and the user must press again.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, ChatActivity.PERMISSION_REQUEST_CODE);
            return;
        }
        // Stops any voice being played so it is not recorded along with the speaker.
        mActivity.stopPlayVoice();
        try {
            // The external cache is preferred and the internal cache used when it is unavailable;
            // the time-stamped name keeps recordings apart.
            mRecordFile = new File(mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir(),
                    "voice_" + System.currentTimeMillis() + ".amr");
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // The start time is taken only after start succeeds, so the measured length covers
            // actual recording.
            mRecordStart = System.currentTimeMillis();
            mTalkButton.setText(R.string.chat_input_release_to_send);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup releases the half-built recorder, leaving mRecorder null so the
            // release gesture is ignored.
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after starting throws; the file is dropped below.
                mRecordStart = System.currentTimeMillis();
            }
            mRecorder.release();
            mRecorder = null;
        }
        mTalkButton.setText(R.string.chat_input_hold_to_talk);
    }

    private void stopRecord(boolean send) {
        if (mRecorder == null) {
            return;
        }
        // The length is measured before releasing and truncated to whole seconds: 1999 ms gives 1,
        // 999 ms gives 0.
        long seconds = (System.currentTimeMillis() - mRecordStart) / 1000;
        releaseRecorder();
        if (!send || mRecordFile == null) {
            return;
        }
        // Under one second the file is deleted and not sent, e.g. a quick tap on the talk button.
        if (seconds < 1) {
            Toast.makeText(getContext(), R.string.chat_input_too_short, Toast.LENGTH_SHORT).show();
            mRecordFile.delete();
            return;
        }
        mActivity.sendVoiceMessage(mRecordFile.getAbsolutePath(), seconds, null);
    }

    /**
     * True while the room forbids talking: the bar gives way to a notice.
     */
    public void setForbidType(boolean forbid) {
        // The row and the notice are always shown in opposite states, never both.
        mInputRow.setVisibility(forbid ? GONE : VISIBLE);
        mForbidText.setVisibility(forbid ? VISIBLE : GONE);
        if (forbid) {
            hideInputBox();
        }
    }

    /**
     * A chat with a stranger offers no calls in the "+" panel.
     */
    public void updateStranger(boolean stranger) {
        // The panel is rebuilt only when the value actually changes.
        if (mStranger != stranger && mMoreView != null) {
            mMoreView.resetButtons(stranger);
        }
        mStranger = stranger;
    }

    public void hideInputBox() {
        hideKeyboard();
        if (mMoreView != null) {
            mMoreView.setTypeViewVisible(false);
        }
    }

    /**
     * Called from the host's lifecycle; a recording in progress is discarded, never sent.
     */
    public void onPause() {
        stopRecord(false);
    }

    public void onDestroy() {
        stopRecord(false);
    }
}
