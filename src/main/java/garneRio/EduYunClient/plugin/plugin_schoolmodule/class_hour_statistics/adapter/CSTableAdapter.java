/*
 * Feeds a RecyclerView a flat list of CSDetailTable rows. A row with id 0 starts a group and is
 * drawn as a title, a CSDetailOtherTable row gets the six-field layout, and any other row gets the
 * three-field layout. getItemViewType picks the type, and onCreateViewHolder inflates the matching
 * holder with the shared canEdit flag. onBindViewHolder then hands each holder its row plus
 * whether that row closes its group.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailOtherTable;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailTable;

public class CSTableAdapter extends RecyclerView.Adapter<CSTableHolder> {
    private final List<CSDetailTable> tabels;
    //是否可编辑
    private boolean canEdit;

    private static final int TABLE_TYPE_TITLE = 0;
    private static final int TABLE_TYPE_ITEM = 1;
    private static final int TABLE_TYPE_OTHER = 2;

    public CSTableAdapter(List<CSDetailTable> tabels, boolean canEdit) {
        this.tabels = tabels;
        this.canEdit = canEdit;
    }

    @Override
    public CSTableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder receives canEdit when it is created and keeps that value for as long as it
        // is reused.
        if (viewType == TABLE_TYPE_TITLE) {
            return new CSTableHolderTitle(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cs_detail_table_item_title, parent, false),canEdit);
        }
        else if (viewType == TABLE_TYPE_ITEM) {
            return new CSTableHolderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cs_detail_table_item_mcn, parent, false),canEdit);
        }
        else {
            return new CSTableHolderOther(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cs_detail_table_item_o, parent, false),canEdit);
        }
    }

    @Override
    public void onBindViewHolder(CSTableHolder holder, int position) {
        // The flag is true for the final row or when the next row is a title, and the ||
        // short-circuit keeps get(position + 1) from running past the end. For rows [title, item,
        // item, title, other], positions 2 and 4 get true.
        holder.setTable(tabels.get(position),position==getItemCount()-1||tabels.get(position+1).id==0);
    }

    @Override
    public int getItemCount() {
        return tabels.size();
    }

    @Override
    public int getItemViewType(int position) {
        CSDetailTable table = tabels.get(position);
        // The id test comes first, so a CSDetailOtherTable with id 0 is still shown as a title.
        if (table.id == 0) {
            return TABLE_TYPE_TITLE;
        } else if (table instanceof CSDetailOtherTable) {
            return TABLE_TYPE_OTHER;
        } else {
            return TABLE_TYPE_ITEM;
        }
    }

}
