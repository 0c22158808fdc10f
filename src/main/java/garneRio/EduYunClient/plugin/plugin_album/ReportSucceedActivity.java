/*
 * Shows the report-success layout, titled with the success text and the default back action.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.os.Bundle;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Description: shows that a report was sent successfully
 */

public class ReportSucceedActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_succeed);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.tip_off_success);
        setDefaultBack();
    }
}
