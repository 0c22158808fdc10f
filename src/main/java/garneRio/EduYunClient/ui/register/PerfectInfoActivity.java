/*
 * Profile completion screen, reached either right after registration or by a logged-in user; the
 * boolean "login" extra selects which. In login mode the uid, gender and avatar come from
 * BaseData; otherwise the uid, phone and password come from the registration extras. The avatar is
 * uploaded as soon as it is captured, picked or cropped, separately from submitting. The nickname
 * and gender are validated and sent together over TcpClient, and tcpListener handles the reply.
 * After a successful save, a logged-in user reloads user data and goes home, while a new user is
 * logged in with the stored phone and password and logon decides where to go.
 */
package garneRio.EduYunClient.ui.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.SelectGender;
import garneRio.EduYunClient.support.dialog.SelectHeadPanel;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.CircleImageView;

//完善信息--注册后进入或已登录用户进入
public class PerfectInfoActivity extends BaseTitleActivity implements Net_login.onLoginListener {
    SelectHeadPanel selectAvatarPanel;
    SelectGender selectGender;
    private String avatarPath;
    private EditText nickNameEdit;
    private CircleImageView avatar;
    private TextView genderText;
    /**
     * True for a user who is already logged in. It selects where the data comes from, what follows
     * a successful save, and how back behaves.
     */
    private boolean isLogin;
    private long uid;
    private String phone,pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefectinfo);
        initDataFromIntent();
        init();
    }

    private void initDataFromIntent(){
        Intent intent = getIntent();
        isLogin = intent.getBooleanExtra("login",false);
        if(isLogin){
            BaseData baseData = BaseData.getInstance(this);
            uid = baseData.uid;
            gender = baseData.gender;
            // avatar is looked up here because this runs before init, so the current thumbnail can
            // be shown at once; init looks it up again.
            avatar = findViewById(R.id.info_head);
            FileCacheForImage.DisplayImage(baseData.img_thumbnail,avatar,new FileCacheForImage.Options());
        } else {
            // uid falls back to 0 when the "res" extra is absent.
            uid = intent.getLongExtra("res", 0);
            phone = intent.getStringExtra("phone");
            pwd = intent.getStringExtra("pwd");
        }
    }

    /**
     * The nickname is trimmed first, so whitespace alone counts as empty. A single character such
     * as "A" is rejected as too short, while "Al" passes. A gender still at its initial 2 means
     * none has been chosen.
     */
    private void perfectInfo(){
        String nickName = nickNameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(nickName)){
            showMessage(R.string.tips_nick_can_not_null);
            return;
        }
        if(nickName.length() == 1){
            showMessage(R.string.tips_nick_set_short);
            return;
        }
        if(gender == 2){
            showMessage(R.string.please_select_gender);
            return;
        }
        requestPerfectInfo(nickName);
    }

    private void requestPerfectInfo(String nickName){
        try{
            JSONObject object = new JSONObject();
            object.put("nick_name",nickName);
            object.put("gender",gender);
            object.put("uid",uid);
            // The loading indicator stays up until tcpListener, or a callback started from it,
            // dismisses it.
            showLoad();
            // The 36 here matches the subcommand checked in tcpListener, which ignores results
            // carrying any other subcommand.
            new TcpClient(this, 3, 36,object.toString(),tcpListener).start();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void init(){
        selectAvatarPanel = new SelectHeadPanel(this);
        avatar = findViewById(R.id.info_head);
        genderText = findViewById(R.id.info_gendel);
        MyTextUtils.setTextGender(genderText,gender);
        nickNameEdit = findViewById(R.id.info_nick);
        nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The hint is cleared while the field has focus and restored when it loses focus.
                if(b){
                    nickNameEdit.setHint("");
                } else {
                    nickNameEdit.setHint(R.string.click_enter_nick_name);
                }
            }
        });
        findViewById(R.id.register_complete).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.register_info_avatar).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.register_info_nick_name).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.register_info_gender).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.register_complete:
                        //完成
                        perfectInfo();
                        break;
                    case R.id.register_info_avatar:
                        showAvatarSelectPanel();
                        break;
                    case R.id.register_info_nick_name:
                        checkNickNameFocus();
                        break;
                    case R.id.register_info_gender:
                        showGenderSelectPanel();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * If the nickname row itself holds focus, that focus is cleared and the row made non-focusable
     * so the EditText can take focus. The cursor is then placed after the last character, or at 0
     * when there is no text.
     */
    private void checkNickNameFocus(){
        if(findViewById(R.id.register_info_nick_name).hasFocus()){
            findViewById(R.id.register_info_nick_name).clearFocus();
            findViewById(R.id.register_info_nick_name).setFocusable(false);
            findViewById(R.id.register_info_nick_name).setFocusableInTouchMode(false);
        }
        nickNameEdit.requestFocus();
        nickNameEdit.setSelection(nickNameEdit.getText() != null ? nickNameEdit.getText().length() : 0);
    }

    private void showAvatarSelectPanel(){
        // A fresh camera output path is stored before the panel opens, so the camera branch of
        // onActivityResult knows which file to crop or upload.
        avatarPath = FilePathUtil.getCameraPath();
        selectAvatarPanel.show(this,avatarPath);
    }

    /**
     * 2 marks "no gender chosen", which perfectInfo rejects. The login path overwrites it from
     * BaseData, and the gender dialog overwrites it with the selection.
     */
    int gender = 2;
    private void showGenderSelectPanel(){
        if(selectGender == null){
            selectGender = new SelectGender(this);
        }
        selectGender.selectGender(new SelectGender.onSelectGender() {
            @Override
            public void onSelected(int genderRadio) {
                gender = genderRadio;
                MyTextUtils.setTextGender(genderText,genderRadio);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving avatarPath and the shown avatar as they
        // were.
        if (resultCode == RESULT_OK){
            if(requestCode == 27313){
                //camera
                if(selectAvatarPanel.needCrop(avatarPath)) {
                    cropPicture(avatarPath);
                } else{
                    uploadAvatar();
                }
            } else if (requestCode == 27314) {
                //select from albume
                Uri uri = data.getData();
                // The album result arrives as a Uri. Its absolute path is used for the crop check,
                // while the crop itself is started from the Uri.
                avatarPath = UriUtil.getImageAbsolutePath(this, uri);
                if(selectAvatarPanel.needCrop(avatarPath)){
                    cropPicture(uri);
                } else {
                    uploadAvatar();
                }
            } else if (requestCode == 27315) {
                //crop
                uploadAvatar();
            }
        }
    }

    private void cropPicture(String picturePath){
        // The panel returns the crop output path, which replaces avatarPath so the crop branch
        // uploads the cropped file rather than the original.
        avatarPath = selectAvatarPanel.cropPicture(picturePath);
    }

    private void cropPicture(Uri uri){
        avatarPath = selectAvatarPanel.cropPicture(uri);
    }

    private void uploadAvatar(){
        // The chosen image is shown as the avatar before the upload finishes; on failure the
        // listener reverts it to the default head.
        Bitmap bitmap = FileCacheForImage.decodeStream(avatarPath,150,0);
        avatar.setImageBitmap(bitmap);
        showLoad();
        // The listener is created on the first upload and reused for later ones. An empty filename
        // in its result counts as failure.
        if(headListener == null){
            headListener = new Upload_head.onUploadListener() {
                @Override
                public void result(String filename, String msg) {
                    dismissLoad();
                    if(TextUtils.isEmpty(filename)){
                        showMessage(R.string.tips_head_upload_fail);
                        avatar.setImageResource(R.drawable.defaulthead);
                    } else {
                        showMessage(R.string.tips_head_upload_success);
                    }
                }
            };
        }
        Upload_head.upload(PerfectInfoActivity.this,uid,avatarPath,headListener);
    }

    Upload_head.onUploadListener headListener = null;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_perfect_info);
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A logged-in user is sent to the login screen instead of returning to the previous
        // screen.
        if(isLogin){
            goLoginActivity();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void logon(int result, String errorMsg) {
        dismissLoad();
        if(result == Net_login.LOGIN_SUCCESS){
            Intent intent = new Intent(PerfectInfoActivity.this,HomeFragmentActivity.class);
            startActivity(intent);
        }else{
            goLoginActivity();
        }
    }

    onTcpListener tcpListener = new onTcpListener(){
        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            int sub = tcpResult.getSubcommond();
            if (sub == 36) {
                if(tcpResult.isSuccessed()) {
                    // Cases 0 and 2 dismiss the loading indicator at once. Case 1 leaves it up
                    // until the user-data request or the login finishes.
                    int result = Integer.valueOf(tcpResult.getContent());
                    switch (result) {
                        case 0:
                            //用户不存在
                            dismissLoad();
                            showMessage(R.string.tips_user_not_exist);
                            break;
                        case 1:
                            //成功
                            toastSaveSuccess();
                            if(isLogin){
                                // The saved profile is reloaded before the home screen opens. If
                                // reloading fails, the indicator is dismissed and the user stays
                                // on this screen.
                                NetworkRequest.requestUserData(PerfectInfoActivity.this, uid, new OnRequestListener() {
                                    @Override
                                    public void onResult(boolean isSuccess, String msg) {
                                        dismissLoad();
                                        if(isSuccess){
                                            Intent intent = new Intent(PerfectInfoActivity.this,HomeFragmentActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }else{
                                Net_login net_login = new Net_login(PerfectInfoActivity.this);
                                // The password is hashed with EduYunClientApp.MD5Encrypt before
                                // logging in. This activity implements Net_login.onLoginListener,
                                // and its logon handles the login result.
                                net_login.beginLogin(phone, EduYunClientApp.MD5Encrypt(pwd));
                            }
                            break;
                        case 2:
                            //失败
                            dismissLoad();
                            toastSaveFail();
                            break;
                    }
                } else {
                    //请求失败
                    dismissLoad();
                    // When the request itself failed, the result content is shown as the message.
                    showMessage(tcpResult.getContent());
                }
            }
        }
    };
}
