/*
 * Menu of extra live controls for beauty, camera flip and mute-all. Each choice is reported to an
 * OnClickTypeListener as type 0, 1 or 2. One shared click handler dispatches on the view id, and
 * only the beauty entry closes the menu. updateSilence relabels the mute entry to match the room's
 * mute-all state and has no effect until onCreate has bound the views.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;

/**
 * 直播更多的弹窗
 */
public class LiveMoreDialog extends LiveBaseDialog {
    private TextView tv_silence;
    private OnClickTypeListener listener;
    private UnDoubleClickListenerEx mClickListener = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            // With no listener set, every click is ignored, and even beauty does not close the
            // menu.
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.tv_beauty:
                        listener.onClickType(0);
                        // Flip and mute-all leave the menu open; only beauty dismisses it.
                        dismiss();
                        break;
                    case R.id.tv_turn:
                        listener.onClickType(1);
                        break;
                    case R.id.tv_silence:
                        listener.onClickType(2);
                        break;
                }
            }
        }
    };

    public LiveMoreDialog(Context context) {
        super(context, R.style.NoBgDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_live);
        findViewById(R.id.tv_beauty).setOnClickListener(mClickListener);
        findViewById(R.id.tv_turn).setOnClickListener(mClickListener);
        tv_silence = (TextView) findViewById(R.id.tv_silence);
        tv_silence.setOnClickListener(mClickListener);
    }

    /**
     * 更新全员禁言/解除禁言
     *
     */
    public void updateSilence(int is_proh_say) {
        // Null before onCreate, in which case the call does nothing.
        if (tv_silence != null) {
            // 0 means the room is not muted, so the entry offers mute-all; any other value makes
            // it offer to lift the mute.
            if (is_proh_say == 0) {
                tv_silence.setText(R.string.str_total_silence);
                tv_silence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_silence, 0, 0);
            } else {
                tv_silence.setText(R.string.str_relieve_silence);
                tv_silence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_banned, 0, 0);
            }
        }
    }

    public void setOnClickTypeListener(OnClickTypeListener listener) {
        this.listener = listener;
    }

    public interface OnClickTypeListener {
        //type: 0 美颜，1 翻转，2 全员禁言
        void onClickType(int type);
    }
}
