/*
 * Shows the students for one teacher record passed in the intent, fetched from the server.
 * initData builds a JSON request from that record plus the attendance type, then parses a
 * successful reply through the list_temp buffer into list_stu; it runs again on every restart.
 * Each row can open the student's parent admin screen, open a contacts dialog for phoning or
 * chatting, or open a note editor. The two screens report back through onActivityResult with
 * request code 1, and the returned note is drawn over the matching row.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingWritMassageActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveTeacher;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMovingIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveNewAttendanceDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;

public class AttNewMoveThredItem extends BaseTitleActivity {
    /**
     * list_stu backs the adapter; list_temp only collects one reply's parsed students before they
     * are handed to RecyclerUtil.
     */
    private final List<AttMoveStudent> list_stu = new ArrayList<>();
    private final List<AttMoveStudent> list_temp = new ArrayList<>();
    private MovingStudentListAdapter movingStudentListAdapter;
    private AttMoveTeacher title;
    private AttendacneStuIntentData mData;
    private MovingSelectDate mMove;
    private TextView nodata;
    /**
     * Last result returned from a child screen; onBindViewHolder lays its remark over the row
     * whose student id matches. Only the latest result is kept.
     */
    private AttMovingIntentData attMovingIntentData;
    /**
     * Created on first use and then reused, so it keeps the attendance type read from mData at
     * that time.
     */
    private AttMoveNewAttendanceDialog attDialog;

    @Override
    public void initTitle() {
        setTitleMiddle(title.name);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_moving_student);
        // initData, the contacts dialog and the note button all read the attendance type from
        // mData, so without it the screen shows a message and finishes before any view or request.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        iniview();
        initData();
    }

    private void getIntentData() {
        title = (AttMoveTeacher) getIntent().getParcelableExtra("teacherData");
        mMove = (MovingSelectDate) getIntent().getSerializableExtra("Move");
        mData = (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void iniview() {
        nodata = (TextView) findViewById(R.id.moving_nodata);
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.moving_student_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        movingStudentListAdapter = new MovingStudentListAdapter();
        recyclerView.setAdapter(movingStudentListAdapter);
    }

    private void showAttDialog(AttMoveStudent student) {
        // A null student, as on a row not yet bound, does nothing.
        if (student == null) return;
        if (attDialog == null) {
            attDialog = new AttMoveNewAttendanceDialog(this, mData.getAttendanceType());
        }
        attDialog.showDialog(student.list);
    }

    /**
     * Success needs both a transport success and res equal to 1; a reply with another res still
     * calls RecyclerUtil, with an empty buffer.
     */
    private void initData() {
        JSONObject object = new JSONObject();
        try {
            showLoad();
            object.put("teacher_uid", title.teacher_uid);
            object.put("class_hour", title.class_hour);
            object.put("attendance_result", title.attendance_result);
            object.put("subject_id", title.subject_id);
            object.put("date", title.date);
            object.put("school_id", title.school_id);
            // Type 4 sends select_type 0 and type 9 sends 3; any other type sends no select_type
            // key.
            if (mData.getAttendanceType() == 4)
                object.put("select_type", 0);
            else if (mData.getAttendanceType() == 9)
                object.put("select_type", 3);
            // The loading indicator shown above is dismissed at the start of the callback,
            // whatever the outcome.
            mHostInterface.startTcp(this, 21, 43, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        JSONObject object;
                        try {
                            object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            if (res == 1) {
                                JSONArray array = object.optJSONArray("list");
                                if (array != null) {
                                    int len = array.length();
                                    for (int i = 0; i < len; i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        AttMoveStudent stu = new AttMoveStudent(item);
                                        list_temp.add(stu);
                                    }
                                }
                            }
                            // nodata is passed with the lists so the empty view can follow the
                            // result. list_temp is cleared after the hand-off so a later call,
                            // such as from onRestart, does not append to the previous reply.
                            RecyclerUtil.updateRecycler(movingStudentListAdapter, list_stu, list_temp, nodata);
                            list_temp.clear();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On transport failure the result content is shown as the message.
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The row click and the note button both use request code 1, so either may supply
        // IntentData here; a cancelled screen or missing data leaves the last result in place.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 1) {
                    attMovingIntentData = (AttMovingIntentData) data.getSerializableExtra("IntentData");
                    // Every row is rebound because only the matching student id is known, not its
                    // position.
                    movingStudentListAdapter.notifyItemRangeChanged(0, movingStudentListAdapter.getItemCount());
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        // Reloads the list from the server each time the activity comes back after being stopped.
        super.onRestart();
        initData();
        movingStudentListAdapter.notifyDataSetChanged();
    }

    private class MovingStudentListAdapter extends RecyclerView.Adapter<StudentItem> {
        @Override
        public StudentItem onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_student, parent, false);
            return new StudentItem(v);
        }

        @Override
        public void onBindViewHolder(StudentItem holder, final int position) {
            // setData first resets the remark from the student, so a reused holder does not keep
            // another row's note; a matching child result then overrides it.
            AttMoveStudent student = list_stu.get(position);
            holder.setData(student);
            boolean changed = attMovingIntentData != null && student.id == attMovingIntentData.getId();
            if (changed) {
                // An empty returned remark does not hide anything; the row keeps what setData
                // showed.
                if (!TextUtils.isEmpty(attMovingIntentData.getRemark())) {
                    holder.remark.setText(attMovingIntentData.getRemark());
                    holder.remark.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return list_stu.size();
        }
    }

    /**
     * Holds one row's views and the student last bound to it; the three click listeners are
     * attached once, in the constructor.
     */
    private class StudentItem extends RecyclerView.ViewHolder {
        public ImageView writ;
        public TextView remark;
        public TextView name;
        public TextView class_count;
        public ImageView number;
        /**
         * Set in setData and read by the listeners at click time, so they act on the currently
         * bound student.
         */
        public AttMoveStudent student;

        StudentItem(View view) {
            super(view);
            writ = (ImageView) view.findViewById(R.id.writ_message);
            remark = (TextView) view.findViewById(R.id.attendance_massage);
            name = (TextView) view.findViewById(R.id.student_name);
            class_count = (TextView) view.findViewById(R.id.class_count);
            number = (ImageView) view.findViewById(R.id.student_phone);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks before the first bind.
                    if (student == null) return;
                    Intent intent = new Intent(AttNewMoveThredItem.this, MovingAttendanceParentAdminActivity.class);
                    intent.putExtra("student_ids", student.student_uid);
                    intent.putExtra("IntentData", mData);
                    if (mMove != null)
                        intent.putExtra("Move", mMove);
                    // Started for a result so that a returned IntentData can update the remark
                    // overlay.
                    startActivityForResult(intent, 1);
                }
            });
            number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the contacts dialog for this row's student; a student with no contacts
                    // only gets a message.
                    showAttDialog(student);

                }
            });
            writ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (student == null) return;
                    Intent intent = new Intent(AttNewMoveThredItem.this, MovingWritMassageActivity.class);
                    // The current remark text is sent as the starting note, along with the
                    // attendance type and the student id.
                    AttMovingIntentData data = new AttMovingIntentData(mData.getAttendanceType(), student.id, remark.getText().toString());
                    intent.putExtra("IntentData", data);
                    startActivityForResult(intent, 1);
                }
            });
        }

        /**
         * Stores the student for the listeners, then fills the name and class names.
         */
        private void setData(AttMoveStudent student) {
            this.student = student;
            name.setText(student.name);
            class_count.setText(student.class_names);
            if (TextUtils.isEmpty(student.remark)) { //默认为空 隐藏
                remark.setVisibility(View.GONE);
            } else { //不为空显示出来证明有信息
                remark.setVisibility(View.VISIBLE);
                remark.setText(student.remark);
            }
        }
    }
}
