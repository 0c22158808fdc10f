/*
 * Shows a bottom operation dialog whose single red delete entry, when picked, passes the stored
 * post and comment to the caller's delete callback. The caller must call show with the pair first,
 * because OnClick reports whatever pair the most recent show stored.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GrowthCommentDel implements OperateDialog.OnOperateListener {

    private Activity mActivity;
    private OperateDialog dialog;
    private CommentData commentData;
    private GrowthData growthData;
    private OnDelListener listener;

    public interface OnDelListener{
        void del(GrowthData growthData, CommentData commentData);
    }

    public GrowthCommentDel(Activity activity, OnDelListener listener) {
        mActivity = activity;
        // The delete label is tinted red over its whole length and is the dialog's only option, so
        // it has index 0.
        SpannableString string = new SpannableString(mActivity.getString(R.string.str_delete));
        string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, new CharSequence[]{string});
        this.listener = listener;
        dialog.setOnClickListener(this);
    }

    @Override
    public void OnClick(int which) {
        // Index 0 is the one delete entry built in the constructor, and any other index does
        // nothing.
        if (listener != null&&which==0) {
            listener.del(growthData,commentData);
        }
    }

    /**
     * The target pair is stored before the dialog opens so that the later click can report it.
     */
    public void show(GrowthData growthData, CommentData commentData) {
        this.growthData = growthData;
        this.commentData = commentData;
        dialog.show(mActivity);
    }
}
