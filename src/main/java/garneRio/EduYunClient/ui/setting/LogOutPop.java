/*
 * A bottom sheet with a single exit-login item drawn in red; picking it calls back the
 * OnExitListener given at construction.
 */
package garneRio.EduYunClient.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

public class LogOutPop extends CommonBottomOperateDialog implements OperateDialog.OnOperateListener {
    private OnExitListener listener;

    LogOutPop(Activity mContext, OnExitListener listener) {
        // The dialog is built from one item, so index 0 is the only tag OnClick acts on.
        super(mContext, new CharSequence[]{getText(mContext)});
        this.listener = listener;
        setOnClickListener(this);
    }

    private static SpannableString getText(Context mContext) {
        SpannableString word2 = new SpannableString(mContext.getString(R.string.exit_login));
        // The span covers the whole string, so the entire label is red.
        word2.setSpan(new ForegroundColorSpan(Color.RED), 0, word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return word2;
    }

    @Override
    public void OnClick(int tag) {
        // With a null listener the tap does nothing.
        if (tag == 0 && listener != null) {
            listener.exit();
        }
    }

    public interface OnExitListener {
        void exit();
    }
}
