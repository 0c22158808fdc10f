/*
 * Edits the current user's real name. The box is filled from BaseData.realName, and input is
 * capped at name_length_max. Saving sends the name with request numbers 3 and 37, using edit_type
 * 0. On a reply of 0, the name returned with the result is written into BaseData and saved, and
 * the screen finishes.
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

//修改真实姓名
public class ModifyRealNameActivity extends BaseTitleActivity {
    private EditText modifyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        init();
    }

    private void init() {
        modifyEdit = (EditText) findViewById(R.id.modify_edit);
        // The same name_length_max value limits input and caps the caret position when the box is
        // filled.
        MyTextUtils.setInputLength(modifyEdit, getResources().getInteger(R.integer.name_length_max));
        if (!TextUtils.isEmpty(BaseData.getInstance(this).realName)) {
            modifyEdit.setText(BaseData.getInstance(this).realName);
            int len = BaseData.getInstance(this).realName.length();
            if (len > getResources().getInteger(R.integer.name_length_max))
                len = getResources().getInteger(R.integer.name_length_max);
            modifyEdit.setSelection(len);
        }

    }

    private void updaterealname(final String realname) {
        // Only a name of exactly one character is rejected here.
        if (realname.length() == 1) {
            showMessage(R.string.tips_real_name_set_short);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("val", realname);
            // edit_type 0 selects the real name, while the nickname screen sends 1 with the same
            // request numbers.
            jsonObject.put("edit_type", 0);
            showLoad();
            // The name is attached to the request and is read back through result.getExtend() in
            // the callback.
            mHostInterface.startTcp(this, 3, 37, jsonObject.toString(), realname,
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                int res = Integer.valueOf(result.getContent());
                                // Here 0 means success and any other number shows the save-failed
                                // toast.
                                if (res == 0) {
                                    toastSaveSuccess();
                                    BaseData baseData = BaseData.getInstance(ModifyRealNameActivity.this);
                                    baseData.realName = result.getExtend().toString();
                                    baseData.SaveData();
                                    finish();
                                } else
                                    toastSaveFail();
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
        setTitleMiddle(R.string.str_real_name);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        final String modifyname = modifyEdit.getText().toString().trim();
        // There is no empty-text check here. An unchanged name shows the success toast and closes
        // the screen without sending a request.
        if (modifyname.equals(BaseData.getInstance(this).realName)) {
            toastSaveSuccess();
            finish();
            return;
        }
        updaterealname(modifyname);
    }
}
