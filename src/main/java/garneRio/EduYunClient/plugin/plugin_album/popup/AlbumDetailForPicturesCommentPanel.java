/*
 * A full-screen, transparent popup for typing a picture comment. show anchors it to the bottom of
 * the parent and clears the field. It then posts a task that forces the soft keyboard up and moves
 * the cursor to the end. The text watcher enables the send view only while the trimmed text is
 * non-empty. A send click goes to the caller's listener, which reads the text through
 * getCommentContent; the cancel view calls dismiss, which hides the keyboard before closing.
 */
package garneRio.EduYunClient.plugin.plugin_album.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class AlbumDetailForPicturesCommentPanel extends PopupWindow implements View.OnClickListener, TextWatcher {
    private EditText editText;
    private TextView sendTextView;
    private Activity activity;
    /**
     * The listener is attached only to the send view, so the caller decides what sending does; the
     * cancel view is handled by this panel itself.
     */
    public AlbumDetailForPicturesCommentPanel(Activity activity, View.OnClickListener listener){
        super(activity);
        this.activity = activity;
        View popupContent = View.inflate(activity, R.layout.popwindow_album_detail_for_pictures_send_comment, null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(popupContent);

        // Focus lets the edit text take input inside the popup, and the resize mode lets the
        // window shrink above the soft keyboard.
        setFocusable(true);
        setAnimationStyle(R.style.anim_slide_begin_bottom);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        editText = popupContent.findViewById(R.id.comment_edittext);
        editText.addTextChangedListener(this);

        popupContent.findViewById(R.id.popwindow_growth_detail_for_pictures_cancel).setOnClickListener(this);

        sendTextView = popupContent.findViewById(R.id.popwindow_growth_detail_for_pictures_comment_send);
        sendTextView.setOnClickListener(listener);

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Trimmed, so "  hi " gives "hi" and whitespace-only input gives an empty string.
     */
    public String getCommentContent(){
        return editText.getText().toString().trim();
    }

    @Override
    public void dismiss() {
        // Uses the edit text's window token, so the keyboard is hidden before the popup window is
        // removed.
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.dismiss();
    }

    public void show(View parent) {
        // A popup already open is not shown again, but the reset and the keyboard request below
        // run on every call.
        if (!isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
        // setText fires afterTextChanged, so each show also disables the send view.
        editText.setText("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                manager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                editText.setSelection(editText.getText().length());
            }
        }, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For "   " the trimmed text is empty, so send is disabled.
        boolean enabled = !TextUtils.isEmpty(s.toString().trim());
        sendTextView.setEnabled(enabled);
    }
}
