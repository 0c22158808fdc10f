/*
 * Lets the user pick photos of one album in a four-column grid and then either delete them or hand
 * their ids to the album browse screen for reprinting. onCreate reads the album id, mode and class
 * id from the intent, fills the shared objects list from AlbumDBDataCenter, and builds the title
 * bar and grid. It also registers for local data change events, which refill the list and redraw
 * the grid. Selection lives in two sets: localset holds local ids of LocalPhotoEntity rows and
 * uploadset holds ids of UploadPhotoEntity rows. Every tap or select-all edits these sets, then
 * checkRight enables the title action and updateSelectNum refreshes the count. In delete mode,
 * local entries are cancelled and removed at once, while uploaded ones are sent to the server over
 * TCP and cleared locally on success.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.UploadPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.GridDivider;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * description: batch operation
 */
public class BatchOperationActivity extends BaseTitleActivity {

    /**
     * Intent extra keys for the album id (required, 0 closes the screen), the operation mode and
     * the class id (0 when absent).
     */
    public static final String INTENT_DATA_ID = "intent_data_id";
    public static final String INTENT_DATA_TYPE = "intent_data_type";
    public static final String INTENT_DATA_ID_CLASS = "intent_data_id_class";
    /**
     * Operation modes read from INTENT_DATA_TYPE; any other value shows a message and finishes.
     */
    public static final int OPERATION_DELETE = 1;
    public static final int OPERATION_REPRINT = 2;

    int mType;// OPERATION_DELETE or OPERATION_REPRINT
    int mAlbum_id;
    /**
     * A value above 0 turns on the uploader filter in delete mode and makes the delete request
     * send album_type 1; 0 sends album_type 0.
     */
    int mClass_id;

    /**
     * Grid rows in display order, mixing LocalPhotoEntity rows (delete mode only, listed first)
     * and UploadPhotoEntity rows; adapter positions index straight into this list.
     */
    final List<Object> objects = new ArrayList<>();

    /**
     * Selected keys per row kind; counts and the enabled state are always derived by walking
     * objects, so a key whose row is no longer listed is not counted.
     */
    final Set<String> localset = new HashSet<>();
    final Set<Integer> uploadset = new HashSet<>();

    TextView allText;

    /**
     * Column count of the grid; also used for the divider and the cell width.
     */
    private static final int ROW_NUMBER = 4;

    private RecyclerView recyclerView;
    private ImageAdapter mAdapter;

