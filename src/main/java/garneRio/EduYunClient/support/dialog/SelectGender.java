/*
 * Shows a bottom sheet with two gender buttons and reports the choice through a callback. The
 * constructor builds the styled title and buttons and gets the dialog from the host. selectGender
 * stores the callback and shows the dialog. OnClick maps the pressed index to a gender code.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 选择性别
 */
public class SelectGender implements OperateDialog.OnOperateListener {
    /**
     * Null until selectGender is called, so clicks before then are ignored.
     */
    private onSelectGender onGender;
    private Activity mActivity;
    private OperateDialog mDialog;

    public SelectGender(Activity activity) {
        mActivity = activity;
        Resources res = activity.getResources();
        SpannableString title = new SpannableString(res.getString(R.string.str_sex_selection));
        // The title is drawn in the hint colour over its full length. Both buttons get an absolute
        // pixel size taken from the medium text dimension.
        title.setSpan(new ForegroundColorSpan(res.getColor(R.color.app_text_color_hint)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int textSize = res.getDimensionPixelSize(R.dimen.medium_text_size);
        SpannableString[] btns = new SpannableString[2];
        btns[0] = new SpannableString(res.getString(R.string.str_gender_man));
        btns[0].setSpan(new AbsoluteSizeSpan(textSize), 0, btns[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btns[1] = new SpannableString(res.getString(R.string.str_gender_woman));
        btns[1].setSpan(new AbsoluteSizeSpan(textSize), 0, btns[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mDialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(
                activity, title, btns, true);

        mDialog.setOnClickListener(this);
    }

    /**
     * Each call replaces the callback, so only the most recent listener hears the choice.
     */
    public void selectGender(onSelectGender onSelectGender) {
        this.onGender = onSelectGender;
        mDialog.show(mActivity);
    }

    /**
     * Button order and codes differ: index 0 (man) reports 1 and index 1 (woman) reports 0. Any
     * other index, or a missing callback, does nothing.
     */
    @Override
    public void OnClick(int which) {
        if (onGender != null) {
            switch (which) {
                case 0: {
                    onGender.onSelected(1);
                    break;
                }
                case 1: {
                    onGender.onSelected(0);
                    break;
                }
            }
        }
    }

    public interface onSelectGender {
        void onSelected(int gender);
    }
}
