/*
 * Binds a list of SchoolLive items to RecyclerView rows showing a live marker, avatar, cover,
 * title with topic tags highlighted, nickname and view count. Each holder keeps the item it last
 * bound in mLive, which both its click handler and its view-count callback read. A tap opens the
 * audience screen for a live item and playback for any other type. Every holder registers itself
 * with SchoolLiveUtils when created and unregisters in finalize, so a recorded item's count can
 * change on screen without a rebind.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLivePlayBackActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 校园直播首页列表 Adapter
 */
public class LiveAdpater extends RecyclerView.Adapter<LiveAdpater.LiveHolder> {

    private final List<SchoolLive> list;
    private Activity mContext;
    private LayoutInflater mInflater;
    private Drawable headDrawable;
    private Drawable coverDrawable;

    public LiveAdpater(Activity context,List<SchoolLive> list){
        this.list = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Placeholder drawables are loaded once here and shared by every holder, both as the
        // fallback for an empty URL and as the image passed to the download listener.
        headDrawable = mContext.getResources().getDrawable(R.drawable.care_default_head);
        coverDrawable = mContext.getResources().getDrawable(R.drawable.img_default);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getLastId also sees zero items.
        return list == null ? 0:list.size();
    }

    @Override
    public void onBindViewHolder(LiveHolder holder, int position) {
        holder.setContent(list.get(position));
    }

    @Override
    public LiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.schoollive_home_listitem,parent,false);
        return new LiveHolder(view);
    }

    /**
     * Returns the order_id of the last item, or 0 when there are none; for items with order ids 9,
     * 7, 5 the result is 5.
     */
    public int getLastId(){
        int orderId = 0;
        int count = getItemCount();
        if(count>0){
            orderId = list.get(count-1).order_id;
        }
        return orderId;
    }

    class LiveHolder extends RecyclerView.ViewHolder implements SchoolLiveUtils.onRecordLiveViewCountListener{
        private CircleImageView head_portrait;
        private ImageView iv_cover;
        private TextView live_name;//直播名称
        private TextView nick_name;//昵称
        private View live_state;
        private TextView live_permissions;//观看人数
        /**
         * Item bound most recently; stays null until the first setContent, and until then clicks
         * and count updates do nothing.
         */
        private SchoolLive mLive;

        LiveHolder(View itemView) {
            super(itemView);
            live_state = itemView.findViewById(R.id.live_state);
            live_name = (TextView)itemView.findViewById(R.id.live_name);
            nick_name = (TextView)itemView.findViewById(R.id.nick_name);
            live_permissions = (TextView)itemView.findViewById(R.id.live_permissions);
            head_portrait = (CircleImageView)itemView.findViewById(R.id.head_portrait);
            iv_cover = (ImageView)itemView.findViewById(R.id.cover);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // live_type is read at tap time, so the branch follows the item currently
                    // bound to this recycled holder.
                    if(mLive!=null){
                        if(mLive.live_type == SchoolLive.LIVE_TYPE_LIVING){
                            LivingAudienceActivity.goLivingAudience(mContext,mLive.live_id);
                        }else{
                            SchoolLivePlayBackActivity.palyBack(mContext,mLive);
                        }
                    }
                }
            });
            // Every holder created registers here, and removal happens only in finalize.
            SchoolLiveUtils.addOnRecordLiveViewCountListener(this);
        }

        @Override
        protected void finalize() throws Throwable {
            SchoolLiveUtils.removeOnRecordLiveViewCountListener(this);
            super.finalize();
        }

        public void setContent(SchoolLive themeData){
            this.mLive = themeData;
            if(themeData.live_type == SchoolLive.LIVE_TYPE_LIVING){
                live_state.setVisibility(View.VISIBLE);
            }else{
                live_state.setVisibility(View.GONE);
            }
            // The view's tag remembers the URL already requested, so rebinding the same item skips
            // a second download; clearing it for an empty URL lets a later non-empty URL load
            // again.
            if(TextUtils.isEmpty(themeData.img_thumbnail)){
                head_portrait.setTag(null);
                head_portrait.setImageDrawable(headDrawable);
            }else if(!themeData.img_thumbnail.equals(head_portrait.getTag())){
                head_portrait.setTag(themeData.img_thumbnail);
                FileCacheForImage.DownloadImage(themeData.img_thumbnail, head_portrait,new FileCacheForImage.SimpleDownCaCheListener(headDrawable));
            }
            if(TextUtils.isEmpty(themeData.cover)){
                iv_cover.setTag(null);
                iv_cover.setImageDrawable(coverDrawable);
            }else if(!themeData.cover.equals(iv_cover.getTag())){
                iv_cover.setTag(themeData.cover);
                FileCacheForImage.DownloadImage(themeData.cover, iv_cover,new FileCacheForImage.SimpleDownCaCheListener(coverDrawable));
            }

            // Each topic becomes "#name#" and every start offset of live_name is tested
            // case-sensitively, so repeated and overlapping matches are all colored; for "Go #art#
            // now" and topic "art", the match at offset 3 colors offsets 3 to 8.
            List<TopicBean> topicBeans = HostImpl.getHostInterface(mContext).getTopicBeans();
            if(topicBeans.size()>0){
                SpannableStringBuilder builder = new SpannableStringBuilder(themeData.live_name);
                for(TopicBean topicBean : topicBeans){
                    String topic = String.format("#%s#",topicBean.getTopicName());
                    for(int i=0;i<themeData.live_name.length();i++){
                        if(themeData.live_name.regionMatches(false,i,topic,0,topic.length())){
                            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange)),i,i+topic.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                live_name.setText(builder);
            }else{
                live_name.setText(themeData.live_name);
            }
            nick_name.setText(themeData.nick_name);
            live_permissions.setText(String.valueOf(themeData.view_count));
        }

        @Override
        public void onRecordLiveViewCount(int live_id, int view_count) {
            // Only recorded items with the same live_id react; mLive.view_count is updated as
            // well, so a later rebind of this item shows the new count.
            if(mLive != null && mLive.live_id == live_id && mLive.live_type == SchoolLive.LIVE_TYPE_RECORED){
                mLive.view_count = view_count;
                live_permissions.setText(String.valueOf(mLive.view_count));
            }
        }
    }
}
