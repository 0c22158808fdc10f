/*
 * Backs a ListView of growth entries: each row is a GrowthListItem stored in its row view's tag
 * and re-bound with the entry and its position. Every GrowthListItem receives the same
 * RecyclerView pool, so whatever RecyclerViews they use draw on one set of spare views.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthListItem;
import garneRio.EduYunClient.support.bean.growth.GrowthData;

public class GrowthAdapter extends BaseAdapter {

    private GrowthActivity growthActivity;
    private final List<GrowthData> growthDatas;
    /**
     * Created once per adapter and handed to every GrowthListItem, so all rows share the same
     * spare views.
     */
    private final RecyclerView.RecycledViewPool mRecycledViewPool = new RecyclerView.RecycledViewPool();

    GrowthAdapter(GrowthActivity act,List<GrowthData> growthDatas){
        growthActivity = act;
        this.growthDatas = growthDatas;
        // Keeps up to 30 spare views of view type 0 rather than the pool's default cap of 5.
        mRecycledViewPool.setMaxRecycledViews(0, 30);
    }

    @Override
    public int getCount() {
        return growthDatas.size();
    }

    @Override
    public GrowthData getItem(int position) {
        return growthDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the entry's own id rather than its position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrowthListItem item;
        // On the first use of a row view, its GrowthListItem is built and stored in the tag.
        // Recycled views get the item back from the tag, so setData always runs on the item that
        // owns convertView.
        if (convertView == null){
            item = new GrowthListItem(growthActivity,parent,mRecycledViewPool);
            convertView = item.getView();
            convertView.setTag(item);
        } else{
            item = (GrowthListItem)convertView.getTag();
        }
        item.setData(getItem(position),position);
        return convertView;
    }
}
