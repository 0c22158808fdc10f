/*
 * Full-screen list of one func_id's shows, read from the static ShowDBImpl.funcShowDatas, in which
 * only video shows are visible and the most visible one plays. The activity finishes at once when
 * that cache or the func list is missing or empty. After each scroll callback and each data
 * change, playMedia plays the child with the highest visible percentage, stops the others, keeps
 * it in a weak reference for pause and resume, and reports one watch per show. onCreate registers
 * the activity with ShowDBImpl and ShowUtil, and onDestroy removes it. Load-more asks for the page
 * after the last show id, and results arrive through showResult and the change callbacks.
 */
package garneRio.EduYunClient.plugin.plugin_show.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowJumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.view.ViewFooter;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.HostInterfaceImpl;

public class ShowVideoListActivity extends BaseActivity implements AbsListView.OnScrollListener,OnRequestListener,ShowDBImpl.onShowChangeListener,ShowUtil.OnGetShowListener{
    /**
     * Intent extra keys read in onCreate. A missing key reads as 0.
     */
    private static final String INTENT_FUNC_ID = "intent_func_id";
    private static final String INTENT_INDEX = "intent_index";
    private int func_id;
    private ShowVideoAdapter mAdapter;
    public ShareUtil mShare;
    /**
     * Pool created in onCreate holding up to 50 recycled views of view type 0.
     */
    public RecyclerView.RecycledViewPool mPool;
    private List<ShowDataReference> showDataReferences;
    private XRefreshView refreshView;
    private ListView listView;
    /**
     * show_ids already reported as watched during this activity's lifetime.
     */
    private final Set<Long> watchSet = new HashSet<>();
    /**
     * Scratch list filled and emptied within each playMedia call.
     */
    private final List<VideoItemView> itemViews = new ArrayList<>();
    /**
     * Held weakly so that a video row dropped by the list is not kept alive just for pause and
     * resume.
     */
    private WeakReference<VideoItemView> itemReference;

