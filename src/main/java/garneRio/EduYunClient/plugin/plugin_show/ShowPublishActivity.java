/*
 * Lets the user compose a post made of either up to nine pictures or one recorded video, plus
 * optional text and location, and at least one type and one phase tag, then queues it through
 * ShowDBImpl and closes. Type and phase lists arrive through onGetFilters, which seeds the
 * chosen-id sets once from each entry's flag_publish; grid taps then toggle those sets. Picture,
 * camera, video and address screens return through onActivityResult, which fills pictureLists or
 * switches showpicType to 1 (video) and refreshes the grid and the upload button. On publish, the
 * current choices are written back as flag_publish on a background thread.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.VideoPreviewActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import garneRio.EduYunClient.plugin.plugin_show.adapter.FilterAdapter;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.bean.show.PhaseDBImpl;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.support.bean.show.publish.ShowPicP;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.MapSelectAddressData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.FileProviderUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.view.video.VideoView;

public class ShowPublishActivity extends BaseTitleActivity implements ShowUtil.OnGetFilterListener {
    /**
     * MAX_PHOTOS caps the picture grid, add cell included, and sets how many more pictures the
     * album screen may return. VIDEO_LONG_TIME is passed to the recorder as max_time.
     */
    private final int MAX_PHOTOS = 9, VIDEO_LONG_TIME = 60;
    /**
     * Request codes that tell results apart in onActivityResult; each launch must use the code
     * whose case handles its result.
     */
    private final int CODE_SELECT_PICS = 10, CODE_PUBLISH_PHOTE = 2, CODE_SELECT_VIDEO = 3, CODE_PREVIEW_VIDEO = 4, CODE_SELECT_ADDR = 5;;
    /**
     * Set from each successful album result and copied into every picture entry at publish; it
     * stays 0 until an album result arrives, and camera photos use whatever value is current.
     */
    private int compressType = 0;//照片压缩类型
    private Drawable imageD;
    private OperateDialog operateMenu;
    private final List<ImageBean> pictureLists = new ArrayList<>();

    private PicturePanel mPanel;
    /**
     * Rotation per picture, keyed by ImageBean UUID; shared with the picture panel and read by
     * PicAdapter and publish, where a missing key means rotation 0.
     */
    private final Map<UUID,Integer> pathRotate = new HashMap<>();
    /**
     * Holds the camera photo's output path before the camera launches, or the recorded video's
     * path after the recorder returns; in video mode this is the file that gets published.
     */
    private String cameraPath;
    private EditText publishEdit;
    private TextView mapText,mapTextHide;//选择地址后为显示状态
    private VideoView videoview;

    private int picSize;
    private int showpicType = 0; //0：图片，1：视频
    /**
     * True only while a chosen address is shown; publish attaches addrString only when this is
     * set.
     */
    private boolean mapselect = false;
    private PicAdapter picAdapter;
    private String addrString;

    private LinearLayout typeLayout;
    private final List<TypeID> typeIDs = new ArrayList<>();
    private TypeAdapter typeAdapter;
    private GridView typeGrid;
    private LinearLayout phaseLayout;
    private final List<PhaseID> phaseIDs = new ArrayList<>();
    private FilterAdapter phaseAdapter;
    private GridView phaseGrid;

    /**
     * Makes onGetFilters seed typeSet and phaseSet from flag_publish only on the first error-free
     * delivery, so toggles made afterwards are not overwritten by a later delivery.
     */
    private boolean selectSetInit = false;
    /**
     * Ids the user has chosen; publish and both grids read these sets, not the entries' flags.
     */
    private Set<Integer> typeSet = new HashSet<>();
    private Set<Integer> phaseSet = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init must run first, because checkRight and updateTypeLayout use the views and adapters
        // it creates; with the lists still empty, updateTypeLayout hides both tag sections until
        // filters arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_publish);
        imageD = ResourcesUtil.getInstance(this).getDefaultImgDrawable();
        init();
        checkRight();
        updateTypeLayout();
        ShowUtil.getFilterList(this, this, true);
    }

    @Override
    public void onGetFilters(List<TypeID> typeIDs, List<PhaseID> phaseIDs, String error) {
        // A non-empty error only shows a message and leaves lists and selections untouched; null
        // lists are treated as empty.
        if (TextUtils.isEmpty(error)) {
            if (!selectSetInit) {
                selectSetInit = true;
                typeSet.clear();
                phaseSet.clear();
                if (typeIDs != null) {
                    for (TypeID typeID : typeIDs) {
                        if (typeID.flag_publish == 1) {
                            typeSet.add(typeID.type_id);
                        }
                    }
                }
                if (phaseIDs != null) {
                    for (PhaseID phaseID : phaseIDs) {
                        if (phaseID.flag_publish == 1) {
                            phaseSet.add(phaseID.phase_id);
                        }
                    }
                }
            }
            // The final lists are cleared and refilled in place rather than replaced; TypeAdapter
            // reads this.typeIDs directly, and the phase adapter was built on this.phaseIDs.
            this.typeIDs.clear();
            if (typeIDs != null) {
                this.typeIDs.addAll(typeIDs);
            }
            this.phaseIDs.clear();
            if (phaseIDs != null) {
                this.phaseIDs.addAll(phaseIDs);
            }
            updateTypeLayout();
        } else {
            showMessage(error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The video view is visible only in video mode, so playback is resumed, paused or stopped
        // only then.
        if (videoview.getVisibility() == View.VISIBLE) {
            videoview.resume();
        }
    }

    @Override
    public void onPause() {
        if (videoview.getVisibility() == View.VISIBLE) {
            videoview.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (videoview.getVisibility() == View.VISIBLE) {
            videoview.stop();
        }
        super.onDestroy();
    }


    private void init() {
        publishEdit = findViewById(R.id.growth_publish_content_edit);
        MyTextUtils.wipe_Emoji(publishEdit);
        ResourcesUtil res = ResourcesUtil.getInstance(this);
        // Cell side is screen width minus a 60-dimension margin, split five ways; for a 1080-pixel
        // screen where the margin call returns 180, each cell is 900 / 5 = 180 pixels square.
        picSize = (ScreenlUtil.getScreenWidth(this) - res.get_dimen_dp_int(60)) / 5;

        videoview = findViewById(R.id.show_publish_videoview);
        videoview.setOnClickListener(mUnDoubleClickListener);
        NoScrollGridView picGrid = findViewById(R.id.show_publish_pictrue_gridview);
        picGrid.setAdapter(picAdapter = new PicAdapter());
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add cell only when there are fewer pictures than cells;
                // with 3 pictures there are 4 cells and position 3 opens the chooser, while with 9
                // pictures all 9 cells are pictures and open the panel.
                if (position == picAdapter.getCount() - 1 && picAdapter.getPicCount() < picAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // The panel is built once and reused; it gets the same pictureLists and
                    // pathRotate, so on a change the button state and grid are refreshed from that
                    // shared data.
                    if (mPanel == null) {
                        mPanel = mHostInterface.getPicturePanel(ShowPublishActivity.this, pictureLists, pathRotate);
                        mPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                checkRight();
                                picAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    mPanel.show(getTitleBar(), position);
                }
            }
        });

        mapText = findViewById(R.id.growth_map_text);
        mapTextHide = findViewById(R.id.growth_map_text_hide);
        findViewById(R.id.growth_map_text_layout).setOnClickListener(mUnDoubleClickListener);

        typeLayout = findViewById(R.id.show_type_layout);
        typeGrid = findViewById(R.id.show_type_gridview);
        typeAdapter = new TypeAdapter();
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TypeID typeID = typeAdapter.getItem(position);
                // Toggles the type id, then updates the tapped cell at once through the TextView
                // that TypeAdapter stored as the view's tag, without rebinding the whole grid.
                boolean contain = typeSet.contains(typeID.type_id);
                if (contain) {
                    typeSet.remove(typeID.type_id);
                } else {
                    typeSet.add(typeID.type_id);
                }
                Object tag = view.getTag();
                if (tag != null && tag instanceof TextView) {
                    ((TextView) tag).setSelected(!contain);
                }
            }
        });

        phaseLayout = findViewById(R.id.show_phase_layout);
        phaseGrid = findViewById(R.id.show_phase_gridview);
        // Checked state and taps for phases both go through phaseSet, the same set that publish
        // reads.
        phaseAdapter = new FilterAdapter<PhaseID>(this, phaseIDs) {
            @Override
            public boolean isChecked(PhaseID data) {
                return phaseSet.contains(data.phase_id);
            }
            @Override
            public void onClickItem(PhaseID data) {
                if (phaseSet.contains(data.phase_id)) {
                    phaseSet.remove(data.phase_id);
                } else {
                    phaseSet.add(data.phase_id);
                }
            }
        };
        phaseGrid.setAdapter(phaseAdapter);
    }

    /**
     * Each tag section is shown only when its adapter has entries, and is rebound afterwards.
     */
    private void updateTypeLayout() {
        if (typeAdapter.getCount() == 0) {
            typeLayout.setVisibility(View.GONE);
        } else {
            typeLayout.setVisibility(View.VISIBLE);
        }
        typeAdapter.notifyDataSetChanged();
        if (phaseAdapter.getCount() == 0) {
            phaseLayout.setVisibility(View.GONE);
        } else {
            phaseLayout.setVisibility(View.VISIBLE);
        }
        phaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void initTitle() {
		setTitleMiddle(getResources().getString(R.string.app_module_show));
        setDefaultBack();
        setTitleRight(R.string.str_upload);
    }

    @Override
    public void onClickLeft() {
        // Asks before leaving only if something would be lost: a video, non-blank text, or at
        // least one picture.
        if (showpicType == 1 || !TextUtils.isEmpty(publishEdit.getText().toString().trim()) || picAdapter.getPicCount() > 0) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_is_editing_sure_back))
                    .setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            }).showconfirm();
        } else {
            back();
        }
    }

    private void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    /**
     * 发布信息
     * @param check 是否有检查
     */
    private void publish(boolean check) {
        // Text may be empty. With check true, a post with neither a video nor pictures is refused;
        // at least one type and one phase are required either way, and each failed check shows a
        // message and returns before anything is stored.
        String showContent = publishEdit.getText().toString().trim();
        if (check && showpicType != 1 && picAdapter.getPicCount() == 0) {
            showMessage(R.string.tips_content_cannot_null);
            return;
        }
        List<TypeID> typeIDs = getTypeIDs();
        if (typeIDs == null || typeIDs.size() == 0) {
            showMessage(R.string.tips_show_select_one_type);
            return;
        }
        List<PhaseID> phaseIDs = getPhaseIDs();
        if (phaseIDs == null || phaseIDs.size() == 0) {
            showMessage(R.string.tips_please_select_one_learning_section);
            return;
        }

        ShowPublishData showData = new ShowPublishData();
        // A fresh random key for every publish call.
        showData.key = UUID.randomUUID().toString();

        // The address is attached only while it is marked selected and non-empty; otherwise addr
        // stays unset.
        if (mapselect && !TextUtils.isEmpty(addrString)) {//选择了位置信息
            showData.addr = addrString;
        }
        showData.pic_type = showpicType;
        showData.type_ids = TypeID.getTypeIDs(typeIDs);
        showData.phase_ids = PhaseID.getPhaseIDs(phaseIDs);
        showData.show_title = showContent;
        // Creation time in epoch milliseconds.
        showData.create_time = new Date().getTime();

        List<ShowPicP> uploadlists = new ArrayList<>();
        // Picture mode makes one entry per picture, in list order, with its path, the current
        // compressType and its rotation or 0; video mode makes a single entry from cameraPath with
        // no rotation or compression set.
        switch (showpicType) {
            case 0: //图片
                for (ImageBean imageBean : pictureLists) {
                    ShowPicP p = new ShowPicP();
                    p.img_path = imageBean.mPath;
                    p.compressType = compressType;
                    Integer rotate = pathRotate.get(imageBean.mUUID);
                    p.rotate = null == rotate ? 0 : rotate;
                    uploadlists.add(p);
                }
                break;
            case 1: //视频
                ShowPicP p = new ShowPicP();
                p.img_path = cameraPath;
                uploadlists.add(p);
                break;
            default:
                break;
        }
        showData.list = ShowPicP.getArrayStr(uploadlists);
        ShowDBImpl.PublishShow(this, showData);
        // The activity finishes once the post is stored; the loops below still run and set each
        // loaded entry's flag_publish to 1 if chosen and 0 if not, so the stored flags match this
        // post's choices.
        finish();
        for (TypeID typeID : this.typeIDs) {
            if (typeSet.contains(typeID.type_id)) {
                typeID.flag_publish = 1;
            } else {
                typeID.flag_publish = 0;
            }
        }
        for (PhaseID phaseID : this.phaseIDs) {
            if (phaseSet.contains(phaseID.phase_id)) {
                phaseID.flag_publish = 1;
            } else {
                phaseID.flag_publish = 0;
            }
        }
        // The application context is used so the background write needs no activity context; only
        // the flag_publish column is updated.
        final Context context = getApplicationContext();
        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // 存储标签中
                new TypeDBImpl(context).update(ShowPublishActivity.this.typeIDs, new String[]{"flag_publish"});
                new PhaseDBImpl(context).update(ShowPublishActivity.this.phaseIDs, new String[]{"flag_publish"});
            }
        });
    }

    /**
     * Returns the chosen types in the loaded list's order; chosen ids not present in the loaded
     * list are dropped. The result is never null and is empty when nothing is chosen.
     */
    public List<TypeID> getTypeIDs() {
        List<TypeID> typeIDs = new ArrayList<>();
        for (TypeID typeID : this.typeIDs) {
            if (typeSet.contains(typeID.type_id)) {
                typeIDs.add(typeID);
            }
        }
        return typeIDs;
    }
    /**
     * Same as getTypeIDs, for phases and phaseSet.
     */
    public List<PhaseID> getPhaseIDs() {
        List<PhaseID> phaseIDs = new ArrayList<>();
        for (PhaseID phaseID : this.phaseIDs) {
            if (phaseSet.contains(phaseID.phase_id)) {
                phaseIDs.add(phaseID);
            }
        }
        return phaseIDs;
    }

    @Override
    public void onClickRight() {
        publish(true);
    }

    private void checkRight() {
        // Upload is enabled in video mode or when at least one picture is present; text alone
        // never enables it.
        setRightEnabled(showpicType == 1 || picAdapter.getPicCount() > 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled screen leaves all state as it was.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_SELECT_PICS:
                    if (data != null) {
                        // Album results are appended to the existing pictures; compressType is
                        // taken from the result even when the returned list is empty.
                        ArrayList<PhotoBean> obj = data.getParcelableArrayListExtra("input_picture_select_extra");
                        compressType = data.getIntExtra("input_picture_type_extra", 0);
                        if (obj != null && !obj.isEmpty()) {
                            for (PhotoBean path : obj) {
                                pictureLists.add(new ImageBean(path.getPath()));
                            }
                            picAdapter.notifyDataSetChanged();
                            checkRight();
                        }
                    }
                    break;
                case CODE_PUBLISH_PHOTE:
                    // cameraPath was set in camera() just before the camera launched.
                    pictureLists.add(new ImageBean(cameraPath));
                    picAdapter.notifyDataSetChanged();
                    checkRight();
                    break;
                case CODE_SELECT_VIDEO:
                    if (data != null) {
                        // The video is used only if the file exists. Setting showpicType to 1
                        // makes PicAdapter report 0 cells, which hides the picture grid; the video
                        // option is offered only when no pictures exist, so no pictures are mixed
                        // in.
                        cameraPath = data.getStringExtra("videoPath");
                        File file = new File(cameraPath);
                        if (file.exists()) {
                            videoview.setVisibility(View.VISIBLE);
                            videoview.setVideoPath(cameraPath);
                            showpicType = 1;
                            picAdapter.notifyDataSetChanged();
                            videoview.start();
                            checkRight();
                        } else {
                            showMessage(R.string.tips_file_not_exist);
                        }
                    }
                    break;
                case CODE_PREVIEW_VIDEO:
                    // A successful return from preview discards the video: playback stops, the
                    // view hides and the post returns to picture mode. cameraPath is kept but is
                    // not used in mode 0.
                    videoview.stop();
                    videoview.setVisibility(View.GONE);
                    showpicType = 0;
                    picAdapter.notifyDataSetChanged();
                    checkRight();
                    break;
                case CODE_SELECT_ADDR:
                    // A missing or empty address shows the failure text and the gray icon, and
                    // clears mapselect; a non-empty one is shown with the location icon and marks
                    // the address as selected.
                    if (data == null) {
                        addrString = null;
                    } else {
                        addrString = data.getStringExtra("address");
                    }
                    if (!TextUtils.isEmpty(addrString)) {
                        mapselect = true;
                        mapText.setText(addrString);
                        mapTextHide.setVisibility(View.VISIBLE);
                        mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantion, 0, 0, 0);
                    } else {
                        mapselect = false;
                        mapText.setText(R.string.tips_get_address_fail);
                        mapTextHide.setVisibility(View.GONE);
                        mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantiongray, 0, 0, 0);
                    }

                    break;
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.growth_map_text_layout:
                        // Tapping the row while an address is selected only deselects it;
                        // addrString is kept and passed to the map screen as its starting address
                        // next time.
                        if (mapselect) {
                            mapText.setText(R.string.str_location_in_show);
                            mapTextHide.setVisibility(View.GONE);
                            mapselect = false;
                            mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantiongray, 0, 0, 0);
                        } else {
                            MapSelectAddressData data = new MapSelectAddressData();
                            data.address = addrString;
                            startActivityForResult(new Intent(ShowPublishActivity.this,
                                        MapSelectAddressActivity.class).putExtra("IntentData", data), CODE_SELECT_ADDR);
                        }
                        break;
                    case R.id.show_publish_videoview:
                        // Opens preview with CODE_PREVIEW_VIDEO, whose OK result removes the
                        // video.
                        VideoPreviewActivity.priview(ShowPublishActivity.this, cameraPath, CODE_PREVIEW_VIDEO);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Items carry no data; cells are drawn directly from pictureLists and pathRotate.
     */
    private class PicAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            if (showpicType == 1) {
                return 0;
            }
            // Video mode shows no cells; otherwise pictures plus one add cell, capped at
            // MAX_PHOTOS. For example, 0 pictures give 1 cell and 9 give 9.
            return Math.min(getPicCount() + 1, MAX_PHOTOS);
        }

        int getPicCount() {
            return pictureLists.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(ShowPublishActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            } else {
                imageView = (ImageView) convertView;
            }
            if (position == getCount() - 1 && getPicCount() < getCount()) {//最后一个并且不满
                // Clearing the tag makes sure a recycled add cell can never match a picture's tag
                // and skip its reload.
                imageView.setTag(null);
                imageView.setImageResource(R.drawable.addpicture);
            } else {
                if (position < pictureLists.size()) {
                    String path = pictureLists.get(position).mPath;
                    UUID key = pictureLists.get(position).mUUID;
                    Integer rotate = pathRotate.get(key);
                    // The tag combines the picture's UUID and rotation. Decoding starts only when
                    // it differs from the tag already on the view, so an unchanged cell is not
                    // reloaded, while a new picture or new rotation clears the cell and decodes
                    // again.
                    ImageTag tag = new ImageTag(key, null == rotate ? 0 : rotate);
                    if (!tag.equals(imageView.getTag())) {
                        imageView.setTag(tag);
                        imageView.setImageDrawable(null);
                        FileCacheForImage.DecodeBitmap(imageView, path, new ImageTag.ImageListener(imageD, tag));
                    }
                } else {
                    imageView.setTag(null);
                    // Positions past the list get the default drawable and no tag.
                    imageView.setImageDrawable(imageD);
                }
            }
            return imageView;
        }
    }

    public void getPublishPhoto() {
        // The chooser is built once; option 0 records a video, 1 takes a photo, and 2 opens the
        // album.
        if (operateMenu == null) {
            operateMenu = mHostInterface.getSmallVideoAndCameraAndSelecAlbumDialog(this);

            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0://小视频
                        {
                            // With no camera the user is told so and nothing launches; the return
                            // leaves the whole handler.
                            if (Utility.getCameraNum() == 0) {//无摄像头
                                toastDeviceNotSupportFunction();
                                return;
                            }
                            Intent intent = new Intent(ShowPublishActivity.this, MediaRecorderActivity.class);
                            intent.putExtra("max_time", VIDEO_LONG_TIME);
                            startActivityForResult(intent, CODE_SELECT_VIDEO);
                            break;
                        }
                        case 1://相机
                            if (Utility.getCameraNum() == 0) {//无摄像头
                                toastDeviceNotSupportFunction();
                                return;
                            }
                            camera();
                            break;
                        case 2://相册
                            Intent intent = new Intent(ShowPublishActivity.this, PictureSelectActivity.class);
                            // Asks only for the free slots, e.g. 3 pictures leave 9 - 3 = 6.
                            intent.putExtra("maxCount", MAX_PHOTOS - picAdapter.getPicCount());
                            startActivityForResult(intent, CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
        // The video option is visible only when no pictures exist, which keeps picture and video
        // posts apart.
        operateMenu.setVisibility(0, picAdapter.getPicCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void camera() {
        // Without camera permission it only requests it and returns; the user must choose the
        // camera again after granting.
        if (!PermissionUtils.checkPermission(this, "android.permission.CAMERA")) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.CAMERA"}, 65450);
            return;
        }
        // The output path is stored before launching so the result handler can add the photo.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = FileProviderUtils.getCameraIntent(this, cameraPath);
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }

    /**
     * Shows every loaded type; the item's TextView is stored as the view's tag both for reuse and
     * for the grid's click handler, and its selected state comes from typeSet.
     */
    private class TypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return typeIDs.size();
        }
        @Override
        public TypeID getItem(int position) {
            return typeIDs.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = LayoutInflater.from(ShowPublishActivity.this).inflate(R.layout.view_type_item, parent, false);
                textView = convertView.findViewById(R.id.item_name);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            TypeID typeID = getItem(position);
            textView.setText(typeID.type_name);
            textView.setSelected(typeSet.contains(typeID.type_id));
            return convertView;
        }
    }

}
