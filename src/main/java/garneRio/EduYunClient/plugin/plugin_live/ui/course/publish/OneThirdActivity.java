/*
 * Lets a teacher finish publishing a course by picking which of a fixed set of lesson slots to
 * hold on each calendar day, then sending every picked slot to the server in one request. The
 * slots are built once from the entity passed in the intent and shown in a five-column grid. Picks
 * are tracked per date in courseMap, while the calendar marks days that have picks or clashes. A
 * repeat mode copies the current day's picks onto extra calendar days when it is switched off. On
 * publish each slot gets a fresh guid; guids the server reports as clashing are mapped back to a
 * date and slot, kept in occupiedMapSet, and block the next submit until those slots are
 * deselected.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseTimeEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseOneSecondEntity;
import garneRio.EduYunClient.plugin.plugin_live.utils.SimpleGridItemDecoration;
import garneRio.EduYunClient.plugin.plugin_live.view.CourseTimeHolder;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 选择具体上课时间和日期
 */
public class OneThirdActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener,
        MyCalendarView.onMultDateChangeListener, CourseTimeHolder.onSelectChangeListener,
        CourseTimeHolder.onClickCourseListener {

    /**
     * Payload codes passed to notifyItemRangeChanged, so a bind refreshes only the selected state
     * or only the clash state of a slot cell.
     */
    private final int UPDATE_SELECTED = 1, UPDATE_OCCUPIED = 2;
    /**
     * Calendar day markers: the fork marks a day whose picked slots include a clash, and the tick
     * marks a day with picks and no clash; 0 is passed elsewhere to clear a marker.
     */
    private final int OCCUPIED_IMAGE_RES = R.drawable.fork, SELECTED_IMAGE_RES = R.drawable.tick;

    /**
     * Bar holding the repeat toggle, shown or hidden by checkMultLayout.
     */
    private RelativeLayout multLayout;
    private TextView multSelect;
    private TimeAdapter mAdapter;
    private TextView mFailText;

    /**
     * Lesson slots for one day, built once in initData; a slot's position here is the index stored
     * in courseMap and occupiedMapSet, and also the adapter position of its cell.
     */
    private final List<CourseTimeEntity> courseTimeEntities = new ArrayList<>();
    private MyCalendarView calendarView;
    //记录课程时间选择情况
    private final Map<String, Set<Integer>> courseMap = new HashMap<>();
    //本次提交的课程记录，key为c_guid
    private final Map<String, DateCourse> occupiedMap = new HashMap<>();
    //服务器返回的冲突课程，下次选择不能使用
    private final Map<String, Set<Integer>> occupiedMapSet = new HashMap<>();

    //记录页面基本信息
    private PublishCouseOneSecondEntity mEntity;
    //是否重复模式
    private boolean bMult = false;
    //本次提交是否成功
    private boolean bPublished = false;
    //当前选中的日期
    private Date mSelectDate = new Date();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entity arrives serialized under "IntentData". Without it there is nothing to build
        // slots from, so the activity closes before any layout is set, and the return keeps
        // initData from dereferencing null.
        mEntity = (PublishCouseOneSecondEntity) getIntent().getSerializableExtra("IntentData");
        if (mEntity == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_one_third);
        initData();
        initLayout();
    }

    /**
     * 初始化每天的课程
     */
    private void initData() {
        // Only the time of day of beginTime and endTime is used; both are turned into minutes
        // since midnight.
        Calendar beginTimeCalendar = Calendar.getInstance(Locale.getDefault());
        beginTimeCalendar.setTime(mEntity.beginTime);
        //当天的课程开始时间和结束时间
        int hourMinute = beginTimeCalendar.get(Calendar.HOUR_OF_DAY) * 60 + beginTimeCalendar.get(Calendar.MINUTE);
        beginTimeCalendar.setTime(mEntity.endTime);
        int endHourMinute = beginTimeCalendar.get(Calendar.HOUR_OF_DAY) * 60 + beginTimeCalendar.get(Calendar.MINUTE);
        //循环添加课程
        do {
            // The do-while always adds at least one slot, even if the first lesson would run past
            // endTime; after that, a slot is added only while the next one still ends by endTime.
            // Example: begin 08:00 (480), end 10:00 (600), classTime 45, restTime 15 gives
            // 08:00-08:45; then 540+45=585 ≤ 600 gives 09:00-09:45; then 600+45=645 > 600 stops
            // with two slots.
            CourseTimeEntity courseTimeEntity = new CourseTimeEntity();
            courseTimeEntity.begin_hour = hourMinute / 60;
            courseTimeEntity.begin_min = hourMinute % 60;
            hourMinute += mEntity.classTime;
            courseTimeEntity.end_hour = hourMinute / 60;
            courseTimeEntity.end_min = hourMinute % 60;
            //计算下一节课开始时间
            hourMinute += mEntity.restTime;
            courseTimeEntities.add(courseTimeEntity);
        } while (hourMinute + mEntity.classTime <= endHourMinute);
    }

    /**
     * 此时间已选择上课
     *
     * @param date  日期
     * @param index 课程索引
     * @return boolean
     */
    private boolean isSelected(String date, int index) {
        // An empty date, or a date with no picks, counts as not selected.
        if (!TextUtils.isEmpty(date)) {
            Set<Integer> set = courseMap.get(date);
            if (set != null) {
                return set.contains(index);
            }
        }
        return false;
    }

    /**
     * 此时间与已安排的课程冲突
     *
     * @param date  日期
     * @param index 课程索引
     * @return boolean
     */
    private boolean isClash(String date, int index) {
        if (!TextUtils.isEmpty(date)) {
            // Reads the server-reported clashes, which persist across publish attempts, rather
            // than the current picks.
            Set<Integer> set = occupiedMapSet.get(date);
            if (set != null) {
                return set.contains(index);
            }
        }
        return false;
    }

    /**
     * 当前日期所选课程与已安排的课程是否有冲突
     *
     * @param date 日期
     * @return boolean
     */
    private boolean isDateClash(String date) {
        // True only if the day has recorded clashes and at least one currently picked slot is
        // among them. A day whose clashing slots were all deselected no longer counts, which lets
        // its marker go back from fork to tick.
        if (!TextUtils.isEmpty(date)) {
            Set<Integer> set = occupiedMapSet.get(date);
            if (set != null && set.size() > 0) {
                Set<Integer> selected = courseMap.get(date);
                if (selected != null) {
                    for (Integer index : selected) {
                        if (set.contains(index)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onSelectChange(CourseTimeHolder holder, boolean select) {
        // Picks are stored under the formatted string of the shown date, so all slots of one day
        // share one set, created on the first pick.
        if (mSelectDate != null) {
            String date = MyDateUtils.formatDate(mSelectDate);
            Set<Integer> set = courseMap.get(date);
            if (set == null) {
                set = new HashSet<>();
                courseMap.put(date, set);
            }
            // The holder's layout position doubles as the slot index into courseTimeEntities.
            int index = holder.getLayoutPosition();
            if (select) {
                set.add(index);
                // Picking a slot re-evaluates the whole day, so the marker becomes the fork if any
                // picked slot of that day clashes.
                calendarView.setDateImageWithUpdate(mSelectDate,
                        isDateClash(date) ? OCCUPIED_IMAGE_RES : SELECTED_IMAGE_RES);
            } else {
                set.remove(index);
                // Removing the last pick clears the marker with 0. The empty set stays in
                // courseMap, and later checks treat it like no picks.
                if (set.size() == 0) {
                    calendarView.setDateImageWithUpdate(mSelectDate, 0);
                }else {
                    calendarView.setDateImageWithUpdate(mSelectDate,
                            isDateClash(date) ? OCCUPIED_IMAGE_RES : SELECTED_IMAGE_RES);
                }
            }
            // Re-evaluated after every change, so the repeat bar follows the day's picks, or the
            // remaining clashes once a publish reply has arrived.
            checkMultLayout(date);
        }
    }

    @Override
    public boolean onClickCourse(CourseTimeHolder holder, boolean select) {
        // The holder gets true only in repeat mode, after a tip explains that slots can't be
        // picked there.
        if (bMult) {
            showMessage(R.string.tips_not_select_in_repeat_model);
        }
        return bMult;
    }

    private void initLayout() {
        calendarView = findViewById(R.id.york_calendar);
        // Listeners are registered before the adapter exists, which is why onSelectedDayChange
        // checks mAdapter for null.
        calendarView.setOnDateChangeListener(this);
        calendarView.setOnMultDateChangeListener(this);
        calendarView.setStartDate(new Date(), 60);
        RecyclerView courseRecyclerView = findViewById(R.id.course_recycler);
        // Five slot cells per grid row.
        courseRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        // Keeps up to 30 recycled cells of view type 0, the adapter's only type, since it does not
        // override getItemViewType.
        courseRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        courseRecyclerView.addItemDecoration(new SimpleGridItemDecoration(new ColorDrawable(getResources()
                .getColor(R.color.gray)), 1));
        courseRecyclerView.setHasFixedSize(true);
        courseRecyclerView.setAdapter(mAdapter = new TimeAdapter());
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Change animations are off, so payload updates redraw cells in place without a
        // cross-fade.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        courseRecyclerView.setItemAnimator(defaultItemAnimator);
        multLayout = findViewById(R.id.mult_select_layout);
        multSelect = findViewById(R.id.mult_selected_check);
        multSelect.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Turning repeat mode on needs at least one pick on the current day, because that
                // day's set is what gets copied; turning it off is always allowed.
                if (!bMult) {
                    String date = MyDateUtils.formatDate(mSelectDate);
                    Set<Integer> set = courseMap.get(date);
                    if (set == null || set.size() == 0) {
                        showMessage(R.string.tips_please_at_least_select_one);
                        return;
                    }
                }
                setMultSelect(!bMult);
            }
        });
        mFailText = findViewById(R.id.publish_fail);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.course_release_with_step, 3, 3));
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        // Leaving repeat mode first runs applyMultData, so copies to the chosen days are in
        // courseMap before the JSON is built.
        setMultSelect(false);
        final JSONArray timesArray = new JSONArray();
        int count = setCourseJson(timesArray);
        // -1 means a picked slot hits a known clash; 0 means nothing was picked or JSON building
        // failed. In either case nothing is sent.
        if (count == -1) {
            showMessage(R.string.tips_course_conflict);
            return;
        }
        if (count == 0) {
            showMessage(R.string.tips_please_select_courses);
            return;
        }
        // The request is sent only from the confirm button, using the array built before the
        // dialog opened.
        CommonDialog.Build(this).setMessage(getString(R.string.tips_confirm_publish_msg_1))
                .setTitle(getString(R.string.tips_confirm_publish)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishCourse(timesArray);
            }
        }).showconfirm();
    }

    /**
     * Walks every day and picked slot in courseMap, adds one begin/end object per slot to
     * timesArray, and returns how many were added, or -1 on a known clash.
     */
    private int setCourseJson(JSONArray timesArray) {
        int count = 0;
        try {
            Iterator<Map.Entry<String, Set<Integer>>> iterator = courseMap.entrySet().iterator();
            //清理一次提交记录
            occupiedMap.clear();
            //校验所有课程与已冲突的时间
            while (iterator.hasNext()) {
                Map.Entry<String, Set<Integer>> entry = iterator.next();
                Set<Integer> set = entry.getValue();
                String date = entry.getKey();
                // Clash set for this day from earlier replies; null when the day never clashed.
                Set<Integer> occupied = occupiedMapSet.get(date);
                for (int index : set) {
                    //发现有一节课冲突则不能提交，并终止
                    if (occupied != null && occupied.contains(index)) {
                        // Stops on the first clash, leaving timesArray and occupiedMap partly
                        // filled; onClickRight drops the array in that case, and the next call
                        // clears occupiedMap.
                        return -1;
                    }
                    CourseTimeEntity course = courseTimeEntities.get(index);
                    JSONObject jsonObject = new JSONObject();
                    //每节课都需要一个记录
                    String guid = UUID.randomUUID().toString();
                    // A random guid per slot lets a failure reply name slots by guid. occupiedMap
                    // keeps only this submission's guids, because it is cleared at the top of the
                    // method.
                    occupiedMap.put(guid, new DateCourse(date, index));
                    jsonObject.put("c_guid", guid);
                    //课程时间
                    jsonObject.put("begin", String.format(Locale.getDefault(), "%s %02d:%02d:00", date,
                            course.begin_hour, course.begin_min));
                    // Both times go out as the date followed by zero-padded HH:mm:00; for example,
                    // a slot from 9:05 to 9:50 gives 09:05:00 and 09:50:00 after the date.
                    jsonObject.put("end", String.format(Locale.getDefault(), "%s %02d:%02d:00", date,
                            course.end_hour, course.end_min));
                    timesArray.put(jsonObject);
                    count++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure reports 0 picks, so the user sees the "select courses" tip rather
            // than a partial submit.
            count = 0;
        }
        return count;
    }

    private void publishCourse(final JSONArray timesArray) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Course fields come from the entity filled in earlier; lessontime is the same class
            // length used to build the slots.
            jsonObject.put("grade_ids", mEntity.getGradeIds());
            jsonObject.put("subject_id", mEntity.subject_id);
            jsonObject.put("price", mEntity.coursePrise);
            jsonObject.put("name", mEntity.courseName);
            jsonObject.put("lessontime", mEntity.classTime);
            jsonObject.put("teacher_id", mEntity.teacher_id);
            jsonObject.put("times", timesArray);
            showLoad();
            // The body is the JSON text; the reply comes back through the onTcpListener below.
            mHostInterface.startTcp(this, 25, 30, jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            // bPublished is set on any delivered reply, including a clash reply.
                            // From then on, checkMultLayout shows the repeat bar only while picks
                            // still clash.
                            if (result.isSuccessed()) {
                                bPublished = true;
                                try {
                                    JSONObject json = new JSONObject(result.getContent());
                                    // res 1 means the whole schedule was accepted.
                                    if (json.optInt("res", 0) == 1) {
                                        //发布成功删除选择页面
                                        ActivityListUtil.finishActivity(OneThirdActivity.this,
                                                CoursePublishSelectClassesActivity.class);
                                        // Closes the earlier publishing screens and this one
                                        // before opening the pass screen.
                                        ActivityListUtil.finishActivity(OneThirdActivity.this, OneSecondActivity.class);
                                        finish();
                                        //跳转到通过页面
                                        Intent intent = new Intent(OneThirdActivity.this, IssuePassActivity.class);
                                        startActivity(intent);
                                    } else {
                                        String message = null;
                                        // A missing or null message falls back to the generic
                                        // clash tip.
                                        if (!json.isNull("message")) {
                                            message = json.getString("message");
                                        }
                                        if (TextUtils.isEmpty(message)) {
                                            message = getString(R.string.tips_some_courses_conflict);
                                        }
                                        showMessage(message);
                                        //刷新界面
                                        message = json.optString("c_guids");
                                        Set<String> dates = new HashSet<>();
                                        if (!TextUtils.isEmpty(message) && !message.equals("null")) {
                                            String[] strings = message.split(",");
                                            if (strings.length > 0) {
                                                for (String s : strings) {
                                                    if (!TextUtils.isEmpty(s)) {
                                                        s = s.trim();
                                                        if (!TextUtils.isEmpty(s)) {
                                                            // Each guid is mapped back to the date and slot
                                                            // index it was sent with, then added to that date's
                                                            // clash set, which persists for later attempts.
                                                            DateCourse dateCourse = occupiedMap.get(s);
                                                            Set<Integer> set = occupiedMapSet.get(dateCourse.date);
                                                            if (set == null) {
                                                                set = new HashSet<>();
                                                                occupiedMapSet.put(dateCourse.date, set);
                                                            }
                                                            set.add(dateCourse.index);
                                                            dates.add(dateCourse.date);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Markers are set for all affected days first, then
                                        // redrawn once with updateDateImage.
                                        if (dates.size() > 0) {
                                            for (String s : dates) {
                                                calendarView.setDateImage(MyDateUtils.parseDate(s),
                                                        OCCUPIED_IMAGE_RES);
                                            }
                                            calendarView.updateDateImage();
                                        }
                                        // Refreshes only the clash look of the cells for the day
                                        // now shown.
                                        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_OCCUPIED);
                                        mFailText.setVisibility(View.VISIBLE);
                                        // The repeat toggle stays hidden after a rejected publish;
                                        // the visibility of multLayout itself still follows
                                        // checkMultLayout.
                                        multSelect.setVisibility(View.GONE);
                                        checkMultLayout(MyDateUtils.formatDate(mSelectDate));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // When the transport call itself fails, its content is shown as
                                // the error text.
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectedDayChange(Date date) {
        // Changing day swaps which courseMap and occupiedMapSet entries the cells read, so both
        // payloads are sent to every cell.
        mSelectDate = date;
        if (mAdapter != null) {
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_SELECTED);
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_OCCUPIED);
            checkMultLayout(MyDateUtils.formatDate(mSelectDate));
        }
    }

    @Override
    public void onMultSelectedDayChange(Date date, boolean select) {
        //处理重复日期变化
        if (select) {
            // A newly chosen day shows the tick at once, before any slots are copied to it.
            calendarView.setDateImageWithUpdate(date, SELECTED_IMAGE_RES);
        } else {
            //取消选中时，若该日期已选择课程则保留标记，否则还原
            String dateString = MyDateUtils.formatDate(date);
            Set<Integer> set = courseMap.get(dateString);
            if (set == null || set.size() == 0) {
                calendarView.setDateImageWithUpdate(date, 0);
            } else {
                calendarView.setDateImageWithUpdate(date, SELECTED_IMAGE_RES);
            }
        }
    }

    /**
     * 检查是否要显示复制操作
     * 出现冲突后，只要已选的课程中仍有冲突就显示复制，冲突全部解除后不显示
     */
    private void checkMultLayout(String date) {
        boolean show;
        // Before any reply, the bar shows whenever the given day has picks. After one, the date
        // argument is ignored and every day is scanned for a picked slot that clashes.
        if (bPublished) {
            show = false;
            lp:
            for (Map.Entry<String, Set<Integer>> entry : courseMap.entrySet()) {
                Set<Integer> selected = entry.getValue();
                if (selected != null && selected.size() > 0) {
                    Set<Integer> occupied = occupiedMapSet.get(entry.getKey());
                    if (occupied != null && occupied.size() > 0) {
                        for (int select : selected) {
                            if (occupied.contains(select)) {
                                show = true;
                                break lp;
                            }
                        }
                    }
                }
            }
        } else {
            Set<Integer> set = courseMap.get(date);
            show = set != null && set.size() > 0;
        }
        if (show) {
            // Visibility is changed only when it differs from the current state.
            if (multLayout.getVisibility() != View.VISIBLE) {
                multLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (multLayout.getVisibility() != View.GONE) {
                multLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置复制
     *
     * @param mult true:复制已选中的课程到多日，false：取消复制
     */
    private void setMultSelect(boolean mult) {
        // Repeated calls with the same value do nothing, so onClickRight can call this
        // unconditionally.
        if (bMult == mult) {
            return;
        }
        bMult = mult;
        multSelect.setSelected(bMult);
        if (bMult) {
            multSelect.setText(R.string.cancel_multiple_select_date);
        } else {
            multSelect.setText(R.string.open_multiple_select_date);
        }
        if (!bMult) {
            //退出复制时，处理多日数据
            applyMultData(calendarView.getSelectDates());
        }
        calendarView.setMultSelected(bMult);
    }

    //多日复制数据处理
    private void applyMultData(List<Date> dates) {
        // A null list, or a list of zero or one day, copies nothing.
        if (dates != null && dates.size() > 1) {
            //原有数据，将复制到其他选中日期
            String dateString = MyDateUtils.formatDate(mSelectDate);
            Set<Integer> currentSet = courseMap.get(dateString);
            // If the current day has never had a pick, nothing is copied.
            if (currentSet == null) {
                return;
            }
            //将当前数据复制到所有选中的日期,不包括当前选中的日期
            for (Date date : dates) {
                String otherDateString = MyDateUtils.formatDate(date);
                if (!otherDateString.equals(dateString)) {
                    Set<Integer> set = courseMap.get(otherDateString);
                    if (set == null) {
                        set = new HashSet<>();
                        courseMap.put(otherDateString, set);
                    }
                    // Picks are merged, not replaced: current {0, 2} copied onto a day holding {1}
                    // gives {0, 1, 2}. Copied slots that clash on that day are still caught at
                    // submit.
                    for (Integer i : currentSet) {
                        set.add(i);
                    }
                }
            }
        }
    }

    /**
     * One cell per slot. Every bind reads mSelectDate, so the same cells show whichever day the
     * calendar has selected.
     */
    private class TimeAdapter extends RecyclerView.Adapter<CourseTimeHolder> {

        @Override
        public CourseTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder reports picks and taps back to the activity.
            CourseTimeHolder holder = new CourseTimeHolder(parent);
            holder.setOnClickCourseListener(OneThirdActivity.this);
            holder.setOnSelectChangeListener(OneThirdActivity.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position) {
            CourseTimeEntity course = courseTimeEntities.get(position);
            holder.setTime(course.begin_hour, course.begin_min, course.end_hour, course.end_min);
            String date = MyDateUtils.formatDate(mSelectDate);
            holder.setSelected(isSelected(date, position));
            if (isClash(date, position)) {
                holder.clashState();
            } else {
                holder.normalState();
            }
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind. Otherwise each payload code refreshes
            // only its own part, and both codes can arrive in one bind.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                String date = MyDateUtils.formatDate(mSelectDate);
                for (Integer i : (List<Integer>) (List) payloads) {
                    if (i == UPDATE_SELECTED) {
                        holder.setSelected(isSelected(date, position));
                    } else if (i == UPDATE_OCCUPIED) {
                        if (isClash(date, position)) {
                            holder.clashState();
                        } else {
                            holder.normalState();
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return courseTimeEntities.size();
        }
    }

    /**
     * The day string and slot index a guid was sent for, used to map server-reported guids back to
     * clashes.
     */
    private class DateCourse {
        private String date;
        private int index;

        DateCourse(String date, int index) {
            this.date = date;
            this.index = index;
        }
    }
}
