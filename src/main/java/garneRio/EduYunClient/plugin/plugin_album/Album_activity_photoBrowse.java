/*
 * Shows one album's photos as a three-column grid under a header with the album's name, cover,
 * counts and remarks, and drives the upload of newly picked photos. On create it reads the album
 * id from the intent, works out permissions and fills the grid from the local database. On every
 * resume it asks the server for the album over TCP. The reply replaces the list with the server's
 * photos, rewrites the database and appends the local photos still waiting to upload. Picked
 * photos become local entries that are saved and handed to the upload controller. The controller's
 * callbacks update grid cells through a map from local id to weakly held views, then refetch the
 * album. A one-shot timer ten seconds after creation restarts pending uploads on the main thread.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_AlbumInfo;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.plugin.plugin_album.view.AlbumStateImageView;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.AlbumUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.view.RecyclerViewHeader;

/**
 * 相册下图片平铺
 */

public class Album_activity_photoBrowse extends BaseActivity implements OperateDialog.OnOperateListener {

    /**
     * Read from the intent extra "IntentData" in getIntentData. getIntentData and
     * onGetPhotoEntitiesResult also change its permission flags, which later AlbumUtils checks
     * read.
     */
    private IntentData_album_photoBrowseActivity intentData;

    /**
     * Null until the first successful server reply, so edit_Album does nothing before then.
     */
    private Album_entity_AlbumInfo mAlbumInfo;
    /**
     * Backs the grid adapter. Server photos come first and pending local photos (isLocal true)
     * follow, after a refresh or a new pick. The upload callbacks, the badge count and the preview
     * index all walk this list.
     */
    private ArrayList<Album_entity_PhotoInfo> mPhotoList = new ArrayList<>();

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mPictureAdapter;
    private XRefreshView xRefreshView;
    Drawable drawable, coverDrawable;

    private Button mAddPhotoButton;//选择图片按钮

    private View mRightTitle;
    private TextView mVisibleTypeText, mGiftCountText, mAmazeCountText, mAlbumRemarkText,
            mUploadCountText, mAlbumNameText, mAuditRemarkText;
    private ImageView mCoverImage;
    private OperateDialog operateDialog;
    private View mHeadMarkView;

    /**
     * Set once in initUI: the one-dp gap in pixels and the square cell size derived from the
     * screen width.
     */
    int mImagePadding, mImageWidth;
    private List<String> pics = new ArrayList<>();
    private RecyclerViewHeader mPhotoHeader;
    private View mNoExistLayout;
    /**
     * Maps a local photo's localId to the grid view now showing it, so upload callbacks can draw
     * progress and state. The references are weak so the map never keeps recycled or destroyed
     * views alive.
     */
    private HashMap<String, WeakReference<AlbumStateImageView>> mStateImageMap = new HashMap<>();
    /**
     * Number of entries in mPhotoList with isLocal true. It drives the upload badge and decides
     * whether the timer does any work.
     */
    private int uploadCount;

    /**
     * Scheduled once in onCreate and cancelled in onDestroy.
     */
    Timer timer = new Timer();
    /**
     * Bound to the main looper so getData runs on the UI thread even though the timer fires on its
     * own thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Nothing is waiting to upload, so no restart is needed.
                    if (uploadCount == 0) {
                        break;
                    }
                    // Without a network the restart is skipped. This path returns before
                    // super.handleMessage, while the other paths call it.
                    if (!Utility.isNetworkAvailable(Album_activity_photoBrowse.this)) {
                        return;
                    }
                    getData();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Runs on the Timer thread. It only posts message 1, leaving all list and view access to the
     * handler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * 上传相关
     */
   private void checkUploadCount() {
        // Recounts instead of trusting the running uploadCount, which onActivityResult and the
        // upload callbacks change step by step. For example, two local photos among ten entries
        // gives 2 and shows the badge "2".
        int count = 0;
        for (Album_entity_PhotoInfo photoInfo : mPhotoList) {
            if (photoInfo.isLocal) {
               count++;
            }
        }
        uploadCount = count;
        if (uploadCount == 0) {
            mUploadCountText.setVisibility(View.GONE);
        } else {
            mUploadCountText.setVisibility(View.VISIBLE);
            mUploadCountText.setText(String.valueOf(uploadCount));
        }
    }

