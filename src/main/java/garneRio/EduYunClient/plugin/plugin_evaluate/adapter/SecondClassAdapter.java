/*
 * A ListView adapter that shows the name of each SDEnum and, when highlighting is on, colours
 * orange the entry whose id equals the selected id. Views are reused through a ViewHolder stored
 * in each row's tag.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;

public class SecondClassAdapter extends BaseAdapter {

    private Context context;
    private List<SDEnum> list;
    /**
     * Compared with each entry's id using equals, so a null here matches no entry.
     */
    private Long selectId;


    public void setSelecteId(Long id) {
        this.selectId = id;
    }

    /**
     * When false, every row is drawn black whatever selectId holds.
     */
    public void setSelectId1(boolean one) {
        this.selectId1 = one;
    }

    private boolean selectId1;


    public SecondClassAdapter(Context context, List<SDEnum> list, boolean one, Long selectId) {
        this.context = context;
        this.list = list;
        this.selectId = selectId;
        selectId1 = one;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Callers get null here and 0 from getItemId, so lookups by position must go to the list
        // itself.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder = null;
        Long sdEnum = list.get(position).id;
        // A row is inflated only when no recycled view is passed in; otherwise its holder is taken
        // back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.right_listview_item, arg2, false);
            holder.nameTV = (TextView) view.findViewById(R.id.right_item_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both colours are set explicitly because a recycled view may still carry the previous
        // row's colour, e.g. with selectId 12 only the entry with id 12 turns orange.
        if(selectId1){
            if (sdEnum.equals(selectId)) {
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.orange_button_normal));
            } else {
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.common_text_black_color));
            }
        }else {
            holder.nameTV.setTextColor(context.getResources().getColor(R.color.common_text_black_color));
        }

        holder.nameTV.setText(list.get(position).name);
        return view;
    }

    private class ViewHolder {
        TextView nameTV;
    }
}
