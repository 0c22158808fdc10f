/*
 * List adapter over the activity's list of show references, with two row kinds. Shows with
 * pic_type 1 get a VideoItemView bound to the entry. Every other entry, including one whose data
 * is null, gets an empty zero-height view, so only videos take space in the list. getVideoCount
 * counts the video entries for the activity's decisions to close.
 */
package garneRio.EduYunClient.plugin.plugin_show.video;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;

public class ShowVideoAdapter extends BaseAdapter {

    private ShowVideoListActivity showVideoListActivity;
    /**
     * Kept by reference, not copied, so changes the activity or ShowDBImpl make to this list
     * appear only after notifyDataSetChanged.
     */
    private final List<ShowDataReference> showDatas;
    private Activity mActivity;
    private Drawable mDrawable;
    private int func_id;
    ShowVideoAdapter(ShowVideoListActivity activity, int func_id,List<ShowDataReference> showDatas){
        showVideoListActivity = activity;
        mActivity = activity;
        this.func_id = func_id;
        this.showDatas = showDatas;
        // Loaded once and given to every VideoItemView this adapter creates.
        mDrawable = activity.getResources().getDrawable(R.drawable.default_head);
    }

    @Override
    public int getItemViewType(int position) {
        // pic_type is returned directly as the view type, so it must be 0 or 1 to fit
        // getViewTypeCount. Entries without data count as type 0 placeholders.
        ShowData showData = getItem(position).getShowData();
        if(showData != null)
            return showData.pic_type;
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return showDatas == null ? 0 : showDatas.size();
    }

    /**
     * Counts entries with data and pic_type 1. For [video, picture, entry with null data] the
     * result is 1.
     */
    public int getVideoCount(){
        if(showDatas == null)
            return 0;
        int i = 0;
        for(ShowDataReference reference : showDatas){
            ShowData showData = reference.getShowData();
            if(showData != null && showData.pic_type == 1)
                i++;
        }
        return i;
    }

    @Override
    public ShowDataReference getItem(int i) {
        return showDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View result;
        if(getItemViewType(i) == 1) {
            VideoItemView itemView;
            // ListView passes back only a convertView recycled from the same view type, so in this
            // branch the cast to VideoItemView holds.
            if (convertView == null) {
                itemView = new VideoItemView(mActivity);
                itemView.setShowVideoListActivity(showVideoListActivity);
                itemView.setHeadDrawable(mDrawable);
                result = itemView;
            } else {
                result = convertView;
                itemView = (VideoItemView) convertView;
            }
            // Reused views are rebound on every call, because a recycled VideoItemView still holds
            // its previous show.
            itemView.setData(getItem(i));
        }else{
            if(convertView == null){
                result = new View(mActivity);
                // A height of 0 hides non-video rows while keeping list positions equal to
                // positions in the shared list.
                result.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));
            }else{
                result = convertView;
            }
        }
        return result;
    }

}
