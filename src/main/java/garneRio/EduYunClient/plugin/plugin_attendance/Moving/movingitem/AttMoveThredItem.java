/*
 * Lists the students handed in through the intent. Each row shows a name, a phone button that
 * dials the student's number, and a row click that opens MovingAttendanceParentAdminActivity for
 * that student. The student list and title come from intent extras read before the layout is set.
 * The attendance data is required and the screen closes without it, while the Move extra is
 * forwarded only when present.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;

public class AttMoveThredItem extends BaseTitleActivity {
    private RecyclerView recyclerView;
    private MovingStudentListAdapter movingStudentListAdapter;
    private List<AttMoveStudent> list_stu = new ArrayList<>();
    private String title;
    private AttendacneStuIntentData mData;
    private MovingSelectDate mMove;

    @Override
    public void initTitle() {
        setTitleMiddle(title);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_moving_student);
        // IntentData is required: without it the screen shows a message and finishes before any
        // view is set up.
        mData = (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        mMove = (MovingSelectDate) getIntent().getSerializableExtra("Move");
        iniview();
    }

    private void getIntentData() {
        // May be null when the extra is absent; both the adapter and the no-data view check for
        // that.
        list_stu = this.getIntent().getParcelableArrayListExtra("studentList");
        title = this.getIntent().getStringExtra("teacherName");
    }

    private void iniview() {
        // Only a missing list shows the no-data view; an empty list hides it and simply draws no
        // rows.
        if (list_stu == null) {
            this.findViewById(R.id.moving_nodata).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.moving_nodata).setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) this.findViewById(R.id.moving_student_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        movingStudentListAdapter = new MovingStudentListAdapter();
        recyclerView.setAdapter(movingStudentListAdapter);
    }


    /**
     * A number of 0 means no bound phone, so the user gets a message instead of a dial.
     */
    private void getphonenumber(Long tel) {
        if (tel == 0) {
            this.showMessage(R.string.tips_the_student_no_bind);
        } else {
            TelUtils.startDial(this, tel);
        }

    }

    private class MovingStudentListAdapter extends RecyclerView.Adapter<StudentItem> {
        @Override
        public StudentItem onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_student, parent, false);
            StudentItem StudentItem = new StudentItem(v);
            return StudentItem;
        }

        @Override
        public void onBindViewHolder(StudentItem holder, final int position) {
            if (list_stu != null) {
                holder.name.setText(list_stu.get(position).name);
                // The click captures the position it was bound with, so it reads the student that
                // was at that index when the row was bound.
                holder.number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getphonenumber(list_stu.get(position).tel);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list_stu == null ? 0 : list_stu.size();
        }
    }

    private class StudentItem extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView number;

        public StudentItem(final View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.student_name);
            number = (ImageView) itemView.findViewById(R.id.student_phone);
            // The row click finds its student by the view's current adapter position instead of a
            // stored field, so it follows the row after recycling.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AttMoveThredItem.this, MovingAttendanceParentAdminActivity.class);
                    intent.putExtra("student_ids", list_stu.get(recyclerView.getChildAdapterPosition(itemView)).student_uid);
                    intent.putExtra("IntentData", mData);
                    // Move is optional and forwarded only when the caller supplied it.
                    if (mMove != null)
                        intent.putExtra("Move", mMove);
                    startActivity(intent);
                }
            });
        }
    }
}
