/*
 * Shows a form for adding a new child profile or for viewing and then editing an existing one; a
 * uid_child of 0 on the bean from the intent selects the add path. For an existing child,
 * childmark keeps the saved values while child collects edits, so a cancel restores from childmark
 * and a save compares the two to decide whether a profile request is needed. Saving builds a JSON
 * request and sends it through mHostInterface.startTcp; on success, a pending head image path in
 * headpathString is then sent through Upload_head, and that upload's callback closes the screen.
 * The head image comes from the album, the camera or a crop step through onActivityResult, and
 * DeviceDBUtil child-list results refresh the shown address.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.dialog.SelectGender;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.HeadPortraitUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.base.TitleBar;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.EditTextWithIcon;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Each implemented interface delivers one callback: comfirm for a chosen date, result(String,
 * String) for the head upload, onSelected for a chosen gender and result(List, String) for the
 * child list.
 */
public class ChildOprateActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm, Upload_head.onUploadListener, SelectGender.onSelectGender, DeviceDBUtil.onGetChildrenListener {
    private TextView idText;
    private CircleImageView userhead;
    private EditTextWithIcon nameEdit;
    private EditTextWithIcon nickEdit;
    private TextView dateText;
    private TextView genderText;
    /**
     * child holds the working values being edited; childmark is a copy of the bean as received and
     * stays null when adding a new child.
     */
    private ChildBean child;
    private ChildBean childmark;
    private LinearLayout focuslayout;
    private RelativeLayout datelayout;
    private View leftBack;
    private TextView leftText;
    private Drawable defaultHead;

    /**
     * Request codes are passed to startActivityForResult or HeadPortraitUtil and matched again in
     * onActivityResult.
     */
    private final short REQUEST_CODE_PWD = 2;
    private final short REQUEST_CODE_CAMERA = 3;
    private final short REQUEST_CODE_PICK = 4;
    private final short REQUEST_CODE_CROP = 5;

    private int blackTextColor;
    private int greyTextColor;
    private RelativeLayout phonelayout;
    private RelativeLayout addrlayout;
    private TextView addrText;
    private TextView pwdText;
    /**
     * Only meaningful for an existing child: false shows read-only fields with an Edit button,
     * true enables them with Save and Cancel. A new child's fields are enabled directly in
     * initValue.
     */
    private boolean bEdit = false;
    private LinearLayout setlayout;

    private TextView tv_realname;

