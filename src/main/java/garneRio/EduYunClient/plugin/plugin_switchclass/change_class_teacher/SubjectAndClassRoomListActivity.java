/*
 * Shows a timetable of class-hour rows in an eight-column grid, lets the user pick lesson cells
 * (with a classroom when the cell offers any), and returns the pick to the calling screen. The
 * request from the previous screen supplies the change type, the preselected cells, the room and
 * the week. initDate loads the table asynchronously, and its callback refills list_week, the week
 * options and the title bar, then repaints the adapter. Taps arrive through the adapter listener,
 * sometimes via a classroom dialog, and reach notifyItemStyle, which edits choseTimeTables; both
 * the adapter and the outline decoration read that list. Picking a week in the title popup reloads
 * through initDate, and the complete button packs the last pick into the result.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.bean.StudentInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectClassRoomDialog;
import garneRio.EduYunClient.plugin.plugin_switchclass.adapter.DataAdapter;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyDateUtils;

public class SubjectAndClassRoomListActivity extends BaseTitleActivity {
    /**
     * One entry per class-hour row of the grid, each with its class_hour and the row's cells in
     * list. The adapter holds this same list object, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<LessonChangeTimeTableBean.LessonChangeTimeTable> list_week = new ArrayList<>();
    /**
     * Dates taken from the cells of row 1; only indices 1 to 7 reach the header labels.
     */
    private List<String> list_date = new ArrayList<>();
    /**
     * Week options from the last load; onClickMiddle turns them into names for the popup.
     */
    private List<SDEnum> list_middle = new ArrayList<>();
    private List<String> middle_data = new ArrayList<>();
    private List<String> list_classdata = new ArrayList<>();
    private DataAdapter dataAdapter;//科目适配器
    private IdentityBean baseBean;//用户信息
    private BaseData bean;
    /**
     * Gates the orange outlines in onDrawOver; while it is false, each redraw empties
     * choseTimeTables.
     */
    private boolean isSelect;
    /**
     * Passed to DataAdapter; only change type 1 assigns it, and it is 0 in every other case as
     * well.
     */
    private int show_type;//显示类型
    /**
     * Replaced in initIntentData by the request's list, so picks are made on that object and the
     * same list goes back in the result.
     */
    private ArrayList<ChoseTimeTable> choseTimeTables = new ArrayList<>();
    private LessonChangeTimeTableBean.LessonChangeTable ChangeTable_subject;//调换科目内容(老师信息，班级信息，上课日期)
    private LessonChangeTimeTableBean.LessonChangeTimeTable changeTimeTable_class_hour;//调换科目时间段(上午，下午第几节)
    /**
     * Set only for change type 2; its first chosen cell is the one a new pick may not match.
     */
    private SelectRequestData ruleSelect;//调整课程规则属性
    private SDEnum changeSdEnum_classdata, changeSdEnum_sep_week;//教室，周次
    private SelectRequestData selectRequestData;//上个界面对象
    private TextView tv_title;
    private Drawable drawable_gray, drawable_milk, driver;
    private GridLayoutManager gridLayoutManager;
    private Paint paint;
    /**
     * Height unit for the header band: the first divider sits at twice this height, and outlines
     * start at 1.5 times it.
     */
    private int titleHeight;

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initDate and initView, which read selectRequestData, show_type and
        // choseTimeTables.
        initIntentData();
        setContentView(R.layout.activity_chose_class);
        bean = BaseData.getInstance(this);
        baseBean = BaseData.getInstance(this).getIdentity();
        // The load's callback calls dataAdapter, which only initView creates, so the callback has
        // to arrive after initView has run.
        initDate();
        // Selections passed in from the previous screen stay outlined on the first draw.
        if (!ListUtil.isEmpty(choseTimeTables)) {
            isSelect = true;
        }
        initView();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // The request object is kept and later changed: onClickMiddle writes sep_week into it
        // before reloading.
        selectRequestData = (SelectRequestData) intent.getSerializableExtra("IntentData");
        int change_type = selectRequestData.CHANGE_CLASS_TYPE;
        switch (change_type) {
            case 1:
                show_type = 0;
                break;
            case 2:
                // Only type 2 carries rule_data; ruleSelect stays null otherwise, which turns off
                // the conflict check in notifyItemStyle.
                ruleSelect= (SelectRequestData) intent.getSerializableExtra("rule_data");
                break;
        }
        choseTimeTables = selectRequestData.choseTimeTables;
        changeSdEnum_classdata = selectRequestData.changeSdEnum_classdata;
        changeSdEnum_sep_week = selectRequestData.changeSdEnum_sepWeek;
    }

    private void initDate() {
        // Recomputed on every reload, so a week change with cells still chosen keeps the outlines
        // on.
        isSelect = !ListUtil.isEmpty(choseTimeTables);
        // Loads the table for this user, school and class plus the request, including its
        // sep_week; the result arrives in onResult.
        LessonChangeTimeTableBean.getLessonChangeTimeTableBeanDate(this, bean.uid, baseBean.school_id, baseBean.user_type, baseBean.class_id, selectRequestData, new OnResultListener<LessonChangeTimeTableBean>() {
            @Override
            public void onResult(LessonChangeTimeTableBean bean, String errormessage) {
                // A fresh title view for each load; onClickMiddle reads the text of the latest
                // one.
                tv_title = new TextView(SubjectAndClassRoomListActivity.this);
                if (!ListUtil.isEmpty(list_week))
                    list_week.clear();
                if (!ListUtil.isEmpty(list_middle))
                    list_middle.clear();

                if (bean != null) {
                    // A week already set (by the request, an earlier load or the popup) wins.
                    // Otherwise the server's current week is shown and the option with the same
                    // name becomes the chosen week, the last equal name winning.
                    if (changeSdEnum_sep_week != null) {
                        tv_title.setText(changeSdEnum_sep_week.name);
                    } else if (!ListUtil.isEmpty(bean.sep_weeks)) {
                        tv_title.setText(bean.sep_weeks_now);
                        for (SDEnum sep_weeks_enum : bean.sep_weeks) {
                            if (sep_weeks_enum.name.equals(bean.sep_weeks_now)) {
                                changeSdEnum_sep_week = sep_weeks_enum;
                            }
                        }
                    }
                    tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));
                    tv_title.setTextColor(getResources().getColor(R.color.blacktext));
                    tv_title.setGravity(Gravity.CENTER);
                    // The lists were cleared above and are refilled in place because the adapter
                    // holds list_week itself.
                    list_week.addAll(bean.table);
                    list_middle.addAll(bean.sep_weeks);
                    if (list_week != null) {
                        getListDate();
                    }
                    // A value of 1 shows the complete button, whose tap runs onClickRight; any
                    // other value removes it.
                    if (bean.has_finish_button == 1) {
                        setTitleRight(R.string.str_complete);
                    } else {
                        removeRight();
                    }
                    // has_sep_week picks the title: 0 gives plain text chosen by op_status, 1
                    // gives the week text with a dropdown icon that is clickable (onClickMiddle),
                    // and 2 gives the week text alone. Other values leave the title as it was.
                    switch (bean.has_sep_week) {
                        case 0:
                            switch (bean.op_status) {
                                case 2:
                                    // With op_status 2, the week name is shown only when the
                                    // request's table_num is nonzero.
                                    if (selectRequestData.table_num == 0) {
                                        setTitleMiddle("");
                                    } else {
                                        setTitleMiddle(bean.sep_weeks_now);
                                    }
                                    break;
                                case 1:
                                    setTitleMiddle("");
                                    break;
                                case 0:
                                    setTitleMiddle(R.string.str_select_course);
                                    break;
                            }
                            break;
                        case 1:
                            tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);//图标
                            setTitleMiddle(tv_title);
                            // Width set to WRAP_CONTENT so the view is only as wide as its text
                            // plus the icon.
                            ViewGroup.LayoutParams lp = tv_title.getLayoutParams();
                            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            tv_title.setLayoutParams(lp);
                            setMidEnabled(true);
                            break;
                        case 2:
                            setTitleMiddle(tv_title);
                            break;
                    }
                } else {
                    showMessage(errormessage);
                }
                // Runs on failure too, so the grid redraws from list_week, which was already
                // cleared above.
                dataAdapter.notifyItemRangeChanged(0, dataAdapter.getItemCount());
            }
        });
    }

    private void getListDate() {
        if (list_date.size() > 0) {
            list_date.clear();
        }
        // Needs a second row whose list reaches index 7: entry 0 is skipped and entries 1 to 7
        // fill the seven date labels in order.
        if (list_week.size() > 1) {
            for (LessonChangeTimeTableBean.LessonChangeTable table : list_week.get(1).list) {
                list_date.add(table.date);
            }

            View view = findViewById(R.id.subject_layout_date);
            TextView time_date1 = (TextView) view.findViewById(R.id.time_date1);
            TextView time_date2 = (TextView) view.findViewById(R.id.time_date2);
            TextView time_date3 = (TextView) view.findViewById(R.id.time_date3);
            TextView time_date4 = (TextView) view.findViewById(R.id.time_date4);
            TextView time_date5 = (TextView) view.findViewById(R.id.time_date5);
            TextView time_date6 = (TextView) view.findViewById(R.id.time_date6);
            TextView time_date7 = (TextView) view.findViewById(R.id.time_date7);

            time_date1.setText(list_date.get(1));
            time_date2.setText(list_date.get(2));
            time_date3.setText(list_date.get(3));
            time_date4.setText(list_date.get(4));
            time_date5.setText(list_date.get(5));
            time_date6.setText(list_date.get(6));
            time_date7.setText(list_date.get(7));
        }
    }

    private void initView() {
        // Two alternating column fills; onDraw paints even columns with the first and odd columns
        // with the second.
        drawable_gray = new ColorDrawable(Color.parseColor("#F6F3EE"));
        drawable_milk = new ColorDrawable(Color.parseColor("#FDF9F6"));
        Resources resources = getResources();
        driver = new ColorDrawable(resources.getColor(R.color.app_line_color));
        paint = new Paint();
        // Stroke style makes onDrawOver outline cells rather than fill them; that method sets the
        // colour to orange before each rectangle, replacing the colour set here.
        paint.setStrokeWidth(4f);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setColor(resources.getColor(R.color.app_common_color));
        paint.setStyle(Paint.Style.STROKE);

        titleHeight = getResources().getDimensionPixelOffset(R.dimen.common_dp_30);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.class_recyclerview);
        MDefaultItemAnimator mDefaultItemAnimator = new MDefaultItemAnimator();
        recyclerView.setItemAnimator(mDefaultItemAnimator);
        // Eight columns per row: position p sits in row p / 8, column p % 8, which both decoration
        // methods rely on.
        gridLayoutManager = new GridLayoutManager(this, 8);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter shares list_week and choseTimeTables, so changes to them only need a notify
        // call.
        dataAdapter = new DataAdapter(this, list_week,show_type,choseTimeTables);
        recyclerView.setAdapter(dataAdapter);
        dataAdapter.setOnClickSubjectOrClassRoomListener(new DataAdapter.OnClickSubjectOrClassRoomListener() {
            @Override
            public void setDataResult(final LessonChangeTimeTableBean.LessonChangeTimeTable timeTable_class_hour, final LessonChangeTimeTableBean.LessonChangeTable table, int state) {
                //需要展示教室列表
                isSelect=true;
                final SelectClassRoomDialog dialog;
                // Cells with rooms go through the dialog and allow one cell; cells without rooms
                // use the limit from getClickNumber.
                if (table.classrooms.size() != 0) {
                    if (!ListUtil.isEmpty(list_classdata)) {
                        list_classdata.clear();
                    }
                    // Rebuilds the dialog's names from this cell's rooms; the same loop fills in
                    // the name of a room known only by id.
                    for (SDEnum classroomsInfo : table.classrooms) {
                        list_classdata.add(classroomsInfo.name);
                        if (changeSdEnum_classdata != null) {//当已经选择了教室id,则取出name
                            if (TextUtils.isEmpty(changeSdEnum_classdata.name) && classroomsInfo.id == changeSdEnum_classdata.id) {
                                changeSdEnum_classdata.name = classroomsInfo.name;
                            }
                        }
                    }
                    // Until a room is picked, changeSdEnum_classdata is the same object as the
                    // request's classroom. The name filled in above therefore shows here, and a
                    // room picked since then is preselected in its place.
                    if (changeSdEnum_classdata != null) {
                        dialog = new SelectClassRoomDialog(SubjectAndClassRoomListActivity.this, list_classdata, changeSdEnum_classdata.name);
                    } else {
                        dialog = new SelectClassRoomDialog(SubjectAndClassRoomListActivity.this, list_classdata, "");
                    }
                    dialog.show();
                    dialog.setOnClassRoomClickListener(new SelectClassRoomDialog.onClassRoomClickListener() {
                        @Override
                        public void setClassRoomData(String classData) {
                            // Maps the picked name back to its room; the first equal name wins,
                            // and a name with no match changes nothing.
                            for (SDEnum classroomsInfo : table.classrooms) {
                                if (classroomsInfo.name.equals(classData)) {
                                    changeSdEnum_classdata = classroomsInfo;
                                    // Limit 1: a new cell replaces the previous pick.
                                    notifyItemStyle(table, timeTable_class_hour, changeSdEnum_classdata, 1);
                                    break;
                                }
                            }
                        }
                    });
                    dialog.refreshList();
                    dialog.setTitle(getString(R.string.select_classroom));
                } else {
                    notifyItemStyle(table,timeTable_class_hour,null,getClickNumber());
                }
            }
        });
        //RecyclerView分割线
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // Half a column width, divided as an int before becoming a float. With a width of
                // 1080, itemWidth is 67 and the first column spans 0 to 135. Steps of 134 then
                // give right edges 269, 403, 537, 671, 805 and 939, and the last column takes 939
                // to 1080, absorbing the rounding.
                float itemWidth = parent.getWidth() / 16;
                int left = 0;
                int right = parent.getWidth() / 8;
                Drawable drawable;
                for (int i = 0; i < 8; i++) {
                    drawable = i % 2 == 0 ? drawable_gray : drawable_milk;// 列背景
                    drawable.setBounds(left, 0, right, parent.getHeight());
                    drawable.draw(c);
                    left = right;
                    right = i < 6 ? (int) (right + itemWidth * 2 + 0.5f) : parent.getWidth();
                }

                drawable = driver;
                // Line under the header band, two title heights down.
                int top = titleHeight * 2;// 中间
                drawable.setBounds(0, top - 1, parent.getWidth(), top);
                drawable.draw(c);

                int count = parent.getChildCount();
                for (int j = 0; j < count; j++) {// 每个分割线
                    View view = parent.getChildAt(j);
                    RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                    int position = holder.getLayoutPosition();
                    // Position % 8 == 0 is the first cell of a row; one full-width line is drawn
                    // under its bottom, skipping rows still inside the header.
                    if (position % 8 == 0) {
                        top = view.getBottom();
                        if (top > titleHeight * 2) {
                            drawable.setBounds(0, top - 1, parent.getWidth(), top);
                            drawable.draw(c);
                        }
                    }
                }
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                if (isSelect) {
                    // For each row j and each of its cells, every chosen entry with the same date
                    // and class_hour is outlined.
                    for (int j = 0; j < list_week.size(); j++) {
                        for (LessonChangeTimeTableBean.LessonChangeTable timeTable : list_week.get(j).list) {
                            if (!ListUtil.isEmpty(choseTimeTables)) {
                                for (ChoseTimeTable choseTimeTable : choseTimeTables) {
                                    if (choseTimeTable.date.equals(timeTable.date)&& choseTimeTable.class_hour==list_week.get(j).class_hour) {
                                        // Position is j * 8 + weekday, with Monday 1 to Sunday 7
                                        // from getWeek. Example: row 2 and a Wednesday give 3 * 8
                                        // - (8 - 3) = 19, which is row 2, column 3. A null view
                                        // means the cell is off screen, and it is skipped.
                                        View view = gridLayoutManager.findViewByPosition((j+1)*8-(8-getWeek(choseTimeTable.date)));
                                        if (view != null) {
                                            int top = view.getTop();
                                            int right = view.getRight();
                                            int left = view.getLeft();
                                            int bottom = view.getBottom();
                                            // Cells whose top is above 1.5 title heights, under
                                            // the header band, get no outline.
                                            if (top >= titleHeight * 1.5) {
                                                paint.setColor(0xFFFF8000);
                                                c.drawRect(left, top, right, bottom, paint);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else {
                    // isSelect is false only while nothing is chosen, so choices made before a
                    // week change are kept.
                    choseTimeTables.clear();
                }
            }
        });
    }

    @Override
    public void onClickMiddle() {
        // Names are rebuilt from the last loaded options each time the popup opens.
        if (!ListUtil.isEmpty(middle_data))
            middle_data.clear();
        for (SDEnum sep_weeks_enum : list_middle) {
            middle_data.add(sep_weeks_enum.name);
        }

        BaseSubjectPopupWindow popupWindow = new BaseSubjectPopupWindow(this, middle_data, String.valueOf(tv_title.getText()));
        popupWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
            @Override
            public void ChildData(StudentInfo childInfo) {

            }

            @Override
            public void GetOtherData(String otherData) {
                // Matches by name; on a hit the week's id is stored in the request as an int and
                // the table reloads for that week.
                for (SDEnum sep_weeks_enum : list_middle) {
                    if (sep_weeks_enum.name.equals(otherData)) {
                        changeSdEnum_sep_week = sep_weeks_enum;
                        selectRequestData.sep_week = (int) sep_weeks_enum.id;
                        tv_title.setText(sep_weeks_enum.name);
                        // initDate rebuilds the title view and refills the lists; choseTimeTables
                        // is left as it is.
                        initDate();
                    }
                }
            }
        });
        popupWindow.setTitle(getString(R.string.select_change_course_time));
        popupWindow.showAsDropDown(getTitleBar());
    }

    @Override
    public void onClickRight() {
        // Only a completed pick yields RESULT_OK. Without one the screen just closes and the
        // caller gets RESULT_CANCELED, the platform default, with no data.
        if (ChangeTable_subject != null) {
            SelectResultData resultData = new SelectResultData();
            resultData.ChangeTable_subject = ChangeTable_subject;
            resultData.changeSdEnum_sepWeek = changeSdEnum_sep_week;
            resultData.changeTimeTable_class_hour = changeTimeTable_class_hour;
            resultData.changeSdEnum_classdata = changeSdEnum_classdata;
            // The whole chosen list goes back; with limit 1 it holds a single cell.
            resultData.choseTimeTables = choseTimeTables;
            Intent intent = new Intent();
            intent.putExtra("IntentData", resultData);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    //通知刷新adapter,styleType:需要选择课程的最大个数
    private void notifyItemStyle(LessonChangeTimeTableBean.LessonChangeTable table, LessonChangeTimeTableBean.LessonChangeTimeTable timeTable_class_hour, SDEnum classroomInfo, int styleType) {
        // Only for change type 2: the new cell may not share the date and class_hour of the first
        // cell chosen under the rule data.
        if (ruleSelect!=null) {
            if (ruleSelect.choseTimeTables.get(0).date.equals(table.date) && ruleSelect.choseTimeTables.get(0).class_hour==timeTable_class_hour.class_hour) {
                showMessage(R.string.tips_select_course_conflict);
                return;
            }
        }
        // Set after the conflict check: a rejected tap leaves the cell onClickRight() returns as it was.
        ChangeTable_subject = table;
        changeTimeTable_class_hour = timeTable_class_hour;
        // The contains check below uses ChoseTimeTable's equals to decide whether this cell is
        // already chosen.
        ChoseTimeTable timeTable = new ChoseTimeTable(changeTimeTable_class_hour, ChangeTable_subject, classroomInfo);
        if (!choseTimeTables.contains(timeTable)) {
            // When the list is full, the oldest pick at index 0 is dropped. Example with limit 1:
            // picking B after A leaves only B.
            if (choseTimeTables.size() >= styleType) {
                choseTimeTables.remove(0);
                dataAdapter.notifyDataSetChanged();
            }
            choseTimeTables.add(timeTable);
        } else {
            // Tapping a chosen cell again deselects it only when more than one cell may be chosen;
            // with limit 1 it stays chosen.
            if (styleType > 1) {
                choseTimeTables.remove(timeTable);
            }
        }
        dataAdapter.notifyDataSetChanged();
    }

    private int getClickNumber() {
        int number = 0;
        // Type 1 lets every cell be chosen, because the limit is the total cell count (6 rows of 8
        // cells give 48). Types 2 and 3 allow one cell, and any other type gives 0.
        if (selectRequestData.CHANGE_CLASS_TYPE == 1) {
            if (list_week.size() != 0) {
                for (int i = 0; i < list_week.size(); i++) {
                    number += list_week.get(i).list.size();
                }
            }
        } else if (selectRequestData.CHANGE_CLASS_TYPE == 2 || selectRequestData.CHANGE_CLASS_TYPE == 3)
            number = 1;
        return number;
    }

    /**
     * Turns a date string into a Monday-first weekday, 1 for Monday to 7 for Sunday, which
     * onDrawOver uses as the grid column.
     */
    private int getWeek(String data) {
        Calendar calendar = Calendar.getInstance();
        Date date = MyDateUtils.parseDate(data);//获取时间
        // Gives 0 for a date MyDateUtils cannot parse, which points at column 0.
        if (date == null)
            return 0;
        calendar.setTime(date);//把日期赋给日历
        // Calendar counts Sunday as 1 and Saturday as 7; each value is shifted down by one and
        // Sunday is moved to 7.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                return 7;

            case 2:
                return 1;

            case 3:
                return 2;

            case 4:
                return 3;

            case 5:
                return 4;

            case 6:
                return 5;

            case 7:
                return 6;

        }
        return 0;
    }
}
