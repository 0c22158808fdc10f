/*
 * Builds the screen for composing a new notice or editing an existing one, chosen by whether a
 * detail bean arrives in the launching intent. It collects a title, content, classes, a target
 * group, an optional publish time, up to nine pictures and a signature (a chosen teacher group or
 * a custom name), each picked through child activities whose results come back in
 * onActivityResult. Publishing first hands all picture paths to an upload dialog; its success
 * callback joins the remote paths and sends either a new-notice or a revise request over TCP. The
 * picture list and the rotation map are shared by the grid adapter and the picture preview panel.
 * Leaving the screen compares the current inputs with the starting ones and asks for confirmation
 * when anything changed.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeDetailBean;
import garneRio.EduYunClient.plugin.plugin_notice.beans.TeacherGroupEntity;
import garneRio.EduYunClient.plugin.plugin_notice.group.EduNoticePublishChooseGroupActivity;
import garneRio.EduYunClient.plugin.plugin_notice.group.NoticeSelectGroupIntent;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.FileProviderUtils;
import garneRio.EduYunClient.util.MyCollectionUtils;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.NoScrollGridView;

/**
 * Activity that also serves as the upload dialog's listener, so it receives the upload success and
 * failure callbacks and supplies the storage directory for uploads.
 */
public class EduNoticePublishActivity extends BaseTitleActivity implements CommonUploadPicturesDialog.onCommonUploadPicturesListener {
    /**
     * Sender token added to "string_sender" when the target groups include -2, or when no target
     * group was chosen at all.
     */
    public static final String FLAG_TEACHER = "teacher";

    /**
     * Sender token added to "string_sender" when the target groups include -1, which marks
     * parents, or when no target group was chosen at all.
     */
    public static final String FLAG_GENEARCH = "genearch";

    /**
     * Request code for the teacher-group chooser; onActivityResult matches it both to store the
     * chosen group and to clear the goGroup guard.
     */
    public static final int TEACHER_GROUP = 277;
    /**
     * Dispatches taps from the class, target and time rows, the custom-name field and the
     * group-sign row; each row gets this activity as its listener in initView or initClickEvent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Edu_NoticePublishAct_ChoseClass:
                Intent intentClass = new Intent(this, PublishSelectClassActivity.class);
                // The current class selection goes to the chooser only when it holds at least one
                // id, so an empty set is sent the same way as no selection.
                if (newClassSet != null && newClassSet.size() > 0) {
                    intentClass.putExtra("IntentData", newClassSet);
                }
                startActivityForResult(intentClass, CHOSE_CLASS_FLAG);
                break;
            case R.id.Edu_NoticePublishAct_ChoseTarget:
                Intent intentTarget = new Intent(this, EduNoticePublishChooseGroupActivity.class);
                if(newGroup != null){
                    intentTarget.putExtra("IntentData", newGroup);
                }
                startActivityForResult(intentTarget,CHOSE_TARGET_FLAG);
                break;
            case R.id.Edu_NoticePublishAct_ChoseTime:
                // The date-time picker is created once and then reused on later taps.
                if (selectTimePop == null) {
                    selectTimePop = mHostInterface.getSelectDateTime(this);
                }
                // On confirm, the label, the PublishDate string that the requests send and the
                // selectDate field are all updated; selectDate is handed back to the picker as its
                // starting value on the next open.
                selectTimePop.SelectDataTime(getTitleBar(), selectDate, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date getTime) {
                        Edu_NoticePublishAct_ChoseTime_Tx.setText(dateFormat.format(getTime));
                        PublishDate = dateFormat.format(getTime);
                        selectDate = getTime;
                    }
                });
                break;
            case R.id.custom_name:
                checkAndSelectCustom();
                break;
            case R.id.group_sign_layout:
                checkAndSelectGroup(true);
                break;
        }
    }

    /**
     * Opens the teacher-group chooser only when isClink is true and no chooser is already open;
     * goGroup stays true until onActivityResult sees the TEACHER_GROUP code, so repeated taps
     * cannot start a second chooser.
     */
    private void checkAndSelectGroup(boolean isClink){
        if(isClink && !goGroup){
            goGroup = true;
            Intent intentGroup = new Intent(this, SchoolNoticeTeacherGroupActivity.class);
            if (attMoveGetType != null) {
                intentGroup.putExtra("IntentData", attMoveGetType);
            }
            startActivityForResult(intentGroup, TEACHER_GROUP);
        }
    }

    /**
     * Checking the custom box fires its listener, which records isSelectCustom and unchecks the
     * group box, so the two signatures stay mutually exclusive.
     */
    private void checkAndSelectCustom(){
        custom_sign.setChecked(true);
    }

