/*
 * Shows a prompt with a close icon and two buttons, dismisses itself on any of them, and then
 * reports the tapped button through OnAuthDialogListener.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;

public class AuthTipDialog extends Dialog implements View.OnClickListener {
    private OnAuthDialogListener listener;
    public AuthTipDialog(Context context) {
        super(context, R.style.dialog_default_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audithint_dialog);
        // Touching outside cancels the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_init).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The close icon only dismisses; btn_sure reports 1 and btn_init reports 2, and with no
        // listener set the buttons just dismiss.
        switch (view.getId()){
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_init:
                dismiss();
                if(listener!=null){
                    listener.onAuth(2);
                }
                break;
            case R.id.btn_sure:
                dismiss();
                if(listener!=null){
                    listener.onAuth(1);
                }
                break;
        }
    }

    /**
     * Must be set before the user taps; a new call replaces the previous listener.
     */
    public void setOnAuthDialogListener(OnAuthDialogListener listener){
        this.listener = listener;
    }
    public interface OnAuthDialogListener{
        /**
         * @param value 1 btn_sure，2 btn_init
         */
        void onAuth(int value);
    }
}
