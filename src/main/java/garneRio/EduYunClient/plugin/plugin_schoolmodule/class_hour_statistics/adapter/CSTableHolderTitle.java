/*
 * Header row of a table group. It shows a title string chosen from the row's type and rounds two
 * corners of the table_text_round frame by common_dp_5.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailTable;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class CSTableHolderTitle extends CSTableHolder {
    private TextView title;
    CSTableHolderTitle(View view, boolean canEdit) {
        super(view,canEdit);
        title = view.findViewById(R.id.table_name_text);
        // The radius is read from resources once per holder rather than on every bind.
        float radius_top = mContext.getResources().getDimension(R.dimen.common_dp_5);
        ((RoundFrameLayout) view.findViewById(R.id.table_text_round)).setRoundRadius(radius_top,0,radius_top,0,false);
    }

    @Override
    public void setTable(CSDetailTable table, boolean last) {
        super.setTable(table, last);
        // Types 3, 1, 4 and 2 each set their own string. Any other type leaves the text from the
        // holder's previous binding in place.
        switch (table.type){
            case 3:
                title.setText(R.string.class_hour_fact);
                break;
            case 1:
                title.setText(R.string.class_hour_to_leave_d);
                break;
            case 4:
                title.setText(R.string.str_other);
                break;
            case 2:
                title.setText(R.string.class_hour_replace);
                break;
        }
    }
}
