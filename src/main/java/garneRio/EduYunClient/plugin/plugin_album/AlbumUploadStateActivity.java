/*
 * Shows a four-column grid of one album's local photos with their upload state and progress, and
 * lets the user select photos to delete, re-upload or cancel. The photo list is reloaded from
 * AlbumDBDataCenter whenever the data-change listener or an upload result for a listed photo
 * fires. The selection is a set of localId strings kept apart from the list, so it survives those
 * reloads. The adapter rebinds cells through bit-flag payloads, so thumbnail, state and checkbox
 * can be refreshed separately, and thumbnails are decoded asynchronously and cached by path. The
 * title's right button re-uploads when every photo has status 2 and cancels otherwise, and
 * checkRight enables it only while a listed photo is selected.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.plugin.plugin_album.view.AlbumStateImageView;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.GridDivider;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class AlbumUploadStateActivity extends BaseTitleActivity {

    /**
     * Bit flags sent as adapter payloads and OR-ed together, so each must be a distinct power of
     * two; for example IMAGE|SELECT = 5 refreshes the thumbnail and the checkbox but leaves the
     * state overlay alone.
     */
    private static final int UPDATE_TYPE_IMAGE = 1;
    private static final int UPDATE_TYPE_STATE = 2;
    private static final int UPDATE_TYPE_SELECT = 4;

    /**
     * Number of grid columns; used by the layout manager, the divider and the cell-size
     * calculation.
     */
    private final static int ROW_NUMBER = 4;
    private RecyclerView recyclerView;
    private ImageAdapter mAdapter;
    final List<LocalPhotoEntity> localPhotoEntities = new ArrayList<>();//相册数据
    /**
     * Holds the localId of each selected photo; ids no longer in localPhotoEntities are ignored by
     * getSelectList, checkRight and checkAll.
     */
    final Set<String> set = new HashSet<>();//选择列表
    /**
     * Decoded thumbnails keyed by localPath, filled by ImageListener.onCompleted.
     */
    final HashMap<String, Drawable> cacheDrawables = new HashMap<>();
    /**
     * Paths with a decode request pending, so rebinding a cell for the same path does not start a
     * second decode.
     */
    final Set<String> decodeset = new HashSet<>();
    int mAlbum_id;
    boolean selectall = false;
    TextView allText;
    /**
     * Placeholder drawn until a cell's thumbnail has been decoded.
     */
    Drawable mDefaultDrawable = new ColorDrawable(0xffdddedf);
    /**
     * Cell size in pixels, computed in initView and used as each item's height.
     */
    int mWidth;
    /**
     * True only when the list is non-empty and every photo has status 2; it decides what the right
     * title button does.
     */
    boolean allFailed = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_upload_state);
        mAlbum_id = getIntent().getIntExtra("IntentData", 0);
        // Without an album id the activity closes before loading data or registering any listener.
        if (mAlbum_id == 0) {
            showMessage("id 0");
            finish();
            return;
        }
        // Loads the list before initView creates the adapter, which reads localPhotoEntities
        // directly.
        updateData();
        initView();
        AlbumDBDataCenter.addDataChangeListener(listener);
        Album_task_photoUploadController.addUploadListener(uploadingListener);
    }

    @Override
    public void onDestroy() {
        // Unregisters both listeners so no callback touches this activity's views after
        // destruction.
        Album_task_photoUploadController.removeUploadListener(uploadingListener);
        AlbumDBDataCenter.removeDataChangeListener(listener);
        super.onDestroy();
    }

    //更新数据
    private void updateData() {
        // Refills the same list object the adapter reads; the selection set is left untouched.
        localPhotoEntities.clear();
        List<LocalPhotoEntity> list = AlbumDBDataCenter.getAlbumLocalPhotoEntities(mAlbum_id);
        if(list != null){
            localPhotoEntities.addAll(list);
        }
        if(localPhotoEntities.size() > 0) {
            allFailed = true;
            // allFailed only while every photo has status 2
            for(LocalPhotoEntity l : localPhotoEntities){
                if(l.status != 2){
                    allFailed = false;
                    break;
                }
            }
        }else {
            allFailed = false;
        }
        // The right-button label follows allFailed, matching the branch taken in onClickRight.
        if(allFailed) {
            setTitleRight(R.string.str_upload);
        } else {
            setTitleRight(R.string.cancel_upload);
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.picture_recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, ROW_NUMBER);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // View type 0 is the adapter's only type, since getItemViewType is not overridden, so up
        // to 32 recycled cells are kept.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 32);
        int dp3 = getResources().getDimensionPixelSize(R.dimen.common_dp_3);
        recyclerView.addItemDecoration(new GridDivider(dp3, ROW_NUMBER));
        // Example: a 1080 px screen with dp3 = 9 px gives (1080 - 27) / 4 = 263 px, truncated by
        // integer division.
        mWidth = (ScreenlUtil.getScreenWidth(this) - dp3 * (ROW_NUMBER - 1)) / ROW_NUMBER;
        mAdapter = new ImageAdapter();
        recyclerView.setAdapter(mAdapter);
        allText = (TextView) findViewById(R.id.button_select_all);
        allText.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.button_delete).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.app_module_album);
        setDefaultBack();
        setTitleRight(R.string.str_upload);
        // Starts disabled; checkRight enables it once a listed photo is selected.
        setRightEnabled(false);
    }

    @Override
    public void onClickRight() {
        // Re-upload path: each selected entity is wrapped as Album_entity_PhotoInfo and handed to
        // the upload controller.
        if (allFailed) {
            List<LocalPhotoEntity> list = getSelectList();
            List<Album_entity_PhotoInfo> modelList = new ArrayList<>();
            for(LocalPhotoEntity l : list){
                modelList.add(new Album_entity_PhotoInfo(l));
            }
            Album_task_photoUploadController.startUploadPhotos(this, modelList);
        } else {
            //全选按钮设置无效
            Intent mIntent = new Intent(Album_activity_uploadFailed.ACTION_CANCEL_SELECT_ALL);
            // The broadcast carries the current select-all flag and the album id before the
            // selected uploads are cancelled.
            mIntent.putExtra("selectAll", selectall);
            mIntent.putExtra("albumId", mAlbum_id);
            sendBroadcast(mIntent);
            //取消上传相片
            Album_task_photoUploadController.cancelUploadPhotos_ex(this, getSelectList());
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.button_delete:
                        final List<LocalPhotoEntity> list = getSelectList();
                        // With nothing selected no confirmation dialog is shown.
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        CommonDialog.Build(AlbumUploadStateActivity.this).setMessage(getString(R.string.tips_del_select_photos)).setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Interface.isNeedLoad = true;
                                //删除
                                for(LocalPhotoEntity l : list){
                                    // Deleted ids are dropped from the selection before the
                                    // entities are removed through the data center.
                                    set.remove(l.localId);
                                }
                                AlbumDBDataCenter.removeLocalPhotoEntities_ex(AlbumUploadStateActivity.this, list);
                            }
                        }).showconfirm();
                        break;
                    case R.id.button_select_all:
                        try {
                            if (localPhotoEntities.size() == 0) {
                                break;
                            }
                            // Toggles select-all: the set is cleared, then refilled with every
                            // listed id only if select-all was off.
                            set.clear();
                            if (selectall) {
                                selectall = false;
                            } else {
                                for (LocalPhotoEntity l : localPhotoEntities){
                                    set.add(l.localId);
                                }
                                selectall = true;
                            }
                            MyTextUtils.updateSelectAllState(selectall, allText);
                            checkRight();
                            // The SELECT payload rebinds only the checkboxes, not the thumbnails
                            // or states.
                            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_TYPE_SELECT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }


    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        AlbumStateImageView imageView;

        ImageHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            imageView = (AlbumStateImageView) view.findViewById(R.id.item_iamge);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int i = getLayoutPosition();
            // The click position indexes localPhotoEntities; the checkbox icon is set here
            // directly rather than through an adapter notify.
            LocalPhotoEntity entity = localPhotoEntities.get(i);
            if (set.contains(entity.localId)) {
                set.remove(entity.localId);
                icon.setImageResource(R.drawable.checkbox_1_off);
            } else {
                set.add(entity.localId);
                icon.setImageResource(R.drawable.checkbox_1_on);
            }

            // Keeps the right button and the select-all label in step with the new selection.
            checkRight();
            checkAll();
        }
    }

    private void checkRight() {
        // Enables the button if any listed photo is selected; ids of photos no longer listed do
        // not count.
        for(LocalPhotoEntity l : localPhotoEntities){
            if(set.contains(l.localId)){
                setRightEnabled(true);
                return;
            }
        }
        setRightEnabled(false);
    }

    private void checkAll() {
        // Clears selectall at the first unselected photo and sets it when none is missing,
        // touching the label only when the flag changes; an empty list has nothing missing, so
        // selectall becomes true.
        for(LocalPhotoEntity l : localPhotoEntities){
            if(!set.contains(l.localId)){
                if(selectall){
                    selectall = false;
                    MyTextUtils.updateSelectAllState(false, allText);
                }
                return;
            }
        }
        if(!selectall){
            selectall = true;
            MyTextUtils.updateSelectAllState(true, allText);
        }
    }

    private List<LocalPhotoEntity> getSelectList() {
        // Returns the selected entities in list order; the result is never null, only possibly
        // empty.
        List<LocalPhotoEntity> list = new ArrayList<>();
        for(LocalPhotoEntity l : localPhotoEntities){
            if(set.contains(l.localId)){
                list.add(l);
            }
        }
        return list;
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        @Override
        public void onBindViewHolder(ImageHolder holder, int i, List<Object> payloads) {
            // Without a payload the whole cell is rebound; otherwise the flags of all payloads
            // are combined and applied.
            if(payloads.isEmpty()) {
                onBindViewHolder(holder, i);
            }else {
                int state = 0;
                for (Object payload : payloads) {
                    // Each payload is one of the Integer flags; pending IMAGE and SELECT
                    // notifications combine to 5.
                    state |= (Integer) payload;
                }
                updateViewHolder(holder, state);
            }
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int i) {
            // A full bind applies all three flags, value 7.
            updateViewHolder(holder, UPDATE_TYPE_IMAGE | UPDATE_TYPE_STATE | UPDATE_TYPE_SELECT);
        }

        @Override
        public int getItemCount() {
            return localPhotoEntities.size();
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(AlbumUploadStateActivity.this).inflate(R.layout.view_album_upload_state_item, viewGroup, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                // Only the height is forced to mWidth, since the grid sets the width; without
                // layout params the inflated layout's height stays.
                layoutParams.height = mWidth;
            }
            return new ImageHolder(view);
        }

        void updateViewHolder(RecyclerView.ViewHolder viewHolder, int state){
            final ImageHolder holder = (ImageHolder) viewHolder;
            // The entity is found by the holder's layout position, not the index passed to
            // onBindViewHolder.
            LocalPhotoEntity entity = localPhotoEntities.get(holder.getLayoutPosition());
            if ((state & UPDATE_TYPE_IMAGE) != 0) {
                Drawable drawable = cacheDrawables.get(entity.localPath);
                // No cached thumbnail yet: a decode starts unless one is already pending, and the
                // placeholder shows meanwhile.
                if (drawable == null) {
                    if (!decodeset.contains(entity.localPath)) {
                        decodeset.add(entity.localPath);
                        FileCacheForImage.DecodeBitmap(holder.imageView,
                                entity.localPath, new ImageListener());
                    }
                    holder.imageView.setImageDrawable(mDefaultDrawable);
                } else {
                    holder.imageView.setImageDrawable(drawable);
                }
            }
            if ((state & UPDATE_TYPE_STATE) != 0) {
                // Passes the entity's status to AlbumStateImageView, which draws the upload state.
                holder.imageView.setState(entity.status);
            }
            if ((state & UPDATE_TYPE_SELECT) != 0) {
                if (set.contains(entity.localId)) {
                    holder.icon.setImageResource(R.drawable.checkbox_1_on);
                } else {
                    holder.icon.setImageResource(R.drawable.checkbox_1_off);
                }
            }
        }
    }

    private class ImageListener implements FileCacheForImage.ImageCacheListener {

        @Override
        public void onStarted(View view, String url) {
            // The path leaves decodeset once decoding starts, so a rebind before completion can
            // request the same path again.
            decodeset.remove(url);
        }

        @Override
        public void onFailed(View view, String url) {
            decodeset.remove(url);
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String url, String originUrl) {
            // Keyed by originUrl, the path passed to DecodeBitmap; every item gets the IMAGE
            // payload so whichever cell shows that path picks up the new drawable.
            decodeset.remove(originUrl);
            cacheDrawables.put(originUrl, new BitmapDrawable(bitmap));
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_TYPE_IMAGE);
        }
    }

    //监听相册变化
    Interface.OnLocalDataChangedListener listener = new Interface.OnLocalDataChangedListener() {
        @Override
        public void onLocalDataChanged() {
            // Reloads the list, rebinds every cell, then re-syncs the right button and the
            // select-all label.
            updateData();
            mAdapter.notifyDataSetChanged();
            checkRight();
            checkAll();
        }
    };

    Interface.onPhotoUploadingListener uploadingListener = new Interface.onPhotoUploadingListener() {
        @Override
        public void onResult(Album_entity_PhotoInfo info, boolean success, String errorMessage) {
            // Reacts only to results for a photo listed in this album, then does a full reload.
            for(LocalPhotoEntity l : localPhotoEntities){
                if(l.localId.equals(info.localId)){
                    updateData();
                    mAdapter.notifyDataSetChanged();
                    checkRight();
                    checkAll();
                    break;
                }
            }
        }

        @Override
        public void onProgress(Album_entity_PhotoInfo info, long value, long total) {
            // Progress updates only the visible cell for the photo, without an adapter notify, and
            // also stores the status in the entity so a later rebind shows it.
            int i = 0;
            int n = recyclerView.getChildCount();
            for(; i < n; i++) {
                View view = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                int j = viewHolder.getLayoutPosition();
                // Guards against a layout position left over from before the list shrank.
                if(j < localPhotoEntities.size()){
                    LocalPhotoEntity entity = localPhotoEntities.get(j);
                    if(info.localId.equals(entity.localId)){
                        entity.status = info.status;
                        ImageHolder imageHolder = (ImageHolder) viewHolder;
                        imageHolder.imageView.setState(info.status);
                        // Percentage from the byte counts: 512 of 2048 gives (0.25 * 100) = 25.
                        imageHolder.imageView.setProgress((int) ((value / (float) total) * 100f));
                        break;
                    }
                }
            }
        }
    };
}
