/*
 * Lets the user create, edit or delete one alarm record for a device: a begin/end time window plus
 * a set of repeat days, sent over TCP through mHostInterface. onCreate requires a "device" extra
 * and takes an optional "alarm" extra, then init wires the views; an empty detach_id marks the
 * alarm as new, which decides both the initial screen state and whether saving adds or updates.
 * Times live in alarmData as hour*100+minute integers, and repeat days as a string of the digits
 * 1–7 built from seven checkboxes. Two group boxes, weekday (1–5) and weekend (6–7), are kept in
 * step with the individual boxes in both directions. Add, update and delete treat a reply whose
 * content parses to 0 as success, set RESULT_OK and finish.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.alarm;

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
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AlarmEditActivity extends BaseTitleActivity implements  CompoundButton.OnCheckedChangeListener {
    /**
     * Required; its imei is copied into a new alarm and, through alarmData, sent with every
     * request.
     */
    DeviceData deviceData;
    /**
     * Working copy that the pickers and save mutate; an empty or null detach_id means it has not
     * been stored yet.
     */
    AlarmData alarmData;
    LinearLayout beginbutton;
    LinearLayout endbutton;
    TextView deletebutton;
    TextView beginText;
    TextView endText;
    CheckBox week1;
    CheckBox week2;
    CheckBox week3;
    CheckBox week4;
    CheckBox week5;
    CheckBox week6;
    CheckBox week7;
    CheckBox weekday;
    CheckBox weekend;
    /**
     * Built after init, but only the click handlers read it, and clicks cannot arrive before
     * onCreate returns.
     */
    SelectTime timePop;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_edit);
        deviceData = getIntent().getParcelableExtra("device");
        // Without a device there is no imei to send, so the screen closes before init touches any
        // fields.
        if(deviceData == null){
            showMessage("data null");
            finish();
            return;
        }
        alarmData = getIntent().getParcelableExtra("alarm");
        // TextUtils.isEmpty treats null and "" alike, so a fresh AlarmData counts as new whatever
        // its default detach_id is.
        if(alarmData == null)
        {
            alarmData = new AlarmData();
            alarmData.imei = deviceData.imei;
        }
        init();
        timePop = new SelectTime(this);
    }


    /**
     * Appends the digit of each checked box in ascending order, e.g. week1, week3 and week7
     * checked gives "137"; no boxes gives "", which onClickRight rejects.
     */
    private String getDay() {
        String week = "";
        if (week1.isChecked())
            week += 1+"";
        if (week2.isChecked())
            week += "2";
        if (week3.isChecked())
            week += "3";
        if (week4.isChecked())
            week += "4";
        if (week5.isChecked())
            week += "5";
        if (week6.isChecked())
            week += "6";
        if (week7.isChecked())
            week += "7";
        return week;
    }

    /**
     * Each digit is tested with contains, so order and any other characters in the stored string
     * do not matter. The group boxes are synced afterwards because these programmatic setChecked
     * calls are not pressed and are ignored by onCheckedChanged.
     */
    private void initDay() {
        if (TextUtils.isEmpty(alarmData.week))
            return;
        if(alarmData.week.contains("1"))
            week1.setChecked(true);
        if(alarmData.week.contains("2"))
            week2.setChecked(true);
        if(alarmData.week.contains("3"))
            week3.setChecked(true);
        if(alarmData.week.contains("4"))
            week4.setChecked(true);
        if(alarmData.week.contains("5"))
            week5.setChecked(true);
        if(alarmData.week.contains("6"))
            week6.setChecked(true);
        if(alarmData.week.contains("7"))
            week7.setChecked(true);
        checkweekday();
        checkweekend();
    }
    private void init(){
        beginbutton = (LinearLayout) findViewById(R.id.edit_begin_time);
        beginbutton.setOnClickListener(mUnDoubleClickListener);
        endbutton = (LinearLayout) findViewById(R.id.edit_end_time);
        endbutton.setOnClickListener(mUnDoubleClickListener);
        beginText = (TextView)findViewById(R.id.begin_time);
        endText = (TextView)findViewById(R.id.end_time);
        deletebutton = (TextView) findViewById(R.id.edit_delete);
        deletebutton.setOnClickListener(mUnDoubleClickListener);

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
        // For a new alarm, both ends start at the current time, e.g. 09:05 formats to "0905" and
        // parses to 905. Because begin equals end, saving without moving the end time fails the
        // end-after-begin check.
        if(TextUtils.isEmpty(alarmData.detach_id)){
            // times are kept as HHmm integers
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
            alarmData.begin_time = Integer.parseInt(simpleDateFormat.format(new Date()));
            alarmData.end_time = Integer.parseInt(simpleDateFormat.format(new Date()));
            beginText.setText(DeviceDataFormat.getTimeString(alarmData.begin_time));
            endText.setText(DeviceDataFormat.getTimeString(alarmData.end_time));
            deletebutton.setVisibility(View.GONE);
        }
        else{
            // For a stored alarm, the saved times and days are restored and delete is offered.
            beginText.setText(DeviceDataFormat.getTimeString(alarmData.begin_time));
            endText.setText(DeviceDataFormat.getTimeString(alarmData.end_time));
            initDay();
            deletebutton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_shedding_alarm);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        // The comparison is strict and has no wrap past midnight: begin 2200 and end 600 is
        // rejected, as is begin 905 and end 905.
        if (alarmData.end_time <= alarmData.begin_time) {
            showMessage(R.string.tips_time_section_error);
            return;
        }
        // week is written into alarmData before the emptiness check, so an aborted save still
        // leaves the new day string in place.
        alarmData.week = getDay();
        if (TextUtils.isEmpty(alarmData.week)) {
            showMessage(R.string.tips_pleas_select_repeat_day);
            return;
        }
        // A new alarm goes to the add request (51); a stored one goes to the update request (53),
        // which also carries detach_id.
        if (TextUtils.isEmpty(alarmData.detach_id)) {
            AddAlarm();
        } else {
            SaveAlarm();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.edit_delete:{
                        // This is only a guard, since init already hides the delete button for a
                        // new alarm.
                        if(TextUtils.isEmpty(alarmData.detach_id))
                            return;
                        deleteAlarm();
                        break;
                    }
                    case R.id.edit_begin_time:
                        timePop.show(AlarmEditActivity.this, new SelectTime.OnComfirmListener() {
                            @Override
                            public void comfirm(int hour, int minute) {
                                // Stores e.g. 7:30 as 730. The picker is opened with 730/100 = 7
                                // and 730%100 = 30, so the encoding must stay hour*100+minute.
                                alarmData.begin_time = hour * 100 + minute;
                                beginText.setText(DeviceDataFormat.getTimeString(alarmData.begin_time));
                            }
                        }, alarmData.begin_time / 100, alarmData.begin_time % 100);
                        break;
                    case R.id.edit_end_time:
                        timePop.show(AlarmEditActivity.this, new SelectTime.OnComfirmListener() {
                            @Override
                            public void comfirm(int hour, int minute) {
                                alarmData.end_time = hour * 100 + minute;
                                endText.setText(DeviceDataFormat.getTimeString(alarmData.end_time));
                            }
                        }, alarmData.end_time / 100, alarmData.end_time % 100);
                        break;
                }
            }
        };
    }

    /**
     * Sends the alarm without detach_id using request code 51. The reply content is parsed with
     * Integer.parseInt, so content that is not numeric throws inside the callback instead of
     * reaching toastSaveFail.
     */
    private void AddAlarm(){
        try {
            JSONObject object = new JSONObject();
            object.put("imei",alarmData.imei);
            object.put("is_open",alarmData.is_open);
            object.put("week",alarmData.week);
            object.put("begin_time",alarmData.begin_time);
            object.put("end_time",alarmData.end_time);
            // Loading is shown only after every put has succeeded, so a JSONException leaves no
            // spinner open; each reply branch dismisses it.
            showLoad();
            mHostInterface.startTcp(this, 7, 51, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        if(Integer.parseInt(result.getContent()) == 0){
                            toastSaveSuccess();
                            // No data intent is attached, unlike deleteAlarm, so the caller can
                            // tell an add or update from a delete.
                            setResult(RESULT_OK);
                            finish();
                        }
                        else{
                            toastSaveFail();
                        }
                    }
                    else{
                        showMessage(result.getContent());
                    }
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Same payload and reply handling as AddAlarm plus detach_id, sent with request code 53.
     */
    private void SaveAlarm(){
        try {
            JSONObject object = new JSONObject();
            object.put("imei",alarmData.imei);
            object.put("detach_id",alarmData.detach_id);
            object.put("is_open",alarmData.is_open);
            object.put("week",alarmData.week);
            object.put("begin_time",alarmData.begin_time);
            object.put("end_time",alarmData.end_time);
            showLoad();
            mHostInterface.startTcp(this, 7, 53, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        if(Integer.parseInt(result.getContent()) == 0){
                            toastSaveSuccess();
                            setResult(RESULT_OK);
                            finish();
                        }
                        else{
                            toastSaveFail();
                        }
                    }
                    else{
                        showMessage(result.getContent());
                    }
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends only detach_id and imei with request code 54; the removed id is returned to the caller
     * under "id".
     */
    private void deleteAlarm(){
        try {
            JSONObject object = new JSONObject();
            object.put("detach_id",alarmData.detach_id);
            object.put("imei",alarmData.imei);
            showLoad();
            mHostInterface.startTcp(this, 7, 54, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        if(Integer.parseInt(result.getContent()) == 0){
                            toastDeleteSuccess();
                            Intent intent = new Intent();
                            intent.putExtra("id",alarmData.detach_id);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        else{
                            toastDeleteFail();
                        }
                    }
                    else{
                        showMessage(result.getContent());
                    }
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // only react to changes made by the user, not programmatic ones
        if(buttonView.isPressed()){
            // Any box from 1 to 5 re-evaluates the weekday group and box 6 or 7 re-evaluates the
            // weekend group, while the group boxes push their new state down to their members.
            switch (buttonView.getId()) {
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
                case R.id.check_week_day:
                    checkweekday(isChecked);
                    break;
                case R.id.check_week_end:
                    checkweekend(isChecked);
                    break;
            }
        }
    }
    /**
     * These setChecked calls fire onCheckedChanged for each member box, but those boxes are not
     * pressed, so the guard drops the callbacks and no loop can form.
     */
    private void checkweekday(boolean checked){
        week1.setChecked(checked);
        week2.setChecked(checked);
        week3.setChecked(checked);
        week4.setChecked(checked);
        week5.setChecked(checked);
    }
    private void checkweekend(boolean checked){
        week6.setChecked(checked);
        week7.setChecked(checked);
    }
    /**
     * The group box is ticked only when all five members are checked, e.g. unticking week3 by hand
     * unticks weekday; it is changed only when its state differs.
     */
    private void checkweekday(){
        if(week1.isChecked() && week2.isChecked() && week3.isChecked() && week4.isChecked() && week5.isChecked()){
            if(!weekday.isChecked())
                weekday.setChecked(true);
        }
        else{
            if(weekday.isChecked())
                weekday.setChecked(false);
        }
    }

    /**
     * Same rule for the weekend pair: both 6 and 7 checked ticks weekend, any other state unticks
     * it.
     */
    private void checkweekend(){
        if(week6.isChecked() && week7.isChecked()){
            if(!weekend.isChecked())
                weekend.setChecked(true);
        }
        else{
            if(weekend.isChecked())
                weekend.setChecked(false);
        }
    }

}
