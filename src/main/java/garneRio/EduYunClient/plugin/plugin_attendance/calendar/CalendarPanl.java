/*
 * Shows a month-by-month calendar dialog whose pager pages come from MonthAdapter, keeps the
 * chosen day, and fetches which days of each viewed month have abnormal attendance. show() opens
 * the dialog, records the selected time and the current month, and moves the pager to the selected
 * month. Each page change then sets the title and sends a TCP request whose form depends on
 * attendanceType and mUserParam. onResult parses the reply into a day-to-flag map, caches it per
 * year, month and uid, and pushes it to the matching MonthFrame on the main thread. Tapping a day
 * of the shown month dismisses the dialog and forwards the time to the listener set with
 * setOnCalendarListener.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * 日历
 */

public class CalendarPanl extends AlertDialog implements ViewPager.OnPageChangeListener, onCalendarListener, onTcpListener {

    /**
     * Abnormal-day flags per month and user, keyed by getCacheKey. It holds up to 100 entries and
     * evicts the least recently used, so getUnnormalCache can return flags for a month that was
     * already fetched.
     */
    private final LruCache<String,SparseBooleanArray> mCache = new LruCache<>(100);

    private TextView textMonth;

    private ViewPager mMonthPager;

    private MonthAdapter mMonthAdapter;

    private onCalendarListener mListener;

    /**
     * Time of the day marked as selected; DayFrame compares its own day against it whenever the
     * selection marker is refreshed.
     */
    private long mSelectedTimeInMillis;

    /**
     * Current month as year * 100 + month with a 1-based month, e.g. 202403 for March 2024. It is
     * set in show() and used to skip requests for later months; before show() it is 0, so every
     * request is skipped.
     */
    private int mCurrentMonthFlag = 0;

    /**
     * Selects which request and select_type requestCalendarUnnormal sends; values with no case in
     * its switch send nothing.
     */
    private int attendanceType = 0;

    /**
     * User whose attendance is fetched; when null, no request is sent and getUnnormalCache returns
     * null.
     */
    private CalendarUserParam mUserParam;

    public CalendarPanl(Context context) {
        super(context);
    }

    public void setAttendanceType(int attendanceType) {
        this.attendanceType = attendanceType;
    }

    public void setOnCalendarListener(onCalendarListener l) {
        mListener = l;
    }

    public void setUserParam(CalendarUserParam userParam) {
        mUserParam = userParam;
    }

    /**
     * Picks the portrait or landscape layout and the matching side padding. The window is made
     * full width but given a transparent background inset by that padding on the left and right,
     * so the dialog keeps side margins while staying vertically centred. The pager and its adapter
     * are created only here, so methods that touch mMonthPager depend on this having run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getContext();
        final int parentHorizontalPadding;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.view_attendance_calendar);
            parentHorizontalPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.attendance_activity_padding_left_right);
        } else {
            setContentView(R.layout.view_attendance_calendar_land);
            parentHorizontalPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.attendance_calender_padding_left_right);
        }
        initView();
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER_VERTICAL;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            window.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(0), parentHorizontalPadding, 0, parentHorizontalPadding, 0));
        }
        // The adapter is given the year bounds 1900 and 2100; page positions count months from
        // January 1900 at position 0, matching the formulas in show() and onPageSelected.
        mMonthAdapter = new MonthAdapter(context, this, 1900, 2100);
        mMonthPager.setAdapter(mMonthAdapter);
        mMonthPager.addOnPageChangeListener(this);
    }

    private void initView() {
        findViewById(R.id.calendar_previous).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // previousMonth returns false on the first page, and the user is then told the
                // date is out of range.
                if (!previousMonth()) {
                    HostImpl.getHostInterface(getContext()).showMessage(R.string.tips_out_of_date_selection);
                }
            }
        });
        textMonth = (TextView) findViewById(R.id.calendar_month);
        findViewById(R.id.calendar_next).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (!nextMonth()) {
                    HostImpl.getHostInterface(getContext()).showMessage(R.string.tips_out_of_date_selection);
                }
            }
        });
        mMonthPager = (ViewPager) findViewById(R.id.calendar_month_pager);
    }

    /**
     * Moves the pager one page back with animation and returns false without moving when already
     * on page 0. DayFrame also calls it when a leading day of the previous month is tapped.
     */
    boolean previousMonth() {
        int index = mMonthPager.getCurrentItem();
        if (index > 0) {
            mMonthPager.setCurrentItem(index - 1, true);
            return true;
        }
        return false;
    }

