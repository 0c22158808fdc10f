/*
 * Shows a paged, pull-to-refresh list of school live entries for one category and keeps it in step
 * with removals announced through SchoolLiveUtils. The fragment registers itself as a removal
 * listener in onCreate and unregisters in onDestroy. schoolLive requests a page with a last id of
 * 0 for a fresh load, or the adapter's last id for the next page. Its callback either replaces
 * schoolLiveList through RecyclerUtil or appends to it. The bupdate flag marks a request in
 * flight, so restartRefresh does not start another pull refresh while one is pending.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.LiveAdpater;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 校园直播的列表
 */

public class SchoolLiveFramgnet extends BaseFragment implements SchoolLiveUtils.onSchoolliveListRemoveListener {
    private XRefreshView refreshView;
    private View mRootView;
    /**
     * Handed to LiveAdpater at construction and only ever changed in place through addAll, remove
     * and RecyclerUtil, since the field is final.
     */
    private final List<SchoolLive> schoolLiveList = new ArrayList<>();
    private LiveAdpater liveAdpater;
    private View nodataview;
    /**
     * True from the moment a request starts until its callback runs.
     */
    private boolean bupdate = false;
    private int typeId=0;

    public static final String EDUNUES_FRAGMENT_TYPEID = "typeId";

    public static SchoolLiveFramgnet newInstance(int _typeid) {
        SchoolLiveFramgnet fragment = new SchoolLiveFramgnet();
        fragment.setTypeID(_typeid);
        return fragment;
    }

    /**
     * 设置直播分类ID
     *
     * @param _typeID
     */
    public void setTypeID(int _typeID) {
        // Each call builds a new bundle, replacing any arguments set earlier.
        Bundle bundle = new Bundle();
        bundle.putInt(EDUNUES_FRAGMENT_TYPEID, _typeID);
        this.setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchoolLiveUtils.addOnSchoolliveListRemoveListener(this);
    }

    @Override
    public void onDestroy() {
        SchoolLiveUtils.removeOnSchoolliveListRemoveListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and reused when the view is recreated, so list state and
        // widgets survive.
        if(mRootView==null) {
            mRootView = inflater.inflate(R.layout.schoollive_home_list,container,false);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // A view can belong to only one parent, so the reused root is detached from its old
        // container before it is returned to be added again.
        if (parent != null) {
            parent.removeView(mRootView);
        }
        Bundle bundle  = getArguments();
        if(bundle!=null){
            typeId=bundle.getInt(EDUNUES_FRAGMENT_TYPEID);
        }
        // Every view creation starts a first-page load for the current typeId.
        schoolLive(0);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this follows the load started in onCreateView, so two first-page
        // requests are sent.
        schoolLive(0);
    }

    private void initView(View view){
        Context context = view.getContext();
        refreshView=(XRefreshView) view.findViewById(R.id.xRefreshView);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader()); //自定义header
        refreshView.setCustomFooterView(HostImpl.getHostInterface(context).getRefreshViewFooter());
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                schoolLive(0);
            }

            @Override
            public void onLoadMore() {
                // The next page is keyed by the adapter's last id rather than a page number.
                schoolLive(liveAdpater.getLastId());
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        refreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DefaultItemAnimator  itemAnimator=new DefaultItemAnimator();
        itemAnimator.setChangeDuration(0);
        recyclerView.setItemAnimator(itemAnimator);
        liveAdpater = new LiveAdpater(getActivity(),schoolLiveList);
        recyclerView.setAdapter(liveAdpater);
        nodataview =view.findViewById(R.id.ll_no_info);
    }

    private void schoolLive(final int lastid){
        bupdate = true;
        SchoolLive.getSchoolLive(getActivity(), typeId, lastid, null, new SchoolLive.onSchoolLiveListener() {
            @Override
            public void onSchoolLive(List<SchoolLive> lists, int hasmore, String error) {
                bupdate = false;
                // A hasmore of 0 is handled as a first-page result: it stops the pull refresh and
                // replaces the whole list. Any other value is handled as a further page appended
                // to the end.
                if(hasmore==0) {
                    refreshView.stopRefresh();
                }
                if (lists != null) {
                    final int size = lists.size();
                    // Fewer than PAGE_SIZE items tells the refresh view there are no more pages. A
                    // page of exactly PAGE_SIZE items leaves load-more enabled, even if it was the
                    // last one.
                    boolean nomore = size < SchoolLive.PAGE_SIZE;
                    refreshView.loadCompleted(nomore);
                    if (hasmore == 0) {
                        RecyclerUtil.updateRecycler(liveAdpater,schoolLiveList,lists,nodataview);
                    } else if (size > 0) {
                        // The position is captured before addAll so the notification covers
                        // exactly the new rows. For example, with 20 rows and 10 new ones, this
                        // calls notifyItemRangeInserted(20, 10).
                        int insertPosition = schoolLiveList.size();
                        schoolLiveList.addAll(lists);
                        liveAdpater.notifyItemRangeInserted(insertPosition, size);
                    }
                } else {
                    // A null list means the request failed. The load-more spinner is stopped, and
                    // the error is shown only while this page is visible to the user.
                    refreshView.stopLoadMore();
                    if (getUserVisibleHint()) {
                        showMessage(error);
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            restartRefresh();
        }
    }

    private void restartRefresh(){
        // Posted to the main looper so it runs on the UI thread after the visibility change. The
        // null check covers a visibility hint that arrives before onCreateView has built
        // refreshView.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(refreshView !=null && !bupdate) {
                    refreshView.startRefresh();
                }
            }
        });
    }

    /**
     * 某个直播或者课堂删除
     */
    @Override
    public void onSchoolliveListRemove(int live_id) {
        // Scans for the first entry with a matching live_id and removes only that one. The break
        // is required because size is not updated after the removal.
        int size = schoolLiveList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if ( schoolLiveList.get(i).live_id == live_id) {
                    schoolLiveList.remove(i);
                    if (liveAdpater != null) {
                        liveAdpater.notifyItemRemoved(i);
                        // Shows the empty-state view once the last entry is removed; it is not
                        // hidden again here.
                        if (liveAdpater.getItemCount() == 0) {
                            nodataview.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
            }
        }
    }
}
