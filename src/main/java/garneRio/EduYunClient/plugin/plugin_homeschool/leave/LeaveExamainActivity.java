/*
 * Shows one leave request's details and lets the user agree or disagree with it. onCreate takes a
 * student or a teacher request from the intent extras. getData sends command 21/65 with that
 * request's id and a leave type (0 for student, 1 for teacher), then fills the text views from the
 * reply. The agree/disagree row is shown only while the status is 0 and the reply grants the
 * matching audit power. A tap on either button calls getExamamin, which sends 21/66 with the same
 * id and leave type and closes the screen on success. The student extra takes precedence: when it
 * is present, both requests use it and the teacher extra is ignored.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 请假审批
 */
public class LeaveExamainActivity extends BaseTitleActivity {

    /**
     * reson shows the reply's remark and statu the status text. agree and disagree are the two
     * buttons routed to onClick.
     */
    private TextView person, class_name, start_time, end_time, agree, disagree, reson, statu;
    /**
     * A non-null student selects the student path for the request body and for the audit-power
     * check. Otherwise teacher is used.
     */
    private LeaveQueryTitle student, teacher;
    private static final int STUDENT = 1;
    private static final int TEACHER = 0;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_leave_note);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        student = getIntent().getParcelableExtra("student_data");
        teacher = getIntent().getParcelableExtra("teacher_data");
        // The layout must be set before initView, because every findViewById there needs it.
        setContentView(R.layout.activity_homeschool_leave_examine);
        initView();
        if (student != null)
            getData();
        else
            getData();
    }

    private void initView() {
        person = findViewById(R.id.examain_person);
        class_name = findViewById(R.id.examain_class);
        start_time = findViewById(R.id.examain_starttime);
        end_time = findViewById(R.id.examain_endtime);
        agree = findViewById(R.id.examain_yes);
        disagree = findViewById(R.id.examain_no);
        reson = findViewById(R.id.examain_reson);
        statu = findViewById(R.id.examain_statu);
        // This activity is the click listener, so both taps reach onClick.
        agree.setOnClickListener(this);
        disagree.setOnClickListener(this);
    }

    /**
     * A tap sends status 1 (agree) or 2 (disagree), the same codes the detail reply uses for
     * agreed and disagreed. The server's reply is handled by the listener in getExamamin, which
     * closes the screen once the request succeeds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.examain_yes:
                getExamamin(1);
                break;
            case R.id.examain_no:
                getExamamin(2);
                break;
        }
    }

    private void getData() {
        JSONObject jsonObject = new JSONObject();
        // The identity supplies user_type and school_id. The uid comes straight from BaseData.
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        try {
            // The loading indicator is cleared first thing in the listener, so it goes away on
            // both success and failure.
            showLoad();
            // Example: a student request sends its leave_id with leave_type 0, and a teacher
            // request sends its leave_id with leave_type 1.
            if (student != null) {
                jsonObject.put("id", student.leave_id);
                jsonObject.put("leave_type", 0);
            } else {
                jsonObject.put("id", teacher.leave_id);
                jsonObject.put("leave_type", 1);
            }
            jsonObject.put("user_type", (identityBean.user_type));
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("school_id", identityBean.school_id);
            mHostInterface.startTcp(this, 21, 65, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            int person_id = jsonObject.optInt("id");
                            person.setText(jsonObject.optString("real_name"));
                            String grade_name = jsonObject.optString("grade_name");
                            String className = jsonObject.optString("class_name");
                            // The class row is only ever switched to visible here, never hidden,
                            // so an empty class name leaves the layout's own setting in place.
                            if (!TextUtils.isEmpty(className)){
                                findViewById(R.id.layout_class).setVisibility(View.VISIBLE);
                            }
                            // Grade and class are joined with no separator, so "Grade 3" and
                            // "Class 2" give "Grade 3Class 2". optString returns "" for a missing
                            // key, so a missing grade leaves just the class name.
                            class_name.setText(grade_name + className);
                            start_time.setText(jsonObject.optString("start_time"));
                            end_time.setText(jsonObject.optString("end_time"));
                            reson.setText(jsonObject.optString("remark"));
                            // optInt returns 0 for a missing key, so a reply without status is
                            // handled as pending.
                            int status = jsonObject.optInt("status");
                            // Any status other than 0, 1 or 2 leaves both the status text and the
                            // button row untouched.
                            switch (status) {
                                case 0:
                                    statu.setText(R.string.str_pending_approval);
                                    // Student requests check has_audit_power and teacher requests
                                    // check has_audit_tealeave_power. A value of 0, or a missing
                                    // key, hides the buttons.
                                    if (student != null) {
                                        if (jsonObject.optInt("has_audit_power") == 0) {
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (jsonObject.optInt("has_audit_tealeave_power") == 0) {
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.VISIBLE);
                                        }
                                    }

                                    break;
                                case 1:
                                    statu.setText(R.string.str_agreed);
                                    findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                    break;
                                case 2:
                                    statu.setText(R.string.str_disagree);
                                    findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the reply content is shown as the message, and the views keep
                        // whatever text they had.
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the decision status for the current request through command 21/66. The identity
     * fields are filled in first by UserDateBean.updateAlldate.
     */
    private void getExamamin(int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            // id, status and leave_type are put after the identity fields, so those three keys end
            // up holding the values set here.
            UserDateBean.updateAlldate(jsonObject,BaseData.getInstance(this).getIdentity());
            if (student != null) {
                jsonObject.put("id", student.leave_id);
            } else {
                jsonObject.put("id", teacher.leave_id);
            }
            jsonObject.put("status", status);
            if (student != null) {
                jsonObject.put("leave_type", 0);
            } else {
                jsonObject.put("leave_type", 1);
            }
            mHostInterface.startTcp(this, 21, 66, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(tcpResult.getContent());
                            int ii = jsonObject1.optInt("res");
                            // err_msg is shown whatever "res" holds. A failed request shows
                            // the returned content and keeps the screen open.
                            String msg= jsonObject1.optString("err_msg");
                            showMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // finish sits outside the try, so a successful request closes the screen
                        // even when its content is not valid JSON.
                        finish();
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
