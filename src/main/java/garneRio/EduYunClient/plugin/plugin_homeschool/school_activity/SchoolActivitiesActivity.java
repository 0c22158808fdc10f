/*
 * Shows a school's activities in a pull-to-refresh, paged RecyclerView and lets the user publish,
 * clear, share, open or delete them. getActivitiesInfo is the single fetch path: the paging cursor
 * last_id decides whether a response replaces entityList (cursor 0) or is appended to it, and the
 * adapter binds rows straight from entityList. A batch-delete mode is held in the isDelete flag
 * and the selectIds set, which the holders, the select-all bar and the title bar all read; only
 * the checkboxes are refreshed, through int payloads. Deletes go through a confirm dialog and a
 * server request, and then the returned ids are removed locally. onCreate must create the views
 * and the adapter before the first fetch, because the fetch callback uses them.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.ActivityQueryRows;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class SchoolActivitiesActivity extends BaseTitleActivity {

    private SchoolActivitiesAdapter adapter;
    private TextView no_info;
    private XRefreshView xfv_school;
    //全选布局
    private LinearLayout mAllSelectLayout;
    private ImageView allImage;
    private TextView allText;
    /**
     * Payload codes passed to notifyItemRangeChanged; the payload overload of onBindViewHolder
     * uses them to refresh only the checkbox instead of rebinding the whole row.
     */
    private final int UPDATE_DELETE_STATE = 1;
    private final int UPDATE_SELECT_STATE = 2;
    private final int UPDATE_LIST = 3;
    /**
     * Backing list for the adapter; a first-page response replaces it and later pages are appended
     * to it.
     */
    private final List<ActivityQueryRows> entityList = new ArrayList<>();
    private OperateDialog operatorPanel;
    /**
     * Identity values copied in getData; the delete and clear requests use them, while the list
     * fetch reads the identity again itself.
     */
    private int user_type = 0;
    private long uid = 0;
    private int school_id = 0;
    private int class_id = 0;
    /**
     * Paging cursor: 0 asks for the first page and makes the callback replace the list; any other
     * value is taken from the last response's entity.last_id.
     */
    private int last_id = 0;
    /**
     * Latest list response; it also supplies the publish permission, the SMS flag passed to other
     * screens and the next paging cursor.
     */
    public SchoolActivityEntity entity;
    private boolean isDelete = false;//批量删除
    /**
     * Ids of the checked rows; it outlives a refresh but is cut down to the ids present in a new
     * first page.
     */
    private final Set<Long> selectIds = new HashSet<>();

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_school_activity);
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
    }

    @Override
    public void onClickLeft() {
        // In delete mode, back leaves the mode instead of closing the screen; onBackPressed routes
        // here so the hardware back key does the same.
        if (isDelete) {
            cancelDeleteState();
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    /**
     * Passing false keeps the selection, so deleteList can drop the ids that were really deleted
     * while any others stay checked the next time batch delete is entered.
     */
    private void cancelDeleteState(boolean clearSelected) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
        if (clearSelected) {
            selectIds.clear();
        }
        // Rebinds every row with the delete-state payload, so checkboxes show or hide without
        // reloading titles or images.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    @Override
    public void onClickRight() {

        // In delete mode the right button is the delete action for the checked rows.
        if (isDelete) {
            if (selectIds.size() == 0) {//没有选中要删除的活动
                showMessage(R.string.tips_select_activity_del);
                return;
            }
            // Passes a copy of the selection, so later changes to selectIds do not alter the list
            // sent to the server.
            deleteActivity(new ArrayList<>(selectIds)
                    , getString(R.string.tips_del_select_activity));
        } else {
            // The panel is built once and reused; its listener reads the entity field at click
            // time, so it always sees the latest response.
            if (operatorPanel == null) {
                operatorPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this
                        , new String[]{getString(R.string.str_publish)
                                , getString(R.string.str_clean_up)
                                , getString(R.string.batch_deletion)});
                operatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int which) {
                        // Item indices follow the array order above: 0 publish, 1 clean up, 2
                        // batch delete.
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(SchoolActivitiesActivity.this, IssueActivitiesActivity.class);

                                if (entity != null) {
                                    intent.putExtra("intent_data_anim", entity.can_send_sms);
                                }
                                startActivity(intent);
                                break;
                            case 1:
                                CommonDialog.Build(SchoolActivitiesActivity.this)
                                        .setMessage(getString(R.string.tips_clean_up_activity))
                                        .setConfirm(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getClearInfo();
                                            }
                                        }).showconfirm();
                                break;
                            case 2:
                                batchDelete();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            // Item 0 (publish) is hidden unless the latest response grants has_publish_power == 1;
            // it is set after each show, so it reflects the current entity.
            boolean isShowPublish = entity != null && entity.has_publish_power == 1;
            operatorPanel.show(this);
            operatorPanel.setVisibility(0, isShowPublish ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Enters delete mode only when there are rows; checkAll then draws the select-all bar and
     * writes the current count into the right title text.
     */
    private void batchDelete() {
        if (entityList.size() == 0) {
            showMessage(R.string.tips_no_activity_del);
            return;
        }
        isDelete = true;
        setTitleLeft(getString(R.string.str_cancel));
        mAllSelectLayout.setVisibility(View.VISIBLE);
        checkAll();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_activities);
        // getData runs first, then initView and initRefreshView create the views and the adapter
        // that the fetch callback uses.
        getData();
        initView();
        initRefreshView();
        getActivitiesInfo();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on return from another screen, restarting paging from the first page.
        last_id = 0;
        getActivitiesInfo();
    }

    private void initView() {
        no_info = findViewById(R.id.ll_no_info);
        mAllSelectLayout = findViewById(R.id.check_all);
        // Tapping the bar toggles between all and none; an empty list ignores the tap, and
        // checkAll redraws the bar and the count afterwards.
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        allImage = findViewById(R.id.all_select_image);
        allText = findViewById(R.id.all_select_text);
        xfv_school = findViewById(R.id.xfv_school);
    }

    /**
     * Creates the adapter as well as the refresh listeners, so it must run before any fetch
     * response arrives.
     */
    private void initRefreshView() {
        xfv_school.setPullRefreshEnable(true);
        xfv_school.setPullLoadEnable(true);
        xfv_school.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xfv_school.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xfv_school.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                if (isDelete) {//删除模式中禁止刷新操作
                    xfv_school.stopRefresh();
                    xfv_school.stopLoadMore();
                    return;
                }
                // Pull-to-refresh restarts paging, so the response replaces the whole list.
                last_id = 0;
                getActivitiesInfo();
            }

            @Override
            public void onLoadMore() {
                if (isDelete) {//删除模式中禁止刷新操作
                    xfv_school.stopRefresh();
                    xfv_school.stopLoadMore();
                    return;
                }

                // Load-more continues from the last response's cursor; with an empty list last_id
                // is left as it is, so the request repeats the current cursor.
                if (entityList.size() > 0) {
                    last_id = entity.last_id;
                }
                getActivitiesInfo();
            }
        });
        RecyclerView rv_schoollist = findViewById(R.id.rv_schoollist);
        // Declares fixed RecyclerView dimensions, so content changes do not trigger a relayout of
        // the list itself.
        rv_schoollist.setHasFixedSize(true);
        xfv_school.setNestedScrollView(rv_schoollist);
        rv_schoollist.setLayoutManager(new LinearLayoutManager(this));//默认垂直方向上显示
        rv_schoollist.setItemAnimator(new MDefaultItemAnimator());
        rv_schoollist.setAdapter(adapter = new SchoolActivitiesAdapter());
    }

    /**
     * Binds rows directly from entityList; the holders read isDelete and selectIds from the outer
     * activity.
     */
    class SchoolActivitiesAdapter extends RecyclerView.Adapter<SchoolHolder> {

        @Override
        public SchoolHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(SchoolActivitiesActivity.this).inflate(R.layout.activity_school_activities_list, viewGroup, false);
            return new SchoolHolder(view);
        }

        @Override
        public void onBindViewHolder(SchoolHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            for (Object p : payloads) {
                switch ((int) p) {
                    case UPDATE_DELETE_STATE:
                        holder.updateDeleteState();
                        break;
                    case UPDATE_SELECT_STATE:
                        holder.updateSelected();
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(SchoolHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public int getItemCount() {
            return entityList.size();
        }
    }

    /**
     * Click listeners are created once in the constructor and act on queryRowsEntity, which holds
     * whichever row was last bound to this holder.
     */
    class SchoolHolder extends RecyclerView.ViewHolder {

        private ImageView checkImage; //单选框
        private ImageView iv_pic;
        private TextView tv_title, tv_datatime, tv_status;
        private ImageView iv_delete, iv_share;
        private ActivityQueryRows queryRowsEntity;
        /**
         * Created on the first share tap and reused for later shares from this holder.
         */
        private ShareUtil uMmanager;// 分享


        SchoolHolder(View view) {
            super(view);
            checkImage = view.findViewById(R.id.iv_check_img);
            iv_pic = view.findViewById(R.id.iv_pic);
            tv_title = view.findViewById(R.id.tv_title);
            tv_datatime = view.findViewById(R.id.tv_datatime);
            tv_status = view.findViewById(R.id.tv_status);
            iv_delete = view.findViewById(R.id.iv_delete);
            iv_share = view.findViewById(R.id.iv_share);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (queryRowsEntity != null) {
                        // Toggles the row's id and sets the checkbox image directly instead of
                        // notifying the adapter; checkAll then updates the bar and the count.
                        if (isDelete) {//当处于删除模式时该监听变为选择监听
                            if (selectIds.contains(queryRowsEntity.id)) {
                                selectIds.remove(queryRowsEntity.id);
                                checkImage.setImageResource(R.drawable.checkbox_rect_60_off);
                            } else {
                                selectIds.add(queryRowsEntity.id);
                                checkImage.setImageResource(R.drawable.checkbox_rect_60_on);
                            }
                            checkAll();
                            return;
                        }
                        // Rows with res == 1 open the details screen; other rows show the reason
                        // and, for some users, a link to the service page.
                        if (queryRowsEntity.res == 1) {//是否能查看
                            Intent intent = new Intent(SchoolActivitiesActivity.this, SchoolActivitiesDetailsActivity.class);
                            intent.putExtra("IntentData", new SchoolActivitiesDetailsIntent(queryRowsEntity));
                            if (entity != null) {
                                intent.putExtra("intent_data_anim", entity.can_send_sms);
                            }
                            // Request code 3 is what onActivityResult checks before reloading the
                            // list.
                            startActivityForResult(intent, 3);
                        } else {
                            noBuy(queryRowsEntity.gobuy, queryRowsEntity.reason);
                        }
                    }
                }
            });
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDelete) {//删除模式中不响应
                        return;
                    }
                    if (queryRowsEntity != null) {
                        // A single delete uses the same list-based confirm and request path as a
                        // batch delete.
                        final long id = queryRowsEntity.id;
                        deleteActivity(id, getString(R.string.tips_del_activity));
                    }
                }
            });

            //*****分享点击事件*****
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isDelete) {//删除模式中不响应
                        return;
                    }


                    // Sharing works only for status 1 (approved), the same state in which
                    // setContent shows the share icon.
                    if (queryRowsEntity != null && queryRowsEntity.status == 1) {


                        if (uMmanager == null)
                            uMmanager = getActivity().mHostInterface.getShareUtil(SchoolActivitiesActivity.this);

                        ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                        shareEntity.url = queryRowsEntity.share_url;
                        shareEntity.title = queryRowsEntity.share_title;
                        shareEntity.content = queryRowsEntity.share_content;
                        uMmanager.setShare(shareEntity);
                        uMmanager.openShare();
                    }
                }
            });
        }

        /**
         * Returns the outer activity, which the share listener uses to reach its mHostInterface.
         */
        final SchoolActivitiesActivity getActivity() {
            return SchoolActivitiesActivity.this;
        }

        private void setContent(ActivityQueryRows queryRowsEntity) {
            this.queryRowsEntity = queryRowsEntity;
            updateDeleteState();//更新删除需要监听的控件
            if (TextUtils.isEmpty(queryRowsEntity.img)) {
                iv_pic.setTag(null);
                iv_pic.setImageResource(R.drawable.defaulthead);
            } else {
                // The tag holds the URL last requested for this ImageView; a recycled holder bound
                // to the same URL skips the download, and an empty img clears the tag so the next
                // URL downloads again.
                String tag = (String) iv_pic.getTag();
                if (TextUtils.isEmpty(tag) || !tag.equals(queryRowsEntity.img)) {
                    iv_pic.setTag(queryRowsEntity.img);
                    Drawable defult = getResources().getDrawable(R.drawable.default_head);
                    FileCacheForImage.DownloadImage(queryRowsEntity.img, iv_pic, new FileCacheForImage.SimpleDownCaCheListener(defult, defult));
                }
            }
            tv_title.setText(queryRowsEntity.title);
            tv_datatime.setText(MyDateUtils.getSchoolLivelyDate(queryRowsEntity.get_date));
            // Status 0 is unaudited and 1 is approved; any other value counts as rejected, and
            // only approved rows show the share icon.
            if (queryRowsEntity.status == 0) {//未审核
                tv_status.setVisibility(View.VISIBLE);
                iv_share.setVisibility(View.GONE);
                tv_title.setTextColor(getResources().getColor(R.color.app_text_color_content));
                tv_status.setText(R.string.str_unaudited);
            } else if (queryRowsEntity.status == 1) {//审核通过
                tv_status.setVisibility(View.GONE);
                tv_title.setTextColor(getResources().getColor(R.color.blacktext));
                iv_share.setVisibility(View.VISIBLE);
            } else {//审核未通过
                tv_status.setVisibility(View.VISIBLE);
                tv_title.setTextColor(getResources().getColor(R.color.app_text_color_content));
                tv_status.setText(R.string.str_not_pass);
                iv_share.setVisibility(View.GONE);
            }

        }

        /**
         * Shows the checkbox only in delete mode and then syncs its image with selectIds.
         */
        private void updateDeleteState() {
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (isDelete) {
                updateSelected();
            }
        }

        /**
         * The image follows selectIds membership; an unbound holder (null row) is left unchanged.
         */
        private void updateSelected() {
            if (queryRowsEntity != null) {
                checkImage.setImageResource(selectIds.contains(queryRowsEntity.id) ? R.drawable.checkbox_rect_60_on : R.drawable.checkbox_rect_60_off);
            }
        }
    }

    /**
     * Copies the current identity fields; the values are not refreshed later while the screen
     * lives.
     */
    private void getData() {
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        user_type = identity.user_type;
        uid = BaseData.getInstance(this).uid;
        school_id = identity.school_id;
        class_id = identity.class_id;
    }

    private void deleteActivity(long id, String tips) {
        List<Long> list = new ArrayList<>();
        list.add(id);
        deleteActivity(list, tips);
    }

    /**
     * On confirm, leaves delete mode while keeping the selection, then sends the request;
     * cancelling leaves the mode and the selection unchanged.
     */
    private void deleteActivity(final List<Long> listId, String tips) {
        CommonDialog.Build(SchoolActivitiesActivity.this).setMessage(tips)
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDeleteState(false);
                        getDeteleActivityInfo(listId);
                    }
                }).showconfirm();
    }


    /**
     * Unselects the id and removes the first row with that id; it stops there because removal
     * shifts the later indices. Example: ids [5,7,9], delete 7, removes index 1, notifies 1, list
     * becomes [5,9].
     */
    private void deleteList(long id) {
        selectIds.remove(id);
        int size = entityList.size();
        for (int i = 0; i < size; i++) {
            ActivityQueryRows rows = entityList.get(i);
            if (rows.id == id) {
                entityList.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
    }


    /**
     * The callback returns the ids the server reports; code -2 reloads the first page, and each
     * returned id is removed from the local list.
     */
    public void getDeteleActivityInfo(List<Long> id) {
        showLoad();
        SchoolActivityEntity.getDeteleActivity(this, id, user_type, uid, new SchoolActivityEntity.onDeteleActivityListener() {
            @Override
            public void onDeteleActivity(List<Long> id, int code, String info) {
                dismissLoad();
                showMessage(info);
                if (code == -2) {
                    last_id = 0;
                    getActivitiesInfo();
                }
                if (id == null || id.size() <= 0) {
                    dismissLoad();
                    showMessage(info);
                } else {
                    // Drains the returned list front to back, so that list is empty once the loop
                    // ends.
                    while (id.size() > 0) {
                        long idValues = id.get(0);
                        id.remove(0);
                        deleteList(idValues);
                    }
                    toastDeleteSuccess();
                    // When deleting emptied the list, the first page is fetched again, so any
                    // remaining activities or the empty view appear.
                    if (adapter.getItemCount() == 0) {
                        last_id = 0;
                        getActivitiesInfo();
                    } else {
                        dismissLoad();
                    }
                }
            }
        });
    }

    /**
     * Refuses when the local list is already empty; on ret == 1 it clears the list and shows the
     * empty view, and the server's message is shown in either case.
     */
    private void getClearInfo() {
        if (entityList.size() == 0) {
            showMessage(R.string.tips_no_activity_clean);
            return;
        }
        showLoad();
        SchoolActivityEntity.getClearActivitiesInfo(this, uid, user_type, school_id, class_id, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer ret, String mReason) {
                dismissLoad();
                if (ret == 1) {
                    entityList.clear();
                    adapter.notifyDataSetChanged();
                    no_info.setVisibility(View.VISIBLE);
                }
                showMessage(mReason);

            }
        });
    }

    /**
     * Used by create, restart, refresh, load-more, delete and result handling; the callback reads
     * the last_id field at response time to choose between replacing and appending.
     */
    private void getActivitiesInfo() {

        SchoolActivityEntity.getActivityInfo(this, BaseData.getInstance(this).getIdentity(), last_id, new SchoolActivityEntity.onActivityInfoListener() {
            @Override
            public void onActivityInfo(SchoolActivityEntity data, int code, String mReason) {
                // A first-page request or code -1 ends the pull-to-refresh animation.
                if (last_id == 0 || code == -1) {
                    xfv_school.stopRefresh();
                }
                // No data shows the empty view and the reason, and ends load-more, leaving the
                // list as it was.
                if (data == null) {
                    no_info.setVisibility(View.VISIBLE);
                    xfv_school.stopLoadMore();
                    showMessage(mReason);
                    return;
                }
                entity = data;
                int size = entity.list.size();
                // A page with fewer rows than PAGE_SIZE passes true to loadCompleted.
                xfv_school.loadCompleted(size < SchoolActivityEntity.PAGE_SIZE);
                if (last_id == 0) {
                    // Keeps only selected ids that are still in the new first page. Example:
                    // selected {3,8}, server returns ids 8 and 9, selection becomes {8}.
                    if (size > 0 && selectIds.size() > 0) {//剔除掉不存在的索引
                        Set<Long> oldSet = new HashSet<>(selectIds);
                        Set<Long> serverSet = new HashSet<>();
                        for (ActivityQueryRows rows : data.list) {
                            serverSet.add(rows.id);
                        }
                        selectIds.clear();
                        for (Long id : oldSet) {
                            if (serverSet.contains(id)) {
                                selectIds.add(id);
                            }
                        }
                    }
                    // Hands the adapter, the old list, the new rows and the empty view to
                    // RecyclerUtil.updateRecycler.
                    RecyclerUtil.updateRecycler(adapter, entityList, data.list, no_info);
                    // An empty first page leaves delete mode, which clears the selection, or just
                    // clears the selection.
                    if (size == 0) {
                        if (isDelete) {
                            cancelDeleteState();
                        } else {
                            selectIds.clear();
                        }
                    }
                } else {
                    // Appends a later page and notifies only the new range. Example: 20 rows plus
                    // a page of 10 inserts positions 20 to 29.
                    if (size > 0) {
                        int start = entityList.size();
                        entityList.addAll(data.list);
                        adapter.notifyItemRangeInserted(start, size);
                    }
                    xfv_school.stopRefresh();
                    xfv_school.stopLoadMore();
                }
            }
        });
    }

    /**
     * Compares counts: 3 rows and 3 selected ids is true, and an empty list is never all selected.
     */
    private boolean isAllSelected() {
        int size = entityList.size();
        return size > 0 && size == selectIds.size();
    }

    /**
     * Redraws the select-all bar and writes the selected count into the right title text.
     */
    private void checkAll() {
        MyTextUtils.updateSelectAllState(isAllSelected(), allText, allImage);
        setTitleRight(getString(R.string.str_delete_count, selectIds.size()));
    }

    /**
     * Adds every row's id (the set ignores ids already present), then refreshes only the
     * checkboxes.
     */
    private void selecAll() {
        for (ActivityQueryRows rows : entityList) {
            selectIds.add(rows.id);
        }
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_SELECT_STATE);
    }

    private void cancelAll() {
        selectIds.clear();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_SELECT_STATE);
    }


    /**
     * user_type 2 sees only the reason; other users get a confirm button that opens the given URL
     * in the web view.
     */
    private void noBuy(final String url, String mReason) {
        if (BaseData.getInstance(this).getIdentity().user_type == 2) {
            CommonDialog.Build(this).setMessage(mReason).showaffirm();
        } else {
            CommonDialog.Build(this).setMessage(mReason)
                    .setConfirm(getString(R.string.str_view_service), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityWebIntentData webData = new ActivityWebIntentData();
                            webData.url = url;
                            webData.title = getString(R.string.str_class_server);
                            WebViewActivity.webActivity(SchoolActivitiesActivity.this, webData);
                        }
                    }).showconfirm();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK) {//详情页返回后刷新列表
            // Clears the rows and notifies at once, so the list stays empty until the first-page
            // response fills it.
            entityList.clear();
            last_id = 0;
            getActivitiesInfo();
            adapter.notifyDataSetChanged();
        }
    }
}
