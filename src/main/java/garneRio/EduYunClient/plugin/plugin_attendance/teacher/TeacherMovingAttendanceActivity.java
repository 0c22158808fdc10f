/*
 * Shows a teacher's attendance for one week as a grid: one row per class hour, with the hour label
 * in the first column and Monday through Sunday in the next seven, each day cell showing subject,
 * classroom and an attendance icon. onCreate picks the selected date, finds the Monday of its
 * week, builds the grid and header labels, then requests that week over TCP. Each response is
 * parsed into a per-week cache bean keyed by the formatted Monday date. It is copied into
 * hour_list and teacherLogArray, which the adapter reads, only if that week is still shown.
 * Picking a date in the calendar panel relabels the header, swaps in cached data when the week
 * changes, and requests again.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarUserParam;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

//老师的走班考勤
public class TeacherMovingAttendanceActivity extends BaseTitleActivity implements onCalendarListener {
    private RecyclerView recyclerView;
    private TeacherMovingAdapter teacherMovingAdapter;
    /**
     * colorOne and colorTwo alternate as column backgrounds, and colorDivider draws the horizontal
     * lines; all are painted by the item decoration in initview.
     */
    private Drawable colorOne, colorTwo, colorDivider;
    /**
     * Pixel height whose single and double values give the y positions of the two fixed dividers;
     * its double is also the frame's bottom when the grid is empty.
     */
    private int titleHeight;
    private GridLayoutManager layoutManager;
    /**
     * Intent payload; its teacher_uid and attendance type feed both the request and the calendar
     * panel.
     */
    private AttendanceAdminIntentData mData;
    /**
     * Rows currently displayed; the adapter has 8 items per entry. It is filled by copying from a
     * cache bean, so clearing it never empties the cached list.
     */
    private final List<SDEnum> hour_list = new ArrayList<>();
    private TextView time1, time2, time3, time4, time5, time6, time7;
    /**
     * Keyed by the formatted Monday of a week, so each cached week is found by the same key used
     * as the request date; holds at most 20 weeks.
     */
    private final LruCache<String, TeacherAttCacheBean> attCache = new LruCache<>(20);//老师的考勤记录
    /**
     * Outer key is the day column (1 to 7), inner key the class hour matched against a row's
     * SDEnum id. It points at a cache bean's array, and null makes every day cell blank.
     */
    private SparseArray<SparseArray<AttMoveTeacherLog>> teacherLogArray;

    private Paint mPaint;
    /**
     * Month-day pattern used for header cells that are not today.
     */
    private final SimpleDateFormat TITLE_DATE = new SimpleDateFormat("MM-dd", Locale.getDefault());
    /**
     * Shared by getShowFirstDate and setDateList; each sets its time first, so no position carries
     * over between calls.
     */
    private final Calendar mCalendarTool = Calendar.getInstance();
    /**
     * Always a Monday once set by getShowFirstDate; its formatted form is both the request date
     * and the cache key.
     */
    private Date showFirstDate = null;//显示的列表的第一天
    private Date selectDate = null;
    private String selectDateKey;
    private String todayDateKey;

    /**
     * Column (1 to 7) of selectDate within the shown week; 0 stops onDrawOver from drawing the
     * frame.
     */
    private int mTodayIndex = 0;
    private CalendarPanl calendarPanl;
    private MovingSelectDate mMove;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        mMove = (MovingSelectDate) getIntent().getSerializableExtra("mMove");
        setContentView(R.layout.activity_attendance_teacher_moving);
        // Return right after finish, because everything below dereferences mData.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // Type 8 swaps in the classroom-attendance title.
        if(mData.getType()==8){//课堂考勤
            setTitleMiddle(R.string.teacher_normal_course_att);
        }
        //时间
        Date today = new Date();
        // selectDate may become the very Date object from the extra; onCalendarClick later changes
        // it in place with setTime.
        if(mMove!=null){
            selectDate =mMove.mDate;
        }
        if (null == selectDate) {
            selectDate =today;
        }
        // The keys are compared as strings in setDateList and onCalendarClick. showFirstDate must
        // exist before setDateList runs, and initview must come first because setDateList writes
        // to time1..time7 and recyclerView.
        selectDateKey = MyDateUtils.formatDate(selectDate);
        todayDateKey = MyDateUtils.formatDate(today);
        showFirstDate = getShowFirstDate(selectDate);
        initview();
        setDateList();
        getListDate();
    }

    /**
     * Steps back one day at a time until Monday, keeping the time of day. A Thursday moves back 3
     * days, and a Monday is returned unchanged.
     */
    private Date getShowFirstDate(Date aDate) {
        //找到要显示的列表的第一天-即本周第一天
        mCalendarTool.setTime(aDate);
        while (mCalendarTool.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            mCalendarTool.add(Calendar.DATE, -1);
        }
        return  mCalendarTool.getTime();
    }

    /**
     * Labels the seven header cells from the Monday onward, showing the "today" string where a
     * date matches today. It also records which column holds selectDate. mTodayIndex is reset
     * first, so a selected date outside the week leaves no frame.
     */
    private void setDateList(){
        if(showFirstDate==null)
            return;
        mTodayIndex=0;
        //本周第一天
        mCalendarTool.setTime(showFirstDate);
        Date aDate = showFirstDate;
        String dateKey = MyDateUtils.formatDate(aDate);
        if (dateKey.equals(todayDateKey)) {
            time1.setText(R.string.str_today);
        } else {
            time1.setText(TITLE_DATE.format(aDate));
        }
        if (dateKey.equals(selectDateKey)) {
            mTodayIndex=1;
        }
        // Advance the shared calendar one day; each block below repeats the same test for the next
        // weekday, up to Sunday.
        mCalendarTool.add(Calendar.DATE,1);

        aDate = mCalendarTool.getTime();
        dateKey = MyDateUtils.formatDate(aDate);
        if (dateKey.equals(todayDateKey)) {
            time2.setText(R.string.str_today);
        } else {
            time2.setText(TITLE_DATE.format(aDate));
        }
        if (dateKey.equals(selectDateKey)) {
            mTodayIndex=2;
        }
        mCalendarTool.add(Calendar.DATE,1);

        aDate = mCalendarTool.getTime();
        dateKey = MyDateUtils.formatDate(aDate);
        if (dateKey.equals(todayDateKey)) {
            time3.setText(R.string.str_today);
        } else {
            time3.setText(TITLE_DATE.format(aDate));
        }
        if (dateKey.equals(selectDateKey)) {
            mTodayIndex=3;
        }
        mCalendarTool.add(Calendar.DATE,1);

        aDate = mCalendarTool.getTime();
        dateKey = MyDateUtils.formatDate(aDate);
        if (dateKey.equals(todayDateKey)) {
            time4.setText(R.string.str_today);
        } else {
            time4.setText(TITLE_DATE.format(aDate));
        }
        if (dateKey.equals(selectDateKey)) {
            mTodayIndex=4;
        }
        mCalendarTool.add(Calendar.DATE,1);

        aDate = mCalendarTool.getTime();
        dateKey = MyDateUtils.formatDate(aDate);
        if (dateKey.equals(todayDateKey)) {
            time5.setText(R.string.str_today);
        } else {
            time5.setText(TITLE_DATE.format(aDate));
        }
        if (dateKey.equals(selectDateKey)) {
            mTodayIndex=5;
        }
        mCalendarTool.add(Calendar.DATE,1);

        aDate = mCalendarTool.getTime();
        dateKey = MyDateUtils.formatDate(aDate);
        if (dateKey.equals(todayDateKey)) {
            time6.setText(R.string.str_today);
        } else {
            time6.setText(TITLE_DATE.format(aDate));
        }
        if (dateKey.equals(selectDateKey)) {
            mTodayIndex=6;
        }
        mCalendarTool.add(Calendar.DATE,1);

        aDate = mCalendarTool.getTime();
        dateKey = MyDateUtils.formatDate(aDate);
        if (dateKey.equals(todayDateKey)) {
            time7.setText(R.string.str_today);
        } else {
            time7.setText(TITLE_DATE.format(aDate));
        }
        if (dateKey.equals(selectDateKey)) {
            mTodayIndex=7;
        }
        // Forces onDrawOver to run again so the frame moves to the new mTodayIndex.
        recyclerView.invalidateItemDecorations();
    }

    private void initview() {
        colorOne = new ColorDrawable(0xFFF7F4EF);
        colorTwo = new ColorDrawable(0xFFFCF9F4);
        Resources resources = getResources();
        // The divider lines are drawn at this height and at twice this height.
        titleHeight = resources.getDimensionPixelOffset(R.dimen.common_dp_30);
        colorDivider = new ColorDrawable(resources.getColor(R.color.app_line_color));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(resources.getColor(R.color.app_common_color));
        // A 4 px stroke centred on the rectangle edge; onDrawOver insets top and bottom by 2 px so
        // it is not clipped.
        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.STROKE);

        recyclerView = (RecyclerView) findViewById(R.id.subject_date_recycle);
        // 17 spans make up one row: 3 for the hour column plus 7 days of 2 spans each. So the 8
        // items of a row exactly fill it.
        layoutManager = new GridLayoutManager(this, 17);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every eighth position starts a row and is the wider hour cell.
                if (position % 8 == 0) {
                    return 3;
                }
                return 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        teacherMovingAdapter = new TeacherMovingAdapter();
        recyclerView.setAdapter(teacherMovingAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                Drawable drawable;
                // Width of one span. On a 340 px wide list a span is 20 px: the hour column covers
                // 0 to 60, Monday 60 to 100, and so on.
                float paddingSum = parent.getWidth() / 17f;
                int right = parent.getWidth();
                int width = parent.getWidth();
                int left = 0;
                // 第一列占3格，其余各列占2格
                right = (int) (paddingSum * 3);
                // Paints 8 column backgrounds in alternating shades. After the sixth day the right
                // edge jumps to the full width, so Sunday absorbs rounding: at 340 px, Saturday is
                // 260 to 300 and Sunday 300 to 340.
                for (int i = 0; i < 8; i++) {
                    if (i % 2 == 0) {
                        drawable = colorOne;
                    } else {
                        drawable = colorTwo;
                    }
                    drawable.setBounds(left, 0, right, parent.getHeight());
                    drawable.draw(c);
                    left = right;
                    if (i < 7 - 1)
                        right = (int) (right + (paddingSum * 2 + 0.5f));
                    else {
                        right = width;
                    }
                }
                // These two lines are drawn at fixed canvas heights and do not follow scrolled
                // items.
                int top = titleHeight;
                colorDivider.setBounds(0, top - 1, width, top);
                colorDivider.draw(c);
                int secondBottom = top * 2;
                colorDivider.setBounds(0, secondBottom - 1, width, secondBottom);
                colorDivider.draw(c);
                int childCount = parent.getChildCount();
                int bottom;
                int position;
                View child;
                // Under each visible row's hour cell, draws a line along its bottom; lines at or
                // above the second fixed divider are skipped so they don't overlap it.
                for (int index = 0; index < childCount; index++) {
                    child = parent.getChildAt(index);
                    position = parent.getChildViewHolder(child).getLayoutPosition();
                    if (position % 8 == 0) {
                        bottom = child.getBottom();
                        if (bottom > secondBottom) {
                            colorDivider.setBounds(0, bottom - 1, width, bottom);
                            colorDivider.draw(c);
                        }
                    }
                }
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Outlines the selected day's column. Its left edge is 2 spans per column plus 1,
                // because the hour column is 3 spans: with 20 px spans, column 3 runs from 140 to
                // 180.
                if (mTodayIndex > 0) {
                    int lastBottom;
                    int itemCount =teacherMovingAdapter.getItemCount();
                    float paddingSum = parent.getWidth() / 17f;
                    float todayLeft = (int) (mTodayIndex * paddingSum * 2 + paddingSum);
                    int todayRight = (int) (todayLeft + paddingSum * 2);
                    // With no rows the frame ends under the second divider; otherwise it ends at
                    // the last visible item's bottom, capped at the list height.
                    if (itemCount == 0) {
                        lastBottom = titleHeight * 2;
                    } else {
                        int lastChildPosition = layoutManager.findLastVisibleItemPosition();
                        View lastChild = layoutManager.findViewByPosition(lastChildPosition);
                        lastBottom = parent.getHeight();
                        if (lastChild != null) {
                            lastBottom = Math.min(lastChild.getBottom(), lastBottom);
                        }
                    }
                    // Pull the bottom in by half the stroke width, matching the 2 px top inset.
                    lastBottom = lastBottom - 2;
                    c.drawRect(todayLeft, 2, todayRight, lastBottom, mPaint);
                }
            }
        });

        View titleLayout = findViewById(R.id.subject_layout_date);
        TextView hitView = (TextView) titleLayout.findViewById(R.id.time_date_label);
        // INVISIBLE rather than GONE keeps the label's space, so the day labels stay aligned above
        // the day columns.
        hitView.setVisibility(View.INVISIBLE);
        time1 = (TextView) titleLayout.findViewById(R.id.time_date1);
        time2 = (TextView) titleLayout.findViewById(R.id.time_date2);
        time3 = (TextView) titleLayout.findViewById(R.id.time_date3);
        time4 = (TextView) titleLayout.findViewById(R.id.time_date4);
        time5 = (TextView) titleLayout.findViewById(R.id.time_date5);
        time6 = (TextView) titleLayout.findViewById(R.id.time_date6);
        time7 = (TextView) titleLayout.findViewById(R.id.time_date7);

    }

    @Override
    public void initTitle() {
        // The right title button is the date filter handled by onClickRight.
        setTitleMiddle(R.string.teacher_moving_course_att);
        setDefaultBack();
        setTitleRight(R.string.str_time_filter);
    }

    /**
     * Captures the old keys before selectDate is changed in place. It recomputes the week and
     * relabels the header if the day changed. If the week changed, it shows that week's cached
     * data, or an empty grid, at once so the old week isn't left on screen while the request runs.
     * It always requests again so the cache gets refreshed.
     */
    @Override
    public void onCalendarClick(long timeMillis) {
        String oldKey = MyDateUtils.formatDate(this.selectDate);//修改前的日期
        String oldShowKey = MyDateUtils.formatDate(this.showFirstDate);//原本显示日期

        selectDate.setTime(timeMillis);//修改的日期
        this.selectDateKey = MyDateUtils.formatDate(this.selectDate);

        // Must run before setDateList, which labels from showFirstDate.
        showFirstDate = getShowFirstDate(selectDate);//当前需要显示的日期
        if (TextUtils.isEmpty(oldKey) || !oldKey.equals(selectDateKey)) {
            setDateList();
        }
        String newShowKey = MyDateUtils.formatDate(showFirstDate);
        if (!newShowKey.equals(oldShowKey)) {//需要显示的日期和原本显示的日期不同
            // The count is taken before hour_list changes so both sizes can be passed to
            // RecyclerUtil.
            int oldCount = teacherMovingAdapter.getItemCount();
            TeacherAttCacheBean bean = attCache.get(newShowKey);//查询缓存
            hour_list.clear();
            if (bean == null) {
                // On a cache miss the grid has zero rows until the response arrives.
                teacherLogArray = null;
            } else {
                hour_list.addAll(bean.hour_list);//增加
                teacherLogArray = bean.teacherLogArray;
            }
            int newCount = teacherMovingAdapter.getItemCount();
            RecyclerUtil.notifyItemChanged(teacherMovingAdapter, oldCount, newCount);
        }
        getListDate();
    }

    /**
     * Requests the shown week for the teacher and school. select_type is 1 for type 8 and 2 for
     * type 7, and left out for other types. The date string is also passed as the extra argument,
     * and the handler reads it back through getExtend. That tells it which week a response belongs
     * to even if the user changed weeks while it was in flight.
     */
    private void getListDate() {
        JSONObject data = new JSONObject();
        IdentityBean bean = BaseData.getInstance(this).getIdentity();
        try {
            data.put("teacher_uid", mData.teacher_uid);
            data.put("school_id", bean.school_id);
            String date = MyDateUtils.formatDate(showFirstDate);
            data.put("date", date);
            int type = mData.getAttendanceType();
            switch (type) {
                case 8://教师课堂考勤
                    data.put("select_type", 1);
                    break;
                case 7://老师的走班考勤
                    data.put("select_type", 2);
                    break;
            }
            showLoad();
            mHostInterface.startTcp(this, 21, 44, data.toString(), date, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            String dateKey = (String) result.getExtend();
                            // Reuses the cached bean if present and clears it in place. A
                            // teacherLogArray field already pointing at the same SparseArray
                            // therefore sees the refreshed entries.
                            TeacherAttCacheBean bean = attCache.get(dateKey);
                            if (bean==null) {
                                bean = new TeacherAttCacheBean();
                                attCache.put(dateKey, bean);
                            }
                            JSONObject response = new JSONObject(result.getContent());
                            bean.teacherLogArray.clear();
                            JSONArray list = response.optJSONArray("list");
                            if (list != null) {
                                int length = list.length();
                                for (int position = 0; position < length; position++) {
                                    JSONObject object = list.optJSONObject(position);
                                    // Groups logs by day, then by class hour; a second log for the
                                    // same day and hour replaces the first.
                                    AttMoveTeacherLog log = new AttMoveTeacherLog(object);
                                    SparseArray<AttMoveTeacherLog> teacherLog = bean.teacherLogArray.get(log.day);
                                    if (teacherLog == null) {
                                        teacherLog = new SparseArray<>();
                                        bean.teacherLogArray.put(log.day, teacherLog);
                                    }
                                    teacherLog.put(log.class_hour,log);
                                }
                            }
                            bean.hour_list.clear();
                            JSONArray hour_list = response.optJSONArray("hour_list");
                            if (hour_list != null) {
                                int length = hour_list.length();
                                for (int position = 0; position < length; position++) {
                                    JSONObject object = hour_list.optJSONObject(position);
                                    SDEnum item = new SDEnum(object);
                                    bean.hour_list.add(item);
                                }
                            }
                            String todayKey = MyDateUtils.formatDate(showFirstDate);
                            // Only the week still shown is pushed to the grid; responses for other
                            // weeks just stay in the cache for a later onCalendarClick.
                            if(todayKey.equals(dateKey)){
                                int oldCount = teacherMovingAdapter.getItemCount();
                                TeacherMovingAttendanceActivity.this.hour_list.clear();
                                TeacherMovingAttendanceActivity.this.hour_list.addAll(bean.hour_list);//增加
                                if(teacherLogArray!=bean.teacherLogArray)//不一样
                                        teacherLogArray=bean.teacherLogArray;
                                int newCount = teacherMovingAdapter.getItemCount();
                                RecyclerUtil.notifyItemChanged(teacherMovingAdapter, oldCount, newCount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickRight() {
        // The panel is created once with this activity as listener and reused; each opening starts
        // at the selected date.
        if (calendarPanl == null) {
            calendarPanl = new CalendarPanl(this);
            calendarPanl.setOnCalendarListener(this);
            calendarPanl.setAttendanceType(mData.getAttendanceType());
            calendarPanl.setUserParam(new CalendarUserParam(mData.teacher_uid));
        }
        calendarPanl.show(selectDate.getTime());
    }

    /**
     * Positions run row by row, 8 per row: the row gives the hour_list entry and the column gives
     * the day. Position 19 is row 2, column 3 (Wednesday).
     */
    private class TeacherMovingAdapter extends RecyclerView.Adapter<TeacherMovingViewHolder> {
        @Override
        public TeacherMovingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_teacher_moving, parent, false);
            return new TeacherMovingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TeacherMovingViewHolder holder, int position) {
            int w = position % 8;
            int h = position / 8;
            SDEnum item = hour_list.get(h);
            if (w == 0) {//显示节课时间
                holder.att.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(item.name)) {
                    // A name split on "|" puts the first part in title and the second in data, so
                    // "A|B" shows A above B; without a second part, data is hidden.
                    String[] t = item.name.split("\\|");
                    if (t.length > 0) {
                        holder.title.setVisibility(View.VISIBLE);
                        holder.title.setText(t[0]);
                        if (t.length > 1) {
                            holder.data.setVisibility(View.VISIBLE);
                            holder.data.setText(t[1]);
                        } else {
                            holder.data.setVisibility(View.GONE);
                        }
                    }
                }
            } else { //科目信息
                AttMoveTeacherLog log = null;
                if (teacherLogArray != null) {
                    // Day column w is the outer key and the row's SDEnum id, cast to int, the
                    // class-hour key.
                    SparseArray<AttMoveTeacherLog> array = teacherLogArray.get(w, null);
                    if (array != null) {
                        log = array.get((int) item.id, null);
                    }
                }
                if (log == null) {//无数据
                    holder.title.setVisibility(View.INVISIBLE);
                    holder.data.setVisibility(View.GONE);
                    holder.att.setVisibility(View.INVISIBLE);
                } else {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(log.subject_name);
                    if (TextUtils.isEmpty(log.classroom_name)) {
                        holder.data.setVisibility(View.GONE);
                    } else {
                        holder.data.setVisibility(View.VISIBLE);
                        holder.data.setText(log.classroom_name);
                    }
                    holder.att.setVisibility(View.VISIBLE);
                    // Results 0 to 2 show the signed icon, 3 the leave icon and 4 the no-sign
                    // icon; any other value hides the icon.
                    switch (log.attendance_result) {
                        case 0:
                        case 1:
                        case 2:
                            holder.att.setVisibility(View.VISIBLE);
                            holder.att.setImageResource(R.drawable.att_signed);
                            break;
                        case 3:
                            holder.att.setVisibility(View.VISIBLE);
                            holder.att.setImageResource(R.drawable.att_leave);
                            break;
                        case 4:
                            holder.att.setVisibility(View.VISIBLE);
                            holder.att.setImageResource(R.drawable.att_no_sign);
                            break;
                        default:
                            holder.att.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Eight cells per class hour: the label plus seven days; an empty hour_list gives an
            // empty grid.
            return 8 * hour_list.size();
        }
    }

    private class TeacherMovingViewHolder extends RecyclerView.ViewHolder {
        private TextView title, data;
        private ImageView att;

        TeacherMovingViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.subject_id);
            data = (TextView) itemView.findViewById(R.id.teacher_class);
            att = (ImageView) itemView.findViewById(R.id.teacher_att_result_icon);
        }
    }

    /**
     * One week's rows and logs. The fields are final, so a cached instance is cleared and refilled
     * on each response rather than replaced.
     */
    private static final class TeacherAttCacheBean {
        private final List<SDEnum> hour_list = new ArrayList<>();
        private final SparseArray<SparseArray<AttMoveTeacherLog>> teacherLogArray = new SparseArray<>();
    }
}