    SelectGender genderSelect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the "love" extra a blank bean is used and childmark is left null, which makes
        // setvalue return without filling anything.
        child = getIntent().getParcelableExtra("love");
        if (child == null) {
            child = new ChildBean();
        } else {
            childmark = new ChildBean(child);
        }
        setContentView(R.layout.activity_child_operate_new);
        init();
        // The head option dialog is built once here and reused on every head tap.
        selectHeadPanel = new HeadPanel();
        // Registers for child-list results, delivered to result(List, String); onDestroy removes
        // it again.
        DeviceDBUtil.addChildrenListener(this);
    }

    /**
     * Set when the address web page is opened, so the next onResume requests the child list once
     * and result(List, String) refreshes the address text.
     */
    boolean updateAddr = false;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request so that later resumes do not repeat it.
        if (updateAddr) {
            updateAddr = false;
            DeviceDBUtil.requestChildren(this);
        }
    }

    @Override
    public void onDestroy() {
        DeviceDBUtil.removeChildrenListener(this);
        // needUpdate is set only after a successful add or save, so the child list is requested
        // again only when something was stored; the listener has already been removed at this
        // point.
        if (needUpdate) {
            DeviceDBUtil.requestChildren(this);
        }
        super.onDestroy();
    }

    private void init() {
        Resources resources = getResources();
        defaultHead = resources.getDrawable(R.drawable.care_default_head);
        blackTextColor = resources.getColor(R.color.common_text_black_color);
        greyTextColor = resources.getColor(R.color.app_text_color_hint);
        tv_realname = findViewById(R.id.tv_realname);
        focuslayout = findViewById(R.id.focus_layout);
        idText = findViewById(R.id.user_id);
        userhead = findViewById(R.id.user_head);
        // The same click listener serves the head, gender, date, phone, password and address
        // views; the id switch in getUnDoubleClickListener picks the action.
        userhead.setOnClickListener(mUnDoubleClickListener);
        nameEdit = findViewById(R.id.user_real_name);
        nameEdit.setFocusHideHint(false);
        nickEdit = findViewById(R.id.user_nick_name);
        nickEdit.setFocusHideHint(false);
        genderText = findViewById(R.id.user_gender);
        genderText.setOnClickListener(mUnDoubleClickListener);
        dateText = findViewById(R.id.user_date);
        datelayout = findViewById(R.id.user_date_panner);
        datelayout.setOnClickListener(mUnDoubleClickListener);
        setlayout = findViewById(R.id.child_set_layout);
        addrlayout = findViewById(R.id.child_addr_layout);
        phonelayout = findViewById(R.id.child_phone_layout);
        addrlayout.setOnClickListener(mUnDoubleClickListener);
        phonelayout.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.child_pwd_layout).setOnClickListener(mUnDoubleClickListener);
        addrText = findViewById(R.id.child_addr);
        pwdText = findViewById(R.id.child_pwd);
        // initValue reads these views and the colours above, so it must run after all of them are
        // assigned.
        initValue();
    }

    private void initValue() {
        // A uid_child of 0 marks a child not yet stored, so the form starts fully editable with
        // Save on the right, the address and phone section hidden and the default head shown.
        if (child.uid_child == 0) {
            idText.setVisibility(View.GONE);
            tv_realname.setText(R.string.str_real_name);
            nickEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            genderText.setEnabled(true);
            datelayout.setEnabled(true);
            setTitleRight(R.string.str_save);
            setTitleLeft(leftBack);
            setlayout.setVisibility(View.GONE);
            pwdText.setText(R.string.set_login_pwd);
            userhead.setImageDrawable(defaultHead);
        } else {
            idText.setVisibility(View.VISIBLE);
            idText.setText(getString(R.string.app_id_c, child.uid_child));
            // An existing child starts read-only: bEdit is false here, so updateEdit disables the
            // fields and shows Edit.
            updateEdit();
            setvalue(true);
            pwdText.setText(R.string.modify_login_pwd);
            addrText.setText(child.address);
        }
    }

    /**
     * Fills the views from childmark, the saved values, not from child. With clearHead false the
     * head image is left as it is, so a newly chosen picture stays visible while leaving edit
     * mode.
     */
    private void setvalue(boolean clearHead) {
        if (childmark == null) {
            return;
        }
        nameEdit.setText(childmark.real_name);
        nickEdit.setText(childmark.nick_name);
        // For example gender 1 shows the man label, 0 the woman label, and any other value such as
        // -1 leaves the field blank.
        switch (childmark.gender) {
            case 1:
                genderText.setText(R.string.str_gender_man);
                break;
            case 0:
                genderText.setText(R.string.str_gender_woman);
                break;
            default:
                genderText.setText(null);
                break;
        }
        dateText.setText(MyDateUtils.formatDate(childmark.getBirth()));
        if (!clearHead) {
            return;
        }
        if (TextUtils.isEmpty(childmark.img_thumbnail)) {
            userhead.setTag(null);
            userhead.setImageDrawable(defaultHead);
        } else {
            // The tag records which image the view currently shows; when it already equals the
            // saved thumbnail the second load is skipped.
            String tag = (String) userhead.getTag();
            if (!childmark.img_thumbnail.equals(tag)) {
                userhead.setTag(childmark.img_thumbnail);
                FileCacheForImage.Options options = new FileCacheForImage.Options(defaultHead);
                FileCacheForImage.DisplayImage(childmark.img_thumbnail, userhead, options);
            }
        }
    }

    @Override
    public void initTitle() {
        // The title follows the same rule as initValue: uid_child 0 means adding.
        if (child.uid_child == 0) {
            setTitleMiddle(R.string.add_care_person);
        } else {
            setTitleMiddle(R.string.care_person_detail);
        }
        // updateEdit swaps these two as the left title view: the back view in view mode, a Cancel
        // text in edit mode.
        leftBack = mHostInterface.getDefauleBackView();
        leftText = TitleBar.newSecondaryTitleTextView(this);
        leftText.setText(R.string.str_cancel);
    }

    @Override
    public void onBackPressed() {
        // Routing the back key through onClickLeft means that in edit mode it cancels the edits
        // instead of leaving the screen.
        onClickLeft();
    }

    @Override
    public void onClickLeft() {
        if (bEdit) {
            cancelEdit(true);
        } else {
            super.onClickLeft();
        }
    }

    /**
     * Reverts an edit session. Birth and gender are copied back because comfirm and onSelected
     * write them into child immediately, while the names only need their views reset by setvalue.
     * clearHead true also drops a pending head picture.
     */
    private void cancelEdit(boolean clearHead) {
        focuslayout.requestFocus();
        bEdit = false;
        // childmark is non-null here, since bEdit only becomes true for an existing child.
        child.birth = childmark.birth;
        child.gender = childmark.gender;
        if (clearHead) headpathString = null;
        updateEdit();
        setvalue(clearHead);
    }

    @Override
    public void onClickRight() {
        // For an existing child the first tap on the right button only enters edit mode; the next
        // tap saves.
        if (child.uid_child != 0 && !bEdit) {
            bEdit = true;
            updateEdit();
            return;
        }
        child.nick_name = nickEdit.getText().toString().trim();
        // An empty nick name stops the save with a message; the real name may stay empty.
        if (TextUtils.isEmpty(child.nick_name)) {
            showMessage(R.string.tips_please_input_nick);
            return;
        }
        // The real name field is disabled when is_in_class is nonzero, and the saved value is kept
        // so it cannot change through this form.
        if (nameEdit.isEnabled()) {
            child.real_name = nameEdit.getText().toString().trim();
        } else {
            child.real_name = childmark.real_name;
        }

        if (child.uid_child == 0) {
            // A new child needs the password returned by SetPwdActivity under REQUEST_CODE_PWD.
            if (TextUtils.isEmpty(pwd)) {
                showMessage(R.string.set_login_pwd_please);
                return;
            }
            addLovePerson();
        } else {
            // only send the profile when something changed; otherwise just upload a new head if any
            boolean bUpdate = true;
            // bUpdate stays true if any of the four fields differs. For example, when only the
            // head picture changed, all four match, bUpdate becomes false and only the image is
            // uploaded.
            if (child.real_name.equals(childmark.real_name)) {
                if (child.nick_name.equals(childmark.nick_name)) {
                    if (child.gender == childmark.gender) {
                        if (child.birth == childmark.birth) {
                            bUpdate = false;
                        }
                    }
                }
            }
            if (bUpdate) {
                editChild();
            } else {
                if (TextUtils.isEmpty(headpathString)) {
                    // Nothing changed and no new picture, so the screen reports success and closes
                    // without a request.
                    toastSaveSuccess();
                    finish();
                } else {
                    // Leaves edit mode with clearHead false so headpathString and the new picture
                    // survive for upload to read.
                    cancelEdit(false);
                    showLoad();
                    upload(child.uid_child);
                }
            }
        }
    }

    private void updateEdit() {
        nickEdit.setEnabled(bEdit);
        // The real name is editable only while editing and only when is_in_class is 0; in edit
        // mode a locked name is drawn in the hint grey.
        nameEdit.setEnabled(child.is_in_class == 0 && bEdit);
        genderText.setEnabled(bEdit);
        datelayout.setEnabled(bEdit);
        if (bEdit) {
            nameEdit.setTextColor(nameEdit.isEnabled() ? blackTextColor : greyTextColor);
            setTitleRight(R.string.str_save);
            setTitleLeft(leftText);
        } else {
            nameEdit.setTextColor(blackTextColor);
            setTitleLeft(leftBack);
            setTitleRight(getString(R.string.str_edit));
        }
    }

    /**
     * Sends the changed profile for an existing child. On res 1 it either closes or continues with
     * the head upload, whose callback then closes the screen; any other res shows the server's
     * reason.
     */
    private void editChild() {
        try {
            showLoad();
            JSONObject jsonObject = new JSONObject();
            BaseData baseData = BaseData.getInstance(this);
            jsonObject.put("uid", baseData.uid);
            jsonObject.put("uid_child", child.uid_child);
            jsonObject.put("real_name", child.real_name);
            jsonObject.put("nick_name", child.nick_name);
            jsonObject.put("gender", child.gender);
            Date birth = child.getBirth();
            if (birth != null) {
                try {
                    // The birth date is formatted with format_date_3 and parsed as an integer; if
                    // that text is not numeric, and also when there is no birth date, 0 is sent.
                    int day = Integer.parseInt(MyDateUtils.format_date_3().format(birth));
                    jsonObject.put("birth", day);
                } catch (Exception e) {
                    jsonObject.put("birth", 0);
                }
            } else {
                jsonObject.put("birth", 0);
            }
            // The fixed numeric arguments and the JSON text are passed to the host's TCP call
            // unchanged; onResult handles the reply.
            mHostInterface.startTcp(this, 3, 47, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            switch (jsonObject.optInt("res")) {
                                case 1:
                                    if (TextUtils.isEmpty(headpathString)) {
                                        toastSaveSuccess();
                                        finish();
                                        // Setting needUpdate makes onDestroy request the child
                                        // list again after the successful save.
                                        if (!needUpdate) {
                                            needUpdate = true;
                                        }
                                    } else {
                                        // childmark is updated before cancelEdit(false), so
                                        // setvalue shows the new values and a later cancel does
                                        // not revert to the old ones.
                                        childmark.real_name = child.real_name;
                                        childmark.nick_name = child.nick_name;
                                        childmark.birth = child.birth;
                                        childmark.gender = child.gender;
                                        cancelEdit(false);
                                        upload(child.uid_child);
                                    }
                                    break;
                                default:
                                    dismissLoad();
                                    // Uses the server's reason text when present, otherwise a
                                    // generic save failure message.
                                    String string = jsonObject.isNull("reason") ? getString(R.string.str_save_fail) : jsonObject.getString("reason");
                                    showMessage(string);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new child, sending the real name under child_name, the password hashed through
     * MD5Encrypt and an empty short_abc.
     */
    private void addLovePerson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("child_name", child.real_name);
            jsonObject.put("nick_name", child.nick_name);
            int day = 0;
            Date birth = child.getBirth();
            if (birth != null) {
                try {
                    // day stays 0 when birth is null or the formatted date is not numeric.
                    day = Integer.parseInt(MyDateUtils.format_date_3().format(birth));
                } catch (Exception e) {
                }
            }
            jsonObject.put("birth", day);
            jsonObject.put("gender", child.gender);
            jsonObject.put("pwd", mHostInterface.MD5Encrypt(pwd));
            jsonObject.put("short_abc", "");
            showLoad();
            mHostInterface.startTcp(this, 7, 38, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            switch (jsonObject.optInt("res")) {
                                case 1:
                                    // needUpdate is set before either branch, so both the direct
                                    // finish and the upload path lead onDestroy to request the
                                    // child list again.
                                    if (!needUpdate) {
                                        needUpdate = true;
                                    }
                                    if (TextUtils.isEmpty(headpathString)) {
                                        dismissLoad();
                                        showMessage(R.string.tips_add_success);
                                        finish();
                                    } else {
                                        // The new child's id from the reply is the target of the
                                        // head upload; child.uid_child is still 0, so the upload
                                        // callback then reports success and closes.
                                        long id = jsonObject.optLong("uid_child");
                                        upload(id);
                                    }
                                    break;
                                default:
                                    dismissLoad();
                                    showMessage(R.string.tips_add_fail);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result changes nothing, including any previous headpathString.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_CODE_PWD:
                if (data != null) {
                    pwd = data.getStringExtra("pwd");
                }
                break;
            case REQUEST_CODE_PICK:
                Uri uri = data.getData();
                // The picked image's file path is resolved from its Uri. If it needs cropping,
                // cropPicture replaces headpathString with the crop output, and the picture is
                // shown when REQUEST_CODE_CROP returns.
                headpathString = UriUtil.getImageAbsolutePath(this, uri);
                if (HeadPortraitUtil.needCrop(headpathString)) {
                    cropPicture(uri);
                } else
                    showHead();
                break;
            case REQUEST_CODE_CAMERA:
                // The camera wrote to tempPath, which the head click sets just before the dialog
                // opens; it is cleared once taken over.
                headpathString = tempPath;
                tempPath = null;
                if (HeadPortraitUtil.needCrop(headpathString)) {
                    cropPicture(headpathString);
                } else
                    showHead();
                break;
            case REQUEST_CODE_CROP:
                // headpathString already points at the crop output chosen in cropPicture.
                showHead();
                break;
            default:
                break;
        }
    }

    private void cropPicture(String path) {
        // HeadPortraitUtil starts the crop and returns the path the result will be written to,
        // which later steps use.
        headpathString = HeadPortraitUtil.cropPicture(this, path, REQUEST_CODE_CROP);
    }

    private void cropPicture(Uri path) {
        headpathString = HeadPortraitUtil.cropPicture(this, path, REQUEST_CODE_CROP);
    }

    private void showHead() {
        // Tagging the view with the local path means a later setvalue(true) sees a different tag
        // and reloads the saved thumbnail.
        userhead.setTag(headpathString);
        FileCacheForImage.DecodeBitmap(userhead, headpathString, new FileCacheForImage.SimpleDownCaCheListener(defaultHead));
    }

    private void upload(long id) {
        // Upload_head reports back through result(String, String) on this activity.
        Upload_head.upload(this, id, headpathString, this);
    }

    SelectDateTime timeSelector;
    String headpathString;
    HeadPanel selectHeadPanel;
    String tempPath;

    /**
     * Bottom dialog for the head picture with three options by index: 0 album, 1 camera, 2 view
     * the large picture.
     */
    private class HeadPanel implements OperateDialog.OnOperateListener {
        private OperateDialog dialog;

        private HeadPanel() {
            String[] strings = new String[]{getString(R.string.select_from_the_album), getString(R.string.take_a_picture), getString(R.string.see_big_pic)};
            dialog = mHostInterface.getBottomOperateDialog(ChildOprateActivity.this, strings);
            dialog.setOnClickListener(this);
        }

        void show() {
            dialog.show(ChildOprateActivity.this);
            // Option 2 is shown only when there is a pending local picture or an existing child
            // with a server image.
            if (TextUtils.isEmpty(headpathString)) {
                if (child.uid_child == 0 || TextUtils.isEmpty(child.img)) {
                    dialog.setVisibility(2, View.GONE);
                } else {
                    dialog.setVisibility(2, View.VISIBLE);
                }
            } else {
                dialog.setVisibility(2, View.VISIBLE);
            }
        }

        @Override
        public void OnClick(int which) {
            switch (which) {
                case 0:
                    HeadPortraitUtil.action_pick(ChildOprateActivity.this, REQUEST_CODE_PICK);
                    break;
                case 1:
                    // With no camera the device-not-supported toast is shown instead of opening
                    // the capture.
                    if (Utility.getCameraNum() == 0) {
                        toastDeviceNotSupportFunction();
                    } else
                        HeadPortraitUtil.image_capture(ChildOprateActivity.this, tempPath, REQUEST_CODE_CAMERA);
                    break;
                case 2:
                    if (TextUtils.isEmpty(headpathString)) {
                        // A pending local picture takes priority; otherwise the server image is
                        // shown with its thumbnail, if any.
                        if (child.uid_child != 0 && !TextUtils.isEmpty(child.img)) {
                            mHostInterface.showPicture(ChildOprateActivity.this, child.img, child.img_thumbnail);
                        }
                    } else {
                        mHostInterface.showPicture(ChildOprateActivity.this, headpathString, null);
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
                    case R.id.user_head:
                        // A head tap does nothing for an existing child in view mode; otherwise a
                        // fresh camera path is prepared before the panel opens.
                        if (child.uid_child == 0 || bEdit) {
                            tempPath = FilePathUtil.getCameraPath();
                            selectHeadPanel.show();
                        }
                        break;
                    case R.id.user_date_panner:
                        // The date selector is created on first use and reused; the picked date
                        // returns through comfirm.
                        if (timeSelector == null)
                            timeSelector = mHostInterface.getSelectDateTime(ChildOprateActivity.this);
                        timeSelector.SelectData(getTitleBar(), child.getBirth(), ChildOprateActivity.this);
                        break;
                    case R.id.user_gender:
                        if (genderSelect == null)
                            genderSelect = new SelectGender(ChildOprateActivity.this);
                        genderSelect.selectGender(ChildOprateActivity.this);
                        break;
                    case R.id.child_phone_layout:
                        // The phone page needs a stored child id, so it does nothing while adding.
                        if (child.uid_child != 0) {
                            Intent intent = new Intent(ChildOprateActivity.this, AssociatedTelActivity.class);
                            intent.putExtra("uid_child", child.uid_child);
                            startActivity(intent);
                        }
                        break;
                    case R.id.child_pwd_layout:
                        Intent it = new Intent(ChildOprateActivity.this, SetPwdActivity.class);
                        // For a new child the password is returned to onActivityResult and sent
                        // with the add request; for an existing child SetPwdActivity receives the
                        // id instead.
                        if (child.uid_child == 0) {
                            startActivityForResult(it, REQUEST_CODE_PWD);
                        } else {
                            it.putExtra("uid_child", child.uid_child);
                            startActivity(it);
                        }
                        break;
                    case R.id.child_addr_layout:
                        ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                        // Opens the bundled address list page with the child id and type 0 in its
                        // query, plus a title-bar action that runs addAddress() in the page.
                        webIntentData.url = "file:///android_asset/mall/addresslist.html?uid=" + child.uid_child + "&type=0";
                        webIntentData.title = getString(R.string.address_list);
                        RightOper rightOper = new RightOper();
                        rightOper.rightTitle = getString(R.string.str_add);
                        rightOper.rightUrl = "addAddress()";
                        rightOper.rightOperType = 2;
                        webIntentData.rights.add(rightOper);
                        WebViewActivity.webActivity(ChildOprateActivity.this, webIntentData);
                        // Marks that the address may change, so onResume refreshes it when this
                        // screen returns.
                        updateAddr = true;
                        break;
                }
            }
        };
    }

    @Override
    public void comfirm(Date date) {
        // The date goes into child at once; cancelEdit restores it from childmark if editing is
        // cancelled.
        dateText.setText(MyDateUtils.formatDate(date));
        child.setBirth(date);
    }

    // head upload callback
    @Override
    public void result(String url, String error) {
        // For a new child the profile was already added before the upload, so the screen reports
        // success and closes whether or not the image upload worked.
        if (child.uid_child == 0) {
            showMessage(R.string.tips_add_success);
            finish();
        } else {
            dismissLoad();
            // An empty url means the upload failed: the pending picture is dropped and the saved
            // thumbnail is shown again, while the screen stays open.
            if (TextUtils.isEmpty(url)) {
                showMessage(R.string.tips_head_upload_fail);
                headpathString = null;
                userhead.setTag(childmark.img_thumbnail);
                FileCacheForImage.Options options = new FileCacheForImage.Options(defaultHead);
                FileCacheForImage.DisplayImage(childmark.img_thumbnail, userhead, options);
            } else {
                toastSaveSuccess();
                finish();
                if (!needUpdate)
                    needUpdate = true;
            }
        }
    }

    boolean needUpdate = false;
    String pwd;

    @Override
    public void onSelected(int gender) {
        MyTextUtils.setTextGender(genderText, gender);
        // The gender goes into child at once; cancelEdit restores it from childmark if editing is
        // cancelled.
        child.gender = gender;
    }

    @Override
    public void result(List<ChildBean> result, String error) {
        // A new child has no stored address, so results are ignored for it, as they are when the
        // list is null.
        if (result == null || child.uid_child == 0) {
            return;
        }
        for (ChildBean bean : result) {
            // Only the address of the entry matching this child's id is taken; other fields keep
            // the values on screen.
            if (bean.uid_child == child.uid_child) {
                child.address = bean.address;
                addrText.setText(child.address);
                break;
            }
        }
    }
}
