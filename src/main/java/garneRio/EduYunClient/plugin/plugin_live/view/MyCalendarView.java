/*
 * Draws a month calendar on a Canvas by hand: a header with the month, arrows and weekday names,
 * then a grid of seven columns and six rows. Every day is kept as an int key, year times 10000
 * plus month times 100 plus day, so comparing keys compares dates. setStartDate fixes the usable
 * range, and isUsable decides both the grey drawing and which taps count. Single mode tracks
 * selectedDay and multi mode tracks a set of keys. Dot and corner-image marks are sets keyed the
 * same way and read only in onDraw.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import garneRio.EduYunClient.R;

/**
 * A month calendar over a range of days (setStartDate). The header shows the month with arrows
 * to the previous and next month; a tap on a day in the range selects it and tells the date
 * listener. Days can carry a dot (setDateImageC, such as days with lessons) or a small image in
 * the corner (setDateImage). With openEnable(true) only the days passed to setDateEnable can be
 * picked. In multi-select mode (setMultSelected) taps toggle days in a set instead, telling the
 * multi-date listener.
 */
public class MyCalendarView extends View {

    /**
     * Called for single-mode taps and for selectDate, with the day at local midnight.
     */
    public interface onDateChangeListener {
        void onSelectedDayChange(Date date);
    }

    public interface onMultDateChangeListener {
        /**
         * select is true when the tap added the day and false when it removed it.
         */
        void onMultSelectedDayChange(Date date, boolean select);
    }

    /**
     * A month spans at most six week rows: 31 days after six blank cells fill 37 cells.
     */
    private static final int ROWS = 6;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int colorMain, colorText, colorDisabled;

    private int firstDay, lastDay;//yyyyMMdd keys of the range
    /**
     * Range ends as Dates at midnight; the last is the start of the last day.
     */
    private Date firstDate = new Date(), lastDate = new Date();
    private int selectedDay;
    /**
     * Zero-based like Calendar.MONTH; one is added only when the header draws it.
     */
    private int shownYear, shownMonth;//month shown, Calendar.MONTH based
    private boolean enableMode;
    /**
     * Read only while enableMode is on.
     */
    private final Set<Integer> enabledDays = new HashSet<>();
    private final Set<Integer> dotDays = new HashSet<>();
    /**
     * Day key to drawable id; get returns 0 for unmarked days, so 0 means no image.
     */
    private final SparseIntArray imageDays = new SparseIntArray();
    private boolean multMode;
    private final Set<Integer> multDays = new HashSet<>();
    private onDateChangeListener dateListener;
    private onMultDateChangeListener multListener;

    public MyCalendarView(Context context) {
        this(context, null);
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        colorMain = getResources().getColor(R.color.app_common_color);
        colorText = getResources().getColor(R.color.common_text_black_color);
        colorDisabled = 0xFFCCCCCC;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        // Default range: today plus the next 59 days.
        setStartDate(new Date(), 60);
    }

