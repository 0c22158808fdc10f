/*
 * Lets the user move a one-to-one course to another time slot by picking a date on a calendar,
 * then a slot in a five-column grid, then entering a reason. onCreate reads the intent data,
 * builds the views and requests the teacher's slots. teacherOTOCourses fills datecourses by date
 * string and marks the calendar. Date changes copy that date's slots into courses for the adapter.
 * A tap records one SelectKey and shows a summary. The modify button opens the reason dialog,
 * whose confirm sends the change request and closes the screen when the server answers res 1.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherOTODateTime;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseModifyIntent;
import garneRio.EduYunClient.plugin.plugin_live.utils.SimpleGridItemDecoration;
import garneRio.EduYunClient.plugin.plugin_live.view.CourseTimeHolder;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 选择新课程时间
 */
public class CourseModifyDateActivity extends BaseTitleActivity implements
        MyCalendarView.onDateChangeListener,
        TeacherOTODateTime.onTeacherOTOCoursesListener,
        CourseModifyReasonDialog.onConfirmListener {
    //需要更换的课程时间，课程id等数据
    private CourseModifyIntent mIntentData;
    private MyCalendarView calendarView;
    private Date mSelectedDate;
    /**
     * Copy of the slots for mSelectedDate only; the adapter reads positions from this list, so it
     * must be changed through updateList to keep the notifications in step.
     */
    private final List<TeacherOTODateTime> courses = new ArrayList<>();
    /**
     * All slots from the server, keyed by MyDateUtils.formatDate strings; updateDateCourse,
     * SelectKey.date and updateModifyTime all look up with that same key format.
     */
    private final Map<String, List<TeacherOTODateTime>> datecourses = new HashMap<>();
    private CourseAdapter mAdapter;
    private TextView mLionText;
    /**
     * Single selection across all dates; stays null until the first tap, and requestModity sends
     * nothing while it is null.
     */
    private SelectKey selectKey;

    private RelativeLayout modifyLayout;
    private TextView modifyTime;

    private CourseModifyReasonDialog reasonDialog;
    //提交的理由
    private String mModifyReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this data there is no teacher, course or old time id for either request, so the
        // screen closes before any layout is built.
        mIntentData = (CourseModifyIntent) getIntent().getSerializableExtra("IntentData");
        if (mIntentData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_course_modify_date);

        initLayout();

        requestTeacherCourses();
    }

    private void initLayout() {
        calendarView = findViewById(R.id.modify_calendar);
        calendarView.openEnable(true);
        calendarView.setStartDate(new Date(), 60);
        // When the course has no date the calendar selects nothing, but the slot list still uses
        // today's key.
        mSelectedDate = mIntentData.courseDate;
        if (mSelectedDate == null)
            mSelectedDate = new Date();
        else
            calendarView.selectDate(mSelectedDate);
        calendarView.setOnDateChangeListener(this);


        RecyclerView recyclerView = findViewById(R.id.course_recycleview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.addItemDecoration(new SimpleGridItemDecoration(new ColorDrawable(getResources().getColor(R.color.gray)), 1));
        // The adapter declares no view types, so every holder is type 0; the pool keeps up to 30
        // spare ones.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        recyclerView.setAdapter(mAdapter = new CourseAdapter());
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Selection changes arrive as notifyItemChanged with a payload, and turning change
        // animations off keeps those rebinds from cross-fading.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        mLionText = findViewById(R.id.course_nodata);

        findViewById(R.id.modify_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                editReason();
            }
        });
        modifyLayout = findViewById(R.id.modify_layout);
        modifyTime = findViewById(R.id.modify_time);
    }

    /**
     * 先输入理由
     */
    private void editReason() {
        // Created once and reused; passing the last confirmed reason refills the text box if the
        // user has to submit again.
        if (reasonDialog == null) {
            reasonDialog = new CourseModifyReasonDialog(this, this);
        }
        reasonDialog.show(mModifyReason);
    }

    @Override
    public void onClickConfirm(String reason) {
        mModifyReason = reason;
        requestModity();
    }

    /**
     * 要求修改时间
     */
    private void requestModity() {
        if (selectKey == null)
            return;
        // Looks up the selected date's list rather than courses, because the user may be viewing a
        // different date than the one the selection was made on.
        List<TeacherOTODateTime> list = datecourses.get(selectKey.date);
        if (list == null || list.size() <= this.selectKey.index)
            return;
        final TeacherOTODateTime courseDateTime = list.get(this.selectKey.index);
        try {
            JSONObject json = new JSONObject();
            json.put("old_time_id", mIntentData.old_time_id);
            json.put("new_time_id", courseDateTime.time_id);
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("reason", mModifyReason);
            // Sends command pair 25/52 with the old and new time ids, the user id and the reason.
            mHostInterface.startTcp(this, 25, 52, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // optInt yields 0 when res is absent, so only an explicit 1 closes the
                            // screen; the server's reason text is shown in every case, and a
                            // missing reason key throws into the catch below.
                            int res = json.optInt("res");
                            showMessage(json.getString("reason"));
                            if (res == 1) {
                                // Result code 273 is returned to the calling screen.
                                setResult(273);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.york));
        setDefaultBack();
    }

    private void requestTeacherCourses() {
        // The loading indicator shown here is dismissed in teacherOTOCourses.
        showLoad();
        TeacherOTODateTime.requestTeacherOTOCourses(this, mIntentData.teacher_id, mIntentData.course_id, this);
    }

    @Override
    public void teacherOTOCourses(Map<String, List<TeacherOTODateTime>> values, List<Date> dates, List<Date> cDates, String reason) {
        dismissLoad();
        // A null map means the request failed and reason carries the message. An empty map clears
        // datecourses but leaves the calendar marks and the visible list as they were.
        if (values == null) {
            showMessage(reason);
        } else {
            datecourses.clear();
            if (values.size() > 0) {
                datecourses.putAll(values);
                //标记有正式课的日期
                calendarView.clearDateImageC();
                calendarView.setDateImageC(cDates);
                calendarView.clearDateEnable();
                calendarView.setDateEnable(dates);
                updateDateCourse();
            }
        }
    }

    /**
     * Identifies the chosen slot: date is the lookup key, ddate is kept for display, and index is
     * the position within that date's list.
     */
    private static class SelectKey {
        String date;
        Date ddate;
        int index;
    }

    /**
     * Handles three cases: first selection, a new slot on the same date, or a slot on another
     * date. On the same date the old position is notified with a payload; that rebind runs after
     * index is already updated, so isSelect returns false for it. For example, with index 2
     * selected, tapping 4 rebinds 2 as unselected. On another date the old cell is no longer in
     * the list, so the key is only overwritten.
     */
    private void setSelect(int position) {
        String date = MyDateUtils.formatDate(mSelectedDate);
        if (selectKey == null) {
            selectKey = new SelectKey();
            selectKey.ddate = mSelectedDate;
            selectKey.date = date;
            selectKey.index = position;
        } else if (date.equals(selectKey.date)) {
            if (selectKey.index >= 0 && selectKey.index < mAdapter.getItemCount()) {
                mAdapter.notifyItemChanged(selectKey.index, 0);//取消之前的选择
            }
            selectKey.index = position;
        } else {
            selectKey.ddate = mSelectedDate;
            selectKey.date = date;
            selectKey.index = position;
        }
        updateModifyTime();
    }

    /**
     * True only when the date being viewed is the selection's date and the position matches its
     * index.
     */
    private boolean isSelect(int position) {
        return selectKey != null && MyDateUtils.formatDate(mSelectedDate).equals(selectKey.date)
                ? selectKey.index == position : false;
    }

    /**
     * Compares the old and new sizes to send matching range notifications; for example, 8 slots
     * followed by 5 removes positions 5 to 7 and changes 0 to 4. The empty-state text shows when
     * the new list is empty.
     */
    private void updateList(List<TeacherOTODateTime> list) {
        int count = courses.size();
        courses.clear();
        if (list != null)
            courses.addAll(list);
        int newCount = courses.size();

        if (count == 0) {
            if (newCount > 0)
                mAdapter.notifyItemRangeInserted(0, newCount);
        } else if (newCount == 0) {
            mAdapter.notifyItemRangeRemoved(0, count);
        } else if (count > newCount) {
            mAdapter.notifyItemRangeRemoved(newCount, count - newCount);
            mAdapter.notifyItemRangeChanged(0, newCount);
        } else if (count < newCount) {
            mAdapter.notifyItemRangeInserted(count, newCount - count);
            mAdapter.notifyItemRangeChanged(0, count);
        } else {
            mAdapter.notifyItemRangeChanged(0, count);
        }
        mLionText.setVisibility(newCount == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectedDayChange(Date date) {
        mSelectedDate = date;
        updateDateCourse();
    }

    private void updateDateCourse() {
        updateList(datecourses.get(MyDateUtils.formatDate(mSelectedDate)));
    }

    private class CourseAdapter extends RecyclerView.Adapter<CourseTimeHolder> {
        @Override
        public CourseTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CourseTimeHolder holder = new CourseTimeHolder(parent);
            holder.setOnClickCourseListener(new CourseTimeHolder.onClickCourseListener() {
                @Override
                public boolean onClickCourse(CourseTimeHolder holder, boolean check) {
                    if (check)
                        return true;
                    //每次只能选一节
                    if (holder.isSelected())
                        return true;
                    holder.setSelected(true);
                    // The holder marks itself at once; setSelect then records the position and
                    // unmarks the previous cell.
                    setSelect(holder.getLayoutPosition());
                    return true;
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position, List<Object> payloads) {
            // A payload rebind only refreshes the selected state, leaving the time text and
            // occupied mark untouched.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                holder.setSelected(isSelect(position));
            }
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position) {
            TeacherOTODateTime courseDateTime = courses.get(position);
            holder.setObject(courseDateTime);
            holder.setTimeText(courseDateTime.time);
            holder.setSelected(isSelect(position));
            // Bought is checked first, so a slot that is both bought and sold out shows the bought
            // image.
            if (courseDateTime.bought != 0)
                holder.setOccupied(R.drawable.my);
            else if (courseDateTime.soldout != 0)
                holder.setOccupied();
            else
                holder.setOccupied(0);
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }

    /**
     * Shows the summary bar on the first selection. The times come from datecourses by the stored
     * key, and they fall back to empty strings when the index no longer fits that date's list.
     */
    private void updateModifyTime() {
        if (selectKey == null)
            return;
        if (modifyLayout.getVisibility() != View.VISIBLE)
            modifyLayout.setVisibility(View.VISIBLE);

        List<TeacherOTODateTime> list = datecourses.get(selectKey.date);
        String beginTime = "";
        String endTime = "";
        if (list != null && selectKey.index >= 0 && selectKey.index < list.size()) {
            TeacherOTODateTime dateTime = list.get(selectKey.index);
            beginTime = dateTime.begin_time;
            endTime = dateTime.end_time;
        }
        String changetime = getString(R.string.course_modify_to_s_s_s,
                MyDateUtils.formatDate5(this, selectKey.ddate), beginTime, endTime);
        modifyTime.setText(changetime);
    }
}
