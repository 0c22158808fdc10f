/*
 * Wraps a bottom operation sheet that offers forward, save picture and delete for one growth post,
 * and routes each tap to an onClick callback. The constructor builds the labels with delete drawn
 * in red, and show adjusts which entries are visible each time it runs.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 单条成长显示界面的样式
 */
class GrowthSomeoneDetailDialog implements OperateDialog.OnOperateListener {
    private OperateDialog dialog;
    private onClick listener;

    public interface onClick {
        void forward();

        void save();

        void delete();
    }

    GrowthSomeoneDetailDialog(Activity activity, onClick listener) {
        CharSequence strings[] = new CharSequence[3];
        strings[0] = activity.getString(R.string.str_forward);
        strings[1] = activity.getString(R.string.str_save_picture);
        SpannableString string = new SpannableString(activity.getString(R.string.str_delete));
        // 0xffff0000 is opaque red in ARGB, and the span covers the whole delete label.
        ForegroundColorSpan span = new ForegroundColorSpan(0xffff0000);
        string.setSpan(span, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//set color
        strings[2] = string;
        dialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, strings);
        this.listener = listener;
        dialog.setOnClickListener(this);
    }

    public void show(Activity activity, GrowthSomeoneDetailObject growthData) {
        dialog.show(activity);//这个是页面的底部，显示
        // Video posts, type 1, hide the save entry at index 1; other types show it again.
        if (growthData.growthData.grow_up_type == 1) {//视频不显示保存图片
            dialog.setVisibility(1, View.GONE);
        } else {
            dialog.setVisibility(1, View.VISIBLE);
        }
        // The delete entry at index 2 is hidden on every show call.
        dialog.setVisibility(2, View.GONE);
    }


    @Override
    public void OnClick(int position) {
        // Positions follow the label array's order; a null listener or any other position does
        // nothing.
        if (listener != null)
            switch (position) {
                case 0:
                    listener.forward();
                    break;
                case 1:
                    listener.save();
                    break;
                case 2:
                    listener.delete();
                    break;
            }
    }
}
