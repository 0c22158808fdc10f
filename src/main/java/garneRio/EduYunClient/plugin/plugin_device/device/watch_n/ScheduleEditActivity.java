/*
 * Edits one timed reminder for a device and saves it over TCP. onCreate needs a "device" extra and
 * takes an optional "schedule" extra, creating an empty ScheduleData when it is absent; init then
 * shows the fields and wires the controls. Each input writes straight into the shared scheduleData
 * and re-renders its label: the repeat switch, the week picker result, the date and time
 * confirmations and the text watcher. The finish button checks that content is not empty. It then
 * sends the data as JSON with sub-command 87 when there is no scheduleid, or 89 otherwise. On a
 * retcode of 1 it returns the schedule to the caller as the "schedule" result extra.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.SelectTime;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ScheduleEditActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener, SelectTime.OnComfirmListener, SelectDateTime.OnComfirm {

    DeviceData deviceData;
    /**
     * The schedule being edited; every control writes to it directly, and successedBack returns
     * this same object.
     */
    ScheduleActivity.ScheduleData scheduleData;

    Switch switchButton;
    TextView repeatlabel;
    TextView weekText;
    TextView timeText;
    EditText contentEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_edit);
        Intent intent = getIntent();
        deviceData = intent.getParcelableExtra("device");
        // Without the device the request JSON cannot be built, so the screen closes at once.
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        scheduleData = intent.getParcelableExtra("schedule");
        if (scheduleData == null) {
            // A fresh ScheduleData has an empty scheduleid, which later makes finishSchedule send
            // sub-command 87.
            scheduleData = new ScheduleActivity.ScheduleData();
        }
        init();
    }

    private void init() {
        switchButton = findViewById(R.id.edit_repeat_switch_button);
        repeatlabel = findViewById(R.id.edit_repeat_label);
        // The checked state is set before the listener is attached, so this initial setChecked
        // does not run onCheckedChanged.
        switchButton.setChecked(scheduleData.repeat != 0);
        repeatlabel.setText(scheduleData.repeat != 0 ? R.string.str_cycle : R.string.str_date);
        switchButton.setOnCheckedChangeListener(this);
        findViewById(R.id.edit_repeat_type_layout).setOnClickListener(mUnDoubleClickListener);
        weekText = findViewById(R.id.edit_repeat_text);
        weekText.setText(scheduleData.getWeekStr(this));

        findViewById(R.id.edit_time_layout).setOnClickListener(mUnDoubleClickListener);
        timeText = findViewById(R.id.edit_time_text);
        // time_HH_mm holds epoch millis, and only its hour and minute are shown, in the default
        // time zone and locale.
        timeText.setText(HH_mm.format(new Date(scheduleData.time_HH_mm)));
        contentEdit = findViewById(R.id.edit_content);
        contentEdit.setText(scheduleData.content);
        contentEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed on every edit, so text of only spaces is stored as empty and the finish
                // button refuses it.
                scheduleData.content = s.toString().trim();
            }
        });
        findViewById(R.id.edit_finish).setOnClickListener(mUnDoubleClickListener);
        TextView limitView = findViewById(R.id.edit_content_limit);
        // Only shows the limit text with 30 as its argument; no length filter is set here.
        limitView.setText(getString(R.string.text_limit_with_size,30));
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_timed_remind);
        setDefaultBack();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    private void successedBack() {
        Intent intent = new Intent();
        intent.putExtra("schedule", scheduleData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    // Repeating schedules pick days in SelectWeekActivity, whose result arrives in
                    // onActivityResult. One-off schedules pick a date in the host's date dialog,
                    // which answers through comfirm(Date).
                    case R.id.edit_repeat_type_layout: {
                        if (scheduleData.repeat != 0)
                            SelectWeekActivity.selectWeek(ScheduleEditActivity.this, scheduleData.week, REQUEST_SELECT_WEEK);
                        else {
                            // Both popups are built on first use and reused on later clicks.
                            if (selectTimePop == null)
                                selectTimePop = mHostInterface.getSelectDateTime(ScheduleEditActivity.this);
                            selectTimePop.SelectData(getTitleBar(), new Date(scheduleData.time_yyyy_MM_dd), ScheduleEditActivity.this);
                        }
                    }
                    break;
                    case R.id.edit_time_layout: {
                        if (timePop == null)
                            timePop = new SelectTime(ScheduleEditActivity.this);
                        // The shared calendar is loaded with the stored time first, so
                        // comfirm(int, int) changes only hour and minute and keeps that day,
                        // seconds and milliseconds.
                        calendar.setTimeInMillis(scheduleData.time_HH_mm);
                        timePop.show(ScheduleEditActivity.this, ScheduleEditActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                    }
                    break;
                    case R.id.edit_finish: {
                        // Content is validated here, before finishSchedule is called.
                        if (TextUtils.isEmpty(scheduleData.content)) {
                            showMessage(R.string.tips_input_remind_content);
                            return;
                        }
                        finishSchedule();
                    }
                    break;
                }
            }
        };
    }

    private static final int REQUEST_SELECT_WEEK = 11;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or null data leaves week unchanged, while a result without the extra
        // sets week to 0.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_WEEK) {
            if (data != null) {
                scheduleData.week = data.getIntExtra(SelectWeekActivity.WEEK_EXTRA, 0);
                weekText.setText(scheduleData.getWeekStr(this));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // repeat is stored as 1 or 0; week and time_yyyy_MM_dd are not cleared, so switching back
        // keeps the earlier choice.
        scheduleData.repeat = isChecked ? 1 : 0;
        weekText.setText(scheduleData.getWeekStr(this));
        repeatlabel.setText(scheduleData.repeat != 0 ? R.string.str_cycle : R.string.str_date);
    }

    private void finishSchedule() {
        try {
            // If building the JSON throws, the outer catch logs it, and no loader is shown and no
            // request is sent.
            JSONObject jsonObject = scheduleData.getJsonObject(this, deviceData);
            showLoad();
            // The listener branches on the sub-command carried in the result, which selects the
            // create or update handling below.
            mHostInterface.startTcp(this, 7, TextUtils.isEmpty(scheduleData.scheduleid) ? 87 : 89, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    switch (result.getSubcommond()) {
                        case 87: {
                            // Dismissed before parsing, so the loader closes even when the JSON
                            // parse below throws.
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    int retcode = jsonObject.optInt("retcode");
                                    if (retcode == 1) {
                                        toastSaveSuccess();
                                        // Only the 87 path stores the id the server returns, so
                                        // the schedule handed back carries it; a later save of it
                                        // here would send 89.
                                        scheduleData.scheduleid = jsonObject.optString("scheduleid");
                                        successedBack();
                                    } else {
                                        // A missing or null retmsg falls back to the generic
                                        // save-failed string.
                                        String fail = jsonObject.isNull("retmsg") ? getString(R.string.str_save_fail) : jsonObject.getString("retmsg");
                                        showMessage(fail);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                showMessage(result.getContent());
                        }
                        break;
                        case 89: {
                            // Same handling as 87 except that the existing scheduleid is kept.
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    int retcode = jsonObject.optInt("retcode");
                                    if (retcode == 1) {
                                        toastSaveSuccess();
                                        successedBack();
                                    } else {
                                        String fail = jsonObject.isNull("retmsg") ? getString(R.string.str_save_fail) : jsonObject.getString("retmsg");
                                        showMessage(fail);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                showMessage(result.getContent());
                        }
                        break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SelectTime timePop;
    /**
     * Shared between the time row click and comfirm(int, int); the click preloads it with the
     * stored time.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Formats time_HH_mm for timeText, both in init and after each time pick.
     */
    final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());

    SelectDateTime selectTimePop;

    @Override
    public void comfirm(Date date) {
        // Stores the whole picked date-time as millis in time_yyyy_MM_dd.
        scheduleData.time_yyyy_MM_dd = date.getTime();
        weekText.setText(scheduleData.getWeekStr(this));
    }

    @Override
    public void comfirm(int hourOfDay, int minute) {
        // Example: a stored 08:30 with 9 and 15 picked gives the same day at 09:15, with the
        // seconds unchanged.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        scheduleData.time_HH_mm = calendar.getTimeInMillis();
        timeText.setText(HH_mm.format(new Date(scheduleData.time_HH_mm)));
    }
}
