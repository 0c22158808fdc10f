/*
 * Renders a list of SDEnum rows, each with a name and a checkbox icon, and keeps checked ids in a
 * Set<Long> that the caller passes in and still holds, so selection changes reach the caller
 * directly. A null set makes the list read-only: icons are hidden, rows take no clicks, and
 * selectedAll and cancelAll return at once. Tapping a row toggles its id and redraws its icon
 * before telling the listener. The bulk methods change the set, then post a Boolean payload that
 * the payload bind turns into an icon swap.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;

public class SelectDailyTimeAdapter extends RecyclerView.Adapter<SelectDailyTimeAdapter.SelectDailyTimeHolder> {

    private final List<SDEnum> dailyTypeslist;
    /**
     * This is the same Set object the constructor received; the adapter adds and removes ids in
     * it, and null means selection is off.
     */
    private final Set<Long> selectSet;

    private Activity mActivity;
    private onDailyTimeClickListener clickListener;

    public SelectDailyTimeAdapter(Activity activity, onDailyTimeClickListener onDailyTimeClickListener, Set<Long> selectSet, List<SDEnum> dailyTypeslist) {
        this.mActivity = activity;
        this.clickListener = onDailyTimeClickListener;
        this.selectSet = selectSet;
        this.dailyTypeslist = dailyTypeslist;
    }

    @Override
    public SelectDailyTimeHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity)
                .inflate(R.layout.activity_select_attmovedaily_time_item, parent, false);
        return new SelectDailyTimeHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectDailyTimeHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object item : payloads) {
                if (item instanceof Boolean) {
                    updateSelected(holder, (Boolean)item);
                }
            }
        }
    }

    private void updateSelected(SelectDailyTimeHolder holder, boolean bool) {
        holder.select_icon.setImageResource(bool ? R.drawable.checkbox_rect_60_on : R.drawable.checkbox_rect_60_off);
    }

    public void selectedAll() {
        if (selectSet == null)
            return;
        for (SDEnum sDEnum : dailyTypeslist) {
            selectSet.add(sDEnum.id);
        }
        // Adding to a Set skips ids already present; the true payload lets each row swap its icon
        // without rebinding its text.
        notifyItemRangeChanged(0, getItemCount(), true);
    }

    public void cancelAll() {
        if (selectSet == null)
            return;
        selectSet.clear();
        notifyItemRangeChanged(0, getItemCount(), false);
    }

    @Override
    public void onBindViewHolder(SelectDailyTimeHolder holder, int position) {
        final SDEnum item = dailyTypeslist.get(position);
        holder.dailyType = item;
        holder.tv_attdaily_time_item.setText(item.name);
        // Checked state is read from the set on each full bind, so recycled holders show the state
        // of their new item.
        updateSelected(holder, selectSet != null && selectSet.contains(item.id));
    }

    @Override
    public int getItemCount() {
        return dailyTypeslist.size();
    }


    class SelectDailyTimeHolder extends RecyclerView.ViewHolder {

        ImageView select_icon;
        TextView tv_attdaily_time_item;
        SDEnum dailyType;

        SelectDailyTimeHolder(View itemView) {
            super(itemView);
            // The click listener is attached only when a set exists; selectSet is final, so this
            // choice holds for the adapter's life.
            if (selectSet != null)
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dailyType stays null until the holder's first bind.
                        if (dailyType == null) {
                            return;
                        }
                        final SDEnum value = dailyType;
                        if (selectSet.contains(value.id)) {
                            selectSet.remove(value.id);
                            updateSelected(SelectDailyTimeHolder.this, false);
                        } else {
                            selectSet.add(value.id);
                            updateSelected(SelectDailyTimeHolder.this, true);
                        }
                        if (clickListener != null) {
                            // The set and icon are already updated here, so the listener sees the
                            // new state.
                            clickListener.onDailyTimeClick(getLayoutPosition(), value);
                        }
                    }
                });
            select_icon = itemView.findViewById(R.id.iv_attdaily_time_item);
            select_icon.setVisibility(selectSet == null ? View.GONE : View.VISIBLE);
            tv_attdaily_time_item = itemView.findViewById(R.id.tv_attdaily_time_item);
        }

    }

    public interface onDailyTimeClickListener {
        void onDailyTimeClick(int pos, SDEnum daily_type);
    }

}
