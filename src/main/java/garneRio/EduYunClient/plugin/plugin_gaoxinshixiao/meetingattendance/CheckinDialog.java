/*
 * Shows a dialog of three check boxes that act as one exclusive choice, starting from the code
 * passed in and reporting the chosen code through the listener only when confirm is pressed. The
 * codes are 99, 0 and 1, one per box, the same values the check-in list activity keeps in
 * select_type. Cancel only dismisses, so the caller's choice stays as it was.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import garneRio.EduYunClient.R;

public class CheckinDialog extends Dialog {
    private CheckBox cb_all, cb_no, cb_yes;
    private onCheckinListener mListener;
    /**
     * Current choice code; it starts as the constructor's position and changes only when a box is
     * clicked.
     */
    private int selected;
    public interface onCheckinListener {
        void onCheckinDialog(int select_type);
    }
    public CheckinDialog(Context context, int position, onCheckinListener listener) {
        super(context);
        this.mListener=listener;
        this.selected=position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_type);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Wraps the height to the content and keeps the window's width, dims what lies behind,
            // and clears the window background so only the layout's own drawing shows.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        cb_all = (CheckBox)findViewById(R.id.cb_all);
        cb_no = (CheckBox)findViewById(R.id.cb_no);
        cb_yes = (CheckBox)findViewById(R.id.cb_yes);
        // A position other than 99, 0 or 1 leaves all three boxes unchecked, and confirming
        // without a click reports that same value back.
        if (selected==99) {
            cb_all.setChecked(true);
            cb_no.setChecked(false);
            cb_yes.setChecked(false);
        }
        if (selected==0) {
            cb_all.setChecked(false);
            cb_no.setChecked(true);
            cb_yes.setChecked(false);
        }
        if (selected==1) {
            cb_all.setChecked(false);
            cb_no.setChecked(false);
            cb_yes.setChecked(true);
        }
        // A CheckBox toggles itself before its click listener runs, so each listener sets all
        // three states again; clicking the box that is already checked leaves it checked instead
        // of clearing the choice.
        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_all.setChecked(true);
                cb_no.setChecked(false);
                cb_yes.setChecked(false);
                selected=99;
            }
        });
        cb_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_all.setChecked(false);
                cb_no.setChecked(true);
                cb_yes.setChecked(false);
                selected=0;
            }
        });
        cb_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_all.setChecked(false);
                cb_no.setChecked(false);
                cb_yes.setChecked(true);
                selected=1;
            }
        });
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

    private void clickConfirm(){
        // With no listener the dialog still closes; it just reports nothing.
        if(mListener!=null){
            mListener.onCheckinDialog(selected);
        }
        dismiss();
    }


}
