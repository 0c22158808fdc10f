/*
 * Shows homework entries in a paged, pull-to-refresh list and lets the user filter them, publish
 * new homework, open an entry, and delete entries one at a time, in bulk, or all at once.
 * getHomeWorkInfo requests one page at a time, using last_id as a cursor. Its callback either
 * replaces entityList, keeping any selections that still appear, or appends a further page to it.
 * While isDelete is set, each row shows a checkbox, and checked entries are tracked in three sets
 * of ids. getHomeWorkOperate snapshots those sets, sends them to the server, and then removes the
 * returned ids from the list. Adapter updates carry payload codes so that rows can refresh only
 * their checkbox instead of rebinding fully.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.adapter.HomeworkListPicAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkListData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata.ScreenHomeWorkResultIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkAssignActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkMoreDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.LookResultNoNotationActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.ScreenHomeWorkActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

//作业列表
public class HomeworkActivity extends BaseTitleActivity {

    /**
     * Reads entityList directly, so every change to that list has to be followed by the matching
     * notify call, or the rows will go out of step with the data.
     */
    private HomeworkAdapter mHomeworkAdapter;
    /**
     * Loaded in onCreate before initView, because initView reads user_type, and every list or
     * delete request also sends user_type.
     */
    private IdentityBean mIdentityBean;

    /**
     * Payload code for notifyItemRangeChanged. A row receiving it only shows or hides its checkbox
     * and is not rebound.
     */
    private final int UPDATE_DELETE_STATE = 1;
    /**
     * Payload code under which a row only swaps its checkbox between the on and off images.
     */
    private final int UPDATE_SELECT_STATE = 2;
    /**
     * Request code for the filter screen. onActivityResult only reads the filter result when this
     * code comes back.
     */
    private final int SELECT_REQUEST = 1;
    /**
     * Operation codes passed to getDeteleHomeWork. The response callback treats DELETE_HOMEWORK as
     * a delete and any other code as a clear-all.
     */
    public static int CLEAR_HOMEWORK = 1;
    public static int DELETE_HOMEWORK = 0;
    /**
     * Filter values returned by the filter screen. They are sent with every list request and
     * handed back to the filter screen to pre-fill it. Both stay empty strings until a filter has
     * been chosen.
     */
    private String class_ids = "";
    private String date = "";

    /**
     * Paging cursor. A value of 0 asks for the first page, and onLoadMore sets it to the order_id
     * of the last loaded entry. For example, if the last row has order_id 157, the next request
     * passes 157.
     */
    private int last_id = 0;
    private TextView no_info;
    /**
     * order_id of every checked entry. Its size sets the count shown on the delete button and is
     * used in the all-selected test.
     */
    private final Set<Integer> selectIds = new HashSet<>();
    /**
     * mes_send_id and mes_get_id of the checked entries, kept next to selectIds because the delete
     * request needs all three. Being sets, they merge equal ids, so their sizes can be smaller
     * than selectIds.
     */
    private final Set<Integer> select_send_ids = new HashSet<>();
    private final Set<Integer> select_get_ids = new HashSet<>();
    private List<HomeworkListData.HomeWork> entityList = new ArrayList<>();
    /**
     * Most recent successful list response, and null until one arrives. Its can_send_sms flag is
     * passed on to the publish and detail screens.
     */
    private HomeworkListData entity;
    private XRefreshView mRefreshView;
    private LinearLayout mAllSelectLayout;
    /**
     * True while the checkbox delete mode is on. Rows, title buttons, back handling and refresh
     * all branch on it.
     */
    private boolean isDelete = false;
    private ImageView allImage;
    private TextView allText;
    private View btnSelect;
    private View titlelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The identity has to be in place before initView runs, since initView reads user_type.
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        setContentView(R.layout.activity_homewrok);
        initView();
        // First load, with last_id still 0.
        getHomeWorkInfo();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_homework);
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
    }

    @Override
    public void onClickLeft() {
        // In delete mode the left title button reads as cancel, so it leaves delete mode instead
        // of closing the screen.
        if (isDelete) {
            cancelDeleteState();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_REQUEST) {
                ScreenHomeWorkResultIntentData resultData = (ScreenHomeWorkResultIntentData) data.getSerializableExtra("IntentData");
                class_ids = resultData.class_ids;
                class_names = resultData.class_names;
                date = resultData.date;
                // The filter has changed, so the cursor is reset and the list reloads from the
                // first page.
                last_id = 0;
                getHomeWorkInfo();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the left title button, so back leaves delete mode
        // before it closes the screen.
        onClickLeft();
    }

    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    /**
     * When canDelete is false, the three selection sets are kept. deleteHomeWork relies on this,
     * because getHomeWorkOperate copies the send and get sets after this call; clearing them here
     * would send empty lists.
     */
    private void cancelDeleteState(boolean canDelete) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
        if (canDelete) {
            selectIds.clear();
            select_send_ids.clear();
            select_get_ids.clear();
        }
        // Repaints every row with the delete-state payload, which hides the checkboxes without a
        // full rebind.
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    private void batchDelete() {
        // Delete mode is not entered when the list is empty.
        if (entityList.size() == 0) {
            showMessage(R.string.tips_no_msg_del);
            return;
        }
        isDelete = true;
        // Bulk delete always starts with nothing checked.
        selectIds.clear();
        select_send_ids.clear();
        select_get_ids.clear();
        setTitleLeft(getString(R.string.str_cancel));
        mAllSelectLayout.setVisibility(View.VISIBLE);
        // Sets the select-all control to its unselected state and the right title to a zero delete
        // count.
        checkAll();
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    private CommonBottomOperateDialog operateDialog;

    @Override
    public void onClickRight() {
        // In delete mode the right title acts as the delete button.
        if (isDelete) {
            // With nothing checked, pressing delete behaves like cancel.
            if (selectIds.size() == 0) {
                cancelDeleteState();
            } else {
                // The request gets a copy of selectIds, so later taps cannot change the ids it
                // sends.
                deleteHomeWork(new ArrayList<>(selectIds));
            }
        } else {
            // The bottom menu is built once and reused on later presses.
            if (operateDialog == null) {
                operateDialog = new CommonBottomOperateDialog(HomeworkActivity.this, null, new String[]{getString(R.string.str_clean_up), getString(R.string.batch_deletion)}, true);
                operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int position) {
                        // The positions follow the string array order: 0 is clean up and 1 is
                        // batch deletion.
                        switch (position) {
                            case 0:
                                if (entityList.size() == 0) {
                                    showMessage(R.string.tips_no_msg_clean);
                                    return;
                                }
                                CommonDialog.Build(HomeworkActivity.this)
                                        .setMessage(getString(R.string.tips_clean_up))
                                        .setConfirm(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                showLoad();
                                                // A null id list is passed because a clear request
                                                // does not name entries.
                                                getHomeWorkOperate(CLEAR_HOMEWORK, null);
                                            }
                                        })
                                        .showconfirm();
                                break;
                            case 1:
                                batchDelete();
                                break;
                        }
                    }
                });
            }
            operateDialog.show(HomeworkActivity.this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from publish or detail, always reloads from the
        // first page.
        last_id = 0;
        getHomeWorkInfo();
    }

    private void initView() {
        no_info = findViewById(R.id.no_info);
        mAllSelectLayout = findViewById(R.id.check_all);
        allImage = findViewById(R.id.all_select_image);
        allText = findViewById(R.id.all_select_text);
        titlelayout = findViewById(R.id.title_layout);
        btnSelect = findViewById(R.id.tv_shaixuan);
        btnSelect.setOnClickListener(mUnDoubleClickListener);
        // 筛选
        findViewById(R.id.iv_seach).setOnClickListener(mUnDoubleClickListener);
        // 发布作业
        findViewById(R.id.iv_publish).setOnClickListener(mUnDoubleClickListener);
        // The title layout stays hidden until the first response decides it from can_publish.
        titlelayout.setVisibility(View.GONE);
        // For user_type 2 the filter button is hidden here, and getHomeWorkInfo never changes it
        // for that type.
        if (mIdentityBean.user_type == 2) {
            btnSelect.setVisibility(View.GONE);
        } else {
            btnSelect.setVisibility(View.VISIBLE);
        }
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored on an empty list. Otherwise the tap toggles between selecting
                // every loaded entry and clearing the selection.
                if (entityList.size() > 0) {
                    if (isAllSelected()) {
                        cancelAll();
                    } else {
                        selecAll();
                    }
                    checkAll();
                }
            }
        });
        mRefreshView = findViewById(R.id.homework_refresh);
        mRefreshView.setPullRefreshEnable(true);//刷新
        mRefreshView.setPullLoadEnable(true);//加载更多
        mRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        mRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh is refused in delete mode, so the rows and the selection cannot change
                // under the user. Both stop calls end whichever indicator is running.
                if (isDelete) {
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                    return;
                }
                last_id = 0;
                getHomeWorkInfo();
            }

            @Override
            public void onLoadMore() {
                if (isDelete) {
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                    return;
                }
                // If the list is empty, last_id keeps its previous value.
                int size = entityList.size();
                if (size > 0) {
                    last_id = entityList.get(size - 1).order_id;
                }
                getHomeWorkInfo();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_homework);
        recyclerView.setHasFixedSize(true);
        mRefreshView.setNestedScrollView(recyclerView);
        LinearLayoutManager mLayoutMessage = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutMessage);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mHomeworkAdapter = new HomeworkAdapter();
        recyclerView.setAdapter(mHomeworkAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                Intent intent;
                int id = view.getId();
                // The filter button and the search icon both open the filter screen, pre-filled
                // with the current filter.
                if (id == R.id.tv_shaixuan || id == R.id.iv_seach) {
                    //筛选
                    intent = new Intent(HomeworkActivity.this, ScreenHomeWorkActivity.class);
                    intent.putExtra("date", date);
                    intent.putExtra("class_names", class_names);
                    intent.putExtra("class_ids", class_ids);
                    startActivityForResult(intent, SELECT_REQUEST);
                } else if (id == R.id.iv_publish) {
                    // 发布作业
                    intent = new Intent(HomeworkActivity.this, HomeworkAssignActivity.class);
                    // can_send_sms is only passed once a list response has arrived.
                    if (entity    != null) {
                        intent.putExtra("intent_data_anim", entity.can_send_sms);
                    }
                    startActivity(intent);
                }

            }
        };
    }

    private boolean isAllSelected() {
        int size = entityList.size();
        // Compares counts, not contents. For example, 3 loaded entries and 3 selected ids count as
        // all selected.
        return size > 0 && size == selectIds.size();
    }

    private void checkAll() {
        MyTextUtils.updateSelectAllState(isAllSelected(), allText, allImage);
        // The right title shows the number of selected entries, for example a delete count of 2.
        setTitleRight(getString(R.string.str_delete_count, selectIds.size()));
    }

    private void selecAll() {
        for (HomeworkListData.HomeWork homeWork : entityList) {
            // Fills all three sets from every loaded entry, then repaints only the checkbox
            // images.
            selectIds.add(homeWork.order_id);
            select_send_ids.add(homeWork.mes_send_id);
            select_get_ids.add(homeWork.mes_get_id);
        }
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_SELECT_STATE);
    }

    private void cancelAll() {
        selectIds.clear();
        select_send_ids.clear();
        select_get_ids.clear();
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_SELECT_STATE);
    }

    /**
     * Long-press delete of a single entry. The send and get sets are reset to this item's ids, so
     * the request carries only them, and the order id list holds one element.
     */
    private void deleteHomeWork(HomeworkListData.HomeWork item) {
        List<Integer> ids = new ArrayList<>();
        ids.add(item.order_id);
        select_send_ids.clear();
        select_get_ids.clear();
        select_get_ids.add(item.mes_get_id);
        select_send_ids.add(item.mes_send_id);
        deleteHomeWork(ids);
    }

    /**
     * Nothing is sent until the user confirms. On confirm, delete mode ends with the selections
     * kept, and then the request is made.
     */
    private void deleteHomeWork(final List<Integer> ids) {
        CommonDialog.Build(HomeworkActivity.this)
                .setMessage(getString(R.string.sure_delete_w))
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoad();
                        cancelDeleteState(false);
                        getHomeWorkOperate(DELETE_HOMEWORK, ids);
                    }
                }).showconfirm();
    }

    private void deleteList(int id) {
        // Set has no index-based remove, so the int id is boxed and removed by value. The
        // entityList.remove(i) below, by contrast, removes by index.
        selectIds.remove(id);
        select_send_ids.clear();
        select_get_ids.clear();
        int size = entityList.size();
        // Linear search for the first entry with this order_id. An id that is not loaded leaves
        // the list unchanged.
        for (int i = 0; i < size; i++) {
            HomeworkListData.HomeWork entity = entityList.get(i);
            if (entity.order_id == id) {
                entityList.remove(i);
                mHomeworkAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    public void getHomeWorkOperate(final int operate, final List<Integer> ids) {
        showLoad();
        // Snapshots the send and get sets before the asynchronous request, so later selection
        // changes cannot affect it.
        final List<Integer> send_ids = new ArrayList<>(select_send_ids);
        final List<Integer> get_ids = new ArrayList<>(select_get_ids);

        HomeworkListData.getDeteleHomeWork(HomeworkActivity.this, operate, mIdentityBean.user_type, ids, send_ids, get_ids, new HomeworkListData.OnDeteleHomeWorkListener() {
            @Override
            public void onDeteleHomeWork(List<Integer> result_ids, String message) {
                dismissLoad();
                showMessage(message);
                if (operate == DELETE_HOMEWORK) {
                    //删除操作，更新列表
                    if (result_ids != null && result_ids.size() > 0) {
                        // Drains result_ids from the front. remove(0) on a List<Integer> removes
                        // by index, so the list passed in ends up empty. Each id is removed from
                        // the screen with its own removal notification.
                        for (; result_ids.size() > 0; ) {
                            int id = result_ids.get(0);
                            result_ids.remove(0);
                            deleteList(id);
                        }
                        toastDeleteSuccess();
                        // If the delete removed every row, the list reloads from the first page.
                        // Otherwise only the loading dialog is dismissed.
                        if (mHomeworkAdapter.getItemCount() == 0) {
                            //全部删除，获取信息
                            last_id = 0;
                            getHomeWorkInfo();
                        } else {
                            dismissLoad();
                        }
                    }
                } else {
                    //清空
                    last_id = 0;
                    getHomeWorkInfo();
                }
            }
        });

    }

    private void getHomeWorkInfo() {
        HomeworkListData.getHomeworkList(HomeworkActivity.this, mIdentityBean.user_type, class_ids, date, last_id, new HomeworkListData.OnHomeworkListListener() {
            @Override
            public void onHomeworkList(HomeworkListData result, int load_type, String message) {
                // A null result is a failure. Both indicators stop, the message is shown, and the
                // current list stays as it is.
                if (result == null) {
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                    showMessage(message);
                    return;
                }
                entity = result;
                // For users other than type 2, a can_publish of 0 shows the filter button and
                // hides the title layout; any other value does the opposite.
                if (mIdentityBean.user_type != 2) {
                    if (entity.can_publish == 0) {
                        btnSelect.setVisibility(View.VISIBLE);
                        titlelayout.setVisibility(View.GONE);
                    } else {
                        btnSelect.setVisibility(View.GONE);
                        titlelayout.setVisibility(View.VISIBLE);
                    }
                }

                if (load_type == 0) {
                    mRefreshView.stopRefresh();
                }
                int size = result.list.size();
                // A page shorter than PAGE_SIZE is reported as the last one, which ends load-more.
                mRefreshView.loadCompleted(size < HomeworkListData.PAGE_SIZE);
                if (load_type == 0) {
                    //刷新，保留选择状态
                    if (size > 0 && selectIds.size() > 0) {
                        Set<Integer> oldSet = new HashSet<>(selectIds);
                        Set<Integer> newSet = new HashSet<>();
                        for (HomeworkListData.HomeWork item : result.list) {
                            newSet.add(item.order_id);
                        }
                        selectIds.clear();
                        for (Integer id : oldSet) {
                            if (newSet.contains(id)) {
                                selectIds.add(id);
                            }
                        }
                        select_send_ids.clear();
                        select_get_ids.clear();
                        for (HomeworkListData.HomeWork item : result.list) {
                            if (selectIds.contains(item.order_id)) {
                                select_send_ids.add(item.mes_send_id);
                                select_get_ids.add(item.mes_get_id);
                            }
                        }
                    }
                    RecyclerUtil.updateRecycler(mHomeworkAdapter, entityList, result.list, no_info);
                    // An empty page ends delete mode, which also clears every selection. Outside
                    // delete mode only selectIds is cleared.
                    if (size == 0) {
                        //列表为空时退出删除模式
                        if (isDelete) {
                            cancelDeleteState();
                        } else {
                            selectIds.clear();
                        }
                    }
                } else {
                    //加载更多，不需要考虑选择状态
                    if (size > 0) {
                        // Appends after the current rows. For example, with 20 rows and 10 new
                        // ones, the insertion starts at position 20 with a count of 10.
                        int start = entityList.size();
                        entityList.addAll(result.list);
                        mHomeworkAdapter.notifyItemRangeInserted(start, size);
                    }
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                }
            }
        });
    }

    /**
     * Holds one row. Its click handlers read mHomework and the activity's selection sets and
     * isDelete.
     */
    public class HomeworkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mContentText, mTitleText, mPublicText, mDateText;
        private HomeworkListPicAdapter adapter;
        private ImageView mStateImage, checkImage;
        private HomeworkListData.HomeWork mHomework;
        private RecyclerView rlv_pic;


        public HomeworkViewHolder(View view) {
            super(view);
            mContentText = view.findViewById(R.id.item_homework_content);
            mTitleText = view.findViewById(R.id.item_homework_title);
            mPublicText = view.findViewById(R.id.item_homework_public);
            mDateText = view.findViewById(R.id.item_homework_date);
            mStateImage = view.findViewById(R.id.item_homework_state);
            checkImage = view.findViewById(R.id.iv_check_img);
            rlv_pic = view.findViewById(R.id.rlv_pic);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mHomework != null) {
                        // In delete mode a tap toggles this entry in all three sets and flips its
                        // checkbox directly, then refreshes the select-all control and the count.
                        if (isDelete) {
                            if (selectIds.contains(mHomework.order_id)) {
                                selectIds.remove(mHomework.order_id);
                                select_send_ids.remove(mHomework.mes_send_id);
                                select_get_ids.remove(mHomework.mes_get_id);
                                checkImage.setImageResource(R.drawable.checkbox_rect_60_off);
                            } else {
                                selectIds.add(mHomework.order_id);
                                select_send_ids.add(mHomework.mes_send_id);
                                select_get_ids.add(mHomework.mes_get_id);
                                checkImage.setImageResource(R.drawable.checkbox_rect_60_on);
                            }
                            checkAll();
                            return;
                        }
                        //跳转详情
                        if (mHomework.res == 1) {
                            if (mHomework.mes_status <= 3) {
                                HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                                data.mes_get_id = mHomework.mes_get_id;
                                data.mes_send_id = mHomework.mes_send_id;
                                data.page = HomeworkMoreDetailsActivity.HOMEWORK_CONTENT;
                                Intent intent = new Intent(HomeworkActivity.this, HomeworkDetailActivity.class);
                                intent.putExtra("IntentData", data);
                                if (entity!= null) {
                                    intent.putExtra("intent_data_anim", entity.can_send_sms);
                                }
                                startActivity(intent);
                            } else if (mHomework.mes_status == 4 && mIdentityBean.isTeacher()) {
                                HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                                data.mes_get_id = mHomework.mes_get_id;
                                data.mes_send_id = mHomework.mes_send_id;
                                Intent intent = new Intent(HomeworkActivity.this, LookResultNoNotationActivity.class);
                                intent.putExtra("IntentData", data);
                                startActivity(intent);
                            } else {
                                HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                                data.mes_get_id = mHomework.mes_get_id;
                                data.mes_send_id = mHomework.mes_send_id;
                                Intent intent = new Intent(HomeworkActivity.this, HomeworkMoreDetailsActivity.class);
                                intent.putExtra("IntentData", data);
                                startActivity(intent);
                            }
                        } else if (mHomework.res == -2) {
                            //未购买
                            noBuy(mHomework.reason, mHomework.gobuy);
                        } else {
                            CommonDialog.Build(HomeworkActivity.this)
                                    .setMessage(mHomework.reason).showaffirm();
                        }
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Outside delete mode, a long press asks to delete just this entry. In delete
                    // mode it returns false, leaving the long press unconsumed.
                    if (!isDelete && mHomework != null) {
                        deleteHomeWork(mHomework);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        /**
         * The confirm button opens the gobuy address in the in-app web view.
         */
        private void noBuy(String content, final String gobuy) {
            CommonDialog.Build(HomeworkActivity.this)
                    .setMessage(content)
                    .setConfirm(getString(R.string.str_view_service), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //购买服务
                            ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                            webIntentData.url = gobuy;
                            webIntentData.title = getString(R.string.str_class_server);
                            WebViewActivity.webActivity(HomeworkActivity.this, webIntentData);
                        }
                    }).showconfirm();
        }

        public void setContent(HomeworkListData.HomeWork item) {


            List<String> datas = new ArrayList<>();
            mHomework = item;
            if (mHomework != null) {
                if (datas.size() != 0) {
                    datas.clear();
                }

                String mes_pic = mHomework.mes_pic;

                if (!TextUtils.isEmpty(mes_pic)) {

                    // 最多显示5张图片
                    String[] split = mes_pic.split(",");
                    if (split.length > 5) {
                        for (int i = 0; i < 5; i++) {
                            datas.add(split[i] + mHomework.suffix);
                        }
                    } else {
                        for (int i = 0; i < split.length; i++) {
                            datas.add(split[i] + mHomework.suffix);
                        }
                    }
                }


            }


            // Shows or hides the checkbox and its state before the text fields are filled.
            updateDeleteState();
            mContentText.setText(item.content);
            mTitleText.setText(item.title);

            // Entries sent by the current uid show the my-published label in the selected style;
            // other entries show the sender's name.
            if (item.uid_send == BaseData.getInstance(getApplicationContext()).uid) {
                mPublicText.setText(R.string.str_my_published);
                mPublicText.setSelected(true);
            } else {
                mPublicText.setText(item.uid_send_name);
                mPublicText.setSelected(false);
            }
            mDateText.setText(MyDateUtils.getSchoolLivelyDate(item.get_date));

            // A mes_status of 0 hides the state icon, and 1 to 5 each choose an icon. Any other
            // value leaves the icon exactly as the previous bind set it.
            switch (item.mes_status) {
                case 0:
                    mStateImage.setVisibility(View.GONE);
                    break;
                case 1:
                    mStateImage.setVisibility(View.VISIBLE);
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_noaudit);
                    break;
                case 2:
                    mStateImage.setVisibility(View.VISIBLE);
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_notpass);
                    break;
                case 3:
                    mStateImage.setVisibility(View.VISIBLE);
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_nosubmit);
                    break;
                case 4:
                    mStateImage.setVisibility(View.VISIBLE);
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_submited);
                    break;
                case 5:
                    mStateImage.setVisibility(View.VISIBLE);
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_mark);
                    break;
            }

            if (datas.size() == 0) {
                rlv_pic.setVisibility(View.GONE);
            } else {
                rlv_pic.setVisibility(View.VISIBLE);

                adapter = new HomeworkListPicAdapter(HomeworkActivity.this, datas);
                // The grid's span count equals the number of pictures, so up to five pictures sit
                // in one row.
                GridLayoutManager linearLayoutManager = new GridLayoutManager(HomeworkActivity.this, datas.size());

                rlv_pic.setLayoutManager(linearLayoutManager);
                // Tapping a picture behaves like tapping the row. For opening details it uses
                // goHomeworkDetail, which does not pass can_send_sms.
                adapter.setOnItemClickListener(new HomeworkListPicAdapter.OnItemClickListener() {
                    @Override
                    public void click() {
                        if (mHomework != null) {
                            if (isDelete) {
                                if (selectIds.contains(mHomework.order_id)) {
                                    selectIds.remove(mHomework.order_id);
                                    select_send_ids.remove(mHomework.mes_send_id);
                                    select_get_ids.remove(mHomework.mes_get_id);
                                    checkImage.setImageResource(R.drawable.checkbox_rect_60_off);
                                } else {
                                    selectIds.add(mHomework.order_id);
                                    select_send_ids.add(mHomework.mes_send_id);
                                    select_get_ids.add(mHomework.mes_get_id);
                                    checkImage.setImageResource(R.drawable.checkbox_rect_60_on);
                                }
                                checkAll();
                                return;
                            }
                            //跳转详情
                            if (mHomework.res == 1) {
                                goHomeworkDetail(HomeworkActivity.this, mIdentityBean, mHomework.mes_status, mHomework.mes_get_id, mHomework.mes_send_id);

                            } else if (mHomework.res == -2) {
                                //未购买
                                noBuy(mHomework.reason, mHomework.gobuy);
                            } else {
                                CommonDialog.Build(HomeworkActivity.this)
                                        .setMessage(mHomework.reason).showaffirm();
                            }
                        }
                    }
                });

                rlv_pic.setAdapter(adapter);


            }
        }

        private void updateDeleteState() {
            // Called on every full bind and through the delete-state payload. The checkbox is only
            // shown in delete mode.
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (isDelete) {
                updateSelected();
            }
        }

        private void updateSelected() {
            if (mHomework != null) {
                // Chooses the on or off image from whether this entry's order_id is in selectIds.
                checkImage.setImageResource(selectIds.contains(mHomework.order_id) ? R.drawable.checkbox_rect_60_on : R.drawable.checkbox_rect_60_off);
            }
        }

        @Override
        public void onClick(View view) {
        }
    }

    private class HomeworkAdapter extends RecyclerView.Adapter<HomeworkViewHolder> {

        @Override
        public int getItemCount() {
            return entityList.size();
        }

        @Override
        public void onBindViewHolder(HomeworkViewHolder holder, int position, List<Object> payloads) {
            // With no payloads the row is fully rebound. Otherwise each payload code is applied in
            // turn.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // The double cast through a raw List is needed because payloads arrive as
                // List<Object>. The calls above only ever post the Integer codes 1 and 2.
                for (int state : (List<Integer>) (List) payloads) {
                    switch (state) {
                        case UPDATE_DELETE_STATE:
                            holder.updateDeleteState();
                            break;
                        case UPDATE_SELECT_STATE:
                            holder.updateSelected();
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(HomeworkViewHolder holder, int position) {
            holder.setContent(entityList.get(position));
            holder.mHomework = entityList.get(position);
        }

        @Override
        public HomeworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout's root has to be a LinearLayout for this cast to work.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework, parent, false);
            return new HomeworkViewHolder(layout);
        }
    }

    /**
     * Display names of the filtered classes, exchanged with the filter screen along with
     * class_ids.
     */
    String class_names = "";

    /**
     * Same routing as the row click when res is 1, but it sends no can_send_sms. For example, a
     * mes_status of 4 for a user who is not a teacher goes to the more-details screen, and only
     * statuses of 3 or below set the content page.
     */
    public static void goHomeworkDetail(Activity activity, IdentityBean identityBean, int mes_status, int mes_get_id, int mes_send_id) {
        HomeworkDetailIntentData data = new HomeworkDetailIntentData();
        data.mes_get_id = mes_get_id;
        data.mes_send_id = mes_send_id;
        Intent intent;
        if (mes_status <= 3) {
            data.page = HomeworkMoreDetailsActivity.HOMEWORK_CONTENT;
            intent = new Intent(activity, HomeworkDetailActivity.class);
        } else if (mes_status == 4 && identityBean.isTeacher()) {
            intent = new Intent(activity, LookResultNoNotationActivity.class);
        } else {
            intent = new Intent(activity, HomeworkMoreDetailsActivity.class);
        }
        intent.putExtra("IntentData", data);
        activity.startActivity(intent);
    }
}
