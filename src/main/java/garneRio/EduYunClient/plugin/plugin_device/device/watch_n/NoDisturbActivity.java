/*
 * Edits a watch's do-not-disturb schedule: a master switch, a morning and an afternoon window
 * (each with its own switch and begin/end times) and a weekly repeat value. onCreate builds the
 * views with every time seeded from the current clock. getData then asks the server for the stored
 * schedule and overwrites the fields and switches. Tapping a time label opens a shared SelectTime
 * popup whose confirm listener writes the chosen hour and minute into the matching field, and the
 * repeat row opens SelectWeekActivity, whose result returns through onActivityResult. The title's
 * save action validates the input, and save sends every field back.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.SelectTime;
import garneRio.EduYunClient.plugin.plugin_device.device.util.WeekUtil;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NoDisturbActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    DeviceData deviceData;
    Switch enableButton;
    Switch enableButton_am;
    Switch enableButton_pm;

    TextView am_begin;
    TextView am_end;
    TextView pm_begin;
    TextView pm_end;

    TextView week_repeat;

    SelectTime mTimePop;

    /**
     * Hours (0–23) and minutes of the two windows. These fields, not the TextViews, hold the
     * values that are shown and saved. Each pair is written by init, by getData and by its
     * matching SelectTime listener.
     */
    int am_begin_h, am_begin_m, am_end_h, am_end_m;
    int pm_begin_h, pm_begin_m, pm_end_h, pm_end_m;

    /**
     * Repeat value as returned by WeekUtil.parseWeekCode or by SelectWeekActivity. onClickRight
     * treats 0 as no repeat cycle chosen.
     */
    int week;

    /**
     * Parses the server's time strings: "13:45:00" yields hour 13 and minute 45. Text that does
     * not match HH:mm:ss throws, and getData turns that into 00:00.
     */
    final SimpleDateFormat sp_f = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Shared by init, which reads the current hour and minute from it, and by getData, which
     * reuses it to split each parsed Date into fields. Later reads see whatever time was set last.
     */
    final Calendar calendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_disturb);

        // Without the device there is no imei for the requests, so the activity closes before init
        // and getData can run.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }

        init();
        getData();
    }

    private void init() {
        enableButton = findViewById(R.id.enable_switch_button);
        enableButton_am = findViewById(R.id.am_enable_switch_button);
        enableButton_pm = findViewById(R.id.pm_enable_switch_button);

        // All three switches report to this activity; see onCheckedChanged.
        enableButton.setOnCheckedChangeListener(this);
        enableButton_am.setOnCheckedChangeListener(this);
        enableButton_pm.setOnCheckedChangeListener(this);

        am_begin = findViewById(R.id.am_begin_text);
        am_end = findViewById(R.id.am_end_text);
        pm_begin = findViewById(R.id.pm_begin_text);
        pm_end = findViewById(R.id.pm_end_text);

        week_repeat = findViewById(R.id.week_repreat_text);

        am_begin.setOnClickListener(mUnDoubleClickListener);
        am_end.setOnClickListener(mUnDoubleClickListener);
        pm_begin.setOnClickListener(mUnDoubleClickListener);
        pm_end.setOnClickListener(mUnDoubleClickListener);

        // Until the server answers, all four times show the moment the screen opened, e.g. 09:41
        // for the begin and end of both windows.
        am_begin_h = calendar.get(Calendar.HOUR_OF_DAY);
        am_begin_m = calendar.get(Calendar.MINUTE);

        am_end_h = am_begin_h;
        am_end_m = am_begin_m;

        pm_begin_h = am_begin_h;
        pm_begin_m = am_begin_m;

        pm_end_h = am_begin_h;
        pm_end_m = am_begin_m;
        // Runs after the fields are set, so an enabled window shows these times and a disabled one
        // shows the placeholder texts.
        updatePm();
        updateAm();
        findViewById(R.id.week_repreat_text_layout).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_not_disturb_time_setting);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        // The checks run only while the master switch is on. With it off, the schedule is saved as
        // it stands, times and week included.
        if (enableButton.isChecked()) {
            if (enableButton_am.isChecked() || enableButton_pm.isChecked()) {
                if (enableButton_am.isChecked()) {
                    // Times are compared as hour*100+minute. Begin 08:30 gives 830 and end 08:15
                    // gives 815, so the save is refused. Equal times are refused too, so a window
                    // cannot wrap past midnight.
                    if (am_end_h * 100 + am_end_m <= am_begin_h * 100 + am_begin_m) {
                        showMessage(R.string.tips_am_time_error);
                        return;
                    }
                }
                if (enableButton_pm.isChecked()) {
                    if (pm_end_h * 100 + pm_end_m <= pm_begin_h * 100 + pm_begin_m) {
                        showMessage(R.string.tips_pm_time_error);
                        return;
                    }
                }
            } else {
                // With the master switch on and both windows off there is nothing to schedule, so
                // the save is refused.
                showMessage(R.string.tips_please_set_one_time);
                return;
            }
            // The week check comes after the time checks, so a time error is reported first.
            if (week == 0) {
                showMessage(R.string.tips_select_repeat_cycle);
                return;
            }
        }

        save();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Each time label opens the popup with its own listener and current value, so confirming
        // changes only that label's pair of fields.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.am_begin_text:
                        showTimePop(am_b_listener, am_begin_h, am_begin_m);
                        break;
                    case R.id.am_end_text:
                        showTimePop(am_e_listener, am_end_h, am_end_m);
                        break;
                    case R.id.pm_begin_text:
                        showTimePop(pm_b_listener, pm_begin_h, pm_begin_m);
                        break;
                    case R.id.pm_end_text:
                        showTimePop(pm_e_listener, pm_end_h, pm_end_m);
                        break;
                    case R.id.week_repreat_text_layout:
                        // Request code 11 is the code onActivityResult checks for.
                        SelectWeekActivity.selectWeek(NoDisturbActivity.this, week, 11);
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selection or a null intent leaves week and its label unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            if (data != null) {
                // A missing extra reads as 0.
                week = data.getIntExtra("week", 0);
                week_repeat.setText(WeekUtil.parseWeekString(this, week));
            }
        }
    }

    /**
     * The popup is created on first use and then reused for every time label; only the listener
     * and the start time differ per call.
     */
    private void showTimePop(SelectTime.OnComfirmListener listener, int h, int m) {
        if (mTimePop == null)
            mTimePop = new SelectTime(this);
        mTimePop.show(this, listener, h, m);
    }

    /**
     * Stores the picked morning begin time and redraws just that label, using the same format as
     * updateAm.
     */
    SelectTime.OnComfirmListener am_b_listener = new SelectTime.OnComfirmListener() {
        @Override
        public void comfirm(int hour, int minute) {
            am_begin_h = hour;
            am_begin_m = minute;
            am_begin.setText(getString(R.string.str_begin_time_c, String.format(Locale.getDefault(), " %02d：%02d", am_begin_h, am_begin_m)));
        }
    };
    SelectTime.OnComfirmListener am_e_listener = new SelectTime.OnComfirmListener() {
        @Override
        public void comfirm(int hour, int minute) {
            am_end_h = hour;
            am_end_m = minute;
            am_end.setText(getString(R.string.str_end_time_c, String.format(Locale.getDefault(), " %02d：%02d", am_end_h, am_end_m)));
        }
    };
    SelectTime.OnComfirmListener pm_b_listener = new SelectTime.OnComfirmListener() {
        @Override
        public void comfirm(int hour, int minute) {
            pm_begin_h = hour;
            pm_begin_m = minute;
            pm_begin.setText(getString(R.string.str_begin_time_c, String.format(Locale.getDefault(), " %02d：%02d", pm_begin_h, pm_begin_m)));
        }
    };
    SelectTime.OnComfirmListener pm_e_listener = new SelectTime.OnComfirmListener() {
        @Override
        public void comfirm(int hour, int minute) {
            pm_end_h = hour;
            pm_end_m = minute;
            pm_end.setText(getString(R.string.str_end_time_c, String.format(Locale.getDefault(), " %02d：%02d", pm_end_h, pm_end_m)));
        }
    };

    /**
     * Loads the stored schedule. The result handler runs when the request returns and replaces
     * every time, the week value and all three switch states.
     */
    private void getData() {
        try {
            JSONObject send = new JSONObject();
            send.put("imei", deviceData.imei);
            send.put("uid", BaseData.getInstance(this).uid);
            showLoad();

            // The JSON body is sent with these two numeric codes; save uses the same first code
            // with a different second one.
            mHostInterface.startTcp(this, 7, 92, send.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jb = new JSONObject(result.getContent());
                            // A null week becomes 0, which onClickRight rejects if the master
                            // switch stays on.
                            if (jb.isNull("week"))
                                week = 0;
                            else
                                week = WeekUtil.parseWeekCode(jb.getString("week"));
                            week_repeat.setText(WeekUtil.parseWeekString(NoDisturbActivity.this, week));

                            // Each of the four times falls back to 00:00 when its key is null or
                            // its text fails to parse, so one bad value does not stop the others
                            // from loading.
                            if (jb.isNull("amBegin")) {
                                am_begin_h = 0;
                                am_begin_m = 0;
                            } else {
                                try {
                                    Date date = sp_f.parse(jb.getString("amBegin"));
                                    calendar.setTime(date);
                                    am_begin_h = calendar.get(Calendar.HOUR_OF_DAY);
                                    am_begin_m = calendar.get(Calendar.MINUTE);
                                } catch (Exception e) {
                                    am_begin_h = 0;
                                    am_begin_m = 0;
                                }
                            }
                            if (jb.isNull("amEnd")) {
                                am_end_h = 0;
                                am_end_m = 0;
                            } else {
                                try {
                                    Date date = sp_f.parse(jb.getString("amEnd"));
                                    calendar.setTime(date);
                                    am_end_h = calendar.get(Calendar.HOUR_OF_DAY);
                                    am_end_m = calendar.get(Calendar.MINUTE);
                                } catch (Exception e) {
                                    am_end_h = 0;
                                    am_end_m = 0;
                                }
                            }
                            if (jb.isNull("pmBegin")) {
                                pm_begin_h = 0;
                                pm_begin_m = 0;
                            } else {
                                try {
                                    Date date = sp_f.parse(jb.getString("pmBegin"));
                                    calendar.setTime(date);
                                    pm_begin_h = calendar.get(Calendar.HOUR_OF_DAY);
                                    pm_begin_m = calendar.get(Calendar.MINUTE);
                                } catch (Exception e) {
                                    pm_begin_h = 0;
                                    pm_begin_m = 0;
                                }
                            }
                            if (jb.isNull("pmEnd")) {
                                pm_end_h = 0;
                                pm_end_m = 0;
                            } else {
                                try {
                                    Date date = sp_f.parse(jb.getString("pmEnd"));
                                    calendar.setTime(date);
                                    pm_end_h = calendar.get(Calendar.HOUR_OF_DAY);
                                    pm_end_m = calendar.get(Calendar.MINUTE);
                                } catch (Exception e) {
                                    pm_end_h = 0;
                                    pm_end_m = 0;
                                }
                            }

                            // The listener is detached around each setChecked so that loading does
                            // not go through onCheckedChanged. Both windows are then redrawn
                            // explicitly below, whether or not a switch actually changed state.
                            enableButton.setOnCheckedChangeListener(null);
                            // optInt gives 0 for a missing or non-numeric status, so absent flags
                            // load as off.
                            enableButton.setChecked(jb.optInt("status") != 0);
                            enableButton.setOnCheckedChangeListener(NoDisturbActivity.this);
                            enableButton_am.setOnCheckedChangeListener(null);
                            enableButton_am.setChecked(jb.optInt("am_status") != 0);
                            enableButton_am.setOnCheckedChangeListener(NoDisturbActivity.this);
                            enableButton_pm.setOnCheckedChangeListener(null);
                            enableButton_pm.setChecked(jb.optInt("pm_status") != 0);
                            enableButton_pm.setOnCheckedChangeListener(NoDisturbActivity.this);
                            updateAm();
                            updatePm();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a transport failure, the result content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save format with an ASCII colon and seconds fixed at 00: hour 7 and minute 5 give
     * "07:05:00", which matches the HH:mm:ss pattern getData parses.
     */
    static final String F_save = "%02d:%02d:00";

    private void save() {
        // imei,uid,week,status,am_status,pm_status,amBegin,amEnd,pmBegin,pmEnd
        try {
            JSONObject send = new JSONObject();
            send.put("imei", deviceData.imei);
            send.put("uid", BaseData.getInstance(this).uid);

            send.put("week", WeekUtil.getWeekCode(week));
            send.put("status", enableButton.isChecked() ? 1 : 0);
            send.put("am_status", enableButton_am.isChecked() ? 1 : 0);
            send.put("pm_status", enableButton_pm.isChecked() ? 1 : 0);

            // Locale.US keeps the digits ASCII whatever the device locale. Times are sent even for
            // a window whose switch is off.
            send.put("amBegin", String.format(Locale.US, F_save, am_begin_h, am_begin_m));
            send.put("amEnd", String.format(Locale.US, F_save, am_end_h, am_end_m));
            send.put("pmBegin", String.format(Locale.US, F_save, pm_begin_h, pm_begin_m));
            send.put("pmEnd", String.format(Locale.US, F_save, pm_end_h, pm_end_m));

            showLoad();
            mHostInterface.startTcp(this, 7, 91, send.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jb = new JSONObject(result.getContent());
                            // Only res equal to 1 counts as success and closes the screen.
                            // Otherwise the server's reason, or a generic failure text when it is
                            // null, is shown and the screen stays open for another try.
                            if (jb.optInt("res") == 1) {
                                toastSaveSuccess();
                                finish();
                            } else {
                                String error = jb.isNull("reason") ? getString(R.string.str_save_fail) : jb.getString("reason");
                                showMessage(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.am_enable_switch_button:
                updateAm();
                break;
            case R.id.pm_enable_switch_button:
                updatePm();
                break;
            case R.id.enable_switch_button:
                break;
        }
    }

    /**
     * Display format with a leading space and a full-width colon, e.g. " 07：05". It is used only
     * for labels and differs from F_save.
     */
    static final String F_TIME = " %02d：%02d";

    /**
     * Redraws the morning labels from the switch. When on, they are enabled and show the stored
     * times. When off, they are disabled and show fixed placeholder text, while the stored times
     * are kept for saving.
     */
    private void updateAm() {
        boolean enable = enableButton_am.isChecked();
        am_begin.setEnabled(enable);
        am_end.setEnabled(enable);

        if (enable) {
            am_begin.setText(getString(R.string.str_begin_time_c, String.format(Locale.getDefault(), F_TIME, am_begin_h, am_begin_m)));
            am_end.setText(getString(R.string.str_end_time_c, String.format(Locale.getDefault(), F_TIME, am_end_h, am_end_m)));
        } else {
            am_begin.setText(R.string.str_begin_time_m);
            am_end.setText(R.string.str_end_time_m);
        }
    }

    /**
     * Same as updateAm, for the afternoon window.
     */
    private void updatePm() {
        boolean enable = enableButton_pm.isChecked();
        pm_begin.setEnabled(enable);
        pm_end.setEnabled(enable);

        if (enable) {
            pm_begin.setText(getString(R.string.str_begin_time_c, String.format(Locale.getDefault(), F_TIME, pm_begin_h, pm_begin_m)));
            pm_end.setText(getString(R.string.str_end_time_c, String.format(Locale.getDefault(), F_TIME, pm_end_h, pm_end_m)));
        } else {
            pm_begin.setText(R.string.str_begin_time_m);
            pm_end.setText(R.string.str_end_time_m);
        }
    }

}
