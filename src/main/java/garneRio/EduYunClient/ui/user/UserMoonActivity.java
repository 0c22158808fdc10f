/*
 * Edits the user's personal signature, limited to 30 characters with newlines removed and
 * prefilled from BaseData.remark. Saving compares the trimmed text with the stored remark. An
 * unchanged value only shows a toast and closes the screen. Otherwise an account edit request
 * (main command 3, sub-command 37, edit_type 5) is sent, and on success the value is written back
 * to BaseData and persisted.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/*个性签名，个人心情*/
public class UserMoonActivity extends BaseTitleActivity {
    private EditText moonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood);
        init();
    }

    private void init() {
        moonEdit = (EditText) findViewById(R.id.please_msg);//个性签名
        TextView sizeTextView = (TextView) findViewById(R.id.user_mood_size);
        MyTextUtils.wipe_NewlineSign(moonEdit);//去除换行符
        InputLengthControler.config(moonEdit, 30, sizeTextView);//设置输入框的输入限制
        String remark = BaseData.getInstance(this).remark;
        if (!TextUtils.isEmpty(remark)) {
            moonEdit.setText(remark);//显示当前的个性签名
        }
    }

    private void updatemoon(String value) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("val", value);
            json.put("edit_type", 5);//修改个性签名
            showLoad();
            // The value is also passed as the request's extra, and on success the code reads it
            // back through getExtend and stores it.
            new TcpClient(this, 3, 37, json.toString(), value, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // The content is a bare integer; only 0 counts as success, and any other
                        // number shows the update-failed message.
                        int res = Integer.valueOf(result.getContent());//数据
                        if (res == 0) {//修改成功
                            showMessage(R.string.tips_update_success);
                            BaseData.getInstance(UserMoonActivity.this).remark = result.getExtend().toString();//Extend里面放的是心情内容
                            // Persists the remark that the line above changed in memory.
                            BaseData.getInstance(UserMoonActivity.this).SaveData();
                            finish();
                        } else {//修改失败
                            showMessage(R.string.tips_update_fail);
                        }
                    } else {
                        showMessage(result.getContent());//修改失败
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_personalized_signature);
        setTitleRight(R.string.str_save);
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        String value = moonEdit.getText().toString().trim();
        // If the stored remark is null this equals test is false, so the update is still sent.
        if (value.equals(BaseData.getInstance(UserMoonActivity.this).remark)) {
            toastSaveSuccess();//没有对应的改变
            finish();
        } else {
            updatemoon(value);
        }
    }

}
