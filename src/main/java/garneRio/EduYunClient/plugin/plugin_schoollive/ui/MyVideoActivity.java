/*
 * Shows the user's own videos as a paged list and lets them delete entries one at a time or in a
 * batch. The first page is requested with order_id 0, and each later page passes the order_id of
 * the last loaded item. A long press, or the title's delete button, opens a confirm dialog and
 * then a server delete. Its callback, onDeleteMyAudio, removes the returned ids from the list and
 * from the selection. Delete mode shows a checkbox on each row and keeps the chosen live_id values
 * in one set. Rows are redrawn with payload flags so that only the checkbox state changes.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyAudioEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * Registers itself as the listener that MyAudioEntity.deleteAudio calls back with the deleted ids.
 */
public class MyVideoActivity extends BaseTitleActivity implements MyAudioEntity.onDeleteMyAudioListener {
    private XRefreshView myvideo_xRefreshView;
    private MyAudioAdpater myAudioAdpater;
    /**
     * The adapter reads this list directly, so every add or remove must be followed by a matching
     * notify call.
     */
    private final List<MyAudioEntity> myAudioEntityList = new ArrayList<>();//我的接口中的内容
    /**
     * Holds live_id values, not row positions, so a selection stays correct after rows are removed
     * or pages are appended.
     */
    private final Set<Integer> selectLiveIds = new HashSet<>();//选择的id列表
    private Drawable mVideoDrawable;
    /**
     * While true, rows show checkboxes, the title buttons become cancel and a delete count, and
     * load-more is refused.
     */
    private boolean isDelete = false;//是否已经到了删除状态
    private View mAllSelectLayout;//全选布局
    private ImageView allImage;//全选的图标
    private TextView allText;//全选的文字
    private View nodata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_list);
        initView();
        showLoad();
        // An order_id of 0 asks for the first page; the callback treats 0 as a full replace rather
        // than an append.
        getMyAudioList(0);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_my_videos);
        setDefaultBack();
        setTitleRightImage(R.drawable.delete);
    }

    @Override
    public void onClickLeft() {
        // Back and the left title button leave delete mode first, so only a second press closes
        // the screen.
        if (isDelete) {
            cancelDeleteState();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        // The right button has two roles: in delete mode it deletes the selection, or just leaves
        // the mode if nothing is selected; otherwise it enters delete mode.
        if (isDelete) {
            int size = selectLiveIds.size();
            if (size == 0) {
                cancelDeleteState();
            } else {
                // Passes a separate list built from the set, so later changes to the selection do
                // not alter the request.
                deleteVideo(new ArrayList<Integer>(selectLiveIds));
            }
        } else {
            // An empty list never enters delete mode.
            if (myAudioEntityList.size() == 0) return;
            isDelete = true;
            setTitleLeft(getString(R.string.str_cancel));
            mAllSelectLayout.setVisibility(View.VISIBLE);
            // Replaces the delete icon with the count text and syncs the select-all widgets.
            checkAll();
            // The UPDATE_DELETE_STATE payload makes each bound row only toggle its checkbox,
            // without rebinding its cover or texts.
            myAudioAdpater.notifyItemRangeChanged(0, myAudioAdpater.getItemCount(), UPDATE_DELETE_STATE);
        }
    }

    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    /**
     * clearSelect is false after a confirmed delete, so the ids stay selected until the callback
     * removes the ones that were deleted; ids whose delete fails stay selected.
     */
    private void cancelDeleteState(boolean clearSelect) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        setDefaultBack();
        // Restores the delete icon in place of the count that checkAll put there.
        setTitleRightImage(R.drawable.delete);
        if (clearSelect) selectLiveIds.clear();
        myAudioAdpater.notifyItemRangeChanged(0, myAudioAdpater.getItemCount(), UPDATE_DELETE_STATE);
    }

    private void initView() {
        mVideoDrawable = getResources().getDrawable(R.drawable.img_default);
        mAllSelectLayout = findViewById(R.id.all_select);
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping select-all toggles between every row selected and none, then refreshes
                // the count and icon.
                if (myAudioEntityList.size() > 0) {
                    if (isAllSelected()) {
                        cancelAll();
                    } else {
                        selecAll();
                    }
                    checkAll();
                }
            }
        });
        allImage = (ImageView) findViewById(R.id.all_select_image);
        allText = (TextView) findViewById(R.id.all_select_text);
        nodata = findViewById(R.id.ll_no_info);
        myvideo_xRefreshView = (XRefreshView) findViewById(R.id.myvideo_xRefreshView);
        // Pull-to-refresh is off; the only way to get more data is paging at the bottom.
        myvideo_xRefreshView.setPullRefreshEnable(false);
        myvideo_xRefreshView.setPullLoadEnable(true);
        myvideo_xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        myvideo_xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        myvideo_xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore() {
                // In delete mode no page is requested, and both indicators are stopped so the
                // footer does not keep spinning.
                if (isDelete) {
                    myvideo_xRefreshView.stopRefresh();
                    myvideo_xRefreshView.stopLoadMore();
                } else {
                    int size = myAudioEntityList.size();
                    // Cursor paging: with 20 rows, the order_id of row 19 is sent; an empty list
                    // sends 0, which reloads the first page.
                    getMyAudioList(size > 0 ? myAudioEntityList.get(size - 1).order_id : 0);
                }
            }
        });
        RecyclerView myvideo_recyclerView = (RecyclerView) findViewById(R.id.myvideo_recyclerView);
        myvideo_recyclerView.setHasFixedSize(true);
        myvideo_xRefreshView.setNestedScrollView(myvideo_recyclerView);
        myvideo_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myvideo_recyclerView.setItemAnimator(new MDefaultItemAnimator());
        myAudioAdpater = new MyAudioAdpater();
        myvideo_recyclerView.setAdapter(myAudioAdpater);
    }

    /**
     * Single-item path used by long press, wrapped in a one-element list so it shares the batch
     * flow.
     */
    private void deleteVideo(final int live_id) {
        List<Integer> ids = new ArrayList<>();
        ids.add(live_id);
        deleteVideo(ids);
    }

    private void deleteVideo(final List<Integer> ids) {
        // Nothing changes until the user confirms; dismissing the dialog leaves the mode and the
        // selection as they were.
        CommonDialog.Build(this).setMessage(getString(R.string.tips_del_online_video)).setConfirm(getString(R.string.sure_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoad();
                // Delete mode closes before the request, while the selection is kept for the
                // callback to prune.
                cancelDeleteState(false);
                MyAudioEntity.deleteAudio(MyVideoActivity.this, ids, MyVideoActivity.this);
            }
        }).showconfirm();
    }

    @Override
    public void onDeleteMyAudio(List<Integer> deliveIds, String message) {
        // A non-empty id list means success; a null or empty list means failure and only the
        // message is shown.
        if (deliveIds != null && deliveIds.size() > 0) {
            // Drains the given list from the front, removing one row per id, so the list is empty
            // afterwards.
            while (deliveIds.size() > 0) {
                int live_id = deliveIds.get(0);
                deliveIds.remove(0);
                deleteListAudio(live_id);
            }
            toastDeleteSuccess();
            // The loader stays on in this branch; the reload's callback dismisses it.
            if (myAudioAdpater.getItemCount() == 0) {
                //如果列表全部删完，此时要向上拉分页，会产生bug
                getMyAudioList(0);
            } else {
                dismissLoad();
            }
        } else {
            dismissLoad();
            showMessage(message);
        }
    }

    /**
     * Drops the id from the selection, removes the first row with that live_id and animates its
     * removal at that index, then reports the id through SchoolLiveUtils.
     */
    private void deleteListAudio(int live_id) {
        // The int is boxed because Set has only remove(Object), so this removes by value, not by
        // index.
        selectLiveIds.remove(live_id);
        MyAudioEntity audio;
        int i = 0;
        for (int size = myAudioEntityList.size(); i < size; ++i) {
            audio = myAudioEntityList.get(i);
            if (audio.live_id == live_id) {
                // Breaking right after the removal keeps the index loop valid even though the list
                // has shrunk.
                myAudioEntityList.remove(i);
                myAudioAdpater.notifyItemRemoved(i);
                SchoolLiveUtils.noticeSchoolliveListRemove(live_id);
                break;
            }
        }
    }

    /**
     * Compares counts, which relies on the selection holding only ids present in the list: 3 rows
     * with 3 selected ids is true, and an empty list is never all-selected.
     */
    private boolean isAllSelected() {
        int size = myAudioEntityList.size();
        return size > 0 && size == selectLiveIds.size();
    }

    private void checkAll() {
        MyTextUtils.updateSelectAllState(isAllSelected(), allText, allImage);
        // The right title shows how many ids are selected.
        setTitleRight(getString(R.string.str_delete_count, selectLiveIds.size()));
    }

    private void selecAll() {
        for (MyAudioEntity myAudioEntity : myAudioEntityList) {
            selectLiveIds.add(myAudioEntity.live_id);
        }
        myAudioAdpater.notifyItemRangeChanged(0, myAudioAdpater.getItemCount(), UPDATE_SELECT_STATE);//只更新选中状态
    }

    private void cancelAll() {
        selectLiveIds.clear();
        myAudioAdpater.notifyItemRangeChanged(0, myAudioAdpater.getItemCount(), UPDATE_SELECT_STATE);//只更新选中状态
    }

    private void getMyAudioList(final int order_id) {
        // The callback's order_id shadows the one requested, and its value decides between
        // replacing and appending.
        MyAudioEntity.getMyAudio(this, order_id, "", new MyAudioEntity.onMyAudioListener() {
            @Override
            public void onMyAudio(List<MyAudioEntity> myAudioList, int order_id, String message) {
                dismissLoad();
                if (order_id == 0)
                    myvideo_xRefreshView.stopRefresh();
                if (myAudioList != null) {
                    int size = myAudioList.size();
                    // A page shorter than PAGE_SIZE marks loading as complete, so no further
                    // load-more is offered.
                    myvideo_xRefreshView.loadCompleted(size < MyAudioEntity.PAGE_SIZE);
                    if (order_id == 0) {
                        // On a first-page reload, ids that are no longer returned are dropped from
                        // the selection, so the count and the all-selected check stay accurate.
                        if (size > 0 && selectLiveIds.size() > 0) {
                            //此时更新后，要判断是否有删除的数据，更新已选中的已选中（被删除的更新后，id已不存在），以及全选的状态
                            Set<Integer> oldIds = new HashSet<>(selectLiveIds);
                            Set<Integer> newids = new HashSet<>();
                            for (MyAudioEntity myAudioEntity : myAudioList) {
                                newids.add(myAudioEntity.live_id);
                            }
                            selectLiveIds.clear();
                            for (Integer id : oldIds) {
                                if (newids.contains(id)) selectLiveIds.add(id);
                            }
                        }
                        // Replaces the list contents from the new page; nodata is passed so
                        // RecyclerUtil can handle the empty-view case.
                        RecyclerUtil.updateRecycler(myAudioAdpater, myAudioEntityList, myAudioList, nodata);
                        if (size == 0) {
                            // An empty result leaves nothing to delete, so delete mode is closed,
                            // which also clears the selection.
                            if (isDelete) {
                                cancelDeleteState();
                            } else {
                                selectLiveIds.clear();//即使没有数据，此时没有在删除状态，但可能进去删除，而清空了列表，此时需要清空选择
                            }
                        }
                    } else {
                        // Appends after the existing rows: with 20 rows and 10 new ones, the
                        // insert starts at position 20 with a count of 10.
                        if (size > 0) {
                            int countBeforeUpdate = myAudioEntityList.size();
                            myAudioEntityList.addAll(myAudioList);
                            myAudioAdpater.notifyItemRangeInserted(countBeforeUpdate, size);
                        }
                    }
                } else {
                    // On failure only the load-more indicator is stopped; the loaded rows are
                    // kept.
                    showMessage(message);
                    myvideo_xRefreshView.stopLoadMore();
                }
            }

        });
    }

    /**
     * Payload flags for notifyItemRangeChanged, read back in the payload form of onBindViewHolder.
     */
    private final int UPDATE_DELETE_STATE = 1;//更新删除
    private final int UPDATE_SELECT_STATE = 2;//更新选中

    /**
     * Keeps the entity it was last bound to, so its click handlers act on that row's data.
     */
    class MyAudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView iv_myvideo_img;
        private ImageView checkImage;
        private TextView tv_audio_time;
        private TextView tv_audio_name;
        private TextView tv_see;
        private TextView tv_love;
        private MyAudioEntity myAudioEntity;

        MyAudioViewHolder(View itemView) {
            super(itemView);
            checkImage = (ImageView) itemView.findViewById(R.id.iv_myvideo_check_img);
            iv_myvideo_img = (ImageView) itemView.findViewById(R.id.iv_myvideo_img);
            tv_audio_time = (TextView) itemView.findViewById(R.id.tv_audio_time);
            tv_audio_name = (TextView) itemView.findViewById(R.id.tv_audio_name);
            tv_see = (TextView) itemView.findViewById(R.id.tv_see);
            tv_love = (TextView) itemView.findViewById(R.id.tv_love);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setContent(MyAudioEntity myAudioEntity) {
            this.myAudioEntity = myAudioEntity;
            updateDeleteState();
            // The view's tag records which cover URL was requested, so a recycled holder skips
            // downloading the same cover again; it is cleared when there is no cover, so a later
            // cover is not skipped.
            if (TextUtils.isEmpty(myAudioEntity.cover)) {
                iv_myvideo_img.setTag(null);
                iv_myvideo_img.setImageDrawable(mVideoDrawable);
            } else {
                String tag = (String) iv_myvideo_img.getTag();
                if (TextUtils.isEmpty(tag) || !tag.equals(myAudioEntity.cover)) {
                    iv_myvideo_img.setTag(myAudioEntity.cover);//防止回收
                    FileCacheForImage.DownloadImage(myAudioEntity.cover, iv_myvideo_img, new FileCacheForImage.SimpleDownCaCheListener(mVideoDrawable));
                }
            }
            tv_audio_time.setText(MyDateUtils.formatDate(myAudioEntity.createtime));
            tv_audio_name.setText(myAudioEntity.live_name + " ");
            tv_see.setText(String.valueOf(myAudioEntity.view_count));
            tv_love.setText(String.valueOf(myAudioEntity.amazing_count));
        }

        private void updateDeleteState() {
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (isDelete) {
                updateSelected();
            }
        }

        private void updateSelected() {
            if (myAudioEntity != null) {
                // Reads the shared selection set, so a payload refresh redraws the check state
                // without rebinding the row.
                checkImage.setImageResource(selectLiveIds.contains(myAudioEntity.live_id) ? R.drawable.checkbox_rect_60_on : R.drawable.checkbox_rect_60_off);
            }
        }

        @Override
        public void onClick(View v) {
            // In delete mode a tap toggles this row's id and sets its checkbox directly, then
            // updates the count and the select-all state.
            if (isDelete && myAudioEntity != null) {
                if (selectLiveIds.contains(myAudioEntity.live_id)) {
                    selectLiveIds.remove(myAudioEntity.live_id);
                    checkImage.setImageResource(R.drawable.checkbox_rect_60_off);
                } else {
                    selectLiveIds.add(myAudioEntity.live_id);
                    checkImage.setImageResource(R.drawable.checkbox_rect_60_on);
                }
                checkAll();
            } else {
                //如果在直播中，则先获取直播详情再跳转到直播界面，否则进入回放界面
                if (myAudioEntity.live_type == SchoolLive.LIVE_TYPE_LIVING) {
                    final int liveId = myAudioEntity.live_id;
                    LiveDetailEntity.getLiveDetail(MyVideoActivity.this, liveId, new LiveDetailEntity.onLiveDetailEntityListener() {
                        @Override
                        public void onLiveDetailEntity(LiveDetailEntity liveDetailEntity, String message) {
                            if (liveDetailEntity != null) {
                                // A res of 1 opens the audience screen; any other value shows the
                                // server's reason instead.
                                if (liveDetailEntity.res == 1) {
                                    //跳转观看
                                    LivingAudienceActivity.goLivingAudience(MyVideoActivity.this, liveId);
                                } else {
                                    showMessage(liveDetailEntity.reason);
                                }
                            } else {
                                showMessage(message);
                            }
                        }
                    });
                } else {
                    // Any live_type other than LIVE_TYPE_LIVING opens playback.
                    SchoolLivePlayBackActivity.palyBack(MyVideoActivity.this, myAudioEntity.live_id);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Outside delete mode a long press starts a delete for this row alone; returning true
            // consumes the press.
            if (!isDelete && myAudioEntity != null) {
                deleteVideo(myAudioEntity.live_id);
                return true;
            }
            return false;
        }
    }

    class MyAudioAdpater extends RecyclerView.Adapter<MyAudioViewHolder> {

        public void remove(MyAudioEntity myAudioEntity) {
            myAudioEntityList.remove(myAudioEntity);
        }

        public MyAudioEntity getItem(int position) {
            return myAudioEntityList.get(position);
        }

        @Override
        public int getItemCount() {
            return myAudioEntityList.size();
        }

        @Override
        public void onBindViewHolder(MyAudioViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // The cast relies on every payload being one of the Integer flags this class
                // passes to notifyItemRangeChanged.
                for (int flag : (List<Integer>) (List) payloads) {
                    switch (flag) {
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
        public void onBindViewHolder(MyAudioViewHolder holder, int position) {
            holder.setContent(myAudioEntityList.get(position));
        }

        @Override
        public MyAudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent for layout params but does not attach, as RecyclerView
            // requires.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_video_listitem, parent, false);
            return new MyAudioViewHolder(view);
        }
    }

}
