/*
 * Edits the honors text of a report passed in through an AwardIntentData extra, and saves it
 * together with the rest of the report's evaluation. The text is shared with GradeListActivity
 * through its static Honor field: it fills the editor on start and is written back when leaving
 * with the left title button. Save copies the text into the bean's kpi_report, builds a commit
 * bean from that report, the login identity, the intent's all_id and its score list, and submits
 * it. On success it opens QualityEvaluationActivity with a boolean extra.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TeacherAppraiseCommitBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.intentData.AwardIntentData;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 获奖情况
 */

public class AwardsActivity extends BaseTitleActivity {

    private TextView mTv_grade,mTv_name,mTv_comment_limit;
    private EditText mEt_comment;
    /**
     * Read in onCreate before the layout is set; initView and commit both read from it.
     */
    private AwardIntentData intentData;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_prize_winning_situation);
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickLeft() {
        // Leaving this way keeps the edited text in GradeListActivity.Honor without submitting it.
        GradeListActivity.Honor=mEt_comment.getText().toString().trim();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentData= (AwardIntentData) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_awards);
        initView();
    }

    private void initView() {
        mTv_grade= (TextView) findViewById(R.id.tv_grade);
        mTv_name= (TextView) findViewById(R.id.tv_name);
        mEt_comment= (EditText) findViewById(R.id.et_comment);
        mTv_comment_limit= (TextView) findViewById(R.id.tv_comment_limit);
        Utility.textHintFormat(mEt_comment,mTv_comment_limit,500);
        if (intentData.mBean != null) {
            // Header shows the term name and the student's real name, separated by a tab.
            mTv_grade.setText(intentData.mBean.show_term.term_name+"\t"+intentData.mBean.show_student.real_name);
            mTv_name.setText(intentData.mBean.type_name);
        }
        // The editor starts from the shared Honor text, not from the bean's
        // student_honors_context.
        mEt_comment.setText(GradeListActivity.Honor);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Stored in the bean first, because commit reads the honors text back from kpi_report.
        intentData.mBean.kpi_report.student_honors_context=mEt_comment.getText().toString().trim();
        commit();
    }

    private void commit() {
        TeacherAppraiseCommitBean appraiseCommitBean = new TeacherAppraiseCommitBean();
        appraiseCommitBean.stu_uid = intentData.mBean.show_student.uid;
        appraiseCommitBean.login_uid = BaseData.getInstance(this).uid;
        appraiseCommitBean.user_type =BaseData.getInstance(this).getIdentity().user_type;
        // Only the honors text is edited here; the teacher's appraisal text is sent as it came in.
        appraiseCommitBean.teacher_appraise_context=intentData.mBean.kpi_report.teacher_appraise_context;
        appraiseCommitBean.student_honors_context=intentData.mBean.kpi_report.student_honors_context;
        appraiseCommitBean.report_id=intentData.mBean.kpi_report.report_id;
        appraiseCommitBean.all_id=intentData.all_id;
        appraiseCommitBean.kpiscore_list=new ArrayList<>();
        // The scores are copied into a new list, so the request does not hold the intent's list
        // object.
        appraiseCommitBean.kpiscore_list.addAll(intentData.kpiscore_list);
        showLoad();
        TeacherAppraiseCommitBean.commitAppraise(this, appraiseCommitBean, new OnNetRequestListener<String>() {
            @Override
            public void onRequest(String data, String errorMsg) {
                dismissLoad();
                // A non-empty errorMsg is shown and nothing else happens; otherwise the returned
                // data is shown as the message.
                if (!TextUtils.isEmpty(errorMsg)) {
                    showMessage(errorMsg);
                    return;
                }
                showMessage(data);
                Intent intent = new Intent(AwardsActivity.this, QualityEvaluationActivity.class);
                // This activity is not finished after starting the next one.
                intent.putExtra("IntentData",true);
                startActivity(intent);
            }
        });
    }
}
