package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.view.View;

/**
 * A value row of a class-hour table (under its title row). The last row of a table gets a gap
 * under it, so the next table's title stands apart.
 */
public abstract class CSTableHolderContent extends CSTableHolder {
    private final int mBottomGap;

    CSTableHolderContent(View itemView, boolean canEdit) {
        super(itemView, canEdit);
        mBottomGap = (int) (12 * itemView.getResources().getDisplayMetrics().density);
    }

    @Override
    public void checkBottom(boolean last) {
        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), last ? mBottomGap : 0);
    }
}
