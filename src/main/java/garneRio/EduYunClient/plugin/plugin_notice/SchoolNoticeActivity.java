/*
 * Shows the signed-in identity's school notices as a paged list in a RecyclerView inside an
 * XRefreshView, and lets the user delete them one at a time or in a batch. Each request goes
 * through SchoolNoticeInfo.getNoticeMessageRequest with a page index, and the index comes back as
 * the tag in onRequestObject2. Page 1 replaces the list and later pages are appended to it.
 * schoolNoticeInfosList backs the adapter, selectedIds holds the ids picked for deletion, and
 * isDelete decides whether a row click opens the notice or toggles its selection. A delete is
 * confirmed in a dialog and sent through SchoolNoticeInfo.deleteSchoolNotice, whose result arrives
 * in onDeleteSchoolNotice and removes the rows one by one.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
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
import garneRio.EduYunClient.account.IdentityMsgUtils;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;
import garneRio.EduYunClient.plugin.plugin_notice.entity.SchoolNoticeInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener2;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.DragViewTouchListener;
import garneRio.EduYunClient.view.NewMsgBannerView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The activity is passed as the listener for the delete result, the banner events and the list
 * request result, so all three callbacks land in the methods below.
 */
public class SchoolNoticeActivity extends BaseTitleActivity implements SchoolNoticeInfo.onDeleteSchoolNoticeListener, NewMsgBannerView.onNewMsgBannerViewListenerEx, OnRequestObjectListener2<SchoolNoticeInfo.SchoolNoticeInfoList> {

    /**
     * Request code used when opening the detail screen.
     */
    public static final int GO_DETAIL_NOTICE = 277;
    /**
     * Used as the request code for the publish screen; onActivityResult reloads page 1 when the
     * returned result code equals this value.
     */
    public static final int GO_PUBLISH_NOTICE = 276;

    private NewMsgBannerView mBannerView;
    private SchoolNoticeAdapter noticeAdapter;

    /**
     * The adapter's only data source; it is final so the adapter, RecyclerUtil and the callbacks
     * all change the same instance.
     */
    private final List<SchoolNoticeInfo> schoolNoticeInfosList = new ArrayList<>();

    /**
     * True while batch-delete mode is on: rows show check boxes, clicks toggle selection, and
     * pull-to-refresh and load-more are ignored.
     */
    private boolean isDelete = false;

    ImageView rightView;
    private OperateDialog eduNoticeOperatorPanel;
    private LinearLayout mAllSelectLayout;
    private ImageView allImage;
    private TextView allText;
    private TextView no_info;

