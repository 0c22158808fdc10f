/*
 * Shows a tip dialog that outside taps cannot cancel. It offers a close icon and two buttons, each
 * of which dismisses the dialog and then reports a camera type to the optional listener: btn_init
 * reports 4 and btn_sure reports 3.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;

public class VideoTipDialog extends Dialog implements View.OnClickListener {

    public VideoTipDialog(Context context) {
        super(context, R.style.dialog_default_style);
    }

    public VideoTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_video_tip);

        setCanceledOnTouchOutside(false);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_init).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_init:
                // The dialog is dismissed before the callback, so the listener runs with it
                // already closed and may open another dialog.
                dismiss();
                if (listener != null) {
                    listener.onVideo(4);
                }
                break;
            case R.id.btn_sure:
                dismiss();
                if (listener != null) {
                    listener.onVideo(3);
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * Optional. Without it, the two buttons only dismiss, the same as the close icon.
     */
    private OnVideoTipDialogListener listener;

    public void setOnVideoTipDialogListener(OnVideoTipDialogListener listener) {
        this.listener = listener;
    }

    public interface OnVideoTipDialogListener {
        void onVideo(int cameraType);
    }
}
