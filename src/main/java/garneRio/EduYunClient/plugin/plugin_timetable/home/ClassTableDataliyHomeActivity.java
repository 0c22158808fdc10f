/*
 * Timetable home screen with a single tappable entry that opens QueryStudentTimeTableActivity. The
 * activity registers itself as that entry's click listener and dispatches in onClick by view id.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_timetable.student.QueryStudentTimeTableActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassTableDataliyHomeActivity extends BaseTitleActivity{
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.app_module_class_table);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_class_online);
        findViewById(R.id.class_online_moving).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only class_online_moving is handled; clicks from any other view id are ignored.
        switch (v.getId()){
            case R.id.class_online_moving:
                startActivity(new Intent(this, QueryStudentTimeTableActivity.class));
                break;
        }
    }
}
