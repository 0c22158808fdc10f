/*
 * Shows a static screen telling the user that the real-name submission is awaiting audit, with the
 * standard back button and a submit-audit title; it holds no state or logic.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.os.Bundle;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AutidingActivity extends BaseTitleActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_auditing);
    }
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_submit_audit);
    }
}
