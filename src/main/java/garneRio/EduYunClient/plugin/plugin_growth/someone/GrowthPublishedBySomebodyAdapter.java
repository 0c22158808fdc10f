/*
 * Binds one person's growth posts to list rows, putting a date header above the first post of each
 * calendar day, along with the first address recorded for that day. initAddrMap works out those
 * headers into firstDay and dateAddr from the shared growthDatas list, so update must run after
 * that list changes and before rows are redrawn. getView recycles rows through ViewHolder, and
 * loadGrowthItem picks a video, picture, share or plain-text layout from grow_up_type. Each holder
 * registers its video view weakly in videoViews so resume and pause can reach every live video,
 * and row clicks open detail screens with the list's last id.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthSomeoneImageView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.image.ImageViewMult;

/**
 * 成长-该人的全部动态的适配器
 */
class GrowthPublishedBySomebodyAdapter extends BaseAdapter {
    private GrowthPublishedBySomebodyActivity activity;
    /**
     * Held by reference, not copied; the adapter reads it but never adds or removes items, so
     * whoever changes it must then call update.
     */
    private final List<GrowthData> growthDatas;//成长的数据集合
    /**
     * Keyed by the string from MyDateUtils.formatDate; holds the first non-empty address met for
     * that date, in list order.
     */
    private final Map<String, String> dateAddr = new HashMap<>();//给具有某个地址的日期，加上地址。
    /**
     * Stores create_time values, not positions, of the posts that start a day; loadGrowthItem
     * matches rows against it by timestamp.
     */
    private final Set<Long> firstDay = new HashSet<>();//每一天的第一条
    /**
     * Weak references let a holder's video view be collected with its row; cleared entries are
     * pruned during resume and pause.
     */
    private final List<WeakReference<GrowthVideo>> videoViews = new ArrayList<>();//记录所有的视频view，当该界面resume和pause时，调用。
    private long mUidTarget;//用户的id
    /**
     * Fallback image for share rows with no picture url, also handed to the download listener when
     * a share picture is fetched.
     */
    private Drawable shareD;

    GrowthPublishedBySomebodyAdapter(GrowthPublishedBySomebodyActivity activity, long uid, List<GrowthData> growthDatas) {
        this.activity = activity;
        this.mUidTarget = uid;
        this.growthDatas = growthDatas;
        // The header data must exist before the first getView, so it is computed here.
        initAddrMap(); //初始化地址的数组
        shareD = ResourcesUtil.getInstance(activity).getDefaultImgDrawable();
    }

