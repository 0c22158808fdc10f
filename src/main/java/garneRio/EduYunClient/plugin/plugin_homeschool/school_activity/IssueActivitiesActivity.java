/*
 * Android screen where a user writes a new school activity post or edits an existing one, with a
 * title, content, target classes, target groups, a planned time and up to nine pictures. If the
 * intent carries a detail entity, the screen opens in edit mode and fills its fields and picture
 * list from it. Class and group choices come back from picker screens through onActivityResult and
 * are kept in newClassSet and newGroup. oldClassSet and oldGroup keep the loaded values, and
 * leaving the screen compares against them to decide whether to ask before discarding. Tapping
 * publish validates the form and hands the picture paths to CommonUploadPicturesDialog. Its
 * success callback joins the returned names and sends one JSON request, and the screen finishes
 * when the server reports a positive result.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityDetailsEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityEntity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectGroupActivity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.util.FileProviderUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.NoScrollGridView;

public class IssueActivitiesActivity extends BaseTitleActivity implements CommonUploadPicturesDialog.onCommonUploadPicturesListener {
    /**
     * 发布选班级
     */
    public static final int CHOSE_CLASS_FLAG = 0X111;
    /**
     * 发布选目标
     */
    public static final int CHOSE_TARGET_FLAG = 0X112;
    /**
     * Sender flag written into string_sender when the genearch option is selected, or when no
     * group has been chosen at all.
     */
    public static final String FLAG_GENEARCH = "genearch";
    /**
     * 发给老师
     */
    public static final String FLAG_TEACHER = "teacher";

    /**
     * Upper limit on pictures; it caps the grid's cell count and the maxCount passed to the album
     * picker.
     */
    private static final int MAX_PHOTOS = 9;

    private PicAdapter mPicAdapter;
    /**
     * Edge length in pixels of each square grid cell, computed once in initPicGv.
     */
    private int picSize;
    private NoScrollGridView PicGv;
    private IdentityBean mIdentity;
    private EditText edu_Activity_Title, edu_Activity_Context;
    private TextView edu_Activity_ChoseClass_Tx, edu_Activity_ChoseTarget_Tx, edu_Activity_ChoseTime_Tx;
    private CheckBox edu_activity_choseClass_list_groupCheckbox;
    private PicturePanel pictureShowPanel;
    private OperateDialog operateMenu;
    /**
     * Blocks a second submit. It is set when publishing starts and cleared when the upload fails
     * or the server answers.
     */
    private boolean isPublishing = false;
    /**
     * Pictures in display order. Entries loaded from the server in edit mode have isPublished set.
     * The list is shared with PicturePanelImpl, which can change it.
     */
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();
    /**
     * Keyed by each ImageBean's UUID. It is shared with the picture panel and read by the adapter
     * to build the ImageTag for each cell.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();//图片的旋转角度
    /**
     * Set when pictures are added or the panel reports a change. isModify reads it only in edit
     * mode.
     */
    private boolean pictureChange = false;
    private final int CODE_SELECT_PICS = 10;
    private final int CODE_PUBLISH_PHOTE = 2;

    /**
     * oldClassSet holds the class ids parsed at load in edit mode and is not changed afterwards.
     * newClassSet holds the current choice. Either may be null when nothing was parsed or
     * selected.
     */
    private HashSet<Integer> newClassSet, oldClassSet;
    private SchoolActivityDetailsEntity detailBean;
    private SelectDateTime selectTimePop;
    /**
     * Last confirmed date, given back to the picker as its starting value; null until the first
     * pick.
     */
    private Date selectDate;
    private boolean isNewPublish;//是否新发表
    /**
     * Output path for the camera capture. It is read back when the camera result arrives, so each
     * capture overwrites it.
     */
    private String cameraPath;
    private int compressType = 0;
    /**
     * Rebuilt from publicPicList on every publish tap and handed to the upload dialog.
     */
    private final List<String> localImages = new ArrayList<>();
    /**
     * In edit mode, each already-published picture URL maps to the text after its last slash. The
     * map is handed to the upload dialog together with the local paths.
     */
    private final Map<String, String> uploadMap = new HashMap<>();
    private CommonUploadPicturesDialog uploadDialog;
    /**
     * Format for the shown plan time. The shown text is also sent as plan_time, and the current
     * time in this format is the default.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight(getString(R.string.str_publish));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_activities);
        // initData writes into the views that initView looks up, so this order must hold.
        initView();
        initData();
        initClickEvent();
        initPicGv();
    }

    private void initView() {
        edu_Activity_Title = (EditText) findViewById(R.id.Edu_Activity_Title);
        edu_Activity_Context = (EditText) findViewById(R.id.Edu_Activity_Context);
        edu_Activity_ChoseClass_Tx = (TextView) findViewById(R.id.Edu_Activity_ChoseClass_Tx);
        edu_Activity_ChoseTarget_Tx = (TextView) findViewById(R.id.Edu_Activity_ChoseTarget_Tx);
        edu_Activity_ChoseTime_Tx = (TextView) findViewById(R.id.Edu_Activity_ChoseTime_Tx);
        edu_activity_choseClass_list_groupCheckbox = (CheckBox) findViewById(R.id.edu_activity_choseClass_list_groupCheckbox);
        PicGv = (NoScrollGridView) findViewById(R.id.Edu_Activity_Show_Gridview);
        TextView tv_workcount = (TextView) findViewById(R.id.tv_workcount);
        Utility.textHintFormat(edu_Activity_Context, tv_workcount, 400);
    }

    private void initData() {
        // A push payload, when present, supplies the identity instead of the stored account data.
        PushInfoEntity entity = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        if (entity == null) {
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            mIdentity = new IdentityBean(entity);
        }
        // Whether this entity is present decides between edit mode and new mode for the rest of
        // the screen.
        detailBean = (SchoolActivityDetailsEntity) getIntent().getSerializableExtra("IntentData");
        isNewPublish = detailBean == null;
        if (!isNewPublish) {
            setTitleMiddle(R.string.str_edit_activity);
            if (!TextUtils.isEmpty(detailBean.class_ids)) {
                // class_ids is comma-separated. Empty pieces, non-numeric pieces and zero are
                // dropped, and duplicates collapse in the set, so "12,,abc,0,7,7" gives {12, 7}.
                String[] classIds = detailBean.class_ids.split(",");
                oldClassSet = new HashSet<>();
                for (String id : classIds) {
                    if (!TextUtils.isEmpty(id)) {
                        int intValue = 0;
                        try {
                            intValue = Integer.parseInt(id);
                        } catch (Exception ignored) {
                        }
                        if (intValue != 0) {
                            oldClassSet.add(intValue);
                        }
                    }
                }
            }
            // A separate copy, because onActivityResult clears and refills newClassSet in place
            // and isModify compares it against the untouched oldClassSet.
            newClassSet = oldClassSet == null ? null : new HashSet<>(oldClassSet);
            if (oldClassSet != null && oldClassSet.size() > 0) {
                edu_Activity_ChoseClass_Tx.setText(detailBean.class_names);
            }
            // Group ids are parsed with the same rules as the class ids.
            oldGroup = new PublishSelectGroupActivity.PublishSelectGroupIntent();
            if (!TextUtils.isEmpty(detailBean.group_ids)) {
                String[] ids = detailBean.group_ids.split(",");
                for (String id : ids) {
                    if (!TextUtils.isEmpty(id)) {
                        int intValue = 0;
                        try {
                            intValue = Integer.parseInt(id);
                        } catch (Exception ignored) {
                        }
                        if (intValue != 0) {
                            oldGroup.groupIds.add(intValue);
                        }
                    }
                }
            }
            // An id of -1 in the group list marks the genearch option as selected.
            if (oldGroup.groupIds.contains(-1)) {
                oldGroup.selectGenearch = true;
            }
            // With a non-zero school_id, the teacher option is inferred from the ids. A single id
            // that is not the genearch marker, or any two or more ids, means teacher. So "5" gives
            // teacher, "-1" gives genearch only, and "-1,5" gives both.
            if (mIdentity.school_id != 0) {
                int size = oldGroup.groupIds.size();
                if (size == 1) {
                    if (!oldGroup.selectGenearch) {
                        oldGroup.selectTeacher = true;
                    }
                } else if (size > 1) {
                    oldGroup.selectTeacher = true;
                }
            }
            oldGroup.showText = detailBean.group_names;
            edu_Activity_ChoseTarget_Tx.setText(oldGroup.showText);
            // Both fields point to the same object until the group picker returns, so backActivity
            // sees the groups as equal until then.
            newGroup = oldGroup;
            edu_Activity_Title.setText(detailBean.title);
            edu_Activity_Context.setText(detailBean.content);
            edu_Activity_ChoseTime_Tx.setText(detailBean.publish_date);
            if (detailBean.mes_pic.size() > 0) {
                // Only URLs that contain a slash are kept. Each becomes a published ImageBean, and
                // its file name is recorded, e.g. ".../a/b.jpg" maps to "b.jpg".
                for (SchoolActivityDetailsEntity.ActivityInfoPic pic : detailBean.mes_pic) {
                    int indexOf = pic.img.lastIndexOf("/");
                    if (indexOf != -1) {
                        ImageBean bean = new ImageBean(pic.img);
                        bean.isPublished = true;
                        publicPicList.add(bean);
                        uploadMap.put(pic.img, pic.img.substring(indexOf + 1));
                    }
                }
            }
            // mes equal to 1 marks the group-send option.
            edu_activity_choseClass_list_groupCheckbox.setChecked(detailBean.mes == 1);//群发
        } else {
            setTitleMiddle(R.string.str_publish_activity);
        }
        // The group-send row is shown only when the launcher passes true under this extra.
        boolean showGroup = getIntent().getBooleanExtra("intent_data_anim", false);
        findViewById(R.id.edu_activity_choseClass_list_groupCheckbox_layout).setVisibility(showGroup ? View.VISIBLE : View.GONE);
    }

    private void initClickEvent() {
        // All three rows share the base-class listener. getUnDoubleClickListener routes its clicks
        // by view id.
        findViewById(R.id.Edu_Activity_ChoseClass).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.Edu_Activity_ChoseTarget).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.Edu_Activity_ChoseTime).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.Edu_Activity_ChoseClass:
                        intent = new Intent(IssueActivitiesActivity.this, PublishSelectClassActivity.class);
                        // The current class set is passed only when it is non-empty, so otherwise
                        // the picker opens with nothing selected.
                        if (newClassSet != null && newClassSet.size() > 0) {
                            intent.putExtra("IntentData", newClassSet);
                        }
                        startActivityForResult(intent, CHOSE_CLASS_FLAG);
                        break;
                    case R.id.Edu_Activity_ChoseTarget:
                        intent = new Intent(IssueActivitiesActivity.this, PublishSelectGroupActivity.class);
                        // The current group choice is passed back so the picker can start from it,
                        // and isActivities is always set.
                        if (newGroup != null) {
                            intent.putExtra("IntentData", newGroup);
                        }
                        intent.putExtra("isActivities", true);
                        startActivityForResult(intent, CHOSE_TARGET_FLAG);
                        break;
                    case R.id.Edu_Activity_ChoseTime:
                        // The date picker is created once and reused. It starts from the
                        // previously confirmed date.
                        if (selectTimePop == null) {
                            selectTimePop = mHostInterface.getSelectDateTime(IssueActivitiesActivity.this);
                        }
                        selectTimePop.SelectDataTime(getTitleBar(), selectDate, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                // This displayed text is what getAddActivities later reads back as
                                // plan_time.
                                edu_Activity_ChoseTime_Tx.setText(dateFormat.format(date));
                                selectDate = date;
                            }
                        });
                        break;
                }
            }
        };
    }

    private void initPicGv() {
        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
        int dp_100 = resourcesUtil.get_dimen_dp_int(100);
        // Three columns share the screen width minus 100dp. For example, a width of 1080px with
        // 100dp equal to 300px gives cells of 260px.
        picSize = (ScreenlUtil.getScreenWidth(this) - dp_100) / 3;
        mPicAdapter = new PicAdapter();
        PicGv.setAdapter(mPicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The last cell is the add button only while there are fewer pictures than cells.
                // With nine pictures getCount is 9, so every cell opens the preview panel.
                if (position == mPicAdapter.getCount() - 1 && mPicAdapter.getPicCount() < mPicAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // The panel is created once and shares publicPicList and pathRotate. Its
                    // change callback refreshes the grid and marks the pictures as changed.
                    if (pictureShowPanel == null) {
                        pictureShowPanel = new PicturePanelImpl(IssueActivitiesActivity.this, publicPicList, pathRotate, true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                mPicAdapter.notifyDataSetChanged();
                                pictureChange = true;
                            }
                        });
                    }
                    pictureShowPanel.show(getTitleBar(), position);
                }
            }
        });
    }

    /**
     * 选择拍照或从相册选取图片
     */
    public void getPublishPhoto() {
        // The menu is built once. Position 0 is the camera and position 1 is the album.
        if (operateMenu == null) {
            operateMenu = mHostInterface.getCameraAndSelecAlbumDialog(this);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int pos) {
                    switch (pos) {
                        case 0:
                            // Devices without a camera get a toast instead.
                            if (Utility.getCameraNum() == 0) {
                                toastDeviceNotSupportFunction();
                                return;
                            }
                            camera();
                            break;
                        case 1:
                            Intent intent = new Intent(IssueActivitiesActivity.this, PictureSelectActivity.class);
                            // The album picker gets only the free slots. For example, with 4
                            // pictures it may return up to 5.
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
        // Without the camera permission this tap only requests it and takes no picture.
        if (!PermissionUtils.checkPermission(this, "android.permission.CAMERA")) {
            String[] permissions = new String[]{"android.permission.CAMERA"};
            ActivityCompat.requestPermissions(this, permissions, 65450);
        } else {
            // 拍照保存的路径
            cameraPath = FilePathUtil.getCameraPath();
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The capture intent is pointed at cameraPath, which CODE_PUBLISH_PHOTE later adds to
            // the list.
            FileProviderUtils.putExtra_ACTION_IMAGE_CAPTURE(this, cameraIntent, cameraPath);
            startActivityForResult(cameraIntent, CODE_PUBLISH_PHOTE);
        }
    }

    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell for the add button, capped at nine. For example, 3 pictures give 4
            // cells, 8 give 9, and 9 give 9 with no add cell.
            return Math.min(getPicCount() + 1, MAX_PHOTOS);
        }

        int getPicCount() {
            return publicPicList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(IssueActivitiesActivity.this).inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.mImg_Add = (ImageView) convertView.findViewById(R.id.iv_add);
                holder.mIv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Drawable defaut = getResources().getDrawable(R.drawable.picture_defaut);
            //设置尺寸
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(picSize, picSize);
            convertView.setLayoutParams(layoutParams);
            // The trailing add cell gets the add icon and a cleared tag, so a later bind as a
            // picture reloads its image.
            if (position == getCount() - 1 && publicPicList.size() < getCount()) {
                holder.mImg_Add.setTag(null);
                holder.mImg_Add.setImageResource(R.drawable.addpicture);
                holder.mImg_Add.setLayoutParams(new RelativeLayout.LayoutParams(picSize, picSize));
                holder.mIv_delete.setVisibility(View.GONE);
            } else {
                if (position < publicPicList.size()) {
                    String path = publicPicList.get(position).mPath;
                    UUID key = publicPicList.get(position).mUUID;
                    boolean isOnline = publicPicList.get(position).isPublished;
                    // The tag combines the picture's UUID with its rotation, defaulting to 0. The
                    // image is reloaded only when the tag differs from the one already on the
                    // view, which skips repeated decoding when the view is rebound.
                    Integer rotate = pathRotate.get(key);
                    ImageTag tag = new ImageTag(key, rotate == null ? 0 : rotate);//需要加载的是一张图片
                    if (!tag.equals(holder.mImg_Add.getTag())) {
                        holder.mImg_Add.setTag(tag);
                        holder.mImg_Add.setImageDrawable(null);
                        // Local files are decoded from disk. Published pictures are downloaded by
                        // their URL.
                        if (!isOnline) {
                            FileCacheForImage.DecodeBitmap(holder.mImg_Add, path, new ImageTag.ImageListener(defaut, tag));
                        } else {
                            FileCacheForImage.DownloadImage(path, holder.mImg_Add, new ImageTag.ImageListener(defaut, tag));
                        }
                    }
                } else {
                    // A position past the list end shows the placeholder.
                    holder.mImg_Add.setTag(null);
                    holder.mImg_Add.setImageDrawable(defaut);
                }
                holder.mIv_delete.setVisibility(View.GONE);
            }
            holder.mIv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publicPicList.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView mImg_Add;
            private ImageView mIv_delete;
        }
    }

    private void getAddActivities(String picListStr) {
        // The group-send checkbox maps to mes, 1 or 0.
        boolean importantCheck = edu_activity_choseClass_list_groupCheckbox.isChecked();
        String timeStr = edu_Activity_ChoseTime_Tx.getText().toString();
        // A blank time field defaults to the current time.
        if (TextUtils.isEmpty(timeStr)) {
            timeStr = dateFormat.format(new Date());
        }
        showLoad();
        JSONObject jsonObject = new JSONObject();
        try {
            // An id of 0 creates a new activity. Otherwise the loaded entity's id is sent so that
            // record is edited.
            if (isNewPublish) {
                jsonObject.put("id", 0);
            } else {
                jsonObject.put("id", detailBean.id);
            }
            jsonObject.put("title", edu_Activity_Title.getText().toString().trim());
            jsonObject.put("context", edu_Activity_Context.getText().toString().trim());
            jsonObject.put("uid_send", mIdentity.uid);
            jsonObject.put("school_id", mIdentity.school_id);
            jsonObject.put("mes", importantCheck ? 1 : 0);
            jsonObject.put("plan_time", timeStr);
            // pic_mes is 1 when the joined picture string is non-empty, e.g. "a.jpg,b.jpg", and 0
            // for "".
            jsonObject.put("pic_mes", TextUtils.isEmpty(picListStr) ? 0 : 1);
            jsonObject.put("mes_pic", picListStr);
            jsonObject.put("user_type", mIdentity.user_type);
            putClassIds(jsonObject);
            putPublishGroup(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SchoolActivityEntity.getAddActivitiesInfo(this, jsonObject, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer value, String message) {
                dismissLoad();
                isPublishing = false;
                // A positive value counts as success and closes the screen. Anything else shows
                // the server message. The publishing flag is reset in both cases, so a retry is
                // possible.
                if (value != null && value > 0) {
                    finish();
                } else {
                    showMessage(message);
                }
            }
        });
    }

    private void putClassIds(JSONObject jsonObject) throws JSONException {
        // An empty string is sent when no class is chosen.
        if (newClassSet == null || newClassSet.size() == 0) {
            jsonObject.put("class_ids", "");
        } else {
            StringBuilder idsBuilder = new StringBuilder();
            for (Integer id : newClassSet) {
                idsBuilder.append(id);
                idsBuilder.append(',');
            }
            // Drops the trailing comma. For example, {3, 8} becomes "3,8", with the order set by
            // HashSet iteration.
            idsBuilder.deleteCharAt(idsBuilder.length() - 1);
            jsonObject.put("class_ids", idsBuilder.toString());
        }
    }

    private void putPublishGroup(JSONObject jsonObject) throws JSONException {
        StringBuilder sender_string = new StringBuilder();
        // With no group chosen, string_sender becomes "genearch,teacher" and group_ids is empty.
        if (newGroup == null) {//未选择时默认发送对象为genearch和teacher
            sender_string.append(FLAG_GENEARCH);
            sender_string.append(',');
            sender_string.append(FLAG_TEACHER);
            jsonObject.put("group_ids", "");
        } else {
            StringBuilder groupBuilder = new StringBuilder();
            for (Integer id : newGroup.groupIds) {//添加指定群组
                // The -1 marker is skipped here and appended once at the end, so ids [-1, 5, 9]
                // with genearch selected become "5,9,-1".
                if (newGroup.selectGenearch && Integer.valueOf(-1).equals(id)) {
                    continue;
                }
                groupBuilder.append(id);
                groupBuilder.append(',');
            }
            if (newGroup.selectGenearch) {
                sender_string.append(FLAG_GENEARCH);
                groupBuilder.append(-1);
                groupBuilder.append(',');
            }
            if (newGroup.selectTeacher) {
                // A separating comma is added only when genearch is already present, giving
                // "genearch,teacher" or "teacher".
                if (!TextUtils.isEmpty(sender_string)) {
                    sender_string.append(',');
                }
                sender_string.append(FLAG_TEACHER);
            }
            // The trailing comma is removed only when something was appended; otherwise group_ids
            // stays "".
            if (!TextUtils.isEmpty(groupBuilder)) {
                groupBuilder.deleteCharAt(groupBuilder.length() - 1);//移除多余的逗号
            }
            jsonObject.put("group_ids", groupBuilder.toString());
        }
        jsonObject.put("string_sender", sender_string.toString());
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Taps are ignored while a submit is in progress.
        if (isPublishing) {
            return;
        }
        if (TextUtils.isEmpty(edu_Activity_Title.getText().toString())) {
            showMessage(R.string.tips_title_cannot_null);
            return;
        }
        // Content is required only when there are no pictures.
        if (publicPicList.size() == 0 && TextUtils.isEmpty(edu_Activity_Context.getText().toString())) {
            showMessage(R.string.tips_content_cannot_null);
            return;
        }
        isPublishing = true;

        // The paths are rebuilt in the current order. The dialog reports back through
        // onUploadPicturesResult or onUploadPicturesFail.
        localImages.clear();
        for (ImageBean bean : publicPicList) {
            localImages.add(bean.mPath);
        }
        uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
        uploadDialog.show();
    }

    @Override
    public void onClickLeft() {
        backActivity();
    }

    @Override
    public void onBackPressed() {
        backActivity();
    }

    private void backActivity() {
        // isModify covers the title, pictures, group-send checkbox and classes. The steps below
        // check the remaining fields.
        boolean isModify = isModify();
        if (!isModify) {
            String title = edu_Activity_Title.getText().toString().trim();
            String content = edu_Activity_Context.getText().toString().trim();
            if (isNewPublish) {
                // A new post counts as modified if content, classes, targets or time have any
                // text.
                isModify = !(TextUtils.isEmpty(content)
                        && TextUtils.isEmpty(edu_Activity_ChoseClass_Tx.getText().toString().trim())
                        && TextUtils.isEmpty(edu_Activity_ChoseTarget_Tx.getText().toString().trim())
                        && TextUtils.isEmpty(edu_Activity_ChoseTime_Tx.getText()));
            } else {
                // In edit mode, the groups, then the title and content, then the time are compared
                // in that order.
                isModify = !newGroup.equals(oldGroup);
                if (!isModify) {
                    isModify = !MyTextUtils.equals(detailBean.title, title) || !MyTextUtils.equals(detailBean.content, content);
                    if (!isModify) {
                        String timeStr = edu_Activity_ChoseTime_Tx.getText().toString();
                        // The time is matched by prefix. A stored publish_date that starts with
                        // the shown text counts as unchanged, and with no stored date only an
                        // empty field counts as unchanged.
                        isModify = !(TextUtils.isEmpty(detailBean.publish_date) ? TextUtils.isEmpty(timeStr) : detailBean.publish_date.startsWith(timeStr));
                    }
                }
            }
        }
        // Unsaved changes ask for confirmation before the screen closes.
        if (isModify) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_content_modify_back))
                    .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                }
                    ).showconfirm();
        } else {
            finish();
        }
    }

    /**
     * 判断是否编辑过内容
     */
    private boolean isModify() {
        // The title is compared only in edit mode with a non-empty stored title.
        String title = edu_Activity_Title.getText().toString().trim();
        String oldTitle = detailBean != null ? detailBean.title : null;
        if (!TextUtils.isEmpty(oldTitle)) {
            if (!title.equals(oldTitle)) {
                return true;
            }
        }
        // In a new post any picture counts as a change. In edit mode only the pictureChange flag
        // counts.
        if (detailBean == null) {
            if (publicPicList.size() > 0) {
                return true;
            }
        } else {
            if (pictureChange) {
                return true;
            }
        }
        // The group-send state is compared only while the checkbox is visible. In a new post,
        // checked counts as a change; in edit mode, a difference from mes == 1 does.
        if (edu_activity_choseClass_list_groupCheckbox.getVisibility() == View.VISIBLE) {//是否群发一对一
            if (detailBean == null) {
                if (edu_activity_choseClass_list_groupCheckbox.isChecked()) {
                    return true;
                }
            } else {
                if ((detailBean.mes == 1) != edu_activity_choseClass_list_groupCheckbox.isChecked()) {
                    return true;
                }
            }
        }
        // Classes: a new post is modified when any class is chosen. In edit mode the sets are
        // compared, and a null choice counts as changed only if classes were loaded.
        if (detailBean == null) {
            return newClassSet != null && newClassSet.size() > 0;
        } else {
            if (newClassSet != null) {
                if (oldClassSet == null) {
                    return newClassSet.size() > 0;
                }
                return !newClassSet.equals(oldClassSet);
            }
            return oldClassSet != null && oldClassSet.size() > 0;
        }
    }

    /**
     * oldGroup is built in initData for edit mode and stays null for new posts. newGroup starts as
     * the same object and is replaced by the picker result.
     */
    private PublishSelectGroupActivity.PublishSelectGroupIntent oldGroup = null, newGroup = null;//oldGroup是最初始传入的值，newGroup是选择后的值

    @Override
    public void onUploadPicturesResult(List<String> dataList) {
        // The uploaded names are joined with commas. For example, ["a.jpg", "b.jpg"] gives
        // "a.jpg,b.jpg", and an empty or null list gives "".
        StringBuilder stringBuilder = new StringBuilder();
        if (dataList != null && dataList.size() > 0) {
            for (String string : dataList) {
                stringBuilder.append(string).append(',');
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        getAddActivities(stringBuilder.toString());
    }

    @Override
    public void onUploadPicturesFail(int position, String message) {
        // Clearing the flag lets the user tap publish again.
        isPublishing = false;
        if (!TextUtils.isEmpty(message)) {
            // Debug builds show the raw message. Otherwise a known position is shown one-based, so
            // position 2 reports picture 3.
            if (EduYunClientApp.getInstance(this).isDebug()) {
                showMessage(message);
            } else {
                if (position >= 0)
                    showMessage(getString(R.string.tips_picture_index_upload_fail, position + 1));
                else
                    showMessage(message);
            }
        }
    }

    @Override
    public String getOSSDirDirectory() {
        // Uploads go to a directory derived from the school id.
        return OSSUtil.getMessageDirectory(mIdentity.school_id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Cancelled or failed results are ignored.
        if (-1 == resultCode) {
            switch (requestCode) {
                case CODE_PUBLISH_PHOTE:
                    // Appends the file captured at the path set by the last camera() call.
                    publicPicList.add(new ImageBean(cameraPath));
                    mPicAdapter.notifyDataSetChanged();
                    pictureChange = true;
                    break;
                case CHOSE_CLASS_FLAG:
                    if (data != null) {
                        HashSet<Integer> value = (HashSet<Integer>) data.getSerializableExtra("IntentData");
                        // A null result clears the selection. In-place updates keep newClassSet a
                        // separate object from oldClassSet.
                        if (value == null) {
                            if (newClassSet != null) {
                                newClassSet.clear();
                            }
                        } else {
                            if (newClassSet == null) {
                                newClassSet = value;
                            } else {
                                newClassSet.clear();
                                newClassSet.addAll(value);
                            }
                        }
                        // The label is replaced with whatever name the picker returned.
                        String name = data.getStringExtra("name");
                        edu_Activity_ChoseClass_Tx.setText(name);
                    }
                    break;
                case CHOSE_TARGET_FLAG:
                    if (data != null) {
                        PublishSelectGroupActivity.PublishSelectGroupIntent groupIntent = (PublishSelectGroupActivity.PublishSelectGroupIntent) data.getSerializableExtra("IntentData");
                        // newGroup takes the returned value as is, and the label changes only when
                        // that value is non-null.
                        newGroup = groupIntent;
                        if (newGroup != null) {
                            edu_Activity_ChoseTarget_Tx.setText(newGroup.showText);
                        }
                    }
                    break;
                case CODE_SELECT_PICS:
                    if (data != null) {
                        // Selected photos are appended in the order returned, and the grid and
                        // change flag are updated only when at least one came back.
                        ArrayList<PhotoBean> output_list = data.getParcelableArrayListExtra("input_picture_select_extra");
                        compressType = data.getIntExtra("input_picture_type_extra", 0);
                        if (output_list != null && !output_list.isEmpty()) {
                            for (PhotoBean item : output_list) {
                                publicPicList.add(new ImageBean(item.getPath()));
                            }
                            mPicAdapter.notifyDataSetChanged();
                            pictureChange = true;
                        }
                    }
                    break;
            }
        }
    }
}
