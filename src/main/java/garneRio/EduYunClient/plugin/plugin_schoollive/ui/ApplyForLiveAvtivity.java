/*
 * Runs a real-name verification form for applying to go live. The user enters a name and an ID
 * number, picks an ID photo, and ticks agreement to a protocol. On submit the inputs are checked
 * in order. The photo is uploaded to OSS under schoollive/idcard/ if it has not been already, and
 * the returned picture name is sent with the name and ID number in a TCP request. On res 1 the
 * cached personal-center result is marked pending, and the audit screen replaces this one.
 * headTempPath and card_picname carry the photo state between the picker result, the upload
 * callback and submit.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.PicSelectDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.WaitDailog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ApplyForLiveAvtivity extends BaseTitleActivity{
    private PicSelectDialog selectHeadPanel;
    private EditText auth_realname;
    private EditText auth_idcard;
    private ImageView img_camera;
    private ImageView img_delete;
    /**
     * Local path of the chosen ID photo; while it is empty or null, submit stops with the
     * upload-photo message.
     */
    private String headTempPath = "";
    private CheckBox ckb_read_and_aregg;
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_real_name_authentication);
        setDefaultBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_auth);
        initView();
    }

    private void initView() {
        auth_realname = (EditText) findViewById(R.id.auth_realname);
        MyTextUtils.wipe_Emoji(auth_realname);
        MyTextUtils.addInputFilter(auth_realname, new InputFilter() {
            // Each piece of typed or pasted text has ASCII and full-width punctuation and digits
            // stripped. Returning null keeps clean input as entered. For example, pasting
            // "Li3.Ming" inserts "LiMing".
            Pattern digits = Pattern.compile(
                    "[`~!@#$%\\^&\\*()\\+=|{}':;,\\[\\].<>/?！￥…（）—\\+\\|【】‘；：”“。，、？]|[0-9]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Matcher matcher = digits.matcher(source);
                if (matcher.find())
                    return matcher.replaceAll("");
                return null;
            }
        });
        auth_idcard = (EditText) findViewById(R.id.auth_idcard);
        img_camera = (ImageView) findViewById(R.id.img_camera);
        img_camera.setOnClickListener(mUnDoubleClickListener);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(mUnDoubleClickListener);
        ckb_read_and_aregg = (CheckBox) findViewById(R.id.ckb_read_and_aregg);
        findViewById(R.id.btn_authentication).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.argeement).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.btn_authentication:
                        String real_name = auth_realname.getText().toString().trim();
                        if(TextUtils.isEmpty(real_name)){
                            showMessage(R.string.hint_please_input_real_name);
                            return;
                        }
                        String idcard = auth_idcard.getText().toString().trim();
                        if(TextUtils.isEmpty(idcard)){
                            showMessage(R.string.hint_please_input_id_num);
                            return;
                        }
                        // Only the length is checked here: fewer than 18 characters is rejected,
                        // for example a 15-character entry, and no other format check is made
                        // before submit.
                        if(idcard.length() < 18){
                            showMessage(R.string.please_input_correct_id_num);
                            return;
                        }
                        if(TextUtils.isEmpty(headTempPath)){
                            showMessage(R.string.tips_upload_id_photo);
                            return;
                        }
                        if(!ckb_read_and_aregg.isChecked()){
                            showMessage(R.string.tips_agree_and_read_protocol);
                            return;
                        }
                        // A non-empty card_picname means this photo was already uploaded, for
                        // example before a failed submit, so the upload is not repeated.
                        if(TextUtils.isEmpty(card_picname)){//上传证件照，成功后提交实名信息
                            UploadHead(real_name,idcard);
                        }else {//直接提交个人信息
                            getApplyForLive(real_name,idcard);
                        }
                        break;
                    case R.id.argeement:
                        // Does nothing unless the launching intent carries a "protocol" extra;
                        // that value is opened as the URL of the web view.
                        if(TextUtils.isEmpty(getIntent().getStringExtra("protocol")))
                            return;
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = getIntent().getStringExtra("protocol");
                        data.title = getResources().getString(R.string.title_live_protocol);
                        WebViewActivity.webActivity(ApplyForLiveAvtivity.this,data);
                        break;
                    case R.id.img_camera:
                        if(selectHeadPanel == null){
                            selectHeadPanel = new PicSelectDialog(ApplyForLiveAvtivity.this);
                        }
                        // The dialog is created once and reused; its path is read back in
                        // onActivityResult when a result with code 21666 arrives.
                        selectHeadPanel.show(FilePathUtil.getCameraPath());
                        break;
                    case R.id.img_delete:
                        // Clearing both fields means the user must pick a new photo, and the next
                        // submit uploads it again.
                        headTempPath = null;
                        card_picname = null;
                        img_camera.setImageResource(R.drawable.upload);
                        img_delete.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    private String card_picname = "";
    private WaitDailog dailog;
    //上传证件照
    private void UploadHead(final String real_name , final String idcard){
        // The wait dialog is created once and reused. It shows upload progress as a percentage,
        // for example 45 shown as "45%", and is dismissed on the upload result whether it
        // succeeded or not.
        if(dailog == null){
            dailog = new WaitDailog(this);
        }
        dailog.show();
        OSSUtil.onUploadListener onUploadListener = new OSSUtil.onUploadListener() {
            @Override
            public void result(String picName, String path, String objectName) {
                dailog.dismiss();
                // An empty picture name counts as a failed upload. On success the name is kept, so
                // a retry skips the upload, and the application is sent right away.
                if(TextUtils.isEmpty(picName)){
                    showMessage(R.string.tips_id_upload_fail);
                }else{
                    card_picname = picName;
                    getApplyForLive(real_name,idcard);//在这里直接提交
                }
            }

            @Override
            public void progress(int progress, long currentSize, long totalSize) {
                dailog.setProgressBar(progress);
                dailog.setTextView(progress+"%");
            }
        };
        OSSUtil ossUtil = HostImpl.getHostInterface(this).getOSSUtil();
        String object = "schoollive/idcard/";
        // The OSS object name is derived from the local photo path and uploaded under the
        // schoollive/idcard/ prefix.
        String ossPictureName = OSSUtil.getOSSPictureName(headTempPath,false);
        ossUtil.upload_ex(object, ossPictureName, headTempPath, onUploadListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed pick leaves the current photo and its upload state untouched.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case 21666 :
                // Reads the path from the dialog. It resets card_picname so the new photo is
                // uploaded on the next submit, and decodes a preview at the ImageView's current
                // size.
                headTempPath = selectHeadPanel.getPath();
                card_picname = null;
                Bitmap bitmapCam = ImageUtils.decodeStream(headTempPath,img_camera.getWidth(),img_camera.getHeight());
                img_camera.setImageBitmap(bitmapCam);                 /* 将Bitmap设定到ImageView */
                img_delete.setVisibility(View.VISIBLE);
                break;
            case 21667:
                // This result carries a Uri in its data. The Uri is turned into an absolute file
                // path so that preview and upload can read a file, and card_picname is reset as in
                // the other branch.
                Uri originUri = intent.getData();
                headTempPath = UriUtil.getImageAbsolutePath(this, originUri);//将uri转化成文件地址
                card_picname = null;
                Bitmap bitmapGal = ImageUtils.decodeStream(headTempPath,img_camera.getWidth(),img_camera.getHeight());
                img_camera.setImageBitmap(bitmapGal);                 /* 将Bitmap设定到ImageView */
                img_delete.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void getApplyForLive(String real_name , String idcard){
        try{
            JSONObject jo = new JSONObject();
            jo.put("real_name",real_name);
            jo.put("idcard",idcard);
            // idcard_photo is the OSS picture name returned by the upload, not the local path.
            jo.put("idcard_photo",card_picname);
            showLoad();
            // The loading indicator shown above is dismissed at the top of the callback, on
            // success and failure alike.
            mHostInterface.startTcp(this,27,Sub_SchoolLive.APPLY_FOR_LIVE, jo.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context con, TcpResult tr) {
                            dismissLoad();
                            if(tr.isSuccessed()){
                                try {
                                    JSONObject jo = new JSONObject(tr.getContent());
                                    // Only res equal to 1 counts as accepted; a missing res reads
                                    // as 0 through optInt and is treated as a failure.
                                    if(jo.optInt("res") == 1){//申请成功
                                        PersonalCenterResult mPersonalCenterResult = mHostInterface.getSchoolLivePersonal();
                                        if(mPersonalCenterResult != null){
                                            // Updates the shared personal-center object in place,
                                            // so its status changes without a new request.
                                            mPersonalCenterResult.apply_status = 0;//待审核
                                        }
                                        Intent intent = new Intent(ApplyForLiveAvtivity.this,AutidingActivity.class);
                                        startActivity(intent);
                                        // finish removes this form from the back stack, so going
                                        // back from the audit screen does not return to it.
                                        finish();
                                    }else{
                                        // A server-supplied reason is shown when present;
                                        // otherwise a generic failure message is shown.
                                        if(jo.isNull("reason")){
                                            showMessage(R.string.submit_to_fail);
                                        }else{
                                            showMessage(jo.optString("reason"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }else{
                                // When the request itself did not succeed, its content text is
                                // shown to the user.
                                showMessage(tr.getContent());
                            }
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
