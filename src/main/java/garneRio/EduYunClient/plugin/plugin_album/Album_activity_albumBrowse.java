/*
 * Lists photo albums for one user (album types 0 and 2, keyed by targetUid) or for one class (type
 * 1, keyed by classId), as described by the IntentData extra. From here the user can open album
 * creation, photo browsing, unread messages and failed uploads. The grid first fills from the
 * AlbumDBDataCenter cache. A TCP request (command 23, subcommand 4) then replaces the shared list
 * and rewrites the cache, and refreshUI redraws. In reproduce mode, tapping an album sends the
 * photo ids in reproduceIds into that album instead of browsing it. Most replies arrive at one
 * listener that branches on subcommand, and the list is shared with the grid adapter, so each
 * change is followed by notifyDataSetChanged.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.adapter.Album_adapter_browse;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_selectClassActivity;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album.SelectClassInfo;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.NoScrollGridView;

public class Album_activity_albumBrowse extends BaseTitleActivity implements AdapterView.OnItemClickListener{
    /**
     * Request code for the album-creation screen; onActivityResult reacts to this code only.
     */
    public static final int PAGE_BY_VALUE = 200;
    /**
     * Extra key under which a RESULT_OK reply from the creation screen carries the album id that
     * is then passed to requestReproduce.
     */
    public static final String INTEN_DATA_ALBUM_ID = "intent_data_album_id";
    private Button add_album;
    private NoScrollGridView gv_photoalbum;
    private Album_adapter_browse albumBrowseAdapter;
    private IntentData_album_albumBrowseActivity intentData;
    /**
     * Handed to Album_adapter_browse, so it is changed in place (clear, add, remove) and never
     * reassigned; index 0 may hold the create entry added by makePhotoList.
     */
    private final List<PhotoAlbumEntity> list = new ArrayList<>();
    private View reprintedAlbum;
    private RelativeLayout btn_upload,btn_unread;
    private ImageView iv_img;
    private TextView tv_noreadCount;
    private TextView noalbum_text;
    private View layout_noAlbum;
    private View btn_delete_noreadCount,btn_delete_upload;
    /**
     * Filled by the class-list reply in selectUserClassListEntity and reset to an empty list in
     * each onResume.
     */
    List <SelectClassInfo> classInfosList;
    private XRefreshView xRefreshView;
    /**
     * Reads the launch description; onCreate calls this first because every later step reads
     * intentData.
     */
    public void getIntentData(){
        intentData = (IntentData_album_albumBrowseActivity) getIntent().getSerializableExtra("IntentData");
    }
    /**
     * Set from the class_name field of each album-list reply; optString yields an empty string
     * when the field is absent.
     */
    String class_name = null;
    /**
     * Order matters: views must be found before initUI wires them, and initLocalData runs last
     * because refreshUI uses the refresh view and adapter created in initUI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_photo_album_browse);
        initView();
        AlbumDBDataCenter.addDataChangeListener(onLocalDataChangeListenr);
        initUI();
        initLocalData();
    }

    @Override
    public void onDestroy() {
        // AlbumDBDataCenter holds this listener, so it is removed here to stop cache changes from
        // calling into a destroyed activity.
        AlbumDBDataCenter.removeDataChangeListener(onLocalDataChangeListenr);
        super.onDestroy();
    }

    /**
     * Cache-change callback; initLocalData reloads only while the list is empty, so later changes
     * do not replace albums already shown.
     */
    private Interface.OnLocalDataChangedListener onLocalDataChangeListenr = new Interface.OnLocalDataChangedListener() {
        @Override
        public void onLocalDataChanged() {
            initLocalData();
        }
    };
    /**
     * Loads cached albums by targetUid for type 0 and by classId for every other type, then
     * redraws; the early return keeps a second copy from being appended to a filled list.
     */
    private void initLocalData() {
        if(!list.isEmpty()){
            return;
        }
        if(intentData.albumType == 0){
            list.addAll(AlbumDBDataCenter.getUserPhotoAlbumEntities(intentData.targetUid));
        }else{
            list.addAll(AlbumDBDataCenter.getClassPhotoAlbumEntities(intentData.classId));
        }
        refreshUI();
    }

    /**
     * Shows the upload bar when a local photo with status 2 belongs to an album of the current view.
     */
    private void checkLocalData() {
        boolean haveFailedPhoto = false;
        for(LocalPhotoEntity entity : AlbumDBDataCenter.localPhotoEntities){
            if(entity.status == 2){
                boolean currentAlbumFailed = false;
                for(PhotoAlbumEntity albumEntity : AlbumDBDataCenter.albumList){
                    if(albumEntity.id == entity.albumId){
                        // Type-0 views accept any personal album matching the photo's albumId;
                        // other types also require the album's classId to equal this view's class.
                        if(intentData.albumType == albumEntity.albumType){
                            if(intentData.albumType == 0){
                                currentAlbumFailed = true;
                                break;
                            }else{
                                if(albumEntity.classId == intentData.classId){
                                    currentAlbumFailed = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if(currentAlbumFailed){
                    haveFailedPhoto = true;
                    break;
                }
            }
        }
        // Reproduce mode never shows the bar, even when matching photos exist.
        if(haveFailedPhoto && !intentData.isReproduce){
            btn_upload.setVisibility(View.VISIBLE);
        }else{
            btn_upload.setVisibility(View.GONE);
        }
    }
    /**
     * Blocks further screens from being launched by repeated grid taps; onResume clears it when
     * the user returns.
     */
    private boolean itemClicked=false;

    /**
     * Runs on first show and on every return, so the album list, the status-2 photo check and the
     * unread count are refreshed after creating, deleting or browsing elsewhere. The last two run
     * only for viewers who may create albums. classInfosList is reset so the next class-list reply
     * starts empty.
     */
    @Override
    public void onResume() {
        itemClicked =false;
        classInfosList=new ArrayList<>();
        getAlbumList();
        if (canCreatePhotoAlbum()){
            checkLocalData();
            getAlbumNoReadCountEntity();
        }
        super.onResume();
    }
    /**
     * Only finds views; listeners and visibility are set later in initUI.
     */
    private void initView() {
        add_album=(Button) findViewById(R.id.add_album);
        btn_delete_noreadCount=findViewById(R.id.btn_delete_noreadCount);
        btn_delete_upload=findViewById(R.id.btn_delete_upload);
        noalbum_text=(TextView) findViewById(R.id.noalbum_text);
        tv_noreadCount=(TextView) findViewById(R.id.tv_noreadCount);
        layout_noAlbum = findViewById(R.id.layout_noAlbum);
        iv_img=(ImageView)findViewById(R.id.iv_img);
        btn_upload=(RelativeLayout) findViewById(R.id.btn_upload);
        btn_unread=(RelativeLayout) findViewById(R.id.btn_unread);
        reprintedAlbum = findViewById(R.id.reprintedAlbum);
        gv_photoalbum=(NoScrollGridView) findViewById(R.id.gv_photoalbum);
    }

    /**
     * Own type-0 view shows my_album with class_album on the right. Someone else's type-0 view
     * shows their name with my_album on the right and hides the upload bar. Own type-2 view shows
     * app_module_album; another user's type-2 view shows their name with my_album. Class views
     * show the group name when class_type is 2 and the class name otherwise.
     */
    private void initUI() {
        if(intentData.isReproduce) {
            reprintedAlbum.setVisibility(View.VISIBLE);
        }else{
            reprintedAlbum.setVisibility(View.GONE);
        }
        if(intentData.albumType == 0){
            if(intentData.targetUid == BaseData.getInstance(this).uid){
                setTitleMiddle(R.string.my_album);
                setTitleRight(R.string.class_album);
            }else{
                setTitleMiddle(getString(R.string.some_one_album, intentData.targetName));
                setTitleRight(R.string.my_album);
                btn_upload.setVisibility(View.GONE);
            }
        }else if(intentData.albumType == 2){
            if(intentData.targetUid == BaseData.getInstance(this).uid){
                setTitleMiddle(R.string.app_module_album);
            }else{
                setTitleMiddle(getString(R.string.some_one_album, intentData.targetName));
                setTitleRight(R.string.my_album);
            }
        }else{
            BaseClass baseClass = DBCacheImpl.getBaseClass(intentData.classId);
            if (baseClass!=null&&baseClass.class_type == 2) {
                setTitleMiddle(DBCacheImpl.getGroupName(intentData.classId));
            } else {
                setTitleMiddle(DBCacheImpl.getClassName(intentData.classId));
            }
        }
        // Unread and upload bars are hidden in reproduce mode and for viewers who cannot create
        // albums; onResume also skips their requests in the latter case.
        if(intentData.isReproduce||!canCreatePhotoAlbum()){
            btn_unread.setVisibility(View.GONE);
            btn_upload.setVisibility(View.GONE);
        }
        // initUI runs only from onCreate, before any tap, so itemClicked is still false here.
        if (!itemClicked) {
            gv_photoalbum.setOnItemClickListener(this);
        }
        btn_upload.setOnClickListener(this);
        btn_unread.setOnClickListener(this);
        add_album.setOnClickListener(this);
        btn_delete_noreadCount.setOnClickListener(this);
        btn_delete_upload.setOnClickListener(this);
        ScrollView scrollView = (ScrollView) findViewById(R.id.album_scrollview);
        scrollView.setVerticalScrollBarEnabled(false);

          xRefreshView = (XRefreshView)findViewById(R.id.album_rfView);
        xRefreshView.setNestedScrollView(scrollView);
        // Only pull-down refresh is used; getList replaces the whole list on each reply, so there
        // is no load-more paging.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        // A pull repeats the requests made in onResume; get_album_listener stops the refresh
        // animation on every reply.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getAlbumList();
                if(canCreatePhotoAlbum()){
                    checkLocalData();
                    getAlbumNoReadCountEntity();
                }
            }
        });
        // The adapter receives the same list instance plus the delete callback listener.
        albumBrowseAdapter = new Album_adapter_browse(this,intentData,list,listener);
        gv_photoalbum.setAdapter(albumBrowseAdapter);
    }

    /**
     * Stops the refresh animation, places the create entry, and chooses between the grid and the
     * empty-state panel. On the first call, the cache load made before any server reply, an empty
     * list hides the panel instead, so the "no album" text does not flash. isFirst is cleared at
     * the end.
     */
    private void refreshUI(){
        xRefreshView.stopRefresh();
        // In reproduce mode the create entry is placed before the size check, so a creator with no
        // albums gets one item and sees the grid.
        if (intentData.isReproduce) {
            makePhotoList();
        }
        if (list.size() == 0) {
            if(isFirst){
                layout_noAlbum.setVisibility(View.GONE);
            }else {
                layout_noAlbum.setVisibility(View.VISIBLE);
                if(intentData.albumType == 1){
                    BaseClass baseClass = DBCacheImpl.getBaseClass(intentData.classId);
                    if (baseClass != null && baseClass.class_type == 2) {
                        noalbum_text.setText(R.string.tips_group_no_album);
                    } else {
                        noalbum_text.setText(R.string.tips_class_no_album);
                    }
                    // Identity 2 or lower may create class albums, matching canCreatePhotoAlbum.
                    if (intentData.identity <= 2) {
                        add_album.setVisibility(View.VISIBLE);
                    } else {
                        add_album.setVisibility(View.GONE);
                    }
                }else{
                    if(intentData.targetUid == BaseData.getInstance(this).uid){
                        noalbum_text.setText(R.string.tips_iam_no_album);
                        add_album.setVisibility(View.VISIBLE);
                    }else{
                        noalbum_text.setText(R.string.tips_he_no_album);
                        add_album.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            layout_noAlbum.setVisibility(View.GONE);
            // A second makePhotoList call in reproduce mode is harmless: the id-0 head is removed
            // and re-added, e.g. [A,B] becomes [new,A,B] and stays [new,A,B].
            makePhotoList();
        }
        albumBrowseAdapter.notifyDataSetChanged();
        isFirst = false;
    }
    /**
     * True until refreshUI has run once.
     */
    private boolean isFirst = true;
    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        selectUserClassListEntity();
        super.onClickRight();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        try {
            if(!itemClicked) {
                // Creation uses PAGE_BY_VALUE so the new album id returns to onActivityResult;
                // edit_type 0 with album_id set to the class id.
                if(canCreatePhotoAlbum()&&list.get(arg2).id==0){
                    IntentData_album_editalbum intentData_album_editalbum=new IntentData_album_editalbum();
                    intentData_album_editalbum.edit_type=0;
                    intentData_album_editalbum.album_id=intentData.classId;
                    intentData_album_editalbum.album_type=intentData.albumType;
                    Intent intent=new Intent(this,Album_activity_new.class);
                    intent.putExtra("IntentData_EditAlbum",intentData_album_editalbum);
                    startActivityForResult(intent,PAGE_BY_VALUE);
                }else {
                    if (intentData.isReproduce) {
                        requestReproduce(list.get(arg2).id);
                        return;
                    }
                    IntentData_album_photoBrowseActivity photoBrowseActivity = new IntentData_album_photoBrowseActivity();
                    photoBrowseActivity.albumId = list.get(arg2).id;
                    photoBrowseActivity.albumType = intentData.albumType;
                    photoBrowseActivity.identity = intentData.identity;
                    photoBrowseActivity.classId = intentData.classId;
                    photoBrowseActivity.classname=intentData.className;
                    photoBrowseActivity.canProducePicture = list.get(arg2).reprintAuthority == 1 ? true : false;
                    photoBrowseActivity.targetUid = intentData.targetUid;
                    photoBrowseActivity.canUploadPicture = list.get(arg2).uploadAuthority == 1 ? true : false;
                    Intent intent = new Intent(Album_activity_albumBrowse.this, Album_activity_photoBrowse.class);
                    intent.putExtra("IntentData", photoBrowseActivity);
                    startActivity(intent);
                }
            }
            // Set after any tap, including a reproduce request, so further taps are ignored until
            // onResume.
            itemClicked=true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUnDoubleClick(View view) {
        switch (view.getId()){
            case R.id.add_album:
                IntentData_album_editalbum intentData_album_editalbum=new IntentData_album_editalbum();
                intentData_album_editalbum.edit_type=0;
                intentData_album_editalbum.album_id=intentData.classId;
                intentData_album_editalbum.album_type=intentData.albumType;
                Intent intent=new Intent(this,Album_activity_new.class);
                intent.putExtra("IntentData_EditAlbum",intentData_album_editalbum);
                startActivityForResult(intent,PAGE_BY_VALUE);
                break;
            case R.id.btn_upload:
                // The failed-upload screen receives type, class id and class name as separate
                // extras rather than an IntentData object.
                Intent upintent = new Intent(Album_activity_albumBrowse.this, Album_activity_uploadFailed.class);
                upintent.putExtra("albumType",intentData.albumType);
                upintent.putExtra("classId",intentData.classId);
                upintent.putExtra("className",intentData.className);
                startActivity(upintent);
                break;
            case R.id.btn_unread:
                IntentData_album_editalbum intentData_album_editalbum1=new IntentData_album_editalbum();
                intentData_album_editalbum1.album_id=intentData.classId;
                intentData_album_editalbum1.album_type=intentData.albumType;
                Intent intent1=new Intent(Album_activity_albumBrowse.this, AlbumMessageActivity.class);
                intent1.putExtra("IntentData",intentData_album_editalbum1);
                startActivity(intent1);
                break;
            case R.id.btn_delete_noreadCount:
                btn_unread.setVisibility(View.GONE);
                break;
            case R.id.btn_delete_upload:
                btn_upload.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * ref_id is targetUid for types 0 and 2 and classId for type 1; is_all is 0 in reproduce mode
     * and 1 otherwise. The loading indicator appears only while the list is empty, so pull
     * refreshes rely on the refresh header alone.
     */
    private void getAlbumList() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", intentData.albumType);
            if (intentData.albumType == 0 ||
                    intentData.albumType == 2) {
                json.put("ref_id", intentData.targetUid);
            }else if (intentData.albumType == 1) {
                json.put("ref_id", intentData.classId);
            }
            json.put("uid",BaseData.getInstance(this).uid);
            if(intentData.isReproduce){
                json.put("is_all",0);
            }else{
                json.put("is_all",1);
            }
            if(list.isEmpty()) {
                showLoad();
            }
            mHostInterface.startTcp(this, 23, 4, json.toString(), get_album_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the server to reproduce the photos in reproduceIds into album id. The ids are joined
     * with commas, e.g. [5, 9, 12] gives "5,9,12". The album id goes along as the request's extra
     * object, and the reply lands in case 10 of get_album_listener.
     */
    private void requestReproduce(int id) {
        try {
            JSONObject json = new JSONObject();
            json.put("to_album_id",id);
            json.put("uid",BaseData.getInstance(this).uid);
            String ids = "";
            for(int i=0 ;i<intentData.reproduceIds.size();++i){
                ids += (i==0?"":",")+intentData.reproduceIds.get(i);
            }
            json.put("album_photo_ids",ids);
            mHostInterface.startTcp(this, 23, 10, json.toString(),Integer.valueOf(id), get_album_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared reply handler for subcommands 4 (list), 18 (unread count), 10 (reproduce) and 19. It
     * always dismisses the loading indicator and stops the refresh before branching.
     */
    final onTcpListener get_album_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            xRefreshView.stopRefresh();
            switch (result.getSubcommond()) {
                case 4:
                    if (result.isSuccessed()) {
                        getList(result.getContent());
                    } else {
                        showMessage(result.getContent());
                        // Redraws only while isFirst is still true, that is, before refreshUI has
                        // run once.
                        if(isFirst){
                            refreshUI();
                        }
                    }
                    break;
                case 18:
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // The reply holds no_read_count and an image url. A count of 0 hides
                            // the bar; otherwise the bar shows the image and count text, and is
                            // visible only outside reproduce mode.
                            final int no_read_count = json.getInt("no_read_count");
                            String img = json.getString("img");
                            if (no_read_count == 0) {
                                btn_unread.setVisibility(View.GONE);
                            } else {
                                if(!intentData.isReproduce){
                                    btn_unread.setVisibility(View.VISIBLE);
                                }else{
                                    btn_unread.setVisibility(View.GONE);
                                }
                                FileCacheForImage.setImageUrl(iv_img, img);
                                tv_noreadCount.setText(getString(R.string.have_count_unread_msg, no_read_count));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                    break;
                case 10:
                    if(result.isSuccessed()){
                        // The reply is an integer. Above 0 is success, after which
                        // ActivityListUtil.BackActivity returns to the preview screen if it
                        // exists, otherwise to the photo browser. 0 is a general failure, and -2
                        // and -3 are permission failures; other values show nothing. Utility.PAGE
                        // is reset after any successful reply.
                        int ret = Integer.valueOf(result.getContent());
                        if(ret > 0){
                            showMessage(R.string.reprint_success);
                            if(ActivityListUtil.isActivityExists(Album_activity_albumBrowse.this, Album_activity_photoPreview.class)){
                                ActivityListUtil.BackActivity(Album_activity_albumBrowse.this,Album_activity_photoPreview.class);
                            }else{
                                ActivityListUtil.BackActivity(Album_activity_albumBrowse.this,Album_activity_photoBrowse.class);
                            }
                        }else if(ret == 0){
                            showMessage(R.string.reprint_fail);
                        }else if(ret == -2){
                            showMessage(R.string.reprint_fail_no_upload_power);
                        }else if(ret == -3){
                            showMessage(R.string.reprint_fail_no_power);
                        }
                        Utility.PAGE=false;
                    }else{
                        showMessage(result.getContent());
                    }
                    break;
                case 19:
                    if (result.isSuccessed()) {
                        int value = Integer.valueOf(result.getContent());
                        // 0 shows the clean-up failure message; 1 hides the unread bar; other
                        // values do nothing.
                        if (value == 0) {
                            showMessage(R.string.tips_clean_up_msg_fail);
                        } else if (value == 1) {
                            btn_unread.setVisibility(View.GONE);
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                    break;
            }
        }
    };

    /**
     * 获取用户的班级列表
     */
    private void selectUserClassListEntity() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            // type is 1 in reproduce mode and 0 otherwise; the loader shown here is dismissed when
            // the reply arrives.
            json.put("type", intentData.isReproduce ? 1 : 0);
            showLoad();
            mHostInterface.startTcp(this, 23, 5, json.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            // getInt, getLong and getString throw on a missing key, which ends
                            // parsing and skips all navigation through the catch below.
                            for (int i = 0; i < array.length(); i++) {
                                SelectClassInfo info = new SelectClassInfo();
                                JSONObject object = array.getJSONObject(i);
                                info.class_id = object.getInt("class_id");
                                info.name = object.getString("name");
                                info.creator = object.getLong("creator");
                                info.creator_name = object.getString("creator_name");
                                info.creator_tel = object.getString("creator_tel");
                                info.create_date = object.getString("create_date");
                                info.qr_code = object.getString("qr_code");
                                info.news = object.getString("news");
                                info.chatroom_user_count = object.getInt("chatroom_user_count");
                                info.user_identity = object.getInt("user_identity");
                                info.vali_status = object.getInt("vali_status");
                                info.service_type = object.getString("service_type");
                                info.school_id = object.getInt("school_id");
                                info.school_name = object.getString("school_name");
                                info.imgs = object.getString("imgs");
                                info.mode_type = object.getInt("mode_type");
                                info.class_addr = object.getString("class_addr");
                                info.version = object.getString("version");
                                info.class_remark = object.getString("class_remark");
                                info.is_solid_school = object.getInt("is_solid_school");
                                info.last_upload_message = object.getString("last_upload_message");
                                classInfosList.add(info);
                            }

                            // From one's own albums, exactly one class opens this screen directly
                            // for that class, carrying the reproduce state. Any other count,
                            // including zero, goes to the class picker. From any other view, the
                            // user's own personal albums open.
                            if (isAlbumMine()) {
                                if (classInfosList.size() == 1) {
                                    // This local intentData shadows the field, so the field is
                                    // reached through Album_activity_albumBrowse.this below.
                                    IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
                                    intentData.albumType = 1;
                                    intentData.identity = classInfosList.get(0).user_identity;
                                    intentData.classId = classInfosList.get(0).class_id;
                                    // When both name and remark are set the result is
                                    // "name(remark)", e.g. "Grade 3" and "Art" give "Grade
                                    // 3(Art)"; otherwise it is the name when present, else the
                                    // remark.
                                    intentData.className = (StringFormatUtil.isStringEmpty(classInfosList.get(0).class_remark) || StringFormatUtil.isStringEmpty(classInfosList.get(0).name)) ? (StringFormatUtil.isStringEmpty(classInfosList.get(0).name) ? "" + classInfosList.get(0).class_remark : "" + classInfosList.get(0).name) : classInfosList.get(0).name + "(" + classInfosList.get(0).class_remark + ")";
                                    intentData.isReproduce = Album_activity_albumBrowse.this.intentData.isReproduce;
                                    intentData.reproduceIds  = Album_activity_albumBrowse.this.intentData.reproduceIds;
                                    Intent intent = new Intent(Album_activity_albumBrowse.this, Album_activity_albumBrowse.class);
                                    intent.putExtra("IntentData", intentData);
                                    startActivity(intent);
                                } else {
                                    IntentData_album_selectClassActivity intentData_album_selectClassActivity = new IntentData_album_selectClassActivity();
                                    // No local variable shadows the field in this branch, so
                                    // intentData here is the activity's own.
                                    intentData_album_selectClassActivity.isReproduce = intentData.isReproduce;
                                    intentData_album_selectClassActivity.reproduceIds = intentData.reproduceIds;
                                    intentData_album_selectClassActivity.resourceAlbumId = intentData.resourseAlbumId;
                                    intentData_album_selectClassActivity.classInfosList = classInfosList;
                                    Intent intent = new Intent(Album_activity_albumBrowse.this, Album_activity_selectClass.class);
                                    intent.putExtra("IntentData", intentData_album_selectClassActivity);
                                    startActivity(intent);
                                }
                            } else {
                                IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
                                intentData.albumType = 0;
                                intentData.targetUid = BaseData.getInstance(Album_activity_albumBrowse.this).uid;
                                Intent intent = new Intent(Album_activity_albumBrowse.this, Album_activity_albumBrowse.class);
                                intent.putExtra("IntentData", intentData);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the "alnums" array, replaces the cached albums for this user (type 0)
     * or class (other types) with it, and redraws. A parse error after clear() leaves the list
     * empty and skips the redraw.
     */
    private void getList(String string){
        try {
            list.clear();
            JSONObject json = new JSONObject(string);
            class_name = json.optString("class_name");
            JSONArray array = json.getJSONArray("alnums");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                PhotoAlbumEntity entity = new PhotoAlbumEntity();
                entity.albumType = object.optInt("type");
                entity.id = object.optInt("album_id");
                // The album matching resourseAlbumId is left out of both the grid and the cache.
                if(entity.id == intentData.resourseAlbumId){
                    continue;
                }
                entity.albumName = object.optString("album_name");
                entity.describe = object.optString("album_remark");
                entity.photoSum = object.optInt("photo_count");
                entity.optSum = object.optInt("amaze_count");
                entity.giftSum = object.optInt("gift_count");
                entity.visualRange = object.optInt("visible_type");
                entity.endOperator = object.optString("last_upload_name");
                entity.coverUrl = object.optString("cover_photo_url");
                entity.creatorId = object.optLong("create_uid");
                entity.reprintAuthority = object.optInt("allow_all_republish");
                entity.uploadAuthority = object.optInt("allow_all_upload");
                entity.createTime = object.optString("create_time");
                entity.classId = object.optInt("class_id");
                entity.isIllegal = object.optInt("album_status");
                entity.illegalDescription = object.optString("audit_remark");
                entity.isCoverIllegal = object.optInt("cover_status");
                entity.coverUploaderId = object.optLong("cover_photo_create_uid");
                list.add(entity);
            }
            if(intentData.albumType == 0){
                AlbumDBDataCenter.removePhotoAlbumEntities(this,intentData.targetUid);
            }else{
                AlbumDBDataCenter.removePhotoAlbumEntities(this,intentData.classId);
            }
            // The cache is written before refreshUI, and makePhotoList only adds the create entry
            // inside refreshUI.
            AlbumDBDataCenter.insertOrUpdateAlbumEntities(this,list);
            refreshUI();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for the unread count for this class and album type; the reply is handled in case 18.
     */
    private void getAlbumNoReadCountEntity() {
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", intentData.classId);
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("album_type",intentData.albumType);
            mHostInterface.startTcp(this, 23, 18, json.toString(),get_album_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes an id-0 head left by an earlier call, then inserts a fresh PhotoAlbumEntity at index
     * 0 when the viewer may create albums, so repeated calls do not stack entries.
     */
    public void makePhotoList(){
    if(!list.isEmpty()&&list.get(0).id==0) {
        list.remove(0);
    }
        if(canCreatePhotoAlbum()) {
    list.add(0, new PhotoAlbumEntity());
        }
}



    /**
     * True for the owner of a type-0 or type-2 view, and for a class view where identity is 2 or
     * lower. It gates the create entry, deletion, and the unread and upload bars.
     */
    public boolean canCreatePhotoAlbum(){
        if((intentData.albumType == 0 && intentData.targetUid == BaseData.getInstance(this).uid)||
                (intentData.albumType == 2 && intentData.targetUid == BaseData.getInstance(this).uid)||
                (intentData.albumType == 1 && intentData.identity <= 2)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same owner check without the class case; selectUserClassListEntity uses it to choose between
     * class and personal albums.
     */
    public boolean isAlbumMine(){
        if((intentData.albumType == 0 && intentData.targetUid == BaseData.getInstance(this).uid)||
                (intentData.albumType == 2 && intentData.targetUid == BaseData.getInstance(this).uid)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Deletes the album at mDeletePosition; the entity travels as the request extra and returns
     * through getExtend. On "1" its pending uploads are cancelled, the album and its photo records
     * leave the local store, and the list is fetched again. "0" shows a failure toast; any other
     * content shows nothing.
     */
    private void deleteAlbum(){
        try{
            final PhotoAlbumEntity entity = list.get(mDeletePosition);
            JSONObject json = new JSONObject();
            json.put("uid",BaseData.getInstance(this).uid);
            json.put("album_id", entity.id);
            showLoad();
            mHostInterface.startTcp(this, 23, 2, json.toString(),entity,new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        switch(result.getContent()){
                            case "1":
                                toastDeleteSuccess();
                                PhotoAlbumEntity albumEntity = (PhotoAlbumEntity) result.getExtend();
                                if(albumEntity != null){
                                    Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_albumBrowse.this,AlbumDBDataCenter.getAlbumLocalPhotoEntities(albumEntity.id));
                                    AlbumDBDataCenter.removePhotoAlbumEntities(Album_activity_albumBrowse.this, albumEntity);
                                    AlbumDBDataCenter.removeAllPhotoEntitiesByAlbumId(Album_activity_albumBrowse.this, albumEntity.id);
                                }
                                getAlbumList();
                                break;
                            case "0":
                                toastDeleteFail();
                                break;
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Grid position chosen for deletion; set by the adapter callback before the confirm dialog and
     * read in deleteAlbum.
     */
    int mDeletePosition = 0;

    /**
     * Adapter callback for an album's delete action. It is ignored for viewers who cannot create
     * albums; otherwise it stores the position, and deleteAlbum runs only after the user confirms.
     */
    protected Album_adapter_browse.AlbumOnListener listener = new Album_adapter_browse.AlbumOnListener() {
        @Override
        public void onListenrt(int position, ImageView album_item_iv) {
            if(!canCreatePhotoAlbum()){
                return;
            }
            mDeletePosition = position;
            CommonDialog.Build(Album_activity_albumBrowse.this).setTitle(getString(R.string.tips_sure_delete_the_ablum))
                    .setMessage(getString(R.string.tips_delete_show_msg))
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteAlbum();
                        }
                    })
                    .showconfirm();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // -1 equals Activity.RESULT_OK. After the create screen succeeds, its new album id (0 if
        // absent) is passed straight to requestReproduce.
        if (-1 == resultCode) {
            switch (requestCode) {
                case PAGE_BY_VALUE:
                    int id = data.getIntExtra(INTEN_DATA_ALBUM_ID, 0);
                    requestReproduce(id);

                    break;
                default:
                    break;
            }
        }
    }
}
