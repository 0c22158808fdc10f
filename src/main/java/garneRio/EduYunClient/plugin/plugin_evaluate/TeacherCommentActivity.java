/*
 * Lets a teacher write a comment for the report carried in the AwardIntentData extra, then go on
 * to the awards step. The draft is kept in the static GradeListActivity.Comment. Leaving by the
 * title's left button saves it there and initView restores it, so the text survives reopening this
 * screen. The next-step button copies the text into the report's kpi_report and forwards the same
 * intent data to AwardsActivity.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.intentData.AwardIntentData;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TeacherCommentActivity extends BaseTitleActivity {
    /**
     * Request code passed when starting AwardsActivity.
     */
    private static final int HONOR = 101;

    private AwardIntentData intentData;

    private TextView comment_grade;
    private TextView comment_name;
    private TextView mTv_comment_limit;
    private EditText mEt_comment;



    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_teacher_comments);
        setTitleRight(R.string.str_next_step);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_teacher_comment);

        initView();
    }

    private void getIntentData() {
        intentData = (AwardIntentData) getIntent().getSerializableExtra("IntentData");
    }

    @Override
    public void onClickLeft() {
        // Saves the trimmed text so initView can restore it when the screen opens again.
        GradeListActivity.Comment = mEt_comment.getText().toString().trim();
        finish();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Written into the shared report object before intentData is passed on, so the awards
        // screen receives the comment.
        intentData.mBean.kpi_report.teacher_appraise_context = mEt_comment.getText().toString().trim();
        Intent intent = new Intent(this, AwardsActivity.class);
        intent.putExtra("IntentData", intentData);
        startActivityForResult(intent,HONOR);
    }

    private void initView() {
        comment_grade = (TextView) findViewById(R.id.tv_grade);
        comment_name = (TextView) findViewById(R.id.tv_name);
        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mTv_comment_limit = (TextView) findViewById(R.id.tv_comment_limit);
        // Ties the comment editor to the counter label with a limit of 500.
        Utility.textHintFormat(mEt_comment ,mTv_comment_limit, 500);

        // The header labels are filled only when a report is present. The term and student name
        // are separated by a tab.
        if (intentData.mBean != null) {
            comment_grade.setText(intentData.mBean.show_term.term_name + "\t" + intentData.mBean.show_student.real_name);
            comment_name.setText(intentData.mBean.type_name);
        }
        // Restores the last saved draft.
        mEt_comment.setText(GradeListActivity.Comment);
    }

}
