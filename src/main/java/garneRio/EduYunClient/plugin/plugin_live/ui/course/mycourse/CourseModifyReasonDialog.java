/*
 * Dialog that collects a non-empty, trimmed reason and hands it to an onConfirmListener. Text
 * given through show or setContent before onCreate has inflated the views is kept in content and
 * copied into the edit box there; after that it is written to the box directly. Confirming passes
 * the text on, clears the box and dismisses; cancel only dismisses.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class CourseModifyReasonDialog extends AlertDialog {

    private onConfirmListener mListener;
    private EditText mEdit;
    private String content;

    public CourseModifyReasonDialog(Context context, onConfirmListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_course_modify_reason_dialog);
        Resources res = getContext().getResources();
        RoundFrameLayout content = findViewById(R.id.dialog_layout);
        content.setRoundRadius(res.getDimension(R.dimen.common_dp_5));
        int dp_30 = res.getDimensionPixelOffset(R.dimen.common_dp_30);
        Window window = getWindow();
        if (window != null) {
            // A transparent background inset by 30dp on the left and right gives the dialog side
            // margins.
            InsetDrawable insetDrawable = new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), dp_30, 0, dp_30, 0);
            window.setBackgroundDrawable(insetDrawable);
            // AlertDialog can set this flag, which keeps the soft keyboard from opening for the
            // EditText; clearing it lets the keyboard appear.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        mEdit = findViewById(R.id.dialog_edit);
        MyTextUtils.wipe_Emoji(mEdit);
        mEdit.setText(this.content);
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEdit.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected with a hint, leaving the
                // dialog open.
                if (TextUtils.isEmpty(text)) {
                    HostImpl.getHostInterface(getContext()).showMessage(R.string.tips_input_modify_course_reason);
                    return;
                }
                if (mListener != null)
                    mListener.onClickConfirm(text);
                // Cleared after confirming, so the next show starts empty unless it is given text.
                mEdit.setText("");
                dismiss();
            }
        });
    }

    /**
     * mEdit stays null until onCreate, so earlier text is held and applied there.
     */
    public void setContent(String content) {
        if (mEdit == null) {
            this.content = content;
        } else {
            mEdit.setText(content);
        }
    }

    public void show(String content) {
        // Null or empty text is ignored, so whatever is already in the box stays.
        if (!TextUtils.isEmpty(content))
            setContent(content);
        super.show();
    }

    public interface onConfirmListener {
        void onClickConfirm(String content);
    }
}
