/*
 * Bottom-anchored input dialog for commenting on a growth post, optionally as a reply to a
 * specific comment. show opens the dialog, then sets the hint, clears a stale draft and stores the
 * post and reply target; the send button passes the trimmed text with those stored objects to
 * OnSendListener.send. The emoji area gets the host's emoji layout added on the first show only
 * and is handed to the listener's emoji callback, and tapping the text field or dismissing hides
 * it. The views are found in onCreate, which runs during the first show(), so show must call
 * show() before it touches editText.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GrowthCommentPanel extends Dialog implements View.OnClickListener, TextWatcher {

    private EditText editText;
    private TextView button;
    private Activity context;
    private RelativeLayout relative;
    /**
     * Post and reply target from the previous show, kept so the next show can tell whether the
     * target changed and the draft must be cleared.
     */
    private GrowthData growthData;
    private CommentData commentData;
    /**
     * Stays true until the emoji layout has been added to relative, so later shows do not add it a
     * second time.
     */
    private boolean showRelative = true;
    private OnSendListener listener;

    public interface OnSendListener {
        void send(String content, GrowthData growthData, CommentData commentData);

        void emoji(RelativeLayout layout, EditText editText);
    }

    public GrowthCommentPanel(Activity activity, OnSendListener listener) {
        super(activity);
        this.context = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.view_growth_comment);
        editText = (EditText) findViewById(R.id.comment_edittext);
        editText.addTextChangedListener(this);
        button = (TextView) findViewById(R.id.comment_send);
        button.setOnClickListener(this);
        findViewById(R.id.growth_emoji_face).setOnClickListener(this);
        relative = (RelativeLayout) findViewById(R.id.growth_emoji_content);
        editText.setOnClickListener(this);
        // The window is full width, content height and pinned to the bottom; ADJUST_RESIZE lets
        // the keyboard push it up, and the transparent background with the dim flag cleared keeps
        // the screen behind it visible.
        this.setCanceledOnTouchOutside(true);
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.windowAnimations = R.style.anim_slide_begin_bottom;
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the text field hides the emoji area so that only the keyboard is shown.
            case R.id.comment_edittext:
                if (listener != null) {
                    relative.setVisibility(View.GONE);
                }
                break;
            case R.id.comment_send:
                if (listener != null) {
                    // Whitespace-only input counts as empty, so nothing is sent and the draft is
                    // kept, but the dialog still closes, as the cancel label set in
                    // afterTextChanged suggests.
                    String string = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(string)) {
                        listener.send(string, growthData, commentData);
                        // The text is cleared only after it has been handed to send, so an unsent
                        // draft survives to the next show.
                        editText.setText("");
                    }
                }
                dismiss();
                break;
            case R.id.growth_emoji_face:
                if (listener != null) {
                    listener.emoji(relative, editText);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The send button doubles as a cancel button: it reads cancel while the trimmed text is
        // empty and the sending label otherwise, and either way a click dismisses the dialog.
        if (TextUtils.isEmpty(editable.toString().trim())) {
            button.setText(R.string.str_cancel);
        } else {
            button.setText(R.string.str_sending);
        }
    }

    @Override
    public void dismiss() {
        // The keyboard and the emoji area are hidden before closing, so the next show starts with
        // the emoji area hidden.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        relative.setVisibility(View.GONE);
        super.dismiss();
    }

    /**
     * Opens a plain comment on the post with no reply target.
     */
    public void show(GrowthData growthData) {
        this.show(growthData, null);
    }

    public void show(GrowthData growthData, CommentData commentData) {
        // show() runs first because onCreate, which finds the views, runs during the first show; a
        // failure here is only logged and the method carries on.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseData data = BaseData.getInstance(context);
        // A reply is set up only when the comment belongs to someone other than the logged-in
        // user, and the hint name is taken from remark first, then real_name, then nick_name.
        // Replying to one's own comment falls back to the plain "say something" hint.
        if (commentData != null && commentData.comment_uid != data.uid) {
            String string = context.getString(R.string.str_reply);
            if (!TextUtils.isEmpty(commentData.remark)) {
                editText.setHint(string + commentData.remark);
            } else if (!TextUtils.isEmpty(commentData.real_name)) {
                editText.setHint(string + commentData.real_name);
            } else {
                editText.setHint(string + commentData.nick_name);
            }
            // A reply to a different author drops the draft. For example, a draft typed in reply
            // to uid 5 is cleared when the panel reopens for uid 7, but it is kept if the previous
            // session had no reply target.
            if (this.commentData != null && this.commentData.comment_uid != commentData.comment_uid) {
                editText.setText("");
            }
        } else {
            editText.setHint(R.string.say_something);
        }
        // A different post id also clears the draft, while reopening on the same post keeps it.
        if (this.growthData != null && this.growthData.id != growthData.id) {
            editText.setText("");
        }
        this.growthData = growthData;
        // The stored target follows the same rule as the hint, so send receives null for plain
        // comments and for comments by the user.
        if (commentData != null && commentData.comment_uid != data.uid) {
            this.commentData = commentData;
        } else {
            this.commentData = null;
        }
        // The emoji layout is built against editText and attached only once.
        if (showRelative) {
            relative.addView(HostImpl.getHostInterface(context).getEmojiLayout(editText));
            showRelative = false;
        }
    }
}
