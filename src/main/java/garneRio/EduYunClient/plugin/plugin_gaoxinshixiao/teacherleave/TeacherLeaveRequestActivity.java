/*
 * Runs the screen where a teacher fills in a leave request: leave type, start and end time,
 * duration, reason and up to nine photos. Submitting copies the form into addEntity and checks
 * that the required fields are filled. With no photos it sends the TCP request at once. With
 * photos it first opens CommonUploadPicturesDialog, whose result callback writes the returned
 * picture ids into addEntity and then sends the same request. publicPicList is shared by the grid
 * adapter, the picker and camera results, the preview panel and the upload step, and pathRotate
 * holds each photo's rotation.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveAddEntity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveStateEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.SelectStartAndEndTime;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.util.FileProviderUtils;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.view.WheelBottomDiaLog;

/**
 * Acts as the listener for the upload dialog, so picture uploads report back to
 * onUploadPicturesResult or onUploadPicturesFail.
 */
public class TeacherLeaveRequestActivity extends BaseTitleActivity implements CommonUploadPicturesDialog.onCommonUploadPicturesListener {
    private NoScrollGridView PicGv;
    private TextView choose_leave, choose_end_time, choose_start_time;
    private EditText writ_reson, leave_time_long;
    private SelectStartAndEndTime selectStartAndEndTime;
    private SelectDateTime selectDateTime_end, selectDateTime_start;
    TeacherLeaveRequestAdapter mPicAdapter;
    Drawable imageD;
    private OperateDialog operateMenu;
    private String cameraPath;
    private PicturePanel pictureShowPanel;
    /**
     * Caps the grid at nine cells and sets the picker's limit to nine minus the photos already
     * chosen.
     */
    private static final int MAX_PHOTOS = 9;
    private int picSize;
    /**
     * Request codes that onActivityResult uses to tell a gallery selection from a camera capture.
     */
    private final int CODE_SELECT_PICS = 10,CODE_PUBLISH_PHOTE = 2;
    /**
     * The same list object is passed to PicturePanelImpl, so changes the panel makes show up here
     * and in the adapter.
     */
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();//记录所有待上传的信息
    private List<SDEnum> list_type = new ArrayList<>();
    /**
     * Collects the form values for the request; type_id stays 0 until a leave type is picked, and
     * submit refuses that value.
     */
    TeacherLeaveAddEntity addEntity = new TeacherLeaveAddEntity();
    /**
     * Rotation in degrees keyed by each image's UUID, shared with the preview panel and read by
     * the adapter to build image tags.
     */
    final Map<UUID, Integer> pathRotate = new HashMap<>();

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.att_str_leave);
        setTitleRight(R.string.str_submit_to);
        setDefaultBack();
    }

    @Override
    public void onUploadPicturesResult(List<String> supportImgIdList) {
        // Joins the returned ids with commas and then drops the trailing comma, so ["a","b"]
        // becomes "a,b"; a null or empty list leaves imgs as "".
        StringBuilder builder = new StringBuilder();
        if (supportImgIdList != null && supportImgIdList.size() > 0) {
            for (String supportImgId : supportImgIdList) {
                builder.append(supportImgId).append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        addEntity.imgs = builder.toString();
        upDateRequest(addEntity);
    }

    @Override
    public void onUploadPicturesFail(int index, String result) {
        // An empty failure message shows nothing; in debug builds the raw message is always shown.
        if (!TextUtils.isEmpty(result)) {
            if (EduYunClientApp.getInstance(this).isDebug()) {
                showMessage(result);
            } else {
                if (index >= 0) {
                    // index is zero-based, so a failure at index 0 is reported to the user as
                    // picture 1.
                    showMessage(getString(R.string.tips_picture_index_upload_fail, index + 1));
                } else {
                    showMessage(result);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_leave_request);
        initView();
        initPicGv();
    }


    private void initPicGv() {
        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
        // Three columns share the screen width left after subtracting get_dimen_dp_int(60); for
        // example, 1080 minus 180 gives 900, so each cell is 300 px square.
        picSize = (ScreenlUtil.getScreenWidth(this) - resourcesUtil.get_dimen_dp_int(60)) / 3;
        mPicAdapter = new TeacherLeaveRequestAdapter();
        PicGv.setAdapter(mPicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add button only while it holds no photo, meaning fewer
                // photos than cells; every other tap opens the preview at that position.
                if (position == mPicAdapter.getCount() - 1 && mPicAdapter.getPicCount() < mPicAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // The panel is built once and kept; its change callback refreshes the grid
                    // after the panel edits the shared list.
                    if (pictureShowPanel == null) {
                        pictureShowPanel = new PicturePanelImpl(TeacherLeaveRequestActivity.this, publicPicList, pathRotate, true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                mPicAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    pictureShowPanel.show(getTitleBar(), position);
                }
            }
        });
    }

    //相机和相册
    public void getPublishPhoto() {
        if (operateMenu == null) {
            // The menu is created on first use and reused; choice 0 is the camera and choice 1 is
            // the gallery picker.
            operateMenu = mHostInterface.getCameraAndSelecAlbumDialog(this);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int which) {
                    switch (which) {
                        case 0:
                            // A device with no camera gets a notice instead of a capture intent.
                            if (Utility.getCameraNum() == 0) {
                                toastDeviceNotSupportFunction();
                            } else {
                                camera();
                            }
                            break;
                        case 1:
                            Intent intent = new Intent(TeacherLeaveRequestActivity.this, PictureSelectActivity.class);
                            // The picker only allows the slots that are left, e.g. with 3 photos
                            // already chosen it passes 6.
                            intent.putExtra("maxCount", MAX_PHOTOS - mPicAdapter.getPicCount());
                            startActivityForResult(intent, CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
    }

    private void camera() {
        // Without camera permission this only asks for it and returns, so no capture starts on
        // this tap.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65450);
            return;
        }
        // The target path is saved before launch because the capture result carries no path and
        // onActivityResult adds cameraPath.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        FileProviderUtils.putExtra_ACTION_IMAGE_CAPTURE(this, intent, cameraPath);

        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }


    private void initView() {
        // Starts loading leave types into list_type; the list may still be empty when the type
        // field is tapped, which the click handler covers.
        TeacherLeaveStateEntity.getTeacherLeaveState(this, list_type);
        PicGv = (NoScrollGridView) findViewById(R.id.leave_accessory_show);
        leave_time_long = (EditText) findViewById(R.id.leave_time_long);
        TextView choose_person = (TextView) findViewById(R.id.choose_person);
        choose_leave = (TextView) findViewById(R.id.choose_leave);
        choose_start_time = (TextView) findViewById(R.id.choose_start_time);
        choose_end_time = (TextView) findViewById(R.id.choose_end_time);
        writ_reson = (EditText) findViewById(R.id.writ_reson);

        choose_person.setText(BaseData.getInstance(this).realName);


        choose_start_time.setOnClickListener(mUnDoubleClickListener);
        choose_end_time.setOnClickListener(mUnDoubleClickListener);
        // Start and end get separate date-time pickers so each keeps its own state.
        selectDateTime_start = mHostInterface.getSelectDateTime(this);
        selectDateTime_end = mHostInterface.getSelectDateTime(this);
        choose_leave.setOnClickListener(mUnDoubleClickListener);
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.choose_leave:
                        // While the types are still missing, a dialog offers to reload them and
                        // the wheel is not shown on this tap.
                        if (ListUtil.isEmpty(list_type)) {
                            CommonDialog.Build(TeacherLeaveRequestActivity.this)
                                    .setMessage(getString(R.string.tips_get_leave_type))
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TeacherLeaveStateEntity.getTeacherLeaveState(TeacherLeaveRequestActivity.this, list_type);
                                        }
                                    })
                                    .showconfirm();
                            return;
                        }
                        final List<String> list = new ArrayList<>();
                        for (SDEnum sd : list_type) {
                            list.add(sd.name);
                        }
                        WheelBottomDiaLog diaLog = new WheelBottomDiaLog(TeacherLeaveRequestActivity.this, list);
                        diaLog.setOnClickYesButtonListener(new WheelBottomDiaLog.onClickYesButtonListener() {
                            @Override
                            public void onResult(String value) {
                                // Matches the picked text against type names; if two types share a
                                // name, the later one's id wins.
                                for (SDEnum sd : list_type) {
                                    if (sd.name.equals(value)) {
                                        choose_leave.setText(value);
                                        addEntity.type_id = sd.id;
                                    }
                                }
                            }
                        });
                        diaLog.show();
                        break;
                    case R.id.choose_start_time:
                        // One SelectStartAndEndTime serves both fields; setData rebinds it on
                        // every tap to the start picker, start view and mode 1, so the constructor
                        // arguments only matter on first creation.
                        if (selectStartAndEndTime == null) {
                            selectStartAndEndTime = new SelectStartAndEndTime(selectDateTime_start, new Date(System.currentTimeMillis()), TeacherLeaveRequestActivity.this, choose_start_time, 1);
                        }
                        selectStartAndEndTime.setData(selectDateTime_start, new Date(System.currentTimeMillis()),
                                TeacherLeaveRequestActivity.this, choose_start_time, 1);
                        selectStartAndEndTime.chooseTime(mHostInterface);
                        break;
                    case R.id.choose_end_time:
                        // Same shared object, rebound to the end picker, end view and mode 2.
                        if (selectStartAndEndTime == null) {
                            selectStartAndEndTime = new SelectStartAndEndTime(selectDateTime_end, new Date(System.currentTimeMillis()), TeacherLeaveRequestActivity.this, choose_end_time, 2);
                        }
                        selectStartAndEndTime.setData(selectDateTime_end, new Date(System.currentTimeMillis()),
                                TeacherLeaveRequestActivity.this, choose_end_time, 2);
                        selectStartAndEndTime.chooseTime(mHostInterface);
                        break;
                }
            }
        };
    }

    @Override
    public void onClickLeft() {
        // Back asks before leaving, so form input is not lost by accident.
        CommonDialog.Build(this)
                .setMessage(getString(R.string.tips_is_give_up_apply))
                .setCancel(getString(R.string.str_char_no), null)
                .setConfirm(getString(R.string.str_char_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();

                    }
                })
                .showconfirm();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // The text fields are copied into addEntity before validation, so the entity holds the
        // current text even when validation fails.
        addEntity.leave_reason = String.valueOf(writ_reson.getText());

        addEntity.start_time = String.valueOf(choose_start_time.getText());
        addEntity.end_time = String.valueOf(choose_end_time.getText());

        // Duration, type, both times and reason are required, while photos are optional.
        if (TextUtils.isEmpty(leave_time_long.getText()) || addEntity.type_id == 0 || TextUtils.isEmpty(choose_start_time.getText()) || TextUtils.isEmpty(choose_end_time.getText()) || TextUtils.isEmpty(writ_reson.getText())) {
            showMessage(R.string.tips_full_leave_info);
            return;
        }
        // With no photos the request goes out at once; otherwise it goes out only from the upload
        // callback after the photos are uploaded.
        if (publicPicList.size() == 0) {
            upDateRequest(addEntity);
        } else {
            upLodaPic();
        }
    }

    private void upLodaPic() {
        // Only local paths are sent to the upload dialog, with an empty map of shared parameters.
        List<String> list = new ArrayList<>();
        for (ImageBean bean : publicPicList) {
            list.add(bean.mPath);
        }
        HashMap<String, String> publicParameter = new HashMap<>();//提交的公共参数
        new CommonUploadPicturesDialog(this, list, publicParameter, this).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the camera or picker are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_PUBLISH_PHOTE:
                    // Uses the path saved in camera() before the capture was launched.
                    publicPicList.add(new ImageBean(cameraPath));
                    mPicAdapter.notifyDataSetChanged();
                    break;
                case CODE_SELECT_PICS:
                    if (data == null) {
                        return;
                    }
                    // The picker returns its choices under this extra key; a null or empty list
                    // leaves the grid unchanged.
                    ArrayList<PhotoBean> photoList = data.getParcelableArrayListExtra("input_picture_select_extra");
                    if (photoList != null && !photoList.isEmpty()) {
                        for (PhotoBean photo : photoList) {
                            publicPicList.add(new ImageBean(photo.getPath()));
                        }
                        mPicAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }
    }


    private void upDateRequest(TeacherLeaveAddEntity leaveEn) {
        showLoad();
        JSONObject json = new JSONObject();
        // Identity fields for the current user go into the JSON before the leave fields.
        UserDateBean.updateAlldate(json, BaseData.getInstance(this).getIdentity());
        try {
            json.put("start_time", leaveEn.start_time);
            json.put("end_time", leaveEn.end_time);
            json.put("leave_reason", leaveEn.leave_reason);
            json.put("imgs", leaveEn.imgs);
            json.put("type_id", leaveEn.type_id);
            // The duration is read straight from the field, because addEntity has no duration
            // value.
            json.put("time_span", leave_time_long.getText());


            // The loading indicator from showLoad is dismissed first thing in the callback, on
            // both success and failure.
            mHostInterface.startTcp(this, 4, 26, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject resultObj = new JSONObject(result.getContent());
                            long res = resultObj.optLong("res");
                            String strInfo = resultObj.optString("reason");
                            // A positive res counts as accepted: the screen returns RESULT_OK and
                            // closes. The server's reason text is shown whether or not res is
                            // positive.
                            if (res > 0) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            showMessage(strInfo);
                        } catch (JSONException e) {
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

    @Override
    public String getOSSDirDirectory() {
        // Folder name this screen gives for its uploaded images.
        return "teacher_leave/";
    }

    private class TeacherLeaveRequestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the add button, capped at nine, e.g. 0 photos gives 1 cell, 8
            // gives 9 and 9 gives 9 with no add cell.
            return Math.min(getPicCount() + 1, MAX_PHOTOS);
        }

        int getPicCount() {
            return publicPicList.size();
        }

        @Override
        public Object getItem(int position) {
            // Cells hold no item objects; clicks and views work by position in publicPicList.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ImageView imageView;
            // Reuses a recycled ImageView when given one; otherwise it builds a square cell of
            // picSize.
            if (view == null) {
                imageView = new ImageView(TeacherLeaveRequestActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
                view = imageView;
            } else {
                imageView = (ImageView) view;
            }

            // With 8 photos and 9 cells, position 8 shows the add image; its tag is cleared so a
            // later photo in this recycled view is not skipped as already loaded.
            if (position == getCount() - 1 && publicPicList.size() < getCount()) {
                imageView.setTag(null);
                imageView.setImageResource(R.drawable.addpicture);
            } else if (position < publicPicList.size()) {
                String path = publicPicList.get(position).mPath;
                UUID uuid = publicPicList.get(position).mUUID;
                boolean isNet = publicPicList.get(position).isPublished;

                // The tag combines the image UUID and rotation, so an unchanged cell is not
                // decoded again, while a new rotation or a different image forces a reload.
                Integer degree = pathRotate.get(uuid);
                ImageTag tag = new ImageTag(uuid, (degree == null ? 0 : degree));
                if (!tag.equals(imageView.getTag())) {
                    imageView.setTag(tag);
                    imageView.setImageDrawable(null);
                    // Photos not yet published are decoded from the local path; published ones are
                    // downloaded from their path instead.
                    if (!isNet) {
                        FileCacheForImage.DecodeBitmap(imageView, path, new ImageTag.ImageListener(imageD, tag));
                    } else {
                        FileCacheForImage.DownloadImage(path, imageView, new ImageTag.ImageListener(imageD, tag));
                    }
                }
            } else {
                // Shows imageD in any cell that is neither the add cell nor backed by a list
                // entry.
                imageView.setTag(null);
                imageView.setImageDrawable(imageD);
            }
            return view;
        }
    }
}
