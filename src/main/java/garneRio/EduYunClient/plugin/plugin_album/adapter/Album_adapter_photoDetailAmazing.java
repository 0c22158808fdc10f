/*
 * Shows liker avatars in a grid capped at MAX_SHOW_NUM cells, each sized size by size. When there
 * are more likes than the cap, the last cell becomes a "more" button that passes the full list to
 * the activity's goGrowthLike. Tapping an avatar opens that user's center page.
 */
package garneRio.EduYunClient.plugin.plugin_album.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoDetail;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 相册图片点赞列表 adapter
 */

public class Album_adapter_photoDetailAmazing extends BaseAdapter {

    final static int MAX_SHOW_NUM = 35;
    private final List<AmazingData> mList;
    private Activity mContext;
    private Album_activity_photoDetail mActivity_photoDetail;
    private LayoutInflater mInflater;
    int size;// 头像的大小

    public Album_adapter_photoDetailAmazing(Album_activity_photoDetail photoDetail, Activity context, List<AmazingData> list, int size){
        this.mContext = context;
        this.mActivity_photoDetail = photoDetail;
        mInflater = LayoutInflater.from(context);
        this.size = size;
        mList = list;
    }

    @Override
    public int getCount() {
        // The grid never shows more than 35 cells, however long the list is.
        return Math.min(mList.size(), MAX_SHOW_NUM);
    }

    /**
     * Returns true when the list has 35 or fewer entries. For example, 36 likes gives a count of
     * 35 and false, so cell 34 becomes "more" and only 34 avatars show; exactly 35 likes shows all
     * 35 avatars.
     */
    public boolean showAll(){
        return (getCount() < MAX_SHOW_NUM || MAX_SHOW_NUM == mList.size());
    }

    @Override
    public AmazingData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_growth_detail_amaze_avatar, parent, false);
            // Each cell is forced square at the given avatar size.
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            holder.more = (TextView) convertView.findViewById(R.id.item_more);
            // Attached once per inflated view; it passes the whole uncapped list.
            holder.more.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mActivity_photoDetail.goGrowthLike(mList);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the last cell, and only when the list overflows the cap, shows "more" in place of
        // an avatar.
        if( !showAll() && getCount() - 1 == position){
            holder.more.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
        }else{
            holder.more.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);

            AmazingData amazingData = getItem(position);
            if (TextUtils.isEmpty(amazingData.img_thumbnail)) {
                holder.image.setTag(null);
                holder.image.setImageResource(R.drawable.default_head);
            } else {
                // The image tag remembers the URL last requested, so rebinding the same avatar
                // skips a new download.
                String shownThumbnail = (String) holder.image.getTag();
                if (TextUtils.isEmpty(shownThumbnail) || !shownThumbnail.equals(amazingData.img_thumbnail)) {
                    holder.image.setTag(amazingData.img_thumbnail);
                    Drawable error = mContext.getResources().getDrawable(R.drawable.default_head);
                    FileCacheForImage.DownloadImage(amazingData.img_thumbnail, holder.image,
                            new FileCacheForImage.SimpleDownCaCheListener(error, error));
                }
            }

            // Recreated on each bind so the tap opens the user bound to this cell now, not the one
            // from before recycling.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HostImpl.getHostInterface(mContext).goUserCenterActivity(mContext, amazingData.uid);
                }
            });
        }

        return convertView;
    }

    final class ViewHolder {
        ImageView image;
        TextView more;
    }
}
