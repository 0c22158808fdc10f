/*
 * Review-pending page that shows the applicant's name when the TeacherDetailEntity extra carries
 * one. Every way out goes through back(): the title back arrow, the system back key and the
 * back-to-hub button. back() returns to the tutor hub activity, or just finishes when that call
 * returns false.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Says that the certification application is under review: after submitting, or from the tutor
 * hub while the review runs (then with the applicant's TeacherDetailEntity under "IntentData",
 * whose name is shown).
 */
public class PersonalAutherizedActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_autherized);
        TeacherDetailEntity entity = (TeacherDetailEntity) getIntent().getSerializableExtra("IntentData");
        TextView tv_name = findViewById(R.id.tv_auth_name);
        // The name line appears only for an entity with a non-empty IDC_name. Opened right after
        // submitting, with no extra, entity is null and the line is hidden.
        if (entity != null && entity.IDC_name != null && entity.IDC_name.length() > 0) {
            tv_name.setText(getString(R.string.auth_applicant_name, entity.IDC_name));
            tv_name.setVisibility(View.VISIBLE);
        } else {
            tv_name.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_back_coach).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.auth_in_review);
        setDefaultBack();
    }

    /**
     * The title bar's back goes through back(), the same as the system key and the button.
     */
    @Override
    public void onClickLeft() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Returns to the tutor hub, which reloads the certification state.
     */
    private void back() {
        // When BackActivity returns false, finish closes this page instead, so every back press
        // still leaves it.
        if (!ActivityListUtil.BackActivity(this, LineCoachActivity.class)) {
            finish();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.btn_back_coach) {
                    back();
                }
            }
        };
    }
}