    /**
     * Rebuilds the header maps first, so the redraw triggered by notifyDataSetChanged sees the
     * current list.
     */
    void update() {
        initAddrMap();
        this.notifyDataSetChanged();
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
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets a ViewHolder that caches its child views and wires its click handlers
        // once; recycled rows fetch that holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_growth_published_by_somebody, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);//给这个view一个标记，
        } else {
            holder = (ViewHolder) view.getTag();//找到这个view的标记
        }
        loadGrowthItem(position, holder);
        return view;
    }

    /**
     * True when the shown person is the logged-in user, judged by the uid held in BaseData.
     */
    private boolean isSelf() {
        return mUidTarget == BaseData.getInstance(activity).uid;
    }

    /**
     * 初始化地址的数组
     */
    private void initAddrMap() {
        // Both collections are cleared so that removed posts leave no stale headers behind.
        firstDay.clear();
        dateAddr.clear();
        // Seeding lastDate with today means that, in one's own list, a first post dated today gets
        // no header because its date already matches; for example, own posts dated today, today,
        // yesterday mark only the third.
        String lastDate = MyDateUtils.formatDate(new Date());
        int size = growthDatas.size();
        for (int i = 0; i < size; i++) {
            GrowthData data = growthDatas.get(i);
            try {
//                    计算并缓存每条成长的日期
                String date = MyDateUtils.formatDate(new Date(data.create_time));
                // For another user's list, the first post always starts a day through the else
                // branch, even when it is from today.
                if (isSelf() || i > 0) {
                    if (!date.equals(lastDate)) {//如果不等与上一条成长的日期，则当前条为改日的第一条成长
                        lastDate = date;
                        // Posts with a create_time of zero or less never get a header, though
                        // lastDate still moves to their date.
                        if (data.create_time > 0) {
                            firstDay.add(data.create_time);
                        }
                    }
                } else {
                    if (data.create_time > 0) {
                        firstDay.add(data.create_time);
                    }
                    lastDate = date;
                }
                // Only the first non-empty address per date is kept; later addresses for the same
                // date are skipped.
                if (TextUtils.isEmpty(data.addr) || dateAddr.containsKey(date)) {
                    continue;
                }
                dateAddr.put(date, data.addr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载相册列表条目数据
     */
    private void loadGrowthItem(int position, final ViewHolder holder) {
        // Every view state is set on each bind, because a recycled holder keeps whatever the
        // previous post left visible.
        GrowthData data = getItem(position);
//        计算约定日期布局
        if (firstDay.contains(data.create_time)) {//每一天的第一条前面显示日期，其余的不显示
            if (holder.dayTextView.getVisibility() != View.VISIBLE) {
                holder.dayTextView.setVisibility(View.VISIBLE);
            }
            // Today shows only the today label; yesterday shows its label inside firstDayLayout
            // with no month; older dates show the day number and month.
            if (DateUtils.isToday(data.create_time)) {//今天
                holder.firstDayLayout.setVisibility(View.GONE);
                holder.monthTextView.setVisibility(View.GONE);
                holder.dayTextView.setText(R.string.str_today);

            } else {
                holder.firstDayLayout.setVisibility(View.VISIBLE);
                if (MyDateUtils.afterYesterday(data.create_time)) {
                    holder.monthTextView.setVisibility(View.GONE);
                    holder.dayTextView.setText(R.string.str_yesterday);//昨天

                } else {
                    holder.monthTextView.setVisibility(View.VISIBLE);
                    holder.dayTextView.setText(data.getDay());
                    holder.monthTextView.setText(data.getMonthString(activity));
                }
            }
            // The address is looked up by the same formatted date used in initAddrMap, so it is
            // the day's first address, not necessarily this post's own.
            String fulldate = MyDateUtils.formatDate(new Date(data.create_time));
            if (dateAddr.containsKey(fulldate)) {
                holder.addrTextView.setVisibility(View.VISIBLE);
                holder.addrTextView.setText(dateAddr.get(fulldate));
            } else {
                holder.addrTextView.setVisibility(View.GONE);
            }
        } else {
            // Rows that do not start a day hide the whole header.
            holder.firstDayLayout.setVisibility(View.GONE);
            holder.monthTextView.setVisibility(View.GONE);
            holder.dayTextView.setVisibility(View.GONE);
            holder.addrTextView.setVisibility(View.GONE);
        }
        // The tag hands this post to the layout's click handler in ViewHolder.
        holder.layout.setTag(data);
        // Type 1 is video, 0 is pictures or text, 2 to 4 are shared links, and anything else falls
        // back to old_version_context.
        switch (data.grow_up_type) {
            case 1://视频
                // Each branch sets the background and the children it toggles; the visibility
                // checks call setVisibility only when the state differs.
                holder.layout.setBackgroundColor(0);
                if (holder.contentSingleTextView.getVisibility() != View.GONE) {
                    holder.contentSingleTextView.setVisibility(View.GONE);
                }
                if (holder.imagelayout.getVisibility() != View.VISIBLE) {
                    holder.imagelayout.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(data.context)) {
                    holder.contentTextView.setText(null);
                } else {
                    CharSequence text = CommonUtilsManager.getExpressionString(data.context, holder.contentTextView);//解析表情
                    // The addRule call with 0 below removes vertical centring, which a share row
                    // may have left on these recycled layout params.
                    holder.contentTextView.setText(text);
                    ((RelativeLayout.LayoutParams) holder.contentTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);
                }
                holder.picsCountTextView.setText(null);
                if (holder.shareImg.getVisibility() != View.GONE) {
                    holder.shareImg.setVisibility(View.GONE);
                }
                if (holder.growthImage.getVisibility() != View.GONE) {
                    holder.growthImage.setVisibility(View.GONE);
                }
                if (holder.growthVideo.getVisibility() != View.VISIBLE) {
                    holder.growthVideo.setVisibility(View.VISIBLE);
                }
                // The video view receives the post both for playback and as the tag its click
                // handler reads.
                holder.growthVideo.setGrowthData(data);
                holder.growthVideo.setTag(data);
                break;
            case 0://图片或文字
                // A null picture list counts as zero pictures, which selects the text-only layout.
                int count = (data.pic_url_s == null ? 0 : data.pic_url_s.size());
                if (count == 0) {
                    holder.layout.setBackgroundResource(R.drawable.select_growth_text_single);
                    if (holder.imagelayout.getVisibility() != View.GONE) {
                        holder.imagelayout.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(data.context)) {
                        if (holder.contentSingleTextView.getVisibility() != View.GONE) {
                            holder.contentSingleTextView.setVisibility(View.GONE);
                        }
                    } else {
                        CharSequence text = CommonUtilsManager.getExpressionString(data.context, holder.contentSingleTextView);
                        holder.contentSingleTextView.setText(text);
                        if (holder.contentSingleTextView.getVisibility() != View.VISIBLE) {
                            holder.contentSingleTextView.setVisibility(View.VISIBLE);
                        }
                    } //单独的一行文字
                } else {
                    holder.layout.setBackgroundColor(0);
                    if (holder.imagelayout.getVisibility() != View.VISIBLE) {
                        holder.imagelayout.setVisibility(View.VISIBLE);
                    }
                    if (holder.growthVideo.getVisibility() != View.GONE) {
                        holder.growthVideo.setVisibility(View.GONE);
                    }
                    if (holder.shareImg.getVisibility() != View.GONE) {
                        holder.shareImg.setVisibility(View.GONE);
                    }
                    if (holder.growthImage.getVisibility() != View.VISIBLE) {
                        holder.growthImage.setVisibility(View.VISIBLE);
                    }
                    if (holder.contentSingleTextView.getVisibility() != View.GONE) {
                        holder.contentSingleTextView.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(data.context)) {
                        holder.contentTextView.setText(null);
                    } else {
                        CharSequence text = CommonUtilsManager.getExpressionString(data.context, holder.contentTextView);//解析表情
                        holder.contentTextView.setText(text);
                        ((RelativeLayout.LayoutParams) holder.contentTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    }
                    // The count label appears only for two or more pictures; for example, three
                    // pictures format all_count_z with 3.
                    if (count <= 1) {
                        holder.picsCountTextView.setText(null);
                    } else {
                        holder.picsCountTextView.setText(activity.getString(R.string.all_count_z, count));
                    }
                    holder.growthImage.setGrowthData(data);
                }
                break;
            case 2:
            case 3:
            case 4://分享类型，显示分享图片和标题
                holder.layout.setBackgroundResource(R.drawable.select_growth_text_single);
                if (TextUtils.isEmpty(data.context)) {
                    if (holder.contentSingleTextView.getVisibility() != View.GONE) {
                        holder.contentSingleTextView.setVisibility(View.GONE);
                    }
                } else {
                    CharSequence text = CommonUtilsManager.getExpressionString(data.context, holder.contentSingleTextView);
                    holder.contentSingleTextView.setText(text);
                    if (holder.contentSingleTextView.getVisibility() != View.VISIBLE) {
                        holder.contentSingleTextView.setVisibility(View.VISIBLE);
                    }
                } //单独的一行文字
                if (holder.imagelayout.getVisibility() != View.VISIBLE) {
                    holder.imagelayout.setVisibility(View.VISIBLE);
                }
                if (holder.growthVideo.getVisibility() != View.GONE) {
                    holder.growthVideo.setVisibility(View.GONE);
                }
                if (holder.shareImg.getVisibility() != View.VISIBLE) {
                    holder.shareImg.setVisibility(View.VISIBLE);
                }
                if (holder.growthImage.getVisibility() != View.GONE) {
                    holder.growthImage.setVisibility(View.GONE);
                }
                // The share image's tag remembers the url it was last loaded from: an empty url
                // shows shareD and clears the tag, and an unchanged url skips a repeat download.
                if (TextUtils.isEmpty(data.web_share_pic_url)) {
                    holder.shareImg.setTag(null);
                    holder.shareImg.setImageDrawable(shareD);
                } else if (!data.web_share_pic_url.equals(holder.shareImg.getTag())) {
                    holder.shareImg.setTag(data.web_share_pic_url);
                    FileCacheForImage.DownloadImage(data.web_share_pic_url, holder.shareImg, new FileCacheForImage.SimpleDownCaCheListener(shareD));
                }
                if (TextUtils.isEmpty(data.web_share_title)) {
                    holder.contentTextView.setText(null);
                } else {
                    CharSequence text = CommonUtilsManager.getExpressionString(data.web_share_title, holder.contentTextView);
                    // Share titles are centred vertically, unlike the text on picture and video
                    // rows.
                    holder.contentTextView.setText(text);
                    ((RelativeLayout.LayoutParams) holder.contentTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
                }
                holder.picsCountTextView.setText(null);
                break;
            default:
//                    未知类型，显示旧版本的文字内容
                holder.layout.setBackgroundResource(R.drawable.select_growth_text_single);
                if (holder.imagelayout.getVisibility() != View.GONE) {
                    holder.imagelayout.setVisibility(View.GONE);
                }
                if (holder.contentSingleTextView.getVisibility() != View.VISIBLE) {
                    holder.contentSingleTextView.setVisibility(View.VISIBLE);
                }
                // Only the old text is shown, with the image area hidden.
                holder.contentSingleTextView.setText(data.old_version_context);
                break;
        }
    }

    //返回成长列表中最后一条的id
    private int getlastid() {
        // Delegates to FilterDataUtil for the list's last id, which every detail launch below
        // passes along.
        return FilterDataUtil.getGrowthDatasLastId(growthDatas);
    }

    void resume() {
        // Cleared references are removed and i is stepped back, so the element shifted into slot i
        // is not skipped.
        for (int i = 0; i < videoViews.size(); i++) {
            WeakReference<GrowthVideo> reference = videoViews.get(i);
            GrowthVideo video = reference.get();
            if (video != null) {
                // Only visible videos resume, so a video view hidden by a non-video row stays
                // paused.
                if (video.getVisibility() == View.VISIBLE) {
                    video.resume();
                }
            } else {
                videoViews.remove(i);
                i--;
            }
        }
    }

    void pause() {
        for (int i = 0; i < videoViews.size(); i++) {
            WeakReference<GrowthVideo> reference = videoViews.get(i);
            GrowthVideo video = reference.get();
            if (video != null) {
                // Unlike resume, every live video is paused whatever its visibility.
                video.pause();
            } else {
                videoViews.remove(i);
                i--;
            }
        }
    }

    /**
     * Built once per inflated row; its listeners read the current post from view tags, so they
     * follow whatever post the row is rebound to.
     */
    final class ViewHolder {
        View firstDayLayout;
        TextView dayTextView;//{今天，昨天,几号}
        TextView monthTextView;//月份
        TextView addrTextView;//地址
        GrowthSomeoneImageView growthImage;//图片
        public LinearLayout layout;
        RelativeLayout imagelayout;
        TextView contentTextView;//图片条目的文字内容
        TextView picsCountTextView;//图片的个数
        TextView contentSingleTextView;//不含图片的插入文字
        ImageView shareImg;//分享成长的图片
        GrowthVideo growthVideo;//视频view

        ViewHolder(View view) {
            ResourcesUtil util = ResourcesUtil.getInstance(activity);
            firstDayLayout = view.findViewById(R.id.item_growth_published_by_somebody_firstday_layout);
            dayTextView = (TextView) view.findViewById(R.id.item_growth_published_by_somebody_date_day);
            monthTextView = (TextView) view.findViewById(R.id.item_growth_published_by_somebody_date_month);
            addrTextView = (TextView) view.findViewById(R.id.item_growth_published_by_somebody_address);
            growthImage = (GrowthSomeoneImageView) view.findViewById(R.id.item_growth_published_by_somebody_pics);
            growthImage.setDefaultDrawable(util.getDefaultImgDrawable());
            growthImage.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
                @Override
                public void onClick(ImageViewMult imageViewMult, int index, String imageUrl) {
                    // The tapped index is passed on, so the detail screen opens at that picture.
                    GrowthSomeoneImageView up_img = (GrowthSomeoneImageView) imageViewMult;
                    GrowthData growthData = up_img.getGrowthData();
                    if (growthData != null) {
                        GrowthSomeoneDetailActivity.goDetail(activity, mUidTarget, growthData.id, index, getlastid());
                    }
                }
            });
            layout = (LinearLayout) view.findViewById(R.id.item_growth_published_by_somebody_content_layout);
            layout.setOnClickListener(new UnDoubleClickListener() {

                @Override
                public void onUnDoubleClick(View clicked) {
                    GrowthData data = (GrowthData) clicked.getTag();
                    if (data != null) {
                        // Posts with pictures open the detail screen at picture 0; others open
                        // GrowthDetailActivity with the post under the growth extra.
                        if (data.hasPic()) {//如果还包涵图片,则去查看图片
                            GrowthSomeoneDetailActivity.goDetail(activity, mUidTarget, data.id, 0, getlastid());
                        } else {//这里是非图片的
                            Intent it = new Intent(activity, GrowthDetailActivity.class);
                            it.putExtra("growth", data);
                            activity.startActivity(it);
                        }
                    }
                }
            });
            imagelayout = (RelativeLayout) view.findViewById(R.id.item_growth_published_by_somebody_image_layout);
            contentTextView = (TextView) view.findViewById(R.id.item_growth_published_by_somebody_content_text);
            // Because it is attached as an input filter, DefaultTopicShowInputFilter also applies
            // to the text set later in loadGrowthItem.
            MyTextUtils.addInputFilter(contentTextView, new DefaultTopicShowInputFilter(contentTextView));
            picsCountTextView = (TextView) view.findViewById(R.id.item_growth_published_by_somebody_pics_count);
            contentSingleTextView = (TextView) view.findViewById(R.id.item_growth_published_by_somebody_content_single_text);
            MyTextUtils.addInputFilter(contentSingleTextView, new DefaultTopicShowInputFilter(contentSingleTextView));
            shareImg = (ImageView) view.findViewById(R.id.item_growth_published_by_somebody_share_img);
            growthVideo = (GrowthVideo) view.findViewById(R.id.item_growth_published_by_somebody_video);
            growthVideo.setRadius(util.get_dimen_dp(15));
            growthVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GrowthData data = (GrowthData) v.getTag();
                    if (data != null) {
                        GrowthSomeoneDetailActivity.goDetail(activity, mUidTarget, data.id, 0, getlastid());
                    }
                }
            });
            // Registering at holder creation tracks each video view once, however often its row is
            // rebound.
            videoViews.add(new WeakReference<>(growthVideo));
        }
    }
}
