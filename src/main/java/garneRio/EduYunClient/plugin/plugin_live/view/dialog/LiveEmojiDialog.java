/*
 * Shows a bottom-anchored comment input with an emoji toggle and one button that either sends or
 * cancels. The emoji panel comes from the host interface and sits hidden in a container. The
 * listener decides how the face icon reveals it, while tapping the text field hides it and raises
 * the keyboard. Typing switches the button label. Every dismissal hides the keyboard and the panel
 * and clears the text, so the next show starts empty.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

public class LiveEmojiDialog extends Dialog implements View.OnClickListener, TextWatcher {

    /**
     * An Activity is kept because it supplies the input method service, the resources used for
     * orientation, and the host interface lookup.
     */
    private Activity context;

    private RelativeLayout relative;
    private EditText inVisiEdit;
    private ImageView imageView;
    private TextView sendButton;

    private LiveEmojiSendListener listener;

    public interface LiveEmojiSendListener {
        void emoji(RelativeLayout relativeLayout, EditText editText);

        void sendContent(String content);
    }

    public LiveEmojiDialog(Activity context, LiveEmojiSendListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        // ADJUST_RESIZE lets the window shrink so the input stays above the keyboard. The
        // immersive sticky flags keep the navigation bar hidden while the dialog is up.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.windowAnimations = R.style.anim_slide_begin_bottom;
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        setContentView(R.layout.view_live_comment);

        imageView = findViewById(R.id.live_emoji_face);
        imageView.setOnClickListener(this);

        sendButton = findViewById(R.id.live_send);
        sendButton.setOnClickListener(this);

        relative = findViewById(R.id.live_emoji_content);
        inVisiEdit = findViewById(R.id.live_edittext);
        inVisiEdit.addTextChangedListener(this);
        inVisiEdit.setOnClickListener(this);

        // Orientation is read once, at creation, and passed to the host so it can build the emoji
        // layout for landscape or portrait.
        View emojiLayout = HostImpl.getHostInterface(context).getEmojiLayout(inVisiEdit, isHorizontal());
        relative.addView(emojiLayout);
        // The panel starts hidden. The listener's emoji callback receives this container and the
        // edit text to show or use it.
        relative.setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);
    }

    private boolean isHorizontal() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so input made only of spaces counts as empty and keeps the cancel
        // label.
        String content = s.toString().trim();
        if (TextUtils.isEmpty(content)) {
            sendButton.setText(R.string.str_cancel);
        } else {
            sendButton.setText(R.string.str_sending);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_send:
                String commentContent = inVisiEdit.getText().toString().trim();
                // The button dismisses in both cases. With empty text it acts as cancel and
                // nothing is sent.
                if (!TextUtils.isEmpty(commentContent)) {
                    if (listener != null) {
                        listener.sendContent(commentContent);
                    }
                }
                dismiss();
                break;
            case R.id.live_emoji_face:
                if (listener != null) {
                    listener.emoji(relative, inVisiEdit);
                }
                break;
            case R.id.live_edittext:
                relative.setVisibility(View.GONE);
                // The panel is set GONE right away, and the keyboard is forced up 100 ms later.
                new Handler()
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(inVisiEdit, InputMethodManager.SHOW_FORCED);
                            }
                        }, 100);
                break;
        }
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the edit text's window token before the dialog window goes
        // away.
        imm.hideSoftInputFromWindow(inVisiEdit.getWindowToken(), 0);

        relative.setVisibility(View.GONE);
        // Clearing the text fires afterTextChanged, which resets the button label to cancel for
        // the next show.
        inVisiEdit.setText("");
        super.dismiss();
    }
}
