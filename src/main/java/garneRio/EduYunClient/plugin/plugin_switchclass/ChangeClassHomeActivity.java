/*
 * Entry screen with three options, each of which opens a class-change screen for result with
 * request code 7. The teacher option opens TipsaySwitchingClassActivity with IntentData 1. The
 * other two share RuleAndWalkingClassActivity and tell it which mode to run through IntentData 2
 * or 3.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.TipsaySwitchingClassActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 调代课首页
 */

public class ChangeClassHomeActivity extends BaseTitleActivity {
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_substitute_subject);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_class_home);

        // All three rows share one inherited listener, so the action depends only on the clicked
        // view's id.
        findViewById(R.id.layout_teacher_change_class).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.layout_nomal_change_class).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.layout_moving_change_class).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                int id = view.getId();
                if (id == R.id.layout_teacher_change_class) {//教师调代课
                    // Request code 7 is the same for every option, so returned results cannot be
                    // told apart by request code alone.
                    startActivityForResult(new Intent(ChangeClassHomeActivity.this, TipsaySwitchingClassActivity.class).putExtra("IntentData", 1), 7);
                } else if (id == R.id.layout_nomal_change_class) {//普通调课
                    // The IntentData values 2 and 3 are the only difference between these two
                    // launches.
                    startActivityForResult(new Intent(ChangeClassHomeActivity.this, RuleAndWalkingClassActivity.class).putExtra("IntentData", 2), 7);
                } else if (id == R.id.layout_moving_change_class) {//普通串课
                    startActivityForResult(new Intent(ChangeClassHomeActivity.this, RuleAndWalkingClassActivity.class).putExtra("IntentData", 3), 7);
                }
            }
        };
    }
}
