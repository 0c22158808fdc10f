/*
 * Second of the four publishing steps: it checks the course name, introduction and goal, writes
 * them into the PublishCouseEntity received as "IntentData", and passes that entity on to
 * EditCoursepriceActivity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class EditCourseActivity extends BaseTitleActivity {
    private EditText mName, mIntroduce, mTarget;
    private PublishCouseEntity publishEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_course);
        publishEntity = (PublishCouseEntity) getIntent().getSerializableExtra("IntentData");
        mName = (EditText) findViewById(R.id.et_name);
        mIntroduce = (EditText) findViewById(R.id.et_introduce);
        mTarget = (EditText) findViewById(R.id.et_target);
        TextView et_name_limit = (TextView) findViewById(R.id.et_name_limit);
        TextView et_introduce_limit = (TextView) findViewById(R.id.et_introduce_limit);
        TextView et_target_limit = (TextView) findViewById(R.id.et_target_limit);
        // The name is limited to 50 characters, and the introduction and goal to 500 each, with a
        // counter view for each.
        Utility.textHintFormat(mName, et_name_limit, 50);
        Utility.textHintFormat(mIntroduce, et_introduce_limit, 500);
        Utility.textHintFormat(mTarget, et_target_limit, 500);
        MyTextUtils.wipe_Emoji(mName);
        MyTextUtils.wipe_Emoji(mIntroduce);
        MyTextUtils.wipe_Emoji(mTarget);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.course_release_with_step, 2, 4));
        setTitleRight(getString(R.string.str_next_step));
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Each value is trimmed and stored before its check, so a tap that stops at an empty
        // introduction has already written the name into the entity. The checks run in order and
        // stop at the first empty field.
        publishEntity.course_name = mName.getText().toString().trim();
        if (TextUtils.isEmpty(publishEntity.course_name)) {
            showMessage(R.string.hint_input_course_name);
            return;
        }
        publishEntity.course_des = mIntroduce.getText().toString().trim();
        if (TextUtils.isEmpty(publishEntity.course_des)) {
            showMessage(R.string.hint_input_course_introduce);
            return;
        }
        publishEntity.goal = mTarget.getText().toString().trim();
        if (TextUtils.isEmpty(publishEntity.goal)) {
            showMessage(R.string.hint_input_course_target);
            return;
        }
        // The same entity object travels on as the extra, and the next step adds the price data to
        // it.
        Intent intent = new Intent(this, EditCoursepriceActivity.class);
        intent.putExtra("IntentData", publishEntity);
        startActivity(intent);
    }
}