    /**
     * Zero values are not put into the intent. onCreate reads absent extras as 0, so the result is
     * the same.
     */
    public static void showVideoList(Activity activity,int func_id,int index){
        Intent intent = new Intent(activity,ShowVideoListActivity.class);
        if(func_id != 0) {
            intent.putExtra(INTENT_FUNC_ID, func_id);
        }
        if(index != 0){
            intent.putExtra(INTENT_INDEX, index);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        func_id = intent.getIntExtra(INTENT_FUNC_ID,0);
        // Both early exits happen before setContentView and init, so no views or listeners exist
        // on these paths.
        if(ShowDBImpl.funcShowDatas == null ){
            showMessage("data list null");
            finish();
            return;
        }
        showDataReferences = ShowDBImpl.funcShowDatas.get(func_id,null);
        if(showDataReferences == null || showDataReferences.size() == 0){
            showMessage("list no data");
            finish();
            return;
        }
        setContentView(R.layout.activity_show_video_list);

        mPool = new RecyclerView.RecycledViewPool();
        // Cache size for view type 0 in the pool: up to 50 views.
        mPool.setMaxRecycledViews(0,50);

        // On API 19 and up, the status and navigation bars turn translucent, and fitsSystemWindows
        // keeps the back-button layout clear of them.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.video_back_layout).setFitsSystemWindows(true);
        }
        init();

        final int index = intent.getIntExtra(INTENT_INDEX,0);
        // Posted with a 100 ms delay so the list has laid out its children. Run at once, playMedia
        // would find no VideoItemView to play.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(index != 0) {
                    listView.requestFocusFromTouch();
                    listView.setSelection(index);
                }
                playMedia(false);//延迟执行开始播放视频
            }
        },100);

        ShowDBImpl.addOnShowChangeListener(this);
        ShowUtil.addOnGetShowListener(this);
        mShare = ShowJumpUtil.getShareUtil(this);
    }

    private void playMedia() {
        playMedia(true);
    }

    /**
     * The comparison is strictly greater, so on a tie the higher child wins. With child A at 60%
     * and child B at 40%, A plays and B is stopped.
     */
    private void playMedia(boolean isScroll){
        int count = listView.getChildCount();

        VideoItemView item = null;
        for(int i = 0;i < count;i++){
            View view = listView.getChildAt(i);

            if(view instanceof VideoItemView) {
                VideoItemView itemview = (VideoItemView)view;
                if (item == null)
                    item = itemview;
                else if (itemview.getVisibilityPercents() > item.getVisibilityPercents())
                    item = itemview;
                itemViews.add(itemview);
            }
        }
        // Every visible video row gets exactly one call, play or stop. The chosen one is also
        // counted as watched and remembered for onPause and onResume.
        for(VideoItemView itemview:itemViews){
            if(itemview == item) {
                itemview.playMedia(isScroll);
                addWatch(itemview.getData());//只有播放视频播放才更新
                //保存当前视频播放控件内存对象
                checkReference(itemview);
            }else
               itemview.stopMedia(isScroll);
        }
        itemViews.clear();
    }

    /**
     * 保存引用对象
     * 当onResume时重新开启播放
     * 当onPause时停止播放
     * @param itemView
     */
    private void checkReference(VideoItemView itemView) {
        // The weak reference is replaced only when a different view starts playing, so it always
        // points at the last view that was played.
        if(itemReference == null)
            itemReference = new WeakReference<>(itemView);
        else{
            VideoItemView reference = itemReference.get();
            if(reference != itemView)
                itemReference = new WeakReference<>(itemView);
        }
    }
    /**
     * Skips null data, shows with id 0, the user's own shows, and shows already in watchSet.
     * Scrolling back to show 42 therefore sends no second request.
     */
    private void addWatch(ShowDataReference dataRef){
        if(dataRef == null)
            return;
        ShowData showData = dataRef.getShowData();
        if(showData == null || showData.show_id == 0)
            return;
        long uid = BaseData.getInstance(this).uid;
        if(showData.uid == uid)//是自己发布的show不参与浏览次数统计
            return;
        if(watchSet.contains(showData.show_id))//已统计过的show不重复请求
            return;
        // Added before the request is sent, so a failed request is not retried while this activity
        // lives.
        watchSet.add(showData.show_id);
        ShowDBImpl.requestAddWatch(this,dataRef);
    }

    @Override
    public void onDestroy() {
        ShowUtil.removeOnGetShowListener(this);
        ShowDBImpl.removeOnShowChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ShowUtil.updateShows(this);//会收到监听刷新列表
        if(itemReference != null) {
            VideoItemView itemView = itemReference.get();
            if(itemView != null)
                itemView.resume();
        }
    }

    @Override
    public void onPause() {
        // The remembered view is paused before super.onPause, and onResume restarts it only if it
        // has not been collected.
        if(itemReference != null) {
            VideoItemView itemView = itemReference.get();
            if(itemView != null)
                itemView.pause();
        }
        super.onPause();
    }

    private void init(){
        findViewById(R.id.video_back_btn).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                finish();
            }
        });

        refreshView = (XRefreshView) findViewById(R.id.show_refresh);
        refreshView.setOnAbsListViewScrollListener(this);
        refreshView.setPullLoadEnable(true);

        HostInterfaceImpl hostInterface = HostImpl.getHostInterface(this);
        refreshView.setPinnedTime(hostInterface.getRefreshPinnedTime());

        ViewFooter viewFooter = new ViewFooter(this);
        refreshView.setCustomFooterView(viewFooter);

        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore() {
                // func_id 0 pages through the user's own shows, and any other value pages through
                // that func's list. Both start after the last show id in the shared list.
                if(func_id == 0)
                    ShowUtil.requestMyShowList(ShowVideoListActivity.this, ShowUtil.getLastShowId(showDataReferences));
                else
                    ShowUtil.requestFuncShowList(ShowVideoListActivity.this, func_id, ShowUtil.getLastShowId(showDataReferences));
            }
        });

        listView = (ListView) findViewById(R.id.video_listview);
        mAdapter = new ShowVideoAdapter(this,func_id,showDataReferences);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, not just when scrolling stops, so playback follows the
        // list continuously.
        playMedia();//滚动时就在设置播放器
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onResult(boolean isSuccess, String message) {
        dismissLoad();
        if(!TextUtils.isEmpty(message))
            showMessage(message);
    }

    @Override
    public void showResult(int func_id, long show_id, int count, String message) {
        // Results for other func lists are ignored, since ShowUtil notifies every registered
        // listener.
        if(this.func_id != func_id)
            return;
        // A show_id of 0 ends the pull-to-refresh state.
        if (show_id == 0) {
            refreshView.stopRefresh();
        }
        if (TextUtils.isEmpty(message)) {
            // Passes count < 10 to loadCompleted. A page of 7 gives true and a page of 10 gives
            // false.
            refreshView.loadCompleted(count < 10);
        } else {//show返回错误消息
            refreshView.stopLoadMore();
            showMessage(message);
        }
    }

    @Override
    public void showAll() {
        // For func_id 3 the screen closes once no video is left in the list. Other func lists stay
        // open.
        if(3 == func_id && mAdapter.getVideoCount() == 0){
            finish();
            return;
        }
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }

    @Override
    public void showFuncChange(int func_id) {
        if(func_id != this.func_id)
            return;
        if(3 == this.func_id && mAdapter.getVideoCount() == 0){
            finish();
            return;
        }
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }

    @Override
    public void showChange(long show_id, String message) {
        // Reacts to any changed show, with no func_id filter, then re-picks the playing row
        // because rows may have moved.
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }

    @Override
    public void showDelete(long show_id, String message) {
        // Closes on an empty video count for any func_id, unlike showAll and showFuncChange, which
        // do so only for 3.
        if(mAdapter.getVideoCount() == 0){
            finish();
            return;
        }
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }

}
