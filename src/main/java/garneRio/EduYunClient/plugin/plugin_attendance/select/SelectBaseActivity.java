/*
 * Filter screen for attendance queries. It receives a selection object under "IntentData", shows
 * summaries of the chosen date, attendance periods, classes and (for type 2) dorm rooms, and opens
 * a picker screen for each. Picker results are written back into that same object and the
 * summaries are redrawn. The query button returns the object to the caller as the activity result.
 * All five tappable views share one listener that branches on the view id.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectAttIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectDormIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectIntentData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 考勤筛选条件选择
 *  */
public class SelectBaseActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm{
    /**
     * The single selection object that every picker updates in place and that is finally returned;
     * onCreate finishes the screen when it is absent, so later code assumes it is non-null.
     */
    private AttendanceSelectIntentData mSelect;

    /**
     * Request codes 101, 102 and 103 let onActivityResult tell which picker replied.
     */
    private static final int REQUEST_ATTENDANCE = 101;
    private static final int REQUEST_CLASS = REQUEST_ATTENDANCE + 1;
    private static final int REQUEST_DORM = REQUEST_CLASS + 1;

    private TextView date, time, clas,dorm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelect = (AttendanceSelectIntentData) getIntent().getSerializableExtra("IntentData");
        if (mSelect == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_select_base);
        initLayout();
        // With no preset date the date field keeps its layout default.
        if (mSelect.mDate != null)
            updateDateText();
        updateAttendanceText();
        updateClassText();
        // 2 为宿舍考勤
        if (mSelect.getAttendanceType()==2)
            updateDormText();
    }

    private void initLayout() {
        date = findViewById(R.id.select_date);
        date.setOnClickListener(mUnDoubleClickListener);
        time = findViewById(R.id.select_time);
        time.setOnClickListener(mUnDoubleClickListener);
        clas = findViewById(R.id.select_class);
        clas.setOnClickListener(mUnDoubleClickListener);
        dorm = findViewById(R.id.select_dorm);
        dorm.setOnClickListener(mUnDoubleClickListener);
        View button = findViewById(R.id.select_query);
        button.setOnClickListener(mUnDoubleClickListener);
        // The dorm row exists in every layout but is shown only for attendance type 2.
        dorm.setVisibility(mSelect.getAttendanceType()==2?View.VISIBLE:View.GONE);
    }

    private void updateDateText() {
        date.setText(MyDateUtils.formatDate(mSelect.mDate));
    }

    private void updateAttendanceText() {
        // Null and empty lists both blank the field.
        if (mSelect.attendances == null || mSelect.attendances.size() == 0) {
            time.setText("");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (AttendanceBean bean : this.mSelect.attendances) {
            // Names are joined with a full-width comma and the trailing one is dropped, so periods
            // A and B show as "A，B".
            builder.append(bean.name).append('，');
        }
        builder.deleteCharAt(builder.length() - 1);
        this.time.setText(builder.toString());
    }

    private void updateClassText() {
        if (mSelect.classes == null || mSelect.classes.size() == 0) {
            clas.setText("");
            return;
        }

        StringBuilder builder = new StringBuilder();
        int size = mSelect.classes.size();
        // At most 8 class names are shown; with 10 classes only the first 8 appear, with no marker
        // for the rest.
        int max = 8;
        for (int i = 0; i < size && i < max; i++) {
            builder.append(mSelect.classes.get(i).class_name).append('，');
        }
        builder.deleteCharAt(builder.length() - 1);
        clas.setText(builder.toString());
    }

    private void updateDormText() {
        if (mSelect.rooms == null || mSelect.rooms.size() == 0) {
            dorm.setText("");
            return;
        }

        StringBuilder builder = new StringBuilder();
        int size = mSelect.rooms.size();
        // Same 8-name cap as the class summary, applied to room names.
        int max = 8;
        for (int i = 0; i < size && i < max; i++) {
            builder.append(mSelect.rooms.get(i).room_name).append('，');
        }
        builder.deleteCharAt(builder.length() - 1);
        dorm.setText(builder.toString());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_screen);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.select_date: {
                        // The date picker is created on first use and reused; confirming it calls
                        // comfirm on this activity.
                        if (dateTime == null)
                            dateTime = mHostInterface.getSelectDateTime(SelectBaseActivity.this);
                        dateTime.SelectData(getTitleBar(), mSelect.mDate, SelectBaseActivity.this);
                        break;
                    }
                    case R.id.select_time: {
                        intent = new Intent(SelectBaseActivity.this, SelectAttendanceActivity.class);
                        // The attendance picker gets the current attendance type and, when some
                        // are already chosen, their ids so they start ticked.
                        AttendanceSelectAttIntentData data = new AttendanceSelectAttIntentData(mSelect.getAttendanceType());
                        if (mSelect.attendances != null && mSelect.attendances.size() > 0) {
                            data.attIds = mSelect.getAttendanceIdList();
                        }
                        intent.putExtra("IntentData", data);
                        startActivityForResult(intent, REQUEST_ATTENDANCE);
                        break;
                    }
                    case R.id.select_class: {
                        intent = new Intent(SelectBaseActivity.this, SelectClassActivity.class);
                        if (mSelect.classes != null && mSelect.classes.size() > 0) {
                            // Class and dorm pickers receive current ids as an Integer list, and
                            // no extra at all when nothing is chosen.
                            intent.putIntegerArrayListExtra("IntentData", mSelect.getClassIdList());
                        }
                        startActivityForResult(intent, REQUEST_CLASS);
                        break;
                    }
                    case R.id.select_dorm:{
                        intent = new Intent(SelectBaseActivity.this, SelectDormActivity.class);
                        if (mSelect.rooms != null && mSelect.rooms.size() > 0) {
                            intent.putIntegerArrayListExtra("IntentData", mSelect.getRoomIdList());
                        }
                        startActivityForResult(intent, REQUEST_DORM);
                        break;
                    }
                    case R.id.select_query: {
                        intent = new Intent();
                        // Returns the whole selection object, with every update made on this
                        // screen.
                        intent.putExtra("IntentData", mSelect);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void comfirm(Date date) {
        mSelect.mDate = date;
        updateDateText();
    }

    private SelectDateTime dateTime;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one returning no intent, leaves the current selection unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_ATTENDANCE:
                    // The returned list replaces the old one; a missing extra makes it null, which
                    // the summary shows as blank.
                    mSelect.attendances = data.getParcelableArrayListExtra("IntentData");
                    updateAttendanceText();
                    break;
                case REQUEST_CLASS:
                    mSelect.classes = data.getParcelableArrayListExtra("IntentData");
                    updateClassText();
                    break;
                case REQUEST_DORM:
                    // Dorm results come wrapped in a serializable holder, and rooms are replaced
                    // only when the holder is present.
                    AttendanceSelectDormIntentData dormIntentData = (AttendanceSelectDormIntentData) data.getSerializableExtra("IntentData");
                    if (dormIntentData!=null) {
                        mSelect.rooms = dormIntentData.roomBeens;
                        updateDormText();
                    }
                    break;
            }
        }
    }
}
