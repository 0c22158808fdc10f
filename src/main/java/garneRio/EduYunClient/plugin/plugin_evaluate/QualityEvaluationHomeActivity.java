/*
 * Acts as the entry menu of the evaluation module. initView binds seven entry views to one click
 * listener and hides some of them according to the user's user_type. Each tap records module usage
 * with its own numeric code through NetworkRequest.recordUserModule, then starts the matching
 * screen. For the report, subject-assessment and attendance entries, the target screen depends on
 * the user's role.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 综合素质评价首页
 */
public class QualityEvaluationHomeActivity extends BaseTitleActivity {
    /**
     * Read once in initView and reused by the click handler for both logging and role checks.
     */
    private IdentityBean identity;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.comprehensive_quality_evaluation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_evaluation_home);
        initView();
    }

    private void initView() {
        View ll_student_report = findViewById(R.id.ll_student_report);
        View ll_quality_evaluation = findViewById(R.id.ll_quality_evaluation);
        View ll_parents_message = findViewById(R.id.ll_parents_message);
        View ll_student_evaluating = findViewById(R.id.ll_student_evaluating);
        View ll_work_life_plan = findViewById(R.id.ll_work_life_plan);
        View ll_subject_assessment = findViewById(R.id.ll_subject_assessment);
        View ll_att_evaluation = findViewById(R.id.ll_att_evaluation);
        ll_student_evaluating.setOnClickListener(mUnDoubleClickListener);
        ll_att_evaluation.setOnClickListener(mUnDoubleClickListener);
        ll_subject_assessment.setOnClickListener(mUnDoubleClickListener);
        ll_work_life_plan.setOnClickListener(mUnDoubleClickListener);
        ll_quality_evaluation.setOnClickListener(mUnDoubleClickListener);
        ll_parents_message.setOnClickListener(mUnDoubleClickListener);
        ll_student_report.setOnClickListener(mUnDoubleClickListener);
        // This must be set before any tap, because the click handler passes it to recordUserModule
        // and reads its role fields.
        identity = BaseData.getInstance(this).getIdentity();
        // 按用户类型隐藏不可用的入口
        switch (identity.user_type) {
            // Type 1 loses the class evaluation list. Types 0 and 4 lose parent messages and
            // self-evaluation. Type 2 loses both the list and parent messages. Any other type sees
            // all seven entries.
            case 1:
                ll_quality_evaluation.setVisibility(View.GONE);
                break;
            case 0:
            case 4:
                ll_parents_message.setVisibility(View.GONE);
                ll_student_evaluating.setVisibility(View.GONE);
                break;
            case 2:
                ll_quality_evaluation.setVisibility(View.GONE);
                ll_parents_message.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = null;
                // Every case logs usage before starting its screen, so a visit is recorded even if
                // the target activity fails to open.
                switch (v.getId()) {
                    case R.id.ll_quality_evaluation://综合素质评价
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1011);
                        intent = new Intent(QualityEvaluationHomeActivity.this, QualityEvaluationActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.ll_student_report://学生报告
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1009);
                        // User type 1 goes straight to GradeListDetailsActivity, and every other
                        // type goes to StudentReportActivity.
                        if (identity.user_type == 1) {
                            intent = new Intent(QualityEvaluationHomeActivity.this, GradeListDetailsActivity.class);
                        } else {
                            intent = new Intent(QualityEvaluationHomeActivity.this, StudentReportActivity.class);
                        }
                        startActivity(intent);
                        break;
                    case R.id.ll_work_life_plan: //工作生活规划
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1010);
                        intent = new Intent(QualityEvaluationHomeActivity.this, WorkLifePlanActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.ll_student_evaluating: //学生自评
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1014);
                        intent = new Intent(QualityEvaluationHomeActivity.this, SelfEvaluationActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.ll_parents_message: //家长留言
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1015);
                        intent = new Intent(QualityEvaluationHomeActivity.this, ParentsMessageActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.ll_subject_assessment: // 学科考核
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1012);
                        // Teachers open SubjectAssessmentActivity, and everyone else opens
                        // SubjectAssessmentDataActivity.
                        if (identity.isTeacher()) {
                            intent = new Intent(QualityEvaluationHomeActivity.this, SubjectAssessmentActivity.class);
                        } else {
                            intent = new Intent(QualityEvaluationHomeActivity.this, SubjectAssessmentDataActivity.class);
                        }
                        startActivity(intent);
                        break;
                    case R.id.ll_att_evaluation: //出勤数据
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1013);
                        // Teachers open AttendanceEvaluationActivity, and everyone else opens
                        // AttendanceEvaluationDetailsActivity.
                        if (identity.isTeacher()) {
                            intent = new Intent(QualityEvaluationHomeActivity.this, AttendanceEvaluationActivity.class);
                        } else {
                            intent = new Intent(QualityEvaluationHomeActivity.this, AttendanceEvaluationDetailsActivity.class);
                        }
                        startActivity(intent);
                        break;
                }
            }
        };
    }
}