    TextView mTitleText;
    /**
     * True while every listed row is selected; select-all reads it to choose between selecting
     * everything and clearing.
     */
    boolean selectall = false;
    /**
     * Cell height in pixels, equal to one column width. Example: a 1080 px screen with 9 px
     * padding gives (1080 - 9 * 3) / 4 = 263.
     */
    int mWidth;
    /**
     * Placeholder shown while an image loads and after a load fails.
     */
    Drawable mDefaultDrawable = new ColorDrawable(0xffdddedf);
    /**
     * Delete confirmation text, built on the first delete press and reused afterwards.
     */
    SpannableStringBuilder deleteMsg;
    //-----------------------------life-----------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_operation);
        // getIntentData may call finish(), but onCreate still runs the next steps with whatever
        // fields it left set.
        getIntentData();
        // Rows must be loaded before initView, because updateSelectNum there counts them for the
        // title.
        updateData();
        initView();
        // Registered only after initView created mAdapter, since the callback uses it; removed in
        // onDestroy.
        AlbumDBDataCenter.addDataChangeListener(listener);
    }

    public void getIntentData(){
        mAlbum_id = getIntent().getIntExtra(INTENT_DATA_ID,0);
        if(mAlbum_id == 0){
            showMessage("id 0");
            finish();
            return;
        }
        // With no type extra the screen opens in reprint mode.
        mType = getIntent().getIntExtra(INTENT_DATA_TYPE,OPERATION_REPRINT);
        if(mType!=OPERATION_DELETE && mType != OPERATION_REPRINT){
            showMessage("not suppert type");
            finish();
            return;
        }
        mClass_id = getIntent().getIntExtra(INTENT_DATA_ID_CLASS,0);
    }

    @Override
    public void onDestroy() {
        AlbumDBDataCenter.removeDataChangeListener(listener);
        super.onDestroy();
    }

    /**
     * On any local data change, rebuilds the rows, fully redraws, then recomputes the action
     * button and count from the selection sets as they stand.
     */
    Interface.OnLocalDataChangedListener listener = new Interface.OnLocalDataChangedListener() {
        @Override
        public void onLocalDataChanged() {
            updateData();
            mAdapter.notifyDataSetChanged();
            checkRight();
            updateSelectNum();
        }
    };

    /**
     * Rebuilds objects from the database; null lists add nothing. Delete mode lists local photos
     * first, then uploads. Reprint mode lists only uploads that are not illegal, so every row
     * there is an UploadPhotoEntity.
     */
    private void updateData(){
        objects.clear();
        if(mType == OPERATION_DELETE){
            final List<LocalPhotoEntity> list = AlbumDBDataCenter.getAlbumLocalPhotoEntities(mAlbum_id);
            if(list!=null)
                objects.addAll(list);
        }
        List<UploadPhotoEntity> uploadlist = AlbumDBDataCenter.getAlbumUploatPhotoEntities(mAlbum_id);
        if(uploadlist!=null){
            switch (mType){
                case OPERATION_DELETE:
                    final long uid = BaseData.getInstance(this).uid;
                    // With a class id, a user identity above 2 in that class limits the list to
                    // the user's own uploads. Example: identity 3 and 5 uploads, 2 of them by this
                    // uid, gives 2 rows.
                    if(mClass_id > 0 && DBCacheImpl.getUser_identity(mClass_id,uid) > 2){
                        List<UploadPhotoEntity> list = new ArrayList<>();
                        for(UploadPhotoEntity entity : uploadlist){
                            if(uid == entity.uploaderId)
                                list.add(entity);
                        }
                        objects.addAll(list);
                    }else
                    objects.addAll(uploadlist);
                    break;
                case OPERATION_REPRINT:
                    List<UploadPhotoEntity> list = new ArrayList<>();
                    for(UploadPhotoEntity entity : uploadlist){
                        if(entity.isIllegal())
                            continue;
                        list.add(entity);
                    }
                    objects.addAll(list);
                    break;
            }
        }
    }

    private void initView() {
        mTitleText = new TextView(this);
        mTitleText.setTextColor(getResources().getColor(R.color.app_text_color_title));
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_text_size));
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setMaxLines(1);
        mTitleText.setEllipsize(TextUtils.TruncateAt.END);
        setTitleMiddle(mTitleText);
        updateSelectNum();
        // Delete mode passes the resolved string and reprint mode passes the resource id; both set
        // the right-hand title action.
        final int titleright;
        switch (mType){
            case OPERATION_DELETE:
                titleright = R.string.str_delete;
                setTitleRight(getString(titleright));
                break;
            case OPERATION_REPRINT:
                titleright = R.string.str_reprint;
                setTitleRight(titleright);
                break;
        }
        // Starts disabled; checkRight enables it once any row is selected.
        setRightEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.picture_recyclerView);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, ROW_NUMBER);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter uses only view type 0, and the pool may keep up to 32 spare cells of it.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 32);
        int itemPadding = getResources().getDimensionPixelSize(R.dimen.common_dp_3);

        recyclerView.addItemDecoration(new GridDivider(itemPadding, ROW_NUMBER));
        // Subtracts the three gaps between four columns from the screen width before dividing.
        mWidth = (ScreenlUtil.getScreenWidth(this) - itemPadding * (ROW_NUMBER - 1)) / ROW_NUMBER;
        mAdapter = new ImageAdapter();
        recyclerView.setAdapter(mAdapter);
        allText = (TextView) findViewById(R.id.button_select_all);
        allText.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        switch(mType){
            case OPERATION_REPRINT:
                // Collects the selected upload ids in list order; the cast holds because reprint
                // mode lists only uploads.
                ArrayList<Integer> ids = new ArrayList<>();
                int size = objects.size();
                for (int a = 0; a < size; a++) {
                    UploadPhotoEntity entity = (UploadPhotoEntity) objects.get(a);
                    if (uploadset.contains(entity.id)) {
                        ids.add(entity.id);
                    }
                }
                // Opens album browse in reproduce mode for the current user with the chosen ids
                // and this album as the source.
                IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
                intentData.albumType = 0;
                intentData.targetUid= BaseData.getInstance(this).uid;
                intentData.isReproduce = true;
                intentData.reproduceIds = ids;
                intentData.resourseAlbumId = mAlbum_id;
                Utility.PAGE = true;
                Intent intent = new Intent(this, Album_activity_albumBrowse.class);
                intent.putExtra("IntentData", intentData);
                startActivity(intent);
                break;
            case OPERATION_DELETE:
                if(deleteMsg == null){
                    String text1 = getString(R.string.tips_sure_delete_the_select_photos);
                    String text2 = getString(R.string.tips_delete_show_msg);
                    deleteMsg = new SpannableStringBuilder();
                    deleteMsg.append(text1).append("\n").append(text2);
                    Resources resources = getResources();
                    // Styles only the second line: start is text1.length() + 1 to skip the
                    // newline. The end is the whole length, using the hint colour and a size 2 px
                    // under small text.
                    deleteMsg.setSpan(new ForegroundColorSpan(resources.getColor(R.color.app_text_color_hint)), text1.length() + 1
                            , deleteMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    deleteMsg.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.small_text_size) - 2), text1.length() + 1
                            , deleteMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
               // On confirm, splits the selected rows by kind; nothing changes if the dialog is
               // dismissed.
               CommonDialog.Build(this).setMessageMultiplied(1.5f).setTitle(false).setMessage(deleteMsg).setConfirm(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       List<LocalPhotoEntity> local = new ArrayList<>();
                       List<UploadPhotoEntity> delete = new ArrayList<>();
                       int size = objects.size();
                       for (int a=0;a<size;a++) {
                           Object object = objects.get(a);
                           if(object instanceof LocalPhotoEntity){
                               LocalPhotoEntity entity = (LocalPhotoEntity) object;
                               if (localset.contains(entity.localId)) {
                                   local.add(entity);
                               }
                           }else if(object instanceof UploadPhotoEntity) {
                               UploadPhotoEntity entity = (UploadPhotoEntity) object;
                               if (uploadset.contains(entity.id)) {
                                   delete.add(entity);
                               }
                           }
                       }
                       // Local rows leave the selection, their pending uploads are cancelled, and
                       // their database entries are removed.
                       if (local.size() > 0) {
                           for (LocalPhotoEntity entity : local)
                               localset.remove(entity.localId);
                           Album_task_photoUploadController.cancelUploadPhotos_ex(BatchOperationActivity.this, local);
                           AlbumDBDataCenter.removeLocalPhotoEntities_ex(BatchOperationActivity.this, local);
                       }
                       // Uploaded rows need a server call; their selection is cleared only once
                       // the server reports success.
                       if (delete.size() > 0) {
                           delete(BatchOperationActivity.this, mClass_id, delete);
                       }
                   }
               }).showconfirm();
                break;
        }

    }


    /**
     * Sends one delete request for all given uploads. Ids are joined with commas, e.g. [12, 15]
     * becomes "12,15". The empty-list return guarantees a trailing comma for deleteCharAt to drop.
     */
    private void delete(final BatchOperationActivity mContext, int class_id, List<UploadPhotoEntity> list) {
        if (list == null || list.isEmpty())
            return;
        // UI work in the callback goes through this reference and is skipped once it is cleared.
        final WeakReference<BatchOperationActivity> mActivity = new WeakReference<>(mContext);
        final List<Integer> ids = new ArrayList<>();
        for (UploadPhotoEntity entity : list) {
            ids.add(entity.id);
        }
        try {
            JSONObject object = new JSONObject();
            object.put("album_type",class_id== 0?0:1);
            object.put("class_id", class_id);
            object.put("uid", BaseData.getInstance(mContext).uid);
            StringBuilder stringBuilder = new StringBuilder();
            for (int id : ids) {
                stringBuilder.append(id).append(',');
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            object.put("ids", stringBuilder.toString());
            // The loading indicator is dismissed in both result branches, on the UI thread.
            mContext.showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 23, 7
                    , object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A successful reply carries result 1 for deleted, 2 for album missing,
                    // anything else for failure. Unparsable content leaves res at 0 and shows the
                    // failure toast.
                    if (result.isSuccessed()) {
                        int res1 = 0;
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            res1 = object.optInt("result", 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final int res = res1;
                        if (res == 1) {
                            // Local records for the deleted ids are removed on the callback's
                            // thread, before the UI update is posted.
                            AlbumDBDataCenter.removeAllUploadPhotoEntitiesByLocalId(mContext, ids);
                        }
                        BatchOperationActivity activity = mActivity.get();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dismissLoad();
                                    switch (res) {
                                        case 1:
                                            // Drops the deleted ids from the selection so they are
                                            // not counted or sent again.
                                            for (int a : ids){
                                                uploadset.remove(Integer.valueOf(a));
                                            }
                                            activity.toastDeleteSuccess();
                                            break;
                                        case 2:
                                            activity.showMessage(R.string.tips_album_not_exist);
                                            activity.finish();
                                            break;
                                        default:
                                            activity.toastDeleteFail();
                                    }
                                }
                            });
                        }
                    } else {
                        // Transport failure: the result content is shown as the message.
                        BatchOperationActivity activity = mActivity.get();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dismissLoad();
                                    activity.showMessage(result.getContent());
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Handles the select-all button; with no rows it does nothing.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch(v.getId()) {
                    case R.id.button_select_all:
                        int size = objects.size();
                        if (size == 0) {
                            return;
                        }
                        // Both sets are cleared first, so pressing while everything is selected
                        // leaves nothing selected, and otherwise every row gets selected.
                        localset.clear();
                        uploadset.clear();
                        if (!selectall) {
                            for (int a=0;a<size;a++) {
                                Object object = objects.get(a);
                                if(object instanceof LocalPhotoEntity){
                                    localset.add(((LocalPhotoEntity) object).localId);
                                }else if(object instanceof UploadPhotoEntity) {
                                    uploadset.add(((UploadPhotoEntity) object).id);
                                }
                            }
                        }
                        // updateSelectNum runs before the notify, so selectall already holds the
                        // new state and is passed as the payload.
                        checkRight();
                        updateSelectNum();
                        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), selectall);
                        break;
                }
            }
        };
    }

    /**
     * Enables the title action when at least one listed row's key is in its set; stops at the
     * first match.
     */
    private void checkRight() {
        boolean b = false;
        int size = objects.size();
        for (int a=0;a<size;a++) {
            Object object = objects.get(a);
            if(object instanceof LocalPhotoEntity){
                LocalPhotoEntity entity = (LocalPhotoEntity) object;
                if(localset.contains(entity.localId)){
                    b = true;
                    break;
                }
            }else if(object instanceof UploadPhotoEntity){
                UploadPhotoEntity entity = (UploadPhotoEntity) object;
                if(uploadset.contains(entity.id)){
                    b = true ;
                    break;
                }
            }
        }
        setRightEnabled(b);
    }

    /**
     * Counts selected rows among those listed. selectall becomes true only when the count is above
     * 0 and equals the row count, so an empty grid never shows as all selected.
     */
    private void updateSelectNum() {
        int selectedNum = 0;
        Object object;
        int size = objects.size();
        for (int a=0;a<size;a++) {
            object = objects.get(a);
            if (object instanceof LocalPhotoEntity) {
                if (localset.contains(((LocalPhotoEntity) object).localId)) {
                    selectedNum++;
                }
            }else if(object instanceof UploadPhotoEntity) {
                if(uploadset.contains(((UploadPhotoEntity) object).id)){
                    selectedNum++;
                }
            }
        }

        if (selectedNum > 0 && selectedNum == size) {
            if (!selectall) {
                selectall = true;
            }
        } else {
            if (selectall) {
                selectall = false;
            }
        }
        MyTextUtils.updateSelectAllState(selectall, allText);
        if (selectedNum > 0) {
            // The title shows the count when any row is selected, otherwise the no-selection text.
            mTitleText.setText(getString(R.string.str_selected_count, selectedNum));
        } else {
            mTitleText.setText(getString(R.string.str_selected_no));
        }
    }

    /**
     * Binds objects to grid cells, reading the selection sets for each checkbox.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Only the height is forced to mWidth; the width comes from the grid column.
            View view = LayoutInflater.from(BatchOperationActivity.this).inflate(R.layout.view_album_batch_operation_item, viewGroup, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = mWidth;
            }
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position, List<Object> payloads) {
            // An empty payload means a full bind. Otherwise the last payload is the newest Boolean
            // select-all state, and only the checkbox changes.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                boolean selected = (Boolean) payloads.get(payloads.size() - 1);
                if (selected) {
                    holder.icon.setImageResource(R.drawable.checkbox_1_on);
                } else {
                    holder.icon.setImageResource(R.drawable.checkbox_1_off);
                }
            }
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            // Full bind: the checkbox is set before the early return, so it updates even when the
            // image is already in place.
            Object object = objects.get(position);
            if(object instanceof LocalPhotoEntity) {
                LocalPhotoEntity entity = (LocalPhotoEntity) object;
                if (localset.contains(entity.localId)) {
                    holder.icon.setImageResource(R.drawable.checkbox_1_on);
                } else {
                    holder.icon.setImageResource(R.drawable.checkbox_1_off);
                }
                // The image view's tag holds the path it shows; an equal path skips reloading, and
                // an empty path keeps whatever image was there.
                if (TextUtils.isEmpty(entity.localPath) || entity.localPath.equals(holder.imageView.getTag())) {
                    return;
                }
                holder.imageView.setTag(entity.localPath);
                // A cache hit is shown at once; a miss decodes in the background, and the listener
                // only applies results for this path.
                Bitmap bitmap = FileCacheForImage.getInstance(BatchOperationActivity.this).getBitmap(entity.localPath);
                if (bitmap == null) {
                    FileCacheForImage.DecodeBitmap(holder.imageView, entity.localPath, new ImageListener(entity.localPath));
                } else {
                    holder.imageView.setImageBitmap(bitmap);
                }
            }else if(object instanceof UploadPhotoEntity) {
                UploadPhotoEntity entity = (UploadPhotoEntity) object;
                if (uploadset.contains(entity.id)) {
                    holder.icon.setImageResource(R.drawable.checkbox_1_on);
                } else {
                    holder.icon.setImageResource(R.drawable.checkbox_1_off);
                }
                // Same tag check as for local photos, keyed by the thumbnail URL.
                if (TextUtils.isEmpty(entity.urlThumbnail) || entity.urlThumbnail.equals(holder.imageView.getTag())) {
                    return;
                }
                holder.imageView.setTag(entity.urlThumbnail);
                Bitmap bitmap = FileCacheForImage.getInstance(BatchOperationActivity.this).getBitmap(entity.urlThumbnail);
                if (bitmap == null) {
                    // Uploaded photos fetch their thumbnail over the network instead of decoding a
                    // file.
                    FileCacheForImage.DownloadImage(entity.urlThumbnail, holder.imageView, new ImageListener(entity.urlThumbnail));
                } else {
                    holder.imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public int getItemCount() {
            return objects.size();
        }


    }

    /**
     * One grid cell: a tap toggles that row's selection.
     */
    final class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        ImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            imageView = (ImageView) itemView.findViewById(R.id.item_iamge);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Flips the row's key in its set and its checkbox directly, without rebinding, then
            // refreshes the action button and count.
            int position = getLayoutPosition();
            Object object = objects.get(position);
            if (object instanceof LocalPhotoEntity) {
                LocalPhotoEntity entity = (LocalPhotoEntity) object;
                if (localset.contains(entity.localId)) {
                    localset.remove(entity.localId);
                    icon.setImageResource(R.drawable.checkbox_1_off);
                } else {
                    localset.add(entity.localId);
                    icon.setImageResource(R.drawable.checkbox_1_on);
                }
            }else if(object instanceof UploadPhotoEntity) {
                final UploadPhotoEntity entity = (UploadPhotoEntity) object;
                if (uploadset.contains(entity.id)) {
                    uploadset.remove(entity.id);
                    icon.setImageResource(R.drawable.checkbox_1_off);
                } else {
                    uploadset.add(entity.id);
                    icon.setImageResource(R.drawable.checkbox_1_on);
                }
            }
            checkRight();
            updateSelectNum();
        }

    }

    /**
     * Load callbacks bound to one path or URL; events for any other URL leave the view untouched.
     */
    private class ImageListener implements FileCacheForImage.ImageCacheListener {
        String path;

        ImageListener(String path) {
            this.path = path;
        }

        @Override
        public void onStarted(View view, String imageUrl) {
            if (path.equals(imageUrl)) {
                ((ImageView) view).setImageDrawable(mDefaultDrawable);
            }
        }

        @Override
        public void onFailed(View view, String imageUrl) {
            if (path.equals(imageUrl)) {
                // Clearing the tag makes the next bind of this row try the load again, not skip it
                // as already shown.
                view.setTag(null);
                ((ImageView) view).setImageDrawable(mDefaultDrawable);
            }
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String imageUrl, String thumbnailUrl) {
            // Accepts a match on either the image URL or the thumbnail URL.
            if (path.equals(imageUrl) || path.equals(thumbnailUrl)) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }
    }
}