    /**
     * Request codes for the class chooser and the target-group chooser, matched in
     * onActivityResult.
     */
    public static final int CHOSE_CLASS_FLAG = 0x111;
    public static final int CHOSE_TARGET_FLAG = 0x112;
    private LinearLayout Edu_NoticePublishAct_ChoseClass;
    private TextView Edu_NoticePublishAct_ChoseClass_Tx;
    private LinearLayout Edu_NoticePublishAct_ChoseTarget;
    private TextView Edu_NoticePublishAct_ChoseTarget_Tx;
    private LinearLayout Edu_NoticePublishAct_ChoseTime;
    private TextView Edu_NoticePublishAct_ChoseTime_Tx;
    private EditText Edu_NoticePublishAct_Context;
    private CheckBox eduNotice_choseClass_list_groupCheckbox, group_sign, custom_sign;
    private EduNoticeDetailBean detailBean;

    private NoScrollGridView PicGv;
    /*通知的图片*/
    private final ArrayList<ImageBean> noticePublicPicList = new ArrayList<>();

    /**
     * Set whenever a picture is added or the preview panel reports a change; isModify reads it
     * only in edit mode.
     */
    private boolean pictureChange = false;//编辑时，图片是否有变化

    private static final int CODE_SELECT_PICS = 10;

    private String cameraPath;
    NoticePicAdapter mNoticePicAdapter;
    private OperateDialog operateMenu;//拍照选择弹窗
    /**
     * 多张多图公共Dialog
     */
    private CommonUploadPicturesDialog uploadDialog;

    private PicturePanel pictureShowPanel;
    Drawable imageD;
    private IdentityBean mIdentity;
    /**
     * Side length in pixels of each grid cell, computed in initPicGv.
     */
    private int picSize;
    private static final int CODE_PUBLISH_PHOTE = 2;
    /**
     * Caps the grid at nine cells and limits how many pictures the album picker may return.
     */
    private static final int MAX_PHOTOS = 9;

    /**
     * True when no detail bean arrived; it chooses between the publish and revise requests and
     * between the two change checks on back.
     */
    private boolean isNewPublish;//新发布的通知

    /**
     * In edit mode oldClassSet keeps the class ids parsed from the notice, and newClassSet starts
     * as a separate copy, so chooser results never alter the original set. In a new notice both
     * stay null until the class chooser returns.
     */
    private HashSet<Integer> oldClassSet;//老师旧的班级id
    private HashSet<Integer> newClassSet;//老师新的班级id

    /**
     * Default title of a new notice, kept so that an unchanged default does not count as an edit.
     */
    private String oldTitle;

    /**
     * In edit mode newGroup starts as the same object as oldGroup; it becomes a different object,
     * or null, only when the target chooser returns.
     */
    private NoticeSelectGroupIntent oldGroup;//老师之前选的发送组
    private NoticeSelectGroupIntent newGroup;//老师修改选的发送组

