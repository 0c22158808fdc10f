/*
 * Collects a short reason and submits a request for classes to join a school, using the school id
 * and class ids from the starting intent. Input is capped at INPUT_MAX_LENGTH characters, and a
 * counter shows how many remain. Confirm sends TCP request 20/28. On success, the earlier search,
 * result and class-selection screens are closed and a dialog appears whose close button finishes
 * this screen; on failure, the server's message is shown.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 申请加入
 */
public class ClassEnterSchoolApplyActivity extends BaseTitleActivity {
    /**
     * One cap drives both the input limit and the remaining-character counter.
     */
    private static final int INPUT_MAX_LENGTH = 50;
    private TextView contentCount;
    private EditText content;
    /**
     * Stays 0 if the intent has no schoolID extra; classIds is likewise null when its extra is
     * missing.
     */
    private int schoolID = 0;
    private String classIds;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_enter_school_apply);
        // Runs after setContentView; init only needs the views, and the ids are used later when
        // submitting.
        getIntentData();
        init();
    }

    protected void getIntentData() {
        try {
            schoolID = getIntent().getIntExtra("schoolID", 0);
            classIds = getIntent().getStringExtra("classIds");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        contentCount = (TextView) findViewById(R.id.class_enter_school_apply_content_count);
        contentCount.setText(getString(R.string.text_limit_with_size_ge, INPUT_MAX_LENGTH));
        content = (EditText) findViewById(R.id.class_enter_school_apply_content);
        MyTextUtils.ensureInputLength(content, INPUT_MAX_LENGTH);
        content.addTextChangedListener(new MTextWatcher(){
            public void afterTextChanged(Editable s) {
                // For example, with 12 characters typed the counter shows 38 remaining; an empty
                // field shows the plain limit text again.
                int len = s.length();
                if (len == 0)
                    contentCount.setText(getString(R.string.text_limit_with_size_ge, INPUT_MAX_LENGTH));
                else
                    contentCount.setText(getString(R.string.now_can_input_count_char, INPUT_MAX_LENGTH - len));
            }
        });
        findViewById(R.id.class_enter_school_apply_confirm).setOnClickListener(mUnDoubleClickListener);
    }

    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_enter_school_apply_confirm:
                        requestEnterSchool();
                        break;
                }
            }
        };
    }

    public void initTitle() {
        setTitleMiddle(R.string.str_check_info);
        setDefaultBack();
    }

    private void createSuccessDialog() {
        CommonDialog.Build(this)
                .setTitle(getString(R.string.submit_to_success))
                .setMessage(getString(R.string.tips_apply_school_and_wait))
                .setClose(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .showclose();
    }

    private void requestEnterSchool() {
        String apply = content.getText().toString().trim();
        // The reason is trimmed first, so a whitespace-only entry is rejected with a prompt and
        // nothing is sent.
        if (TextUtils.isEmpty(apply)) {
            showMessage(R.string.tips_please_input_validation_info);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // class_ids is sent as the string received, for example "15" from the result screen.
            // creator_real_name is always sent empty.
            json.put("class_ids", classIds);
            json.put("reason", apply);
            json.put("create_uid", BaseData.getInstance(this).uid);
            json.put("creator_real_name", "");
            json.put("school_id", schoolID);
            showLoad();
            mHostInterface.startTcp(this, 20, 28, json.toString(), mJoinListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private onTcpListener mJoinListener = new onTcpListener() {
        public void onResult(Context context, TcpResult result) {
            // The loading view shown in requestEnterSchool is dismissed on every reply, whether it
            // succeeds or fails.
            dismissLoad();
            if (result.isSuccessed()) {
                applySuccess();
            } else
                showMessage(result.getContent());
        }
    };

    private void applySuccess() {
        // Closes the earlier screens of the join flow so that closing the dialog, which finishes
        // this screen, does not return the user to them.
        ActivityListUtil.finishActivity(this, ClassEnterSchoolActivity.class);
        ActivityListUtil.finishActivity(this, ClassEnterSchoolSearchResultActivity.class);
        ActivityListUtil.finishActivity(this, ClassEnterSchoolSelectClassActivity.class);
        createSuccessDialog();
    }
}
