/*
 * Lets the user pick one date or a set of dates on a vertically scrolling calendar and returns
 * them to the caller as Date values. Each month is one RecyclerView row, with rows indexed as 12 ×
 * (year − 2000) + zero-based month. Each row nests a seven-column day grid, and all rows share one
 * view pool. The calendar_select_mult extra chooses single mode, which keeps one mutable DayBean,
 * or multi mode, which keeps a set of DayBean copies. The optional IntentData extra preselects
 * dates in the matching shape. A tap goes through clickDay, which updates the selection and sends
 * selection-only refresh payloads to the affected cells. The right title button puts the selection
 * into the result intent.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class CalendarSelectDateActivity extends BaseTitleActivity {
    /**
     * Intent extra key that is read on entry and echoed in the result. true means multi-select.
     */
    public static final String CALENDAR_SELECT_MULT = "calendar_select_mult";
    private static final int DEFAULT_START_YEAR = 2000;
    /**
     * 600 months span 50 years, from year 2000 through year 2049.
     */
    private static final int DEFAULT_MONTH_COUNT = 600;
    /**
     * One column per weekday, with Sunday in column 0, because firstDayIndex is DAY_OF_WEEK minus
     * 1 and Calendar.SUNDAY is 1.
     */
    private static final int LINE_SPAN_COUNT = 7;
    /**
     * Partial-bind payload meaning that only the selected state changed.
     */
    private static final int UPDATE_SELECT = 1;

    /**
     * A calendar day with a zero-based month, as Calendar uses. day 0 marks a blank cell or no
     * selection. dayOfWeek is filled only in DayHolder.setDay and plays no part in equality.
     */
    private static class DayBean {
        private int year;
        private int month;
        private int day;
        private int dayOfWeek;

        private DayBean() {
        }

        private DayBean(DayBean dayBean) {
            setDay(dayBean);
        }

        private boolean isWorkDay() {
            return dayOfWeek != Calendar.SATURDAY
                    && dayOfWeek != Calendar.SUNDAY;
        }

        private boolean equalsDay(int year, int month, int day) {
            return this.year == year
                    && this.month == month
                    && this.day == day;

        }

        private void setDay(DayBean dayBean) {
            year = dayBean.year;
            month = dayBean.month;
            day = dayBean.day;
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null
                    && obj instanceof DayBean
                    && this.year == ((DayBean) obj).year
                    && this.month == ((DayBean) obj).month
                    && this.day == ((DayBean) obj).day;
        }

        /**
         * A constant hash stays consistent with equals, which compares only year, month and day,
         * but it places every DayBean in the same hash bucket.
         */
        @Override
        public int hashCode() {
            return 1;
        }
    }

    /**
     * firstDayIndex is the number of blank cells before day 1, for example 0 when the month starts
     * on a Sunday. days is the length of the month.
     */
    private static class MonthBean {
        private int year;
        private int month;
        private int firstDayIndex;
        private int days;

        private MonthBean(int year, int month) {
            this.year = year;
            this.month = month;
        }
    }

    private ColorStateList mCurrentColor;
    private ColorStateList mWorkDayColor;
    private ColorStateList mEndDayColor;
    RecyclerView.RecycledViewPool mDayPool = new RecyclerView.RecycledViewPool();
    private MonthAdapter mAdapter;

    /**
     * A single Calendar is reused for every conversion. Each use sets the fields it reads before
     * reading them.
     */
    private final Calendar mTool = Calendar.getInstance(Locale.getDefault());
    private final DayBean mToday = new DayBean();
    private boolean mMultSelected = false;
    /**
     * Single-mode selection, overwritten in place through setDay. day 0 means nothing is selected.
     */
    private final DayBean mSelectDay = new DayBean();
    /**
     * Multi-mode selection. It stores copies because each DayHolder reuses its own DayBean across
     * binds.
     */
    private Set<DayBean> mSelectDaySet = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_select_date);
        initIntentData();
        initView();
    }

    @SuppressWarnings("ConstantConditions")
    private void initIntentData() {
        mMultSelected = getIntent().getBooleanExtra(CALENDAR_SELECT_MULT, false);

        // Multi mode expects an ArrayList of Date and single mode expects a Date. Any other type,
        // or any date outside the calendar's range, is ignored.
        Serializable serializableExtra = getIntent().getSerializableExtra("IntentData");
        if (mMultSelected) {
            if (serializableExtra instanceof ArrayList) {
                for (Date date : ((ArrayList<Date>) serializableExtra)) {
                    DayBean dayBean = getDayBean(date);
                    if (isDayValid(dayBean)) {
                        mSelectDaySet.add(dayBean);
                    }
                }
            }

        } else {
            if (serializableExtra instanceof Date) {
                DayBean dayBean = getDayBean((Date) serializableExtra);
                if (isDayValid(dayBean)) {
                    mSelectDay.setDay(dayBean);
                }
            }
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_select_date);
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // The mode flag goes back with the result so the caller knows which IntentData shape to
        // read.
        intent.putExtra(CALENDAR_SELECT_MULT, mMultSelected);
        if (mMultSelected) {
            if (mSelectDaySet.isEmpty()) {
                showMessage(R.string.hint_please_select_date);
                return;
            }
            List<Date> resultList = new ArrayList<>();
            for (DayBean tool : mSelectDaySet) {
                // mTool.set changes only year, month and day, so each Date keeps the time of day
                // mTool held from its last use.
                mTool.set(tool.year, tool.month, tool.day);
                resultList.add(mTool.getTime());
            }
            // Set iteration order is undefined, so the returned dates come in no particular order.
            intent.putExtra("IntentData", (Serializable) resultList);
        } else {
            // day is still 0 when nothing was tapped and no valid date came in through the intent.
            if (mSelectDay.day <= 0) {
                showMessage(R.string.hint_please_select_date);
                return;
            }
            mTool.set(mSelectDay.year, mSelectDay.month, mSelectDay.day);
            intent.putExtra("IntentData", mTool.getTime());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        final Resources resources = getResources();
        // checkDayType compares these three objects by reference against the view tag, so each
        // must stay a single instance.
        mCurrentColor = resources.getColorStateList(R.color.calendar_select_date_color_current_day);
        mWorkDayColor = resources.getColorStateList(R.color.calendar_select_date_color_work_day);
        mEndDayColor = resources.getColorStateList(R.color.calendar_select_date_color_end_day);

        mDayPool = new RecyclerView.RecycledViewPool();
        // All day cells use view type 0. Up to 120 are pooled, so month rows recycled while
        // scrolling reuse day views instead of inflating new ones.
        mDayPool.setMaxRecycledViews(0, 120);
        updateToday();

        RecyclerView rv = findViewById(R.id.calendar_date_recycleview);
        rv.setItemAnimator(new MDefaultItemAnimator());
        final LinearLayoutManager manager = new LinearLayoutManager(CalendarSelectDateActivity.this);
        rv.setLayoutManager(manager);
        rv.setClipChildren(false);
        rv.setAdapter(mAdapter = new MonthAdapter());

        //scroll to the current month once the list is laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int monthIndex = getMonthIndex(mToday.year, mToday.month);
                manager.scrollToPositionWithOffset(monthIndex, 0);
            }
        }, 50);
    }

    private void updateToday() {
        mTool.setTimeInMillis(System.currentTimeMillis());
        mToday.year = mTool.get(Calendar.YEAR);
        mToday.month = mTool.get(Calendar.MONTH);
        mToday.day = mTool.get(Calendar.DAY_OF_MONTH);
    }

    private boolean isSelected(DayBean sDay) {
        if (mMultSelected) return mSelectDaySet.contains(sDay);
        return sDay.equals(mSelectDay);
    }

    /**
     * Returns whether the tapped cell must redraw its selected state. Multi mode toggles
     * membership and stores a copy, because the holder's DayBean is reused. Single mode ignores a
     * tap on the already selected day. Otherwise it finds the row of the old selection before
     * overwriting mSelectDay, so that the row can get UPDATE_SELECT and the old cell loses its
     * highlight. The caller refreshes the tapped cell itself.
     */
    private boolean clickDay(DayBean dayBean) {
        boolean isUpdate = false;
        if (mMultSelected) {
            if (mSelectDaySet.contains(dayBean)) {
                mSelectDaySet.remove(dayBean);
            } else {
                mSelectDaySet.add(new DayBean(dayBean));
            }
            isUpdate = true;
        } else if (!dayBean.equals(mSelectDay)) {
            int monthIndex = getMonthIndex(mSelectDay);
            mSelectDay.setDay(dayBean);
            isUpdate = true;
            if (monthIndex >= 0) {
                mAdapter.notifyItemChanged(monthIndex, UPDATE_SELECT);
            }
        }
        return isUpdate;
    }

    @SuppressWarnings("ConstantConditions")
    private int getMonthIndex(DayBean sDay) {
        // Returns -1 for a null or empty selection, and clickDay then skips the row update.
        if (sDay == null || sDay.day <= 0) return -1;
        return getMonthIndex(sDay.year, sDay.month);
    }

    private MonthBean createMonthBean(int year, int month) {
        MonthBean monthBean = new MonthBean(year, month);
        // Day 1 gives the weekday of the first cell. A month starting on a Wednesday, which
        // Calendar numbers 4, gets firstDayIndex 3.
        mTool.set(year, month, 1);
        monthBean.firstDayIndex = mTool.get(Calendar.DAY_OF_WEEK) - 1;
        // getActualMaximum takes leap years into account, giving 29 for February of a leap year.
        monthBean.days = mTool.getActualMaximum(Calendar.DAY_OF_MONTH);
        return monthBean;
    }

    /**
     * Example: year 2050, month 0 gives index 600, which is not below 600, so the date is
     * rejected. Year 1999 fails the first check.
     */
    private boolean isDayValid(DayBean dayBean) {
        return dayBean.year >= DEFAULT_START_YEAR
                && getMonthIndex(dayBean.year, dayBean.month) < DEFAULT_MONTH_COUNT;
    }

    private DayBean getDayBean(Date date) {
        mTool.setTime(date);
        DayBean dayBean = new DayBean();
        dayBean.year = mTool.get(Calendar.YEAR);
        dayBean.month = mTool.get(Calendar.MONTH);
        dayBean.day = mTool.get(Calendar.DAY_OF_MONTH);
        return dayBean;
    }

    /**
     * Example: year 2010 with zero-based month 5 gives 12 × 10 + 5 = 125. onBindViewHolder applies
     * the inverse.
     */
    private int getMonthIndex(int year, int month) {
        return 12 * (year - DEFAULT_START_YEAR) + month;
    }

    private class MonthAdapter extends RecyclerView.Adapter<MonthHolder> {

        @Override
        public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MonthHolder(LayoutInflater.from(CalendarSelectDateActivity.this).inflate(R.layout.view_calendar_select_date_month_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MonthHolder holder, int position, List<Object> payloads) {
            // A non-empty payload list means a partial update. Only UPDATE_SELECT is acted on, and
            // it redraws selection in this row's day cells without rebuilding the month.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object o : payloads) {
                    if (o instanceof Integer) {
                        switch ((Integer) o) {
                            case UPDATE_SELECT:
                                holder.udpateDaySelect();
                                break;
                        }
                    }
                }
            }

        }

        @Override
        public void onBindViewHolder(MonthHolder holder, int position) {
            // Position 125 gives year 2000 + 10 = 2010 and month 125 % 12 = 5.
            int year = position / 12 + DEFAULT_START_YEAR;
            int month = position % 12;
            holder.udpateHolder(year, month);
        }

        @Override
        public int getItemCount() {
            return DEFAULT_MONTH_COUNT;
        }
    }

    private class MonthHolder extends RecyclerView.ViewHolder {
        private TextView month;
        private DayAdapter dayAdapter;
        private int iYear;
        private int iMonth;

        private MonthHolder(View itemView) {
            super(itemView);
            month = itemView.findViewById(R.id.month_item_text);
            RecyclerView rvDays = itemView.findViewById(R.id.month_item_recycler);
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(CalendarSelectDateActivity.this, LINE_SPAN_COUNT);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            rvDays.setItemAnimator(itemAnimator);
            rvDays.setLayoutManager(gridLayoutManager);
            rvDays.setHasFixedSize(true);
            // The pool is shared with every other month row.
            rvDays.setRecycledViewPool(mDayPool);
            dayAdapter = new DayAdapter();
            rvDays.setAdapter(dayAdapter);
        }

        private void updateMonth() {
            // The month is shown 1-based, so iMonth 5 displays as 6.
            month.setText(getString(R.string.format_zh_04_year_month, iYear, iMonth + 1));
        }

        private void udpateHolder(int iYear, int iMonth) {
            this.iYear = iYear;
            this.iMonth = iMonth;
            MonthBean month = createMonthBean(iYear, iMonth);
            dayAdapter.updateMonth(month);
            updateMonth();
        }

        private void udpateDaySelect() {
            // The payload makes each day cell rerun only checkDaySelected, leaving text and colors
            // untouched.
            dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount(), UPDATE_SELECT);
        }
    }

    private class DayAdapter extends RecyclerView.Adapter<DayHolder> {
        private MonthBean mMonthBean;

        private void updateMonth(MonthBean monthBean) {
            // The old cell count has to be read before mMonthBean is replaced. Both counts are
            // then given to RecyclerUtil.notifyItemChanged.
            int lastItemCount = getItemCount();
            mMonthBean = monthBean;
            RecyclerUtil.notifyItemChanged(this, lastItemCount, getItemCount());
        }

        @Override
        public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayHolder(LayoutInflater.from(CalendarSelectDateActivity.this).inflate(R.layout.view_calendar_select_date_day_item, parent, false));
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object o : payloads) {
                    if (o instanceof Integer) {
                        switch ((Integer) o) {
                            case UPDATE_SELECT:
                                holder.checkDaySelected();
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int position) {
            // Cells before firstDayIndex are blank. A later cell p shows day p − firstDayIndex +
            // 1, so with firstDayIndex 3, cell 3 is day 1.
            if (position < mMonthBean.firstDayIndex) {
                holder.setNullDay();
            } else {
                int day = position - mMonthBean.firstDayIndex + 1;
                holder.setDay(mMonthBean.year, mMonthBean.month, day);
            }
        }

        @Override
        public int getItemCount() {
            // The count is the blank leading cells plus the month length, with no trailing fill
            // for the last week. It is 0 until a month is set.
            return mMonthBean == null ? 0 : mMonthBean.firstDayIndex + mMonthBean.days;
        }
    }

    private class DayHolder extends RecyclerView.ViewHolder {
        private TextView dayText;
        private DayBean mDay = new DayBean();

        DayHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.day_item_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Blank cells have day 0 and ignore taps. In multi mode every tap redraws the
                    // cell. In single mode the cell redraws only when clickDay changed the
                    // selection.
                    if (mDay.day > 0) {
                        boolean update = clickDay(mDay);
                        if (mMultSelected || update) {
                            checkDaySelected();
                        }
                    }
                }
            });
        }

        void setNullDay() {
            mDay.day = 0;
            dayText.setVisibility(View.INVISIBLE);
        }

        void setDay(int year, int month, int day) {
            // The weekday is recomputed through mTool only when the holder moves to a different
            // date.
            if (!mDay.equalsDay(year, month, day)) {
                mDay.year = year;
                mDay.month = month;
                mDay.day = day;
                mTool.set(year, month, day);
                mDay.dayOfWeek = mTool.get(Calendar.DAY_OF_WEEK);
            }
            if (mDay.day > 0) {
                dayText.setVisibility(View.VISIBLE);
                dayText.setText(String.valueOf(mDay.day));
                checkDayType();
                checkDaySelected();
            }
        }

        private void checkDaySelected() {
            dayText.setSelected(isSelected(mDay));
        }

        /**
         * Color priority is today first, then Monday to Friday, then the weekend. mToday never has
         * dayOfWeek set, which is harmless because equals ignores it. The tag holds the
         * ColorStateList last applied, so an unchanged color is not set again.
         */
        void checkDayType() {
            if (mDay.day > 0) {
                if (mDay.equals(mToday)) {
                    if (mCurrentColor != dayText.getTag()) {
                        dayText.setTag(mCurrentColor);
                        dayText.setTextColor(mCurrentColor);
                    }
                } else if (mDay.isWorkDay()) {
                    if (mWorkDayColor != dayText.getTag()) {
                        dayText.setTag(mWorkDayColor);
                        dayText.setTextColor(mWorkDayColor);
                    }
                } else if (mEndDayColor != dayText.getTag()) {
                    dayText.setTag(mEndDayColor);
                    dayText.setTextColor(mEndDayColor);
                }
            }
        }
    }
}
