/*
 * A pop-up date or date-and-time picker made of five numeric wheels (year, month, day, hour,
 * minute) in a full-screen transparent window. A caller opens it with SelectData or
 * SelectDataTime. These load a starting date into calendar, show or hide the hour and minute
 * wheels, and call init to set the wheel positions. wheelListener then writes each wheel change
 * back into calendar and keeps the day wheel's range matching the chosen month. The confirm button
 * passes calendar's time to the OnComfirm callback, and either button closes the window.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.wheel.NumericWheelAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class SelectTimePop extends PopupWindow implements OnClickListener {

    /**
     * Year wheel range: a year's wheel index is the year minus MIN_YEAR, so index 0 is 1900 and
     * index 200 is 2100.
     */
    private static final int MAX_YEAR = 2100;
    private static final int MIN_YEAR = 1900;

    private WheelView years, months, days, hours, mins;
    private int textColor;//显示的文本颜色
    private int textCenterColor;//中间区域的文本颜色
    private int textSize;//文本大小
    private int height;
    private String dayFormat;
    /**
     * A static scratch calendar used only to measure a month's length, shared by every instance.
     */
    private static Calendar calendarUtil = Calendar.getInstance(Locale.getDefault());


    private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Wheel indices become calendar fields. The year index is offset by 1900, the same as
            // MIN_YEAR. The month index is already zero-based like Calendar.MONTH. The day index
            // is one less than the day.
            int year = years.getCurrentItem() + 1900;
            int month = months.getCurrentItem();
            int day = days.getCurrentItem() + 1;
            // Only a year or month change can change the month's length, so only then is the day
            // wheel rebuilt. Example: moving from 31 January to February 2023 gives maxDays 28, so
            // the day index is clamped to 27 and day becomes 28.
            if (wheel == years || wheel == months) {
                // Setting day 1 stops the scratch calendar rolling into the next month before
                // getActualMaximum reads the length.
                calendarUtil.set(year, month, 1);
                int maxDays = calendarUtil.getActualMaximum(Calendar.DATE);
                NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, maxDays, dayFormat);
                dayAdapter.setTextColor(textColor);
                dayAdapter.setTextSize(textSize);
                dayAdapter.setTextColorCenter(textCenterColor);
                dayAdapter.setHeight(height);
                days.setViewAdapter(dayAdapter);
                if (day > maxDays) {
                    days.setCurrentItem(maxDays - 1);
                    day = days.getCurrentItem() + 1;
                }
            }
            // Hour and minute are written only when those wheels are shown. In date-only mode the
            // three-argument set leaves calendar's hour and minute as they were in the starting
            // date.
            if (hours.getVisibility() == View.VISIBLE)
                calendar.set(year, month, day, hours.getCurrentItem(), mins.getCurrentItem());
            else
                calendar.set(year, month, day);
        }
    };

    /**
     * The current choice: it holds the starting date until a wheel moves, and it is what confirm
     * delivers.
     */
    private Calendar calendar = Calendar.getInstance(Locale.getDefault());
    private OnComfirm listener;
    private Context context;

    /**
     * Callback that receives the chosen date when the confirm button is pressed.
     */
    public interface OnComfirm {
        void comfirm(Date date);
    }

    public SelectTimePop(Context context) {
        super(context);
        this.context = context;
        Resources resources = context.getResources();
        //初始化默认配置
        textColor = resources.getColor(R.color.common_text_black_color);
        textCenterColor = resources.getColor(R.color.app_common_color);
        textSize = resources.getDimensionPixelOffset(R.dimen.common_dp_22);
        height = resources.getDimensionPixelSize(R.dimen.common_dp_40);
        View contentView = View.inflate(context, R.layout.view_select_time_pop, null);
        // The popup fills the screen over a transparent background and takes focus while it is
        // open.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(contentView);
        setFocusable(true);
        years = (WheelView) contentView.findViewById(R.id.timepop_datechose_years);
        months = (WheelView) contentView.findViewById(R.id.timepop_datechose_months);
        days = (WheelView) contentView.findViewById(R.id.timepop_datechose_days);
        hours = (WheelView) contentView.findViewById(R.id.timepop_datechose_hours);
        mins = (WheelView) contentView.findViewById(R.id.timepop_datechose_mins);

        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, MIN_YEAR, MAX_YEAR);
        yearAdapter.setTextColor(textColor);
        yearAdapter.setTextSize(textSize);
        yearAdapter.setTextColorCenter(textCenterColor);
        yearAdapter.setHeight(height);
        years.setViewAdapter(yearAdapter);
        // Every wheel is cyclic, so scrolling past 2100 wraps to 1900, past month 12 wraps to 1,
        // and so on.
        years.setCyclic(true);
        years.setCenterDrawable(context.getResources().getDrawable(R.drawable.wheel_val));
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12,
                resources.getString(R.string.format_str_02d_month));
        monthAdapter.setTextColor(textColor);
        monthAdapter.setTextSize(textSize);
        monthAdapter.setTextColorCenter(textCenterColor);
        monthAdapter.setHeight(height);
        months.setViewAdapter(monthAdapter);
        months.setCyclic(true);
        months.setCenterDrawable(context.getResources().getDrawable(R.drawable.wheel_val));

        dayFormat = resources.getString(R.string.format_str_02d_day);
        // A placeholder range of 1 to 30; init replaces it with the real length of the starting
        // month.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, 30, dayFormat);
        dayAdapter.setTextColor(textColor);
        dayAdapter.setTextSize(textSize);
        dayAdapter.setTextColorCenter(textCenterColor);
        dayAdapter.setHeight(height);
        days.setViewAdapter(dayAdapter);
        days.setCyclic(true);
        days.setCenterDrawable(context.getResources().getDrawable(R.drawable.wheel_val));
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23, "%02d");
        hourAdapter.setTextColor(textColor);
        hourAdapter.setTextSize(textSize);
        hourAdapter.setTextColorCenter(textCenterColor);
        hourAdapter.setHeight(height);
        hours.setViewAdapter(hourAdapter);
        hours.setCyclic(true);
        hours.setCenterDrawable(context.getResources().getDrawable(R.drawable.wheel_val));
        NumericWheelAdapter minunAdapter = new NumericWheelAdapter(context, 0, 59, "%02d");
        minunAdapter.setTextColor(textColor);
        minunAdapter.setTextSize(textSize);
        minunAdapter.setTextColorCenter(textCenterColor);
        minunAdapter.setHeight(height);
        mins.setViewAdapter(minunAdapter);
        mins.setCyclic(true);
        mins.setCenterDrawable(context.getResources().getDrawable(R.drawable.wheel_val));
        contentView.findViewById(R.id.timepop_cancel_button).setOnClickListener(this);
        contentView.findViewById(R.id.timepop_comfirm_button).setOnClickListener(this);
    }

    /**
     * Hides the keyboard only when the activity's decor view exists and has a window token, which
     * hideSoftInputFromWindow needs.
     */
    private void hideSoftInput(BaseTitleActivity activity) {
        //  隐藏系统输入法
        View view = activity.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Date-only entry: a null date means now, and the hour and minute wheels are hidden and get no
     * listener. The popup is shown centered against the title bar only if it is not already open.
     * A call while it is open just reloads the wheels and the callback.
     */
    public void SelectData(BaseTitleActivity activity, Date date, OnComfirm comfirm) {
        this.listener = comfirm;
        if (date == null)
            calendar.setTime(new Date());
        else
            calendar.setTime(date);
        hours.setVisibility(View.GONE);
        mins.setVisibility(View.GONE);
        init(false);
        if (!isShowing()) {
            hideSoftInput(activity);
            showAtLocation(activity.getTitleBar(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The same as SelectData, but the hour and minute wheels are shown and listened to, so the
     * callback also receives the time of day.
     */
    public void SelectDataTime(BaseTitleActivity activity, Date date, OnComfirm comfirm) {
        this.listener = comfirm;
        if (date == null)
            calendar.setTime(new Date());
        else
            calendar.setTime(date);

        hours.setVisibility(View.VISIBLE);
        mins.setVisibility(View.VISIBLE);
        init(true);
        if (!isShowing()) {
            hideSoftInput(activity);
            showAtLocation(activity.getTitleBar(), Gravity.CENTER, 0, 0);
        }
    }

    private void init(boolean all) {
        // Detaching first stops the listener being added twice over repeated calls, and it means
        // the wheels below are positioned while wheelListener is off.
        years.removeChangingListener(wheelListener);
        months.removeChangingListener(wheelListener);
        days.removeChangingListener(wheelListener);
        hours.removeChangingListener(wheelListener);
        mins.removeChangingListener(wheelListener);
        // The day wheel is sized from the starting date's month, e.g. 29 entries for a date in
        // February 2024, before the day index is set, so that index is in range.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DATE), dayFormat);
        dayAdapter.setTextColor(textColor);
        dayAdapter.setTextSize(textSize);
        dayAdapter.setTextColorCenter(textCenterColor);
        dayAdapter.setHeight(height);
        days.setViewAdapter(dayAdapter);
        // For example, 15 March 2024 gives year index 124, month index 2 and day index 14.
        years.setCurrentItem(calendar.get(Calendar.YEAR) - MIN_YEAR);
        months.setCurrentItem(calendar.get(Calendar.MONTH));
        days.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        // In date-only mode the hour and minute wheels keep their old positions and get no
        // listener.
        if (all) {
            hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
            mins.setCurrentItem(calendar.get(Calendar.MINUTE));
            years.addChangingListener(wheelListener);
            months.addChangingListener(wheelListener);
            days.addChangingListener(wheelListener);
            hours.addChangingListener(wheelListener);
            mins.addChangingListener(wheelListener);
        } else {
            years.addChangingListener(wheelListener);
            months.addChangingListener(wheelListener);
            days.addChangingListener(wheelListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button delivers the date, and only if a callback was set; both buttons
        // dismiss the popup.
        if (listener != null && v.getId() == R.id.timepop_comfirm_button) {
            listener.comfirm(calendar.getTime());
        }
        dismiss();
    }
}
