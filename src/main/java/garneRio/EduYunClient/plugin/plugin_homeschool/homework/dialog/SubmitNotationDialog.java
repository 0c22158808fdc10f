/*
 * Dialog for entering or editing the text of a HomeworkMarkCommitEntity, with a live character
 * counter, that returns the trimmed text to a listener. The owner creates it with a listener, then
 * calls editContent for each entity; that call shows the dialog, which on first show runs onCreate
 * to bind the views, and then fills in the entity's current content. Confirm dismisses and passes
 * entity, text and length to the listener; cancel only dismisses.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkMarkCommitEntity;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.util.MyTextUtils;

public class SubmitNotationDialog extends Dialog {

    private onSubmitNotationListener mListener;
    private EditText et_content;
    private int position;
    /**
     * Entity being edited, set by editContent and handed back unchanged to the listener on
     * confirm.
     */
    private HomeworkMarkCommitEntity mEntity;
    private TextView text_content_count;

    public SubmitNotationDialog(Context context, onSubmitNotationListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_submit_notation);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams p = window.getAttributes();
            // Width is 70% of the shorter screen side, so it is the same in portrait and landscape,
            // e.g. 1920x1080 gives 756 px.
            p.width = (int) (Double.valueOf(Math.min(ScreenlUtil.getScreenHeight(getContext()), ScreenlUtil.getScreenWidth(getContext()))) * 0.7d);
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(p);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(0));//窗口背景透明
            et_content = (EditText) findViewById(R.id.et_content);
            text_content_count = (TextView) findViewById(R.id.text_content_count);
            MyTextUtils.wipe_Emoji(et_content);
            MyTextUtils.wipe_Space(et_content);
            et_content.addTextChangedListener(new MTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The counter shows the current length over 50, e.g. 12 characters gives
                    // "12/50"; it updates after each change, including the setText calls in
                    // editContent.
                    int size = TextUtils.isEmpty(s) ? 0 : s.length();
                    text_content_count.setText(String.format(Locale.getDefault(),"%d/50",size));
                }
            });
        }
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickConfirm();
            }
        });
    }

    public void editContent(HomeworkMarkCommitEntity entity,int position){
        // show() must come first: onCreate runs on the first show and binds et_content, which is
        // null before that.
        show();
        this.mEntity = entity;
        this.position = position;
        et_content.requestFocus();
        if(!TextUtils.isEmpty(entity.content)){
            et_content.setText(entity.content);
            int start = entity.content.length();//光标移到末尾，必须在setText之后
            et_content.setSelection(start);
        } else {
            // Clears text left over from a previously edited entity.
            et_content.setText("");
        }
    }

    /**
     * Reads and trims the text before dismissing, then reports it with its trimmed length, e.g. "
     * ok " gives "ok" and 2; with no listener the text is dropped.
     */
    private void clickConfirm(){
        String text_edittext = et_content.getText().toString().trim();
        dismiss();
        if(mListener != null) {
            mListener.onSubmitNotationDialog(mEntity,text_edittext, text_edittext.length());
        }
    }


    public interface onSubmitNotationListener{
        void onSubmitNotationDialog(HomeworkMarkCommitEntity model, String text, int size);
    }

}
