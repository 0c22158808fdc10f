/*
 * Shows a month-by-month attendance calendar: a ViewPager with one page per month, where each page
 * is a seven-column RecyclerView grid of 42 day cells that also includes days from the
 * neighbouring months. Paging or the arrow buttons update the title. When a user is set and the
 * month is not in the future, they also send a TCP request; its reply is parsed into day-to-flag
 * maps, cached per month and pushed to the matching page. Tapping a current-month day stores it as
 * the shared selected date, redraws the selection highlights and notifies the listener. Month
 * pages are reused through a list, and day cells through a shared view pool.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.parent_student.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.MonthType;
import garneRio.EduYunClient.plugin.plugin_attendance.parent_student.bean.AttCalendarBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.util.MyDateUtils;

public class ParStuCalendarView extends LinearLayout implements ViewPager.OnPageChangeListener, onTcpListener {
    /**
     * Text colours: grey for days of other months, black for plain days, orange for the selected
     * day, white for today.
     */
    private int color_g, color_b, color_o, color_w;
    /**
     * Pages run from MIN_YEAR through MAX_YEAR inclusive; page position = (year - MIN_YEAR) * 12 +
     * zero-based month, which gives (2100 - 1900 + 1) * 12 = 2412 pages.
     */
    private static final int MIN_YEAR = 1900, MAX_YEAR = 2100;
    /**
     * Payloads for partial rebinds: UPDATE_SELECT redraws only the selection styling, and
     * UPDATE_UNUSUAL redraws only the flag icon.
     */
    private static final int UPDATE_SELECT = 1;
    private static final int UPDATE_UNUSUAL = 2;
    /**
     * Adapter position of the last tapped cell; while it is -1, a click refreshes the selection
     * styling on every cell of every attached month page.
     */
    private int mLastSelectedDayIndex = -1;
    /**
     * Device's current month as year*100 + one-based month (see getMonthIntegerTag); months above
     * it count as future and are never requested.
     */
    private int mCurrentMonthFlag = 0;// 当前时间对应的flag
    /**
     * 当前选中的日期
     */
    private final DateBean mSelectedDate = new DateBean();

    private CalendarUserBean mUserBean;
    /**
     * 考勤类型
     */
    private int mAttendanceType = 0;

    @SuppressWarnings("unused")
    public ParStuCalendarView(Context context) {
        super(context);
        initView();
    }

    @SuppressWarnings("unused")
    public ParStuCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressWarnings("unused")
    public ParStuCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Month pages that the pager has removed; getMonthView reuses them before creating new ones.
     */
    private final List<View> mMonthViews = new ArrayList<>();
    /**
     * One pool shared by all MonthFrames, so day cells move between month pages instead of being
     * inflated again.
     */
    private final RecyclerView.RecycledViewPool mMonthPool = new RecyclerView.RecycledViewPool();
    /**
     * Scratch calendar shared by initView, MonthFrame.setMonth and setDay; each of them sets it
     * immediately before reading it, so its earlier state does not matter.
     */
    private final Calendar mCalendarTool = Calendar.getInstance(Locale.getDefault());
    /**
     * Per-month flag maps keyed by getMonthIntegerTag, mapping day of month to is_abnormal; up to
     * 20 months are kept.
     */
    private final LruCache<Integer, SparseIntArray> mFlagCache = new LruCache<>(20);

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        Context context = getContext();
        // Inflated with attachToRoot, so the arrows, title and pager looked up below come from
        // this layout; in the layout editor, setup stops right after this.
        LayoutInflater.from(context).inflate(R.layout.view_par_stu_calendar_layout, this, true);
        if (isInEditMode()) {
            return;
        }
        // DayAdapter uses only view type 0; room for 168 cells lets the cells of several attached
        // months recycle into the shared pool.
        mMonthPool.setMaxRecycledViews(0, 28 * 6);
        Resources resources = context.getResources();
        color_g = resources.getColor(R.color.attendance_parent_student_grey_color);
        color_b = resources.getColor(R.color.attendance_parent_student_black_color);
        color_o = resources.getColor(R.color.attendance_parent_student_orange_color);
        color_w = Color.WHITE;
        findViewById(R.id.calendar_previous).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (!previousMonth()) {
                    showMessage(R.string.tips_out_of_date_selection);
                }
            }
        });
        textMonth = (TextView) findViewById(R.id.calendar_month);
        findViewById(R.id.calendar_next).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (!nextMonth()) {
                    showMessage(R.string.tips_out_of_date_selection);
                }
            }
        });
        mMonthPager = (ViewPager) findViewById(R.id.calendar_month_pager);
        mMonthPager.setPageMargin(resources.getDimensionPixelSize(R.dimen.attendance_parent_student_calendar_padding));
        mMonthAdapter = new MonthAdapter();
        mMonthPager.setAdapter(mMonthAdapter);
        mMonthPager.addOnPageChangeListener(this);
        // Runs once, after the first layout, and then removes itself; the post defers
        // checkPagerHeight until a day cell has been measured.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ParStuCalendarView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPagerHeight();
                    }
                });
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Starts on the device's current month, e.g. year 1902 with month index 1 gives page
        // (1902-1900)*12+1 = 25; no flags can be requested yet because no user bean is set until
        // setCalendarUserBean.
        mCalendarTool.setTimeInMillis(System.currentTimeMillis());
        int year = mCalendarTool.get(Calendar.YEAR);
        int month = mCalendarTool.get(Calendar.MONTH);
        mCurrentMonthFlag = getMonthIntegerTag(year, month);
        setMonthText(year, month + 1);
        mMonthPager.setCurrentItem((year - MIN_YEAR) * 12 + month);
    }

    private TextView textMonth;
    private MonthAdapter mMonthAdapter;
    private ViewPager mMonthPager;

    private void updateSelected() {
        updateSelected(-1);
    }

    /**
     * Notifies every attached MonthFrame; a position outside 0..41 refreshes every cell, otherwise
     * only the cell at that position on each attached page.
     */
    private void updateSelected(int position) {
        if (mMonthAdapter != null) {
            int childCount = mMonthPager.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = mMonthPager.getChildAt(index);
                if (child instanceof MonthFrame) {
                    ((MonthFrame) child).updateSelected(position);
                }
            }
        }
    }

    /**
     * Fixes the pager height to six rows, measured from the first day cell of the primary page.
     */
    private void checkPagerHeight() {
        View currentMonthView = mCurrentMonthView;
        if (currentMonthView != null && currentMonthView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) currentMonthView;
            if (group.getChildCount() > 0) {
                View child = group.getChildAt(0);
                ViewGroup.LayoutParams params = mMonthPager.getLayoutParams();
                if (params != null) {
                    params.height = child.getMeasuredHeight() * 6;
                    mMonthPager.setLayoutParams(params);
                }
            }
        }
    }

    private View mCurrentMonthView;

    /**
     * Pages are built on demand from reused views; the position alone decides the year and month
     * each page shows.
     */
    private class MonthAdapter extends PagerAdapter {
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
            // Keeps the removed page for reuse; its old tag stays until instantiateItem overwrites
            // it.
            cacheMonthView(view);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = getMonthView();
            container.addView(view);
            // e.g. position 25 gives year 1902 and month index 1; any flags already cached for
            // that month are applied at once.
            int year = position / 12 + MIN_YEAR;
            int month = position % 12;
            ((MonthFrame) view).setMonth(year, month, getUnnormalCache(year, month));
            // The tag is year*100 + one-based month, e.g. 190202, so that updateUnnormal can find
            // this page when a reply arrives.
            view.setTag(getMonthIntegerTag(year, month));
            return view;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @Nullable Object object) {
            super.setPrimaryItem(container, position, object);
            // Tracked only for checkPagerHeight.
            mCurrentMonthView = (View) object;
        }

        @Override
        public int getCount() {
            return (MAX_YEAR - MIN_YEAR + 1) * 12;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Takes the oldest cached page first; a new MonthFrame is created only when the list is empty.
     */
    private View getMonthView() {
        if (mMonthViews.size() > 0) {
            View view = mMonthViews.get(0);
            mMonthViews.remove(0);
            return view;
        }
        return new MonthFrame(getContext());
    }

    private void cacheMonthView(View view) {
        mMonthViews.add(view);
    }

    /**
     * Returns false on the first page so the caller can show the out-of-range message; otherwise
     * it animates one page back, which leads to onPageSelected and a new flag request.
     */
    private boolean previousMonth() {
        int curItem = mMonthPager.getCurrentItem();
        if (curItem > 0) {
            mMonthPager.setCurrentItem(curItem - 1, true);
            return true;
        }
        return false;
    }

    /**
     * Returns false on the last page, position getCount() - 1; otherwise it animates one page
     * forward.
     */
    private boolean nextMonth() {
        int curItem = mMonthPager.getCurrentItem();
        if (curItem < mMonthAdapter.getCount() - 1) {
            mMonthPager.setCurrentItem(curItem + 1, true);
            return true;
        }
        return false;
    }

    private void showMessage(int resourceId) {
        HostImpl.getHostInterface(getContext()).showMessage(resourceId);
    }

    /**
     * DayFrame.
     */
    private class DayFrame extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView dayText;
        private View mSelectIcon;
        private View mUnusualIcon;
        /**
         * Date this cell currently shows; it is rewritten on every setDate, so it belongs to the
         * cell and not to any caller.
         */
        private final DateBean mDate = new DateBean();
        /**
         * Whether the cell lies in the shown month or spills over from the previous or next month;
         * this decides the colour, the flags and the click behaviour.
         */
        private MonthType monthType;

        private DayFrame(View itemView) {
            super(itemView);
            initDayFrame(itemView);
            itemView.setOnClickListener(this);
        }

        private void initDayFrame(View view) {
            mSelectIcon = view.findViewById(R.id.attendance_calendar_day_select);
            dayText = (TextView) view.findViewById(R.id.attendance_calendar_day_text);
            mUnusualIcon = view.findViewById(R.id.attendance_calendar_day_flag);
        }

        /**
         * Used by full binds; it also reapplies the selection styling, so a recycled cell does not
         * keep the highlight from its previous date.
         */
        void setDate(int year, int month, int day, MonthType monthType) {
            mDate.setDate(year, month, day);
            this.monthType = monthType;
            dayText.setText(String.valueOf(day));
            updateSelected();
        }

        /**
         * only set selected.
         */
        public void updateSelected() {
            // The selected day wins over today, and today wins over a plain day; days from
            // neighbouring months are always grey with the icon hidden, even if they match the
            // selected date.
            if (monthType == MonthType.CUR_MONTH) {
                if (mDate.equals(mSelectedDate)) {
                    checkColor(color_o);
                    mSelectIcon.setVisibility(VISIBLE);
                    mSelectIcon.setSelected(false);// 设置selector.
                } else if (mDate.isToday()) {
                    checkColor(color_w);
                    mSelectIcon.setVisibility(VISIBLE);
                    mSelectIcon.setSelected(true);// 设置selector.
                } else {
                    checkColor(color_b);
                    mSelectIcon.setVisibility(INVISIBLE);
                }
            } else {
                checkColor(color_g);
                mSelectIcon.setVisibility(INVISIBLE);
            }
        }

        /**
         * Values 1 and 2 both show the flag icon and differ only in its selected state; any other
         * value, including the 0 used for days without data, hides it.
         */
        void setDayUnusual(int flag) {
            switch (flag) {
                case 1:
                    mUnusualIcon.setVisibility(VISIBLE);
                    mUnusualIcon.setSelected(true);
                    break;
                case 2:
                    mUnusualIcon.setVisibility(VISIBLE);
                    mUnusualIcon.setSelected(false);
                    break;
                default:
                    mUnusualIcon.setVisibility(INVISIBLE);
                    break;
            }
        }

        MonthType getMonthType() {
            return monthType;
        }

        /**
         * Keeps the last applied colour in the text view's tag, so repeated rebinds skip
         * setTextColor when nothing changed; tag != color compares the unboxed int.
         */
        private void checkColor(int color) {
            Integer tag = (Integer) dayText.getTag();
            if (tag == null || tag != color) {
                dayText.setTag(color);
                dayText.setTextColor(color);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping a spill-over day pages to that day's month instead of selecting it; only
            // current-month days become the selected date.
            switch (monthType) {
                case NEXT_MONTH:
                    if (!nextMonth()) {
                        showMessage(R.string.tips_out_of_date_selection);
                    }
                    break;
                case PRE_MONTH:
                    if (!previousMonth()) {
                        showMessage(R.string.tips_out_of_date_selection);
                    }
                    break;
                case CUR_MONTH:
                    // getLayoutPosition is this cell's index, 0..41, within its month grid.
                    calendarClickDay(mDate, getLayoutPosition());
                    break;
            }
        }
    }

    private onCalendarViewListener mListener;

    public void setOnCalendarListener(onCalendarViewListener listener) {
        mListener = listener;
    }

    /**
     * 设置需要的用户信息
     *
     * @param userBean CalendarUserBean
     */
    public void setCalendarUserBean(CalendarUserBean userBean) {
        // Stores the user and at once requests flags for the page now shown; while the bean is
        // null, requestAbnormalFlag sends nothing.
        mUserBean = userBean;
        int position = mMonthPager.getCurrentItem();
        requestAbnormalFlag(position / 12 + MIN_YEAR, position % 12 + 1);
    }

    /**
     * 考勤类型
     *
     * @param type type
     */
    public void setAttendanceType(int type) {
        this.mAttendanceType = type;
    }

    /**
     * 获取选择的日期.
     *
     * @return DateBean
     */
    @NonNull
    public DateBean getSelectDate() {
        // Returns the live internal instance, which each click changes in place; callers that need
        // a snapshot should copy its fields.
        return mSelectedDate;
    }

    /**
     * Copies the fields instead of keeping the cell's DateBean, which changes when that cell is
     * rebound to another date.
     */
    private void calendarClickDay(DateBean date, int index) {
        mSelectedDate.setDate(date);
        // With no remembered index, every cell on every attached page refreshes its selection;
        // otherwise only the old and new positions refresh, on every attached page.
        if (mLastSelectedDayIndex == -1) {
            updateSelected();
        } else {
            updateSelected(mLastSelectedDayIndex);
            updateSelected(index);
            mLastSelectedDayIndex = index;
        }
        if (mListener != null) {
            // The listener receives the cell's own DateBean, which is rewritten whenever that cell
            // is rebound.
            mListener.onCalendarClickDate(date);
        }
    }

    //------------------------ViewPager.OnPageChangeListener---------------------//

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // The month is one-based here, unlike the adapter's; e.g. position 25 gives 1902 and 2.
        int year = position / 12 + MIN_YEAR;
        int month = position % 12 + 1;
        setMonthText(year, month);
        /*
         * request flag.
         */
        requestAbnormalFlag(year, month);//月份请求.
    }

    private void setMonthText(int year, int month) {
        textMonth.setText(getMonthTag(getContext(), year, month));
    }

    @NonNull
    private static String getMonthTag(Context context, int year, int month) {
        // Formats the year and the one-based month through the app's string resource.
        return context.getString(R.string.format_zh_04_year_month, year, month);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /*
     * get abnormal flag.
     */

    private boolean isFutureMonth(int year, int month) {
        // month: 1 ~ 12.
        return year * 100 + month > mCurrentMonthFlag;
    }

    /**
     * 获取各项出勤异常标记.
     *
     * @param year year
     * @param month month
     */
    private void requestAbnormalFlag(int year, int month) {
        //month: 1 ~ 12.
        if (!isFutureMonth(year, month) && mUserBean != null) {
            // Sent only when a user is set and the month is not in the future: e.g. with
            // mCurrentMonthFlag 190202, month 3 of 1902 gives 190203 and is skipped, while month 2
            // is sent. The reply comes back to onResult.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uid_child", mUserBean.uid);
                jsonObject.put("class_id", mUserBean.extendId);
                // e.g. year 1902, month 2 gives "1902-02".
                jsonObject.put("month", String.format(Locale.getDefault(), "%04d-%02d", year, month));
                jsonObject.put("type", mAttendanceType);
                HostImpl.getHostInterface(getContext()).startTcp(21, 104, jsonObject.toString(), this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResult(Context context, TcpResult tcpResult) {
        // Failed results are ignored, so any flags already cached for the month stay as they were.
        if (tcpResult.isSuccessed()) {
            try {
                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                JSONArray array = jsonObject.optJSONArray("list");
                if (array != null) {
                    int count = array.length();
                    if (count > 0) {
                        final List<AttCalendarBean> list = new ArrayList<>();
                        Calendar calendar = Calendar.getInstance();
                        for (int index = 0; index < count; index++) {
                            jsonObject = array.getJSONObject(index);
                            AttCalendarBean calendarBean = new AttCalendarBean(jsonObject);
                            // Entries whose attendance_date is empty or cannot be parsed are
                            // dropped; the rest get their year, zero-based month and day from the
                            // parsed date.
                            if (!TextUtils.isEmpty(calendarBean.attendance_date)) {
                                try {
                                    Date date = MyDateUtils.parseDate(calendarBean.attendance_date);
                                    calendar.setTime(date);
                                    calendarBean.year = calendar.get(Calendar.YEAR);
                                    calendarBean.month = calendar.get(Calendar.MONTH);// 0 ~ 11
                                    calendarBean.day = calendar.get(Calendar.DAY_OF_MONTH);
                                    list.add(calendarBean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // If no entry survives, nothing is cached or redrawn.
                        if (list.size() > 0) {
                            // The cache and the views are changed only on the main thread, hence
                            // the post.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The month to update comes from the first entry alone; every
                                    // entry is then filed under that month by its day, and a
                                    // repeated day keeps the flag of the later entry.
                                    AttCalendarBean date = list.get(0);
                                    int tag = getMonthIntegerTag(date.year, date.month);
                                    SparseIntArray sparseIntArray = mFlagCache.get(tag);
                                    if (sparseIntArray == null) {
                                        sparseIntArray = new SparseIntArray();
                                        mFlagCache.put(tag, sparseIntArray);
                                    } else {
                                        // An existing map is cleared, so days missing from the new
                                        // reply lose their old flag.
                                        sparseIntArray.clear();
                                    }
                                    for (AttCalendarBean calendarBean : list) {
                                        sparseIntArray.put(calendarBean.day, calendarBean.is_abnormal);
                                    }
                                    updateUnnormal(date.year, date.month, sparseIntArray);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a page currently attached to the pager can be found; otherwise the cached map is
     * applied when instantiateItem later builds that month.
     */
    private void updateUnnormal(int year, int month, SparseIntArray array) {
        final int tag = getMonthIntegerTag(year, month);
        View view = mMonthPager.findViewWithTag(tag);
        if (view instanceof MonthFrame) {
            ((MonthFrame) view).setUnnormalData(array);
        }
    }

    private SparseIntArray getUnnormalCache(int year, int month) {
        int tag = getMonthIntegerTag(year, month);
        return mFlagCache.get(tag);
    }

    /**
     * month is zero-based, so (1902, 1) gives 190202; the same value serves as the page tag and
     * the cache key.
     */
    private static int getMonthIntegerTag(int year, int month) {
        return year * 100 + (1 + month);
    }

    /**
     * 月布局.
     */
    class MonthFrame extends RecyclerView {
        /**
         * Calendar.DAY_OF_WEEK of the 1st (1 = Sunday); together with maxDayOfMonth it drives
         * setDay's mapping of cells to dates.
         */
        private int firstDayWeek;
        private int maxDayOfMonth, mYear, mMonth;
        private DayAdapter dayAdapter;
        /**
         * Day-to-flag map for this month, or null while none is cached.
         */
        private SparseIntArray mUnnormal;

        public MonthFrame(Context context) {
            super(context);
            // Shares its day cells with the other month pages through mMonthPool.
            setRecycledViewPool(mMonthPool);
            mYear = MIN_YEAR;
            mMonth = 0;
            initView();
        }

        private void initView() {
            // Seven columns, one per weekday starting with Sunday; scrolling is disabled because
            // the pager height already shows all six rows.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            setLayoutManager(layoutManager);
            setHasFixedSize(true);
            setAdapter(dayAdapter = new DayAdapter());
        }

        /**
         * Recomputes the layout fields and then rebinds all 42 cells without a payload, so setDay
         * runs again for each cell.
         */
        public void setMonth(int year, int month, SparseIntArray array) {
            mUnnormal = array;
            mYear = year;
            mMonth = month;
            mCalendarTool.set(year, month, 1);
            firstDayWeek = mCalendarTool.get(Calendar.DAY_OF_WEEK);//1(星期日) ~~ 7(星期六).
            maxDayOfMonth = mCalendarTool.getActualMaximum(Calendar.DATE);
            dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount());
        }

        /**
         * Rebinds only the flag icons, through the UPDATE_UNUSUAL payload.
         */
        public void setUnnormalData(SparseIntArray array) {
            mUnnormal = array;
            dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount(), UPDATE_UNUSUAL);
        }

        /**
         * only set selected.
         *
         * @param position position
         */
        public void updateSelected(int position) {
            int itemCount = dayAdapter.getItemCount();
            if (position >= 0 && position < itemCount) {
                dayAdapter.notifyItemChanged(position, UPDATE_SELECT);
            } else {
                dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount(), UPDATE_SELECT);
            }
        }

        private class DayAdapter extends RecyclerView.Adapter<DayFrame> {

            @NonNull
            @Override
            public DayFrame onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new DayFrame(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_par_stu_calendar_day_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull DayFrame holder, int position, @NonNull List<Object> payloads) {
                if (payloads.isEmpty()) {
                    onBindViewHolder(holder, position);
                } else {
                    // Every payload is applied; an empty list means a full bind.
                    for (Object payload : payloads) {
                        // Payloads here are only the int constants this class posts; any other
                        // value falls through the switch with no effect.
                        int flag = (int) payload;
                        switch (flag) {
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
            public void onBindViewHolder(@NonNull DayFrame holder, int position) {
                // setDay must run before setDayUnusual, which reads the month type and the day
                // that setDay stores.
                setDay(holder, position);
                setDayUnusual(holder);
            }

            private void setDayUnusual(@NonNull DayFrame holder) {
                // Flags apply only to current-month cells and are looked up by day of month; a day
                // missing from the map gets 0, which hides the icon.
                if (holder.getMonthType() == MonthType.CUR_MONTH && mUnnormal != null) {
                    holder.setDayUnusual(mUnnormal.get(holder.mDate.day, 0));
                } else {
                    holder.setDayUnusual(0);
                }
            }

            /**
             * Maps a grid position to a date. blank is the count of cells before the 1st: if the
             * 1st falls on a Wednesday (4), blank is 3, so positions 0–2 belong to the previous
             * month and position 3 is day 1. With 30 days, position 33 would be day 31, which is
             * past the end, so it becomes day 1 of the next month.
             */
            private void setDay(@NonNull DayFrame holder, int position) {
                int day, year = mYear, month = mMonth;
                MonthType type;
                int blank = firstDayWeek - 1;
                if (position >= blank) {
                    day = position - blank + 1;
                    if (day > maxDayOfMonth) {
                        // December rolls over to January of the next year.
                        if (mMonth >= 11) {
                            year += 1;
                            month = 0;
                        } else {
                            year = mYear;
                            month += 1;
                        }
                        day = day - maxDayOfMonth;
                        type = MonthType.NEXT_MONTH;
                    } else {
                        type = MonthType.CUR_MONTH;
                    }
                } else {
                    // January looks back to December of the previous year.
                    if (mMonth == 0) {
                        year = mYear - 1;
                        month = 11;
                    } else {
                        year = mYear;
                        month = mMonth - 1;
                    }
                    mCalendarTool.set(year, month, 1);
                    // Counts back from the previous month's last day, e.g. 31 days with blank 3:
                    // position 0 gives 29, 1 gives 30 and 2 gives 31.
                    day = mCalendarTool.getActualMaximum(Calendar.DATE) - blank + position + 1;
                    type = MonthType.PRE_MONTH;
                }
                holder.setDate(year, month, day, type);
            }

            @Override
            public int getItemCount() {
                // Six rows of seven; at most 6 leading cells plus 31 days is 37, so every month
                // fits.
                return 7 * 6;
            }
        }
    }
}
