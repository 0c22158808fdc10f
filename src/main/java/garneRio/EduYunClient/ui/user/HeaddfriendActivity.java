/*
 * Sends a friend request to the user whose uid arrives in the "heuid" extra, with an optional
 * message the user types. Tapping the send view triggers addfriend, which builds a JSON request
 * and sends it with request numbers 20 and 13. The numeric reply is turned into one of several
 * messages. On success a dialog is shown whose close button finishes the screen.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//申请添加他人为好友
public class HeaddfriendActivity extends BaseTitleActivity {
    //被添加人的uid
    private long uid;
    private EditText addfriendEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headd_friend);
        // If the extra is missing, uid defaults to 0.
        uid = getIntent().getLongExtra("heuid", 0);
        init();
    }

    private void init() {
        addfriendEdit = (EditText) findViewById(R.id.add_friend_content);
        // Clicks go to this activity and are handled in onUnDoubleClick.
        findViewById(R.id.he_add_friend_text).setOnClickListener(this);
    }

    private void addfriend(String messge) {
        try {
            JSONObject jsonObject = new JSONObject();
            BaseData baseData = BaseData.getInstance(this);
            jsonObject.put("uid_from", baseData.uid);
            // The sender name is the nickname when one is set, otherwise the real name.
            if (TextUtils.isEmpty(baseData.nick_name)) {
                jsonObject.put("from_name", baseData.realName);
            } else
                jsonObject.put("from_name", baseData.nick_name);
            jsonObject.put("uid_to", uid);
            // A null message is sent as an empty string. From onUnDoubleClick the text is already
            // trimmed and non-null, so an empty box sends "".
            if (messge == null) {
                messge = "";
            }
            jsonObject.put("message", messge);
            // The loading indicator shown here is dismissed at the start of the callback, on every
            // outcome.
            showLoad();
            mHostInterface.startTcp(this, 20, 13, jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                // Reply codes 0 to 5 each map to a different outcome. For example,
                                // 1 opens the success dialog and 2 reports that the two are
                                // already friends. Any other code shows nothing.
                                int code = Integer.parseInt(result.getContent());
                                if (code == 0) {
                                    showMessage(R.string.tips_apply_fail);
                                } else if (code == 1) {
                                    addSuccessDialog();
                                } else if (code == 2) {
                                    showMessage(R.string.tips_has_friend);
                                } else if (code == 3) {
                                    showMessage(R.string.tips_has_join_class);
                                } else if (code == 4) {
                                    showMessage(R.string.tips_cannot_operate_myself);
                                } else if (code == 5) {
                                    showMessage(R.string.tips_no_the_user);
                                }
                            } else {
                                showMessage(result.getContent());
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addSuccessDialog() {
        // Only the close button's click finishes the activity.
        CommonDialog.Build(this).setTitle(getString(R.string.str_apply_friend)).setMessage(getString(R.string.tips_friend_send)).setClose(getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).showclose();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_add_to_friend);
        setDefaultBack();
    }

    @Override
    public void onUnDoubleClick(View v) {
        if (v.getId() == R.id.he_add_friend_text) {
            // The typed text is trimmed before sending, so "  hi  " is sent as "hi".
            addfriend(addfriendEdit.getText().toString().trim());
        }
    }
}
