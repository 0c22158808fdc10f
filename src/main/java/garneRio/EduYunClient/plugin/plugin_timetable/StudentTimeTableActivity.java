/*
 * Shows a student's class timetable as an eight-column grid, with week and term pickers, previous
 * and next arrows, toggles for showing lesson time and teacher, and a list of children to switch
 * between. onCreate runs initView, which builds the views and the shared RequestData, then
 * initData, which fills that request from the intent or the stored identity, then initTimeTable,
 * which fetches the data and refills the shared lists and labels. Each click handler changes a
 * field of requestData (f_or_b, time_id, term_id or student_uid) and calls initTimeTable again, so
 * requestData carries the state from one load to the next.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.StudentTimeTableAdapter;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MoveChild;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MyTimetableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.RequestData;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData.StudentTimeTableIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * The activity owns the lists that both adapters read, so a reload refills those lists in place
 * instead of replacing them.
 */
public class StudentTimeTableActivity extends BaseTitleActivity {

    private Drawable two_gray, one_milk,line;//课表背景的三种颜色，主体为两种交替，边框为1种
    private View view;
    private TextView time_date_label;//日期标签栏的控件
    private CheckBox table_show_teacher, table_show_time;
    private ImageView table_switch_left, table_switch_right;
    private TextView week_rb, term_rb, tv_gradeclass;
    private TextView table_nodata;
    private RecyclerView rlv_content;
    private RecyclerView rlv_move_child;//处理子女信息
    private MoveChildAdapter moveChildAdapter;

    private final List<LessonChangeTimeTableBean.LessonChangeTimeTable> list = new ArrayList<>();//课表数据
    private final List<SDEnum> list_week = new ArrayList<>();//周数据
    private final List<SDEnum> list_classtime = new ArrayList<>();//学期数据
    private final List<MoveChild> list_movechild = new ArrayList<>();//处理子女信息
    /**
     * Replaced on each successful load; on failure the previous result stays.
     */
    private MyTimetableResult resultEntity=new MyTimetableResult();//获取课表数据

    /**
     * Both flags start true, but every successful load calls setShowTime(false) and
     * setShowTeacher(false), so after data arrives both options are off until the user checks
     * them.
     */
    private boolean isShowTime = true;//是否显示本课时间，默认显示
    private boolean isShowTeacher = true;//是否显示老师，默认显示
    private StudentTimeTableAdapter studentTimeTableAdapter;
    /**
     * Compared with each child's student_uid in MoveChildHolder.setContent to pick the highlighted
     * child; it is set from the load result and from a tapped child.
     */
    private long student_id=0;