    /**
     * initView must run before initData, which writes into the views it finds. initClickEvent runs
     * after initData, so the checkbox states set while loading a notice do not fire the listeners
     * and do not open the group chooser. initPicGv runs last, after any existing pictures have
     * been loaded into the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_notice_publish);
        initView();
        initData();
        initClickEvent();
        initPicGv();
    }

    /**
     * Takes the identity from push data when present and otherwise from the stored account. It
     * then either prepares a new notice or fills every field from the notice being edited.
     */
    private void initData() {
        PushInfoEntity pushInfo = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        if (pushInfo == null) {
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            mIdentity = new IdentityBean(pushInfo);
        }
        detailBean = (EduNoticeDetailBean) getIntent().getSerializableExtra("IntentData");
        isNewPublish = detailBean == null;
        if (isNewPublish) {
            initNoticeTitle();
            // The checkbox listeners are not attached yet, so these calls only set the visible
            // state.
            custom_sign.setChecked(false);
            group_sign.setChecked(false);
        } else {
            setTitleMiddle(R.string.str_edit_notice);
            oldClassSet = new HashSet<>();
            // Parses the comma-separated class id string into the set; the class label is filled
            // only when at least one id was parsed.
            MyCollectionUtils.parseParamToIntCollection(detailBean.class_ids, oldClassSet);
            newClassSet = new HashSet<>(oldClassSet);
            if (oldClassSet != null && oldClassSet.size() > 0) {
                Edu_NoticePublishAct_ChoseClass_Tx.setText(detailBean.class_names);
            }

            oldGroup = new NoticeSelectGroupIntent();
            MyCollectionUtils.parseParamToIntCollection(detailBean.group_ids, oldGroup.groupIds);
            MyCollectionUtils.parseParamToLongCollection(detailBean.receive_uid, oldGroup.childIds);
            oldGroup.showText = detailBean.group_names;

            // Group names that include the localized parent string get -1 added to the group ids.
            // putPublishGroup turns -1 into the parent sender token.
            if(!TextUtils.isEmpty(oldGroup.showText) && oldGroup.showText.contains(getString(R.string.str_parent))){
                oldGroup.groupIds.add(-1);//表示选中了家长
            }

            Edu_NoticePublishAct_ChoseTarget_Tx.setText(oldGroup.showText);

            // Shares the same object rather than a copy, so backActivity's equality check sees no
            // change until the chooser replaces newGroup.
            newGroup = oldGroup;

            noticeTitle.setText(detailBean.title);
            Edu_NoticePublishAct_Context.setText(detailBean.context);
            // Any failure while formatting the stored date is only logged. PublishDate stays empty
            // either way, so a revise sends the current time unless a new time is picked.
            try {
                Edu_NoticePublishAct_ChoseTime_Tx.setText(dateFormat.format(detailBean.get_date));
            }catch (Exception e){
                e.printStackTrace();
            }
            // Each stored picture URL that contains a slash becomes a published entry, and
            // uploadMap maps the URL to the part after its last slash (for example "x/y/pic1.jpg"
            // gives "pic1.jpg"); the upload dialog receives this map. Entries without a slash are
            // skipped.
            if (!TextUtils.isEmpty(detailBean.mes_pic)) {
                String[] pics = detailBean.mes_pic.split(",");
                if (pics.length > 0) {
                    for (String pic : pics) {
                        int index = pic.lastIndexOf("/");
                        if (index != -1) {
                            ImageBean data = new ImageBean(pic);
                            data.isPublished = true;
                            noticePublicPicList.add(data);
                            uploadMap.put(pic, pic.substring(index + 1));
                        }
                    }
                }
            }
            eduNotice_choseClass_list_groupCheckbox.setChecked(detailBean.mes == 1);
            // A teacher group id of 0 means no teacher group; in that case a non-empty
            // modify_group_name is a custom signature. Otherwise the name is shown in parentheses,
            // and attMoveGetType is rebuilt so putSignGroup resends the same id and name.
            int id = detailBean.teacher_group_id;
            if(id == 0){
                if(!TextUtils.isEmpty(detailBean.modify_group_name)){
                    custom_name.setText(detailBean.modify_group_name);
                    custom_sign.setChecked(true);
                    isSelectCustom = true;
                }else{
                    custom_sign.setChecked(false);
                    isSelectCustom = false;
                }
                group_sign.setChecked(false);
                isSelectGroup = false;
            }else{
                isSelectCustom = false;
                isSelectGroup = true;
                custom_sign.setChecked(false);
                group_sign.setChecked(true);
                group_name.setText(String.format("(%s)", detailBean.modify_group_name));
                attMoveGetType = new TeacherGroupEntity();
                attMoveGetType.id = id;
                attMoveGetType.name = detailBean.modify_group_name;
            }
        }
        // The layout holding the group checkbox shows only when the launching intent sets
        // "intent_data_anim" to true.
        findViewById(R.id.eduNotice_choseClass_list_groupCheckbox_layout).setVisibility(getIntent().getBooleanExtra("intent_data_anim", false) ? View.VISIBLE : View.GONE);
    }

    private EditText noticeTitle;
    private TextView group_name;

