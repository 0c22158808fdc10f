/*
 * Shows the user's followed accounts as a paged list with pull-to-refresh and pull-up loading, and
 * keeps that list in step with follow changes made elsewhere. Pages come from Concern.getConcern,
 * keyed by an order-id cursor where 0 asks for the first page. A first-page answer replaces the
 * list, while later pages are appended. A uid-keyed LongSparseArray mirrors the loaded items, so
 * onSetConcern, registered with SchoolLiveUtils between onCreate and onDestroy, can find and drop
 * an unfollowed row at once. A new follow only sets a flag that triggers a full refresh the next
 * time the screen starts.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.ConcernAdpater;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.Concern;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class MyConcernActivity extends BaseTitleActivity implements SchoolLiveUtils.onSetConcernListener {

    /**
     * Backing list owned by the activity and shared with the adapter, so every change made here
     * must be followed by the matching notify call.
     */
    private final List<Concern> concernsList = new ArrayList<>();
    /**
     * Lookup from uid to loaded item, cleared on each first-page answer so uids from an older list
     * cannot match.
     */
    private final LongSparseArray<Concern> concernArray = new LongSparseArray<>();
    private XRefreshView xRefreshView;
    private ConcernAdpater myConcernAdpater;
    private View mNodata;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_my_attention);
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_concern_list);
        initView();
        SchoolLiveUtils.addOnSetConcernListener(this);
        showLoad();
        getConcernList(0);
    }

    /**
     * Set when a follow is added elsewhere, and consumed by onStart, which refreshes once and
     * resets it.
     */
    private boolean needupdate = false;

    @Override
    public void onStart() {
        super.onStart();
        if (needupdate) {
            needupdate = false;
            // The refresh is posted to the view, so it starts after onStart has returned rather
            // than inside it.
            xRefreshView.post(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.startRefresh();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so no follow callback reaches a destroyed
        // activity.
        SchoolLiveUtils.removeOnSetConcernListener(this);
        super.onDestroy();
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, SearchConcernActivity.class);
        startActivity(intent);
    }

    private void initView() {
        xRefreshView = (XRefreshView) findViewById(R.id.myconcern_xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);//上啦
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getConcernList(0);
            }

            @Override
            public void onLoadMore() {
                // The cursor for the next page is the order id of the last loaded item, as
                // reported by the adapter.
                getConcernList(myConcernAdpater.getLastOrderid());
            }
        });


        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.myconcern_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        xRefreshView.setNestedScrollView(mRecyclerView);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mRecyclerView.setAdapter(myConcernAdpater = new ConcernAdpater(this, concernsList));
        mNodata = findViewById(R.id.ll_no_info);
    }


    private void getConcernList(int last_orderId) {
        Concern.getConcern(this, last_orderId, "", new Concern.onConcernListener() {
            @Override
            public void onConcern(List<Concern> concerns, int orderId, String message) {
                dismissLoad();
                // An orderId of 0 marks a first-page answer, which ends a pull-to-refresh, while
                // load-more answers leave the refresh header alone.
                if (orderId == 0) {
                    xRefreshView.stopRefresh();
                }
                if (concerns != null) {
                    int concernCount = concerns.size();
                    // A page shorter than PAGE_SIZE tells the view no more pages remain; with
                    // PAGE_SIZE 20, a page of 7 items marks the list complete, while a page of 20
                    // keeps load-more open.
                    xRefreshView.loadCompleted(concernCount < Concern.PAGE_SIZE);
                    if (orderId == 0) {
                        concernArray.clear();
                        RecyclerUtil.updateRecycler(myConcernAdpater, concernsList, concerns, mNodata);
                    } else if (concernCount > 0) {
                        // The insert range starts at the old size, so 10 loaded rows plus 5 new
                        // ones notifies positions 10 to 14.
                        int start = concernsList.size();
                        concernsList.addAll(concerns);
                        myConcernAdpater.notifyItemRangeInserted(start, concernCount);
                    }
                    for (Concern concern : concerns) {
                        concernArray.put(concern.uid, concern);
                    }
                } else {
                    // A null list means the request failed, so the message is shown and any
                    // pending load-more spinner is stopped.
                    showMessage(message);
                    xRefreshView.stopLoadMore();
                }
            }
        });
    }

    @Override
    public void onSetConcern(long uid, int is_concerned) {
        // 0 means the uid was unfollowed: the row is removed only if it is currently loaded, and
        // the empty view appears when the last row goes. Any other value defers to a refresh
        // through needupdate, because the newly followed item's list data is not at hand.
        if (is_concerned == 0) {
            Concern fans = concernArray.get(uid);
            if (fans != null) {
                int location = concernsList.indexOf(fans);
                if (location >= 0) {
                    concernsList.remove(location);
                    myConcernAdpater.notifyItemRemoved(location);
                    if (myConcernAdpater.getItemCount() == 0) {
                        mNodata.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else
            needupdate = true;
    }
}
