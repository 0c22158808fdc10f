/*
 * Lays out one month as a non-scrolling seven-column grid of 42 DayFrame cells: six weeks starting
 * on Sunday, with leading and trailing cells filled by days of the previous and next month.
 * setDate fixes the year, the 0-based month and the abnormal-day map, then rebinds every cell.
 * setUnnormalData and updateSelected rebind with payloads, so only the flag or only the selection
 * marker is redrawn. The view pool is passed in, so day holders can be shared with other
 * MonthFrame instances.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class MonthFrame extends RecyclerView {
    /**
     * Scratch calendar reused for every cell. setDay moves it, so values needed across cells are
     * kept in firstDayWeek and maxDayOfMonth. Its time of day stays at the moment of construction,
     * because set(year, month, day) leaves the other fields unchanged.
     */
    private final Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
    private SparseBooleanArray mUnnormal;
    /**
     * Day of week of the 1st, from Calendar.SUNDAY (1) to Calendar.SATURDAY (7); the 1st sits at
     * grid position firstDayWeek - 1.
     */
    private int firstDayWeek;
    private int maxDayOfMonth;
    private CalendarPanl mPanl;
    private int mYear, mMonth;
    private DayAdapter dayAdapter;

    /**
     * Until setDate is called, the frame holds the current year and month, and firstDayWeek and
     * maxDayOfMonth are still 0.
     */
    public MonthFrame(Context context, CalendarPanl panl, RecycledViewPool recycledViewPool) {
        super(context);
        mPanl = panl;
        setRecycledViewPool(recycledViewPool);
        mCalendar.setTime(new Date());
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        initView();
    }

    private void initView() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 7) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        setLayoutManager(manager);
        setHasFixedSize(true);
        setAdapter(dayAdapter = new DayAdapter());
    }

    /**
     * month is 0-based, as in Calendar. For March 2024 (year 2024, month 2) the 1st is a Friday,
     * so firstDayWeek is 6 and maxDayOfMonth is 31.
     */
    public void setDate(int year, int month, SparseBooleanArray unnormal) {
        mUnnormal = unnormal;
        mYear = year;
        mMonth = month;
        mCalendar.set(year, month, 1);
        firstDayWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        maxDayOfMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        DayAdapter adapter = dayAdapter;
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    public void setUnnormalData(SparseBooleanArray array) {
        mUnnormal = array;
        // Payload 2 makes the adapter refresh only the abnormal flag of each cell.
        dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount(), 2);
    }

    public void updateSelected() {
        DayAdapter adapter = dayAdapter;
        // Payload 1 makes the adapter refresh only the selection marker of each cell.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
    }

    private class DayAdapter extends RecyclerView.Adapter<DayFrame> {
        private final int UPDATE_SELECT = 1;
        private final int UPDATE_UNUSUAL = 2;
        @Override
        public DayFrame onCreateViewHolder(ViewGroup parent, int viewType) {
            return DayFrame.getInstance(parent, mPanl);
        }

        @Override
        public void onBindViewHolder(DayFrame holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind of the date and the flag.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // Updates queued before one layout pass arrive together, so each is applied.
                for (Object payloadType : payloads) {
                    switch ((Integer) payloadType) {
                        case UPDATE_SELECT:
                            holder.updateSelected();
                            break;
                        case UPDATE_UNUSUAL:
                            setDayUnusual(holder);
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(DayFrame holder, int position) {
            setDay(holder, position);
            setDayUnusual(holder);
        }

        /**
         * Looks up the cell's day of month in the map; days missing from the map, or a null map,
         * count as normal.
         */
        private void setDayUnusual(DayFrame holder) {
            boolean isUnusual = false;
            if (holder.getMonthType() == MonthType.CUR_MONTH && mUnnormal != null) {
                isUnusual = mUnnormal.get(holder.getDayInMonth(), false);
            }
            holder.setDayUnusual(isUnusual);
        }

        /**
         * Maps a grid position to a date. For March 2024 with firstDayWeek 6, positions 0 to 4 are
         * February 25 to 29 (29 - 6 + position + 2). Position 5 gives 5 - 6 + 2 = day 1, and
         * positions 36 to 41 pass day 31 and become April 1 to 6.
         */
        private void setDay(DayFrame holder, int position) {
            MonthType type;
            if (position >= firstDayWeek - 1) {
                int currentDay = position - firstDayWeek + 1 + 1;
                if (currentDay > maxDayOfMonth) { //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>下月
                    int y, m, d;
                    // December (11) rolls over to January of the next year.
                    if (mMonth >= 11) {
                        y = mYear + 1;
                        m = 0;
                    } else {
                        y = mYear;
                        m = mMonth + 1;
                    }
                    d = currentDay - maxDayOfMonth;
                    mCalendar.set(y, m, d);
                    type = MonthType.NEXT_MONTH;
                } else {//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<本月
                    mCalendar.set(mYear, mMonth, currentDay);
                    type = MonthType.CUR_MONTH;
                }
            } else {//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<上月
                int y, m, d;
                // January rolls back to December of the previous year.
                if (mMonth == 0) {
                    y = mYear - 1;
                    m = 11;
                } else {
                    y = mYear;
                    m = mMonth - 1;
                }

                // Moves to the 1st before asking for the month length, because the previous
                // month's length is needed to count back to its last days.
                mCalendar.set(y, m, 1);
                int maxDayOfLastMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                d = maxDayOfLastMonth - firstDayWeek + position + 1 + 1;
                mCalendar.set(y, m, d);
                type = MonthType.PRE_MONTH;
            }
            holder.setDate(mCalendar, type);
        }

        @Override
        public int getItemCount() {
            // Six weeks of seven days fit any month: at most 6 leading days plus 31 days gives 37
            // cells.
            return 42;
        }
    }
}