    /**
     * Sets the publish title, the back action and the right-hand publish button; initData later
     * swaps the middle title when editing.
     */
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_publish_notice);
        setDefaultBack();
        setTitleRight(getString(R.string.str_publish));
    }

    /**
     * Looks up every view that the rest of the class uses. It must run before initData and
     * initClickEvent.
     */
    private void initView() {
        PicGv = findViewById(R.id.Edu_NoticePublishAct_Show_Gridview);
        noticeTitle = findViewById(R.id.Edu_NoticePublishAct_Title);
        Edu_NoticePublishAct_ChoseClass = findViewById(R.id.Edu_NoticePublishAct_ChoseClass);
        Edu_NoticePublishAct_ChoseClass_Tx = findViewById(R.id.Edu_NoticePublishAct_ChoseClass_Tx);
        Edu_NoticePublishAct_ChoseTarget = findViewById(R.id.Edu_NoticePublishAct_ChoseTarget);
        Edu_NoticePublishAct_ChoseTarget_Tx = findViewById(R.id.Edu_NoticePublishAct_ChoseTarget_Tx);
        Edu_NoticePublishAct_ChoseTime = findViewById(R.id.Edu_NoticePublishAct_ChoseTime);
        Edu_NoticePublishAct_ChoseTime_Tx = findViewById(R.id.Edu_NoticePublishAct_ChoseTime_Tx);
        eduNotice_choseClass_list_groupCheckbox = findViewById(R.id.eduNotice_choseClass_list_groupCheckbox);
        Edu_NoticePublishAct_Context = findViewById(R.id.Edu_NoticePublishAct_Context);
        final TextView word_count = findViewById(R.id.tv_workcount);
        // Links the content field to the word-count label, with 400 passed as the limit.
        Utility.textHintFormat(Edu_NoticePublishAct_Context, word_count, 400);
        group_name = findViewById(R.id.group_sign_text);
        custom_name = findViewById(R.id.custom_name);
        group_sign = findViewById(R.id.group_sign);
        custom_sign = findViewById(R.id.custom_sign);
        custom_name.setOnClickListener(this);
        // Gaining focus in the custom-name field checks the custom box, so typing a name selects
        // the custom signature.
        custom_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    checkAndSelectCustom();
                }
            }
        });
    }

    /**
     * Mirror the two signature checkboxes through their listeners; backActivity reads them to
     * detect signature changes.
     */
    private boolean isSelectGroup = false;
    private boolean isSelectCustom = false;

    /**
     * The two signature listeners keep the boxes mutually exclusive. Checking one unchecks the
     * other, while unchecking one leaves the other as it is.
     */
    private void initClickEvent() {
        Edu_NoticePublishAct_ChoseClass.setOnClickListener(this);
        Edu_NoticePublishAct_ChoseTarget.setOnClickListener(this);
        Edu_NoticePublishAct_ChoseTime.setOnClickListener(this);
        group_sign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                isSelectGroup = isCheck;
                if(isCheck){
                    // attMoveGetType starts as a non-null empty entity, so checking the box
                    // directly opens the chooser only after a chooser result has set
                    // attMoveGetType to null.
                    checkAndSelectGroup(attMoveGetType == null);
                    custom_sign.setChecked(false);
                }
            }
        });
        custom_sign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                isSelectCustom = isCheck;
                if(isCheck){
                    group_sign.setChecked(false);
                }
            }
        });
        findViewById(R.id.group_sign_layout).setOnClickListener(this);
    }

    /**
     * The default title is formatted from today's date and stored in oldTitle for isModify.
     */
    private void initNoticeTitle() {
        //默认标题:当天日期的通知
        oldTitle = getString(R.string.some_s_notice, MyDateUtils.formatDate(new Date()));
        noticeTitle.setText(oldTitle);
    }

    /**
     * The 60dp dimension is subtracted from the screen width and the remainder is split into five;
     * for example, a 1080 px screen with the dimension at 180 px gives 900 / 5 = 180 px per cell.
     */
    private void initPicGv() {
        int width = ScreenlUtil.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.common_dp_60);
        width /= 5;
        picSize = width;
        mNoticePicAdapter = new NoticePicAdapter();
        PicGv.setAdapter(mNoticePicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add button only while fewer than nine pictures exist. With
                // 3 pictures the count is 4 and position 3 adds; with 9 pictures the count is 9
                // and every cell opens the preview.
                if (position == mNoticePicAdapter.getCount() - 1 && mNoticePicAdapter.getPicCount() < mNoticePicAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // The preview panel is built once and works directly on the shared picture
                    // list and rotation map. Its change callback refreshes the grid and marks the
                    // pictures as changed.
                    if (pictureShowPanel == null) {
                        pictureShowPanel = new PicturePanelImpl(EduNoticePublishActivity.this, noticePublicPicList, pathRotate, true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                mNoticePicAdapter.notifyDataSetChanged();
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
     * The camera-or-album dialog is created and wired once and then reused. Option 0 takes a
     * photo, or reports the feature as unsupported when the device has no camera. Option 1 opens
     * the album picker, allowing only the free slots: with 3 pictures the picker gets 6.
     */
    public void getPublishPhoto() {
        if (operateMenu == null) {
            operateMenu = mHostInterface.getCameraAndSelecAlbumDialog(this);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int which) {
                    switch (which) {
                        case 0://拍照
                            if (Utility.getCameraNum() == 0) {
                                toastDeviceNotSupportFunction();
                            } else {
                                camera();
                            }
                            break;
                        case 1://从相册选择
                            Intent intent = new Intent(EduNoticePublishActivity.this, PictureSelectActivity.class);
                            intent.putExtra("maxCount", MAX_PHOTOS - mNoticePicAdapter.getPicCount());
                            startActivityForResult(intent, CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
    }

    /**
     * When camera permission is missing, it only requests it and returns. The capture starts on a
     * later call once permission is held.
     */
    private void camera() {
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            //6.0以上需要动态申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65450);
            return;
        }
        // The target path is stored in a field because the capture result carries no path; the
        // CODE_PUBLISH_PHOTE branch adds cameraPath to the list.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        FileProviderUtils.putExtra_ACTION_IMAGE_CAPTURE(this, intent, cameraPath);
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The group guard is cleared before the result code is checked, so a cancelled
        // teacher-group chooser still allows the chooser to open again.
        if (requestCode == TEACHER_GROUP) {
            //返回后才允许再次进入组选择
            goGroup = false;
        }
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CHOSE_CLASS_FLAG://选择班级的结果
                    if (data == null) return;
                    //班级ID
                    HashSet<Integer> ids = (HashSet<Integer>) data.getSerializableExtra("IntentData");
                    if (ids == null) {//没有
                        if (newClassSet != null) {
                            newClassSet.clear();
                        }
                    } else {
                        if (newClassSet == null) {
                            newClassSet = ids;
                        } else {
                            newClassSet.clear();
                            newClassSet.addAll(ids);
                        }
                    }
                    //班级名字
                    String Classnames = data.getStringExtra("name");
                    Edu_NoticePublishAct_ChoseClass_Tx.setText(Classnames);
                    break;
                case CHOSE_TARGET_FLAG://选择发布目标的结果
                    if (data == null) return;
                    NoticeSelectGroupIntent selectGroupIntent = (NoticeSelectGroupIntent) data.getSerializableExtra("IntentData");
                    // newGroup is replaced even when the result holds no group. A null newGroup
                    // makes putPublishGroup send both sender tokens with empty id strings, while
                    // the label keeps its previous text.
                    newGroup = selectGroupIntent;
                    if(newGroup != null) {
                        Edu_NoticePublishAct_ChoseTarget_Tx.setText(selectGroupIntent.showText);
                    }
                    break;
                case CODE_PUBLISH_PHOTE:
                    // The photo path is added with no check on the current count.
                    noticePublicPicList.add(new ImageBean(cameraPath));
                    mNoticePicAdapter.notifyDataSetChanged();
                    pictureChange = true;
                    break;
                case CODE_SELECT_PICS:
                    if (data != null) {
                        ArrayList<PhotoBean> pics = data.getParcelableArrayListExtra("input_picture_select_extra");
                        if (pics != null && !pics.isEmpty()) {
                            for (PhotoBean bean : pics) {
                                noticePublicPicList.add(new ImageBean(bean.getPath()));
                            }
                            mNoticePicAdapter.notifyDataSetChanged();
                            pictureChange = true;
                        }
                    }
                    break;
                case TEACHER_GROUP:
                    // Checking the box before storing the entity fires its listener, which sets
                    // isSelectGroup and unchecks the custom box; the listener still sees the
                    // previous attMoveGetType.
                    group_sign.setClickable(true);
                    if(data != null){
                        group_sign.setChecked(true);
                        attMoveGetType = (TeacherGroupEntity) data.getSerializableExtra("IntentData");
                        if(attMoveGetType != null){
                            group_name.setText(String.format("(%s)", attMoveGetType.name));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * isPublishing blocks repeat taps until the TCP result or an upload failure clears it. The
     * title must be non-empty, and the notice needs pictures or content. Every picture path,
     * published URLs included, goes to a new upload dialog together with uploadMap.
     */
    @Override
    public void onClickRight() {
        if(isPublishing){
            return;
        }
        if (TextUtils.isEmpty(noticeTitle.getText().toString().trim())) {
            showMessage(R.string.tips_title_cannot_null);
            return;
        }
        if (noticePublicPicList.size() == 0 && TextUtils.isEmpty(Edu_NoticePublishAct_Context.getText().toString().trim())) {
            showMessage(R.string.tips_content_cannot_null);
            return;
        }
        isPublishing = true;
        localImages.clear();
        for (ImageBean bean : noticePublicPicList) {
            localImages.add(bean.mPath);
        }
        uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
        uploadDialog.show();
    }

    private final List<String> localImages = new ArrayList<>();
    private final Map<String, String> uploadMap = new HashMap<>();

    /**
     * Sends a new notice with command pair 21/12. The request carries title, content, identity,
     * the group flag "mes", publish time, the joined picture URLs, class ids, target groups and
     * the signature group.
     */
    private void NoticePublishRequset(String publishedImages) {
        boolean setGroup = eduNotice_choseClass_list_groupCheckbox.isChecked();
        // An empty PublishDate means no time was picked, so is_now is 1 and plan_time carries the
        // current time. A picked time gives is_now 0. PublishDate itself stays empty, so a retry
        // after a failed request is again sent now.
        int IsTiming = PublishDate.equals("") ? 1 : 0;
        String planTime = PublishDate;
        if (PublishDate.equals("")) {
            Date curDate = new Date(System.currentTimeMillis());
            planTime = dateFormat.format(curDate);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("message_type_id", 2);
            json.put("title", noticeTitle.getText().toString().trim());
            json.put("context", Edu_NoticePublishAct_Context.getText().toString().trim());
            json.put("uid", mIdentity.uid);
            json.put("school_id", mIdentity.school_id);
            json.put("mes", setGroup);
            json.put("plan_time", planTime);
            json.put("user_type", mIdentity.user_type);
            // pic_mes is true only when at least one remote path came back from the upload.
            json.put("pic_mes", !TextUtils.isEmpty(publishedImages));
            json.put("mes_pic", publishedImages);
            json.put("is_now", IsTiming);
            putClassIds(json);
            putPublishGroup(json);//发布组成员的信息
            putSignGroup(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        showLoad();
        // On any response the loader is dismissed and isPublishing is cleared, so the button works
        // again. The server's reason is always shown. A positive "res" sets result code 276 and
        // closes the screen; a response that is not valid JSON is only logged.
        HostImpl.getHostInterface(this).startTcp(this, 21, 12, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                dismissLoad();
                isPublishing = false;
                String response = tcpResult.getContent();
                if (!tcpResult.isSuccessed()) {
                    showMessage(response);
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        int res = json.optInt("res");
                        showMessage(json.optString("reason"));
                        if (res > 0) {
                            setResult(276);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts as an empty entity, not null; it is replaced by loaded notice data or by the
     * teacher-group chooser result.
     */
    private TeacherGroupEntity attMoveGetType = new TeacherGroupEntity();
    private boolean goGroup = false;

    /**
     * With no target group, both sender tokens go out and the id fields are empty. Otherwise child
     * ids and group ids are each joined by commas with the trailing comma removed, in the sets'
     * iteration order: group ids {-1, 5} give "-1,5". The sender becomes "genearch" for -1,
     * "teacher" for -2, "genearch,teacher" for both, or "" for neither.
     */
    private void putPublishGroup(JSONObject json) throws JSONException {
        StringBuilder sender = new StringBuilder();

        if(newGroup == null) {
            sender.append(FLAG_GENEARCH);
            sender.append(',');
            sender.append(FLAG_TEACHER);

            json.put("receive_uid", "");
            json.put("group_ids", "");
        }else {
            StringBuilder childIdBuilder = new StringBuilder();
            for(Long id: newGroup.childIds){
                childIdBuilder.append(id).append(',');
            }
            // The trailing comma is removed only when at least one id was written; an empty set
            // sends "".
            if(!TextUtils.isEmpty(childIdBuilder)){
                childIdBuilder.deleteCharAt(childIdBuilder.length()-1);
            }

            json.put("receive_uid", childIdBuilder.toString());
            StringBuilder idBuilder = new StringBuilder();
            for(int id: newGroup.groupIds){
                idBuilder.append(id).append(',');
            }

            if(!TextUtils.isEmpty(idBuilder)){
                idBuilder.deleteCharAt(idBuilder.length()-1);
            }
            json.put("group_ids", idBuilder.toString());

            if(newGroup.groupIds.contains(-1)) {
                sender.append(FLAG_GENEARCH);
            }
            if(newGroup.groupIds.contains(-2)) {
                if (!TextUtils.isEmpty(sender)) {
                    sender.append(',');
                }
                sender.append(FLAG_TEACHER);
            }
        }
        json.put("string_sender", sender.toString());
    }

    /**
     * Mirrors NoticePublishRequset but adds the notice id and uses command pair 21/11. On success
     * it also closes any open SchoolNoticeSearchActivity and returns result code 273.
     */
    private void reviseRequest(String publishedImages) {
        boolean setGroup = eduNotice_choseClass_list_groupCheckbox.isChecked();
        // Same as in NoticePublishRequset: with no picked time, plan_time carries the current time
        // and PublishDate stays empty.
        int IsTiming = PublishDate.equals("") ? 1 : 0;
        String planTime = PublishDate;
        if (PublishDate.equals("")) {
            Date curDate = new Date(System.currentTimeMillis());
            planTime = dateFormat.format(curDate);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("message_type_id", 2);
            json.put("title", noticeTitle.getText().toString().trim());
            json.put("context", Edu_NoticePublishAct_Context.getText().toString().trim());
            json.put("uid", mIdentity.uid);
            json.put("school_id", mIdentity.school_id);
            json.put("mes", setGroup);
            json.put("plan_time", planTime);
            json.put("user_type", mIdentity.user_type);
            json.put("pic_mes", !TextUtils.isEmpty(publishedImages));
            json.put("mes_pic", publishedImages);
            json.put("is_now", IsTiming);
            json.put("id", detailBean.id);
            putClassIds(json);
            putPublishGroup(json);
            putSignGroup(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        showLoad();
        HostImpl.getHostInterface(this).startTcp(this, 21, 11, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                dismissLoad();
                isPublishing = false;
                String response = tcpResult.getContent();
                if (!tcpResult.isSuccessed()) {
                    showMessage(response);
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        int res = json.optInt("res");
                        showMessage(json.optString("reason"));
                        if (res > 0) {
                            ActivityListUtil.finishActivity(EduNoticePublishActivity.this, SchoolNoticeSearchActivity.class);
                            setResult(273);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * A checked group box sends the chosen group's id and name, or 0 and "" when it is null. A
     * checked custom box sends 0 with the trimmed custom name. With neither box checked, it sends
     * 0 and "".
     */
    private void putSignGroup(JSONObject json) throws JSONException {
        if (group_sign.isChecked()) {
            if(attMoveGetType == null) {
                json.put("teacher_group_id", 0);
                json.put("modify_group_name", "");
            }else{
                json.put("teacher_group_id", attMoveGetType.id);
                json.put("modify_group_name", attMoveGetType.name);
            }
        } else {
            if (custom_sign.isChecked()) {
                json.put("teacher_group_id", 0);
                json.put("modify_group_name", custom_name.getText().toString().trim());
            } else {
                json.put("teacher_group_id", 0);
                json.put("modify_group_name", "");
            }
        }
    }

    /**
     * Joins the class ids in set iteration order, so {3, 7} can give "3,7"; a null or empty set
     * sends "". The empty case returns early because deleteCharAt would fail on an empty builder.
     */
    private void putClassIds(JSONObject json) throws JSONException {
        if (newClassSet == null || newClassSet.size() == 0) {
            json.put("class_ids", "");
        } else {
            StringBuilder builder = new StringBuilder();
            for (Integer obj : newClassSet) {
                builder.append(obj);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
            json.put("class_ids", builder.toString());
        }
    }

    /**
     * The title-bar back button and the system back key both go through the same change check.
     */
    @Override
    public void onClickLeft() {
        backActivity();
    }

    @Override
    public void onBackPressed() {
        backActivity();
    }

    /**
     * Starts from isModify and, only when that finds nothing, looks further. A new notice counts
     * as edited if it has content, a class or target label, a picked time, or either signature box
     * checked. An edited notice counts as changed if its signature, target groups, title or
     * content differ, or if a time was picked.
     */
    private void backActivity() {
        boolean isEdit = isModify();
        if (!isEdit) {
            String content = Edu_NoticePublishAct_Context.getText().toString().trim();
            String title = noticeTitle.getText().toString().trim();
            if (isNewPublish) {
                if (!TextUtils.isEmpty(content)
                        || !TextUtils.isEmpty(Edu_NoticePublishAct_ChoseClass_Tx.getText())
                        || !TextUtils.isEmpty(Edu_NoticePublishAct_ChoseTarget_Tx.getText())
                        || !TextUtils.isEmpty(PublishDate)) {
                    isEdit = true;
                } else if(isSelectGroup || isSelectCustom){//组发布,组成员的变化
                    isEdit = true;
                }
            } else {
                boolean changeGroup = false;//组发布,组成员的变化

                boolean hasCustomToTeacherGroup = false;
                boolean hasTeacherGroupToCustom = false;

                // Records what the loaded notice used: hasCustomToTeacherGroup is true when it had
                // a custom name, and hasTeacherGroupToCustom is true when it had a teacher group.
                if(detailBean.teacher_group_id == 0) {
                    hasCustomToTeacherGroup = !TextUtils.isEmpty(detailBean.modify_group_name);
                }else{
                    hasTeacherGroupToCustom = true;
                }

                // Strips the surrounding parentheses that the group label always gets, so "(Math)"
                // becomes "Math" for comparison with the stored name.
                String oldGroupName = TextUtils.isEmpty(group_name.getText().toString().trim()) ? "" : group_name.getText().toString().trim().substring(1, group_name.getText().toString().trim().length() - 1);

                if(isSelectCustom){
                    if(hasCustomToTeacherGroup != isSelectCustom || !custom_name.getText().toString().trim().equals(detailBean.modify_group_name)){
                        changeGroup = true;
                    }else{
                        changeGroup = false;
                    }
                }else if(isSelectGroup){
                    if(hasTeacherGroupToCustom != isSelectGroup || !oldGroupName.equals(detailBean.modify_group_name)){
                        changeGroup = true;
                    }else{
                        changeGroup = false;
                    }
                }

                // Until the target chooser runs, newGroup is the same object as oldGroup, so this
                // compares equal; afterwards NoticeSelectGroupIntent's equals decides.
                if(!oldGroup.equals(newGroup)){
                    changeGroup = true;
                }

                if (changeGroup ||!MyTextUtils.equals(title, detailBean.title) ||
                        !MyTextUtils.equals(content, detailBean.context) || !TextUtils.isEmpty(PublishDate)){
                    isEdit = true;
                }else{
                    isEdit = false;
                }
            }
        }
        // With changes, a confirm dialog appears and the screen closes only when the user
        // confirms; without changes, it closes at once.
        if (isEdit) {
            CommonDialog.Build(this)
                    .setMessage(getString(R.string.tips_is_editing_sure_back))
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
        } else {
            finish();
        }
    }

    /**
     * Checks in order the title, the pictures, the group checkbox while it is visible, and finally
     * the classes, returning at the first difference. New notices compare against the default
     * title and empty selections; edits compare against the loaded notice and oldClassSet. A blank
     * reference title skips the title check.
     */
    private boolean isModify() {
        String title = noticeTitle.getText().toString().trim();
        String oldTitle = detailBean == null ? this.oldTitle : detailBean.title;

        if (!TextUtils.isEmpty(oldTitle)) {
            if (!oldTitle.equals(title)) {
                return true;
            }
        }

        if (detailBean == null) {
            if (noticePublicPicList.size() > 0) {
                return true;
            }
        } else {
            if (pictureChange) {
                return true;
            }
        }

        if (eduNotice_choseClass_list_groupCheckbox.getVisibility() == View.VISIBLE) {
            if (detailBean == null) {
                if (eduNotice_choseClass_list_groupCheckbox.isChecked()) {
                    return true;
                }
            } else {
                if (detailBean.mes == 1 != eduNotice_choseClass_list_groupCheckbox.isChecked()) {
                    return true;
                }
            }
        }

        if (detailBean == null) {//如果是新发布
            return newClassSet != null && newClassSet.size() > 0;
        } else {
            if (newClassSet != null) {
                if (oldClassSet == null) {
                    return newClassSet.size() > 0;
                } else {
                    return !newClassSet.equals(oldClassSet);
                }
            } else {//newClassSet == null
                return oldClassSet != null && oldClassSet.size() > 0;
            }
        }
    }

    /**
     * Joins the uploaded remote paths with commas, so ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg". A
     * null or empty list gives "", and then pic_mes is sent as false. The result goes to the
     * publish or revise request depending on isNewPublish.
     */
    @Override
    public void onUploadPicturesResult(List<String> remotePath) {
        StringBuilder publishedImages = new StringBuilder();
        if (remotePath != null && remotePath.size() > 0) {
            for (String path : remotePath) {
                publishedImages.append(path).append(',');
            }
            publishedImages.deleteCharAt(publishedImages.length() - 1);
        }
        if(isNewPublish) {
            NoticePublishRequset(publishedImages.toString());
        }else{
            reviseRequest(publishedImages.toString());
        }
    }

    private boolean isPublishing = false;

    /**
     * Clears isPublishing so the user can retry, and shows nothing when errMsg is empty. Debug
     * builds show the raw message. Otherwise a non-negative index gives a picture-numbered message
     * counted from one (index 2 reports picture 3), and anything else shows the raw message.
     */
    @Override
    public void onUploadPicturesFail(int index, String errMsg) {
        isPublishing = false;
        if (!TextUtils.isEmpty(errMsg)) {
            if (EduYunClientApp.getInstance(this).isDebug()) {
                showMessage(errMsg);
            } else if (index >= 0) {
                showMessage(getString(R.string.tips_picture_index_upload_fail, index + 1));
            } else {
                showMessage(errMsg);
            }
        }
    }

    /**
     * Supplies the upload dialog with a storage directory derived from the current identity's
     * school id.
     */
    @Override
    public String getOSSDirDirectory() {
        return OSSUtil.getMessageDirectory(mIdentity.school_id);
    }

    /**
     * Minute-precision format used for the time label, PublishDate and the current time sent as
     * plan_time.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Empty means no time was picked; only the picker's confirm callback sets it.
     */
    private String PublishDate = "";

    private SelectDateTime selectTimePop;

    /**
     * Last confirmed time, passed to the picker as its starting value; it stays null until the
     * first pick.
     */
    private Date selectDate;

    /**
     * Grid adapter over the shared picture list, with one extra add cell while fewer than nine
     * pictures exist.
     */
    private class NoticePicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per picture plus the add cell, capped at nine: 4 pictures give 5 cells and
            // 9 pictures give 9.
            return Math.min(getPicCount() + 1, MAX_PHOTOS);
        }

        int getPicCount() {
            return noticePublicPicList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the recycled ImageView or creates a square center-cropped one of picSize. The add
         * cell's tag is cleared, so a later reuse for a picture always reloads.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ImageView imgView;
            if (convertView != null) {
                view = convertView;
                imgView = (ImageView) view;
            } else {
                view = imgView = new ImageView(EduNoticePublishActivity.this);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            }
            if (position == getCount() - 1 && noticePublicPicList.size() < getCount()) {
                imgView.setTag(null);
                imgView.setImageResource(R.drawable.addpicture);
            } else if (position < noticePublicPicList.size()) {
                String pic = noticePublicPicList.get(position).mPath;
                UUID uuid = noticePublicPicList.get(position).mUUID;
                boolean isPublished = noticePublicPicList.get(position).isPublished;
                Integer rotate = pathRotate.get(uuid);
                // The tag pairs the picture's UUID with its rotation from pathRotate, using 0 when
                // none is stored. The image is cleared and reloaded only when this tag differs
                // from the view's current tag, which skips redundant loads and still redraws after
                // a rotation change.
                ImageTag showTag = new ImageTag(uuid, rotate == null ? 0 : rotate);
                if (!showTag.equals(imgView.getTag())) {
                    imgView.setTag(showTag);
                    imgView.setImageDrawable(null);
                    // Local pictures are decoded from their file path; published ones are fetched
                    // by URL.
                    if (!isPublished) {
                        FileCacheForImage.DecodeBitmap(imgView, pic, new ImageTag.ImageListener(imageD, showTag));
                    } else {
                        FileCacheForImage.DownloadImage(pic, imgView, new ImageTag.ImageListener(imageD, showTag));
                    }
                }
            } else {
                imgView.setTag(null);
                imgView.setImageDrawable(imageD);
            }

            return view;
        }
    }

    /**
     * Rotation per picture UUID, written through the preview panel that shares it and read by the
     * grid when it builds each cell's tag.
     */
    final Map<UUID, Integer> pathRotate = new HashMap<>();

    private EditText custom_name;
}
