/*
 * Lets the user pick one-to-one lesson slots on a calendar, keep a running count and price of the
 * picks, and submit them as an order. Slots arrive grouped by date string through the
 * teacherOTOCourses callback and are cached in datecourses. Picking a calendar day swaps the
 * matching group into the grid adapter. Taps in the grid update per-date position sets and the
 * totals through setSelect. pay rebuilds the chosen slots from those sets, buyCourse sends the
 * order, and a success opens PayActivity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.OrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherOTODateTime;
import garneRio.EduYunClient.plugin.plugin_live.intent.YorkIntent;
import garneRio.EduYunClient.plugin.plugin_live.utils.SimpleGridItemDecoration;
import garneRio.EduYunClient.plugin.plugin_live.view.CourseTimeHolder;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 预约购课界面
 */
public class YorkActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener, TeacherOTODateTime.onTeacherOTOCoursesListener {
    /**
     * "#.##" prints at most two decimals and drops trailing zeros, so a total of 45.50 shows as
     * "45.5" and 30.0 as "30".
     */
    private final DecimalFormat df = new DecimalFormat("#.##");
    private int priseColor;
    private YorkIntent mIntentData;
    private MyCalendarView calendarView;
    private TextView mLionText;
    private RelativeLayout payLayout;
    private TextView payPrise;
    private CourseAdapter mAdapter;
    /**
     * Starts as the current moment, so the first load shows today's slots before the user taps a
     * day.
     */
    private Date mSelectedDate = new Date();
    /**
     * Running totals that only setSelect changes; pay and buyCourse read them without recomputing
     * from the selected slots.
     */
    private double mAllPrise = 0;
    private int mCourseCount = 0;
    /**
     * The slots currently shown in the grid; adapter positions index into this list.
     */
    private final List<TeacherOTODateTime> courses = new ArrayList<>();
    /**
     * All fetched slots, keyed by the date string that MyDateUtils.formatDate produces.
     */
    private final Map<String, List<TeacherOTODateTime>> datecourses = new HashMap<>();
    /**
     * For each date string, the positions in that date's datecourses list that are selected.
     * Positions are only meaningful against that same list, so pay resolves them through
     * datecourses.
     */
    private final Map<String, Set<Integer>> coursesSet = new HashMap<>();
    /**
     * Filled only by pay just before buyCourse, which reads it to build the order body.
     */
    private final List<TeacherOTODateTime> selectCourses = new ArrayList<>();
    /**
     * Per date string, the calendar date that its slots were selected on.
     */
    private final Map<String, Date> selectDates = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the teacher and course ids in this extra nothing can be requested, so the
        // activity closes before setContentView and never looks up views.
        mIntentData = (YorkIntent) getIntent().getSerializableExtra("IntentData");
        if (mIntentData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_york);
        initLayout();
        requestTeacherCourses();
    }

    private void initLayout() {
        priseColor = getResources().getColor(R.color.app_common_color);
        calendarView = (MyCalendarView) findViewById(R.id.york_calendar);
        calendarView.openEnable(true);
        // The calendar starts at today; the second argument is passed as given.
        calendarView.setStartDate(new Date(), 60);
        calendarView.setOnDateChangeListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.course_recycleview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.addItemDecoration(new SimpleGridItemDecoration(new ColorDrawable(getResources().getColor(R.color.gray)), 1));
        // Lets the pool keep up to 30 spare holders of view type 0, the only type this adapter
        // creates.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        mAdapter = new CourseAdapter();
        recyclerView.setAdapter(mAdapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off, so the payload rebinds below update cells in place without a
        // cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        mLionText = (TextView) findViewById(R.id.course_nodata);
        findViewById(R.id.york_pay_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                pay();
            }
        });
        payLayout = (RelativeLayout) findViewById(R.id.york_pay_layout);
        payPrise = (TextView) findViewById(R.id.york_pay_prise);
    }

    /**
     * Rejects an empty pick first. Then each date's selected positions are turned back into slot
     * objects, for example positions {0, 3} under one date yield items 0 and 3 of that date's
     * list.
     */
    private void pay() {
        if (mCourseCount <= 0) {
            showMessage(R.string.tips_first_select_course);
            return;
        }
        selectCourses.clear();
        for (Map.Entry<String, Set<Integer>> entry : coursesSet.entrySet()) {
            List<TeacherOTODateTime> courses = datecourses.get(entry.getKey());
            for (int key : entry.getValue()) {
                selectCourses.add(courses.get(key));
            }
        }
        buyCourse();
    }

    private void buyCourse() {
        if (selectCourses.isEmpty()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            // The 2 is a fixed order type value sent with every booking from this screen.
            jsonObject.put("order_type", 2);
            jsonObject.put("course_name", mIntentData.course_name);
            jsonObject.put("teacher_id", mIntentData.teacher_id);
            jsonObject.put("lessoncount", mCourseCount);
            // The unit price is read from the first selected slot only, and both totals are the
            // running sum of all picks.
            jsonObject.put("unit_price", selectCourses.get(0).price);
            jsonObject.put("order_total", mAllPrise);
            jsonObject.put("dis_total", mAllPrise);
            JSONArray course_List = new JSONArray();
            for (TeacherOTODateTime course : selectCourses) {
                JSONObject object = new JSONObject();
                object.put("course_id", mIntentData.course_id);
                // Both id fields are set to the same course id; each entry differs only by its
                // time id.
                object.put("to1_course_id", mIntentData.course_id);
                object.put("to1_time_id", course.time_id);
                course_List.put(object);
            }
            jsonObject.put("course_List", course_List);
            showLoad();
            // The request and reply codes are passed as given; the listener runs with the server's
            // reply.
            mHostInterface.startTcp(this, 25, 26, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            final OrderResultEntity entity = new OrderResultEntity(jsonObject);
                            // res 1 means the order was created and goes straight to payment; -2
                            // means some slots could not be ordered, and any other code counts as
                            // a failure.
                            if (entity.res == 1) {
                                goPay(entity);
                            } else if (entity.res == -2) {
                                if (entity.could_order_time_id != null) {
                                    // Collects the time ids of chosen slots that are missing from
                                    // the server's list of orderable ids.
                                    Set<Object> cantOrderIds = new HashSet<>();
                                    for (TeacherOTODateTime course : selectCourses) {
                                        if (!entity.could_order_time_id.contains(course.time_id)) {
                                            cantOrderIds.add(course.time_id);
                                        }
                                    }
                                    // Walks every cached date so slots are fixed on all dates, not
                                    // just the one on screen. Slots already bought or sold out are
                                    // skipped.
                                    for (Map.Entry<String, List<TeacherOTODateTime>> entry : datecourses.entrySet()) {
                                        List<TeacherOTODateTime> courses = entry.getValue();
                                        int size = courses.size();
                                        for (int i = 0; i < size; i++) {
                                            TeacherOTODateTime course = courses.get(i);
                                            if (course.bought != 0 || course.soldout != 0) {
                                                continue;
                                            }
                                            if (cantOrderIds.contains(course.time_id)) {
                                                course.soldout = 1;
                                                // Uses the date-keyed overload because the entry's
                                                // date may differ from mSelectedDate; this removes
                                                // the position from that date's set and lowers the
                                                // totals.
                                                setSelect(entry.getKey(), false, course, i);
                                            }
                                        }
                                    }
                                    updatePrise();
                                    // The payload makes the adapter take its partial bind path,
                                    // which refreshes only the occupied and selected state of each
                                    // visible cell.
                                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), 1);
                                }
                                // Whether or not some slots were dropped, the user is asked before
                                // paying, and confirming goes on with the same result entity.
                                CommonDialog.Build(YorkActivity.this).setTitle(false).setMessage(getString(R.string.tips_course_order_or_pay)).setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goPay(entity);
                                    }
                                }).showconfirm();
                            } else {
                                showMessage(R.string.tips_order_generated_fail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goPay(OrderResultEntity entity) {
        Intent intent = new Intent(YorkActivity.this, PayActivity.class);
        intent.putExtra("IntentData", entity);
        intent.putExtra("type", entity.order_type);
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.york));
        setDefaultBack();
    }

    /**
     * 请求一对一课程信息，用于显示到选课界面
     */
    private void requestTeacherCourses() {
        showLoad();
        TeacherOTODateTime.requestTeacherOTOCourses(this, mIntentData.teacher_id, mIntentData.course_id, this);
    }

    @Override
    public void teacherOTOCourses(Map<String, List<TeacherOTODateTime>> data, List<Date> dateListEnable, List<Date> dateListImageC, String message) {
        dismissLoad();
        if (data == null) {
            showMessage(message);
        } else {
            datecourses.clear();
            if (data.size() > 0) {
                datecourses.putAll(data);
                calendarView.clearDateImageC();
                calendarView.setDateImageC(dateListImageC);
                calendarView.clearDateEnable();
                calendarView.setDateEnable(dateListEnable);
            }
            updateDateCourse();
        }
    }

    /**
     * Records which calendar Date the formatted key came from, so the date-keyed overload can mark
     * that day even when called later for another day.
     */
    private void setSelect(boolean select, TeacherOTODateTime course, int position) {
        String date = MyDateUtils.formatDate(mSelectedDate);
        selectDates.put(date, mSelectedDate);
        setSelect(date, select, course, position);
    }

    /**
     * Keeps mCourseCount and mAllPrise as running totals, so every select must be matched by
     * exactly one deselect of the same course. The calendar marker is refreshed for the date
     * argument.
     */
    private void setSelect(String date, boolean select, TeacherOTODateTime course, int position) {
        // The set for a date is created on first use and is kept even after it becomes empty.
        Set<Integer> selectSet = coursesSet.get(date);
        if (selectSet == null) {
            selectSet = new HashSet<>();
            coursesSet.put(date, selectSet);
        }
        if (select) {
            selectSet.add(position);
            mCourseCount++;
            mAllPrise += course.price;
        } else {
            selectSet.remove(position);
            mCourseCount--;
            mAllPrise -= course.price;
        }
        Date markDate = selectDates.get(date);
        // An empty set clears the day's marker (image 0); otherwise the default marker is shown on
        // that day.
        if (selectSet.size() == 0) {
            calendarView.setDateImageWithUpdate(markDate, 0);
        } else {
            calendarView.setDateImageWithUpdate(markDate);
        }
    }

    /**
     * Looks only at the set for the day now shown, because positions are meaningful only against
     * that day's list.
     */
    private boolean isSelect(int position) {
        Set<Integer> selectSet = coursesSet.get(MyDateUtils.formatDate(mSelectedDate));
        if (selectSet != null) {
            if (selectSet.contains(position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新课程列表数据
     */
    private void updateList(List<TeacherOTODateTime> list) {
        // Works out notifications from the old and new sizes instead of calling a full refresh.
        // For example, going from 8 to 5 items removes positions 5 to 7 and marks 0 to 4 changed;
        // going from 5 to 8 inserts 5 to 7 and marks 0 to 4 changed.
        int oldNum = courses.size();
        courses.clear();
        if (list != null)
            courses.addAll(list);
        int newNum = courses.size();
        if (oldNum == 0) {
            if (newNum > 0) {
                mAdapter.notifyItemRangeInserted(0, newNum);
            }
        } else {
            if (newNum == 0) {
                mAdapter.notifyItemRangeRemoved(0, oldNum);
            } else {
                if (oldNum > newNum) {
                    mAdapter.notifyItemRangeRemoved(newNum, oldNum - newNum);
                    mAdapter.notifyItemRangeChanged(0, newNum);
                } else if (oldNum < newNum) {
                    mAdapter.notifyItemRangeInserted(oldNum, newNum - oldNum);
                    mAdapter.notifyItemRangeChanged(0, oldNum);
                } else {
                    mAdapter.notifyItemRangeChanged(0, oldNum);
                }
            }
        }
        // The no-data text shows exactly when the chosen day has no slots, including when the
        // cache has no entry for it.
        mLionText.setVisibility(newNum == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectedDayChange(Date selectedDate) {
        // Selections on other days stay in coursesSet, so coming back to a day restores its ticks
        // through isSelect.
        mSelectedDate = selectedDate;
        updateDateCourse();
    }

    /**
     * 更新指定日期下的课程数据
     */
    private void updateDateCourse() {
        updateList(datecourses.get(MyDateUtils.formatDate(mSelectedDate)));
    }

    /**
     * Shows the pay bar on the first update and rewrites the summary text.
     */
    private void updatePrise() {
        if (payLayout.getVisibility() != View.VISIBLE) {
            payLayout.setVisibility(View.VISIBLE);
        }
        String prise = df.format(mAllPrise);
        String priseString = getString(R.string.sum_count_course_and_money, mCourseCount, getString(R.string.str_char_money_sign_with_count, prise));
        SpannableString spannableString = new SpannableString(priseString);
        // The last occurrence of the formatted amount marks where the number starts; text before
        // it is drawn at half size.
        int start = priseString.lastIndexOf(prise);
        spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The colour span begins one character before the amount, so the character just before the
        // number is coloured along with it.
        spannableString.setSpan(new ForegroundColorSpan(priseColor), start - 1, priseString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        payPrise.setText(spannableString);
    }

    /**
     * Binds slots from courses into 5-column grid cells and turns taps into selection changes.
     */
    private class CourseAdapter extends RecyclerView.Adapter<CourseTimeHolder> {

        @Override
        public CourseTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final CourseTimeHolder holder = new CourseTimeHolder(parent);
            holder.setOnClickCourseListener(new CourseTimeHolder.onClickCourseListener() {
                @Override
                public boolean onClickCourse(CourseTimeHolder v, boolean occupied) {
                    // Bought or sold-out cells swallow the tap without changing anything.
                    if (occupied) {
                        return true;
                    }
                    boolean isSelected = !v.isSelected();
                    v.setSelected(isSelected);
                    // The layout position is both the index into courses and the key stored for
                    // the current day, so the slot object and the position must refer to the same
                    // entry.
                    setSelect(isSelected, (TeacherOTODateTime) v.getObject(), v.getLayoutPosition());
                    updatePrise();
                    return true;
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position, List<Object> payloads) {
            // With a payload only the state is refreshed; the slot object and time text set by the
            // full bind are kept.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                TeacherOTODateTime course = courses.get(position);
                // Bought outranks sold out: a bought slot shows its own icon, a sold-out one the
                // plain occupied look, and only free slots show their selection.
                if (course.bought != 0) {
                    holder.setOccupied(R.drawable.my);
                } else {
                    if (course.soldout != 0) {
                        holder.setOccupied();
                    } else {
                        holder.setOccupied(0);
                        holder.setSelected(isSelect(position));
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position) {
            TeacherOTODateTime course = courses.get(position);
            holder.setObject(course);
            holder.setTimeText(course.time);
            if (course.bought != 0) {
                holder.setOccupied(R.drawable.my);
            } else if (course.soldout != 0) {
                holder.setOccupied();
            } else {
                holder.setOccupied(0);
                holder.setSelected(isSelect(position));
            }
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }

}
