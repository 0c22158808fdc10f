/*
 * Shows a teacher's weekly timetable as an eight-column grid and lets the user move between weeks
 * and terms. onCreate fills a RequestData from the logged-in identity, starts a load, then wires
 * up the views and adapter. Every load goes through initTimeTable, which refills the shared lists,
 * stores the returned week and term ids back into requestData, and updates the arrows, labels and
 * empty-state views. The arrow buttons, the two popup pickers and the time toggle all change
 * requestData or the show-time flag and then reload or redraw. A custom item decoration paints
 * alternating column backgrounds and row dividers under the grid.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.TeacherTimeTableAdapter;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MyTimetableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.RequestData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class TeacherTimeTableActivity extends BaseTitleActivity {
    /**
     * Lesson cells shown by the grid. The adapter holds this same instance, so loads clear and
     * refill it rather than replacing it.
     */
    private final List<LessonChangeTimeTableBean.LessonChangeTimeTable> list = new ArrayList<>();
    private ImageView table_switch_left, table_switch_right; //重新获取该班级的课表
    private TextView table_classtime, table_week; //课程时间,课表周
    private ImageView table_show_time;//控制时间显示或隐藏
    private RecyclerView table_recy;
    private TextView table_nodata; //无数据提示
    /**
     * Weeks to pick from, filled from the result's time_list.
     */
    private final List<SDEnum> list_week = new ArrayList<>();  //课表周列表
    /**
     * Terms to pick from, filled from the result's term_list.
     */
    private final List<SDEnum> list_classtime = new ArrayList<>();  // 课程时间的列表
    /**
     * Fills used by the item decoration: two alternating column colours and the divider colour.
     */
    private Drawable two_gray, one_milk, line;
    /**
     * Request state kept across loads; each load overwrites time_id and term_id, so the next arrow
     * press starts from the week now on screen.
     */
    private RequestData requestData;
    /**
     * Header row above the grid, hidden together with the grid when a load returns no lessons.
     */
    private View view;
    private boolean isShowTime = true;
    private TeacherTimeTableAdapter teacherTimeTableAdapter;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.app_module_my_table);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable);
        requestData = new RequestData();
        BaseData baseData = BaseData.getInstance(this);
        requestData.uid = baseData.uid;
        requestData.school_id = baseData.getIdentity().school_id;
        requestData.user_type = baseData.getIdentity().user_type;
        requestData.class_id = baseData.getIdentity().class_id;

        // The result callback uses the views and the adapter that initView creates, so it relies
        // on arriving after initView has run.
        initTimeTable(requestData);
        initView();
    }

    private void initTimeTable(RequestData requestData) {
        showLoad();
        // A successful load replaces all three lists and resets the time display to hidden. A
        // failed load only shows the error. Both paths end by refreshing the adapter.
        MyTimetableResult.getTimeTableData(this, requestData, new OnResultListener<MyTimetableResult>() {
            @Override
            public void onResult(MyTimetableResult object, String error) {
                dismissLoad();
                if (object != null) {
                    // The lists are cleared and refilled in place so the adapter keeps its
                    // reference to list.
                    if (!ListUtil.isEmpty(list)) {
                        list.clear();
                    }
                    if (!ListUtil.isEmpty(list_classtime)) {
                        list_classtime.clear();
                    }
                    if (!ListUtil.isEmpty(list_week)) {
                        list_week.clear();
                    }
                    list.addAll(object.table);
                    list_classtime.addAll(object.term_list);
                    list_week.addAll(object.time_list);
                    TeacherTimeTableActivity.this.requestData.time_id = object.time_id;
                    TeacherTimeTableActivity.this.requestData.term_id = object.term_id;
                    if (!TextUtils.isEmpty(object.time_name)) {
                        table_week.setText(object.time_name);
                    }
                    if (!TextUtils.isEmpty(object.term_name)) {
                        table_classtime.setText(object.term_name);
                    }
                    // When can_b or can_f is 0 the arrow gets the plain icon and no click
                    // listener, so it cannot be tapped. Any other value makes this activity handle
                    // the click.
                    table_switch_left.setImageResource(object.can_b == 0 ? R.drawable.arrow_switch_left : R.drawable.arrow_switch_left_down); //设置左右箭头图标
                    table_switch_left.setOnClickListener(object.can_b == 0 ? null: TeacherTimeTableActivity.this);
                    table_switch_right.setImageResource(object.can_f == 0 ? R.drawable.arrow_switch_right : R.drawable.arrow_switch_right_down);
                    table_switch_right.setOnClickListener(object.can_f == 0 ? null: TeacherTimeTableActivity.this);

                    // An empty table hides the grid and its header and shows the no-data text. The
                    // time toggle's listener is removed at the same time, so the toggle does
                    // nothing until a week with lessons is loaded.
                    table_recy.setVisibility(ListUtil.isEmpty(object.table) ? View.GONE : View.VISIBLE);
                    table_nodata.setVisibility(ListUtil.isEmpty(object.table) ? View.VISIBLE : View.GONE);
                    view.setVisibility(ListUtil.isEmpty(object.table) ? View.GONE : View.VISIBLE);

                    table_show_time.setOnClickListener(ListUtil.isEmpty(object.table) ? null : TeacherTimeTableActivity.this);

                    // Each successful load hides the lesson times again, even if the user had
                    // turned them on.
                    setShowTime(false);
                } else {
                    showMessage(error);
                }
                teacherTimeTableAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        two_gray = new ColorDrawable(Color.parseColor("#F6F3EE"));
        one_milk = new ColorDrawable(Color.parseColor("#FDF9F6"));
        line = new ColorDrawable(getResources().getColor(R.color.app_line_color));
        table_switch_left = (ImageView) findViewById(R.id.table_switch_left);
        table_switch_right = (ImageView) findViewById(R.id.table_switch_right);
        table_classtime = (TextView) findViewById(R.id.table_classtime);
        table_recy = (RecyclerView) findViewById(R.id.table_recy);
        table_show_time = (ImageView) findViewById(R.id.table_show_time);
        table_week = (TextView) findViewById(R.id.table_week);
        table_nodata = (TextView) findViewById(R.id.table_nodata);
        view = findViewById(R.id.include);
        TextView time_unit = (TextView) view.findViewById(R.id.time_date_label);
        time_unit.setText(R.string.str_course_unit_time);
        time_unit.setTextColor(getResources().getColor(R.color.blacktext));
        table_classtime.setOnClickListener(this);
        table_show_time.setOnClickListener(this);
        table_week.setOnClickListener(this);

        // Eight columns per row. The decoration below also assumes eight, both for the eight
        // background bands and for finding the first cell of each row.
        GridLayoutManager manager = new GridLayoutManager(this, 8);
        table_recy.setLayoutManager(manager);
        // The adapter starts with isShowTime true, but the first successful load switches it off
        // through setShowTime.
        teacherTimeTableAdapter = new TeacherTimeTableAdapter(TeacherTimeTableActivity.this, list, isShowTime);

        table_recy.setAdapter(teacherTimeTableAdapter);
        table_recy.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                Drawable drawable;  //条目的背景
                // Because parent.getWidth() / 16 is integer division, the fraction is dropped
                // before the value is stored as a float.
                float one_weekday = (parent.getWidth() / 16);//用以计算每天的宽度，然后再加入其他尺寸。用于绘制灰色背景
                // gray_width is used as the right edge of the current band, not as its width. The
                // first band spans one eighth of the parent.
                int gray_start = 0, gray_width = parent.getWidth() / 8;
                for (int i = 0; i < 8; i++) {
                    if (i % 2 == 0) {
                        drawable = two_gray;
                    } else {
                        drawable = one_milk;
                    }
                    // For example, a width of 803 gives a step of 50 and a first band of 100. The
                    // bands run 0–100, 100–200 and so on up to 600–700, and the last band runs
                    // from 700 to 803, so it takes up the rounding remainder.
                    drawable.setBounds(gray_start, 0, gray_width, parent.getHeight()); //设置绘制区域
                    drawable.draw(c);
                    gray_start = gray_width;
                    // After the seventh band the right edge jumps to the full width, so the eighth
                    // band always reaches the edge.
                    gray_width = i < 6 ? (int) (gray_width + 2 * one_weekday + 0.5f) : parent.getWidth(); //最后一个特殊处理
                }

                // Draws a divider along the bottom of the 30dp title strip before the per-row
                // dividers.
                int recyclerStart = (int) getResources().getDimension(R.dimen.common_dp_30);//标题高度
                line.setBounds(0, recyclerStart - 1, parent.getWidth(), recyclerStart);
                line.draw(c);
                //绘制每行下方的分割线
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = parent.getChildAt(i);
                    int position = parent.getChildViewHolder(view).getLayoutPosition();
                    // A layout position that is a multiple of 8 marks the first cell of a row, so
                    // each visible row gets exactly one divider at its bottom. Rows whose bottom
                    // is at or above the title strip are skipped.
                    if (position % 8 == 0) {
                        int line_y = view.getBottom();//取出y坐标
                        if (line_y > recyclerStart) {
                            line.setBounds(0, line_y - 1, parent.getWidth(), line_y);
                            line.draw(c);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //课程时间
            case R.id.table_classtime:
                showPopWindow(false);
                break;
            //课表周
            case R.id.table_week:
                showPopWindow(true);
                break;
            //是否显示上课时间
            case R.id.table_show_time:
                if (isShowTime) {
                    setShowTime(false);
                } else {
                    setShowTime(true);
                }
                teacherTimeTableAdapter.notifyDataSetChanged();
                break;
            //重新获取该班级的课表
            case R.id.table_switch_left:
                // Left arrow sends f_or_b 0 and right arrow sends 2, while a direct pick from a
                // popup sends 1. The load is asynchronous, so the range notify here runs against
                // the old contents, and the callback notifies again once new data arrives.
                requestData.f_or_b = 0;//重新获取该班级的课表
                initTimeTable(requestData);
                teacherTimeTableAdapter.notifyItemRangeChanged(0, teacherTimeTableAdapter.getItemCount());
                break;
            case R.id.table_switch_right:
                requestData.f_or_b = 2;//重新获取该班级的课表
                initTimeTable(requestData);
                teacherTimeTableAdapter.notifyItemRangeChanged(0, teacherTimeTableAdapter.getItemCount());
                break;
        }
    }

    private void showPopWindow(final boolean show_week) {
        // Builds display names for both pickers on every call. Only the list for the chosen mode
        // is passed to the window.
        List<String> list_content = new ArrayList<>();
        List<String> list_classtime_data = new ArrayList<>();
        if (!ListUtil.isEmpty(list_week)) {
            for (SDEnum sde : list_week) {
                list_content.add(sde.name);
            }
        }
        if (!ListUtil.isEmpty(list_classtime)) {
            for (SDEnum sde : list_classtime) {
                list_classtime_data.add(sde.name);
            }
        }

        final FloatPopWindow popWindow;
        if (show_week) {
            // The label's current text is passed as the current choice. Only the week picker is
            // laid out horizontally.
            popWindow = new FloatPopWindow(this, list_content, (String) table_week.getText(), getString(R.string.str_select_week));
            popWindow.setWindowHorizontal(true);
        } else {
            popWindow = new FloatPopWindow(this, list_classtime_data, (String) table_classtime.getText(), getString(R.string.str_choose_term));
        }

        popWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String content) {
                // The picked text is matched back to an entry by name. Each entry with that name
                // starts its own load. If nothing matches, nothing is reloaded, but the window
                // still closes.
                if (show_week) {
                    for (SDEnum sde : list_week) {
                        if (sde.name.equals(content)) {
                            requestData.time_id = (int) sde.id;
                            requestData.f_or_b = 1;
                            table_week.setText(content);
                            table_week.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0); //设置图标
                            table_week.setTextColor(getResources().getColor(R.color.orange));

                            initTimeTable(requestData);
                        }
                    }
                } else {
                    for (SDEnum sde : list_classtime) {
                        if (sde.name.equals(content)) {
                            // Choosing a term resets time_id to 0, so the week picker's previous
                            // choice is not carried into the new term.
                            requestData.term_id = (int) sde.id;
                            requestData.time_id = 0;//根据term_id拉取课表数据的默认time_id=0
                            requestData.f_or_b = 1;
                            table_classtime.setText(content);
                            table_classtime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0); //设置图标
                            table_classtime.setTextColor(getResources().getColor(R.color.orange));

                            initTimeTable(requestData);
                        }
                    }
                }
                popWindow.dismiss();
            }
        });
        popWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * Keeps the toggle icon, the isShowTime flag and the adapter's flag in step. Callers must
     * refresh the adapter themselves afterwards, as onClick and the load callback do.
     */
    private void setShowTime(boolean show_time) {
        if (show_time) {
            table_show_time.setImageResource(R.drawable.time_chose);
            isShowTime = true;
            teacherTimeTableAdapter.setShowTime(true);
        } else {
            table_show_time.setImageResource(R.drawable.time_unchose);
            isShowTime = false;
            teacherTimeTableAdapter.setShowTime(false);
        }
    }

}
