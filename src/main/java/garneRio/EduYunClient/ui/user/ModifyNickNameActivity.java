/*
 * Edits the current user's nickname. The box is filled from BaseData, and input is capped at the
 * name_length_max resource. The save button does local checks and then sends the name with request
 * numbers 3 and 37, using edit_type 1. On a reply of 0, the name returned with the result is
 * written into BaseData and saved, and the screen finishes.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

//修改昵称
public class ModifyNickNameActivity extends BaseTitleActivity {
    private EditText modifyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        init();
    }

    private void init() {
        modifyEdit = (EditText) findViewById(R.id.modify_edit);
        // The same name_length_max value both limits input and caps where the caret goes when the
        // box is filled.
        MyTextUtils.setInputLength(modifyEdit, getResources().getInteger(R.integer.name_length_max));
        if (!TextUtils.isEmpty(BaseData.getInstance(this).nick_name)) {
            modifyEdit.setText(BaseData.getInstance(this).nick_name);
            int len = BaseData.getInstance(this).nick_name.length();
            if (len > getResources().getInteger(R.integer.name_length_max))
                len = getResources().getInteger(R.integer.name_length_max);

            modifyEdit.setSelection(len);

        }
    }

    private void updatenickname(final String nickname) {
        // A single character is rejected before any request is made. Empty text never reaches this
        // point because onClickRight stops it.
        if (nickname.length() == 1) {
            showMessage(R.string.tips_nick_set_short);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("val", nickname);
            // edit_type 1 selects the nickname, while the real-name screen sends 0 with the same
            // request numbers.
            jsonObject.put("edit_type", 1);
            showLoad();
            // The nickname is passed along with the request and is read back through
            // result.getExtend() in the callback.
            mHostInterface.startTcp(this, 3, 37, jsonObject.toString(), nickname,
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                // Any exception from parsing the reply or reading getExtend is
                                // only logged. The loading indicator has already been dismissed by
                                // then.
                                try {
                                    int res = Integer.parseInt(result.getContent());
                                    // Here 0 means success and any other number shows the
                                    // save-failed toast.
                                    if (res == 0) {
                                        toastSaveSuccess();
                                        BaseData baseData = BaseData.getInstance(ModifyNickNameActivity.this);
                                        baseData.nick_name = result.getExtend().toString();
                                        baseData.SaveData();
                                        finish();
                                    } else
                                        toastSaveFail();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                showMessage(result.getContent());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_nick_name);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        final String modifynick = modifyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(modifynick)) {
            showMessage(R.string.tips_nick_can_not_null);
            return;
        }
        // An unchanged nickname shows the success toast and closes the screen without sending a
        // request.
        if (modifynick.equals(BaseData.getInstance(this).nick_name)) {
            toastSaveSuccess();
            finish();
            return;
        }
        updatenickname(modifynick);
    }
}
