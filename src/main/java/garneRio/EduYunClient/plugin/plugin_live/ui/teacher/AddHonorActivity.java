/*
 * Lets the user add or edit one honor entry, made of a description and a photo, and hands the
 * result back to the calling screen. A RewardResult passed under "honor" prefills the form, shows
 * the delete controls, and shows the failure panel when audit_status is 2. Tapping the image opens
 * the PicSelect panel. Its gallery, camera or crop result comes back through onActivityResult,
 * which uploads the file with OSSUtil and, on success, stores the URL in honor_img. Saving needs
 * both a non-blank description and honor_img.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.RewardResult;
import garneRio.EduYunClient.plugin.plugin_live.utils.NetUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.PicSelect;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AddHonorActivity extends BaseTitleActivity {

    EditText mAddhonor_describe;

    TextView mAddhonor_limit;

    private ImageView mIv_add,mIv_delete;

    private LinearLayout mLl_fail;

    private TextView mTv_fail_reason;

    private Button mBtn_delete;

    /**
     * Local path of the image being uploaded. A fresh camera path is set each time the image is
     * tapped, and it is replaced by the gallery file's absolute path after a pick. UploadHead
     * reads it both to upload and to decode the preview.
     */
    String headTempPath;

    /**
     * Picture reference written into the entity on save. It holds the received entity.pic or the
     * prefixed upload URL, and it becomes empty after the delete icon is tapped, which blocks
     * saving.
     */
    String honor_img;

    PicSelect selectHeadPanel;

    private RewardResult entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_honor);

        // Null means a new entry is being created, and this drives every later branch between
        // create and update.
        entity = (RewardResult) getIntent().getSerializableExtra("honor");
        Drawable defaut_nopic = this.getResources().getDrawable(R.drawable.picture_defaut);

        selectHeadPanel = new PicSelect(this, 6835);
        selectHeadPanel.setTempPath(headTempPath);

        mAddhonor_describe= findViewById(R.id.et_addhonor_describe);
        mAddhonor_limit= findViewById(R.id.tv_addhonor_limit);
        mIv_add= findViewById(R.id.iv_add);
        mIv_delete= findViewById(R.id.iv_delete);
        mLl_fail = findViewById(R.id.ll_fail);
        mTv_fail_reason= findViewById(R.id.tv_fail_reason);
        mBtn_delete= findViewById(R.id.btn_delete);

        Utility.textHintFormat(mAddhonor_describe,mAddhonor_limit,150);

        if (entity == null){
            mIv_delete.setVisibility(View.GONE);
            mBtn_delete.setVisibility(View.GONE);
            mLl_fail.setVisibility(View.GONE);
        }else {

            mIv_delete.setVisibility(View.VISIBLE);
            mBtn_delete.setVisibility(View.VISIBLE);
            mAddhonor_describe.setText(entity.desc);

            if (!StringFormatUtil.isStringEmpty(entity.pic)){

                //显示图片
                if (entity.pic.contains("/")){ //斜杠 网络地址
                    FileCacheForImage.DisplayImage(entity.pic, mIv_add,
                            new FileCacheForImage.Options(defaut_nopic));
                }else {
                    FileCacheForImage.DisplayImage(NetUtil.getPicPrefix()+ entity.pic, mIv_add,
                            new FileCacheForImage.Options(defaut_nopic));
                }
                mIv_delete.setVisibility(View.VISIBLE);

                // Kept exactly as received, without the prefix, so saving without a new photo
                // returns the same pic value.
                honor_img = entity.pic;
            }

            // Status 2 marks a rejected entry, and only then is the stored failure_reason shown.
            if (entity.audit_status == 2){
                mLl_fail.setVisibility(View.VISIBLE);
                mTv_fail_reason.setText(entity.failure_reason);
            }else {
                mLl_fail.setVisibility(View.GONE);
            }
        }

        mIv_add.setOnClickListener(mUnDoubleClickListener);
        mIv_delete.setOnClickListener(mUnDoubleClickListener);
        mBtn_delete.setOnClickListener(mUnDoubleClickListener);

        // The watcher is added after the prefill setText above, so loading the existing
        // description does not reset the audit status.
        mAddhonor_describe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to an existing entry puts it back to status 1 and hides the old failure
                // reason.
                if (entity != null){
                    entity.audit_status = 1;
                    mLl_fail.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClickRight() {
        // The check uses trimmed text, but the untrimmed text is what gets stored below.
        if (TextUtils.isEmpty(mAddhonor_describe.getText().toString().trim())){
            showMessage(R.string.tips_input_honor_describe);
            return;
        }
        if (TextUtils.isEmpty(honor_img)){
            showMessage(R.string.tips_select_honor_photo);
            return;
        }

        // A new entry returns only "RewardResult". An edit also adds "type" 1 so the caller can
        // tell an update from a create.
        if (entity == null){
            entity = new RewardResult();

            entity.desc = mAddhonor_describe.getText().toString();
            entity.pic = honor_img;

            Intent intent = new Intent();
            intent.putExtra("RewardResult",entity);
            setResult(RESULT_OK,intent);

        }else {
            entity.desc = mAddhonor_describe.getText().toString();
            entity.pic = honor_img;

            Intent intent = new Intent();
            intent.putExtra("type",1);//更新状态
            intent.putExtra("RewardResult",entity);
            setResult(RESULT_OK,intent);
        }

        finish();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_add_acquired_honor);
        setTitleRight(R.string.str_save);

        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.iv_add:
                        // A new camera path is generated before the panel opens, so a camera
                        // capture lands at the path that UploadHead later reads.
                        headTempPath = FilePathUtil.getCameraPath();
                        selectHeadPanel.show(AddHonorActivity.this, headTempPath);
                        break;
                    case R.id.iv_delete:
                        // Clearing both the entity and honor_img means a later save without a new
                        // photo fails the photo check.
                        if (entity != null){
                            entity.pic = "";
                        }
                        honor_img = "";
                        mIv_add.setImageResource(R.drawable.addpicture);
                        mIv_delete.setVisibility(View.GONE);
                        break;
                    case R.id.btn_delete:
                        // Deletion returns "type" 0 with no entity, and it does not ask for
                        // confirmation.
                        Intent intent = new Intent();
                        intent.putExtra("type",0);
                        setResult(RESULT_OK,intent);
                        finish();
                        break;
                }
            }
        };
    }


    /**
     * Uploads the file at headTempPath under the "live/" folder while a loading indicator is
     * shown. The callback dismisses the indicator on both success and failure.
     */
    private void UploadHead() {
        showLoad();
        OSSUtil.onUploadListener listener = new OSSUtil.onUploadListener(){
            @Override
            public void progress(int pro, long currentSize, long totalSize) {
            }
            @Override
            public void result(String aliUrl, String ossfile, String msg) {
                dismissLoad();
                if (!StringFormatUtil.isStringEmpty(aliUrl)) {
                    // An empty aliUrl counts as failure. On success, the stored value is the
                    // picture prefix followed by the returned path.
                    honor_img = NetUtil.getPicPrefix()+aliUrl;
                    // The preview is decoded from the local file, scaled to the ImageView's
                    // current size, and not from the uploaded copy.
                    Bitmap bitmap = ImageUtils.decodeStream(headTempPath, mIv_add.getWidth() ,mIv_add.getHeight());
                    mIv_add.setImageBitmap(bitmap);
                    mIv_delete.setVisibility(View.VISIBLE);

                    // A new photo on an existing entry resets it to status 1, the same as a text
                    // edit.
                    if (entity != null){
                        entity.audit_status = 1;
                        mLl_fail.setVisibility(View.GONE);
                    }
                } else {
                    showMessage(R.string.tips_honor_upload_fail_repeat);
                }
            }
        };
        OSSUtil.getInstance(this).upload_ex("live/", OSSUtil.getOSSPictureName(headTempPath,false), headTempPath, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or crop leaves the current photo untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PicSelect.REQUEST_CODE_HONOR_PICK:
                // Only the gallery case returns a URI that needs resolving to a path. Camera and
                // crop reuse the headTempPath already set.
                headTempPath = UriUtil.getImageAbsolutePath(this, data.getData());
                UploadHead();
                break;
            case PicSelect.REQUEST_CODE_HONOR_CAMERA:
                UploadHead();
                break;
            case PicSelect.REQUEST_CODE_HONOR_CROP:
                UploadHead();
                break;
        }
    }
}
