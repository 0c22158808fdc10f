/*
 * Success page shown after a course is published, with two exits. One opens the teaching centre
 * with the teacher id kept in the "teacher" preferences and closes this page. The other asks
 * ActivityListUtil to return to the tutor hub activity, or just closes this page when that call
 * returns false.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterMainActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Shown when a course has been published: offers the teaching centre, where the new course is
 * listed, or the way back to the tutor hub.
 */
public class IssuePassActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_pass);
        // Both buttons share one listener, and the switch below tells them apart by view id.
        findViewById(R.id.btn_teach_center).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_back_coach).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_publish_success);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_teach_center:
                        // The teaching centre reads the teacher id the tutor hub saved.
                        Intent intent = new Intent(IssuePassActivity.this, EduCenterMainActivity.class);
                        intent.putExtra("teacher_id", FrameSharePreferenceUtil.getIntTosp(IssuePassActivity.this, "teacher", "teacher_id"));
                        startActivity(intent);
                        // Finishing here means back from the teaching centre does not land on this
                        // success page again.
                        finish();
                        break;
                    case R.id.btn_back_coach:
                        // When BackActivity returns false, finish still closes the page, so the
                        // button always leaves it.
                        if (!ActivityListUtil.BackActivity(IssuePassActivity.this, LineCoachActivity.class)) {
                            finish();
                        }
                        break;
                }
            }
        };
    }
}
