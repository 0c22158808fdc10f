/*
 * Shows the help page for manual attendance, with a back button and a help title.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.os.Bundle;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AttendanceManualHelpActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_help);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_help);
    }
}
