/*
 * Edits and saves the description of one album photo, taking the photo id and current text from
 * the intent. Input is limited to 50 characters with a live counter, and saving sends a JSON
 * request through mHostInterface.startTcp, closing the screen when the reply parses to 1. Back and
 * the left title button ask for confirmation when the text differs from the original.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class Album_activity_editPhotoDescription extends BaseTitleActivity {
    public final static String DESCRIBE_EXTRA = "describe_extra";

    private EditText editInfo;
    private String mDescribeString;
    private int photoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo_description);
        // A missing photoId extra falls back to 0.
        photoId = getIntent().getIntExtra("photoId",0);
        mDescribeString = getIntent().getStringExtra(DESCRIBE_EXTRA);
        initUI();
    }

    private void initUI() {
        editInfo = (EditText) findViewById(R.id.et_editinfo);
        final int numberLimit = 50;
        TextView numberTv = (TextView) findViewById(R.id.tv_number);
        // Caps input at 50 characters and shows the count in numberTv.
        InputLengthControler.config(editInfo, numberLimit, numberTv);
        Utility.wipe_BlankAndReturn(editInfo);
        MyTextUtils.wipe_Emoji(editInfo);
        if(!TextUtils.isEmpty(mDescribeString)){
            // The original description is shown trimmed, and the cursor is then placed at its end.
            editInfo.setText(mDescribeString.trim());
        }
        editInfo.setSelection(editInfo.getText().length());
    }


    @Override
    public void initTitle() {
        setTitleMiddle(R.string.edit_description);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        saveDescription(photoId);
    }

    /**
     * 保存相册照片说明
     */
    private void saveDescription(int albumPhotoId){
        try {
            JSONObject jsonObject = new JSONObject();
            // The request holds the user id, the photo id, type 1 and the trimmed text.
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("album_photo_id", albumPhotoId);
            jsonObject.put("type", 1);
            jsonObject.put("content", editInfo.getText().toString().trim());
            showLoad();
            // The request codes 23 and 0x0B are passed unchanged to startTcp; the loading
            // indicator is dismissed in the callback whatever the result.
            mHostInterface.startTcp(this, 23, 0x0B, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The reply content must be an integer: 1 saves and closes, any other
                            // number shows the failure toast, and non-numeric content only prints
                            // a stack trace, leaving the screen open.
                            int int_result = Integer.valueOf(result.getContent());
                            if (int_result == 1) {
                                toastSaveSuccess();
                                Album_activity_editPhotoDescription.this.finish();
                            } else {
                                toastSaveFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request the reply content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClickLeft() {
        setBack();
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    //非正常退出提示修改信息
    private void setBack(){
        // A null original counts as empty, so any typed text triggers the confirmation dialog
        // before closing.
        String original = mDescribeString == null ? "" : mDescribeString;
        if (!original.equals(editInfo.getText().toString())) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_is_editing_sure_back)).setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).showconfirm();
        } else {
            finish();
        }
    }
}
