/*
 * Edits a student's remark name within a class and tells the two student screens to reload.
 * onCreate reads the student id, current remark and class id, and closes at once if either id is
 * 0. The right title button trims the text and input sends it under the 20/29 command. A
 * successful reply with content 1 sets the update flags of StudentDataDetailActivity and
 * StudentDataActivity, requests the class list again and closes. Any other content shows a failure
 * message.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class StudentRemarkActivity extends BaseTitleActivity {

    EditText remarkEdit;
    long student_id;
    String remark = "";
    int class_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_remark);
        Intent intent = getIntent();
        // Both ids default to 0 when absent, which the check below treats as a parameter error.
        student_id = intent.getLongExtra("studentid", 0);
        remark = intent.getStringExtra("remark");
        class_id = intent.getIntExtra("classid", 0);
        if (student_id == 0 || class_id == 0) {
            showMessage("param error");
            finish();
            // Returning keeps init from running on a screen that is already finishing.
            return;
        }
        init();
    }

    private void init() {
        remarkEdit = (EditText) findViewById(R.id.remark_edit);
        remarkEdit.setText(remark);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.remark_student_name);
        setDefaultBack();
        setTitleRight(R.string.str_submit_to);
    }

    @Override
    public void onClickRight() {
        // Surrounding whitespace is trimmed, so input of only spaces is sent as an empty remark.
        String object = remarkEdit.getText().toString().trim();
        if (TextUtils.isEmpty(object))
            object = "";
        input(object);
    }

    final onTcpListener input_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null)
                return;

            // Only the 20/29 reply sent by input is handled, and the loading indicator is
            // dismissed only for that reply.
            if (result.getMaincommond() == 20
                    && result.getSubcommond() == 29) {
                dismissLoad();
                if (result.isSuccessed()) {
                    // The content is read as an integer, and 1 means the remark was saved.
                    if (Integer.parseInt(result.getContent()) == 1) {
                        showMessage(R.string.tips_remark_success);
                        // Both flags are static, so each screen reloads once in onResume as the
                        // user goes back through them.
                        StudentDataDetailActivity.setUpdateStatus(true);
                        StudentDataActivity.setUpdateStatus(true);
                        // Requests the class list again with no listener, so nothing here waits
                        // for it before finishing.
                        groupImpl.requestClasses(StudentRemarkActivity.this, null);
                        finish();
                    } else {
                        showMessage(R.string.tips_remark_fail);
                    }
                } else {
                    showMessage(result.getContent());
                }
            }
        }
    };

    /**
     * Sends the user's uid, the remark, the student uid and the class id; the reply goes to
     * input_listener.
     */
    private void input(String remarkName) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("remark", remarkName);
            object.put("uid_child", student_id);
            object.put("class_id", class_id);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this,
                    20, 29,
                    object.toString(), input_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