    /**
     * Created in initView, filled in initData and changed by the click handlers, so its values
     * persist across reloads.
     */
    private RequestData requestData;
    private StudentTimeTableIntentData intentData;

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData writes into requestData, which initView creates, so swapping
        // them would throw a NullPointerException; initTimeTable needs both done.
        setContentView(R.layout.activity_student_timetable);
        initView();
        initData();
        initTimeTable();
    }


    private void initData() {
        // A missing extra means the user's own timetable; otherwise the timetable of the person
        // described by the intent data.
        intentData = (StudentTimeTableIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData == null) {
            setTitleMiddle(R.string.app_module_my_table);
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            // This path leaves time_id and term_id at whatever RequestData starts with and sets
            // student_uid from the identity's child; the intent path sets the ids but not
            // student_uid.
            requestData.uid = identity.uid;
            requestData.school_id = identity.school_id;
            requestData.user_type = identity.user_type;
            requestData.class_id = identity.class_id;
            requestData.student_uid=identity.uid_child;
        } else {
            setTitleMiddle(getString(R.string.class_table_with_some, intentData.name));//设置我的课表的名字
            requestData.uid = intentData.uid;
            requestData.school_id = intentData.school_id;
            requestData.user_type = intentData.user_type;
            requestData.class_id = intentData.class_id;
            requestData.time_id = intentData.time_id;
            requestData.term_id = intentData.term_id;//初始化ITime和Iterm
        }
    }

    private void initView() {
        // Must run before initData, which only assigns fields on this object.
        requestData = new RequestData();
        // Two alternating column colours are fixed here; only the divider colour comes from
        // resources.
        two_gray = new ColorDrawable(Color.parseColor("#F6F3EE"));
        one_milk = new ColorDrawable(Color.parseColor("#FDF9F6"));
        line = new ColorDrawable(getResources().getColor(R.color.app_line_color));

        table_show_teacher = (CheckBox) findViewById(R.id.table_show_teacher);
        table_show_time = (CheckBox) findViewById(R.id.table_show_time);
        table_switch_left = (ImageView) findViewById(R.id.table_switch_left);
        table_switch_right = (ImageView) findViewById(R.id.table_switch_right);
        week_rb = (TextView) findViewById(R.id.week_rb);
        term_rb = (TextView) findViewById(R.id.term_rb);
        tv_gradeclass = (TextView) findViewById(R.id.tv_gradeclass);
        table_nodata = (TextView) findViewById(R.id.table_nodata);
        view=findViewById(R.id.include);
        time_date_label = (TextView) view.findViewById(R.id.time_date_label);

        week_rb.setOnClickListener(mUnDoubleClickListener);
        term_rb.setOnClickListener(mUnDoubleClickListener);
        table_show_time.setOnClickListener(mUnDoubleClickListener);
        table_show_teacher.setOnClickListener(mUnDoubleClickListener);

        rlv_move_child = (RecyclerView) findViewById(R.id.rlv_move_child);
        rlv_content = (RecyclerView) findViewById(R.id.rlv_content);
        // Each grid row takes eight items (seven plus one), which the divider code below relies on
        // through position % 8.
        GridLayoutManager manager = new GridLayoutManager(this, 7 + 1);
        rlv_content.setLayoutManager(manager);//设置8列
        // The adapter gets the same list object that initTimeTable refills, so notifying it is
        // enough after a reload.
        studentTimeTableAdapter = new StudentTimeTableAdapter(this, list, isShowTime, isShowTeacher);//设置adapter
        rlv_content.setAdapter(studentTimeTableAdapter);
        rlv_content.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                //8列背景两色交替绘制，最后一列延伸到右边缘
                float width = parent.getWidth() / ((7 + 1) * 2);
                int lastLeft = 0;
                int linkRight = parent.getWidth() / (7 + 1);
                // Traced with width 1080, columns end at 135, 269, 403, 537, 671, 805, 939, and
                // the last one ends at 1080. Each step adds (int)(67 * 2 + 0.5). The eighth column
                // absorbs the rounding and is 141 pixels wide, not 134.
                for (int i = 0; i < 7 + 1; i++) {
                    Drawable drawable = i % 2 == 0 ? two_gray : one_milk;
                    drawable.setBounds(lastLeft, 0, linkRight, parent.getHeight());
                    drawable.draw(c);
                    lastLeft = linkRight;
                    // For the first six columns the right edge advances by one rounded column
                    // width; after the seventh it jumps to the full width.
                    if (i < 7 - 1) {
                        linkRight = (int) (linkRight + (width * 2 + 0.5f));
                    } else {
                        linkRight = parent.getWidth();
                    }
                }
                // A line is drawn at the bottom of the 30dp header strip, one pixel high.
                int heriz = (int) getResources().getDimension(R.dimen.common_dp_30);
                line.setBounds(0,heriz-1, parent.getWidth(),heriz);
                line.draw(c);
                int childCount=parent.getChildCount();
                for(int i=0;i<childCount;i++){
                    View childView = parent.getChildAt(i);
                    RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(childView);
                    int position = viewHolder.getLayoutPosition();
                    // Only the first item of each row draws a line, placed under its bottom edge.
                    // Lines at or above the header line are skipped so that line is not drawn
                    // twice.
                    if(position%8==0){
                        int top = childView.getBottom();
                        if(top>heriz){
                            line.setBounds(0,top-1, parent.getWidth(),top);
                            line.draw(c);
                        }
                    }
                }
            }
        });
    }

    private void initTimeTable() {
        showLoad();
        // The request is asynchronous; the listener runs on completion, so the loading indicator
        // is dismissed first in both the success and failure branches.
        MyTimetableResult.getTimeTableData(this, requestData, new OnResultListener<MyTimetableResult>() {
            @Override
            public void onResult(MyTimetableResult entity, String msg) {
                dismissLoad();
                if (entity != null) {
                    // The lists are final and shared with the adapters, so they are cleared and
                    // refilled instead of reassigned; without clearing, each reload would append
                    // to the old rows.
                    if (!ListUtil.isEmpty(list)) {
                        list.clear();
                    }
                    if (!ListUtil.isEmpty(list_classtime)) {
                        list_classtime.clear();
                    }
                    if (!ListUtil.isEmpty(list_week)) {
                        list_week.clear();
                    }
                    if(!ListUtil.isEmpty(list_movechild)){
                        list_movechild.clear();
                    }

                    resultEntity=entity;
                    student_id=resultEntity.student_uid;
                    list.addAll(entity.table);
                    list_classtime.addAll(entity.term_list);
                    list_week.addAll(entity.time_list);
                    list_movechild.addAll(entity.children_list);
                    // A new child adapter and six-column layout are set on every successful load,
                    // which rebinds every child and refreshes the highlight from student_id.
                    moveChildAdapter=new MoveChildAdapter();
                    GridLayoutManager manager = new GridLayoutManager(StudentTimeTableActivity.this, 6);
                    rlv_move_child.setLayoutManager(manager);//设置6列
                    rlv_move_child.setAdapter(moveChildAdapter);

                    // The label becomes the class name followed by the child's or the named
                    // person's name in parentheses, as in "X(Y)"; with no name it is the class
                    // name alone.
                    String curGradeStr =  entity.class_name;
                    if (intentData == null) {
                        IdentityBean identity = BaseData.getInstance(StudentTimeTableActivity.this).getIdentity();
                        if(!TextUtils.isEmpty(identity.child_name)){
                            curGradeStr=curGradeStr+"("+identity.child_name+")";
                        }
                    }else{
                        if(!TextUtils.isEmpty(intentData.name)){
                            curGradeStr=curGradeStr+"("+intentData.name+")";
                        }
                    }
                    tv_gradeclass.setText(curGradeStr);

                    // Storing the server's current week and term ids makes the next arrow or
                    // picker request start from the week actually shown.
                    requestData.time_id = entity.time_id;
                    requestData.term_id = entity.term_id;
                    if (!TextUtils.isEmpty(entity.time_name)) {
                        week_rb.setText(entity.time_name);
                    }
                    if (!TextUtils.isEmpty(entity.term_name)) {
                        term_rb.setText(entity.term_name);
                    }

                    // A zero can_b or can_f shows the plain arrow and removes its listener, so
                    // that direction cannot be tapped; any other value shows the alternate arrow
                    // and enables it.
                    table_switch_left.setImageResource(entity.can_b == 0 ? R.drawable.arrow_switch_left : R.drawable.arrow_switch_left_down);
                    table_switch_left.setOnClickListener(entity.can_b == 0 ? null : mUnDoubleClickListener);
                    table_switch_right.setImageResource(entity.can_f == 0 ? R.drawable.arrow_switch_right : R.drawable.arrow_switch_right_down);
                    table_switch_right.setOnClickListener(entity.can_f == 0 ? null : mUnDoubleClickListener);

                    // Hidden on every successful load, so the refilled child list is not shown by
                    // this code.
                    findViewById(R.id.layout_chlid).setVisibility(View.GONE);//隐藏切换学生的布局
                    // An empty table hides the grid and the header include, shows the no-data
                    // text, and detaches the two toggles' listeners.
                    rlv_content.setVisibility(ListUtil.isEmpty(entity.table) ? View.GONE : View.VISIBLE);
                    table_nodata.setVisibility(ListUtil.isEmpty(entity.table) ? View.VISIBLE : View.GONE);
                    view.setVisibility(!ListUtil.isEmpty(entity.table) ? View.VISIBLE : View.GONE);
                    table_show_time.setOnClickListener(ListUtil.isEmpty(entity.table) ? null : mUnDoubleClickListener);
                    table_show_teacher.setOnClickListener(!ListUtil.isEmpty(entity.table)?mUnDoubleClickListener:null);
                    // Resets both toggles off; the adapter notification below then redraws the
                    // grid with the new flags.
                    setShowTime(false);
                    setShowTeacher(false);
                } else {
                    showMessage(msg);
                }
                // Runs on failure too, redrawing whatever the lists still hold.
                studentTimeTableAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Returned for the base activity; initView attaches mUnDoubleClickListener, the field that
        // holds this listener, to the clickable views.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.table_show_teacher:
                        if (isShowTeacher) {
                            setShowTeacher(false);
                        } else {
                            setShowTeacher(true);
                        }
                        // setShowTeacher only changes flags, so the grid must be notified here to
                        // redraw.
                        studentTimeTableAdapter.notifyDataSetChanged();
                        break;
                    case R.id.table_show_time:
                        if (isShowTime) {
                            setShowTime(false);
                        } else {
                            setShowTime(true);
                        }
                        studentTimeTableAdapter.notifyDataSetChanged();
                        break;
                    case R.id.table_switch_left:
                        // The left arrow sends f_or_b 0 and the right arrow sends 2; the pickers
                        // send 1. The range notification runs at once, before the asynchronous
                        // result arrives, so it redraws the old rows.
                        requestData.f_or_b=0;
                        initTimeTable();
                        studentTimeTableAdapter.notifyItemRangeChanged(0,studentTimeTableAdapter.getItemCount());
                        break;
                    case R.id.table_switch_right:
                        requestData.f_or_b=2;
                        initTimeTable();
                        studentTimeTableAdapter.notifyItemRangeChanged(0,studentTimeTableAdapter.getItemCount());
                        break;
                    case R.id.week_rb:
                        showPopWindow(true);
                        break;
                    case R.id.term_rb:
                        showPopWindow(false);
                        break;
                }
            }
        };
    }

    /**
     * Keeps the header label, the checkbox, the field and the adapter flag in step; it does not
     * notify the adapter, so callers must.
     */
    private void setShowTime(boolean isShow) {
        if (isShow) {
            time_date_label.setText(R.string.str_course_unit_time);
            table_show_time.setChecked(true);
            isShowTime = true;
            studentTimeTableAdapter.setShowTime(true);
        } else {
            time_date_label.setText(R.string.str_course_unit);
            table_show_time.setChecked(false);
            isShowTime = false;
            studentTimeTableAdapter.setShowTime(false);
        }
    }

    /**
     * Same pattern as setShowTime without a label change; callers must notify the adapter.
     */
    private void setShowTeacher(boolean isShow) {
        if (isShow) {
            table_show_teacher.setChecked(true);
            isShowTeacher = true;
            studentTimeTableAdapter.setShowTeacher(true);
        } else {
            table_show_teacher.setChecked(false);
            isShowTeacher = false;
            studentTimeTableAdapter.setShowTeacher(false);
        }
    }

    /**
     * Names are copied out so the popup works with strings; the chosen string is then matched back
     * by name to find its id.
     */
    private void showPopWindow(boolean isWeek) {
        List<String> weekNames = new ArrayList<>();
        List<String> termNames = new ArrayList<>();
        if (!ListUtil.isEmpty(list_week)) {
            for (SDEnum enumEntity : list_week) {
                weekNames.add(enumEntity.name);
            }
        }
        if (!ListUtil.isEmpty(list_classtime)) {
            for (SDEnum enumEntity : list_classtime) {
                termNames.add(enumEntity.name);
            }
        }
        FloatPopWindow pop;
        if (isWeek) {
            pop = new FloatPopWindow(this, weekNames, (String) week_rb.getText(), getString(R.string.str_select_week));
            // Only the week picker is laid out horizontally; the term picker keeps the popup's
            // default.
            pop.setWindowHorizontal(true);
            final FloatPopWindow finalPop = pop;
            pop.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String str) {//回调方法返回选中的数据字符串
                    // Every entry whose name equals the choice triggers its own reload. With
                    // duplicate names several requests go out and time_id ends up as the id of the
                    // last match.
                    for (SDEnum enumEntity : list_week) {
                        if (enumEntity.name.equals(str)) {
                            // The id is narrowed to int when stored in the request.
                            requestData.time_id = (int) enumEntity.id;
                            requestData.f_or_b=1;
                            week_rb.setText(str);
                            week_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            week_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            initTimeTable();
                        }
                    }
                    // The popup closes even when no name matched, in which case nothing is
                    // reloaded.
                    finalPop.dismiss();
                }
            });
        } else {
            pop = new FloatPopWindow(this, termNames, (String) term_rb.getText(), getString(R.string.str_choose_term));
            final FloatPopWindow finalPop = pop;
            pop.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String str) {//回调方法返回选中的数据字符串
                    for (SDEnum enumEntity : list_classtime) {
                        if (enumEntity.name.equals(str)) {
                            // Same matching as the week picker, but it sets term_id and leaves
                            // time_id as last reported by the server.
                            requestData.term_id = (int) enumEntity.id;
                            requestData.f_or_b=1;
                            term_rb.setText(str);
                            term_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            term_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            initTimeTable();
                        }
                    }
                    finalPop.dismiss();
                }
            });
        }
        // Both pickers open anchored below the title bar.
        pop.showDownPopupWindow(getTitleBar());
    }

    /**
     * Keeps the last bound entity so a click acts on the child currently shown in this recycled
     * row.
     */
    class MoveChildHolder extends RecyclerView.ViewHolder{
        TextView tv_student_name;
        MoveChild moveChildEntity;
        MoveChildHolder(View itemView) {
            super(itemView);
            tv_student_name=(TextView) itemView.findViewById(R.id.tv_student_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets both the highlight id and the request's child id, then reloads; on
                    // success student_id is overwritten by the result's student_uid.
                    student_id = moveChildEntity.student_uid;
                    requestData.student_uid=moveChildEntity.student_uid;
                    initTimeTable();
                }
            });

        }
        private void setContent(MoveChild moveChildEntity){
            this.moveChildEntity=moveChildEntity;
            tv_student_name.setText(moveChildEntity.name);
            // Only the child whose uid equals student_id gets the filled orange style and white
            // text; every other child gets the outline style.
            if(student_id==this.moveChildEntity.student_uid){
                tv_student_name.setBackgroundResource(R.drawable.shape_selected_orange);
                tv_student_name.setTextColor(Color.WHITE);
            }else{
                tv_student_name.setBackgroundResource(R.drawable.shape_not_selected_orange);
                tv_student_name.setTextColor(getResources().getColor(R.color.app_text_color_content));
            }
        }
    }

    class MoveChildAdapter extends RecyclerView.Adapter<MoveChildHolder> {

        @Override
        public MoveChildHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(StudentTimeTableActivity.this).inflate(R.layout.activity_movechild_list_item, parent, false);
            return new MoveChildHolder(view);
        }
        @Override
        public void onBindViewHolder(MoveChildHolder holder, int position){
            holder.setContent(list_movechild.get(position));
        }

        @Override
        public void onBindViewHolder(MoveChildHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder,position);
        }

        @Override
        public int getItemCount() {
            // Sized from the shared list, which initTimeTable refills before setting a new
            // adapter.
            return list_movechild.size();
        }
    }
}
