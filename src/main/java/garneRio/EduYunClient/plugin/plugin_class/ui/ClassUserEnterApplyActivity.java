/*
 * Collects an optional note of up to 50 characters and submits a request to join a class or group.
 * On creation the activity reads its intent extras and asks the server whether the target still
 * exists. The answer is stored in `bean` and `reason`, and the confirm handler reads them. On
 * confirm it either shows why the target is gone or sends the join request. A class-type request
 * goes through `ClassNetRequest`; a group-type request (`class_type` 2) goes as a raw TCP call. On
 * success it closes the earlier screens of the join flow and finishes itself once the dialog is
 * dismissed.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ClassNetRequest;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

public class ClassUserEnterApplyActivity extends BaseTitleActivity {
    private static final int INPUT_MAX_LENGTH = 50;
    private TextView contentCount;
    private EditText content;
    private ActivityClassUserEnterApplyIntentData intentData;
    private int pageIdentify;
    /**
     * Starts as a non-null empty bean, so a confirm tap that comes before the scan callback takes
     * the request branch; the callback may later replace it with null.
     */
    NetworkRequest.ScanChatroomQrcodeBean bean = new NetworkRequest.ScanChatroomQrcodeBean();
    /**
     * Text from the scan call, shown on confirm when `bean` is null; an empty value falls back to
     * a generic "does not exist" message.
     */
    String reason = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // `getIntentData` must run before `isDissolve`, which reads `intentData.classID`; `init`
        // needs the layout set first for `findViewById`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_user_enter_apply);
        getIntentData();
        isDissolve();
        init();
    }

    public void getIntentData() {
        intentData = (ActivityClassUserEnterApplyIntentData) getIntent().getSerializableExtra("IntentData");
        // Defaults to 0 when the extra is absent; only the value 1 selects class wording, and any
        // other value selects group wording.
        pageIdentify = getIntent().getIntExtra("pageIdentify", 0);
    }


    private void init() {
        contentCount = findViewById(R.id.class_user_enter_apply_content_count);

        TextView comfirm = findViewById(R.id.class_user_enter_apply_confirm);
        comfirm.setOnClickListener(mUnDoubleClickListener);

        content = findViewById(R.id.class_user_enter_apply_content);
        MyTextUtils.ensureInputLength(content,INPUT_MAX_LENGTH);
        if (pageIdentify == 1) {
            content.setHint(getString(R.string.class_user_enter_apply_content_hint));
        } else content.setHint(R.string.hint_input_your_check_info);
        // Shows the full limit until the user types; the watcher below then switches to a
        // remaining-count message.
        contentCount.setText(getString(
                R.string.text_limit_with_size_ge, INPUT_MAX_LENGTH));
        content.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Remaining count is 50 minus the current length, e.g. 12 typed characters shows
                // 38; clearing the field restores the limit text.
                int lenth = editable.length();
                if (lenth == 0) {
                    contentCount
                            .setText(getString(R.string.text_limit_with_size_ge,
                                    INPUT_MAX_LENGTH));
                } else {
                    contentCount.setText(getString(
                            R.string.now_can_input_count_char, INPUT_MAX_LENGTH
                                    - lenth));
                }
            }
        });
    }

    private void isDissolve() {
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(final NetworkRequest.ScanChatroomQrcodeBean bean, final String reason, boolean isMessage) {
                // Posting to the UI thread means the fields are written on the same thread that
                // the click handler reads them from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClassUserEnterApplyActivity.this.bean = bean;
                        ClassUserEnterApplyActivity.this.reason = reason;
                    }
                });

            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_user_enter_apply_confirm:
                        if (bean == null) {
                            if (TextUtils.isEmpty(reason)) {
                                if (pageIdentify == 1)
                                    showMessage(R.string.tips_this_class_no_exist);
                                else
                                    showMessage(R.string.tips_this_group_no_exist);
                            } else {
                                showMessage(reason);
                            }

                        } else {
                            // `class_type` 2 goes through the TCP group request, whose reply is
                            // parsed by `showResult`; any other type uses the class request with
                            // the typed note and the child ids passed in.
                            if (intentData.class_type == 2)
                                requestGroupClass();
                            else
                                requestJoinClass();
                        }
                        break;
                }
            }
        };
    }

    private void requestJoinClass() {
        showLoad();
        ClassNetRequest.requestJoinClass(this, intentData.classID, content.getText().toString(), intentData.childIDs, new OnRequestListener() {
            @Override
            public void onResult(boolean isSucc, String msg) {
                dismissLoad();
                if (isSucc) {
                    sendSuccess();
                } else showMessage(msg);
            }
        });
    }

    private void requestGroupClass(){
        try {
            JSONObject data = new JSONObject();
            data.put("uid", BaseData.getInstance(this).uid);
            // Falls back to the nickname when no real name is set.
            data.put("name", BaseData.getInstance(this).realName != null ? BaseData.getInstance(this).realName : BaseData.getInstance(this).nick_name);
            data.put("message", content.getText() != null ? content.getText().toString() : null);
            data.put("class_id", intentData.classID);
            // The loader is shown only after the JSON is built, so an exception while building it
            // never leaves the loader on screen.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(
                    this, 22,
                    30, data.toString(),
                    request_join_listener);
        }catch (Exception e){e.printStackTrace();}
    }
    final onTcpListener request_join_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            // A failed call shows the server content as the error; a successful one hands the
            // content to `showResult` as a numeric status.
            if (!result.isSuccessed())
                showMessage(result.getContent());
            else {
                showResult(result.getContent());
            }
        }
    };

    private void sendSuccess() {
        // Closes the earlier screens of the join flow, so that finishing this activity after the
        // dialog does not return the user to them.
        ActivityListUtil.finishActivity(this, ClassUserEnterBindChildActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchResultActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterIdentityActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchActivity.class);
        int tips;
        if (pageIdentify == 1)
            tips = R.string.tips_you_apply_send_to_class_admin_and_wait;
        else
            tips = R.string.tips_you_apply_send_to_group_admin_and_wait;
        CommonDialog.Build(this).setTitle(getString(R.string.submit_to_success))
                .setMessage(getString(tips))
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the success dialog is what ends this activity.
                        finish();
                    }
                }).showclose();
    }

    private void showResult(String msg) {
        // Status 1 means success and 0 shows the failure tip; any other number shows nothing.
        int res = Integer.parseInt(msg);
        switch (res) {
            case 1:
                sendSuccess();
                break;
            case 0:
                showMessage(R.string.tips_apply_fail);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.str_check_info));
        setDefaultBack();
    }
}
