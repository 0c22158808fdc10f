/*
 * Screen where a student writes a text answer to a homework item, attaches pictures, and then
 * either saves a draft or submits. onCreate reads the intent, builds the views and requests the
 * homework detail; a successful reply fills the editor and adds server pictures to publicPicList
 * and uploadMap. Camera and gallery results add local pictures to the same list, and a grid
 * adapter shows them with a trailing add tile, up to 20 cells. Save or submit passes the current
 * paths to CommonUploadPicturesDialog, which calls back with keys; these are joined and sent with
 * the is_only_save flag. Going back compares text and pictures with the loaded state to decide
 * whether to ask before leaving.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.util.FileProviderUtils;

/**
 * 提交作业界面
 */

public class SubmitResultActivity extends BaseActivity implements CommonUploadPicturesDialog.onCommonUploadPicturesListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data and identity are read before anything else because requestHomeworkDetail and
        // the upload directory both depend on mIntentData and mIdentity.
        getIntentData();
        setContentView(R.layout.activity_submit_result);
        mTitle = findViewById(R.id.layout_title);
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, mTitle);
            setLightStatusBar(true);
        }
        // initView must come before initPicGv because it assigns PicGv, and the detail request
        // comes last because its callback writes into et_content and mAddPicAdapter.
        initView();
        initPicGv();
        requestHomeworkDetail();
    }

    /**
     * The identity comes from the push payload when the screen was opened from a notification;
     * otherwise the stored account identity is used.
     */
    protected void getIntentData() {
        mIntentData = (HomeworkDetailIntentData) getIntent().getSerializableExtra("IntentData");
        mPush = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        if (mPush == null) {
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            mIdentity = new IdentityBean(mPush);
        }
    }

    private EditText et_content;
    private boolean isNewPublish;
    /**
     * Compared with the text only while mEntity is null; it is never reassigned here, so in that
     * case isModify skips the text comparison and backActivity checks the text instead.
     */
    private String oldTitle = "";//作业初稿，用于对比是否有修改

    private void initView() {
        //标题栏布局
        findViewById(R.id.iv_back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.fl_title_right_save).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.fl_title_right_complete).setOnClickListener(mUnDoubleClickListener);
        et_content = (EditText) findViewById(R.id.et_content);
        TextView tv_addexpan_limit = (TextView) findViewById(R.id.tv_addexpan_limit);
        Utility.textHintFormat(et_content, tv_addexpan_limit, 1000);
        PicGv = (GridView) findViewById(R.id.homework_Gridview);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Both buttons refuse to continue when there is nothing to send. Submit asks for
                // confirmation first, while save proceeds at once. is_only_save must be set before
                // markCommit because the network callback reads it later.
                switch (v.getId()) {
                    case R.id.fl_title_right_complete:// 提交
                        if (nullContent()) {
                            return;
                        }
                        CommonDialog.Build(SubmitResultActivity.this)
                                .setTitle(getString(R.string.tips_confirm_submit))
                                .setMessage(getString(R.string.tips_confirm_submit_content))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        is_only_save = 0;
                                        markCommit();
                                    }
                                }).showconfirm();
                        break;
                    case R.id.fl_title_right_save://提交保存
                        if (nullContent()) {
                            return;
                        }
                        is_only_save = 1;
                        markCommit();
                        break;
                    case R.id.iv_back:
                        backActivity();
                        break;
                }
            }
        };
    }


    /**
     * Blocks the send only when there are no pictures and the trimmed text is blank; for example,
     * text "   " with zero pictures shows the tip, but one picture with empty text passes.
     */
    private boolean nullContent() {
        if (publicPicList.size() == 0 && TextUtils.isEmpty(et_content.getText().toString().trim())) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_submit_homework)).showclose();
            return true;
        }
        return false;
    }

    /**
     * 0 means a real submission and 1 means a saved draft; the value is sent to the server and
     * also decides whether the success callback leaves this screen.
     */
    private int is_only_save = 0;

    /**
     * localImages is rebuilt from the current publicPicList on every send, so pictures deleted
     * since the last attempt are not uploaded. uploadMap carries the server pictures loaded in
     * updateInfo.
     */
    private void markCommit() {
        //更新图片列表
        localImages.clear();
        for (ImageBean imageBean :
                publicPicList) {
            localImages.add(imageBean.mPath);
        }
        uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
        uploadDialog.show();
    }

    private CommonUploadPicturesDialog uploadDialog;

    @Override
    public void onUploadPicturesResult(List<String> ossKeys) {
        StringBuilder joinedKeys = new StringBuilder();
        if (ossKeys != null && ossKeys.size() > 0) {
            for (String ossKey : ossKeys) {
                joinedKeys.append(ossKey).append(',');
            }
            // Runs only inside the non-empty branch, so the builder always has at least one
            // character to delete.
            joinedKeys.deleteCharAt(joinedKeys.length() - 1);
        }
        getMarkCommit(joinedKeys.toString());
    }

    @Override
    public void onUploadPicturesFail(int position, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (EduYunClientApp.getInstance(this).isDebug()) {
                showMessage(msg);
            } else {
                if (position >= 0) {
                    showMessage(getString(R.string.tips_picture_index_upload_fail, position + 1));
                } else {
                    showMessage(msg);
                }
            }
        }
    }

    @Override
    public String getOSSDirDirectory() {
        // Upload folder is derived from the current identity's school id, with 0 as the second
        // argument.
        return OSSUtil.getUploadHomework(mIdentity.school_id, 0);
    }

    /**
     * 完成提交或保存作业
     *
     * @param content 图片地址，逗号分隔
     */
    private void getMarkCommit(String content) {
        String student_content = et_content.getText().toString().trim();
        String student_pic = content;
        // showLoad is paired with dismissLoad in the callback, which runs whatever the result is.
        showLoad();
        SwitchClassRequestUtils.getMarkCommit(this, mIdentity, mIntentData.mes_get_id,
                student_content, student_pic, is_only_save, new OnNetRequestListener<Integer>() {
                    @Override
                    public void onRequest(Integer result, String msg) {//完成提交作业
                        dismissLoad();
                        showMessage(msg);
                        // Navigation happens only for a positive result of a real submission, so a
                        // successful save keeps the user on this screen. The local intent data
                        // shadows the field and copies only the two ids.
                        if (result != null && result > 0 && is_only_save == 0) {//提交成功,并且不是保存的情况下，跳转到提交作业后页面
                            HomeworkDetailIntentData mIntentData = new HomeworkDetailIntentData();
                            mIntentData.mes_get_id = SubmitResultActivity.this.mIntentData.mes_get_id;
                            mIntentData.mes_send_id = SubmitResultActivity.this.mIntentData.mes_send_id;
                            Intent intent = new Intent(SubmitResultActivity.this, HomeworkMoreDetailsActivity.class);
                            intent.putExtra("IntentData", mIntentData);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * Stays null until a detail reply arrives; the back and modify checks branch on it to choose
     * their baseline.
     */
    HomeworkDetailEntity mEntity;
    private HomeworkDetailIntentData mIntentData;
    private IdentityBean mIdentity;
    private PushInfoEntity mPush;

    /**********************************************************************************************/
    private void requestHomeworkDetail() {
        // A null entity shows the message. A reply whose res is not 1 is kept in mEntity but does
        // not fill the form.
        HomeworkDetailEntity.requestHomeworkDetail(this, mIntentData.mes_send_id, mIntentData.mes_get_id,
                mIntentData.page, mIdentity, new OnNetRequestListener<HomeworkDetailEntity>() {
                    @Override
                    public void onRequest(HomeworkDetailEntity entity, String msg) {
                        if (entity == null) {
                            showMessage(msg);
                        } else {
                            mEntity = entity;
                            if (mEntity.res == 1) {
                                updateInfo(mEntity);
                            }
                        }
                    }
                });
    }

    private void updateInfo(HomeworkDetailEntity entity) {
        // updateInfo is only called with a non-null entity, so this sets isNewPublish to false.
        isNewPublish = entity == null;
        et_content.setText(mEntity.content);
        if (!TextUtils.isEmpty(mEntity.mes_pic)) {
            // Entries without a slash are skipped. Each kept URL is marked isPublished, so the
            // adapter downloads it instead of decoding a local file. uploadMap maps the URL to the
            // text after its last slash, e.g. "dir/x/b.jpg" to "b.jpg".
            String[] pics = mEntity.mes_pic.split(",");
            if (pics.length > 0) {
                for (String path : pics) {
                    int index = path.lastIndexOf("/");
                    if (index != -1) {
                        ImageBean imageBean = new ImageBean(path);
                        imageBean.isPublished = true;
                        publicPicList.add(imageBean);
                        uploadMap.put(path, path.substring(index + 1));
                    }
                }
            }
            mAddPicAdapter.notifyDataSetChanged();
        }
    }

    /**********************************************************************************************/
    private GridView PicGv; // 图片列表
    private AddPicAdapter mAddPicAdapter;
    /**
     * Side length in pixels of each square grid cell, set once in initPicGv.
     */
    private int picSize;
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();// 存放图片列表
    private OperateDialog operateMenu;// 弹出发布照片方式对话框
    /**
     * Rotation in degrees per picture UUID, shared with the picture panel; the adapter reads it so
     * a rotated picture gets a new tag and is reloaded.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    private View mTitle;
    private PicturePanel pictureShowPanel;
    /**
     * Set by any camera, gallery or panel change; isModify uses it only when a detail entity
     * exists.
     */
    private boolean pictureChange = false;//照片是否有改变

    private void initPicGv() {
        ResourcesUtil instance = ResourcesUtil.getInstance(this);
        // Three columns share the screen width after subtracting get_dimen_dp_int(60); for
        // example, width 1080 minus 180 gives cells of 300.
        picSize = (ScreenlUtil.getScreenWidth(this) - instance
                .get_dimen_dp_int(60)) / 3;
        mAddPicAdapter = new AddPicAdapter();
        PicGv.setAdapter(mAddPicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {
                // The last cell is the add tile only while there are fewer pictures than cells.
                // With 3 pictures the count is 4, so position 3 opens the picker; with 20 pictures
                // every cell is a picture.
                if (position == mAddPicAdapter.getCount() - 1
                        && mAddPicAdapter.getPicCount() < mAddPicAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // The panel is created once and shares publicPicList and pathRotate, so edits
                    // made there change the grid's own data; onChange refreshes the grid and
                    // records the change.
                    if (pictureShowPanel == null) {
                        pictureShowPanel = new PicturePanelImpl(SubmitResultActivity.this, publicPicList, pathRotate, true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                mAddPicAdapter.notifyDataSetChanged();
                                pictureChange = true;
                            }
                        });
                    }
                    pictureShowPanel.show(mTitle, position);
                }
            }
        });
    }

    /**
     * 从相册选择照片等
     */
    public void getPublishPhoto() {
        // The camera/album dialog comes from mHostInterface and is built once, then reused on
        // later taps.
        if (operateMenu == null) {
            operateMenu = mHostInterface.getCameraAndSelecAlbumDialog(this);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0://照相获取
                            // Devices reporting zero cameras get a toast instead of a capture
                            // attempt.
                            if (Utility.getCameraNum() == 0) {
                                toastDeviceNotSupportFunction();
                            } else {
                                camera();
                            }
                            break;
                        case 1://从相册中选择
                            Intent intent2Photos = new Intent(SubmitResultActivity.this,
                                    PictureSelectActivity.class);
                            // The picker is limited to the remaining slots; with 17 pictures it
                            // may return at most 3.
                            int maxCount = 20 - mAddPicAdapter.getPicCount();
                            intent2Photos.putExtra("maxCount", maxCount);
                            startActivityForResult(intent2Photos, CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
    }

    /**
     * 使用系统相机拍照
     */
    private void camera() {
        // Without camera permission, the permission is requested with code 65450 and the capture
        // is not started in this call; a later tap starts it once permission exists.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    65450);
            return;
        }
        // The target path is kept in a field because onActivityResult builds the ImageBean from it
        // after the camera writes the file.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        FileProviderUtils.putExtra_ACTION_IMAGE_CAPTURE(this, intent, cameraPath);
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }

    /**
     * Request codes that tell gallery and camera results apart in onActivityResult.
     */
    private final int CODE_SELECT_PICS = 10;
    private final int CODE_PUBLISH_PHOTE = 2;
    private final List<String> localImages = new ArrayList<>();
    private final Map<String, String> uploadMap = new HashMap<>();
    private String cameraPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. The gallery branch adds every returned photo
        // without a cap, relying on the maxCount given to the picker.
        if (resultCode == RESULT_OK) {
            ImageBean imageTask;
            switch (requestCode) {
                case CODE_PUBLISH_PHOTE:
                    imageTask = new ImageBean(cameraPath);
                    publicPicList.add(imageTask);
                    mAddPicAdapter.notifyDataSetChanged();
                    pictureChange = true;
                    break;
                case CODE_SELECT_PICS://选择图库中的图片返回
                    if (data != null) {
                        // A missing or empty list under this key leaves the pictures and the
                        // change flag untouched.
                        ArrayList<PhotoBean> photes = data.getParcelableArrayListExtra(
                                "input_picture_select_extra");
                        if (photes != null && !photes.isEmpty()) {
                            for (PhotoBean photo : photes) {
                                publicPicList.add(new ImageBean(photo.getPath()));
                            }
                            mAddPicAdapter.notifyDataSetChanged();
                            pictureChange = true;
                        }
                    }
                    break;
            }
        }
    }

    /**********************************************************************************************/
    @Override
    public void onBackPressed() {
        backActivity();
    }

    private void backActivity() {
        // The screen counts as unchanged only if isModify is false and the text also matches: it
        // must be empty when there is no entity, or equal to the entity content otherwise. For
        // example, with no entity, no pictures and text "a", isModify is false, but the empty
        // check fails and the dialog appears.
        boolean same = !isModify();
        if (same) {
            if (isNewPublish || mEntity == null) {
                same = TextUtils.isEmpty(et_content.getText().toString().trim());
            } else {
                same = mEntity.content.equals(et_content.getText()
                        .toString().trim());
            }
        }
        if (same) {
            finish();
        } else {
            // Confirming discards the edits and opens the detail screen. It passes rebuilt intent
            // data set to HOMEWORK_CONTENT, or the push entity when opened from a notification,
            // both under the "IntentData" key.
            CommonDialog.Build(this)
                    .setMessage(getString(R.string.tips_content_modify_back))
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SubmitResultActivity.this, HomeworkDetailActivity.class);
                            if (mPush == null) {
                                HomeworkDetailIntentData mIntentData = new HomeworkDetailIntentData();
                                mIntentData.mes_get_id = SubmitResultActivity.this.mIntentData.mes_get_id;
                                mIntentData.mes_send_id = SubmitResultActivity.this.mIntentData.mes_send_id;
                                mIntentData.page = HomeworkMoreDetailsActivity.HOMEWORK_CONTENT;
                                intent.putExtra("IntentData", mIntentData);
                            } else {
                                intent.putExtra("IntentData", mPush);
                            }
                            startActivity(intent);
                            finish();
                        }
                    }).showconfirm();
        }
    }

    /**
     * Returns true when something changed.
     */
    private boolean isModify() {
        // The text is compared only against a non-empty baseline, after trimming; for example,
        // baseline "abc" and typed "abc " count as equal. For pictures, any picture counts when
        // there is no entity, and only the pictureChange flag counts when there is one.
        boolean modified = false;
        String content = et_content.getText().toString().trim();
        String sourceContent;
        if (mEntity == null) {
            sourceContent = oldTitle;
        } else {
            sourceContent = mEntity.content;
        }
        if (!TextUtils.isEmpty(sourceContent)) {
            modified = !sourceContent.equals(content);
        }
        if (!modified) {
            if (mEntity == null) {
                if (publicPicList.size() > 0) {
                    modified = true;
                }
            } else if (pictureChange) {
                modified = true;
            }
        }
        return modified;
    }

    /**********************************************************************************************/
    private class AddPicAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public AddPicAdapter() {
            mInflater = LayoutInflater.from(SubmitResultActivity.this);
        }

        public int getCount() {
            // 5 pictures give 6 cells, 19 give 20, and 20 also give 20, which leaves no add tile.
            return Math.min(getPicCount() + 1, 20);
        }

        /**
         * Items are not looked up by object or id; clicks and binding work from positions alone.
         */
        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        int getPicCount() {
            return publicPicList.size();
        }

        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.mImg_Add = (ImageView) view.findViewById(R.id.iv_add);
                holder.mIv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.picture_defaut);
            // Every cell is forced to a square of picSize so that three fit per row.
            view.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));

            // The add tile clears its tag so that, if this view is later reused for a picture, no
            // stale ImageTag matches and skips the load.
            if (position == getCount() - 1 && publicPicList.size() < getCount()) {
                holder.mImg_Add.setTag(null);
                holder.mImg_Add.setImageResource(R.drawable.addpicture);
                holder.mImg_Add.setLayoutParams(new RelativeLayout.LayoutParams(picSize, picSize));
                holder.mIv_delete.setVisibility(View.GONE);
            } else {
                ImageTag imageTag;
                if (position < publicPicList.size()) {
                    String path = publicPicList.get(position).mPath;
                    UUID id = publicPicList.get(position).mUUID;
                    boolean isServer = publicPicList.get(position).isPublished;
                    Integer degree = pathRotate.get(id);
                    // The tag combines the UUID and the rotation, defaulting to 0. A reused view
                    // already showing the same picture at the same angle is not reloaded.
                    imageTag = new ImageTag(id, degree != null ? degree : 0);
                    // 同一图片且旋转角度未变时不重新加载
                    if (!imageTag.equals(holder.mImg_Add.getTag())) {
                        holder.mImg_Add.setTag(imageTag);
                        holder.mImg_Add.setImageDrawable(null);
                        // Local files are decoded from disk, while server pictures are downloaded
                        // by URL.
                        if (!isServer) {
                            FileCacheForImage.DecodeBitmap(holder.mImg_Add, path,
                                    new ImageTag.ImageListener(drawable, imageTag));
                        } else {
                            FileCacheForImage.DownloadImage(path, holder.mImg_Add,
                                    new ImageTag.ImageListener(drawable, imageTag));
                        }
                    }
                } else {//没有tag的显示图片
                    holder.mImg_Add.setTag(null);
                    holder.mImg_Add.setImageDrawable(drawable);

                }
                // The delete icon is hidden on picture cells as well as on the add tile.
                holder.mIv_delete.setVisibility(View.GONE);
            }
            // The listener captures the position this cell was bound with, removes that picture
            // and refreshes the grid.
            holder.mIv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    publicPicList.remove(position);
                    mAddPicAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }

        /**
         * Holds a cell's two image views so that recycled views skip findViewById.
         */
        class ViewHolder {
            private ImageView mImg_Add;
            private ImageView mIv_delete;
        }
    }
}
