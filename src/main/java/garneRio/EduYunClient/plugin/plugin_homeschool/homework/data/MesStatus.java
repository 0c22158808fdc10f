/*
 * Maps a homework message status code to a status icon on an ImageView, hiding the view for codes
 * with no icon. The constants name the codes and MesStatusShow picks the drawable from them.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.data;

import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;

public class MesStatus {
    /**
     * Status codes; UNSHOW has no case in MesStatusShow, so it falls to the default.
     */
    public static final int UNSHOW = 0;
    public static final int CHECH_PENDING = 1;
    public static final int NO_PASS = 2;
    public static final int NEED_PRESENT = 3;
    public static final int YES_PRESENT = 4;
    public static final int YES_POSTIL = 5;

    /**
     * Each of codes 1 to 5 makes the view VISIBLE and sets its own drawable; visibility is set
     * every time so a view hidden by an earlier call shows again.
     */
    public static void MesStatusShow(int mesStatus, ImageView mes_status){
        switch (mesStatus){
            //需要交
            case NEED_PRESENT:
                mes_status.setVisibility(View.VISIBLE);
                mes_status.setImageResource(R.drawable.icon_state_homewor_nosubmit);
                break;
            //不通过
            case NO_PASS:
                mes_status.setVisibility(View.VISIBLE);
                mes_status.setImageResource(R.drawable.icon_state_homewor_notpass);
                break;
            //待审核
            case CHECH_PENDING:
                mes_status.setVisibility(View.VISIBLE);
                mes_status.setImageResource(R.drawable.icon_state_homewor_noaudit);
                break;
            //已提交
            case YES_PRESENT:
                mes_status.setVisibility(View.VISIBLE);
                mes_status.setImageResource(R.drawable.icon_state_homewor_submited);
                break;
            //已批阅
            case YES_POSTIL:
                mes_status.setVisibility(View.VISIBLE);
                mes_status.setImageResource(R.drawable.icon_state_homewor_mark);
                break;
            // UNSHOW and any unknown code hide the view with GONE, which also removes it from
            // layout.
            default:
                mes_status.setVisibility(View.GONE);
                break;
        }
    }
}
