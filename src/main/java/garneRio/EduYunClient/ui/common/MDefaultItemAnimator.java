package garneRio.EduYunClient.ui.common;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * The default item animator without the cross-fade of changed rows, so a row refreshed in place
 * does not flicker.
 */
public class MDefaultItemAnimator extends DefaultItemAnimator {

    public MDefaultItemAnimator() {
        setSupportsChangeAnimations(false);
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }
}
