/*
 * Edits the remark name the current user keeps for a friend. The current remark arrives in the
 * "friend_remark" extra and the friend's uid in "uid". Saving sends the remark with request
 * numbers 20 and 27. On a reply of 1, the new remark is returned to the caller through setResult,
 * the local relation table is updated on the DB thread, and the screen finishes.
 */
package garneRio.EduYunClient.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

//他人资料备注名
public class HeremaknameActivity extends BaseTitleActivity {
    /**
     * This edit box gets the input filter set up by MyTextUtils.wipe_Emoji in init.
     */
    private EditText remarkEdit;
    //他人的uid
    private long uid;
    /**
     * The remark is kept in a field so the network callback and the DB task both read the value
     * that was sent.
     */
    private String remarkName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_he_remark_name);
        // init must run before the extras are handled, because remarkEdit is used right below.
        init();
        Intent intent = getIntent();
        uid = intent.getLongExtra("uid", 0);
        String friend_remark = intent.getStringExtra("friend_remark");
        if (!TextUtils.isEmpty(friend_remark)) {
            int len = friend_remark.length();
            // The caret goes to the end of the text, but never past position 10. For example, a
            // 14-character remark puts the caret at 10.
            if (len > 10)
                len = 10;
            remarkEdit.setText(friend_remark);
            remarkEdit.setSelection(len);
        }
    }

    private void init() {
        remarkEdit = (EditText) findViewById(R.id.he_remak_name);
        MyTextUtils.wipe_Emoji(remarkEdit);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_remark);
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        // The remark is trimmed and sent as is, with no empty check, so a blank box sends "".
        remarkName = remarkEdit.getText().toString().trim();
        setRemarkName();

    }

    private void setRemarkName() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("uid_friend", uid);
            jsonObject.put("remark", remarkName);
            showLoad();
            // The request is built with TcpClient directly and only goes out when start() is
            // called at the end.
            new TcpClient(this, 20, 27, jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                int res = Integer.parseInt(result.getContent());
                                // Only 1 counts as success, and any other number shows the
                                // modify-failed toast.
                                if (res == 1) {
                                    toastModifySuccess();
                                    Intent intent = new Intent();
                                    intent.putExtra("friend_remark", remarkName);
                                    // The result reuses the "friend_remark" key, so the caller
                                    // reads the new remark the same way it passed the old one.
                                    setResult(Activity.RESULT_OK, intent);
                                    // The local update runs on DBUtils.DB_THREAD. finish() is
                                    // called right after and does not wait for it.
                                    DBUtils.DB_THREAD.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            RelationData relationData = new RelationData();
                                            relationData.uid = uid;
                                            relationData.remark = remarkName;
                                            // The relation table is opened for the current user's
                                            // uid. The one-entry column array limits the update to
                                            // the remark column of the row for the friend's uid.
                                            RelationDBImpl relationDB = new RelationDBImpl(HeremaknameActivity.this, BaseData.getInstance(HeremaknameActivity.this).uid);
                                            String[] column = new String[1];
                                            column[0] = "remark";
                                            relationDB.update(relationData, column);
                                        }
                                    });
                                    finish();
                                } else
                                    toastModifyFail();
                            } else
                                showMessage(result.getContent());
                        }
                    }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
