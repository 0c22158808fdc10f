/*
 * Shows the failed identity-verification screen for a TeacherDetailEntity received under
 * "IntentData", formatting its id_audit_time into the auth_fail message. The check button opens
 * PersonalAuthInfoActivity with the same entity under the same key.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

public class AuthFailureActivity extends BaseTitleActivity {

    private TextView tv_time;

    private TeacherDetailEntity entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_failure);

        tv_time = findViewById(R.id.tv_time);
        findViewById(R.id.btn_check_course).setOnClickListener(mUnDoubleClickListener);
        entity = (TeacherDetailEntity) getIntent().getSerializableExtra("IntentData");
        // Without the entity the screen shows a message and closes before initData, so initData
        // can rely on entity being set.
        if (entity == null){
            showMessage("data null");
            finish();
            return;
        }
        initData();
    }

    private void initData(){
        // The audit time string is parsed by StringFormatUtil.getDate and then formatted for
        // display with this context.
        String auth_time = MyDateUtils.formatDateTime5(this,StringFormatUtil.getDate(entity.id_audit_time));
        tv_time.setText(getString(R.string.auth_fail,auth_time));
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.auth_failure));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.btn_check_course:
                        //查看认证信息
                        Intent intent = new Intent(AuthFailureActivity.this,PersonalAuthInfoActivity.class);
                        // The extra is added only when the entity exists.
                        if (entity!=null){
                            intent.putExtra("IntentData",entity);
                        }
                        startActivity(intent);
                        break;
                }
            }
        };
    }


}
