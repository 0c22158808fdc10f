/*
 * Shows one row per album that still has local photos waiting to upload. The rows are built from
 * AlbumDBDataCenter's pending photo and album lists and filtered by the album type and class taken
 * from the Intent. Each row can start or cancel its album's upload, delete its pending photos, or
 * open a detail screen, and the title's right action starts or cancels every row. Rows are rebuilt
 * on each refresh, so per-album status and counters live in maps keyed by album id and are copied
 * back into the new rows. Upload callbacks update those maps and trigger a rebuild, while progress
 * callbacks draw directly on thumbnail views reached through weak references.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_upload;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.plugin.plugin_album.view.AlbumStateFaileImageView;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class Album_activity_uploadFailed extends BaseTitleActivity {

    /**
     * Row index shared by getView, which writes it when inflating a new row, and
     * checkCurrentPosition, which the upload callback uses to pick the row to update.
     */
    int CurrentPosition;
    AlbumFaileAdapter albumAdapter;
    ListView albumlistView;
    /**
     * True when the right title action will start every row's upload, false when it will cancel
     * them; checkOnclickAll keeps it in step with the row statuses.
     */
    boolean checkAll = true;
    /**
     * True only until the first initMaxCount call, which then takes maxCount from every row
     * regardless of mapMax.
     */
    boolean checkMaxCount = true;
    /**
     * selectAll and albumId hold the last ACTION_CANCEL_SELECT_ALL request until getView consumes
     * it; albumId 0 means no request is pending.
     */
    boolean selectAll = false;
    int albumId = 0;
    /**
     * Per-album upload flag, true while the row shows as uploading. Being static, it is shared by
     * every instance of this activity and outlives it, while the counter maps further down belong
     * to one instance.
     */
    static Map<Integer, Boolean> mapStatus = new HashMap<Integer, Boolean>();
    int albumType=0;
    int classId=0;
    String className=null;

    /**
     * State codes handed to AlbumStateFaileImageView.setState; onProgress draws progress only on
     * views in STATUS_UPLOADING.
     */
    public class Alubm_Faile_upload {
        public static final int STATUS_WAIT = 0;
        public static final int STATUS_UPLOADING = 1;
        public static final int STATUS_FAILED = 2;
    }

    /**
     * Cleared and refilled in place by initData and handed to the adapter, so
     * albumAdapter.getData() returns this same list object.
     */
    List<Album_entity_upload> albumList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows each time the screen returns, so they match the data center's current
        // pending photos.
        initData();
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the Intent before initData runs, because albumType and classId decide which albums
        // get rows.
        getIntentData();
        setContentView(R.layout.album_upload_faile_layout);
        // initView must come first: it creates albumAdapter, and initData calls setData on it.
        initView();
        initData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CANCEL_SELECT_ALL);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    public void getIntentData(){
        Intent intent=getIntent();
        // albumType 0 selects albums of type 0; any other value selects type 1 albums whose
        // classId matches (see initData).
        albumType=intent.getIntExtra("albumType",0);
        classId=intent.getIntExtra("classId",0);
        className=intent.getStringExtra("className");
    }

    private void initData() {
        albumList.clear();
        // Distinct album ids that have at least one pending local photo. Row order follows this
        // set's iteration, not the order of the photos.
        Set<Integer> albumIDList = new HashSet<Integer>();
        for (int i = 0; AlbumDBDataCenter.localPhotoEntities != null && i < AlbumDBDataCenter.localPhotoEntities.size(); i++) {
            albumIDList.add(AlbumDBDataCenter.localPhotoEntities.get(i).albumId);
        }
        Iterator<Integer> it = albumIDList.iterator();
        // Scratch list reused for every album; setAlbumListData clears it before filling it.
        List<LocalPhotoEntity> localPhotoEntities = new ArrayList<LocalPhotoEntity>();
        while (it.hasNext()) {
            int albumID = (int) it.next();
            // With no album metadata no rows are built, even if photos are pending.
            if (AlbumDBDataCenter.albumList == null || AlbumDBDataCenter.albumList.isEmpty()) {
            } else {
                for (int i = 0; i < AlbumDBDataCenter.albumList.size(); i++) {
                    // Each album entry is passed on only if it fits the filter, and
                    // setAlbumListData keeps it only if its id equals albumID. Example: albumType
                    // 1 with classId 7 takes only entries of type 1 and classId 7.
                    if(albumType==0){
                        if(AlbumDBDataCenter.albumList.get(i).albumType==0){
                            setAlbumListData(albumID,i,localPhotoEntities);
                        }
                    }else if(AlbumDBDataCenter.albumList.get(i).albumType==1&&classId==AlbumDBDataCenter.albumList.get(i).classId){
                        setAlbumListData(albumID,i,localPhotoEntities);
                    }
                }
            }
        }
        // The rows are new objects, so status and counters stored in the maps are copied back
        // here; without this step every refresh would reset them.
        checkAll(albumList);
        // maxCount is taken on the first load of each album, from its number of pending paths.
        // Later loads reuse mapMax. Example: an album with 5 pending photos keeps maxCount 5 even
        // after its path list shrinks to 3.
        initMaxCount();
        albumAdapter.setData(albumList);
    }

    /**
     * Builds a row for the album at index i when its id is albumID, listing the local paths of all
     * its pending photos in data-center order. Because albumID came from a pending photo,
     * localPathList holds at least one path, which getView relies on when it reads index 0.
     */
    private void setAlbumListData(int albumID,int i,List<LocalPhotoEntity> localPhotoEntities){
        if (albumID == AlbumDBDataCenter.albumList.get(i).id) {
            localPhotoEntities.clear();
            Album_entity_upload album_entity_upload = new Album_entity_upload();
            album_entity_upload.albumName = AlbumDBDataCenter.albumList.get(i).albumName;
            album_entity_upload.albumId = albumID;
            for (int j = 0; j < AlbumDBDataCenter.localPhotoEntities.size(); j++) {
                if (AlbumDBDataCenter.albumList.get(i).id == AlbumDBDataCenter.localPhotoEntities.get(j).albumId) {
                    localPhotoEntities.add(AlbumDBDataCenter.localPhotoEntities.get(j));
                }
            }
            if (album_entity_upload.localPathList == null)
                album_entity_upload.localPathList = new ArrayList<>();
            for (int k = 0; k < localPhotoEntities.size(); k++) {
                album_entity_upload.localPathList.add(localPhotoEntities.get(k).localPath);
            }
            albumList.add(album_entity_upload);
        }
    }

    /**
     * Sets maxCount, the total that decides when an album's upload round is finished, and records
     * it in mapMax.
     */
    private void initMaxCount(){
        for (int i = 0; i < albumList.size(); i++) {
            if (checkMaxCount || !mapMax.containsKey(albumList.get(i).albumId)) {
                albumList.get(i).maxCount = albumList.get(i).localPathList.size();
                mapMax.put(albumList.get(i).albumId, albumList.get(i).maxCount);
            }
        }
        checkMaxCount = false;
    }

    /**
     * Scans each map's keys against the row's album id; a map without that album leaves the row's
     * field as constructed.
     */
    private void checkAll(List<Album_entity_upload> albumList) {
        for (Album_entity_upload album_entity_upload : albumList) {
            for (Integer albumId : mapStatus.keySet()) {
                if (albumId == album_entity_upload.albumId) {
                    album_entity_upload.status = mapStatus.get(albumId);
                }
            }
            for (Integer albumId : mapUpLoadAll.keySet()) {
                if (albumId == album_entity_upload.albumId) {
                    album_entity_upload.hasUpLoadAll = mapUpLoadAll.get(albumId);
                }
            }
            for (Integer albumId : mapFaile.keySet()) {
                if (albumId == album_entity_upload.albumId) {
                    album_entity_upload.faileCount = mapFaile.get(albumId);
                }
            }
            for (Integer albumId : mapSueceess.keySet()) {
                if (albumId == album_entity_upload.albumId) {
                    album_entity_upload.sucessCount = mapSueceess.get(albumId);
                }
            }
            for (Integer albumId : mapMax.keySet()) {
                if (albumId == album_entity_upload.albumId) {
                    album_entity_upload.maxCount = mapMax.get(albumId);
                }
            }
        }
    }

    private void initView() {
        // The data listener rebuilds the rows, and the upload listener feeds the counters and the
        // progress display.
        AlbumDBDataCenter.addDataChangeListener(onLocalDataChangedListener);
        Album_task_photoUploadController.addUploadListener(onPhotoUploadingListener);
        albumlistView = (ListView) findViewById(R.id.album_upload_falie_list);
        albumAdapter = new AlbumFaileAdapter();
        albumlistView.setAdapter(albumAdapter);
    }

    @Override
    public void onDestroy() {
        // Each removal pairs with a registration made in initView or onCreate.
        super.onDestroy();
        AlbumDBDataCenter.removeDataChangeListener(onLocalDataChangedListener);
        Album_task_photoUploadController.removeUploadListener(onPhotoUploadingListener);
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Adapter over the activity's albumList. Its getView also applies pending broadcast requests
     * and end-of-round resets, so binding a row can change upload state.
     */
    class AlbumFaileAdapter extends BaseAdapter {
        List<Album_entity_upload> mList;
        /**
         * Lets the end-of-round branch in getView refresh the title action only once per adapter.
         */
        boolean checkOneRight = true;

        public void setData(List<Album_entity_upload> list){
            mList = list;
            notifyDataSetChanged();
        }

        public List<Album_entity_upload> getData(){
            return mList;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Album_entity_upload getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are album ids.
            return getItem(i).albumId;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A new holder is made on each call; when a view is reused it is replaced by the
            // holder stored in that view's tag.
            ViewHolder mHolder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(Album_activity_uploadFailed.this).inflate(R.layout.album_upload_faile_item, null);
                mHolder.deleteButton = (Button) convertView.findViewById(R.id.album_delete_upload);
                mHolder.uploadButton = (Button) convertView.findViewById(R.id.album_upload);
                mHolder.albumName = (TextView) convertView.findViewById(R.id.album_name);
                mHolder.photoSize = (TextView) convertView.findViewById(R.id.album_photo_size);
                mHolder.faileView = (AlbumStateFaileImageView) convertView.findViewById(R.id.faileView);
                CurrentPosition = i;
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            final Album_entity_upload album_entity_upload = mList.get(i);
            // Each bind appends a weak reference so onProgress can reach the thumbnail; onProgress
            // drops references that have been cleared.
            ListImage.add(new WeakReference<AlbumStateFaileImageView>(mHolder.faileView));
            // The album id as text is the key onProgress matches against a photo's albumId.
            mHolder.faileView.setTag(String.valueOf(album_entity_upload.albumId));

            // Names longer than six characters show their first five plus "...". For example
            // "SpringTrip" becomes "Sprin...", while a six-character name is shown whole.
            if (album_entity_upload.albumName.length() > 6) {
                mHolder.albumName.setText(album_entity_upload.albumName.substring(0, 5) + "...");
            } else {
                mHolder.albumName.setText(album_entity_upload.albumName);
            }


            //显示图片
            //先判断是否存在上次上传失败，无() 显示第一张； 有()  判断数据库中有没有这么多张图片 有() 显示第 上传失败数位 张  没有（） 显示第一张
            if (album_entity_upload.faileCount > 0) {//上传失败不为0
                if (album_entity_upload.faileCount < album_entity_upload.localPathList.size()) {//有这么多张图片
                    // Example: faileCount 2 with five paths shows path index 2, while faileCount 5
                    // with five paths falls back to index 0.
                    FileCacheForImage.DisplayImage(album_entity_upload.localPathList.get(album_entity_upload.faileCount), mHolder.faileView, new FileCacheForImage.Options());
                } else {
                    FileCacheForImage.DisplayImage(album_entity_upload.localPathList.get(0), mHolder.faileView, new FileCacheForImage.Options());
                }
            } else {  //为0   显示一张
                FileCacheForImage.DisplayImage(album_entity_upload.localPathList.get(0), mHolder.faileView, new FileCacheForImage.Options());
            }
            // Applies a pending ACTION_CANCEL_SELECT_ALL for this album once. albumId is reset to
            // 0 so later getView calls skip it.
            if (albumId != 0 && albumId == album_entity_upload.albumId && selectAll) {
                albumId = 0;
                checkAll = true;
                selectAll = false;
                setTitleRight(R.string.upload_all);
                album_entity_upload.status = false;
                mapStatus.put(album_entity_upload.albumId, false);
            }
            // A failed row shows its whole pending count, while an uploading row shows a generic
            // in-progress text.
            if (!album_entity_upload.status) {
                mHolder.uploadButton.setText(R.string.str_upload);
                mHolder.photoSize.setText(getString(R.string.tips_picture_count_upload_fail, album_entity_upload.localPathList.size()));
                mHolder.faileView.setState(Alubm_Faile_upload.STATUS_FAILED);  //上传失败
            } else {
                mHolder.uploadButton.setText(R.string.str_cancel);
                mHolder.photoSize.setText(R.string.is_uploading_p);
                mHolder.faileView.setState(Alubm_Faile_upload.STATUS_UPLOADING);  //正在上传
            }

            //正在上传的相册中有失败时
            if (album_entity_upload.hasUpLoadAll && album_entity_upload.faileCount > 0) {
                //全选的时候再次停止要判断
                if (checkOneRight) {
                    checkOnclickAll();
                    checkOneRight = false;
                }
                // Reached when every photo of the album finished this round with at least one
                // failure. The row returns to failed and shows that failure count, which is then
                // zeroed in the row and in mapFaile so the branch does not repeat on the next
                // bind. The album's remaining uploads are cancelled.
                mHolder.faileView.setState(Alubm_Faile_upload.STATUS_FAILED);  //上传失败
                mHolder.photoSize.setText(getString(R.string.tips_picture_count_upload_fail, album_entity_upload.faileCount));
                FileCacheForImage.DisplayImage(album_entity_upload.localPathList.get(0), mHolder.faileView, new FileCacheForImage.Options());
                album_entity_upload.status = false;
                mapStatus.put(album_entity_upload.albumId, false);
                mHolder.uploadButton.setText(R.string.str_upload);
                album_entity_upload.faileCount = 0;
                mapFaile.put(album_entity_upload.albumId, album_entity_upload.faileCount);
                Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_uploadFailed.this, getSelectList(album_entity_upload));
            }

            mHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonDialog.Build(Album_activity_uploadFailed.this).setTitle(false).setMessage(getString(R.string.tips_del_all_upload_fail_photos)).setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // After confirmation, the album's uploads are cancelled before all of
                            // its local photo entries are removed.
                            Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_uploadFailed.this, getSelectList(album_entity_upload));
                            AlbumDBDataCenter.removeAllLocalPhotoEntitiesByAlbumId(Album_activity_uploadFailed.this, album_entity_upload.albumId);
                        }
                    }).showconfirm();
                }
            });

            //all up  zhuangtai fanzhuan
            mHolder.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting marks the album uploading and sends its pending photos; cancelling
                    // clears the flag and cancels its uploads. Either way checkOnclickAll
                    // refreshes the title action and the rows are redrawn.
                    if (!album_entity_upload.status) {
                        album_entity_upload.status = true;
                        mapStatus.put(album_entity_upload.albumId, true);
                        sendFailePhoto(album_entity_upload);
                        checkOnclickAll();
                        AlbumFaileAdapter.this.notifyDataSetChanged();
                    } else {
                        album_entity_upload.status = false;
                        mapStatus.put(album_entity_upload.albumId, false);
                        Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_uploadFailed.this, getSelectList(album_entity_upload));
                        checkOnclickAll();
                        AlbumFaileAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the album's status screen, passing the album id under "IntentData".
                    Intent intent = new Intent(Album_activity_uploadFailed.this, AlbumUploadStateActivity.class);
                    intent.putExtra("IntentData", album_entity_upload.albumId);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        Button deleteButton;
        Button uploadButton;
        TextView albumName;
        TextView photoSize;
        AlbumStateFaileImageView faileView;
    }

    private List<LocalPhotoEntity> getSelectList(Album_entity_upload albumEntityUpload) {
        // Fetches the album's current pending entries from the data center rather than the row's
        // cached paths.
        return AlbumDBDataCenter.getAlbumLocalPhotoEntities(albumEntityUpload.albumId);
    }

    private void sendFailePhoto(Album_entity_upload album_entity_upload) {
        // Wraps each pending entry in an Album_entity_PhotoInfo and hands the whole list to the
        // upload controller in one call.
        List<LocalPhotoEntity> localPhotoEntities = AlbumDBDataCenter.getAlbumLocalPhotoEntities(album_entity_upload.albumId);
        List<Album_entity_PhotoInfo> photoInfos = new ArrayList<>();
        for (LocalPhotoEntity localPhotoEntity : localPhotoEntities) {
            photoInfos.add(new Album_entity_PhotoInfo(localPhotoEntity));
        }
        Album_task_photoUploadController.startUploadPhotos(Album_activity_uploadFailed.this, photoInfos);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // Uses the class name from the Intent as the title when it is present, and the generic
        // album title otherwise.
        if(className!=null&&!className.isEmpty()){
            setTitleMiddle(className);
        }else {
            setTitleMiddle(R.string.my_album);
        }
        setTitleRight(R.string.upload_all);
    }

    @Override
    public void onClickRight() {
        // When checkAll is true, every row is marked uploading and each album's photos are sent;
        // otherwise every flag is cleared and each album's uploads are cancelled. checkAll flips
        // so the next click does the opposite. With no rows, only checkAll flips and the title
        // stays as it was.
        if (checkAll) {
            for (int i = 0; i < albumAdapter.getData().size(); i++) {
                albumAdapter.getData().get(i).status = true;
                mapStatus.put(albumAdapter.getData().get(i).albumId, true);
                setTitleRight(R.string.cancel_all);
                albumAdapter.setData(albumAdapter.getData());
                //发送失败的所有照片
                sendFailePhoto(albumAdapter.getData().get(i));
            }
            checkAll = false;
        } else {
            for (int i = 0; i < albumAdapter.getData().size(); i++) {
                albumAdapter.getData().get(i).status = false;
                mapStatus.put(albumAdapter.getData().get(i).albumId, false);
                albumAdapter.setData(albumAdapter.getData());
                setTitleRight(R.string.upload_all);
                Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_uploadFailed.this, getSelectList(albumAdapter.getData().get(i)));
            }
            checkAll = true;
        }
    }

    /**
     * Weak references, so thumbnails dropped by the list are not kept alive by this list.
     */
    List<WeakReference<AlbumStateFaileImageView>> ListImage = new ArrayList<>();
    /**
     * Per-album counters that survive row rebuilds: failures, successes, the round's total, and
     * whether the round ended with failures.
     */
    Map<Integer, Integer> mapFaile = new HashMap<>();
    Map<Integer, Integer> mapSueceess = new HashMap<>();
    Map<Integer, Integer> mapMax = new HashMap<>();
    Map<Integer, Boolean> mapUpLoadAll = new HashMap<>();

    Interface.onPhotoUploadingListener onPhotoUploadingListener = new Interface.onPhotoUploadingListener() {
        @Override
        public void onResult(Album_entity_PhotoInfo getPhotoInfo, boolean success, String s) {
            // Callbacks without a photo are ignored.
            if (getPhotoInfo != null) {
                if (success) {
                    //清除成功掉的。
                    checkCurrentPosition(getPhotoInfo);
                    // The index comes from checkCurrentPosition(). If no album matches, it is out
                    // of range, hence the bounds check.
                    if (albumAdapter.getData().size() != 0 && CurrentPosition < albumAdapter.getData().size()) {
                        // The counter goes into its map before initData, so checkAll copies it
                        // into the rebuilt row.
                        albumAdapter.getData().get(CurrentPosition).sucessCount++;
                        mapSueceess.put(albumAdapter.getData().get(CurrentPosition).albumId, albumAdapter.getData().get(CurrentPosition).sucessCount);
                    }
                    initData();
                } else {
                    checkCurrentPosition(getPhotoInfo);
                    //清除失败图片，setdata更新
                    if (albumAdapter.getData().size() != 0 && CurrentPosition < albumAdapter.getData().size()) {
                        albumAdapter.getData().get(CurrentPosition).faileCount++;
                        // Stored before initData for the same reason as the success count.
                        mapFaile.put(albumAdapter.getData().get(CurrentPosition).albumId, albumAdapter.getData().get(CurrentPosition).faileCount);
                    }
                    initData();
                }

                // A round counts as finished with failures when faileCount > 0 and faileCount +
                // sucessCount reaches maxCount. Example: maxCount 5 with 3 successes and 2
                // failures gives 5 >= 5, so hasUpLoadAll becomes true and the next bind resets the
                // row; 5 successes and no failures leave it false.
                if (albumAdapter.getData().size() != 0 && CurrentPosition < albumAdapter.getData().size()) {
                    if (albumAdapter.getData().get(CurrentPosition).faileCount > 0
                            && albumAdapter.getData().get(CurrentPosition).faileCount + albumAdapter.getData().get(CurrentPosition).sucessCount >= albumAdapter.getData().get(CurrentPosition).maxCount) {
                        albumAdapter.getData().get(CurrentPosition).hasUpLoadAll = true;
                        mapUpLoadAll.put(albumAdapter.getData().get(CurrentPosition).albumId, true);
                    } else {
                        albumAdapter.getData().get(CurrentPosition).hasUpLoadAll = false;
                        mapUpLoadAll.put(albumAdapter.getData().get(CurrentPosition).albumId, false);
                    }
                }
            }
        }

        @Override
        public void onProgress(Album_entity_PhotoInfo getPhotoInfo, long progress, long total) {
            // Walks the tracked thumbnails; a cleared reference is removed and i is stepped back
            // so the next entry is not skipped.
            for (int i = 0; i < ListImage.size(); i++) {
                AlbumStateFaileImageView albumStateImageView = ListImage.get(i).get();
                if (albumStateImageView != null) {
                    // Only the first live view tagged with this album is considered; the loop
                    // stops there whether or not that view is uploading.
                    if (String.valueOf(getPhotoInfo.albumId).equals(albumStateImageView.getTag())) {
                        if (albumStateImageView.getState() == Alubm_Faile_upload.STATUS_UPLOADING) {
                            // Percent of bytes done, so 300 of 1200 gives 25. A total of 0 makes
                            // the float division Infinity or NaN, which the int cast turns into
                            // Integer.MAX_VALUE or 0.
                            albumStateImageView.setProgress((int) ((float) progress / total * 100));
                        }
                        break;
                    }
                } else {
                    ListImage.remove(i);
                    i--;
                }
            }
        }
    };

    /**
     * Any row that is not uploading makes the next action "upload all"; only when every row is
     * uploading does it become "cancel all". An empty list leaves both checkAll and the title
     * unchanged.
     */
    private void checkOnclickAll() {
        for (int i = 0; i < albumAdapter.getData().size(); i++) {
            if (!albumAdapter.getData().get(i).status) {
                checkAll = true;
                setTitleRight(R.string.upload_all);
                break;
            } else {
                checkAll = false;
                setTitleRight(R.string.cancel_all);
            }
        }
    }

    private Interface.OnLocalDataChangedListener onLocalDataChangedListener = new Interface.OnLocalDataChangedListener() {

        @Override
        public void onLocalDataChanged() {
            // Any change to the local data rebuilds the rows, which also reapplies the stored
            // counters.
            initData();
        }
    };

    /**
     * The last matching row wins. With no match CurrentPosition is set out of range.
     */
    private void checkCurrentPosition(Album_entity_PhotoInfo getPhotoInfo) {
        CurrentPosition = Integer.MAX_VALUE;
        for (int i = 0; i < albumAdapter.getData().size(); i++) {
            if (albumAdapter.getData().get(i).albumId == getPhotoInfo.albumId) {
                CurrentPosition = i;
            }
        }
    }

    /**
     * Action this activity listens for; the sender supplies the "selectAll" and "albumId" extras.
     */
    static final String ACTION_CANCEL_SELECT_ALL = "action_cancer_select_all";

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the request; the row changes when getView next binds that album. A
            // missing albumId extra reads as 0, which getView treats as no request.
            if (intent.getAction().equals(ACTION_CANCEL_SELECT_ALL)) {
                selectAll = intent.getBooleanExtra("selectAll", false);
                albumId = intent.getIntExtra("albumId", 0);
            }
        }
    };
}
