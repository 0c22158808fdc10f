/*
 * Shows a paged list of lesson-change applications for the type passed in the fragment arguments,
 * with pull-to-refresh, load-more, swipe-to-delete and tap-to-open-detail. Every fetch goes
 * through getLesson. A cursor of 0 reloads from the start and replaces the list, while any other
 * cursor appends the next page after the last item's order_id. The changeApplyList field is shared
 * by the fetch callback, the delete callback and both click listeners, and the adapter is given
 * that same list again after each change. Other screens trigger a reload through the static
 * updateSwitchClassList methods, which send a local broadcast to the receiver registered in
 * onCreateView and unregistered in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassReplaceDetailActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.adapter.SwitchClassHomeAdapter;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyListBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenu;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuCreator;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuItem;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuListView;

public class CheckFragment extends BaseFragment {
    /**
     * Action of the local broadcast that asks every registered fragment to reload its list from
     * the first page.
     */
    private static final String ACTION_SC = "action:update_switch_class_list";
    /**
     * Optional int extra on that broadcast that limits the reload to the fragment whose type
     * matches.
     */
    private static final String ACTION_SC_TYPE = "action:update_switch_class_list_type";
    private BaseData baseData;
    private XRefreshView mXr_fv;
    private SwipeMenuListView mSml_check;
    /**
     * Assigned in creatSwipeMenu, which must run before it is handed to the list view in initView.
     */
    SwipeMenuCreator creator;
    private SwitchClassHomeAdapter mAdapter;
    private RelativeLayout mNo_apply_rl;
    /**
     * A page shorter than this tells the refresh view that no further pages exist.
     */
    private static final int LESSON_PAGE_SIZE = 20;// 申请列表每页条数
    /**
     * Read from the arguments in initData and passed to both the request and the adapter, so one
     * fragment class can serve several list types.
     */
    private int type = 0;

    /**
     * Final and never replaced, so the adapter always receives the same instance, which is cleared
     * or extended in place.
     */
    private final List<LessonChangeApplyListBean.LessonChangeApply> changeApplyList = new ArrayList<>();
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SC.equals(action)) {
                // A broadcast without the extra yields -1 and reloads every fragment, while
                // updateSwitchClassList(ctx, 2) reloads only the fragment whose type is 2.
                int actionType = intent.getIntExtra(ACTION_SC_TYPE, -1);// 收到不同 type 的广播时, 不做处理
                if (actionType == type || actionType == -1) {
                    getLesson(0);
                }
            }
        }
    };

    /**
     * Sends no type extra, so each registered fragment reloads whatever its own type.
     */
    public static void updateSwitchClassList(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SC));
    }

    @SuppressWarnings("WeakerAccess")
    public static void updateSwitchClassList(Context context, int type) {
        Intent intent = new Intent(ACTION_SC);
        intent.putExtra(ACTION_SC_TYPE, type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting_check, container, false);
        initView(view);
        initData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SC);
        // LocalBroadcastManager.getInstance keeps one instance per application, so unregistering
        // later through another view's context reaches the same manager.
        LocalBroadcastManager.getInstance(inflater.getContext()).registerReceiver(localReceiver, intentFilter);
        return view;
    }

    private void initData() {
        baseData = BaseData.getInstance(getActivity());
        // The arguments bundle must be set before the view is created, because getArguments() is
        // dereferenced directly; a missing "type" key reads as 0.
        type = getArguments().getInt("type");// 接收 type
        // The loading indicator shown here is dismissed in the getLesson callback, whether the
        // request succeeds or fails.
        showLoad();
        getLesson(0);
    }

    private void initView(View view) {
        mXr_fv = (XRefreshView) view.findViewById(R.id.xr_fv);
        mSml_check = (SwipeMenuListView) view.findViewById(R.id.sml_check);
        mNo_apply_rl = (RelativeLayout) view.findViewById(R.id.no_apply_rl);
        mXr_fv.setCustomHeaderView(HostImpl.getHostInterface(getContext()).getRefreshViewHeader());
        mXr_fv.setCustomFooterView(HostImpl.getHostInterface(getContext()).getRefreshViewFooter());
        mXr_fv.setPullLoadEnable(true);
        mXr_fv.setPullRefreshEnable(true);
        mXr_fv.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                getLesson(0);
            }

            @Override
            public void onLoadMore() {
                // Load-more uses the last item's order_id as its cursor; if the list ends with
                // order_id 57, getLesson(57) is sent. An empty list leaves the cursor at 0, which
                // makes load-more act like a full refresh.
                int last_order_id = 0;
                int size = changeApplyList.size();
                if (size > 0) {
                    last_order_id = changeApplyList.get(size - 1).order_id;
                }
                getLesson(last_order_id);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
        mAdapter = new SwitchClassHomeAdapter(getContext());
        mSml_check.setAdapter(mAdapter);
        // The creator has to exist before setMenuCreator, otherwise the list view would receive
        // null.
        creatSwipeMenu();
        mSml_check.setMenuCreator(creator);
        setOnClickMenu();
    }

    @Override
    public void onDestroy() {
        // Relies on initView having set mSml_check; the receiver is dropped here rather than when
        // the view is destroyed.
        LocalBroadcastManager.getInstance(mSml_check.getContext()).unregisterReceiver(localReceiver);
        super.onDestroy();
    }


    /**
     * Requests one page of at most LESSON_PAGE_SIZE applications for the current identity and
     * type, then merges the result into changeApplyList and updates the refresh view and the empty
     * placeholder.
     */
    private void getLesson(final int last_order_id) {
        LessonChangeApplyListBean.getLessonApplyList(getContext(), baseData.uid, baseData.getIdentity().school_id,
                baseData.getIdentity().user_type, baseData.getIdentity().class_id, last_order_id, LESSON_PAGE_SIZE, type,
                new OnNetRequestListener<List<LessonChangeApplyListBean.LessonChangeApply>>() {
                    @Override
                    public void onRequest(List<LessonChangeApplyListBean.LessonChangeApply> list, String error) {
                        dismissLoad();
                        // Only a first-page request came from pull-to-refresh or a reload, so only
                        // then is the refresh header stopped.
                        if (last_order_id == 0) {
                            mXr_fv.stopRefresh();// 刷新列表
                        }
                        if (!TextUtils.isEmpty(error)) {
                            showMessage(error);
                            // On error the current list is kept unchanged and only the footer is
                            // stopped, so a failed load-more can be retried.
                            mXr_fv.stopLoadMore();// 加载更多
                        } else {
                            if (last_order_id == 0) {
                                // A cursor of 0 replaces the whole list; any other cursor appends
                                // to the items already loaded.
                                changeApplyList.clear();
                            }
                            changeApplyList.addAll(list);
                            mAdapter.setData(changeApplyList, type);// 列表响应变化
                            // Receiving 13 items marks loading as complete, while exactly 20 still
                            // allows another load-more, which may return nothing.
                            mXr_fv.loadCompleted(list.size() < LESSON_PAGE_SIZE);
                        }
                        // Runs after both success and error, so a failed first load with no cached
                        // items still shows the placeholder.
                        if (ListUtil.isEmpty(changeApplyList)) {
                            mNo_apply_rl.setVisibility(View.VISIBLE);
                        } else {
                            mNo_apply_rl.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 创建侧滑菜单
     */
    private void creatSwipeMenu() {
        // Each row gets a single red delete item, whose width, title and text size come from
        // resources.
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.auth_red)));
                // set item width
                deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.common_dp_90));
                // set item title
                deleteItem.setTitle(getResources().getString(R.string.str_delete));
                // set item title fontsize
                deleteItem.setTitleSize(getResources().getDimensionPixelSize(R.dimen.common_dp_14));
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
    }

    private void setOnClickMenu() {
        mSml_check.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The position is used as a direct index into changeApplyList, which the adapter
                // is given, so the two stay aligned.
                final LessonChangeApplyListBean.LessonChangeApply item = changeApplyList.get(position);
                CommonDialogImpl.Build(getActivity()).setMessage(getString(R.string.tips_del_the_apply))
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Blocks the screen while the delete request identified by the
                                // item's request_id is in flight.
                                showLoad();
                                LessonChangeApplyListBean.deleteLessonApply(getContext(), baseData.uid,
                                        baseData.getIdentity().school_id, baseData.getIdentity().user_type, baseData.getIdentity().class_id,
                                        item.request_id, new OnNetRequestListener<String>() {
                                            @Override
                                            public void onRequest(String data, String error) {
                                                dismissLoad();
                                                if (!TextUtils.isEmpty(error)) {
                                                    showMessage(error);
                                                } else {
                                                    // Removes the item taken at swipe time, so a list
                                                    // change in between does not affect another entry.
                                                    changeApplyList.remove(item);
                                                    mAdapter.setData(changeApplyList, type);
                                                    // Only the empty state needs handling here; the
                                                    // placeholder was already hidden while the list had
                                                    // items.
                                                    if (ListUtil.isEmpty(changeApplyList)) {
                                                        mNo_apply_rl.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        });
                            }
                        }).showconfirm();
            }
        });
        mSml_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped item is passed whole to the detail screen under the "IntentData"
                // extra.
                LessonChangeApplyListBean.LessonChangeApply item = changeApplyList.get(i);
                Intent intent = new Intent(getContext(), SwitchClassReplaceDetailActivity.class);
                intent.putExtra("IntentData", item);
                startActivity(intent);
            }
        });
    }
}
