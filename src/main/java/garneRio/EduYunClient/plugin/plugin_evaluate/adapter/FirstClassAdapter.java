/*
 * Drives the left-hand category column of a two-column major picker, one row per MajorEnum showing
 * its name. It tracks two separate indices set from outside: selectedPosition chooses the orange
 * or black text color, and selectPosition chooses the white or body-colored background. A caller
 * normally sets both and then refreshes the list, since the adapter does not notify by itself.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibFilterResult;

public class FirstClassAdapter extends BaseAdapter {


    /**
     * Row whose text is drawn orange; it starts at 0, so the first row is highlighted until this
     * is set.
     */
    private int selectedPosition;
    /**
     * Row with the white background; other rows use the body background color.
     */
    private  int selectPosition=0;
    private List<MajorLibFilterResult.MajorEnum> list;
    private Context context;

    public FirstClassAdapter(Context context, List<MajorLibFilterResult.MajorEnum> list){
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.left_listview_item, parent, false);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.left_item_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The two checks are exact opposites, so every row gets a color set and a recycled view
        // never keeps a stale one.
        if(position==selectedPosition){
            holder.nameTV.setTextColor(context.getResources().getColor(R.color.orange_button_normal));
        }
        if(position!=selectedPosition){
            holder.nameTV.setTextColor(context.getResources().getColor(R.color.common_text_black_color));
        }

        // Background follows selectPosition, which is independent of the text-color index above.
        if (position == selectPosition) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundResource(R.color.app_body_background);
        }
        holder.nameTV.setText(list.get(position).name);
        // Both branches clear every compound drawable, so no row shows an icon whatever its
        // major_s holds.
        if(list.get(position).name!=null&&list.get(position).major_s.size()>0){
            holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else {
            holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * An argument of 0 is stored as 1, so setSelectPosition(0) makes row 1 the white one and row 0
     * can never be chosen this way; any other value is stored unchanged.
     */
    public void setSelectPosition(int selectPosition) {
        if(0 == selectPosition){
            selectPosition = 1;
        }
        this.selectPosition=selectPosition;
    }

    public int getSelectPosition(){
        return selectPosition;
    }

    private class ViewHolder {
        private TextView nameTV;
    }
}
