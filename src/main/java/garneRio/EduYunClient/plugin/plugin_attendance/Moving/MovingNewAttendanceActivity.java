package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveTeacher;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.AttNewMoveThredItem;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;

/**
 * Students' lesson attendance for the school admin: the statistics screen kept in its student
 * mode (the moving/normal course switch is hidden), where tapping a lesson opens its students in
 * AttNewMoveThredItem (remarks and contacts).
 */
public class MovingNewAttendanceActivity extends MovingAttendanceAdminActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;
        findViewById(R.id.nomalattendance_title).setVisibility(View.GONE);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.attendance_recycle);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                AttMoveTeacher lesson = (AttMoveTeacher) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                // A lesson with nobody in the chosen state has no students to list.
                if (lesson.count != 0) {
                    Intent intent = new Intent(MovingNewAttendanceActivity.this, AttNewMoveThredItem.class);
                    intent.putExtra("teacherData", lesson);
                    intent.putExtra("IntentData", new AttendacneStuIntentData(4));
                    intent.putExtra("Move", mMove);
                    startActivity(intent);
                }
                return false;
            }
        });
    }
}