    /**
     * 图片更新状态
     */
    Interface.onPhotoUploadingListener onPhotoUploadingListener = new Interface.onPhotoUploadingListener() {
        @Override
        public void onResult(Album_entity_PhotoInfo photoInfo, boolean success, String message) {
            AlbumStateImageView sImage;
            for (Album_entity_PhotoInfo photoInfo1 : mPhotoList) {
                if (!TextUtils.isEmpty(photoInfo1.localId) && photoInfo1.localId.equals(photoInfo.localId)) {
                    if (success) {//上传成功
                        // The album had no uploaded photo yet when this loop finds no entry with
                        // isLocal false. In that case the photo just uploaded becomes the cover
                        // shown in the header.
                        boolean hasUploaded = false;
                        for (Album_entity_PhotoInfo photoInfo2 : mPhotoList) {
                            if (!photoInfo2.isLocal) {
                                hasUploaded = true;
                            }
                        }
                        if (!hasUploaded) {
                            //封面的问题。
                            mCoverImage.setTag(photoInfo.url);
                            FileCacheForImage.DownloadImage(photoInfo.url, mCoverImage, new FileCacheForImage.SimpleDownCaCheListener(coverDrawable));
                        }
                        sImage = getSImage(photoInfo1.localId);
                        if (sImage != null) {
                            // State 4 marks a finished upload, matching the status stored on the
                            // entry below.
                            sImage.setState(4);
                        }
                        // The entry keeps its localId but takes the server id and URLs, so later
                        // binds load the thumbnail from the network instead of the local file.
                        photoInfo1.id = photoInfo.id;//更新网络id
                        photoInfo1.url = photoInfo.url;//地址
                        photoInfo1.urlThumbnail = photoInfo.urlThumbnail;//地址
                        photoInfo1.isLocal = false;
                        photoInfo1.status = 4;
                        // Counts down one per success. For example, 3 pending and one success
                        // shows "2", and the last success hides the badge.
                        uploadCount--;
                        if (uploadCount == 0) {
                            mUploadCountText.setVisibility(View.GONE);
                        } else {
                            mUploadCountText.setVisibility(View.VISIBLE);
                            mUploadCountText.setText(String.valueOf(uploadCount));
                        }
                    } else {
                        sImage = getSImage(photoInfo1.localId);
                        if (sImage != null) {
                            sImage.setState(2);
                        }
                        // State 2 marks a failed upload. The whole list is saved so the failure
                        // survives a restart of the screen.
                        photoInfo1.status = 2;
                        AlbumDBDataCenter.insertOrUpdatePhotoEntities(Album_activity_photoBrowse.this, mPhotoList);
                    }
                    // After success or failure alike the album is fetched again, and that rebuilds
                    // mPhotoList from the server plus the database.
                    requestGetPhotoEntities(true);
                    // Only the first entry with a matching localId is handled.
                    break;
                }
            }
        }

        @Override
        public void onProgress(Album_entity_PhotoInfo photoInfo, long current, long total) {
            for (Album_entity_PhotoInfo photoInfo1 : mPhotoList) {
                if (!TextUtils.isEmpty(photoInfo1.localId) && photoInfo1.localId.equals(photoInfo.localId)) {
                    // Percent from bytes. For example, 512 of 2048 gives 0.25 × 100 = 25. The
                    // float cast keeps the division from truncating to 0.
                    int p = (int) ((float) current / total * 100);
                    AlbumStateImageView sImage = getSImage(photoInfo1.localId);
                    if (sImage != null) {
                        sImage.setProgress(p);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Pending local entries from the database, refilled by each getData call.
     */
    final List<LocalPhotoEntity> localPhotoEntities = new ArrayList<>();

    /**
     * Reads the album's photos still waiting to upload from the database (the result may be null),
     * cancels any upload of them in progress, then starts them all again. The controller never
     * holds two runs of the same photo.
     */
    private void getData() {
        //获取可用上传的照片队列  可能为空
        localPhotoEntities.clear();
        List<LocalPhotoEntity> localPhotoEntities1 = AlbumDBDataCenter.getAlbumLocalPhotoEntities(intentData.albumId);
        if (localPhotoEntities1 != null) {
            localPhotoEntities.addAll(localPhotoEntities1);
        }
        List<LocalPhotoEntity> selectList = getSelectList();
        Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_photoBrowse.this, selectList);
        List<Album_entity_PhotoInfo> localPhotoEntities_list = new ArrayList<>();
        for (LocalPhotoEntity localPhotoEntity : selectList) {
            localPhotoEntities_list.add(new Album_entity_PhotoInfo(localPhotoEntity));
        }
        Album_task_photoUploadController.startUploadPhotos(Album_activity_photoBrowse.this, localPhotoEntities_list);
    }

    /**
     * Returns a separate list holding the same entries as localPhotoEntities.
     */
    private List<LocalPhotoEntity> getSelectList() {
        List<LocalPhotoEntity> selectList = new ArrayList<LocalPhotoEntity>();
        for (LocalPhotoEntity entity : localPhotoEntities) {
            selectList.add(entity);
        }
        return selectList;
    }

    /**
     * Refetches the album every time the screen returns, for example after editing or batch
     * operations. The dialog is dropped so clickMore builds a fresh one.
     */
    @Override
    public void onResume() {
        requestGetPhotoEntities(true);
        operateDialog = null;
        super.onResume();
    }

    /**
     * The order matters: getIntentData must run before initUI, which reads intentData for
     * permissions. initData must follow initUI because it uses the adapter and the badge view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, findViewById(R.id.photo_title_layout));
        }
        getIntentData();
        initUI();
        initData();
        // Fires once, ten seconds after creation, to restart any uploads left from before.
        timer.schedule(task, 10 * 1000);
    }


    /**
     * Works out canProducePicture from the cached album list. The album's owner may always produce
     * pictures in a personal album (type 0). In every other case, reprintAuthority must equal 1.
     * If the album is not in the cached list, the flag stays as the intent sent it.
     */
    protected void getIntentData() {
        intentData = (IntentData_album_photoBrowseActivity) getIntent().getSerializableExtra("IntentData");
        List<PhotoAlbumEntity> photoAlbumEntities = AlbumDBDataCenter.albumList;
        for (PhotoAlbumEntity photoAlbumEntity : photoAlbumEntities) {
            if (photoAlbumEntity.id == intentData.albumId) {
                if (intentData.albumType == 0 && photoAlbumEntity.creatorId == BaseData.getInstance(this).uid) {
                    intentData.canProducePicture = true;
                } else {
                    intentData.canProducePicture = photoAlbumEntity.reprintAuthority == 1;
                }
            }
        }
    }

    /**
     * Finds the views, sets up the pull-to-refresh grid and its adapter, and shows or hides the
     * more and add buttons from AlbumUtils permission checks.
     */
    private void initUI() {
        drawable = getResources().getDrawable(R.drawable.morenpicture);
        coverDrawable = getResources().getDrawable(R.drawable.album_6_8_picture);
        mPhotoHeader = (RecyclerViewHeader) findViewById(R.id.layout_photo);
        // 点击返回
        findViewById(R.id.ibtn_exit).setOnClickListener(this);
        // 相册管理点击
        mRightTitle = findViewById(R.id.ibtn_more);
        mRightTitle.setOnClickListener(this);
        xRefreshView = (XRefreshView) findViewById(R.id.album_rfView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        // Pull-down refresh only. Loading more and auto refresh are off because each request
        // returns the whole album.
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // false: the refresh header already shows progress, so the loading dialog is not
                // shown.
                requestGetPhotoEntities(false);
            }
        });
        mHeadMarkView = findViewById(R.id.photo_browse_mark);
        //相册是否存在
        mNoExistLayout = findViewById(R.id.layout_no_exist);

        mImagePadding = getResources().getDimensionPixelOffset(R.dimen.common_dp_1);
        int width = ScreenlUtil.getScreenWidth(getApplicationContext());
        // Four gaps across three columns. For example, a 1080 px screen with a 3 px gap gives
        // (1080 − 12) / 3 = 356 px, used as each cell's height.
        mImageWidth = (width - mImagePadding * 4) / 3;//这里是去除每个图片间隔占的距离
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.photo_show_recyclerView);
        xRefreshView.setNestedScrollView(mRecyclerView);//防止下拉冲突
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Negative padding cancels the outer half of the margins each cell puts on all four sides,
        // so the grid edges line up with the screen.
        mRecyclerView.setPadding(-mImagePadding, -mImagePadding, -mImagePadding, -mImagePadding);
        // Lets the pool for view type 0 keep 18 spare cells so fast scrolling reuses views instead
        // of inflating new ones.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 9 * 2);

        // The header is attached before the adapter is set and is detached in onDestroy.
        mPhotoHeader.attachTo(mRecyclerView);
        mRecyclerView.setAdapter(mPictureAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_photo_browse_gvlist, parent, false);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layout.getLayoutParams();
                if (layoutParams != null) {
                    // Square cells: the height equals the computed width, and the column width
                    // comes from the GridLayoutManager.
                    layoutParams.height = mImageWidth;
                    layoutParams.setMargins(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
                }
                return new PictureBrowseViewHolder(layout);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((PictureBrowseViewHolder) holder).setContent(mPhotoList.get(position));
            }

            @Override
            public int getItemCount() {
                return mPhotoList.size();
            }
        });

