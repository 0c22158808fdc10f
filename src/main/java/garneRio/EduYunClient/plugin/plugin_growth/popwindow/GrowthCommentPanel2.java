/*
 * Full-screen dialog for commenting on a growth post, with cancel and send buttons and no reply
 * target. show opens the dialog, records the post and clears the text each time. Send is enabled
 * only while the trimmed text is non-empty and passes that text and the post to the shared
 * OnSendListener with a null comment. Either button closes the dialog and hides the keyboard.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.growth.GrowthData;

public class GrowthCommentPanel2 extends Dialog implements View.OnClickListener, TextWatcher {

    private TextView sendTextView;
    private EditText editText;
    private Activity activity;
    private GrowthData growthData;
    private GrowthCommentPanel.OnSendListener listener;

    public GrowthCommentPanel2(Activity activity, GrowthCommentPanel.OnSendListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.popwindow_growth_detail_for_pictures_send_comment);
        editText = (EditText) findViewById(R.id.comment_edittext);
        editText.addTextChangedListener(this);
        Resources res = activity.getResources();
        TextView cancel = (TextView) findViewById(R.id.popwindow_growth_detail_for_pictures_cancel);
        cancel.setOnClickListener(this);
        // Both buttons take their text color from the titlebar color state list, so the color can
        // follow view state such as the enabled flag set in afterTextChanged.
        cancel.setTextColor(res.getColorStateList(R.color.titlebar_text_color));
        sendTextView = (TextView) findViewById(R.id.popwindow_growth_detail_for_pictures_comment_send);
        sendTextView.setOnClickListener(this);
        sendTextView.setTextColor(res.getColorStateList(R.color.titlebar_text_color));
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.windowAnimations = R.style.anim_slide_begin_bottom;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Unlike GrowthCommentPanel, this window fills the whole screen, and ADJUST_RESIZE shrinks
        // it when the keyboard appears.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        // Only the send button sends; the cancel button falls through to dismiss.
        if (listener != null && v.getId() == R.id.popwindow_growth_detail_for_pictures_comment_send) {
            listener.send(editText.getText().toString().trim(), growthData, null);
        }
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Send stays disabled while the trimmed text is empty, so whitespace-only text cannot be
        // sent.
        sendTextView.setEnabled(!TextUtils.isEmpty(editable.toString().trim()));
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.dismiss();
    }

    /**
     * show() comes first so that onCreate has built editText before it is cleared. Clearing the
     * text also runs afterTextChanged, which disables send, and no draft is kept between shows.
     */
    public void show(GrowthData growthData) {
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.growthData = growthData;
        editText.setText("");
    }
}