    /**
     * The range starts at the day of start and holds days days.
     */
    public void setStartDate(Date start, int days) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(start);
        clearTime(c);
        firstDate = c.getTime();
        firstDay = key(c);
        // A count below 1 is treated as 1; days 60 moves ahead 59 days, so the range holds 60.
        c.add(Calendar.DAY_OF_MONTH, Math.max(days, 1) - 1);
        lastDate = c.getTime();
        lastDay = key(c);
        Calendar today = Calendar.getInstance(Locale.getDefault());
        int todayKey = key(today);
        // Today is preselected when it falls in the range, otherwise the first day.
        selectedDay = (todayKey >= firstDay && todayKey <= lastDay) ? todayKey : firstDay;
        showMonthOf(selectedDay);
        invalidate();
    }

    public Date getCalendarFirstDate() {
        return firstDate;
    }

    public Date getCalendarLastDate() {
        return lastDate;
    }

    public void setOnDateChangeListener(onDateChangeListener listener) {
        dateListener = listener;
    }

    public void setOnMultDateChangeListener(onMultDateChangeListener listener) {
        multListener = listener;
    }

    /**
     * Selects the day of date, shows its month and tells the date listener.
     */
    public void selectDate(Date date) {
        if (date == null) return;
        selectedDay = key(date);
        showMonthOf(selectedDay);
        invalidate();
        if (dateListener != null) {
            dateListener.onSelectedDayChange(toDate(selectedDay));
        }
    }

    public void openEnable(boolean open) {
        enableMode = open;
        invalidate();
    }

    public void setDateEnable(List<Date> dates) {
        if (dates != null) {
            // Adds to the days already enabled; clearDateEnable empties the set.
            for (Date d : dates) enabledDays.add(key(d));
        }
        invalidate();
    }

    public void clearDateEnable() {
        enabledDays.clear();
        invalidate();
    }

    public void setDateImageC(List<Date> dates) {
        if (dates != null) {
            for (Date d : dates) {
                if (d != null) dotDays.add(key(d));
            }
        }
        invalidate();
    }

    public void clearDateImageC() {
        dotDays.clear();
        invalidate();
    }

    public void setDateImage(List<Date> dates, int imageRes) {
        if (dates != null) {
            // Each day goes through the single setter, with one redraw at the end.
            for (Date d : dates) setDateImage(d, imageRes);
        }
        invalidate();
    }

    /**
     * Sets the corner image of a day (0 removes it) without redrawing; see updateDateImage.
     */
    public void setDateImage(Date date, int imageRes) {
        if (date == null) return;
        // Deleting on 0 keeps 0 as the only no-image value, matching the get default.
        if (imageRes == 0) imageDays.delete(key(date));
        else imageDays.put(key(date), imageRes);
    }

    /**
     * Marks a day with the default mark (a tick) and redraws.
     */
    public void setDateImageWithUpdate(Date date) {
        setDateImageWithUpdate(date, R.drawable.tick);
    }

    public void setDateImageWithUpdate(Date date, int imageRes) {
        setDateImage(date, imageRes);
        invalidate();
    }

    public void updateDateImage() {
        invalidate();
    }

    /**
     * Turns multi-select mode on (starting with no day picked) or off.
     */
    public void setMultSelected(boolean mult) {
        multMode = mult;
        // The picked set is emptied both when turning on and when turning off.
        multDays.clear();
        invalidate();
    }

    /**
     * The days picked in multi-select mode, in date order.
     */
    public List<Date> getSelectDates() {
        List<Integer> keys = new ArrayList<>(multDays);
        // Keys sort as ints in date order.
        Collections.sort(keys);
        List<Date> dates = new ArrayList<>();
        for (int k : keys) dates.add(toDate(k));
        return dates;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / 7;
        // Height is 7.5 cell widths: 1.5 for the header and one per row. A width of 700 gives
        // cells 100 wide and a height of 750, unless the height spec forces another.
        int height = resolveSize((int) (cell * (ROWS + 1.5f)), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float headerHeight() {
        return cellWidth() * 1.5f;
    }

    private float cellHeight() {
        // Whatever height remains below the header is split over six rows, so a forced height
        // stretches or squeezes the rows.
        return (getHeight() - headerHeight()) / ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = cellWidth(), ch = cellHeight(), hh = headerHeight();
        // header: "<  yyyy-MM  >" and the week day names
        textPaint.setColor(colorText);
        textPaint.setFakeBoldText(true);
        canvas.drawText(String.format(Locale.getDefault(), "%d-%02d", shownYear, shownMonth + 1),
                getWidth() / 2f, hh * 0.4f, textPaint);
        textPaint.setFakeBoldText(false);
        // An arrow is drawn in the main colour only if that step stays within the range's months.
        textPaint.setColor(canGoMonth(-1) ? colorMain : colorDisabled);
        canvas.drawText("<", cw / 2, hh * 0.4f, textPaint);
        textPaint.setColor(canGoMonth(1) ? colorMain : colorDisabled);
        canvas.drawText(">", getWidth() - cw / 2, hh * 0.4f, textPaint);
        // Column 0 is Sunday (see the offset below), so seven names are read from the array
        // starting there.
        String[] week = getResources().getStringArray(R.array.live_calendar_week);
        textPaint.setColor(colorDisabled);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(week[i], cw * i + cw / 2, hh * 0.85f, textPaint);
        }
        Calendar c = monthStart();
        // Blank cells before day 1: a month starting on Wednesday gives 4 - 1 = 3.
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            int k = key(c);
            int cellIndex = offset + d - 1;
            // Cell index 10 lands in column 3 of row 1.
            float left = (cellIndex % 7) * cw, top = hh + (cellIndex / 7) * ch;
            float cx = left + cw / 2, cy = top + ch / 2;
            boolean picked = multMode ? multDays.contains(k) : k == selectedDay;
            boolean usable = isUsable(k);
            if (picked) {
                fillPaint.setColor(colorMain);
                canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.4f, fillPaint);
            }
            // The picked circle takes white text; otherwise days outside the range or not enabled
            // are grey.
            textPaint.setColor(picked ? Color.WHITE : usable ? colorText : colorDisabled);
            // Moving the baseline down a third of the text size puts the digits roughly at the
            // cell centre.
            canvas.drawText(String.valueOf(d), cx, cy + textPaint.getTextSize() / 3, textPaint);
            if (dotDays.contains(k)) {
                fillPaint.setColor(picked ? Color.WHITE : colorMain);
                canvas.drawCircle(cx, cy + Math.min(cw, ch) * 0.28f, 2.5f * density, fillPaint);
            }
            int res = imageDays.get(k);
            if (res != 0) {
                Drawable image = getResources().getDrawable(res);
                int size = (int) (Math.min(cw, ch) * 0.3f);
                // The corner image sits top-right, inset 2 dp, its side 30% of the shorter cell
                // side.
                image.setBounds((int) (left + cw - size - 2 * density), (int) (top + 2 * density),
                        (int) (left + cw - 2 * density), (int) (top + 2 * density + size));
                image.draw(canvas);
            }
        }
    }

    private boolean isUsable(int k) {
        return k >= firstDay && k <= lastDay && (!enableMode || enabledDays.contains(k));
    }

    private boolean canGoMonth(int step) {
        int month = shownYear * 12 + shownMonth + step;
        // Months are counted as year times 12 plus month, compared with the months of the first
        // and last keys; a range inside one month disables both arrows.
        return month >= (firstDay / 10000) * 12 + (firstDay / 100 % 100 - 1)
                && month <= (lastDay / 10000) * 12 + (lastDay / 100 % 100 - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Taking the down event is needed to receive the up event that does the work.
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        float cw = cellWidth(), ch = cellHeight(), hh = headerHeight();
        // The top 60% of the header is the arrow row; only the first and last cell widths act.
        if (y < hh * 0.6f) {
            if (x < cw && canGoMonth(-1)) moveMonth(-1);
            else if (x > getWidth() - cw && canGoMonth(1)) moveMonth(1);
            return true;
        }
        // Taps on the weekday names do nothing.
        if (y < hh) return true;
        int cellIndex = (int) ((y - hh) / ch) * 7 + (int) (x / cw);
        Calendar c = monthStart();
        // The inverse of the drawing offset; blank cells give a day below 1 or past the month's
        // end and are ignored.
        int day = cellIndex - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
        if (day < 1 || day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) return true;
        c.set(Calendar.DAY_OF_MONTH, day);
        int k = key(c);
        if (!isUsable(k)) return true;
        if (multMode) {
            // remove returns true when the day was picked, so a second tap unpicks it.
            boolean select = !multDays.remove(k);
            if (select) multDays.add(k);
            invalidate();
            if (multListener != null) multListener.onMultSelectedDayChange(toDate(k), select);
        } else {
            selectedDay = k;
            invalidate();
            if (dateListener != null) dateListener.onSelectedDayChange(toDate(k));
        }
        // Lets click listeners and accessibility services see the tap.
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveMonth(int step) {
        int month = shownYear * 12 + shownMonth + step;
        shownYear = month / 12;
        // month is never negative here, so division and modulo split it back into year and
        // zero-based month.
        shownMonth = month % 12;
        invalidate();
    }

    private void showMonthOf(int k) {
        shownYear = k / 10000;
        shownMonth = k / 100 % 100 - 1;
    }

    private Calendar monthStart() {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // Clearing first leaves no time of day, so the month starts at midnight.
        c.clear();
        c.set(shownYear, shownMonth, 1);
        return c;
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static int key(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static int key(Date date) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(date);
        return key(c);
    }

    private static Date toDate(int k) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.clear();
        // The inverse of key, giving the day at local midnight.
        c.set(k / 10000, k / 100 % 100 - 1, k % 100);
        return c.getTime();
    }
}