        boolean uUpload = AlbumUtils.getCanUploadPicture(getApplicationContext(), intentData);
        boolean e = AlbumUtils.getEditPicture(getApplicationContext(), intentData);
        boolean rep = AlbumUtils.getCanReproduce(getApplicationContext(), intentData);
        boolean repPer = AlbumUtils.getCanReproducePhoto(getApplicationContext(), intentData);
        boolean eP = AlbumUtils.getEditPicture(getApplicationContext(), intentData);
        boolean del = AlbumUtils.getCanDeletePicture(getApplicationContext(), intentData, 0L);
        // The more button stays only if at least one of the six checks allows an action.
        if (!uUpload && !e && !rep && !repPer && !eP && !del) {
            mRightTitle.setVisibility(View.GONE);
        }

        // 添加图片
        mAddPhotoButton = (Button) findViewById(R.id.btn_addPhoto);
        mAddPhotoButton.setOnClickListener(this);
        if (AlbumUtils.getCanUploadPicture(getApplicationContext(), intentData)) {
            mAddPhotoButton.setVisibility(View.VISIBLE);
        } else {
            mAddPhotoButton.setVisibility(View.INVISIBLE);
        }
        mVisibleTypeText = (TextView) findViewById(R.id.album_detail_visible_type);
        mAlbumRemarkText = (TextView) findViewById(R.id.album_detail_album_remark);
        mGiftCountText = (TextView) findViewById(R.id.album_detail_gift_count);
        mAmazeCountText = (TextView) findViewById(R.id.album_detail_amaze_count);
        mUploadCountText = (TextView) findViewById(R.id.album_detail_uploading_count);
        mUploadCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Album_activity_photoBrowse.this, AlbumUploadStateActivity.class);
                // Passes only the album id as an int under "IntentData", not the serializable
                // object this screen receives.
                intent.putExtra("IntentData", intentData.albumId);
                startActivity(intent);
            }
        });
        mAlbumNameText = (TextView) findViewById(R.id.album_name);
        mAuditRemarkText = (TextView) findViewById(R.id.album_detail_audit_remark);
        mCoverImage = (ImageView) findViewById(R.id.tv_coverPhoto);
    }

    /**
     * Shows cached photos at once, before the server reply, and starts listening for upload
     * events. uploadCount is summed from zero here because it is not set earlier.
     */
    private void initData() {
        Album_task_photoUploadController.addUploadListener(onPhotoUploadingListener);
        // Replaces the field's initial empty list with the list from the database. The adapter
        // reads mPhotoList at bind time, so it sees the new list.
        mPhotoList = AlbumDBDataCenter.getPhotoEntities(intentData.albumId);//把本地的mlist进行赋值
        mPictureAdapter.notifyDataSetChanged();
        mUploadCountText.setVisibility(View.GONE);
        for (int i = 0; i < mPhotoList.size(); i++) {
            if (mPhotoList.get(i).isLocal) {
                uploadCount++;
            }
        }
        if (uploadCount != 0) {
            mUploadCountText.setVisibility(View.VISIBLE);
            mUploadCountText.setText(String.valueOf(uploadCount));
        }
    }

    /**
     * 网络请求获取相册信息
     *
     * @param show_load
     */
    private void requestGetPhotoEntities(boolean show_load) {
        // Sends album_id and the current user's uid as JSON with command 23, subcommand 8.
        // get_album_listener receives the reply on the same subcommand. Any exception while
        // building the request is printed and no request is sent.
        try {
            JSONObject mObject = new JSONObject();
            mObject.put("album_id", intentData.albumId);
            mObject.put("uid", BaseData.getInstance(this).uid);
            if (show_load) {
                showLoad();
            }
            mHostInterface.startTcp(this, 23, 8, mObject.toString(), get_album_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener get_album_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // Both spinners stop before the checks below, so a null or failed result still ends
            // the loading UI and leaves the screen unchanged.
            dismissLoad();
            xRefreshView.stopRefresh();
            if (result == null) {
                return;
            }
            if (!result.isSuccessed()) {
                return;
            }
            switch (result.getSubcommond()) {
                case 8:
                    onGetPhotoEntitiesResult(result.getContent());
                    break;
            }
        }
    };

    /**
     * Parses the album reply, updates the header and the add button, then rebuilds mPhotoList. An
     * exception from a missing required key is caught, and the list and header stay as they were
     * before that point.
     */
    private void onGetPhotoEntitiesResult(String content) {
        try {
            JSONObject mObject = new JSONObject(content);
            int albumId = mObject.getInt("album_id");
            // An album_id of 0 in the reply means the album is gone. The header and more button
            // are hidden, the no-exist layout is shown, and the photo list is left untouched.
            if (albumId == 0) {
                mRightTitle.setVisibility(View.GONE);
                mPhotoHeader.setVisibility(View.GONE);
                mNoExistLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                mPhotoHeader.setVisibility(View.VISIBLE);
            }
            if (mAlbumInfo == null) {
                mAlbumInfo = new Album_entity_AlbumInfo();
            }
            mAlbumInfo.album_name = mObject.getString("album_name");
            mAlbumInfo.amaze_count = mObject.getInt("amaze_count");
            mAlbumInfo.gift_count = mObject.getInt("gift_count");
            mAlbumInfo.album_remark = mObject.getString("album_remark");
            mAlbumInfo.cover_photo_url = mObject.getString("cover_photo_url");
            mAlbumInfo.cover_status = mObject.getInt("cover_status");
            mAlbumInfo.visible_type = mObject.getInt("visible_type");
            mAlbumInfo.album_status = mObject.getInt("album_status");
            mAlbumInfo.audit_remark = mObject.getString("audit_remark");//说白了就是不通过原因
            mAlbumInfo.allow_all_upload = mObject.getInt("allow_all_upload");
            // For personal albums (type 0) and type 2 albums, only the user whose uid equals
            // targetUid may add photos. For other albums, adding is allowed when everyone may
            // upload or when identity is below 3.
            if (intentData.albumType == 0 || intentData.albumType == 2) {
                if (intentData.targetUid == BaseData.getInstance(this).uid) {
                    mAddPhotoButton.setVisibility(View.VISIBLE);
                } else {
                    mAddPhotoButton.setVisibility(View.GONE);
                }
            } else {
                if (mAlbumInfo.allow_all_upload == 1) {
                    mAddPhotoButton.setVisibility(View.VISIBLE);
                } else if (intentData.identity < 3) {
                    mAddPhotoButton.setVisibility(View.VISIBLE);
                } else {
                    mAddPhotoButton.setVisibility(View.GONE);
                }
            }
            // Overwrites the flag from the latest server value, so later AlbumUtils checks see it.
            intentData.canUploadPicture = mAlbumInfo.allow_all_upload == 1;
            mAlbumInfo.allow_all_republish = mObject.getInt("allow_all_republish");
            if (intentData.albumType == 0) {
                mAlbumInfo.view_range = mObject.getInt("view_range");
            }
            initAlbumInfo();

            JSONArray photosArray = mObject.optJSONArray("photos");
            mPhotoList.clear();
            for (int i = 0; i < photosArray.length(); i++) {
                JSONObject temp = photosArray.optJSONObject(i);
                Album_entity_PhotoInfo photoInfo = new Album_entity_PhotoInfo();
                photoInfo.id = temp.optInt("album_photo_id");
                // Status 5 is given to every photo that came from the server.
                photoInfo.status = 5;
                photoInfo.uploaderId = temp.optLong("create_uid");
                photoInfo.uploadTime = MyDateUtils.formatDateTime(StringFormatUtil.getDate(temp.optString("create_time")));
                photoInfo.url = temp.optString("photo_url");
                photoInfo.urlThumbnail = temp.optString("photo_thumbnail_url");
                photoInfo.albumId = intentData.albumId;
                photoInfo.commentNum = temp.optInt("comment_count");
                photoInfo.praiseNum = temp.optInt("amazing_count");
                photoInfo.giftNum = temp.optInt("gift_count");
                photoInfo.photoDescription = temp.optString("photo_remark");
                photoInfo.isLocal = false;
                // Inverted from the server value: photo_status 1 gives isIllegal 0, and any other
                // value gives 1. remark_status below follows the same rule.
                photoInfo.isIllegal = temp.optInt("photo_status") == 1 ? 0 : 1;
                photoInfo.uploaderName = temp.optString("upload_name");
                photoInfo.hasAmazing = temp.optInt("is_amazed");
                photoInfo.isDescriptionIllegal = temp.optInt("remark_status") == 1 ? 0 : 1;
                mPhotoList.add(photoInfo);
            }
            // Clears this album's stored upload entries, then stores the server list. The pending
            // local entries, read back next, are appended after the server photos, so local items
            // always follow the server ones.
            AlbumDBDataCenter.removeAllUploadPhotoEntitiesByAlbumId(this, intentData.albumId);
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mPhotoList);
            List<Album_entity_PhotoInfo> upload_call = new ArrayList<>();
            List<LocalPhotoEntity> localPhotoEntities1 = AlbumDBDataCenter.getAlbumLocalPhotoEntities(intentData.albumId);
            for (LocalPhotoEntity localPhotoEntity : localPhotoEntities1) {
                upload_call.add(new Album_entity_PhotoInfo(localPhotoEntity));
            }
            mPhotoList.addAll(upload_call);
            checkUploadCount();
            mPictureAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from mAlbumInfo. Type 1 albums hide both the visibility label and the gift
     * count, and type 2 albums show gifts only. For other albums visible_type picks a label: 0, 1
     * or 2 each set a text, 3 hides the label, and other values leave the previous text.
     */
    private void initAlbumInfo() {
        if (intentData.albumType == 1) {
            mVisibleTypeText.setVisibility(View.GONE);
            mGiftCountText.setVisibility(View.GONE);
        } else if (intentData.albumType == 2) {
            mVisibleTypeText.setVisibility(View.GONE);
            mGiftCountText.setVisibility(View.VISIBLE);
            mGiftCountText.setText(String.valueOf(mAlbumInfo.gift_count));
        } else {
            mVisibleTypeText.setVisibility(View.VISIBLE);
            switch (mAlbumInfo.visible_type) {
                case 0:
                    mVisibleTypeText.setText(R.string.see_only_myself);
                    break;
                case 1:
                    mVisibleTypeText.setText(R.string.see_in_family_and_friend);
                    break;
                case 2:
                    mVisibleTypeText.setText(R.string.see_in_all_people);
                    break;
                case 3:
                    mVisibleTypeText.setVisibility(View.GONE);
                    break;
            }
            mGiftCountText.setVisibility(View.VISIBLE);
            mGiftCountText.setText(String.valueOf(mAlbumInfo.gift_count));
        }
        // A remark the utility treats as empty is shown as "", so no placeholder text appears.
        mAlbumRemarkText.setText(StringFormatUtil.isStringEmpty(mAlbumInfo.album_remark) ? "" : mAlbumInfo.album_remark);
        // album_status 1 hides the audit remark. Any other status shows it.
        if (mAlbumInfo.album_status == 1) {
            mAuditRemarkText.setVisibility(View.GONE);
        } else {
            mAuditRemarkText.setVisibility(View.VISIBLE);
            mAuditRemarkText.setText(StringFormatUtil.isStringEmpty(mAlbumInfo.audit_remark) ? "" : mAlbumInfo.audit_remark);
        }

        mAmazeCountText.setText(String.valueOf(mAlbumInfo.amaze_count));
        mAlbumNameText.setText(mAlbumInfo.album_name);
        FileCacheForImage.setImageUrl(mCoverImage, mAlbumInfo.cover_photo_url, coverDrawable);
        // cover_status 0 gives a fully opaque black mask over the cover, and any other value gives
        // a translucent one (alpha 0x55).
        mHeadMarkView.setBackgroundColor(mAlbumInfo.cover_status == 0 ? 0xff000000 : 0x55000000);
    }

    @Override
    public void onBackPressed() {
        // Clears Utility.PAGE before finishing, the same as the exit button does.
        Utility.PAGE = false;
        finish();
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addPhoto: {
                Intent addPhotoIntent = new Intent(this, PictureSelectActivity.class);
                addPhotoIntent.putExtra("isAlbum", true);
                // Request code 200 is the one onActivityResult handles for picked photos.
                startActivityForResult(addPhotoIntent, 200);
            }
            break;
            case R.id.ibtn_exit:
                Utility.PAGE = false;
                finish();
                break;
            case R.id.ibtn_more:
                clickMore();
                break;
        }
    }

    /**
     * The dialog is built once per resume and reused. Its entries 0, 1 and 2 follow the order of
     * the three strings and match the positions in OnClick.
     */
    private void clickMore() {
        if(operateDialog ==null){
            operateDialog = mHostInterface.getBottomOperateDialog(this,new String[]{
                    getString(R.string.batch_deletion),
                    getString(R.string.batch_reprint),
                    getString(R.string.edit_album)});
            operateDialog.setOnClickListener(this);
        }
        operateDialog.show(this);
        // With an empty album only the edit entry is shown, since there is nothing to batch-delete
        // or reprint.
        if (mPhotoList.size() == 0) {
            operateDialog.setVisibility(0, View.GONE);
            operateDialog.setVisibility(1, View.GONE);
            operateDialog.setVisibility(2, View.VISIBLE);
        } else {
            // Each entry is shown or hidden by its own AlbumUtils check on the current intentData.
            if (AlbumUtils.getCanUploadPicture(getApplicationContext(), intentData)) {
                operateDialog.setVisibility(0, View.VISIBLE);
            } else {
                operateDialog.setVisibility(0, View.GONE);
            }
            if (AlbumUtils.getCanReproduce(getApplicationContext(), intentData)) {
                operateDialog.setVisibility(1, View.VISIBLE);
            } else {
                operateDialog.setVisibility(1, View.GONE);
            }
            if (AlbumUtils.getEditPicture(getApplicationContext(), intentData)) {
                operateDialog.setVisibility(2, View.VISIBLE);
            } else {
                operateDialog.setVisibility(2, View.GONE);
            }
        }
    }

    @Override
    public void OnClick(int position) {
        switch (position) {
            case 0:
                Intent intent1 = new Intent(this, BatchOperationActivity.class);
                intent1.putExtra("intent_data_id", intentData.albumId);
                intent1.putExtra("intent_data_id_class", intentData.classId);
                intent1.putExtra("intent_data_type", 1);
                startActivity(intent1);
                break;
            case 1:

                Intent intent = new Intent(this, BatchOperationActivity.class);
                intent.putExtra("intent_data_id", intentData.albumId);
                intent.putExtra("intent_data_id_class", intentData.classId);
                intent.putExtra("intent_data_type", 2);
                // Started with request code 300, which onActivityResult does not handle.
                startActivityForResult(intent, 300);

                break;
            case 2:
               edit_Album();
                break;
        }
    }

    /**
     * Copies the album's current header fields and the intent's type and class into the edit
     * payload, so the edit screen opens prefilled.
     */
    private void edit_Album() {
        if (mAlbumInfo == null) {
            return;
        }
        IntentData_album_editalbum intentData_album_editalbum = new IntentData_album_editalbum();
        intentData_album_editalbum.edit_type = 1;
        intentData_album_editalbum.album_id = this.intentData.albumId;
        intentData_album_editalbum.album_name = mAlbumInfo.album_name;
        intentData_album_editalbum.album_remark = mAlbumInfo.album_remark;
        intentData_album_editalbum.visible_type = mAlbumInfo.visible_type;
        intentData_album_editalbum.album_name = mAlbumInfo.album_name;
        intentData_album_editalbum.album_all_republish = mAlbumInfo.allow_all_republish;
        intentData_album_editalbum.album_all_upload = mAlbumInfo.allow_all_upload;
        intentData_album_editalbum.album_type = this.intentData.albumType;
        intentData_album_editalbum.class_id = this.intentData.classId;
        Intent intent = new Intent(Album_activity_photoBrowse.this, Album_activity_new.class);
        intent.putExtra("IntentData_EditAlbum", intentData_album_editalbum);
        startActivity(intent);
    }

    //Activity状态的  返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 200 is handled. Cancelled picks and other request codes
        // change nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 200://图片添加相机回调
                    if (data != null) {
                        ArrayList<PhotoBean> previewlist = data.getParcelableArrayListExtra("SendPhotos");
                        if (previewlist != null && !previewlist.isEmpty()) {
                            if (pics == null) {
                                pics = new ArrayList<String>();
                            }
                            //一次选择相片或相册照片，批次标识
                            String operCode = UUID.randomUUID().toString();
                            List<Album_entity_PhotoInfo> localPhotoEntities = new ArrayList<Album_entity_PhotoInfo>();
                            for (int i = 0; i < previewlist.size(); i++) {
                                String path = previewlist.get(i).getPath();
                                pics.add(path);
                                Album_entity_PhotoInfo localPhotoEntity = new Album_entity_PhotoInfo();
                                localPhotoEntity.albumId = intentData.albumId;
                                localPhotoEntity.isLocal = true;
                                // Maps the picker's input type to a compression type: 0→1, 1→2,
                                // 2→0. Any other value leaves compressType at the entity's
                                // default.
                                switch (data.getIntExtra("input_picture_type_extra", 0)) {
                                    case 0:
                                        localPhotoEntity.compressType = 1;
                                        break;
                                    case 1:
                                        localPhotoEntity.compressType = 2;
                                        break;
                                    case 2:
                                        localPhotoEntity.compressType = 0;
                                        break;
                                }
                                localPhotoEntity.localId = UUID.randomUUID().toString();
                                localPhotoEntity.localOperCode = operCode;
                                localPhotoEntity.localPath = path;
                                localPhotoEntity.uploaderId = BaseData.getInstance(this).uid;
                                localPhotoEntity.uploaderAvatar = BaseData.getInstance(this).img_thumbnail;
                                // Status 1 marks a new, not yet uploaded photo.
                                localPhotoEntity.status = 1;
                                localPhotoEntity.uploadTime = MyDateUtils.formatDateTime(new Date());
                                localPhotoEntities.add(localPhotoEntity);
                                mPhotoList.add(localPhotoEntity);
                                uploadCount++;
                            }
                            // Saved before the upload starts, so a photo whose upload is
                            // interrupted is still found by getData or the next refresh.
                            AlbumDBDataCenter.insertOrUpdatePhotoEntities(Album_activity_photoBrowse.this, localPhotoEntities);
                            Album_task_photoUploadController.startUploadPhotos(Album_activity_photoBrowse.this, localPhotoEntities);
                            // Recounts from mPhotoList and overwrites the increments made in the
                            // loop.
                            checkUploadCount();
                            mPictureAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns the view now bound to localId. It returns null if none is registered or the view has
     * been collected, and every caller checks for that.
     */
    private AlbumStateImageView getSImage(String localId) {
        WeakReference<AlbumStateImageView> sImageWeakReference = mStateImageMap.get(localId);
        if (sImageWeakReference != null) {
            return sImageWeakReference.get();
        }
        return null;
    }

    /**
     * Binds one photo to a grid cell. It registers local photos in mStateImageMap and opens the
     * preview for uploaded ones.
     */
    private class PictureBrowseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Album_entity_PhotoInfo mPhotoInfo;
        private AlbumStateImageView mPicView;

        PictureBrowseViewHolder(View itemView) {
            super(itemView);
            mPicView = (AlbumStateImageView) itemView.findViewById(R.id.main_gridView_item_photo);
            mPicView.setOnClickListener(this);
        }

        public void setContent(Album_entity_PhotoInfo photoInfo) {
            // When the holder is rebound, its previous photo's entry is removed only if the entry
            // still points at this view. Another holder may already have registered that localId.
            if (mPhotoInfo != null && !TextUtils.isEmpty(mPhotoInfo.localId) && getSImage(mPhotoInfo.localId) == mPicView) {
                mStateImageMap.remove(mPhotoInfo.localId);
            }
            mPhotoInfo = photoInfo;
            if (!StringFormatUtil.isStringEmpty(photoInfo.urlThumbnail)) {
                String tag = (String) mPicView.getTag();
                // The URL is kept as a tag, so binding the same thumbnail again does not start a
                // new download.
                if (TextUtils.isEmpty(tag) || !tag.equals(mPhotoInfo.urlThumbnail)) {
                    mPicView.setTag(mPhotoInfo.urlThumbnail);
                    FileCacheForImage.DownloadImage(mPhotoInfo.urlThumbnail, mPicView, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                }
            } else {
                // The tag is cleared so that a later bind of a remote photo to this view always
                // downloads.
                mPicView.setTag(null);
                String uri = "file://" + mPhotoInfo.localPath;
                FileCacheForImage.DisplayImage(uri, mPicView, new FileCacheForImage.Options(drawable, drawable));
            }
            // Only local photos with a localId are registered for progress updates. Both branches
            // set state and the illegal mark the same way.
            if (!TextUtils.isEmpty(photoInfo.localId) && photoInfo.isLocal) {
                mStateImageMap.put(photoInfo.localId, new WeakReference<>(mPicView));//把里面加进去
                mPicView.setState(photoInfo.status);
                mPicView.setIsIllegal(photoInfo.isIllegal,canDelete(photoInfo));
            } else {
                mPicView.setState(photoInfo.status);
                mPicView.setIsIllegal(photoInfo.isIllegal,canDelete(photoInfo));
            }
        }

        @Override
        public void onClick(View v) {
            // Local photos open nothing, since they have no server URL to preview.
            if (!mPhotoInfo.isLocal) {
                ArrayList<Album_entity_PhotoInfo> photoInfoArrayList = new ArrayList<>();
                int index = getLayoutPosition();
                // The preview list holds only uploaded photos, so the tapped position drops by one
                // for each local photo before it. For example, with [A, local L, B], tapping B at
                // 2 gives index 1, which is B's place in [A, B].
                int i = 0;
                // 预览列表不含本地图片，索引需减去前面的本地图片数
                for (Album_entity_PhotoInfo photoInfo : mPhotoList) {
                    if (!photoInfo.isLocal) {
                        photoInfoArrayList.add(photoInfo);
                    } else if (i < index) {
                        index--;
                    }
                    i++;
                }
                Intent intent = new Intent(Album_activity_photoBrowse.this, Album_activity_photoPreview.class);
                intent.putExtra("extra_image_url_list", photoInfoArrayList);
                intent.putExtra("extra_image_index", index);
                intent.putExtra("extra_position_visible", true);
                intent.putExtra("IntentData",intentData);
                startActivity(intent);
            }
        }
    }

    /**
     * The listener is removed so the upload controller no longer calls back into this closed
     * screen. Cancelling the timer stops a pending restart from running after destroy.
     */
    @Override
    public void onDestroy() {
        mPhotoHeader.detach();
        timer.cancel();
        super.onDestroy();
        Album_task_photoUploadController.removeUploadListener(onPhotoUploadingListener);
    }
    /**
     * Decides from the cached album list whether the current user may delete this photo. It
     * returns false for a null photo or an album not in the cache. For types 0 and 2, only the
     * creator may delete. For other types, it returns false if classId is 0. Otherwise identity
     * below 3 may always delete, and others may delete only their own uploads when uploadAuthority
     * is 1.
     */
    public boolean canDelete(Album_entity_PhotoInfo photoInfo){
        if(photoInfo == null){
            return false;
        }
        int albumid = photoInfo.albumId;
        PhotoAlbumEntity albumEntity = null;
        for(PhotoAlbumEntity entity : AlbumDBDataCenter.albumList){
            if(entity.id == albumid){
                albumEntity = entity;
                break;
            }
        }
        if(albumEntity == null){
            return false;
        }
        if(albumEntity.albumType == 0 ||
                (albumEntity.albumType == 2)){
            return albumEntity.creatorId == BaseData.getInstance(this).uid;
        }else{
            if (albumEntity.classId == 0) {
                return false;
            }
            int identity = DBCacheImpl.getUser_identity(albumEntity.classId, BaseData.getInstance(this).uid);
            if (identity < 3) {
                return true;
            } else {
                if(albumEntity.uploadAuthority == 1 && photoInfo.uploaderId == BaseData.getInstance(this).uid){
                    return true;
                }else {
                    return false;
                }
            }
        }
    }

}
