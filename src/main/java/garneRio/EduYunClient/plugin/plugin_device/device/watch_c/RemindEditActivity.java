/*
 * Lets the user pick a date and time for a watch reminder on five wheel pickers and saves it to
 * the server over TCP. onCreate reads the device and an optional reminder from the intent, then
 * init binds the wheels and initPicker seeds them from remindData.date through the shared
 * calendar. Every wheel change writes the picked moment back into remindData.date and refreshes
 * the text view. Saving is refused unless that moment is in the future; Save then sends one
 * command for a new reminder (id 0) and another for an edit, and on success reloads the reminder
 * list and closes.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.view.wheel.NumericWheelAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class RemindEditActivity extends BaseTitleActivity {
    /**
     * The year wheel spans 1900 to 2100 inclusive, and a wheel index is year minus YEAR_MIN, so
     * 2024 sits at index 124.
     */
    public static final int YEAR_MIN = 1900;
    public static final int YEAR_MAX = 2100;
    WheelView year, month, day, hour, minute;
    TextView timeView;

    RemindData remindData;
    DeviceData deviceData;
    /**
     * Used as scratch space by initPicker and the wheel listener, which overwrite its fields
     * before reading them.
     */
    Calendar calendar = Calendar.getInstance(Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_edit);
        deviceData = getIntent().getParcelableExtra("device");
        // Without a device there is no imei to fill into a new reminder, so the screen closes at
        // once.
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        remindData = getIntent().getParcelableExtra("remind");
        // A missing reminder means creating one; Save treats an id of 0 as a new reminder.
        if (remindData == null) {
            remindData = new RemindData();
            remindData.imei = deviceData.imei;
        }
        // initPicker and showDate both read date, so a null date is replaced by the current time
        // before they run.
        if (remindData.date == null) {
            remindData.date = new Date();
        }
        // init must run before showDate, because showDate writes to timeView, which init looks up.
        init();
        showDate();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_timed_remind);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        // A time equal to now is rejected as well as a past one, since only a date strictly after
        // now passes.
        if (!remindData.date.after(new Date())) {
            showMessage(R.string.tips_invalid_remind_time);
        } else {
            Save();
        }
    }

    private void Save() {
        try {
            JSONObject body = new JSONObject();
            body.put("id", remindData.id);
            body.put("remind_time", MyDateUtils.formatDateTime(remindData.date));
            body.put("context", remindData.context);
            body.put("imei", remindData.imei);
            // The loading indicator appears only after the body is built, so a JSON failure above
            // leaves no indicator to dismiss.
            showLoad();
            // An id of 0 selects the create command; any other id selects the edit command.
            if (remindData.id == 0) {//新建提醒
                mHostInterface.startTcp(this, 7,
                        66, body.toString(), new onTcpListener() {
                            @Override
                            public void onResult(Context context, TcpResult result) {
                                dismissLoad();
                                if (result.isSuccessed()) {
                                    int code = Integer.parseInt(result.getContent());
                                    // 1 means saved; the list screen is told to reload before this
                                    // screen closes.
                                    if (code == 1) {
                                        toastSaveSuccess();
                                        RemindActivity.updateremindlist(RemindEditActivity.this);
                                        finish();
                                    } else if (code == -2) { //超过最大数
                                        showMessage(R.string.tips_over_remind_set_count);
                                    } else if (code == -3) { //提醒时间重复
                                        showMessage(R.string.tips_remind_has_exist_time);
                                    } else {
                                        toastSaveFail();
                                    }
                                } else {
                                    // On a transport failure the result content is shown as the
                                    // message instead of a status code.
                                    showMessage(result.getContent());
                                }
                            }
                        });
            } else {//编辑提醒
                mHostInterface.startTcp(this, 7,
                        65, body.toString(), new onTcpListener() {
                            @Override
                            public void onResult(Context context, TcpResult result) {
                                dismissLoad();
                                if (result.isSuccessed()) {
                                    int code = Integer.parseInt(result.getContent());
                                    if (code == 1) {
                                        toastSaveSuccess();
                                        RemindActivity.updateremindlist(RemindEditActivity.this);
                                        finish();
                                    } else if (code == -2) { //提醒时间重复
                                        showMessage(R.string.tips_remind_has_exist_time);
                                    } else {
                                        toastSaveFail();
                                    }
                                } else {
                                    showMessage(result.getContent());
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // A failure while building the body is only logged, and nothing is sent.
            e.printStackTrace();
        }
    }

    /**
     * Kept in a field because the wheel listener rebuilds the day adapter whenever the year or
     * month changes.
     */
    private String dayFormat;

    private void init() {
        Resources resources = getResources();
        dayFormat = resources.getString(R.string.format_str_02d_day);
        year = (WheelView) findViewById(R.id.year);
        year.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        year.setShowShadow(false);
        month = (WheelView) findViewById(R.id.month);
        month.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        month.setShowShadow(false);
        day = (WheelView) findViewById(R.id.day);
        day.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        day.setShowShadow(false);
        hour = (WheelView) findViewById(R.id.hour);
        hour.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        hour.setShowShadow(false);
        minute = (WheelView) findViewById(R.id.minute);
        minute.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        minute.setShowShadow(false);
        timeView = (TextView) findViewById(R.id.time_text);
        initPicker();
    }

    /**
     * 初始化年月日时分选择器
     */
    private void initPicker() {
        // Every wheel's starting index below is derived from this seeded calendar.
        calendar.setTime(remindData.date);
        //年
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, YEAR_MIN, YEAR_MAX, getString(R.string.format_str_d_year));
        initAdapter(yearAdapter);
        year.setViewAdapter(yearAdapter);
        year.setCyclic(true);
        int currentYear = calendar.get(Calendar.YEAR);
        year.setCurrentItem(currentYear - YEAR_MIN);

        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12, getString(R.string.format_str_02d_month));
        initAdapter(monthAdapter);
        month.setViewAdapter(monthAdapter);
        month.setCyclic(true);
        // Calendar.MONTH is 0-based, which matches the index into a 1 to 12 adapter: March is
        // MONTH 2, index 2, shown as 3.
        month.setCurrentItem(calendar.get(Calendar.MONTH));//0-11
        //天
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), dayFormat);
        initAdapter(dayAdapter);
        day.setViewAdapter(dayAdapter);
        day.setCyclic(true);
        // Days are 1-based, so the index is the day minus one.
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        //时
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        initAdapter(hourAdapter);
        hour.setViewAdapter(hourAdapter);
        hour.setCyclic(true);
        // Hours and minutes start at 0, so each index equals its value.
        hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        //分
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        initAdapter(minuteAdapter);
        minute.setViewAdapter(minuteAdapter);
        minute.setCyclic(true);
        minute.setCurrentItem(calendar.get(Calendar.MINUTE));

        // 添加选中项改变的监听
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Turns wheel indexes back into calendar values; month stays 0-based, as
                // Calendar.set expects.
                int year_num = year.getCurrentItem() + YEAR_MIN;
                int month_num = month.getCurrentItem();
                int day_num = day.getCurrentItem() + 1;
                if (wheel == year || wheel == month) {
                    //当年、月变化时，重新算出当月天数
                    calendar.set(year_num, month_num, 1);
                    int maxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    //新天适配器
                    NumericWheelAdapter dayAdapter = new NumericWheelAdapter(RemindEditActivity.this, 1, maxday, dayFormat);
                    initAdapter(dayAdapter);
                    day.setViewAdapter(dayAdapter);
                    // Example: day 31 with April picked gives maxday 30, so the wheel moves to
                    // index 29 and day_num becomes 30.
                    if (day_num > maxday) {//旧天大于新最大天数时取新最大天数
                        day.setCurrentItem(maxday - 1);
                        day_num = day.getCurrentItem() + 1;
                    }
                }
                //重新赋值日期
                calendar.set(year_num, month_num, day_num, hour.getCurrentItem(), minute.getCurrentItem());
                remindData.date = calendar.getTime();
                showDate();
            }
        };
        // The same listener goes on all five wheels, so a change on any of them rebuilds the date.
        year.addChangingListener(listener);
        month.addChangingListener(listener);
        day.addChangingListener(listener);
        hour.addChangingListener(listener);
        minute.addChangingListener(listener);
    }

    /**
     * Gives every wheel the same text color, size, centered color and row height.
     */
    private void initAdapter(NumericWheelAdapter adapter) {
        adapter.setTextColor(getResources().getColor(R.color.device_text_color));
        adapter.setTextSize(getResources().getDimensionPixelOffset(R.dimen.medium_text_size));
        adapter.setTextColorCenter(getResources().getColor(R.color.app_common_color));
        adapter.setHeight(getResources().getDimensionPixelSize(R.dimen.common_dp_40));
    }

    private void showDate() {
        // Refreshes the text from remindData.date, which the listener updates on each wheel
        // change.
        timeView.setText(MyDateUtils.formatDateTime5(this, remindData.date));
    }

}