    private XRefreshView xRefreshView;
    private View addView;
    private IdentityBean identity;
    /**
     * Copied from the last successful list response and passed on to the publish and detail
     * screens.
     */
    private boolean can_send_sms;
    /**
     * Set by deleteListView when a removed notice had status 0, so the banner's unread count is
     * refreshed once after a whole batch.
     */
    private boolean deleteNoRead = false;
    /**
     * Ids chosen in delete mode; being a set, a repeated id counts once, and the set is pruned to
     * loaded ids after each page-1 reload.
     */
    private final Set<Long> selectedIds = new HashSet<>();

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the banner's unread count each time the screen becomes visible.
        mBannerView.updateMsg();
    }

    @Override
    public void onNewMsgBannerViewUnreadClear() {
        int count = noticeAdapter.getItemCount();
        // Marks every loaded notice as read locally (status 1) and rebinds all rows; nothing
        // happens on an empty list.
        if (count > 0) {
            for (SchoolNoticeInfo info : schoolNoticeInfosList) {
                info.status = 1;
            }
            noticeAdapter.notifyItemRangeChanged(0, count);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setRightView();
    }
    private void setRightView() {
        // The image view is created once and reused each time the title is rebuilt.
        if(rightView == null){
            rightView = new ImageView(this);
            rightView.setImageResource(R.drawable.top_bar);
        }
        setTitleRight(rightView);
    }

    @Override
    public void onClickLeft() {
        // In delete mode the back arrow (shown as "cancel") only leaves that mode; otherwise it
        // closes the screen.
        if (isDelete) {
            cancelDeleteState();
        }else{
            finish();
        }
    }

    @Override
    public void onClickRight() {
        // In delete mode the right button shows the selected count and starts the delete; with
        // nothing selected it only shows a tip.
        if(isDelete){
            if(selectedIds.size() == 0){
                showMessage(R.string.tips_please_at_least_select_one);
                return;
            }
            // The set is copied into a list because the delete request takes a List, and
            // selectedIds keeps changing as deleteListView removes each deleted id.
            deleteView(new ArrayList<>(selectedIds));
        }else {
            // The bottom panel is built once: option 0 marks everything read through the banner,
            // option 1 clears all notices after a confirmation, option 2 enters batch-delete mode.
            if(eduNoticeOperatorPanel==null){
                eduNoticeOperatorPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(
                        this, new String[]{getString(R.string.marked_as_read), getString(R.string.str_clean_up), getString(R.string.batch_deletion)});
                eduNoticeOperatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int index) {
                        switch (index){
                            case 0:
                                mBannerView.watched();
                                break;
                            case 1:

                                CommonDialog.Build(SchoolNoticeActivity.this).setMessage(getString(R.string.tips_clean_up_notice)).setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showLoad();
                                        cancelDeleteState(false);
                                        // Passing null ids asks for every notice to be removed;
                                        // onDeleteSchoolNotice handles that case in its branch
                                        // without ids.
                                        SchoolNoticeInfo.deleteSchoolNotice(SchoolNoticeActivity.this, null,identity, SchoolNoticeActivity.this);
                                    }
                                }).showconfirm();
                                break;
                            case 2:
                                batchDelete();
                                break;
                        }
                    }
                });
            }
            eduNoticeOperatorPanel.show(this);
        }
    }

    private void batchDelete() {
        // Does nothing on an empty list; otherwise it switches the left button to "cancel", shows
        // the select-all bar, and rebinds every row so the check boxes appear.
        if( schoolNoticeInfosList.size() == 0) return;
        isDelete = true;
        setTitleLeft(getString(R.string.str_cancel));
        mAllSelectLayout.setVisibility(View.VISIBLE);
        // Also replaces the right button with the delete count, which starts at the size of any
        // selection that was kept.
        checkAll();
        noticeAdapter.notifyItemRangeChanged(0, noticeAdapter.getItemCount(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the publish screen with this result code reloads the first page so the new
        // notice shows.
        if (resultCode == GO_PUBLISH_NOTICE) {
            getSchoolNoticeList(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_notice);
        // The identity must be read before updateTitle and the first request, because both use it.
        identity = BaseData.getInstance(this).getIdentity();
        updateTitle();
        initView();
        initRefView();
        showLoad();
        getSchoolNoticeList(1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen, for example from a detail page, reloads page 1; selections not
        // in the new page are dropped in onRequestObject2.
        getSchoolNoticeList(1);
    }

    private void updateTitle(){
        String title = identity.getShowName();
        // Falls back to the app name when the identity has no display name.
        if(TextUtils.isEmpty(title)){
            title = getResources().getString(R.string.my_app_name_str);
        }
        setTitleMiddle(title);
    }

    private void initView() {
        addView = findViewById(R.id.notice_release_btn);
        // The release button can be dragged; its click is handled by onUnDoubleClick, which checks
        // this view's id.
        addView.setOnTouchListener(new DragViewTouchListener(addView));
        addView.setOnClickListener(this);
        xRefreshView = (XRefreshView) findViewById(R.id.Edu_NoticeAct_RefreshView);
        allImage = (ImageView) findViewById(R.id.Edu_NoticeAct_selectAll);
        allText = (TextView) findViewById(R.id.Edu_NoticeAct_selectAll_text);
        no_info = (TextView) findViewById(R.id.ll_no_info);
        mBannerView = (NewMsgBannerView) findViewById(R.id.banner_new);
        // The activity is passed as both banner listeners, so unread-clear, publish and read-all
        // events come back to the methods here.
        mBannerView.setParam(3,this,this);
        mAllSelectLayout = (LinearLayout) findViewById(R.id.all_select);
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all toggles: when every loaded row is selected it clears the selection,
                // otherwise it selects all, then updates the bar and count; an empty list is
                // ignored.
                if (schoolNoticeInfosList.size() > 0) {
                    if (isAllSelected()) {
                        cancelAll();
                    } else {
                        selecAll();
                    }
                    checkAll();
                }
            }

        });
        findViewById(R.id.text_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(SchoolNoticeActivity.this, SchoolNoticeSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onUnDoubleClick(View view) {
        // The floating release button opens the same publish screen as the banner's publish
        // action.
        if(view.getId() == R.id.notice_release_btn){
            onNewMsgBannerViewPublish();
        }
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
                // In delete mode pulls are ignored, and both indicators are stopped so neither
                // stays spinning.
                if (isDelete) {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                getSchoolNoticeList(1);
            }

            @Override
            public void onLoadMore() {
                if (isDelete) {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                // The next page index is derived from the rows already loaded by
                // SchoolNoticeInfo.getPageIndex.
                int page = SchoolNoticeInfo.getPageIndex(schoolNoticeInfosList);
                getSchoolNoticeList(page);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.Edu_NoticeAct_List);
        xRefreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // A zero change duration makes the full-range rebinds used for delete mode update at once
        // instead of cross-fading each row.
        defaultItemAnimator.setChangeDuration(0);
        recyclerView.setItemAnimator(defaultItemAnimator);
        noticeAdapter = new SchoolNoticeAdapter();
        recyclerView.setAdapter(noticeAdapter);
    }

    @Override
    public void onDeleteSchoolNotice(boolean success, List<Long> msgIds, String message) {
        if (success) {
            toastDeleteSuccess();
            if(msgIds != null && msgIds.size()>0){
                deleteNoRead = false;
                // Consumes msgIds from the front, so the list passed in is empty afterwards.
                for (; msgIds.size() > 0; ) {
                    Long id = msgIds.get(0);
                    msgIds.remove(0);
                    deleteListView(id);
                }
                // Recounts the banner only when at least one removed notice was unread.
                if(deleteNoRead){
                    mBannerView.updateMsg();
                }
                // When no rows remain, page 1 is requested again; its callback hides the loading
                // view, so it is only hidden here when rows are left.
                if (noticeAdapter.getItemCount() == 0) {
                    getSchoolNoticeList(1);
                } else {
                    dismissLoad();
                }
            }else{
                dismissLoad();
                mBannerView.updateMsg();
                // Called without new data, so the shown list is emptied and the empty-state view
                // is passed in to be updated.
                RecyclerUtil.updateRecycler(noticeAdapter,schoolNoticeInfosList,null,no_info);
            }
        }else{
            dismissLoad();
            showMessage(message);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key behaves exactly like the title's left button.
        onClickLeft();
    }

    private void cancelDeleteState(){
        cancelDeleteState(true);
    }
    /**
     * clearAll is false when a delete request is about to run, so the selected ids survive until
     * deleteListView removes each one as its row is deleted; the full-range rebind hides the check
     * boxes.
     */
    private void cancelDeleteState(boolean clearAll) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        setDefaultBack();
        // Puts the menu icon back in place of the delete-count text.
        setTitleRightImage(R.drawable.top_bar);
        if(clearAll){
            selectedIds.clear();
        }
        noticeAdapter.notifyItemRangeChanged(0, noticeAdapter.getItemCount(), null);
    }

    /**
     * Wraps one id, from a long press, into the list form that the request takes.
     */
    private void deleteView(long msgId) {
        List<Long> idList = new ArrayList<>();
        idList.add(msgId);
        deleteView(idList);
    }

    private void deleteView(final List<Long> msgIds) {
        // Nothing is sent until the user confirms; on confirm, loading is shown, delete mode is
        // left and the request is sent with this activity as listener.
        CommonDialog.Build(this).setMessage(getString(R.string.sure_delete_w)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoad();
                cancelDeleteState(false);
                SchoolNoticeInfo.deleteSchoolNotice(SchoolNoticeActivity.this, msgIds,identity, SchoolNoticeActivity.this);
            }
        }).showconfirm();
    }

    private void deleteListView(long msgId) {
        // The id leaves the selection even if no loaded row has it; only the first row with a
        // matching id is removed.
        selectedIds.remove(msgId);
        int length = schoolNoticeInfosList.size();
        for (int index = 0; index < length; index++) {
            SchoolNoticeInfo info = schoolNoticeInfosList.get(index);
            if (info.id == msgId) {
                // Status 0 marks an unread notice, which makes the banner count stale.
                if(info.status == 0){
                    deleteNoRead = true;
                }
                schoolNoticeInfosList.remove(index);
                noticeAdapter.notifyItemRemoved(index);
                // Rows after the removed one slide up by one, and each holder keeps the position
                // it was bound with. Rebinding the rows from this index on keeps their click
                // targets right. When the removed row was the last one, no row moves into its
                // place, so this is skipped.
                if (index != length - 1) {
                    noticeAdapter.notifyItemRangeChanged(index, schoolNoticeInfosList.size() - index, null);
                }
                break;
            }
        }
    }

    private boolean isAllSelected(){
        // False on an empty list; the equality relies on selectedIds holding only loaded ids, e.g.
        // 5 rows and 5 selected gives true, 5 rows and 4 selected gives false.
        int count = schoolNoticeInfosList.size();
        return count > 0 && count == selectedIds.size();
    }
    private void checkAll() {
        MyTextUtils.updateSelectAllState(isAllSelected(),allText,allImage);
        // The right button turns into a counter, e.g. three selected rows put 3 into the
        // str_delete_count text.
        setTitleRight(getString(R.string.str_delete_count,selectedIds.size()));
    }

    private void selecAll() {
        // Adds every loaded id; the set ignores ids that are already selected.
        for (SchoolNoticeInfo noticeInfo : schoolNoticeInfosList) {
            selectedIds.add(noticeInfo.id);
        }
        noticeAdapter.notifyItemRangeChanged(0, noticeAdapter.getItemCount(), null);
    }

    private void cancelAll() {
        selectedIds.clear();
        noticeAdapter.notifyItemRangeChanged(0, noticeAdapter.getItemCount(), null);
    }

    private void getSchoolNoticeList(int page_index) {
        // The page index goes along with the request and returns as the tag in onRequestObject2.
        SchoolNoticeInfo.getNoticeMessageRequest(this, page_index, "",identity, this);
    }

    @Override
    public void onRequestObject2(SchoolNoticeInfo.SchoolNoticeInfoList noticeInfoList, String errMsg, Object tag) {
        dismissLoad();
        // The tag is the page index given to getSchoolNoticeList; page 1 is a refresh, anything
        // higher is a load-more.
        int page =(Integer)tag;
        if (page == 1) {
            xRefreshView.stopRefresh();
        }
        // A null result means the request failed: publishing is turned off, the release button
        // hidden, the error shown and load-more stopped.
        if (noticeInfoList == null) {
            mBannerView.setPublishOpen(false);
            addView.setVisibility(View.GONE);
            showMessage(errMsg);
            xRefreshView.stopLoadMore();
            return;
        }
        can_send_sms = noticeInfoList.can_send_sms;
        // Publishing is allowed whenever can_publish is nonzero, both on the banner and on the
        // floating button.
        mBannerView.setPublishOpen(noticeInfoList.can_publish != 0);
        addView.setVisibility(noticeInfoList.can_publish != 0 ? View.VISIBLE : View.GONE);
        int count = noticeInfoList.list.size();
        // A page shorter than NOTICE_PAGE_SIZE marks the end, so load-more stops offering further
        // pages.
        xRefreshView.loadCompleted(count < SchoolNoticeInfo.NOTICE_PAGE_SIZE);
        if (page == 1) {
            // keep only the selections that are still present in the refreshed list
            if (count > 0 && selectedIds.size() > 0) {
                // Example: selected {4, 7} and reloaded ids {7, 9} leave only {7} selected.
                Set<Long> exist = new HashSet<>(selectedIds);
                Set<Long> load = new HashSet<>();
                for (SchoolNoticeInfo info : noticeInfoList.list){
                    load.add(info.id);
                }
                selectedIds.clear();
                for (Long i: exist){
                    if(load.contains(i)){
                        selectedIds.add(i);
                    }
                }
            }
            // The first page replaces whatever rows were shown.
            RecyclerUtil.updateRecycler(noticeAdapter, schoolNoticeInfosList, noticeInfoList.list, no_info);
            // An empty first page leaves delete mode, which also clears the selection, or simply
            // clears the selection when not in delete mode.
            if(count == 0){
                if (isDelete) {
                    cancelDeleteState();
                }else{
                    selectedIds.clear();
                }
            }
        }else if(count > 0){
            // Later pages are appended after the current rows; e.g. 20 loaded rows plus 10 new
            // notify an insert of 10 at position 20.
            int size = schoolNoticeInfosList.size();
            schoolNoticeInfosList.addAll(noticeInfoList.list);
            noticeAdapter.notifyItemRangeInserted(size, count);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always ends delete mode and drops the selection.
        cancelDeleteState();
    }

    @Override
    public void onNewMsgBannerViewPublish() {
        Intent intent = new Intent(this, EduNoticePublishActivity.class);
        // can_send_sms is passed under the "intent_data_anim" key, the same key used for the
        // detail screen.
        intent.putExtra("intent_data_anim", can_send_sms);
        startActivityForResult(intent, GO_PUBLISH_NOTICE);
    }

    @Override
    public void onNewMsgBannerViewReadAll() {
        // Marking all as read from the banner also ends delete mode.
        cancelDeleteState();
    }

    private void getNoticeDetailRequest(int position) {
        // res 1 opens the detail screen; res -2 shows the reason with a button that opens the
        // gobuy page in the web view; any other value only shows the reason.
        final SchoolNoticeInfo noticeInfo = schoolNoticeInfosList.get(position);
        if(noticeInfo.res == 1){
            Intent intent = new Intent(this, EduNoticeDetailActivity.class);
            intent.putExtra("IntentData", noticeInfo.id);
            intent.putExtra("message_type_name", noticeInfo.message_type_name);
            intent.putExtra("intent_data_anim", can_send_sms);
            startActivityForResult(intent, GO_DETAIL_NOTICE);
        }else if(noticeInfo.res == -2){
            CommonDialog.Build(this).setMessage(noticeInfo.reason).setConfirm(getString(R.string.str_view_service), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityWebIntentData t = new ActivityWebIntentData();
                    t.url = noticeInfo.gobuy;
                    t.title = getString(R.string.str_class_server);
                    WebViewActivity.webActivity(SchoolNoticeActivity.this, t);
                }
            }).showconfirm();
        }else{
            CommonDialog.Build(this).setMessage(noticeInfo.reason).showaffirm();
        }
    }

    @Override
    public void onIdentityChange(IdentityBean bean) {
        // Switching identity resets the title, empties the list, reloads page 1 and hides
        // publishing until the new response says whether it is allowed.
        super.onIdentityChange(bean);
        identity = bean;
        updateTitle();
        no_info.setVisibility(View.GONE);
        RecyclerUtil.updateRecycler(noticeAdapter,schoolNoticeInfosList,null);
        showLoad();
        getSchoolNoticeList(1);
        mBannerView.setPublishOpen(false);
        addView.setVisibility(View.GONE);
    }

    @Override
    public void onNewMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult msgCountResult) {

    }

    /**
     * Each holder keeps the notice and adapter position it was last bound with; clicks use those
     * values, not a fresh lookup.
     */
    class SchoolNoticeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView title;
        TextView content;
        TextView time;
        ImageView reviewFlag;
        TextView userName;
        TextView attachmentName;
        ImageView checkImage;
        TextView Edu_MyPublish;
        public int position;
        private SchoolNoticeInfo messageBean;

        SchoolNoticeHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Title);
            time = (TextView) itemView.findViewById(R.id.Edu_NoticeList_timeText);
            content = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Content);
            reviewFlag = (ImageView) itemView.findViewById(R.id.Edu_NoticeList_reviewFlag);
            userName = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Name);
            attachmentName = (TextView) itemView.findViewById(R.id.Edu_NoticeList_attachment);
            checkImage = (ImageView) itemView.findViewById(R.id.Edu_Noticelist_checkBox);
            Edu_MyPublish = (TextView) itemView.findViewById(R.id.Edu_MyPublish);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setContent(SchoolNoticeInfo messageIndexDetailData, int position) {
            this.messageBean = messageIndexDetailData;
            this.position = position;

            // The check box state is set first, from isDelete and selectedIds.
            updateDeleteState();

            title.setText(this.messageBean.title);
            content.setText(this.messageBean.context);
            // A teacher viewing a notice they sent sees the "my publish" tag instead of the
            // sender's name.
            if(identity.isTeacher() && messageBean.uid_send == identity.uid){
                Edu_MyPublish.setVisibility(View.VISIBLE);
                userName.setVisibility(View.GONE);
            }else {
                Edu_MyPublish.setVisibility(View.GONE);
                userName.setVisibility(View.VISIBLE);
                userName.setText(this.messageBean.uid_send_name);
            }

            // has_att 0 hides the attachment line; any other value shows att_count in it.
            if (this.messageBean.has_att == 0) {
                attachmentName.setVisibility(View.GONE);
            } else {
                attachmentName.setVisibility(View.VISIBLE);
                attachmentName.setText(getString(R.string.count_enclosure, messageBean.att_count));
            }
            // mes_status 0 and 2 each show their own review icon; any other value hides the icon.
            if(messageBean.mes_status == 0){
                reviewFlag.setVisibility(View.VISIBLE);
                reviewFlag.setImageResource(R.drawable.icon_state_homewor_noaudit);
            }else if(messageBean.mes_status == 2){
                reviewFlag.setVisibility(View.VISIBLE);
                reviewFlag.setImageResource(R.drawable.icon_state_homewor_notpass);
            }else{
                reviewFlag.setVisibility(View.GONE);
            }
            time.setText(GrowthDateUtils.getGrowthDetailDate(SchoolNoticeActivity.this, messageBean.get_date));
        }

        private void updateDeleteState(){
            // The check box shows only in delete mode, and its selected state is refreshed only
            // then.
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (isDelete) updateSelected();
        }
        private void updateSelected(){
            // Guards against a holder that has not been bound yet.
            if (messageBean == null) return;
            checkImage.setSelected(selectedIds.contains(messageBean.id));
        }

        @Override
        public void onClick(View v) {
            if (messageBean == null) return;
            // In delete mode a click toggles the id in and out of the selection and updates the
            // check box directly, then checkAll refreshes the select-all state and count.
            if (isDelete) {
                if (selectedIds.contains(messageBean.id)) {
                    selectedIds.remove(messageBean.id);
                    checkImage.setSelected(false);
                } else {
                    selectedIds.add(messageBean.id);
                    checkImage.setSelected(true);
                }
                checkAll();
            } else {
                // Outside delete mode the row opens its notice using the position stored at bind
                // time.
                getNoticeDetailRequest(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false in delete mode, so the long press is not consumed; otherwise it asks
            // to delete just this notice.
            if(isDelete || messageBean == null) return false;
            deleteView(messageBean.id);
            return true;
        }
    }

    /**
     * Reads straight from schoolNoticeInfosList, so every change to that list must be followed by
     * a matching notify call.
     */
    class SchoolNoticeAdapter extends RecyclerView.Adapter<SchoolNoticeHolder> {

        public SchoolNoticeInfo getItem(int position) {
            return schoolNoticeInfosList.get(position);
        }

        @Override
        public int getItemCount() {
            return schoolNoticeInfosList.size();
        }

        @Override
        public void onBindViewHolder(SchoolNoticeHolder viewHolder, int i) {
            // The index is stored in the holder so its click can find the same row in the list.
            viewHolder.setContent(schoolNoticeInfosList.get(i), i);
        }

        @Override
        public SchoolNoticeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notice_message_list_adapter_layout, viewGroup, false);
            return new SchoolNoticeHolder(view);
        }
    }
}