    /**
     * Mirror of previousMonth, bounded by the adapter's last page.
     */
    boolean nextMonth() {
        int index = mMonthPager.getCurrentItem();
        if (index < mMonthAdapter.getCount() - 1) {
            mMonthPager.setCurrentItem(index + 1, true);
            return true;
        }
        return false;
    }

    /**
     * Opens the dialog on the day given in milliseconds, or on today when 0 is passed.
     */
    public void show(long timeInMillis) {
        mSelectedTimeInMillis = timeInMillis;
        if (timeInMillis == 0)
            mSelectedTimeInMillis = System.currentTimeMillis();
        // The dialog is shown before the pager is touched, because onCreate, which inflates the
        // views and creates mMonthPager and mMonthAdapter, runs when the dialog is first shown.
        if (!isShowing())
            show();
        // The current-month flag comes from the clock, not from the selected time.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH) + 1;
        mCurrentMonthFlag = year * 100 + month;
        calendar.setTimeInMillis(mSelectedTimeInMillis);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        setMonth(year, month);
        // Month index from January 1900: March 2024 gives (2024 - 1900) * 12 + 3 - 1 = 1490.
        int position = (year - 1900) * 12 + month - 1;
        // Changing the page triggers onPageSelected, which sends the request. If the pager is
        // already on that page, no page change fires, so the request is made here instead.
        if (mMonthPager.getCurrentItem() != position) {
            mMonthPager.setCurrentItem(position);
        } else {
            requestCalendarUnnormal(year, month);
        }
        // Posted so it runs after the pager has handled the page change and attached its pages;
        // the selection marker is then refreshed on each attached MonthFrame.
        mMonthPager.post(new Runnable() {
            @Override
            public void run() {
                updateSelected();
            }
        });
    }
    /**
     * 直接更新每个已缓存的MonthFrame
     */
    private void updateSelected() {
        if (mMonthAdapter != null) {
            // Only the pager's attached children are updated; cells bound later read the selection
            // themselves through DayFrame.setDate.
            int count = mMonthPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mMonthPager.getChildAt(i);
                if (view instanceof MonthFrame) {
                    ((MonthFrame) view).updateSelected();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Inverse of the position formula in show(): 1490 / 12 = 124 gives 2024, and 1490 % 12 = 2
        // gives month 3.
        int year = position / 12 + 1900;
        int month = position % 12 + 1;
        setMonth(year, month);
        requestCalendarUnnormal(year, month);
    }

    private void setMonth(int year, int month) {
        textMonth.setText(mMonthAdapter.getMonthTag(year, month));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Called by DayFrame when a day of the shown month is tapped; the dialog closes before the
     * listener receives the time.
     */
    @Override
    public void onCalendarClick(long date) {
        dismiss();
        if (mListener != null)
            mListener.onCalendarClick(date);
    }

    long getSelectedDayTimeMillis() {
        return mSelectedTimeInMillis;
    }

    /**
     * Returns the flags cached for the given 1-based month and the current user, or null when
     * there is no user or nothing has been cached yet.
     */
    SparseBooleanArray getUnnormalCache(int year, int month) {
        if (mUserParam != null) {
            String key = getCacheKey(year, month, mUserParam.uid);
            return mCache.get(key);
        }
        return null;
    }

    /**
     * Builds a key such as "2024-03-1001" for March 2024 and uid 1001, so flags for different
     * users in the same month are kept apart.
     */
    private String getCacheKey(int year, int month, long uid) {
        return String.format(Locale.getDefault(), "%04d-%02d-%d", year, month, uid);
    }

    private String getCacheKey(RequestBean bean) {
        return getCacheKey(bean.year, bean.month, bean.uid);
    }

    /**
     * Types 1 and 2 use the child request, and 4 and 6 through 9 use the teacher request. Type 5
     * chooses by mUserParam.teacher; any other type sends nothing.
     */
    private void requestCalendarUnnormal(int year, int month) {
        switch (attendanceType) {
            case 1:
            case 2:
                requestStuCalendarUnnormal(year, month);
                break;
            case 4:
                requestCalendarUnMovingTeacher(year, month);
                break;
            case 5:
                //教师调老师接口，否则调子女接口
                if (mUserParam == null)
                    return;
                if (mUserParam.teacher) {
                    requestCalendarUnMovingTeacher(year, month);
                } else {
                    requestStuCalendarUnnormal(year, month);
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                requestCalendarUnMovingTeacher(year, month);
                break;
        }
    }

    /**
     * Sends the child request for one 1-based month. The RequestBean goes with the call and is
     * read back in onResult to tell which month and user the reply is for.
     */
    private void requestStuCalendarUnnormal(int year, int month) {
        if (mUserParam == null)
            return;
        // Months after the current one are skipped: with the flag at 202403, April 2024 gives
        // 202404 and returns.
        if (year * 100 + month > mCurrentMonthFlag) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("uid_child", mUserParam.uid);
            message.put("class_id", mUserParam.extendId);
            message.put("month", mMonthAdapter.getMonthTag(year, month));
            message.put("type", attendanceType);
            HostImpl.getHostInterface(getContext()).startTcp(21, 24, message.toString(), new RequestBean(year, month, mUserParam.uid), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Teacher request: the date field is the month tag followed by "-01", and select_type is
     * mapped from attendanceType.
     */
    private void requestCalendarUnMovingTeacher(int year, int month) {
        if (mUserParam == null)
            return;
        if (year * 100 + month > mCurrentMonthFlag) {
            return;//不查询当前月之后的月份
        }
        try {
            JSONObject obj = new JSONObject();
            IdentityBean identityBean = BaseData.getInstance(getContext()).getIdentity();
            obj.put("teacher_uid", mUserParam.uid);
            obj.put("school_id", identityBean.school_id);
            obj.put("date", mMonthAdapter.getMonthTag(year, month) + "-01");
            switch (attendanceType) {
                case 4:
                    obj.put("select_type", 4);
                    break;
                case 5:
                    // For type 5, the school id taken from the identity is replaced by
                    // mUserParam.extendId.
                    obj.put("school_id", mUserParam.extendId);
                    obj.put("select_type", 6);
                    break;
                case 6:
                    obj.put("select_type", 3);
                    break;
                case 7:
                    obj.put("select_type", 2);
                    break;
                case 8:
                    obj.put("select_type", 1);
                    break;
                case 9:
                    obj.put("select_type", 5);
                    break;
            }
            HostImpl.getHostInterface(getContext()).startTcp(21, 45, obj.toString(), new RequestBean(year, month, mUserParam.uid), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the reply's list array. Each entry's attendance_date is split at its last '-', the
     * number after it becomes the day key, and the flag is true when is_abnormal is non-zero;
     * "2024-03-15" with is_abnormal 1 puts 15 -> true. Entries are skipped when the date is null
     * or empty, has no '-' past position 0, or has a day that fails to parse or is not positive. A
     * failed result changes nothing.
     */
    @Override
    public void onResult(Context context, final TcpResult tcpResult) {
        if (tcpResult.isSuccessed()) {
            try {
                JSONObject o = new JSONObject(tcpResult.getContent());
                JSONArray array = o.optJSONArray("list");
                final SparseBooleanArray abnormalArray = new SparseBooleanArray();
                if (array != null) {
                    int l = array.length();
                    for (int i = 0; i < l; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj.isNull("attendance_date")) {
                            continue;
                        }
                        String date = obj.optString("attendance_date");
                        if (TextUtils.isEmpty(date)) {
                            continue;
                        }
                        int a = date.lastIndexOf("-");
                        if (a <= 0 || a >= date.length()) {
                            continue;
                        }
                        int day = 0;
                        try {
                            day = Integer.parseInt(date.substring(a + 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (day > 0) {
                            abnormalArray.put(day, obj.optInt("is_abnormal") != 0);
                        }
                    }
                }
                // The cache write and the view update are posted to the main thread, where the
                // pager and its views are used.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        RequestBean bean = (RequestBean) tcpResult.getExtend();
                        mCache.put(getCacheKey(bean), abnormalArray);
                        updateUnnormal(bean.year, bean.month, abnormalArray);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the attached page whose view tag equals the month tag. If that month's page is not
     * attached, only the cache holds the new flags.
     */
    private void updateUnnormal(int year, int month, SparseBooleanArray array) {
        String tag = mMonthAdapter.getMonthTag(year, month);
        View frame = mMonthPager.findViewWithTag(tag);
        if (frame instanceof MonthFrame) {
            ((MonthFrame) frame).setUnnormalData(array);
        }
    }

    /**
     * Records the year, 1-based month and uid a request was sent for, since every reply arrives
     * through the same onResult.
     */
    private static class RequestBean {
        RequestBean(int year, int month, long uid) {
            this.year = year;
            this.month = month;
            this.uid = uid;
        }

        int year, month;

        long uid;
    }
}
