/*
 * Filter screen for manual attendance statistics. It edits an AttendanceManualStatisticsIntentData
 * holding a date, an attendance type, a class and a dorm room, and returns it to the caller. It
 * starts from the incoming "IntentData" extra, or from a fresh object when none is given. The date
 * comes from a SelectDateTime dialog whose comfirm callback stores it. Type, class and room are
 * chosen in child activities started for result, and onActivityResult merges their answers into
 * mSelect. The dorm row is visible only for target 3. query checks the required fields, clears the
 * id the chosen type does not use, and returns RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStatisticsIntentData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

/*手工考勤的选择页面*/
public class ManualSelectActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {
    /**
     * The filter being edited; it is never null after onCreate, since a missing extra is replaced
     * with a new object.
     */
    private AttendanceManualStatisticsIntentData mSelect;
    private TextView date, time, clas, dorm;
    /**
     * Request codes that tell onActivityResult which child screen answered.
     */
    private final int REQUEST_ATTENDANCE = 101, REQUEST_CLASS = 102, REQUEST_DORM = 103;
    /**
     * Created on the first date tap and reused after that.
     */
    private SelectDateTime dateTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_select);
        initLayout();
        mSelect = (AttendanceManualStatisticsIntentData) getIntent().getSerializableExtra("IntentData");
        if (mSelect == null) {
            mSelect = new AttendanceManualStatisticsIntentData();
        } else {
            // initLayout has already run, so the views exist. updateAttendanceText must come
            // before the visibility check below, because it sets the dorm row's visibility from
            // target.
            updateDateText();
            updateAttendanceText();
            updateClassText();
            if (dorm.getVisibility() == View.VISIBLE) {
                updateDormText();
            }
        }
    }

    private void initLayout() {
        date = (TextView) findViewById(R.id.select_date);
        date.setOnClickListener(mUnDoubleClickListener);
        time = (TextView) findViewById(R.id.select_time);
        time.setOnClickListener(mUnDoubleClickListener);
        clas = (TextView) findViewById(R.id.select_class);
        clas.setOnClickListener(mUnDoubleClickListener);
        dorm = (TextView) findViewById(R.id.select_dorm);
        dorm.setOnClickListener(mUnDoubleClickListener);
        this.findViewById(R.id.select_query).setOnClickListener(mUnDoubleClickListener);
    }

    private void updateDateText() {
        date.setText(MyDateUtils.formatDate(mSelect.mDate));
    }

    private void updateAttendanceText() {
        if (mSelect != null) {
            time.setText(mSelect.attTypeName);
            // Target 3 is dormitory attendance, the only kind that needs a room, so the dorm row
            // is shown only then.
            if (mSelect.target == 3) {
                dorm.setVisibility(View.VISIBLE);
            } else {
                dorm.setVisibility(View.GONE);
            }
        }
    }

    private void updateClassText() {
        if (mSelect != null) {
            clas.setText(mSelect.class_name);
        }
    }

    private void updateDormText() {
        if (mSelect != null) {
            dorm.setText(mSelect.room_name);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.filter_result);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.select_query:
                        query();
                        break;
                    case R.id.select_date:
                        if (dateTime == null) {
                            dateTime = mHostInterface.getSelectDateTime(ManualSelectActivity.this);
                        }
                        // Opens the picker at the current date, which may be null for a new
                        // filter. The picked date comes back through comfirm.
                        dateTime.SelectData(getTitleBar(),mSelect.mDate, ManualSelectActivity.this);
                        break;
                    case R.id.select_time:
                        Intent manual_select = new Intent(ManualSelectActivity.this, ManualSelectAttendanceActivity.class);
                        // Passing true makes ManualSelectAttendanceActivity return the picked type
                        // as a result instead of opening the structure screen.
                        manual_select.putExtra("IntentData", true);
                        startActivityForResult(manual_select, REQUEST_ATTENDANCE);
                        break;
                    case R.id.select_class:
                        manual_select = new Intent(ManualSelectActivity.this, ManualSelectStructActivity.class);
                        // The struct_type values 2 and 3 match the attendance targets for class
                        // and dormitory.
                        manual_select.putExtra("struct_type", 2);
                        startActivityForResult(manual_select, REQUEST_CLASS);
                        break;
                    case R.id.select_dorm:
                        manual_select = new Intent(ManualSelectActivity.this, ManualSelectStructActivity.class);
                        manual_select.putExtra("struct_type", 3);
                        startActivityForResult(manual_select, REQUEST_DORM);
                        break;
                }
            }
        };
    }

    private void query() {
        // Both a date and an attendance type are required; a type id of 0 means no type has been
        // picked yet.
        if (mSelect.mDate == null) {
            showMessage(R.string.select_time_please);
            return;
        }
        if (mSelect.attTypeId == 0) {
            showMessage(R.string.select_att_type_please);
            return;
        }
        // Dormitory attendance drops the class; any other attendance drops the room.
        if (mSelect.target == 3) {
            //如果是宿舍考勤，则没有班级
            mSelect.class_id = 0;
        } else {
            mSelect.room_id = 0;
        }
        Intent result = new Intent();
        result.putExtra("IntentData", mSelect);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void comfirm(Date date) {
        mSelect.mDate = date;//得到选择的日期，更新显示
        updateDateText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the current selection unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_ATTENDANCE:
                    AttendanceManualBean type = data.getParcelableExtra("IntentData");
                    if (type != null) {
                        mSelect.attTypeId = type.id;
                        mSelect.attTypeName = type.name;
                        // Storing target here makes both the dorm row visibility and the clearing
                        // in query follow the newly chosen type.
                        mSelect.target = type.target;
                        updateAttendanceText();
                    }
                    break;
                case REQUEST_CLASS:
                    AttendanceManualStructChildBean struct = data.getParcelableExtra("IntentData");
                    if (struct != null) {
                        // The display name is the parent name followed directly by the child name,
                        // e.g. "Grade 1" and "Class 2" give "Grade 1Class 2". An empty parent name
                        // gives just the child name. struct.parent must be non-null.
                        String name = struct.parent.name;
                        if (TextUtils.isEmpty(name)) {
                            name = struct.name;
                        } else {
                            name += struct.name;
                        }
                        mSelect.class_id = struct.s_id;
                        mSelect.class_name = name;
                        updateClassText();
                    }
                    break;
                case REQUEST_DORM:
                    struct = data.getParcelableExtra("IntentData");
                    if (struct != null) {
                        String name = struct.parent.name;
                        if (TextUtils.isEmpty(name)) {
                            name = struct.name;
                        } else {
                            name += struct.name;
                        }
                        // Same name rule as for classes, applied to the room.
                        mSelect.room_id = struct.s_id;
                        mSelect.room_name = name;
                        updateDormText();
                    }
                    break;
            }
        }
    }

}
