package garneRio.EduYunClient.ui.setting;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

/**
 * The bottom menu that asks before clearing the local data (file cache, messages, contacts): its
 * one red item tells the listener to clear.
 */
public class ClearDataPop extends CommonBottomOperateDialog implements OperateDialog.OnOperateListener {

    public interface onClearData {
        void clear();
    }

    private final onClearData mListener;

    public ClearDataPop(Activity activity, onClearData listener) {
        super(activity, "将清除本地缓存的图片、文件、聊天记录和通讯录", new CharSequence[]{redText("清除本地数据")}, true);
        mListener = listener;
        setOnClickListener(this);
    }

    private static SpannableString redText(String text) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public void OnClick(int index) {
        if (index == 0 && mListener != null) {
            mListener.clear();
        }
    }
}
