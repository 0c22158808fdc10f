/*
 * Shows a teacher's courses on a calendar, with a list of the selected day's courses below it. On
 * create it reads the teacher id from the intent, sets up the calendar and the list, then splits
 * the calendar's span into 60-day sections and fetches each one over TCP. Responses are grouped
 * into mCache by date string, days new to the cache get a tick image on the calendar, and the list
 * shows the cached courses for mSelectedDate. Changing the selection only reads the cache, so a
 * day whose section has not arrived shows as empty until that response covers the selection. A
 * failed section is retried after one second, up to four requests in all.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseCalendarSection;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherCourseCalendarResult;
import garneRio.EduYunClient.plugin.plugin_live.intent.TeachingCalendarIntent;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * Registers itself as the calendar's date-change listener, so every selection change goes through
 * onSelectedDayChange into the cache lookup.
 */
public class TeachingCalendarActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener{
    private TeachingCalendarIntent mIntentData;
    private MyCalendarView calendarView;
    private TextView mLionText;
    private CourseAdapter mAdapter;
    /**
     * Used only to print each course's start and end time in a row.
     */
    private final SimpleDateFormat sptime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Starts as the current moment, so the section holding today is requested first and its
     * response refreshes the list.
     */
    private Date mSelectedDate = new Date();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra the activity finishes before setContentView, so initLayout and requestDate
        // never run with a null mIntentData.
        mIntentData = (TeachingCalendarIntent)getIntent().getSerializableExtra("IntentData");
        if(mIntentData == null){
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_teaching_calendar);
        initLayout();
        // Must follow initLayout, because requestDate reads the first and last dates from
        // calendarView.
        requestDate();
    }
    private void initLayout(){
        calendarView = findViewById(R.id.course_calendar);
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // Only year, month and day are set, so the start date keeps the current time of day.
        c.set(c.get(Calendar.YEAR),Calendar.JANUARY,1);
        calendarView.setStartDate(c.getTime(),427);
        calendarView.setOnDateChangeListener(this);

        RecyclerView recyclerView = findViewById(R.id.course_recycleview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter declares no extra view types, so every row lands in pool 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,10);
        recyclerView.setAdapter(mAdapter=new CourseAdapter());
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, the range-changed calls in updateList rebind rows in place
        // instead of cross-fading them.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);

        mLionText = findViewById(R.id.course_nodata);

    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_teaching_calendar);
        setDefaultBack();
        setTitleRight(R.string.str_today);
    }

    @Override
    public void onClickRight() {
        calendarView.selectDate(new Date());
    }

    /**
     * Walks from the calendar's first date to its last in 60-day sections. Each section is sent at
     * once if it holds the selected date, and otherwise 10 ms later, so the selected section goes
     * out first.
     */
    private void requestDate(){
        long cur = calendarView.getCalendarFirstDate().getTime();
        long end = calendarView.getCalendarLastDate().getTime();
        long selected = mSelectedDate.getTime();
        showLoad();
        while (cur<end){
            final CourseCalendarSection bean = new CourseCalendarSection();
            bean.beginMillis = cur;
            long sectionLength = 5184000000L;//60天一查
            bean.endMillis = cur+sectionLength;
            if(bean.endMillis>end)bean.endMillis = end;
            // The next section begins one day after this one ends, so no day is requested twice.
            // For example, Jan 1 plus 60 days ends on Mar 2 in a non-leap year, and the next
            // section starts on Mar 3.
            cur = bean.endMillis+86400000L;
            if(selected>=bean.beginMillis&&selected<=bean.endMillis){
                //相同时段当前选中的在前
                requestCourses(bean);
            }else {
                //后发获取与当前选中的时段，放后面
                calendarView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestCourses(bean);
                    }
                },10);

            }
        }

    }
    //按日期字符串存放起来
    private final Map<String,List<TeacherCourseCalendarResult>> mCache = new HashMap<>();
    /**
     * Sends teacher_id and the section's begin and end as yyyy-MM-dd. The section object travels
     * as the request's extend value and comes back from result.getExtend(), so the callback knows
     * which range answered. count is raised before each send, so it counts attempts.
     */
    private void requestCourses(final CourseCalendarSection bean){
        try {
            JSONObject content = new JSONObject();
            content.put("teacher_id",mIntentData.teacher_id);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            content.put("begin_time",format.format(new Date(bean.beginMillis)));
            content.put("end_time",format.format(new Date(bean.endMillis)));
            bean.count++;
            showLoad();
            mHostInterface.startTcp(this,
                    25, 48,
                    content.toString(), bean, new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            final CourseCalendarSection requestData = (CourseCalendarSection)result.getExtend();
                            if(result.isSuccessed()){
                                try{
                                    // Only the first entry seen for each new date string adds a
                                    // date here, so the calendar gets one tick per day, and days
                                    // already cached are not passed again.
                                    List<Date> mDateImage = new ArrayList<>();
                                    JSONArray jsonArray = new JSONArray(result.getContent());
                                    int count = jsonArray.length();
                                    for (int i = 0; i < count; i++) {
                                        TeacherCourseCalendarResult day = new TeacherCourseCalendarResult(jsonArray.getJSONObject(i));
                                        // Entries without a date string cannot be keyed, so they
                                        // are dropped.
                                        if(TextUtils.isEmpty(day.dateStr))continue;
                                        List<TeacherCourseCalendarResult> list = mCache.get(day.dateStr);
                                        if(list == null){
                                            list = new ArrayList<>();
                                            mCache.put(day.dateStr,list);
                                            mDateImage.add(day.begin_time);
                                        }
                                        list.add(day);
                                    }
                                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                    String curSel = dayFormat.format(mSelectedDate);
                                    // Inclusive range check by day. Only the section containing the
                                    // current selection refreshes the list.
                                    if(curSel.compareTo(dayFormat.format(new Date(requestData.beginMillis)))>=0
                                            &&curSel.compareTo(dayFormat.format(new Date(requestData.endMillis)))<=0){
                                        //当前选中在这个日期，刷新一下
                                        updateDateCourse();
                                    }
                                    // Runs after the list refresh and gets only the dates first
                                    // seen in this response.
                                    calendarView.setDateImage(mDateImage , R.drawable.tick);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                // The server's message is shown only while the loading indicator
                                // is up.
                                if(isloading())showMessage(result.getContent());
                                // After the first send count is 1. Failures at counts 1, 2 and 3
                                // each schedule another try, and a failure at 4 stops, so a
                                // section gets at most four requests.
                                if(requestData.count<=3){
                                    calendarView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestCourses(requestData);
                                        }
                                    },1000);
                                }
                            }
                            // Runs for every response, success or failure, including ones followed
                            // by a retry.
                            dismissLoad();
                        }
                    }
            );
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private final List<TeacherCourseCalendarResult> courses = new ArrayList<>();
    /**
     * Replaces the shown rows with newList and then sends the narrowest matching notifications.
     * For example, going from 5 rows to 3 removes positions 3–4 and marks 0–2 changed. A null list
     * counts as empty.
     */
    private void updateList(List<TeacherCourseCalendarResult> newList){
        int oldSize = courses.size();
        courses.clear();
        if(newList!=null)courses.addAll(newList);
        int updateSize = courses.size();
        if(oldSize == 0){
            if(updateSize>0){
                mAdapter.notifyItemRangeInserted(0,updateSize);
            }
        }else {
            if (updateSize == 0) {
                mAdapter.notifyItemRangeRemoved(0,oldSize);
            } else {
                if (oldSize > updateSize) {
                    mAdapter.notifyItemRangeRemoved(updateSize, oldSize-updateSize);
                    mAdapter.notifyItemRangeChanged(0,updateSize);
                } else if (oldSize < updateSize) {
                    mAdapter.notifyItemRangeInserted(oldSize, updateSize-oldSize);
                    mAdapter.notifyItemRangeChanged(0,oldSize);
                } else {
                    mAdapter.notifyItemRangeChanged(0,updateSize);
                }
            }
        }
        // The no-data text is shown exactly when the selected day has no cached courses.
        mLionText.setVisibility(updateSize==0?View.VISIBLE:View.GONE);
    }


    @Override
    public void onSelectedDayChange(Date date) {
        mSelectedDate = date;
        updateDateCourse();
    }

    private void updateDateCourse(){
        // The lookup hits only when MyDateUtils.formatDate produces the same text as the dateStr
        // keys from the response. A miss gives null, which updateList shows as an empty day.
        updateList(mCache.get(MyDateUtils.formatDate(mSelectedDate)));
    }
    private class CourseAdapter extends RecyclerView.Adapter<CourseHolder>{

        @Override
        public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CourseHolder(LayoutInflater.from(TeachingCalendarActivity.this).inflate(R.layout.view_course_calendar_item,parent,false));
        }

        @Override
        public void onBindViewHolder(CourseHolder holder, int position) {
            holder.setData(courses.get(position));
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }
    private class CourseHolder extends RecyclerView.ViewHolder{
        private TextView time,remark;
        private TeacherCourseCalendarResult result;
        /**
         * The listener reads result when the row is clicked, so it always opens the course last
         * bound to this holder.
         */
        CourseHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.course_time);
            remark = itemView.findViewById(R.id.course_remark);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(TeachingCalendarActivity.this, EduCenterCourseDetailActivity.class);
                    boolean isClassCourse = true;
                    // course_type 1 sends the class-course ids. Any other type sends the to1 ids
                    // and sets is_class_course to false.
                    if (result.course_type == 1) {
                        /*班级课程*/
                        intent.putExtra("courseId", result.course_id);
                        intent.putExtra("course_summary_id", result.course_summary_id);

                    } else {
                        intent.putExtra("courseId", result.to1_course_id);
                        intent.putExtra("course_summary_id", result.to1_time_id);
                        isClassCourse = false;
                    }
                    intent.putExtra("is_class_course", isClassCourse);
                    startActivity(intent);
                }
            });
        }
        void setData(TeacherCourseCalendarResult result){
            // Rebinding the same object does nothing. A null result keeps the row's previous text.
            if(this.result == result)return;
            this.result = result;
            if(result==null)return;
            String timeStr;
            // A missing time prints as empty, so a course with no end time shows as "09:00--".
            timeStr = result.begin_time==null?"":sptime.format(result.begin_time);
            String timeEndStr = result.end_time==null?"":sptime.format(result.end_time);
            time.setText(String.format( Locale.getDefault(),"%s--%s",timeStr,timeEndStr));
            remark.setText(result.display_name);
        }
    }

}
