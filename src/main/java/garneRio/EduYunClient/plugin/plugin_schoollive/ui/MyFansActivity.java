/*
 * Lists the user's followers in a paged RecyclerView and lets the user follow back or unfollow
 * from each row. Pages come from MyFans.getFan with an order-id cursor, where 0 requests the first
 * page. A first-page answer replaces fanList, and later answers are appended. Each loaded follower
 * is also indexed by uid in fansArray, so when SchoolLiveUtils reports a follow change through
 * onSetConcern, the activity updates that object's is_concerned and asks the adapter for a
 * payload-only rebind. The inner adapter and view holder read fanList directly and redraw just the
 * follow icon for such partial updates.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyFans;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class MyFansActivity extends BaseTitleActivity implements SchoolLiveUtils.onSetConcernListener {

    /**
     * Shared with the inner adapter, which reads it by position, so every change made here is
     * paired with a notify call.
     */
    private final List<MyFans> fanList = new ArrayList<>();
    /**
     * Maps uid to loaded follower, and is cleared on each first-page answer so old uids cannot
     * match.
     */
    private final LongSparseArray<MyFans> fansArray = new LongSparseArray<>();
    private XRefreshView myfans_xRefreshView;
    private MyFansAdpater myFansAdpater;
    private View nodata;
    /**
     * Placeholder head shown when a follower has no thumbnail, and also passed to the image
     * download as its fallback.
     */
    private Drawable mDrawable;



    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_my_fans);
        setDefaultBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans_list);
        initView();
        SchoolLiveUtils.addOnSetConcernListener(this);
        showLoad();
        getMyFans(0);
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so no follow callback reaches a destroyed activity.
        SchoolLiveUtils.removeOnSetConcernListener(this);
        super.onDestroy();
    }

    private void initView() {
        mDrawable = getResources().getDrawable(R.drawable.care_default_head);

        myfans_xRefreshView = (XRefreshView) findViewById(R.id.myfans_xRefreshView);

        myfans_xRefreshView.setPullRefreshEnable(true);
        myfans_xRefreshView.setPullLoadEnable(true);//上啦
        myfans_xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        myfans_xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        myfans_xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getMyFans(0);
            }

            @Override
            public void onLoadMore() {
                // The cursor is the order_id of the last loaded follower; with 3 rows the value
                // comes from index 2, and with no rows it stays 0, which asks for the first page
                // again.
                int last_order = 0;
                int lastIndex = fanList.size() - 1;
                if (lastIndex >= 0) {
                    last_order = fanList.get(lastIndex).order_id;
                }
                getMyFans(last_order);

            }
        });


        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.myfans_recyclerView);
        myfans_xRefreshView.setNestedScrollView(mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mRecyclerView.setAdapter(myFansAdpater = new MyFansAdpater());
        nodata = findViewById(R.id.ll_no_info);

    }

    private void getMyFans(int last_orderid) {
        MyFans.getFan(this, last_orderid, "", new MyFans.onFanListener() {
            @Override
            public void onFan(List<MyFans> fans, int orderid, String message) {
                dismissLoad();
                // An orderid of 0 marks a first-page answer, which ends the pull-to-refresh.
                if (orderid == 0) {
                    myfans_xRefreshView.stopRefresh();
                }
                if (fans != null) {
                    int listLength = fans.size();
                    // A page shorter than PAGE_SIZE marks the list as complete, so pull-up stops
                    // asking for more.
                    myfans_xRefreshView.loadCompleted(listLength < MyFans.PAGE_SIZE);
                    if (orderid == 0) {
                        fansArray.clear();
                        RecyclerUtil.updateRecycler(myFansAdpater,fanList, fans,nodata);
                    } else if (listLength > 0) {
                        // The insert starts at the old size, so 8 rows plus 4 new ones notifies
                        // positions 8 to 11; an empty later page changes nothing.
                        int start = fanList.size();
                        fanList.addAll(fans);
                        myFansAdpater.notifyItemRangeInserted(start, listLength);
                    }
                    for (MyFans e : fans) {
                        fansArray.put(e.uid, e);
                    }
                } else {
                    // A null list means the request failed, so the message is shown and any
                    // load-more in progress is stopped.
                    showMessage(message);
                    myfans_xRefreshView.stopLoadMore();
                }
            }
        });
    }


    @Override
    public void onSetConcern(long uid, int is_concerned) {
        // Only followers that are currently loaded are touched; the cached object is updated in
        // place, then its position is looked up in fanList.
        MyFans fans = fansArray.get(uid,null);
        if(fans != null){
            fans.is_concerned = is_concerned;
            int location = fanList.indexOf(fans);
            if(location >= 0){
                // The non-empty payload makes the adapter take the partial path that redraws only
                // the follow icon; the payload value 0 itself is never read.
                myFansAdpater.notifyItemChanged(location,0);
            }
        }
    }


    class MyFansViewHolder extends RecyclerView.ViewHolder {


        /**
         * Follower bound to this row; it stays null until the first bind, which is why the click
         * handler and updateConcern check it.
         */
        private MyFans mFan;
        private TextView tv_nick_name;
        private ImageView iv_sex;
        private ImageView iv_concerned_type;
        private TextView tv_remark;
        private CircleImageView fans_img;


        MyFansViewHolder(View itemView) {
            super(itemView);
            tv_nick_name = (TextView) itemView.findViewById(R.id.tv_nick_name);
            iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);
            tv_remark = (TextView) itemView.findViewById(R.id.tv_remark);
            iv_concerned_type = (ImageView) itemView.findViewById(R.id.is_concerned_type);
            fans_img = (CircleImageView) itemView.findViewById(R.id.fans_img);
            iv_concerned_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mFan != null ){
                        // Sends the follower's current state. The row's icon is not changed here
                        // and is only redrawn when onSetConcern later reports the new state for
                        // this uid.
                        SchoolLiveUtils.setConcern(MyFansActivity.this,mFan.uid,mFan.is_concerned,0);
                    }
                }
            });
        }

        private void setContent(MyFans fan) {
            mFan = fan;
            tv_nick_name.setText(fan.nick_name);
            tv_remark.setText(fan.remark);
            // The image's tag records the URL last requested for this view; an empty thumbnail
            // clears it, so a recycled view showing the placeholder will download when it is later
            // given a URL.
            if(TextUtils.isEmpty(fan.img_thumbnail)){
                fans_img.setTag(null);
                fans_img.setImageDrawable(mDrawable);
            }else {
                // Skips a new download when this recycled view has already asked for the same URL.
                if (!fan.img_thumbnail.equals(fans_img.getTag())) {
                    fans_img.setTag(fan.img_thumbnail);
                    FileCacheForImage.DownloadImage(fan.img_thumbnail, fans_img, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
                }
            }
            // Values 1 and 0 show the matching icon, while any other value hides the icon but
            // keeps its space.
            switch (fan.gender) {
                case 1:
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_sex.setImageResource(R.drawable.icon_gender_man);
                    break;
                case 0:
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_sex.setImageResource(R.drawable.woman_big);
                    break;
                default:
                    iv_sex.setVisibility(View.INVISIBLE);
                    break;
            }
            updateConcern();
        }

        private void updateConcern() {
            if(mFan!=null){
                // 0 shows the plain follow icon, and any other value shows the mutual-follow icon.
                if (mFan.is_concerned == 0) {
                    iv_concerned_type.setImageResource(R.drawable.focus);
                } else {
                    iv_concerned_type.setImageResource(R.drawable.focus_each);
                }
            }
        }
    }


    class MyFansAdpater extends RecyclerView.Adapter<MyFansViewHolder> {

        @Override
        public int getItemCount() {
            return fanList.size();
        }

        @Override
        public void onBindViewHolder(MyFansViewHolder holder, int position, List<Object> payloads) {
            // Empty payloads mean a full bind; any payload, such as the one sent from
            // onSetConcern, redraws only the follow icon.
            if(payloads.isEmpty()){
                onBindViewHolder(holder,position);
            }else{ //更新部分
                holder.updateConcern();
            }

        }

        @Override
        public void onBindViewHolder(MyFansViewHolder holder, int position) {
            holder.setContent(fanList.get(position));
        }

        @Override
        public MyFansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_my_fans_listitem, parent, false);
            return new MyFansViewHolder(view);
        }
    }
}
