/*
 * A bottom operation dialog with one red delete entry for a photo comment. show stores the
 * comment, and choosing the entry passes that stored comment to the OnDelListener.
 */
package garneRio.EduYunClient.plugin.plugin_album.popup;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

public class Album_popupWindow_commentDeletePanel extends CommonBottomOperateDialog implements OperateDialog.OnOperateListener {
    private OnDelListener listener;
    private Album_entity_photoDetailComment mCommentData;

    public Album_popupWindow_commentDeletePanel(Activity context,OnDelListener listener){
        super(context,null,new CharSequence[]{getStr(context)},true);
        this.listener = listener;
        setOnClickListener(this);
    }

    /**
     * Static because it is called inside the super constructor call; the span colors the whole
     * string, from 0 to its length.
     */
    private static CharSequence getStr(Context context){
        SpannableString ss = new SpannableString(context.getString(R.string.str_delete));
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.my_pure_red_color)),0,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public void show(Activity activity, Album_entity_photoDetailComment commentData){
        mCommentData = commentData;
        show(activity);
    }

    @Override
    public void OnClick(int pos) {
        // Index 0 is the only entry; with no listener the choice does nothing, and the comment
        // passed is the one from the last show(Activity, comment).
        if(pos == 0 && listener != null){
            listener.del(mCommentData);
        }
    }

    public interface OnDelListener{
        void del(Album_entity_photoDetailComment entity);
    }
}
