/*
 * Creates, edits or deletes one silence entry for a device. It starts from the "silence" extra, or
 * from a new SilenceData carrying the device imei, and fills in the time labels and day
 * checkboxes. Times are picked in the SelectTime popup and stored as hour*100+minute. Save and
 * delete both send a request on the same TCP command with a type of 0, 1 or 2, and the same type
 * goes back as extend to the shared tcpListener. On success the listener finishes with RESULT_OK;
 * a delete also returns "id", so the list screen can drop that row instead of reloading.
 * onCheckedChanged keeps the weekday and weekend boxes in step with the individual day boxes.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.silence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.SelectTime;
import garneRio.EduYunClient.plugin.plugin_device.device.util.DeviceDataFormat;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SilenceEditActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    LinearLayout beginbutton, endbutton;
    TextView deletebutton;
    CheckBox week1, week2, week3, week4, week5, week6, week7, weekday, weekend;
    TextView beginText, endText;
    /**
     * An id of 0 marks a new entry. That one value decides the default times, whether delete is
     * hidden, and whether the save type is 0 or 1.
     */
    SilenceData silenceData;
    SelectTime timePop;//时间选择控件
    DeviceData deviceData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silence_edit);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // Without a "silence" extra, a blank entry is made with the device imei, and the rest of
        // the code treats its id of 0 as "new".
        silenceData = getIntent().getParcelableExtra("silence");
        if (silenceData == null) {
            silenceData = new SilenceData();
            silenceData.imei = deviceData.imei;
        }
        init();
        timePop = new SelectTime(this);
    }

    /**
     * Appends the digit of each checked day in order 1 to 7; String += int adds the digit text.
     * For example, boxes 1, 3 and 7 give "137", and no boxes give "", which onClickRight rejects.
     */
    private String getDay() {
        String day = "";
        if (week1.isChecked()) {
            day += 1;
        }
        if (week2.isChecked()) {
            day += 2;
        }
        if (week3.isChecked()) {
            day += 3;
        }
        if (week4.isChecked()) {
            day += 4;
        }
        if (week5.isChecked()) {
            day += 5;
        }
        if (week6.isChecked()) {
            day += 6;
        }
        if (week7.isChecked()) {
            day += 7;
        }
        return day;
    }

    /**
     * Each box whose digit appears in days is checked. These programmatic checks are ignored by
     * onCheckedChanged because the boxes are not pressed, so the summary boxes are set explicitly
     * afterwards. For example, "12345" ends with weekday checked and weekend unchecked.
     */
    private void initDay() {
        if (TextUtils.isEmpty(silenceData.days)) {
            return;
        }
        if (silenceData.days.contains("1")) {
            week1.setChecked(true);
        }
        if (silenceData.days.contains("2")) {
            week2.setChecked(true);
        }
        if (silenceData.days.contains("3")) {
            week3.setChecked(true);
        }
        if (silenceData.days.contains("4")) {
            week4.setChecked(true);
        }
        if (silenceData.days.contains("5")) {
            week5.setChecked(true);
        }
        if (silenceData.days.contains("6")) {
            week6.setChecked(true);
        }
        if (silenceData.days.contains("7")) {
            week7.setChecked(true);
        }
        checkweekday();
        checkweekend();
    }

    private void init() {
        beginbutton = (LinearLayout) findViewById(R.id.edit_begin_time);
        beginbutton.setOnClickListener(this);
        endbutton = (LinearLayout) findViewById(R.id.edit_end_time);
        endbutton.setOnClickListener(this);
        beginText = (TextView) findViewById(R.id.begin_time);
        endText = (TextView) findViewById(R.id.end_time);
        deletebutton = (TextView) findViewById(R.id.edit_delete);
        deletebutton.setOnClickListener(this);

        week1 = (CheckBox) findViewById(R.id.check_week_1);
        week2 = (CheckBox) findViewById(R.id.check_week_2);
        week3 = (CheckBox) findViewById(R.id.check_week_3);
        week4 = (CheckBox) findViewById(R.id.check_week_4);
        week5 = (CheckBox) findViewById(R.id.check_week_5);
        week6 = (CheckBox) findViewById(R.id.check_week_6);
        week7 = (CheckBox) findViewById(R.id.check_week_7);
        weekday = (CheckBox) findViewById(R.id.check_week_day);
        weekend = (CheckBox) findViewById(R.id.check_week_end);

        week1.setOnCheckedChangeListener(this);
        week2.setOnCheckedChangeListener(this);
        week3.setOnCheckedChangeListener(this);
        week4.setOnCheckedChangeListener(this);
        week5.setOnCheckedChangeListener(this);
        week6.setOnCheckedChangeListener(this);
        week7.setOnCheckedChangeListener(this);
        weekday.setOnCheckedChangeListener(this);
        weekend.setOnCheckedChangeListener(this);

        // A new entry gets the current time as an HHmm number for both begin and end; at 14:05
        // both become 1405. Since begin equals end, save is refused until the end time is moved
        // later.
        if (silenceData.id == 0) {
            SimpleDateFormat format = new SimpleDateFormat("HHmm", Locale.getDefault());
            silenceData.time_begin = Integer.parseInt(format.format(new Date()));
            silenceData.time_end = Integer.parseInt(format.format(new Date()));
            beginText.setText(DeviceDataFormat.getTimeString(silenceData.time_begin));
            endText.setText(DeviceDataFormat.getTimeString(silenceData.time_end));
            deletebutton.setVisibility(View.GONE);
        } else {
            beginText.setText(DeviceDataFormat.getTimeString(silenceData.time_begin));
            endText.setText(DeviceDataFormat.getTimeString(silenceData.time_end));
            initDay();
            deletebutton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_not_disturb_time_setting);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        // End must be strictly greater than begin. A range crossing midnight, such as 2200 to
        // 0700, is refused because 700 <= 2200.
        if (silenceData.time_end <= silenceData.time_begin) {
            showMessage(R.string.tips_time_section_error);
            return;
        }
        // Days are read from the boxes only here, so the stored value reflects the boxes at the
        // moment of saving.
        silenceData.days = getDay();
        if (TextUtils.isEmpty(silenceData.days)) {
            showMessage(R.string.tips_pleas_select_repeat_day);
            return;
        }
        SaveSilence();
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.edit_begin_time: {
                timePop.show(this, new SelectTime.OnComfirmListener() {
                    @Override
                    public void comfirm(int h, int m) {
                        // The popup is seeded by splitting the stored value; for example, 1405
                        // becomes hour 14 (1405/100) and minute 5 (1405%100).
                        silenceData.time_begin = h * 100 + m;
                        beginText.setText(DeviceDataFormat.getTimeString(silenceData.time_begin));
                    }
                }, silenceData.time_begin / 100, silenceData.time_begin % 100);
            }
            break;
            case R.id.edit_end_time: {
                timePop.show(this, new SelectTime.OnComfirmListener() {
                    @Override
                    public void comfirm(int h, int m) {
                        silenceData.time_end = h * 100 + m;
                        endText.setText(DeviceDataFormat.getTimeString(silenceData.time_end));
                    }
                }, silenceData.time_end / 100, silenceData.time_end % 100);
            }
            break;
            case R.id.edit_delete: {
                // A new entry has nothing to delete, though the button is already hidden in that
                // case.
                if (silenceData.id == 0) {
                    return;
                }
                deleteSilence();
            }
            break;
        }
    }

    private void SaveSilence() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", silenceData.id);
            jsonObject.put("imei", silenceData.imei);
            jsonObject.put("day", silenceData.days);
            jsonObject.put("time_begin", silenceData.time_begin);
            jsonObject.put("time_end", silenceData.time_end);
            jsonObject.put("limiter", silenceData.limiter);

            JSONObject params = new JSONObject();
            params.put("mt_silence", jsonObject);
            // The type is 0 for a new entry and 1 for an existing one. The same value is passed as
            // extend so the listener takes the save branch.
            int type = silenceData.id == 0 ? 0 : 1;
            params.put("type", type);
            showLoad();
            mHostInterface.startTcp(SilenceEditActivity.this, 7, 26, params.toString(), type, tcpListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteSilence() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", silenceData.id);
            jsonObject.put("imei", silenceData.imei);

            JSONObject params = new JSONObject();
            params.put("mt_silence", jsonObject);
            params.put("type", 2);
            showLoad();
            // A delete sends only id and imei, with type 2 both in the payload and as extend.
            mHostInterface.startTcp(SilenceEditActivity.this, 7, 26, params.toString(), 2, tcpListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves both requests. An extend of 2 takes the delete branch; 0 or 1 take the
     * save branch. A res of 2 counts as success, and on any failure the screen stays open for
     * another try.
     */
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            if (result.isSuccessed()) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    int res = jsonObject.optInt("res");
                    // The extend value is the boxed type passed to startTcp, and this cast unboxes
                    // it.
                    int type = (int) result.getExtend();
                    switch (type) {
                        case 2: {//删除状态
                            if (res == 2) {
                                Intent intent = new Intent();
                                // This id is what SilenceActivity.onActivityResult uses to remove
                                // the row locally.
                                intent.putExtra("id", silenceData.id);
                                setResult(RESULT_OK, intent);
                                finish();
                                toastDeleteSuccess();
                            } else {
                                toastDeleteFail();
                            }
                        }
                        break;
                        default: {//保存状态
                            if (res == 2) {
                                // With no intent, the list screen reads id 0 and reloads
                                // everything.
                                setResult(RESULT_OK);
                                finish();
                                toastSaveSuccess();
                            } else {
                                toastSaveFail();
                            }
                        }
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showMessage(result.getContent());
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only changes made by a user tap are handled. Changes made by setChecked from initDay or
        // from the bulk helpers are skipped, so the day and summary boxes never trigger each other
        // in a loop.
        if (compoundButton.isPressed()) {
            switch (compoundButton.getId()) {
                case R.id.check_week_1:
                case R.id.check_week_2:
                case R.id.check_week_3:
                case R.id.check_week_4:
                // Tapping any of days 1 to 5 recomputes the weekday summary from all five boxes.
                case R.id.check_week_5: {
                    checkweekday();
                }
                break;
                case R.id.check_week_6:
                case R.id.check_week_7: {
                    checkweekend();
                }
                break;
                // Tapping a summary box copies its new state to its days. For example, unticking
                // weekend clears days 6 and 7.
                case R.id.check_week_end: {
                    checkweekend(b);
                }
                break;
                case R.id.check_week_day: {
                    checkweekday(b);
                }
                break;
            }
        }
    }

    /**
     * The five boxes change without being pressed, so their own change callbacks do nothing.
     */
    private void checkweekday(boolean check) {
        week1.setChecked(check);
        week2.setChecked(check);
        week3.setChecked(check);
        week4.setChecked(check);
        week5.setChecked(check);
    }

    private void checkweekend(boolean check) {
        week6.setChecked(check);
        week7.setChecked(check);
    }

    /**
     * The summary is checked only when all five of days 1 to 5 are checked; unticking day 3, for
     * example, clears it. It is set only when it differs from the current state.
     */
    private void checkweekday() {
        if (week1.isChecked() && week2.isChecked() && week3.isChecked() && week4.isChecked() && week5.isChecked()) {
            if (!weekday.isChecked()) {
                weekday.setChecked(true);
            }
        } else {
            if (weekday.isChecked()) {
                weekday.setChecked(false);
            }
        }
    }

    /**
     * This works the same way as the weekday summary, using days 6 and 7 only.
     */
    private void checkweekend() {
        if (week6.isChecked() && week7.isChecked()) {
            if (!weekend.isChecked()) {
                weekend.setChecked(true);
            }
        } else {
            if (weekend.isChecked()) {
                weekend.setChecked(false);
            }
        }
    }
}
