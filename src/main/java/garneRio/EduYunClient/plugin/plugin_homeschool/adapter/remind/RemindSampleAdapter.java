/*
 * Binds a list of remind samples into rows that show a name, an optional child name and a status
 * button. Each row's button takes one of three states, chosen from the sample's read flag and
 * remind count. The listener decides whether child names show and handles taps. The list is held
 * by reference, so callers change the items and then call one of the updateRemindStatus methods to
 * have the rows rebound.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;

/**
 * Read-receipt rows with a remind button: a read row says so; an unread row offers "remind"
 * until it has been reminded 5 times, then only says unread.
 */
public class RemindSampleAdapter<T extends RemindSampleAdapter.RemindSample> extends RecyclerView.Adapter<RemindSampleAdapter.RemindHolder> {
    /**
     * Remind count at which an unread row stops offering the button. A count of 4 still shows
     * remind; a count of 5 or more shows the unread label with no click handler.
     */
    private static final int MAX_REMIND = 5;
    private final Context mContext;
    /**
     * Kept as given, not copied. It may be null, which getItemCount treats as an empty list.
     */
    private final List<T> mList;
    private final RemindSampleListener<T> mListener;

    public RemindSampleAdapter(Context context, List<T> list, RemindSampleListener<T> listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * Rebinds only the remind buttons of every row.
     */
    public void updateRemindStatus() {
        // Marks positions 0 to getItemCount()-1 as changed, so RecyclerView calls onBindViewHolder
        // again for those rows, and each row recomputes its texts and button from the item's
        // current values.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void updateRemindStatus(int position) {
        notifyItemChanged(position);
    }

    @Override
    public RemindHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RemindHolder(LayoutInflater.from(mContext).inflate(R.layout.statistics_fragment_teach_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final RemindHolder holder, int position) {
        final T item = mList.get(position);
        holder.name.setText(item.getRemindName());
        String child = item.getRemindChildName();
        // The child line shows only when a listener exists, that listener asks for child names,
        // and the name is non-empty. The text is still set when the line is hidden.
        boolean showChild = mListener != null && mListener.isShowChildName() && child != null && child.length() > 0;
        holder.childName.setVisibility(showChild ? View.VISIBLE : View.GONE);
        holder.childName.setText(child);
        if (item.isRemindRead()) {
            holder.button.setText(R.string.str_have_see);
            holder.button.setTextColor(Color.BLACK);
            holder.button.setBackgroundColor(0);
            // Click listeners are cleared in both non-remind states because holders are recycled
            // and could still carry the handler bound for an unread row.
            holder.button.setOnClickListener(null);
        } else if (item.getRemindCount() >= MAX_REMIND) {
            holder.button.setText(R.string.str_unread);
            holder.button.setTextColor(Color.BLACK);
            holder.button.setBackgroundResource(R.drawable.defaut_btn_bg);
            holder.button.setOnClickListener(null);
        } else {
            holder.button.setText(R.string.str_remind_see);
            holder.button.setTextColor(Color.WHITE);
            holder.button.setBackgroundResource(R.drawable.orange_btn_bg);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time through getAdapterPosition rather than
                    // taken from the bind position, so it stays correct after inserts or moves. It
                    // can be RecyclerView.NO_POSITION while the row is being removed.
                    if (mListener != null)
                        mListener.onClickRemind(item, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class RemindHolder extends RecyclerView.ViewHolder {
        final TextView name, button, childName;

        RemindHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.StatisticsAct_Teach_List_Name);
            button = (TextView) itemView.findViewById(R.id.StatisticsAct_Teach_List_Btn);
            childName = (TextView) itemView.findViewById(R.id.StatisticsAct_Teach_List_ChildName);
        }
    }

    /**
     * What a row shows: who, for which child, whether read, and how often reminded.
     */
    public interface RemindSample {
        String getRemindName();

        String getRemindChildName();

        boolean isRemindRead();

        int getRemindCount();
    }
}
