/*
 * Shows the current user's entries for one competition and lets them open an existing entry or
 * start a new one. The competition comes from the "IntentData" extra. Every load goes through
 * getFielReviewMyCompetedListResult: order 0 rebuilds the list, and a nonzero order appends the
 * page after that order_id. Its callback updates myCompetedList, which the adapter reads by index,
 * so each change is followed by a notify call. Both the join button and item taps mutate the
 * shared intentData before passing it to FielReviewCompetedActivity.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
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
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewCompetedEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewGetCompetedResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewMyCompetedListResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

//我要参赛/
public class EntryListActivity extends BaseTitleActivity {
    /**
     * This default is replaced in onCreate by the "IntentData" extra, so the launching screen must
     * supply it; megagame_id and type are read from it on every request.
     */
    FielReviewListEntity intentData=new FielReviewListEntity();
    XRefreshView xRefreshView;
    TextView ll_no_info;
    MyEntryListAdpater listAdpater;
    /**
     * The same final instance is shared with the adapter and with RecyclerUtil.updateRecycler, so
     * it is never reassigned, only cleared and refilled.
     */
    private final List<FielReviewMyCompetedListResult.FielReviewMyCompeted> myCompetedList=new ArrayList<>();
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.i_want_compete);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentData=(FielReviewListEntity)getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_entry_list);
        initView();
        initRefView();
        // Android calls onResume right after onCreate, so the first display requests the first
        // page both here and in onResume.
        getFielReviewMyCompetedListResult(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //返回的时候刷新界面
        getFielReviewMyCompetedListResult(0);
    }

    private void initView(){
        xRefreshView=(XRefreshView)findViewById(R.id.xrv_entry_list);
        ll_no_info=(TextView)findViewById(R.id.ll_no_info) ;
        //添加我要投稿
        findViewById(R.id.iv_join).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                //查询是否可以投稿，可以投稿，直接跳转到录入界面
                FielReviewCompetedEntity competedEntity=new FielReviewCompetedEntity();
                competedEntity.type=intentData.type;
                competedEntity.megagame_id=intentData.megagame_id;
                competedEntity.id=-1;//代表是判断是否可以添加
                // Any non-null result is taken as permission to add an entry; a null result shows
                // the returned message and nothing is opened.
                FielReviewGetCompetedResult.getFielReviewGetCompeted(EntryListActivity.this, competedEntity, new OnResultListener<FielReviewGetCompetedResult>() {
                    @Override
                    public void onResult(FielReviewGetCompetedResult result, String message) {
                        dismissLoad();
                        if(result==null){
                            showMessage(message);
                            return;
                        }
                        // intentData is the same object that item taps later set to isIssue false
                        // with an entry id, so this flag must be set again on every join.
                        intentData.isIssue=true;
                        Intent intent=new Intent(EntryListActivity.this,FielReviewCompetedActivity.class);
                        intent.putExtra("IntentData",intentData);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new CommonRefreshViewFooter(this));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getFielReviewMyCompetedListResult(0);
            }

            @Override
            public void onLoadMore() {
                int order=0;//参数：刷新，加载更多获取记录的最后一项的order_id
                // For example, with 20 entries loaded, the last entry's order_id is sent as the
                // cursor; with an empty list, 0 is sent and the request behaves like a refresh.
                int size=myCompetedList.size();
                if(size>0){
                    order=myCompetedList.get(size-1).order_id;
                }
                getFielReviewMyCompetedListResult(order);
            }
        });
        RecyclerView recyclerView=(RecyclerView)findViewById(R.id.rv_entry_list);
        xRefreshView.setNestedScrollView(recyclerView);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator=new DefaultItemAnimator();
        animator.setChangeDuration(0);
        recyclerView.setItemAnimator(animator);
        listAdpater=new MyEntryListAdpater();
        recyclerView.setAdapter(listAdpater);
    }

    //获取列表信息
    private void getFielReviewMyCompetedListResult(int order){
        showLoad();
        FielReviewMyCompetedListResult.getFielReviewMyCompetedListResult(this, intentData.megagame_id,intentData.type, order, new FielReviewMyCompetedListResult.OnListListener() {
            @Override
            public void onResult(FielReviewMyCompetedListResult result, int load_type, String message) {
                dismissLoad();
                // load_type 0 marks a refresh reply. Only that case stops the header; load-more
                // replies end through loadCompleted or stopLoadMore below.
                if(load_type==0){
                    xRefreshView.stopRefresh();
                }
                // A null result is a failed request. The existing list is left as it is, so a
                // failed refresh keeps stale rows on screen.
                if(result==null){
                    xRefreshView.stopLoadMore();
                    showMessage(message);
                }else if(!ListUtil.isEmpty(result.MyCompetedList)){
                    int add_size=result.MyCompetedList.size();
                    // A page shorter than FIELREVIEW_PAGE_SIZE means no further pages. For
                    // example, 7 items against a size of 10 passes true, and later pulls up no
                    // longer ask for more.
                    xRefreshView.loadCompleted(add_size<FielReviewMyCompetedListResult.FIELREVIEW_PAGE_SIZE);
                    if(load_type==0){//刷新列表时，清空原有数据再添加
                        RecyclerUtil.updateRecycler(listAdpater,myCompetedList,result.MyCompetedList,ll_no_info);
                    } else if(add_size>0){//有新增信息
                        // The insert starts at the old size. With 20 rows and 10 new ones,
                        // notifyItemRangeInserted(20, 10) covers positions 20 to 29.
                        int size=myCompetedList.size();
                        myCompetedList.addAll(result.MyCompetedList);
                        listAdpater.notifyItemRangeInserted(size, add_size);
                    }
                }else{
                    // An empty page after a load-more only ends the footer and shows the message;
                    // the rows already loaded stay.
                    if(load_type==0){//刷新返回空列表时，清空原有数据并显示无数据提示
                        myCompetedList.clear();
                        listAdpater.notifyDataSetChanged();
                        ll_no_info.setVisibility(View.VISIBLE);
                    }
                    showMessage(message);
                    xRefreshView.stopLoadMore();
                }
            }
        });
    }

    /**
     * The adapter keeps no copy. Count and rows come straight from myCompetedList, so the list
     * must not change without a matching notify call.
     */
    class MyEntryListAdpater extends RecyclerView.Adapter<MyEntryListViewHolder>{
        @Override
        public int getItemCount() {
            return myCompetedList.size();
        }

        @Override
        public void onBindViewHolder(MyEntryListViewHolder holder, int position) {
            holder.setContent(myCompetedList.get(position));
        }

        @Override
        public MyEntryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.activity_entry_list_listitem,parent,false);
            return new MyEntryListViewHolder(v);
        }
    }

    class MyEntryListViewHolder extends RecyclerView.ViewHolder{
        /**
         * This is set on every bind and read by the click listener, so a recycled holder opens the
         * entry it currently shows, not the one it was created for.
         */
        FielReviewMyCompetedListResult.FielReviewMyCompeted myCompeted;

        private ImageView iv_img;
        private TextView tv_type;
        private TextView tv_title;
        private TextView tv_name;
        private TextView tv_datatime;


        MyEntryListViewHolder(View itemView) {
            super(itemView);
            iv_img=(ImageView)itemView.findViewById(R.id.iv_img);
            tv_type=(TextView)itemView.findViewById(R.id.tv_type);
            tv_title=(TextView)itemView.findViewById(R.id.tv_title);
            tv_name=(TextView)itemView.findViewById(R.id.tv_name);
            tv_datatime=(TextView)itemView.findViewById(R.id.tv_datatime);

            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    //已参赛界面，put进去参赛记录的id
                    intentData.isIssue=false;
                    // The entry id and isIssue false tell FielReviewCompetedActivity to show this
                    // submitted entry rather than a blank form.
                    intentData.id=myCompeted.id;

                    Intent intent=new Intent(EntryListActivity.this,FielReviewCompetedActivity.class);
                    intent.putExtra("IntentData",intentData);
                    startActivity(intent);
                }
            });
        }
        private void setContent(FielReviewMyCompetedListResult.FielReviewMyCompeted myCompeted){
            this.myCompeted=myCompeted;
            // Used both when there is no URL and as the placeholder and fallback passed to the
            // image download.
            Drawable defaultDrawable=getResources().getDrawable(R.drawable.album_6_8_picture); // 默认图片
            String url=myCompeted.article_img;
            // The view's tag holds the URL it is showing. An empty URL clears the tag, so a later
            // bind with a real URL is not mistaken for an image already on screen.
            if(TextUtils.isEmpty(url)){
                iv_img.setTag(null);
                iv_img.setImageDrawable(defaultDrawable);
            }else if(!url.equals(iv_img.getTag())){//重新设置某item中的图片为对应的要求的图片
                iv_img.setTag(url);
                FileCacheForImage.DownloadImage(
                        url,
                        iv_img,
                        new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable));
            }

            // Status codes 0, 1 and 2 select orange, green and red. Any other value falls back to
            // gray, while the label text always comes from statues_mes.
            if(myCompeted.statues==0){
                tv_type.setTextColor(getResources().getColor(R.color.orange));
            }else if(myCompeted.statues==1){
                tv_type.setTextColor(getResources().getColor(R.color.green));
            }else if(myCompeted.statues==2){
                tv_type.setTextColor(getResources().getColor(R.color.my_pure_red_color));
            }else{
                tv_type.setTextColor(getResources().getColor(R.color.gray));
            }
            tv_type.setText(myCompeted.statues_mes);
            tv_title.setText(getString(R.string.article_name_c, myCompeted.article_title));
            tv_name.setText(getString(R.string.writer_c, myCompeted.author_name));
            tv_datatime.setText(myCompeted.upload_time);
        }
    }
}
