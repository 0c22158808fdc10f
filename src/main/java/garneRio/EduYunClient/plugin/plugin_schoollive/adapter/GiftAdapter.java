/*
 * Pages a gift list across a ViewPager, eight gifts per page in two rows of four, inflating fresh
 * views for each page. Each gift cell reads its image from a local cache path derived from the
 * gift's pic, shows it as an animated GIF or a decoded bitmap, and reports clicks to the
 * registered OnItemClickListener. Building the cell for the first gift also reports that gift to
 * the listener without any click, so a listener set after page 0 is built misses that report.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.GifImageView;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.LocalCacheUtil;

/**
 * 礼物列表适配器
 */

public class GiftAdapter extends PagerAdapter {
    private List<GiftEntity.Gift> gifts;
    private static final int ROW_SIZE = 4;//每行个数
    private static final int PAGER_SIZE = 8;//每页个数
    private LayoutInflater inflater;
    public Context context;
    private OnItemClickListener listener;

    public GiftAdapter(Context context, List<GiftEntity.Gift> gifts) {
        this.context = context;
        this.gifts = gifts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (gifts == null) return 0;
        // The page count is the gift count divided by 8, rounded up: 16 gifts give 2 pages, 17
        // give 3, and 0 gives 0.
        return gifts.size() % PAGER_SIZE == 0 ? (gifts.size() / PAGER_SIZE) : (gifts.size() / PAGER_SIZE + 1);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_gift_vp, null);
        LinearLayout ll_top = (LinearLayout) view.findViewById(R.id.ll_container_top);
        LinearLayout ll_bottom = (LinearLayout) view.findViewById(R.id.ll_container_bottom);
        // Every branch puts indices start to start + 3 in the top row and the rest in the bottom
        // row. Only the last page of a list whose size is not a multiple of 8 stops at the end of
        // the list: with 10 gifts, page 1 starts at 8 and puts gifts 8 and 9 in the top row,
        // leaving the bottom row empty.
        if (gifts.size() % PAGER_SIZE == 0) {//正好能整除
            int start = position * PAGER_SIZE;
            for (int i = start; i < (position + 1) * PAGER_SIZE; i++) {//初始偏移量+页的数量
                if (i < (start + ROW_SIZE)) {//前4个
                    ll_top.addView(getView(ll_top, i));
                } else {//第二个4个装到第二个linearlayout
                    ll_bottom.addView(getView(ll_bottom, i));
                }
            }
        } else if (position >= gifts.size() / PAGER_SIZE) {//最后一页
            int start = position * PAGER_SIZE;
            for (int i = start; i < gifts.size(); i++) {
                if (i < (start + ROW_SIZE)) {//前4个
                    ll_top.addView(getView(ll_top, i));
                } else {//第二个4个装到第二个linearlayout
                    ll_bottom.addView(getView(ll_bottom, i));
                }
            }
        } else {//不是最后一页
            int start = position * PAGER_SIZE;
            for (int i = start; i < (position + 1) * PAGER_SIZE; i++) {//初始偏移量+页的数量
                if (i < (start + ROW_SIZE)) {//前4个
                    ll_top.addView(getView(ll_top, i));
                } else {//第二个4个装到第二个linearlayout
                    ll_bottom.addView(getView(ll_bottom, i));
                }
            }
        }
        container.addView(view);
        return view;
    }

    private View getView(LinearLayout container, final int position) {
        final GiftEntity.Gift gift = gifts.get(position);
        View convertView = inflater.inflate(R.layout.item_child_gift, container, false);
        GifImageView iv_gift = (GifImageView) convertView.findViewById(R.id.iv_one);
        TextView tv_cost = (TextView) convertView.findViewById(R.id.tv_integration_one);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name_one);

        // The cached file, named as SchoolLiveHomeActivity saves it.
        String child = LocalCacheUtil.getGiftImagePath(context, gift.pic);
        // A pic ending in gif becomes an animated GifDrawable. If the file cannot be read, the
        // cell is left without an image.
        if (gift.pic.endsWith("gif")) {
            try {
                iv_gift.setImageDrawable(new GifDrawable(child));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Bitmap bitmap= FileCacheForImage.decodeStream(child,1);
            iv_gift.setImageBitmap(bitmap);
        }
        tv_cost.setText(gift.cost);
        tv_name.setText(gift.name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(gift, v);
            }
        });
        // Index 0 is the first gift of the whole list, so this fires only while page 0 is being
        // built, and again each time that page is re-created.
        if (position == 0) {
            if (listener != null)
                listener.onClick(gift, convertView);
        }
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are not reused; instantiateItem inflates a new page every time.
        container.removeView((View) object);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(GiftEntity.Gift data, View itemView);
    }
}
