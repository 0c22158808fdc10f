/*
 * Lets the user create, edit or delete a device alarm, held in a ClockData whose alarm_time packs
 * hours and minutes as HHMM in one int and whose days is a string of weekday digits. onCreate
 * reads the device and the optional alarm from the intent, then init wires two cyclic wheels and
 * nine checkboxes and loads either the current time or the saved values. The wheels rewrite
 * alarm_time as they turn, and the checkboxes keep the weekday and weekend group boxes in step
 * with the single days. The title's right button or the delete button sends a TCP request, and
 * tcpListener turns the reply into a toast and a result for the caller.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.clock;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.wheel.NumericWheelAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class ClockEditActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Device whose imei a new alarm inherits; the screen closes at once when the intent lacks it.
     */
    DeviceData deviceData;
    /**
     * Alarm being edited; the wheel listener and the save request read and write it in place.
     */
    ClockData clockData;
    //hours
    WheelView hours;
    /**
     * Minute wheel, 0 to 59; hours is its 0 to 23 partner, and the shared listener tells them
     * apart by identity.
     */
    WheelView mins;

    /**
     * Shown only when an existing alarm is being edited.
     */
    TextView deletebutton;

    /**
     * Day boxes: week1 through week7 stand for the digits 1 to 7 in days, with 1 to 5 being Monday
     * to Friday and 6 and 7 the weekend.
     */
    CheckBox week1;
    CheckBox week2;
    CheckBox week3;
    CheckBox week4;
    CheckBox week5;
    CheckBox week6;
    CheckBox week7;

    /**
     * Group boxes that tick or clear Monday to Friday, or Saturday plus Sunday, in one tap, and
     * that are themselves ticked only while their whole group is.
     */
    CheckBox weekday;
    CheckBox weekend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_edit);
        // A missing device leaves nothing to save against, so the activity finishes before init
        // touches any view.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        clockData = getIntent().getParcelableExtra("clock");
        // No alarm extra means a new alarm; it takes the device imei so the save request can
        // address it.
        if (clockData == null) {
            clockData = new ClockData();
            clockData.imei = deviceData.imei;
        }
        init();
    }

    /**
     * 根据选中的星期生成天数
     */
    private String getDay() {
        // Builds days by appending each checked digit in order, so Monday, Wednesday and Saturday
        // give "136"; with nothing checked it stays empty, which onClickRight rejects.
        String days = "";
        if (week1.isChecked()) {
            days += 1;
        }
        if (week2.isChecked()) {
            days += 2;
        }
        if (week3.isChecked()) {
            days += 3;
        }
        if (week4.isChecked()) {
            days += 4;
        }
        if (week5.isChecked()) {
            days += 5;
        }
        if (week6.isChecked()) {
            days += 6;
        }
        if (week7.isChecked()) {
            days += 7;
        }
        return days;
    }

    /**
     * 初始化原有的天数
     */
    private void initDay() {
        // Digits are matched with contains, so their order in days does not matter; an empty or
        // null value leaves every box clear.
        if (TextUtils.isEmpty(clockData.days)) {
            return;
        }
        if (clockData.days.contains("1")) {
            week1.setChecked(true);
        }
        if (clockData.days.contains("2")) {
            week2.setChecked(true);
        }
        if (clockData.days.contains("3")) {
            week3.setChecked(true);
        }
        if (clockData.days.contains("4")) {
            week4.setChecked(true);
        }
        if (clockData.days.contains("5")) {
            week5.setChecked(true);
        }
        if (clockData.days.contains("6")) {
            week6.setChecked(true);
        }
        if (clockData.days.contains("7")) {
            week7.setChecked(true);
        }
        // onCheckedChanged ignores setChecked calls made from code, so the group boxes have to be
        // synced here by hand.
        checkweekday();
        checkweekend();
    }

    OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (hours == wheel) {
                // Keeps the minutes and replaces the hundreds: with 730 and the hour wheel moved
                // to 9, 730 % 100 = 30, plus 900, gives 930.
                clockData.alarm_time = clockData.alarm_time % 100 + newValue * 100;
            } else if (mins == wheel) {
                // Drops the old minutes and adds the new ones: 930 minus 30 plus 5 gives 905.
                clockData.alarm_time = clockData.alarm_time - clockData.alarm_time % 100 + newValue;
            }
        }
    };

    /**
     * 设置时间
     */
    private void init() {
        Resources res = getResources();
        hours = (WheelView) findViewById(R.id.clock_hours);
        hours.setShowShadow(false);
        hours.setCenterDrawable(res.getDrawable(R.drawable.shape_clock_center_drawable));
        mins = (WheelView) findViewById(R.id.clock_mins);
        mins.setShowShadow(false);
        mins.setCenterDrawable(res.getDrawable(R.drawable.shape_clock_center_drawable));
        // Both wheels share one listener, so every turn updates alarm_time before a save reads it.
        hours.addChangingListener(wheelListener);
        mins.addChangingListener(wheelListener);
        int textColor = res.getColor(R.color.device_text_color);
        int centerColor = res.getColor(R.color.app_common_color);
        int textSize = res.getDimensionPixelSize(R.dimen.small_text_size);
        int height = res.getDimensionPixelSize(R.dimen.common_dp_30);

        // The ranges start at 0, so each wheel index equals its value and alarm_time / 100 and %
        // 100 can be used directly as item positions.
        NumericWheelAdapter hoursAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        hoursAdapter.setTextColor(textColor);
        hoursAdapter.setTextColorCenter(centerColor);
        hoursAdapter.setTextSize(textSize);
        hoursAdapter.setHeight(height);
        hoursAdapter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        hours.setViewAdapter(hoursAdapter);
        hours.setCyclic(true);

        NumericWheelAdapter minsAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        minsAdapter.setTextColor(textColor);
        minsAdapter.setTextColorCenter(centerColor);
        minsAdapter.setTextSize(textSize);
        minsAdapter.setHeight(height);
        minsAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mins.setViewAdapter(minsAdapter);
        mins.setCyclic(true);

        deletebutton = (TextView) findViewById(R.id.edit_delete);
        week1 = (CheckBox) findViewById(R.id.check_week_1);
        week2 = (CheckBox) findViewById(R.id.check_week_2);
        week3 = (CheckBox) findViewById(R.id.check_week_3);
        week4 = (CheckBox) findViewById(R.id.check_week_4);
        week5 = (CheckBox) findViewById(R.id.check_week_5);
        week6 = (CheckBox) findViewById(R.id.check_week_6);
        week7 = (CheckBox) findViewById(R.id.check_week_7);
        //---------以下星期设置
        weekday = (CheckBox) findViewById(R.id.check_week_day);
        weekend = (CheckBox) findViewById(R.id.check_week_end);
        // Every box change, single day or group, is handled in onCheckedChanged.
        week1.setOnCheckedChangeListener(this);
        week2.setOnCheckedChangeListener(this);
        week3.setOnCheckedChangeListener(this);
        week4.setOnCheckedChangeListener(this);
        week5.setOnCheckedChangeListener(this);
        week6.setOnCheckedChangeListener(this);
        week7.setOnCheckedChangeListener(this);
        weekday.setOnCheckedChangeListener(this);
        weekend.setOnCheckedChangeListener(this);
        //添加
        if (clockData.id == 0) {
            // A new alarm starts at the current local time: 14:05 formats as "1405" and parses to
            // 1405, which gives hour item 14 and minute item 5.
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.getDefault());
            clockData.alarm_time = Integer.parseInt(sdf.format(new Date()));
            hours.setCurrentItem(clockData.alarm_time / 100);
            mins.setCurrentItem(clockData.alarm_time % 100);
            deletebutton.setVisibility(View.GONE);
        }
        //编辑
        else {
            // Days are restored before the wheels are placed, and deletion is offered only for an
            // alarm that already has an id.
            initDay();
            hours.setCurrentItem(clockData.alarm_time / 100);
            mins.setCurrentItem(clockData.alarm_time % 100);
            deletebutton.setVisibility(View.VISIBLE);
            deletebutton.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (clockData.id == 0) {
                        return;
                    }
                    deleteClock();
                }
            });
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_alarm_clock);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        //保存
        clockData.days = getDay();
        // An alarm must repeat on at least one day; with none checked, nothing is sent.
        if (TextUtils.isEmpty(clockData.days)) {
            showMessage(R.string.tips_please_select_alarm_clock_time);
            return;
        }
        SaveClock();
    }

    /**
     * 删除闹钟
     */
    private void deleteClock() {
        try {
            // Deletion sends only id and imei under mt_alarm, with type 2.
            JSONObject mt_alarm = new JSONObject();
            mt_alarm.put("id", clockData.id);
            mt_alarm.put("imei", clockData.imei);
            JSONObject json = new JSONObject();
            json.put("mt_alarm", mt_alarm);
            json.put("type", 2);
            showLoad();
            // This call passes 2 where SaveClock passes its type, and the reply handler treats an
            // extend value of 2 as a delete reply.
            mHostInterface.startTcp(7, 22, json.toString(), 2, tcpListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存到服务器
     */
    private void SaveClock() {
        try {
            JSONObject mt_alarm = new JSONObject();
            mt_alarm.put("id", clockData.id);
            mt_alarm.put("imei", clockData.imei);
            mt_alarm.put("day", clockData.days);
            mt_alarm.put("alarm_time", clockData.alarm_time);
            mt_alarm.put("limiter", clockData.limiter);
            // The ring value is fixed; only days, time and limiter come from the screen.
            mt_alarm.put("ring", "CH1");
            JSONObject json = new JSONObject();
            json.put("mt_alarm", mt_alarm);
            //添加或更新
            int type = clockData.id == 0 ? 0 : 1;
            json.put("type", type);
            showLoad();
            mHostInterface.startTcp(this, 7, 22, json.toString(), type, tcpListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            // The loading indicator is dismissed before any branch runs, so it also closes on
            // failures and parse errors.
            dismissLoad();
            if (tcpResult.isSuccessed()) {
                try {
                    JSONObject json = new JSONObject(tcpResult.getContent());
                    // A res of 2 counts as success for both delete and save; any other value,
                    // including a missing one read as 0, shows a failure toast.
                    int res = json.optInt("res");
                    if ((int) tcpResult.getExtend() == 2) {
                        if (res == 2) {
                            toastDeleteSuccess();
                            Intent result = new Intent();
                            // The deleted id goes back to the caller; a save returns RESULT_OK
                            // with no data.
                            result.putExtra("id", clockData.id);
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            toastDeleteFail();
                        }
                    } else {
                        if (res == 2) {
                            toastSaveSuccess();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            toastSaveFail();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // When the request fails, its content is shown to the user as the error text.
                showMessage(tcpResult.getContent());
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only taps by the user get past this check; boxes changed through setChecked by the sync
        // methods return here, so a group update cannot cascade back into the single days.
        if (!button.isPressed()) {
            return;
        }
        switch (button.getId()) {
            case R.id.check_week_1:
                checkweekday();
                break;
            case R.id.check_week_2:
                checkweekday();
                break;
            case R.id.check_week_3:
                checkweekday();
                break;
            case R.id.check_week_4:
                checkweekday();
                break;
            case R.id.check_week_5:
                checkweekday();
                break;
            case R.id.check_week_6:
                checkweekend();
                break;
            case R.id.check_week_7:
                checkweekend();
                break;
            // Tapping a group box copies its new state onto all of its days; tapping a single day
            // only re-evaluates its group box.
            case R.id.check_week_day:
                checkweekday(isChecked);
                break;
            case R.id.check_week_end:
                checkweekend(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * 改变选中选项卡
     */
    private void checkweekday(boolean isChecked) {
        week1.setChecked(isChecked);
        week2.setChecked(isChecked);
        week3.setChecked(isChecked);
        week4.setChecked(isChecked);
        week5.setChecked(isChecked);
    }

    private void checkweekend(boolean isChecked) {
        week6.setChecked(isChecked);
        week7.setChecked(isChecked);
    }

    /**
     * 判断星期一到星期五是否全部选中，如果是，就设置选择周一到周五为true，否则就设置为false
     */
    private void checkweekday() {
        // The weekday box follows whether all five days are checked, and it is only touched when
        // its state differs.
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
     * 判断星期六和星期天否全部选中，如果是，就设置选择周六和周天为true，否则就设置为false
     */
    private void checkweekend() {
        // Same rule for Saturday and Sunday against the weekend box.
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
