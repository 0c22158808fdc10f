/*
 * Holds one day cell of a month grid. MonthFrame's adapter binds it with a date and with whether
 * that date belongs to the shown, previous or next month. The cell shows the day number, a
 * selection marker and an abnormal-attendance flag. The selection state is read from CalendarPanl
 * on each refresh, and taps go back to the panel, either to change page or to report the chosen
 * day.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.view.TriangleView;

public class DayFrame extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Private copy of the cell's date; setDate copies into it, so the caller's calendar can be
     * reused for other cells.
     */
    private final Calendar calendar = Calendar.getInstance(Locale.getDefault());

    private DayFrame(View itemView, CalendarPanl panl) {
        super(itemView);
        mPanl = panl;
        initView(itemView);
        itemView.setOnClickListener(this);
    }

    private MonthType monthType;

    private CalendarPanl mPanl;

    /**
     * Inflates the portrait or landscape cell layout for the parent's current orientation.
     */
    public static DayFrame getInstance(ViewGroup parent, CalendarPanl panl) {
        View view;
        if (parent.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_calendar_day_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_calendar_day_item_land, parent, false);
        }
        return new DayFrame(view, panl);
    }

    private void initView(View itemView) {
        Resources res = itemView.getContext().getResources();
        color_g = res.getColor(R.color.app_text_color_hint);
        color_b = res.getColor(R.color.common_text_black_color);
        color_s = res.getColor(R.color.attendance_calendar_day_flag_color);
        mSelectIcon = itemView.findViewById(R.id.attendance_calendar_day_select);
        dayText = (TextView) itemView.findViewById(R.id.attendance_calendar_day_text);
        mUnusualIcon = (TriangleView) itemView.findViewById(R.id.attendance_calendar_day_flag);
    }

    void setDate(Calendar c, MonthType monthType) {
        // Copies the time instead of keeping c, because MonthFrame passes the same Calendar for
        // every cell. The time of day is whatever c held, so the millis reported on a tap carry
        // that time of day rather than midnight.
        calendar.setTime(c.getTime());
        this.monthType = monthType;
        updateDayText();
        updateSelected();
    }

    /**
     * Compares year, month and day instead of millis, since the selected time and the cell's time
     * can differ within the same day. Only cells of the shown month can show the marker.
     */
    public void updateSelected() {
        if (monthType == MonthType.CUR_MONTH) {
            // tempC is reused for both dates, so no Calendar is allocated on each refresh.
            tempC.setTimeInMillis(calendar.getTimeInMillis());
            int y0, m0, d0;
            y0 = tempC.get(Calendar.YEAR);
            m0 = tempC.get(Calendar.MONTH);
            d0 = tempC.get(Calendar.DAY_OF_MONTH);
            tempC.setTimeInMillis(mPanl.getSelectedDayTimeMillis());
            int y, m, d;
            y = tempC.get(Calendar.YEAR);
            m = tempC.get(Calendar.MONTH);
            d = tempC.get(Calendar.DAY_OF_MONTH);
            setDaySelected(y0 == y && m0 == m && d0 == d);
        } else {
            setDaySelected(false);
        }
    }

    /**
     * 标记异常标记
     * @param unusual 是否标记异常
     */
    void setDayUnusual(boolean unusual) {
        // Only days of the shown month show the flag, even when unusual is true.
        mUnusualIcon.setVisibility(monthType == MonthType.CUR_MONTH && unusual ? View.VISIBLE : View.GONE);
    }

    MonthType getMonthType() {
        return monthType;
    }

    int getDayInMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private View mSelectIcon;

    private TextView dayText;

    private TriangleView mUnusualIcon;

    private int color_g, color_b, color_s;

    private final Calendar tempC = Calendar.getInstance(Locale.getDefault());

    private void setDaySelected(boolean selected) {
        mSelectIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * The colour last applied is kept in the text view's tag, so setTextColor is called only when
     * the colour changes. Today gets the flag colour, other days of the shown month get black, and
     * days of neighbouring months get the hint colour.
     */
    private void updateDayText() {
        dayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        Integer color = (Integer) dayText.getTag();
        if (monthType == MonthType.CUR_MONTH) {
            if (DateUtils.isToday(calendar.getTimeInMillis())) {
                if (color == null || color != color_s) {
                    dayText.setTag(color_s);
                    dayText.setTextColor(color_s);
                }
            } else if (color == null || color != color_b) {
                dayText.setTag(color_b);
                dayText.setTextColor(color_b);
            }
        } else {
            if (color == null || color != color_g) {
                dayText.setTag(color_g);
                dayText.setTextColor(color_g);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Leading and trailing days of neighbouring months turn the pager instead of choosing a
        // day, and at the range ends the user gets an out-of-range message. A day of the shown
        // month is reported to the panel, which dismisses the dialog.
        switch (monthType) {
            case PRE_MONTH:
                if (!mPanl.previousMonth()) {
                    HostImpl.getHostInterface(itemView.getContext()).showMessage(R.string.tips_out_of_date_selection);
                }
                break;
            case CUR_MONTH:
                mPanl.onCalendarClick(calendar.getTimeInMillis());
                break;
            case NEXT_MONTH:
                if (!mPanl.nextMonth()) {
                    HostImpl.getHostInterface(itemView.getContext()).showMessage(R.string.tips_out_of_date_selection);
                }
                break;
        }
    }
}
