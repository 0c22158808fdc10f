/*
 * Backs a list of education news items, where each row shows a title, a read count, a relative
 * send time and, when there is one, the first image's thumbnail. Rows are recycled through a
 * ViewHolder kept in the row's tag. The holder also records the entity currently bound, so the
 * click handler installed once per inflated row always acts on the latest item. A click raises the
 * item's browse count locally and opens the item through SkipActivityUtil.
 */
package garneRio.EduYunClient.ui.home.msg;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.databinding.ItemHomeEdunewsBinding;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.SkipActivityUtil;

public class HomeEduNewsAdapter extends BaseAdapter {
    private Activity context;
    private List<HomePageResult> infoList;
    private Drawable drawable;

    public HomeEduNewsAdapter(Activity activity) {
        context = activity;
        // Placeholder image loaded once here and passed to every thumbnail load in getView.
        drawable = activity.getResources().getDrawable(R.drawable.home_new_pic);
    }

    public void setInfoList(List<HomePageResult> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Until setInfoList supplies a list, the adapter reports no rows, so getItem is never
        // reached with a null list.
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public HomePageResult getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            ItemHomeEdunewsBinding binding = ItemHomeEdunewsBinding.inflate(LayoutInflater.from(context), parent, false);
            convertView = binding.getRoot();
            holder = new ViewHolder();
            holder.binding = binding;
            convertView.setTag(holder);
            // Installed only when a row is first inflated. It reads the holder back from the
            // view's tag instead of capturing position, because the same view is rebound to other
            // items as the list scrolls.
            convertView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    ViewHolder tag = (ViewHolder) v.getTag();
                    if (tag == null || tag.entity == null)
                        return;
                    // The count is raised in the entity itself, not just on screen, so a later
                    // rebind keeps it: a row showing 12 reads 13 after a click, and still 13 after
                    // scrolling away and back.
                    int num = tag.entity.browse_count + 1;
                    tag.entity.browse_count = num;
                    tag.binding.count.setText(context.getString(R.string.read_person_with_count, num));
                    SkipActivityUtil.startModuleWithHomePage(context, -249, tag.entity);
                }
            });
        } else
            holder = (ViewHolder) convertView.getTag();
        HomePageResult result = getItem(position);
        // Must be refreshed on every bind, since the click handler relies on it to know which item
        // the recycled row now shows.
        holder.entity = result;
        holder.binding.title.setText(result.title);
        holder.binding.count.setText(context.getString(R.string.read_person_with_count, result.browse_count));
        // Time and image are always reset, because a recycled row would otherwise keep the
        // previous item's values.
        if (result.send_time == null)
            holder.binding.time.setText("");
        else
            holder.binding.time.setText(GrowthDateUtils.getGrowthListDateString(context, result.send_time.getTime()));
        String imgUrl = null;
        if (result.imgs != null && !result.imgs.isEmpty())
            imgUrl = result.imgs.get(0).thumbnail_img;
        if (TextUtils.isEmpty(imgUrl)) {
            // A recycled row may have shown an image before, so the layout is hidden and the image
            // view's tag cleared.
            holder.binding.imgLayout.setVisibility(View.GONE);
            holder.binding.img.setTag(null);
        } else {
            holder.binding.imgLayout.setVisibility(View.VISIBLE);
            FileCacheForImage.setImageUrl(holder.binding.img, imgUrl, drawable);
        }
        return convertView;
    }

    static class ViewHolder {
        ItemHomeEdunewsBinding binding;
        HomePageResult entity;
    }
}
