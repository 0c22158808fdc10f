/*
 * Shows the growth posts published by one user, whose uid arrives as an intent extra, in a list
 * with a profile header and a load-more footer. onCreate registers two local broadcast receivers
 * and a someone-growth listener, and puts the list into a static uid-keyed map. It then builds the
 * views, fills the header, requests the first page, and on a cache thread loads cached posts and
 * pending local sends, merging them on the UI thread. Broadcasts for publish results, deletes,
 * updates and new posts edit the one shared growthDatas list in place and refresh the adapter.
 * Scrolling near the end requests the next page by last id, and onDestroy undoes the registrations
 * and caches the list.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthRequest;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthListHeadView;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthBroadcastAction;
import garneRio.EduYunClient.support.bean.growth.util.GrowthCatchUtil;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class GrowthPublishedBySomebodyActivity extends BaseTitleActivity implements AbsListView.OnScrollListener, GrowthRequest.onSomeoneGrowthListener, GrowthListHeadView.onGrowthListHeadViewListener {

    /**
     * Uid whose posts are shown; 0 means the extra was missing, and onCreate then finishes the
     * activity.
     */
    private long mTargetuid;
    private GrowthListHeadView mHead;
    private GrowthPublishedBySomebodyAdapter adapter;
    /**
     * The one list instance shared by the adapter, the static map and both receivers; it is final
     * and changed only in place, so every holder keeps seeing the same data.
     */
    private final List<GrowthData> growthDatas = new ArrayList<>();
    private View loadView;
    private View loadComplete;
    /**
     * Pending local sends read from the cache; null until the cache task finishes, which
     * removesend tolerates.
     */
    private List<GrowthData_p> send_list;
    /**
     * Holds the result of the last GrowthCatchUtil.addLocalData call; when true, onSomeoneGrowth
     * re-sorts the list.
     */
    private boolean add_local = false;
    private TextView publishText;
    /**
     * True while a list request is in flight; onScroll checks it so scrolling does not start a
     * second request.
     */
    private boolean isGetData = false;
    /**
     * Cleared before the retry is scheduled, so a failed retry is not retried again unless another
     * scroll sets it.
     */
    private boolean autoGet = false;//如果上次请求失败,是否自动请求
    /**
     * Weak references let this map expose each open page's live list by uid without keeping it
     * alive; it is created lazily and set back to null once its last entry is removed. A second
     * page for the same uid overwrites the entry, and the first one destroyed removes it for both.
     */
    public static LongSparseArray<WeakReference<List<GrowthData>>> uid_GrowthDatas;

    /**
     * Any uid passed here other than 0 is accepted; 0 makes the new activity close at once.
     */
    public static void go(Activity activity, long uid) {
        Intent intent = new Intent(activity, GrowthPublishedBySomebodyActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are registered before the uid check; if finish() runs below, onDestroy still
        // unregisters them.
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction(GrowthBroadcastAction.ACTION_PUBLISH_RESULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, broadcastFilter);
        //用于发表成功更新UI
        IntentFilter update = new IntentFilter();
        update.addAction(GrowthBroadcastAction.ACTION_DELETE);
        update.addAction(GrowthBroadcastAction.ACTION_UPDATE);
        update.addAction(GrowthBroadcastAction.ACTION_PUBLISH);
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver, update);
        mTargetuid = getIntent().getLongExtra("uid", 0);
        if (mTargetuid == 0) {
            showMessage("uid 0");
            finish();
            return;
        }
        GrowthRequest.addOnSomeoneGrowthListener(this);
        if(uid_GrowthDatas == null){
            uid_GrowthDatas = new LongSparseArray<>();
        }
        uid_GrowthDatas.put(mTargetuid,new WeakReference<List<GrowthData>>(growthDatas));
        setContentView(R.layout.activity_growth_published_by_somebody);
        initView();
        setPerson();
        // The network request starts before the cache read, so by the time the cache callback runs
        // the list may already hold server data.
        requestHisGrowthList();
        final GrowthCatchUtil catchUtil = GrowthCatchUtil.getInstance(this);
        // Disk reads run off the UI thread; results are applied only inside runOnUiThread, so
        // growthDatas is only touched on the UI thread.
        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List<GrowthData> list = catchUtil.getSomeoneCatchList(mTargetuid);
                final List<GrowthData_p> localList = catchUtil.getSendList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        send_list = localList;
                        // An empty list takes the cached posts plus local sends and always
                        // refreshes. A list already filled from the network skips the cached
                        // posts, merges only local sends, and refreshes only if addLocalData
                        // reports a change.
                        if (growthDatas.isEmpty()) {
                            if (list != null) {
                                growthDatas.addAll(list);
                            }
                            add_local = GrowthCatchUtil.addLocalData(growthDatas, send_list);
                            adapter.update();
                        } else {
                            add_local = GrowthCatchUtil.addLocalData(growthDatas, send_list);
                            if (add_local) {
                                adapter.update();
                            }
                        }
                        updatePublishText();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        GrowthRequest.removeOnSomeoneGrowthListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);
        if (growthDatas.size() > 0) {
            GrowthCatchUtil.getInstance(this).catchSomeoneList(mTargetuid, growthDatas);
        }
        if(uid_GrowthDatas != null){
            uid_GrowthDatas.remove(mTargetuid);
            if(uid_GrowthDatas.size() == 0){
                uid_GrowthDatas = null;
            }
        }
        super.onDestroy();
    }
    @Override
    public void onResume(){
        super.onResume();
        adapter.resume();
    }

    @Override
    public void onPause (){
        adapter.pause();
        super.onPause();
    }
    /**
     * Handles publish results: parses the JSON extra, and on the success state swaps the matching
     * list item for the server copy.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (GrowthBroadcastAction.ACTION_PUBLISH_RESULT.equals(action)) {
                String result = intent.getStringExtra("growth");
                if (!TextUtils.isEmpty(result)) {
                    GrowthData_p growth_p = null;
                    try {
                        // A parse failure leaves growth_p null, and the check below then drops the
                        // broadcast.
                        growth_p = new GrowthData_p(new JSONObject(result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (growth_p == null) {
                        return;
                    }
                    if (growth_p.state == 6) {//发布成功了

                        // Matches an item whose id equals client_sign, removes that sign from
                        // send_list, and overwrites the item in place; only the first match is
                        // updated.
                        for (GrowthData data : growthDatas) {
                            if (growth_p.client_sign == data.id) {
                                removesend(growth_p.client_sign);
                                data.copy(growth_p.growthData);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Removes the first pending send with this client_sign; the break right after remove ends the
     * loop before the iterator advances past the change.
     */
    private void removesend(int growthID) {
        if (send_list != null) {
            for (GrowthData_p data : send_list) {
                if (data.client_sign == growthID) {
                    send_list.remove(data);
                    break;
                }
            }
        }
    }

    /**
     * Copies new field values into the item with the same id rather than replacing the object, so
     * the adapter's references stay valid.
     */
    private void updateGrowth(GrowthData growthData) {
        if(growthData == null){
            return;
        }
        for (GrowthData data : growthDatas) {
            if (growthData.id == data.id) {
                data.copy(growthData);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Negative ids are also removed from the pending send list. For example, id -3 drops the send
     * with client_sign -3 and then the list item with id -3. A missing extra gives 0, which only
     * removes an item whose id is 0.
     */
    private void delete(int growthID) {
        if(growthID < 0){
            removesend(growthID);
        }
        for (GrowthData data : growthDatas) {
            if (data.id == growthID) {
                growthDatas.remove(data);
                adapter.update();
                updatePublishText();
                break;
            }
        }
    }
    /**
     * Handles deletes, edits and new posts sent from other screens; an empty action is ignored.
     */
    BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }
            switch (action){
                case GrowthBroadcastAction.ACTION_DELETE:
                    int growthID = intent.getIntExtra("growth_id", 0);
                    delete(growthID);
                    break;
                case GrowthBroadcastAction.ACTION_UPDATE:
                    GrowthData growthData = intent.getParcelableExtra("growth");
                    updateGrowth(growthData);
                    break;
                case GrowthBroadcastAction.ACTION_PUBLISH:
                    // A new post is inserted at the top only when this page shows the current
                    // user's own posts.
                    if(mTargetuid == BaseData.getInstance(GrowthPublishedBySomebodyActivity.this).uid) {
                        growthData = intent.getParcelableExtra("growth");
                        growthDatas.add(0,growthData);
                        adapter.update();
                        updatePublishText();
                    }
                    break;
            }
        }
    };

    /**
     * Header and footer are added before setAdapter, and the adapter is handed the shared
     * growthDatas list.
     */
    private void initView() {
        ((XRefreshView) findViewById(R.id.growth_published_by_somebody_refresh))
                .setOnAbsListViewScrollListener(this);
        ListView listview = (ListView) findViewById(R.id.growth_published_by_somebody_listview);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.item_growth_top, listview, false);
        View foot_view = layoutInflater.inflate(R.layout.view_growth_foot_layout, listview, false);
        listview.addHeaderView(view);
        listview.addFooterView(foot_view);
        LinearLayout myself_Layout = (LinearLayout)view.findViewById(R.id.item_growth_top_myself_layout);
        publishText = (TextView) view.findViewById(R.id.item_growth_top_myself_publish_text);

        // The publish button is wired only on the current user's own page; other users' pages hide
        // the whole block.
        if (mTargetuid == BaseData.getInstance(this).uid) {
            myself_Layout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_growth_top_myself_publish_image).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {//发表
                    GrowthpublishActivity.publish(GrowthPublishedBySomebodyActivity.this);
                }
            });
        } else {
            myself_Layout.setVisibility(View.GONE);
        }
        mHead = (GrowthListHeadView)view.findViewById(R.id.item_growth_head);
        mHead.setOnGrowthListHeadViewListener(this);
        mHead.setViewShowModule(false,true);
        //加载更多
        RelativeLayout load_Layout = (RelativeLayout) foot_view.findViewById(R.id.growth_loading_layout);
        loadComplete = foot_view.findViewById(R.id.growth_loading_complete);
        // The loading indicator comes from the host and starts hidden; onScroll pages only while
        // it is visible, so nothing pages until showLoadmore runs after the first response.
        loadView = mHostInterface.getFootGifview();
        load_Layout.addView(loadView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loadView.setVisibility(View.GONE);

        adapter = new GrowthPublishedBySomebodyAdapter(this, mTargetuid, growthDatas);
        listview.setAdapter(adapter);
    }

    /**
     * The user's own header comes straight from BaseData, with the uid as name if the nickname is
     * empty; for other users the header is filled later by the async person lookup.
     */
    private void setPerson() {
        BaseData base = BaseData.getInstance(this);
        if (mTargetuid == base.uid) {
            String userName = base.nick_name;
            if (TextUtils.isEmpty(userName))
                userName = String.valueOf(mTargetuid);
            mHead.setUserName(userName);
            mHead.setAuthText(base.remark);
            mHead.setHeadUrl(base.img_thumbnail);
            setTitleMiddle(R.string.str_my_published);
        } else {
            mHostInterface.getPersonInfo(mTargetuid, new onPersonListener() {
                @Override
                public void result(RelationData relation_data, PersonEx person_ex) {
                    String auth_msg = null;
                    if (person_ex != null) {
                        auth_msg = person_ex.remark;
                    }
                    setPerson(relation_data, auth_msg);
                }
            });
        }
    }

    /**
     * A null relation shows a loading placeholder with no avatar; the auth text is set in both
     * cases.
     */
    private void setPerson(RelationData person, String auth_msg) {
        String headUrl = null;
        String userName = null;
        if (person != null) {
            userName = person.getShowName();
            PersonData data = person.getPersonData();
            if (data != null) {
                headUrl = data.img_thumbnail;
            }

            mHead.setUserName(userName);
            mHead.setHeadUrl(headUrl);
            setTitleMiddle(userName);
        } else {
            mHead.setUserName(getString(R.string.str_loading_d));
            mHead.setHeadUrl(null);
        }
        mHead.setAuthText(auth_msg);
    }

    //请求他的成长日志信息
    public void requestHisGrowthList() {
        // Last id of the current list is the paging cursor, so each call asks for posts after what
        // is already shown.
        int lastid = FilterDataUtil.getGrowthDatasLastId(growthDatas);
        isGetData = true;
        GrowthRequest.requestSomeoneGrowthList(this, mTargetuid, lastid, new OnRequestListener() {
            @Override
            public void onResult(boolean isSuccess, String message) {
                isGetData = false;
                if (!isSuccess) {
                    showMessage(message);
                    if (autoGet) {
                        autoGet = false;
                        // A failed scroll-triggered request is retried once after 2 * 1000 ms,
                        // that is two seconds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestHisGrowthList();
                            }
                        }, 2 *  1000);
                    }
                }
            }
        });
    }

    @Override
    public void initTitle() {
        if (mTargetuid == BaseData.getInstance(this).uid) {
            setTitleMiddle(R.string.str_my_published);
        } else {
            setTitleMiddle(R.string.str_ta_published);
        }
        setDefaultBack();
    }

    /**
     * Fewer than 10 items in a response means everything is loaded. For example, a page of 7 gives
     * is_load_all true, which shows the complete marker and hides the indicator, so onScroll stops
     * paging.
     */
    private void showLoadmore(boolean is_load_all) {
        if (adapter.getCount() <= 0 || is_load_all) {
            loadView.setVisibility(View.GONE);
            loadComplete.setVisibility(View.VISIBLE);
        } else {
            loadView.setVisibility(View.VISIBLE);
            loadComplete.setVisibility(View.GONE);
        }
        updatePublishText();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer, so more than 2 means at least one post
        // row. For example, 10 posts give a total of 12; with 5 as the first visible item and 6
        // visible, 11 >= 11 triggers a request.
        if (loadView.getVisibility() == View.VISIBLE && !isGetData) {
            if (totalItemCount > 2 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
                    && !growthDatas.isEmpty()) {//不是空
                autoGet = true;
                requestHisGrowthList();
            }
        }
    }

    /**
     * The publish prompt is visible only when there are no posts; visibility is set only when it
     * changes.
     */
    private void updatePublishText() {
        if (growthDatas.size() == 0) {
            if (publishText.getVisibility() != View.VISIBLE)
                publishText.setVisibility(View.VISIBLE);
        } else {
            if (publishText.getVisibility() != View.GONE)
                publishText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSomeoneGrowth(long uid, int count, int page) {
        if (mTargetuid == uid) {
            if (page == 0) {
                add_local = GrowthCatchUtil.addLocalData(growthDatas, send_list);
            }
            if (add_local) {
                GrowthCatchUtil.sortGrowthDatas(growthDatas);
            }
            adapter.update();
            showLoadmore(count < 10);
        }
    }

    /**
     * Returning false turns off topic clicks in the header, so the empty topic handler below is
     * never needed.
     */
    @Override
    public boolean canClickGrowthListHeadViewTopic() {
        return false;
    }

    @Override
    public void onClickGrowthListHeadViewTopic(TopicBean topic) {

    }

    @Override
    public void onClickGrowthListHeadViewHead() {
        // Tapping the header avatar opens the user center for the uid shown here.
        mHostInterface.goUserCenterActivity(this,mTargetuid);
    }

    @Override
    public void onClickGrowthListHeadViewFilter() {

    }
}
