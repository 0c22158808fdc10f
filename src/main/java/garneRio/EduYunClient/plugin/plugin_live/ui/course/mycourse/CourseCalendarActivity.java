/*
 * Shows a calendar and, below it, the courses on the selected day. On create it splits the
 * calendar's date range into sections of about 60 days and asks the server for each section's
 * courses. Each reply is grouped by date string into mCache, and dates that gain their first
 * course are marked on the calendar. If a reply covers the selected day, the list is rebuilt from
 * the cache. Picking a day only reads the cache, and tapping a course opens CourseDetailsActivity
 * with ids that depend on its course type.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseCalendarResult;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseCalendarSection;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

public class CourseCalendarActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener {
    private MyCalendarView calendarView;
    private CourseAdapter mAdapter;
    private TextView mLionText;
    /**
     * Shared HH:mm formatter for the start and end times in each row.
     */
    private final SimpleDateFormat sptime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Starts as the current moment and changes on each day pick; replies compare it with their
     * section to decide whether to refresh the list.
     */
    private Date mSelectedDate = new Date();
    /**
     * Backing list of the adapter; updateList replaces its contents in place, so the adapter
     * always reads this same list.
     */
    private final List<CourseCalendarResult> courses = new ArrayList<>();
    /**
     * Maps a date string to that day's courses; replies only add to it. updateDateCourse looks
     * keys up with MyDateUtils.formatDate, so that format must match course.dateStr.
     */
    private final Map<String, List<CourseCalendarResult>> mCache = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_calendar);
        initLayout();
        requestDate();
    }

    private void initLayout() {
        calendarView = (MyCalendarView) findViewById(R.id.course_calendar);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The calendar starts on January 1 of the current year, and 427 is passed as the second
        // argument of setStartDate.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
        calendarView.setStartDate(calendar.getTime(), 427);
        calendarView.setOnDateChangeListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.course_recycleview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter defines no view types, so all rows use type 0 and the pool keeps up to 10
        // spare rows.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        mAdapter = new CourseAdapter();
        recyclerView.setAdapter(mAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Without change animations, notifyItemRangeChanged rebinds rows in place instead of
        // cross-fading them; updateList fires it on each day change.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        mLionText = (TextView) findViewById(R.id.course_nodata);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_class_calendar);
        setDefaultBack();
        setTitleRight(R.string.str_today);
    }

    @Override
    public void onClickRight() {
        // Moves the calendar selection to the current date.
        calendarView.selectDate(new Date());
    }

    // Requests the calendar range in sections of about 60 days; the section holding the selected date goes first
    private void requestDate() {
        long beginTime = calendarView.getCalendarFirstDate().getTime();
        final long endTime = calendarView.getCalendarLastDate().getTime();
        long today = mSelectedDate.getTime();
        showLoad();
        // Each pass makes a section from beginTime to 60 days later, capped at endTime, and starts
        // the next one a day after that end, so sections never overlap. With a first date of
        // January 1 in a non-leap year, the first section runs to March 2 and the next starts
        // March 3.
        while (beginTime < endTime) {
            final CourseCalendarSection section = new CourseCalendarSection();
            section.beginMillis = beginTime;
            long time = beginTime + 60 * 86400000L;
            if (time > endTime) {
                time = endTime;
            }
            section.endMillis = time;
            beginTime = time + 86400000L;
            // The extra day makes the section's whole last day count as inside it. The matching
            // section is requested at once; the others are posted with a 10 ms delay, so they are
            // sent after it.
            if (today >= section.beginMillis && today < section.endMillis + 86400000L) {
                requestCourses(section);
                continue;
            }
            calendarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestCourses(section);
                }
            }, 10);
        }
    }

    private void requestCourses(final CourseCalendarSection section) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            jsonObject.put("begin_time", sdf.format(new Date(section.beginMillis)));
            jsonObject.put("end_time", sdf.format(new Date(section.endMillis)));
            // Counts attempts for this section. On failure a retry is posted after 1 second while
            // count is at most 3, so a section is requested at most four times.
            section.count++;
            showLoad();
            mHostInterface.startTcp(this, 25, 40, jsonObject.toString(), section, new onTcpListener() {
                @Override
                public void onResult(Context con, final TcpResult result) {
                    // The answering section is read back from the result's extend value; startTcp
                    // was given this same section as an argument.
                    final CourseCalendarSection answeredSection = (CourseCalendarSection) result.getExtend();
                    if (result.isSuccessed()) {
                        try {
                            List<Date> hasCoursesDates = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                CourseCalendarResult course = new CourseCalendarResult(jsonArray.getJSONObject(i));
                                // Entries without a date string are skipped because they have no
                                // cache key.
                                if (TextUtils.isEmpty(course.dateStr)) {
                                    continue;
                                }
                                List<CourseCalendarResult> dateCourses = mCache.get(course.dateStr);
                                // A date is added to hasCoursesDates only when its cache list is
                                // first created, so each date is marked once even when it has
                                // several courses.
                                if (dateCourses == null) {
                                    dateCourses = new ArrayList<>();
                                    mCache.put(course.dateStr, dateCourses);
                                    hasCoursesDates.add(course.begintime);
                                }
                                dateCourses.add(course);
                            }
                            long today = mSelectedDate.getTime();
                            // Only a reply whose range covers the currently selected day refreshes
                            // the list; the others just fill the cache and mark dates.
                            if (today >= answeredSection.beginMillis && today < answeredSection.endMillis + 86400000L) {
                                updateDateCourse();
                            }
                            calendarView.setDateImageC(hasCoursesDates);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The error text is shown only while the loading indicator is still up.
                        if (isloading()) {
                            showMessage(result.getContent());
                        }
                        if (answeredSection.count <= 3) {
                            calendarView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestCourses(answeredSection);
                                }
                            }, 1000);
                        }
                    }
                    // Runs after both branches and after a logged parse error, so dismissLoad is
                    // called for every reply.
                    dismissLoad();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the contents of courses and sends range notifications sized to the change. For
     * example, going from 5 rows to 3 removes positions 3 and 4 and marks 0 to 2 changed; going
     * from 2 rows to 4 inserts positions 2 and 3 and marks 0 and 1 changed.
     */
    private void updateList(List<CourseCalendarResult> dateCourses) {
        int oldSize = courses.size();
        courses.clear();
        // A null list, meaning the day has no cache entry, is treated as an empty day.
        if (dateCourses != null) {
            courses.addAll(dateCourses);
        }
        int newSize = courses.size();
        if (oldSize == 0) {
            if (newSize > 0) {
                mAdapter.notifyItemRangeInserted(0, newSize);
            }
        } else if (newSize == 0) {
            mAdapter.notifyItemRangeRemoved(0, oldSize);
        } else if (oldSize > newSize) {
            mAdapter.notifyItemRangeRemoved(newSize, oldSize - newSize);
            mAdapter.notifyItemRangeChanged(0, newSize);
        } else if (oldSize < newSize) {
            mAdapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
            mAdapter.notifyItemRangeChanged(0, oldSize);
        } else {
            mAdapter.notifyItemRangeChanged(0, oldSize);
        }
        // The no-data text shows exactly when the selected day has no courses.
        mLionText.setVisibility(newSize == 0 ? View.VISIBLE : View.GONE);
    }

    private class CourseAdapter extends RecyclerView.Adapter<CourseHolder> {

        @Override
        public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(CourseCalendarActivity.this).inflate(R.layout.view_course_calendar_item, parent, false);
            return new CourseHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CourseHolder holder, int position) {
            CourseCalendarResult teacherTo1CourseBean = courses.get(position);
            holder.setData(teacherTo1CourseBean);
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }

    private class CourseHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView remark;
        private CourseCalendarResult result;

        CourseHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.course_time);
            remark = (TextView) itemView.findViewById(R.id.course_remark);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(CourseCalendarActivity.this, CourseDetailsActivity.class);
                    // Course type 3 opens details with the to1 course id and to1 time id and
                    // is_class_course false. Every other type sends course_id and
                    // course_summary_id with is_class_course true.
                    if (result.coursetype != 3) {
                        intent.putExtra("is_class_course", true);
                        intent.putExtra("course_summary_id", result.course_summary_id);
                        intent.putExtra("courseId", result.course_id);
                    } else {
                        intent.putExtra("is_class_course", false);
                        intent.putExtra("courseId", result.to1_course_id);
                        intent.putExtra("course_summary_id", result.to1_time_id);
                    }
                    startActivity(intent);
                }
            });
        }

        void setData(CourseCalendarResult result) {
            // Returns early when the same object is bound again, so a rebind from
            // notifyItemRangeChanged with unchanged cache entries leaves the views untouched.
            if (this.result == result) {
                return;
            }
            this.result = result;
            if (result != null) {
                String beginTime = "";
                // A missing time leaves that side blank, e.g. a begin of 09:00 with no end shows
                // "09:00--".
                if (result.begintime != null)
                    beginTime = sptime.format(result.begintime);
                String endTime = "";
                if (result.endtime != null)
                    endTime = sptime.format(result.endtime);
                time.setText(String.format(Locale.getDefault(), "%s--%s", beginTime, endTime));
                // Course types 1, 2 and 3 pick their label resource filled with the lesson name;
                // any other type clears the remark.
                switch (result.coursetype) {
                    case 1: {
                        remark.setText(getString(R.string.name_class_course, result.lesson_name));
                        break;
                    }
                    case 2: {
                        remark.setText(getString(R.string.name_specialized_course, result.lesson_name));
                        break;
                    }
                    case 3: {
                        remark.setText(getString(R.string.name_one_to_one_course, result.lesson_name));
                        break;
                    }
                    default: {
                        remark.setText("");
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void onSelectedDayChange(Date date) {
        mSelectedDate = date;
        updateDateCourse();
    }

    private void updateDateCourse() {
        // A day not yet loaded, or one without courses, gives a null lookup, which updateList
        // shows as an empty list.
        String dateStr = MyDateUtils.formatDate(mSelectedDate);
        updateList(mCache.get(dateStr));
    }
}
