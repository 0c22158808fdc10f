/*
 * Screen for creating a new photo album or editing an existing one, chosen by edit_type in the
 * IntentData_album_editalbum extra (1 opens it in edit mode). onCreate reads the extra, builds the
 * form and, when editing, preloads it. The three radio groups keep the ints radio_upload,
 * radio_reprint and radio_visible in step with the checked buttons. The save button checks the
 * name and sends a JSON request through mHostInterface.startTcp with subcommand 1 (create) or 3
 * (edit), and the shared creatandedit_album_listener tells the two replies apart by subcommand.
 * Back and the left title button compare the form with its starting values and ask for
 * confirmation before dropping changes.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class Album_activity_new extends BaseTitleActivity {
    /**
     * Extra key for the IntentData_album_editalbum. onCreate and every later method read the
     * object stored under this key, so the caller must supply it.
     */
    public static final String INTENT_DATA_EDITALBUM = "IntentData_EditAlbum";

    private EditText album_content;

    private RadioGroup mRg_Upload;
    private RadioButton mAllow_Upload;
    private RadioButton mNotallow_Upload;
    private int radio_upload = 1;//1允许，0不允许

    private RadioGroup mRg_Reprint;
    private RadioButton mAllow_Reprint;
    private RadioButton mNotallow_Reprint;
    /**
     * 1 allows reprinting and 0 forbids it, the same coding as radio_upload; it is sent as
     * allow_all_republish.
     */
    private int radio_reprint = 1;

    private RadioGroup mRg_Visible;
    private RadioButton mAll_visible;
    private RadioButton mFolkandpal_visible;
    private RadioButton mOneself_visible;
    private int radio_visible = 2;//2全班所有人可见；1家长老师可见；0自己可见

    private EditText et_album_name;

    /**
     * Launch parameters: mode, album type, ids and the original values used both to preload the
     * form and to detect unsaved edits.
     */
    private IntentData_album_editalbum intentData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_album);
        // Must run before initUI, which reads intentData.album_type to choose which option rows to
        // show.
        getIntentData();
        initUI();
        if (intentData.edit_type == 1) {
            setTitleMiddle(R.string.edit_album);
            // Runs after initUI so the views exist and the radio group listeners are already
            // attached; the setChecked calls in initData then carry the stored choices into the
            // radio_* fields.
            initData();
        } else {
            setTitleMiddle(R.string.create_new_album);
        }
    }

    public void getIntentData() {
        intentData = (IntentData_album_editalbum) getIntent().getSerializableExtra(INTENT_DATA_EDITALBUM);

    }

    private void initData() {
        et_album_name.setText(intentData.album_name);
        // The remark may arrive as the literal text "null", and is then left blank; setBack
        // applies the same rule when comparing.
        if (!TextUtils.isEmpty(intentData.album_remark) && !intentData.album_remark.equals("null")) {
            album_content.setText(intentData.album_remark);
        }
        if (intentData.album_all_republish == 1) {
            mAllow_Reprint.setChecked(true);
            mNotallow_Reprint.setChecked(false);
        } else {
            mAllow_Reprint.setChecked(false);
            mNotallow_Reprint.setChecked(true);
        }
        if (intentData.album_all_upload == 1) {
            mAllow_Upload.setChecked(true);
            mNotallow_Upload.setChecked(false);
        } else {
            mAllow_Upload.setChecked(false);
            mNotallow_Upload.setChecked(true);
        }
        // Any visible_type other than 0 or 1 falls to the last branch, so it shows as visible to
        // the whole class (2).
        if (intentData.visible_type == 0) {
            mAll_visible.setChecked(false);
            mFolkandpal_visible.setChecked(false);
            mOneself_visible.setChecked(true);
        } else if (intentData.visible_type == 1) {
            mAll_visible.setChecked(false);
            mFolkandpal_visible.setChecked(true);
            mOneself_visible.setChecked(false);
        } else {
            mAll_visible.setChecked(true);
            mFolkandpal_visible.setChecked(false);
            mOneself_visible.setChecked(false);
        }

    }

    private void initUI() {
        et_album_name = findViewById(R.id.et_album_name);
        album_content = findViewById(R.id.album_content);
        // The remark is capped at 50 characters with tv_limitnum as its counter, and the name is
        // capped at 20; both fields then get the emoji and blank/return filters.
        InputLengthControler.config(album_content, 50, (TextView) findViewById(R.id.tv_limitnum));
        MyTextUtils.ensureInputLength(et_album_name, 20);
        MyTextUtils.wipe_Emoji(et_album_name);
        MyTextUtils.wipe_Emoji(album_content);
        Utility.wipe_BlankAndReturn(et_album_name);
        Utility.wipe_BlankAndReturn(album_content);

        mRg_Upload = findViewById(R.id.rg_Upload);
        mRg_Reprint = findViewById(R.id.rg_Reprint);
        mRg_Visible = findViewById(R.id.rg_Visible);

        mAllow_Upload = findViewById(R.id.allow_Upload);
        mNotallow_Upload = findViewById(R.id.notallow_Upload);
        mAllow_Reprint = findViewById(R.id.allow_Reprint);
        mNotallow_Reprint = findViewById(R.id.notallow_Reprint);
        mAll_visible = findViewById(R.id.all_visible);
        mFolkandpal_visible = findViewById(R.id.folkandpal_visible);
        mOneself_visible = findViewById(R.id.oneself_visible);

        // album_type 0 shows only the visibility row and 1 only the upload row, with the reprint
        // row visible in both; 2 hides all three rows, so only name and remark can be edited.
        // Other values leave the layout defaults.
        if (intentData.album_type == 0) {
            findViewById(R.id.layout_Visible).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_Upload).setVisibility(View.GONE);
        } else if (intentData.album_type == 1) {//班级
            findViewById(R.id.layout_Visible).setVisibility(View.GONE);
            findViewById(R.id.layout_Upload).setVisibility(View.VISIBLE);
        } else if (intentData.album_type == 2) {
            findViewById(R.id.layout_Reprint).setVisibility(View.GONE);
            findViewById(R.id.layout_Visible).setVisibility(View.GONE);
            findViewById(R.id.layout_Upload).setVisibility(View.GONE);
        }

        mRg_Upload.setOnCheckedChangeListener(uploadListener);
        mRg_Reprint.setOnCheckedChangeListener(reprintListener);
        mRg_Visible.setOnCheckedChangeListener(visibleListener);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickLeft() {
        setBack();
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    private void setBack() {
        // In create mode the screen closes at once only if both texts are empty and every choice
        // still holds its default (upload 1, reprint 1, visible 2). For example, typing only a
        // remark brings up the confirm dialog.
        if (intentData.edit_type == 0) {
            if (TextUtils.isEmpty(et_album_name.getText().toString()) && TextUtils.isEmpty(album_content.getText().toString())
                    && radio_upload != 0 && radio_reprint != 0 && radio_visible == 2) {
                finish();
            } else {
                CommonDialog.Build(Album_activity_new.this).setMessage(getString(R.string.tips_is_editing_sure_back))
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }).showconfirm();
            }
        } else if (intentData.edit_type == 1) {
            // In edit mode the form counts as unchanged when the name, the remark (with empty or
            // "null" read as "") and the three choices equal the values passed in. The texts are
            // compared untrimmed, so an added trailing space counts as an edit.
            if (et_album_name.getText().toString().equals(intentData.album_name) && album_content.getText().toString().equals(TextUtils.isEmpty(intentData.album_remark) || intentData.album_remark.equals("null") ? "" : intentData.album_remark)
                    && radio_upload == intentData.album_all_upload && radio_reprint == intentData.album_all_republish
                    && radio_visible == intentData.visible_type) {
                finish();
            } else {
                CommonDialog.Build(Album_activity_new.this).setMessage(getString(R.string.tips_is_editing_sure_back))
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }).showconfirm();
            }
        }
    }

    @Override
    public void onClickRight() {
        // The name is checked after trimming, so a name of only spaces is rejected and no request
        // is sent.
        if (TextUtils.isEmpty(et_album_name.getText().toString().trim())) {
            showMessage(R.string.tips_album_name_not_null);
            return;
        }
        if (intentData.edit_type == 0) {
            creatAlbum();
        } else {
            editAlbum();
        }
    }

    /**
     * allow_Upload maps to 1 and any other checked id maps to 0.
     */
    RadioGroup.OnCheckedChangeListener uploadListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.allow_Upload) {
                radio_upload = 1;
            } else {
                radio_upload = 0;
            }
        }
    };
    RadioGroup.OnCheckedChangeListener reprintListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.allow_Reprint) {
                radio_reprint = 1;
            } else {
                radio_reprint = 0;
            }
        }
    };
    /**
     * all_visible gives 2, folkandpal_visible gives 1 and anything else gives 0; these are the
     * codes sent as view_range.
     */
    RadioGroup.OnCheckedChangeListener visibleListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.all_visible) {
                radio_visible = 2;
            } else if (checkedId == R.id.folkandpal_visible) {
                radio_visible = 1;
            } else {
                radio_visible = 0;
            }
        }
    };

    public void creatAlbum() {
        // Local copy of the album, handed to startTcp as the extend object. The listener gets it
        // back from result.getExtend() and fills in the server id, so id stays 0 until the reply
        // arrives.
        PhotoAlbumEntity photoAlbum = new PhotoAlbumEntity();
        photoAlbum.id = 0;
        photoAlbum.albumType = intentData.album_type;
        photoAlbum.albumName = et_album_name.getText().toString().trim();
        photoAlbum.creatorName = BaseData.getInstance(Album_activity_new.this).nick_name;
        photoAlbum.describe = album_content.getText().toString().trim();
        photoAlbum.reprintAuthority = radio_reprint;
        photoAlbum.creatorId = BaseData.getInstance(Album_activity_new.this).uid;
        photoAlbum.visualRange = radio_visible;
        photoAlbum.uploadAuthority = radio_upload;
        // For album_type 0 classId is 0; for any other type it is taken from intentData.album_id.
        photoAlbum.classId = photoAlbum.albumType != 0?intentData.album_id:0;
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("album_type", intentData.album_type);
            jsonobject.put("name", et_album_name.getText().toString().trim());
            jsonobject.put("remark", album_content.getText().toString().trim());
            jsonobject.put("allow_all_republish", radio_reprint);
            jsonobject.put("uid", BaseData.getInstance(Album_activity_new.this).uid);
            // Types 0 and 2 send view_range. Any other type sends class_id (from album_id) and
            // allow_all_upload instead.
            if (intentData.album_type == 0 || intentData.album_type == 2) {
                jsonobject.put("view_range", radio_visible);
            } else {
                jsonobject.put("class_id", intentData.album_id);
                jsonobject.put("allow_all_upload", radio_upload);
            }
            showLoad();
            // Subcommand 1 routes the reply into the create branch of creatandedit_album_listener.
            mHostInterface.startTcp(Album_activity_new.this, 23, 1, jsonobject.toString(), photoAlbum, creatandedit_album_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void editAlbum() {
        try {
            JSONObject jsonobject = new JSONObject();
            //此处应提交相册Id
            jsonobject.put("album_id", intentData.album_id);
            jsonobject.put("name", et_album_name.getText().toString().trim());
            jsonobject.put("remark", album_content.getText().toString().trim());
            jsonobject.put("allow_all_republish", radio_reprint);
            jsonobject.put("uid", BaseData.getInstance(Album_activity_new.this).uid);
            if (intentData.album_type == 0 || intentData.album_type == 2) {
                jsonobject.put("view_range", radio_visible);
                // For types 0 and 2, class_id is sent explicitly as 0. For class albums it is the
                // album's class.
                jsonobject.put("class_id", 0);
            } else {
                jsonobject.put("class_id", intentData.class_id);
                jsonobject.put("allow_all_upload", radio_upload);
            }
            showLoad();
            // Subcommand 3 routes the reply to the edit branch. No extend object is passed, since
            // that branch only reads the result code.
            mHostInterface.startTcp(Album_activity_new.this, 23, 3, jsonobject.toString(), creatandedit_album_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener creatandedit_album_listener = new onTcpListener() {
        @Override
        public void onResult(Context c, TcpResult result) {
            // The loading indicator from showLoad is closed first so it goes away on every
            // outcome. On a transport failure the returned content is shown as the message.
            dismissLoad();
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
                return;
            }
            if (result.getSubcommond() == 1) {
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    // getInt throws if result is missing or not numeric. The catch below then
                    // swallows it, and the screen stays open with no message.
                    int res = json.getInt("result");
                    switch (res) {
                        case 0:
                            showMessage(R.string.tips_create_fail);
                            break;
                        case -1:
                            showMessage(R.string.tips_album_create_fail_name_repeat);
                            break;
                        case 1:
                            showMessage(R.string.tips_create_album_success);
                            PhotoAlbumEntity photoAlbum = (PhotoAlbumEntity) result.getExtend();
                            photoAlbum.isIllegal = 1;
                            photoAlbum.isCoverIllegal = 1;
                            // optInt yields 0 when album_id is absent; for example, the reply
                            // {"result":1} just closes the screen without storing or opening the
                            // album.
                            int album_id = json.optInt("album_id");
                            if (album_id == 0) {
                                finish();
                                return;
                            }
                            if (photoAlbum != null) {
                                photoAlbum.id = album_id;
                                // With Utility.PAGE set, the new id goes back to the caller as
                                // intent_data_album_id with RESULT_OK. Otherwise the album is
                                // saved to the local database and its photo browser opens.
                                if (Utility.PAGE) {//在发布页添加了相册
                                    Intent intent = new Intent();
                                    intent.putExtra("intent_data_album_id", photoAlbum.id);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {//在相册页添加了相册
                                    AlbumDBDataCenter.insertOrUpdateAlbumEntities(Album_activity_new.this, photoAlbum);
                                    //点击获取自己新建的相册，跳转到相册浏览页面
                                    IntentData_album_photoBrowseActivity albm = new IntentData_album_photoBrowseActivity();
                                    albm.albumId = album_id;
                                    albm.albumType = photoAlbum.albumType;
                                    albm.identity = 0;
                                    albm.classId = photoAlbum.classId;
                                    // The browser's permission flags come from the form: reprint 1
                                    // allows producing pictures and upload 1 allows uploads.
                                    albm.canProducePicture = radio_reprint == 1;
                                    albm.targetUid = photoAlbum.creatorId;
                                    albm.canUploadPicture = radio_upload == 1;

                                    Intent intent = new Intent(Album_activity_new.this, Album_activity_photoBrowse.class);
                                    intent.putExtra("IntentData", albm);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                finish();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (result.getSubcommond() == 3) {
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    // optInt turns a missing result into 0, so such a reply shows the edit-fail
                    // message. Code 1 closes the screen with no toast, and codes other than 0, -1,
                    // 1, 2 and 3 do nothing.
                    int res = json.optInt("result");
                    switch (res) {
                        case 0:
                            showMessage(R.string.tips_album_edit_fail);
                            break;
                        case -1:
                            showMessage(R.string.tips_album_edit_fail_name_repeat);
                            break;
                        case 1:
                            finish();
                            break;
                        case 2:
                            showMessage(R.string.tips_album_not_exist);
                            break;
                        case 3:
                            showMessage(R.string.edit_album_no_power);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
