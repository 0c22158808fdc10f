/*
 * Shows and edits a mobile-attendance filter passed in as the "IntentData" MovingSelectDate,
 * covering its date, time intervals, subjects and teachers. The date is changed in place through
 * the SelectDateTime dialog's comfirm callback. The other three are edited in a picker activity
 * opened with startActivityForResult, and onActivityResult swaps in the returned list and
 * re-renders it. Rendering subjects and teachers also caches their comma-joined ids, and each is
 * handed to the other picker so it can narrow its list. The query button returns the three lists
 * and the shown date text, then closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 移动考勤筛选
 */

public class SelectMorvingAttendanceActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {
    /**
     * The request codes tell onActivityResult which of the three lists the returned "IntentData"
     * replaces.
     */
    private static final int REQUEST_ATTENDANCE = 1251;//考勤类别
    private static final int REQUEST_CLASS = 1252;//班级
    private static final int REQUEST_TEACHER = 1253;//老师
    /**
     * These hold the comma-joined ids of at most the first eight selected subjects and teachers.
     * They are set only when the matching list is non-empty, and ChooseTeacher and ChooseClass
     * read them.
     */
    private StringBuilder sub_id;
    private StringBuilder tea_id;
    private TextView date, teacher, subject, time;
    private Button select;
    private SelectDateTime dateTime;
    private MovingSelectDate mSelect;


    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_screen);
        setDefaultBack();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_moving_attendance);
        // Without a filter the screen shows a message and closes before init, so no view is bound
        // and no listener is set.
        mSelect = (MovingSelectDate) getIntent().getSerializableExtra("IntentData");
        if (mSelect == null) {
            showMessage("data null");
            finish();
            return;
        }
        // init must run first, because each update method writes into the views it looks up.
        init();
        updateDate();
        updateClass();
        updateAttendance();
        updateTeacher();
    }

    private void init() {
        date = (TextView) findViewById(R.id.select_date);
        date.setOnClickListener(mUnDoubleClickListener);
        time = (TextView) findViewById(R.id.select_time);
        time.setOnClickListener(mUnDoubleClickListener);
        subject = (TextView) findViewById(R.id.select_class);
        subject.setOnClickListener(mUnDoubleClickListener);
        teacher = (TextView) findViewById(R.id.select_teacher);
        teacher.setOnClickListener(mUnDoubleClickListener);
        select = (Button) findViewById(R.id.select_query);
        select.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.select_query: {
                        SelectDate();
                        break;
                    }
                    case R.id.select_date: {
                        ChooseDate();
                        break;
                    }
                    case R.id.select_time: {
                        ChooseTime();
                        break;
                    }
                    case R.id.select_class: {
                        ChooseClass();
                        break;
                    }
                    case R.id.select_teacher: {
                        ChooseTeacher();
                        break;
                    }
                }
            }
        };
    }

    private void updateDate() {
        if (mSelect.mDate == null) {
            date.setText(R.string.select_time_please);
        } else {
            date.setText(MyDateUtils.formatDate(mSelect.mDate));
        }
    }

    private void updateAttendance() {
        // A null list and an empty list both show the prompt. A returned result may be either of
        // these.
        if (mSelect.moving_time == null || mSelect.moving_time.size() == 0)
            time.setText(R.string.select_time_interval_please);
        else {
            StringBuilder sb = new StringBuilder();
            for (SDEnum enum_data : mSelect.moving_time) {
                sb.append(enum_data.name).append(',');
            }
            // The list is known to be non-empty here, so at least one trailing comma exists. For
            // example, names "A" and "B" build "A,B," and this trims it to "A,B".
            sb.deleteCharAt(sb.length() - 1);
            time.setText(sb.toString());
        }
    }

    private void updateClass() {
        if (mSelect.moving_class == null || mSelect.moving_class.size() == 0)
            subject.setText(R.string.select_subject_please);
        else {
            StringBuilder sb = new StringBuilder();
            StringBuilder sub = new StringBuilder();
            int size = mSelect.moving_class.size();
            // Only the first eight entries are joined into the text and into sub_id. With ten
            // subjects, both hold eight names or ids.
            int max = 8;
            for (int i = 0; i < size && i < max; i++) {
                AttMoveGetEnum enum_data = mSelect.moving_class.get(i);
                sb.append(enum_data.name).append(',');
                sub.append(enum_data.id).append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
            sub.deleteCharAt(sub.length() - 1);
            // The cached ids are sent as "subject_id" when the teacher picker opens.
            this.sub_id = sub;
            subject.setText(sb.toString());
        }
    }

    private void updateTeacher() {
        if (mSelect.moving_teacher == null || mSelect.moving_teacher.size() == 0)
            teacher.setText(R.string.select_teacher_please);
        else {
            StringBuilder sb = new StringBuilder();
            StringBuilder tea = new StringBuilder();
            int size = mSelect.moving_teacher.size();
            int max = 8;
            for (int i = 0; i < size && i < max; i++) {
                AttMoveGetEnum enum_data = mSelect.moving_teacher.get(i);
                sb.append(enum_data.name).append(',');
                tea.append(enum_data.id).append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
            tea.deleteCharAt(tea.length() - 1);
            // The cached ids are sent as "teacher_id" when the subject picker opens.
            this.tea_id = tea;
            teacher.setText(sb.toString());
        }
    }


    private void ChooseDate() {
        // The dialog is created once and reused. The chosen date comes back through comfirm.
        if (dateTime == null) {
            dateTime = mHostInterface.getSelectDateTime(this);
        }
        dateTime.SelectData(getTitleBar(), mSelect.mDate, this);
    }

    private void ChooseTime() {
        Intent intent = new Intent(this, SelectMovingTimeActivity.class);
        if (mSelect.moving_time != null && mSelect.moving_time.size() > 0) {
            intent.putExtra("IntentData", mSelect);
        }
        startActivityForResult(intent, REQUEST_ATTENDANCE);
    }

    private void ChooseClass() {
        Intent intent = new Intent(this, SelectMovingClassActivity.class);
        // The teacher ids let the subject picker ask only for subjects tied to those teachers.
        if (mSelect.moving_teacher != null && mSelect.moving_teacher.size() > 0) {
            intent.putExtra("teacher_id", tea_id.toString());
        }
        // The filter is forwarded only when subjects are already selected. A missing "IntentData"
        // makes the subject picker use its own default selection.
        if (mSelect.moving_class != null && mSelect.moving_class.size() > 0) {
            intent.putExtra("IntentData", mSelect);
        }
        startActivityForResult(intent, REQUEST_CLASS);
    }

    private void ChooseTeacher() {
        Intent intent = new Intent(this, SelectMovingTeacherActivity.class);
        if (mSelect.moving_class != null && mSelect.moving_class.size() > 0) {
            intent.putExtra("subject_id", sub_id.toString());
        }
        if (mSelect.moving_teacher != null && mSelect.moving_teacher.size() > 0) {
            intent.putExtra("IntentData", mSelect);
        }
        startActivityForResult(intent, REQUEST_TEACHER);
    }


    private void SelectDate() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("tea_id", (ArrayList) mSelect.moving_teacher);
        intent.putParcelableArrayListExtra("class_id", (ArrayList) mSelect.moving_class);
        intent.putParcelableArrayListExtra("time_id", (ArrayList) mSelect.moving_time);
        // This sends the shown text, which is the prompt string when no date was picked.
        intent.putExtra("time", date.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void comfirm(Date date) {
        mSelect.mDate = date;
        updateDate();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or one that returns no data, leaves the filter unchanged.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case REQUEST_ATTENDANCE: {
                mSelect.moving_time = data.getParcelableArrayListExtra("IntentData");
                updateAttendance();
                break;
            }
            case REQUEST_CLASS: {
                // The returned list may be null when the picker clears a selection that had no
                // prior filter. updateClass then shows the prompt.
                mSelect.moving_class = data.getParcelableArrayListExtra("IntentData");
                updateClass();
                break;
            }
            case REQUEST_TEACHER: {
                mSelect.moving_teacher = data.getParcelableArrayListExtra("IntentData");
                updateTeacher();
                break;
            }
        }
    }
}
