/*
 * A popup for picking a date, year and month, date and time, or only time with up to five numeric
 * wheels. It returns the picked value as a Date through the inherited confirm listener. Each
 * public Select* call stores the listener, seeds the shared `calendar` from the given time (or
 * now), and shows or hides wheels for that mode. It then positions the wheels through `init` or
 * `initYearMonth` and shows the popup centred over the clicked view. While the popup is open,
 * `onChanged` writes every wheel move back into `calendar`, and the confirm button passes
 * `calendar.getTime()` to the listener.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.view.wheel.NumericWheelAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class SelectDateTimeImpl extends SelectDateTime implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Owning Activity; used to build adapters, look up the focused view for hiding the keyboard,
     * and returned by getActivity.
     */
    private Activity context;
    //年
    private WheelView years;
    //月
    private WheelView months;
    //日
    private WheelView days;
    //时
    private WheelView hours;
    //分
    private WheelView mins;

    /**
     * Scratch calendar used only in onChanged to work out how many days the newly chosen month
     * has, so `calendar` is not disturbed.
     */
    private final Calendar calendarUtil = Calendar.getInstance(Locale.getDefault());
    /**
     * Holds the current selection: seeded by each Select* call, updated by onChanged, and read on
     * confirm.
     */
    private final Calendar calendar = Calendar.getInstance(Locale.getDefault());

    /**
     * The year wheel shows MIN_YEAR..MAX_YEAR, so wheel index = year - MIN_YEAR; for example, 2024
     * sits at index 124 of 201 items.
     */
    private static final int MAX_YEAR = 2100;
    private static final int MIN_YEAR = 1900;

    /**
     * Style values kept as fields because the day adapter is rebuilt in onChanged, init and
     * initYearMonth and must look the same each time.
     */
    private int height;
    private int textColor;
    private int textCenterColor;
    private int textSize;
    private String dayFormat;

    public SelectDateTimeImpl(Activity context) {
        super(context);
        this.context = context;
        Resources resources = context.getResources();
        textColor = resources.getColor(R.color.common_text_black_color);
        textCenterColor = resources.getColor(R.color.app_common_color);
        textSize = resources.getDimensionPixelOffset(R.dimen.title_text_size);
        height = resources.getDimensionPixelSize(R.dimen.common_dp_40);

        View view = View.inflate(context.getApplicationContext(), R.layout.view_select_time_pop, null);

        //设置宽高、背景等。
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A transparent background over a MATCH_PARENT popup keeps only the inflated layout
        // visible while covering the whole screen.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(view);
        this.setFocusable(true);

        years = view.findViewById(R.id.timepop_datechose_years);
        years.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));
        months = view.findViewById(R.id.timepop_datechose_months);
        months.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));
        days = view.findViewById(R.id.timepop_datechose_days);
        days.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));
        hours = view.findViewById(R.id.timepop_datechose_hours);
        hours.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));
        mins = view.findViewById(R.id.timepop_datechose_mins);
        mins.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));

        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, MIN_YEAR, MAX_YEAR
                , resources.getString(R.string.format_str_d_year));
        yearAdapter.setTextColor(textColor);
        yearAdapter.setTextSize(textSize);
        yearAdapter.setTextColorCenter(textCenterColor);
        yearAdapter.setHeight(height);
        years.setViewAdapter(yearAdapter);
        // Cyclic wheels wrap around, so scrolling past 2100 continues at 1900, and likewise for
        // months, days, hours and minutes.
        years.setCyclic(true);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12
                , resources.getString(R.string.format_str_02d_month));
        monthAdapter.setTextColor(textColor);
        monthAdapter.setTextSize(textSize);
        monthAdapter.setTextColorCenter(textCenterColor);
        monthAdapter.setHeight(height);
        months.setViewAdapter(monthAdapter);
        months.setCyclic(true);
        dayFormat = resources.getString(R.string.format_str_02d_day);
        // Thirty days is only an initial range; init and initYearMonth replace this adapter with
        // one sized to the month of the seeded date.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, 30
                , dayFormat);
        dayAdapter.setTextColor(textColor);
        dayAdapter.setTextSize(textSize);
        dayAdapter.setTextColorCenter(textCenterColor);
        dayAdapter.setHeight(height);
        days.setViewAdapter(dayAdapter);
        days.setCyclic(true);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23
                , "%02d");
        hourAdapter.setTextColor(textColor);
        hourAdapter.setTextSize(textSize);
        hourAdapter.setTextColorCenter(textCenterColor);
        hourAdapter.setHeight(height);
        hours.setViewAdapter(hourAdapter);
        hours.setCyclic(true);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0, 59
                , "%02d");
        minuteAdapter.setTextColor(textColor);
        minuteAdapter.setTextSize(textSize);
        minuteAdapter.setTextColorCenter(textCenterColor);
        minuteAdapter.setHeight(height);
        mins.setViewAdapter(minuteAdapter);
        mins.setCyclic(true);

        // Both buttons route to onClick, which dismisses the popup and reports the value only for
        // the confirm button.
        view.findViewById(R.id.timepop_cancel_button).setOnClickListener(this);
        view.findViewById(R.id.timepop_comfirm_button).setOnClickListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Month stays zero-based to match Calendar's month field, while the day index is shifted
        // by one; for example, items (124, 1, 28) mean 29 February 2024.
        int curYear = years.getCurrentItem() + MIN_YEAR;
        int curMonth = months.getCurrentItem();
        int curDay = days.getCurrentItem() + 1;
        // Only a year or month change can alter the month length, so only then is the day wheel
        // rebuilt.
        if (wheel == years || wheel == months) {
            // Example: year 2023, month item 1 gives getActualMaximum 28, and the day wheel is
            // rebuilt with 1..28.
            calendarUtil.set(curYear, curMonth, 1);
            int maxdays = calendarUtil.getActualMaximum(Calendar.DAY_OF_MONTH);
            NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, maxdays
                    , dayFormat);
            dayAdapter.setTextColor(textColor);
            dayAdapter.setTextSize(textSize);
            dayAdapter.setTextColorCenter(textCenterColor);
            dayAdapter.setHeight(height);
            days.setViewAdapter(dayAdapter);
            // Example: 31 March selected, month moved to April (30 days): curDay 31 > 30, so the
            // wheel moves to index 29 and curDay becomes 30.
            if (curDay > maxdays) {
                //因为年和月改变会影响最大天数，所以要重新设置天数
                days.setCurrentItem(maxdays - 1);
                curDay = days.getCurrentItem() + 1;//更新最新的最大天数
            }
        }
        // Only year, month, day, hour and minute are set, so seconds and milliseconds carried over
        // from the seeded time remain in the result.
        calendar.set(curYear, curMonth, curDay, hours.getCurrentItem(), mins.getCurrentItem());
    }

    /** Puts the soft keyboard away before the popup shows. */
    public void hideSoftInput() {
        View focus = context.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public Activity getActivity() {
        return context;
    }

    @Override
    public void SelectData(View clicketView, Date time, OnComfirm listener) {
        // One popup instance is reused: every call replaces the listener and reseeds `calendar`,
        // discarding any earlier unconfirmed selection.
        this.listener = listener;
        if (time == null)
            calendar.setTime(new Date());
        else
            calendar.setTime(time);
        years.setVisibility(View.VISIBLE);
        months.setVisibility(View.VISIBLE);
        days.setVisibility(View.VISIBLE);
        hours.setVisibility(View.GONE);
        mins.setVisibility(View.GONE);
        // Date-only mode leaves the hour and minute wheels without listeners, but onChanged still
        // copies their positions (seeded from `calendar`), so the time of day is kept.
        init(false);
        // If the popup is already open, the wheels are only re-initialised and it is not shown a
        // second time.
        if (!isShowing()) {
            hideSoftInput();
            this.showAtLocation(clicketView, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void SelectYearMonth(View clicketView, Date time, OnComfirm listener) {
        this.listener = listener;
        if (time == null)
            calendar.setTime(new Date());
        else
            calendar.setTime(time);
        years.setVisibility(View.VISIBLE);
        months.setVisibility(View.VISIBLE);
        days.setVisibility(View.GONE);
        hours.setVisibility(View.GONE);
        mins.setVisibility(View.GONE);
        // The day wheel is hidden but still positioned from `calendar`, so onChanged keeps the
        // seeded day, clamped to the new month's length.
        initYearMonth();
        if (!isShowing()) {
            hideSoftInput();
            this.showAtLocation(clicketView, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void SelectDataTime(View clicketView, Date time, OnComfirm listener) {
        this.listener = listener;
        if (time == null)
            calendar.setTime(new Date());
        else
            calendar.setTime(time);
        years.setVisibility(View.VISIBLE);
        months.setVisibility(View.VISIBLE);
        days.setVisibility(View.VISIBLE);
        hours.setVisibility(View.VISIBLE);
        mins.setVisibility(View.VISIBLE);
        init(true);
        if (!isShowing()) {
            hideSoftInput();
            this.showAtLocation(clicketView, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void SelectOnlyTime(View clicketView, Date time, OnComfirm listener) {
        this.listener = listener;
        if (time == null)
            calendar.setTime(new Date());
        else
            calendar.setTime(time);
        years.setVisibility(View.GONE);
        months.setVisibility(View.GONE);
        days.setVisibility(View.GONE);
        hours.setVisibility(View.VISIBLE);
        mins.setVisibility(View.VISIBLE);
        // Only hour and minute wheels are visible, yet year, month and day listeners are still
        // attached by init(true).
        init(true);
        if (!isShowing()) {
            hideSoftInput();
            this.showAtLocation(clicketView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 仅选择年月
     */
    private void initYearMonth() {
        // Listeners come off before the wheels are moved, so setting positions one by one does not
        // run onChanged with a half-updated set of wheels.
        years.removeChangingListener(this);
        months.removeChangingListener(this);
        days.removeChangingListener(this);
        hours.removeChangingListener(this);
        mins.removeChangingListener(this);
        // The day range comes from the seeded month (for example 1..30 for a date in April), so
        // setting the day index below cannot fall outside it.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                , dayFormat);
        dayAdapter.setTextColor(textColor);
        dayAdapter.setTextSize(textSize);
        dayAdapter.setTextColorCenter(textCenterColor);
        dayAdapter.setHeight(height);
        days.setViewAdapter(dayAdapter);
        years.setCurrentItem(calendar.get(Calendar.YEAR) - MIN_YEAR);
        months.setCurrentItem(calendar.get(Calendar.MONTH));
        days.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        mins.setCurrentItem(calendar.get(Calendar.MINUTE));
        years.addChangingListener(this);
        // Only the year and month wheels listen here, because in this mode only those two can be
        // changed by the user.
        months.addChangingListener(this);
    }

    /**
     * @param hasTime 是否选择时分
     */
    private void init(boolean hasTime) {
        years.removeChangingListener(this);
        months.removeChangingListener(this);
        days.removeChangingListener(this);
        hours.removeChangingListener(this);
        mins.removeChangingListener(this);
        // Same positioning as initYearMonth; the difference is which wheels get listeners
        // afterwards.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                , dayFormat);
        dayAdapter.setTextColor(textColor);
        dayAdapter.setTextSize(textSize);
        dayAdapter.setHeight(height);
        dayAdapter.setTextColorCenter(textCenterColor);
        days.setViewAdapter(dayAdapter);
        years.setCurrentItem(calendar.get(Calendar.YEAR) - MIN_YEAR);
        months.setCurrentItem(calendar.get(Calendar.MONTH));
        days.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        mins.setCurrentItem(calendar.get(Calendar.MINUTE));
        // Hour and minute wheels feed onChanged only when time is being picked.
        if (hasTime) {
            hours.addChangingListener(this);
            mins.addChangingListener(this);
        }
        years.addChangingListener(this);
        months.addChangingListener(this);
        days.addChangingListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click on either button dismisses; the listener is called only for the confirm
        // button, and only if it is not null.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.timepop_comfirm_button:
                    listener.comfirm(calendar.getTime());
                    break;
            }
        }
        this.dismiss();
    }

}
