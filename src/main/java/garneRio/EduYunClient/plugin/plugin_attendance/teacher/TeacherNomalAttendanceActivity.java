/*
 * Shows one teacher's attendance records for a single day, fetched with a TCP request and listed
 * under a fixed header row. The arrows step a shared mutable date by one day, and the calendar
 * panel sets it to any picked day. Each date change reloads the records, except arrow steps past
 * today, which clear the list and send no request. The same list feeds the adapter and is refilled
 * by the request callback. onCreate must read the extras and build the views before the first
 * fetch, because the callback touches the list views and the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveParentDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarUserParam;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyNor;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.AttMoveTeaDailyGradeIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * Listens for calendar picks so a chosen day replaces the current date and triggers a reload.
 */
public class TeacherNomalAttendanceActivity extends BaseTitleActivity implements onCalendarListener {
    private TextView time_now, nodate;
    private ImageView time_right, time_left;
    private CalendarPanl calendarPanl;
    private RecordDialog recordDialog;
    /**
     * Only its date field is used; it holds the date passed in the intent, which may be null.
     */
    private AttMoveTeaDailyGradeIntentData intentData = new AttMoveTeaDailyGradeIntentData();
    private RecyclerView recycle;
    private TeacherNomalAttendanceActivityAdapter teacherAdapter;
    /**
     * Shared by the adapter and the fetch callback; adapter position p shows entry p - 1 because
     * position 0 is the header.
     */
    private List<AttMoveTeaDailyNor> list = new ArrayList<>();
    private String now_time;
    private AttendanceAdminIntentData mData;
    private String realname;
    /**
     * Read from the "isfirst" extra with 0 as the default; only the value 1, together with user
     * type 0, shows the all-teacher button.
     */
    private int times;
    /**
     * View type of adapter position 0, the header row; every other position is ITEM_RECYCLE.
     */
    private final static int TITLE_RECYCLE = 15011;
    private final static int ITEM_RECYCLE = 15012;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_teacher_nomal);

        // A missing "time" extra leaves the date null, so the screen shows today and the request
        // sends an empty date.
        intentData.date = getIntent().getStringExtra("time");
        times = getIntent().getIntExtra("isfirst", 0);
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        //携带过来的老师姓名
        realname = getIntent().getStringExtra("realname");
        // The title, calendar and request all read mData, so the screen closes before any of them
        // runs.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // The name falls back from the intent extra to the local real name and then to the
        // nickname.
        if (TextUtils.isEmpty(realname)) {//如果没有携带过来则获取本机用户姓名
            realname = BaseData.getInstance(this).realName;
            if (TextUtils.isEmpty(realname))//如果本机用户姓名也为空
                realname = BaseData.getInstance(this).nick_name;//获取用户昵称
        }
        // Type 7 picks the moving-attendance title and 8 the normal one; any other type gets the
        // to-school title.
        switch (mData.getType()) {
            case 7:
                setTitleMiddle(getString(R.string.someone_moving_att, realname));
                break;
            case 8:
                setTitleMiddle(getString(R.string.someone_normal_att, realname));
                break;
            default:
                setTitleMiddle(getString(R.string.someone_att_to_school, realname));
                break;
        }
        // The views and adapter must exist before the fetch, because its callback changes their
        // visibility and notifies the adapter.
        initview();//初始化控件
        getlistdate(intentData.date);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.att_to_school_teacher);
        setDefaultBack();
        setTitleRight(R.string.str_recent_record);
    }

    /**
     * Wires the list and date controls, sets the starting date and fixes the range the arrows may
     * reach.
     */
    private void initview() {
        time_left = (ImageView) findViewById(R.id.time_left);
        time_right = (ImageView) findViewById(R.id.time_right);
        time_now = (TextView) findViewById(R.id.time_now);
        recycle = (RecyclerView) findViewById(R.id.teacher_nomal_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycle.setLayoutManager(layoutManager);
        teacherAdapter = new TeacherNomalAttendanceActivityAdapter();
        recycle.setAdapter(teacherAdapter);
        nodate = (TextView) findViewById(R.id.attendance_teacher_nodata);

        // The activity itself is the listener; onUnDoubleClick switches on these same view ids.
        time_now.setOnClickListener(this);
        time_left.setOnClickListener(this);
        time_right.setOnClickListener(this);
        // The date starts at the current moment, so with no date passed in, the arrows step from
        // today at the present time of day.
        date = new Date(System.currentTimeMillis());
        now_time = MyDateUtils.formatDate(date);
        if (TextUtils.isEmpty(intentData.date))
            time_now.setText(now_time);
        else {
            // With a passed date, the shown text is the passed string, while the date object holds
            // its parsed value.
            date = MyDateUtils.parseDate(intentData.date);
            time_now.setText(intentData.date);//设置传过来时间
        }
        // Calendar.set with these fields leaves the milliseconds unchanged, so both bounds keep
        // the current millisecond; the range runs from 1900-01-01 to 2101-01-01 in the local time
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2101, 0, 1, 0, 0, 0);// 设置一个上限时间
        mUpperTimeInMillis = calendar.getTimeInMillis();
        calendar.set(1900, 0, 1, 0, 0, 0);// 设置一个下限时间
        mLowerTimeInMillis = calendar.getTimeInMillis();
        View allTeacherButton = findViewById(R.id.all_teacher_button);
        allTeacherButton.setOnClickListener(this);
        //管理员首次进入时才显示全部老师考勤按钮
        if (BaseData.getInstance(this).getIdentity().user_type == 0 && times == 1) {
            allTeacherButton.setVisibility(View.VISIBLE);
            recycle.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.common_dp_50));
        } else {
            allTeacherButton.setVisibility(View.GONE);
            recycle.setPadding(0, 0, 0, 0);
        }
    }

    private long mLowerTimeInMillis;
    private long mUpperTimeInMillis;
    private Date date;
    /**
     * Captured once when the activity is created, so "today" stays fixed for the life of the
     * screen.
     */
    private Date now_date = new Date(System.currentTimeMillis());

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.time_left:
                // The step is rejected before the date changes, so a refused click leaves both the
                // date and the list as they were.
                long lastDay = date.getTime() - DateUtils.DAY_IN_MILLIS;
                if (lastDay < mLowerTimeInMillis) {
                    showMessage(R.string.tips_out_of_date_selection);
                    return;
                }
                date.setTime(lastDay);
                time_now.setText(MyDateUtils.formatDate(date));
                // Integer division counts whole UTC days since the epoch, so the cut-off falls at
                // UTC midnight. For example, a date one full day after now_date gives a quotient
                // larger by 1 and takes the else branch.
                if (date.getTime() / DateUtils.DAY_IN_MILLIS <= now_date.getTime() / DateUtils.DAY_IN_MILLIS) {
                    // The formatted header text, not the Date object, is sent as the query date.
                    getlistdate(time_now.getText().toString());
                } else {//大于今天的日期，没数据
                    // Clearing and notifying leaves only the header position, so the list drops
                    // the previous day's rows while the no-data text is shown.
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recycle.setVisibility(View.GONE);
                    teacherAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.time_now:
                // The panel is built and configured once with the teacher id and attendance type,
                // then reused on later clicks.
                if (calendarPanl == null) {
                    calendarPanl = new CalendarPanl(this);
                    calendarPanl.setOnCalendarListener(this);
                    CalendarUserParam userParam = new CalendarUserParam(mData.teacher_uid);
                    calendarPanl.setUserParam(userParam);
                    calendarPanl.setAttendanceType(mData.getAttendanceType());
                }
                // The panel opens on the day currently shown.
                calendarPanl.show(date.getTime());
                break;
            case R.id.time_right:
                // Same as the left arrow, but forward, checked against the upper bound instead.
                long nextDay = date.getTime() + DateUtils.DAY_IN_MILLIS;
                if (nextDay > mUpperTimeInMillis) {
                    showMessage(R.string.tips_out_of_date_selection);
                    return;
                }
                date.setTime(nextDay);
                time_now.setText(MyDateUtils.formatDate(date));
                if (date.getTime() / DateUtils.DAY_IN_MILLIS <= now_date.getTime() / DateUtils.DAY_IN_MILLIS) {
                    getlistdate(time_now.getText().toString());
                } else {//大于今天的日期，没数据
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recycle.setVisibility(View.GONE);
                    teacherAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.all_teacher_button:
                // Opens the all-teacher screen with type 6 and this screen's school id.
                Intent intent = new Intent(TeacherNomalAttendanceActivity.this, TeacherDailyAttendanceActivity.class);
                intent.putExtra("IntentData", new AttendanceAdminIntentData(6, mData.mSchoolId));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCalendarClick(long time) {
        // A picked day is always fetched; unlike the arrows, there is no future-date check here.
        date.setTime(time);
        time_now.setText(MyDateUtils.formatDate(date));
        getlistdate(time_now.getText().toString());
    }

    @Override
    public void onClickRight() {
        // A new dialog is built on every click, for the same teacher id and name shown in the
        // title.
        recordDialog = new RecordDialog(TeacherNomalAttendanceActivity.this, mData.teacher_uid, realname);
        recordDialog.show();
    }

    /**
     * Maps list entries onto positions 1 to n, with a header at position 0.
     */
    private class TeacherNomalAttendanceActivityAdapter extends RecyclerView.Adapter<TeacherNomalAttendanceActivity.TeacherNomalViewHolder> {
        //创建ViewHolder的方法
        @Override
        public TeacherNomalAttendanceActivity.TeacherNomalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//这是加载刚才的item的xml布局文件(相当于getview)
            // Both types inflate the same layout; only record rows hide the three divider views.
            // The header keeps the layout's own text because SetDate is never called for it.
            if (viewType == TITLE_RECYCLE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_teacher_nomal, parent, false);
                TeacherNomalAttendanceActivity.TeacherNomalViewHolder viewHolder = new TeacherNomalAttendanceActivity.TeacherNomalViewHolder(view);
                return viewHolder;
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_teacher_nomal, parent, false);
                TeacherNomalAttendanceActivity.TeacherNomalViewHolder viewHolder = new  TeacherNomalAttendanceActivity.TeacherNomalViewHolder(view);
                //把条目的横线给去掉
                viewHolder.view1.setVisibility(View.INVISIBLE);
                viewHolder.view2.setVisibility(View.INVISIBLE);
                viewHolder.view3.setVisibility(View.INVISIBLE);
                return viewHolder;
            }
        }

        @Override
        public void onBindViewHolder(final TeacherNomalAttendanceActivity.TeacherNomalViewHolder holder, final int position) {//绑定ViewHolder
            // Only record rows are bound; the header keeps its inflated content.
            if (teacherAdapter.getItemViewType(position) == ITEM_RECYCLE)
                holder.SetDate(list.get(position - 1));
            // The listener is reset on every bind, so a recycled holder always carries its current
            // position. A click on position 3, for example, opens the dialog for list entry 2.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header row has no record behind it, so its clicks are ignored.
                    if (position == 0)
                        return;
                    AttMoveParentDialog parentDialog = new AttMoveParentDialog(TeacherNomalAttendanceActivity.this);
                    parentDialog.show();
                    parentDialog.setPic(list.get(position - 1));
                }
            });
        }

        @Override
        public int getItemCount() {//要生成多少个条目，count+1,目的是header需要为条目加一个header
            // One more than the list size for the header; an empty list still yields 1, the header
            // alone.
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TITLE_RECYCLE;
            } else
                return ITEM_RECYCLE;
        }
    }


    //此类仅是最内部绑定数据控件
    private class TeacherNomalViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds one row's views; the relative layout is the photo area and also the click target.
         */
        private TextView teacher_name, teacher_time, teacher_state, teacher_pic;
        private RelativeLayout relativeLayout;
        private View view1;
        private View view2;
        private View view3;

        public TeacherNomalViewHolder(View view) {
            super(view);
            teacher_name = (TextView) view.findViewById(R.id.teacher_attendance_name);
            teacher_time = (TextView) view.findViewById(R.id.teacher_attendance_time);
            teacher_state = (TextView) view.findViewById(R.id.teacher_attendance_state);
            teacher_pic = (TextView) view.findViewById(R.id.teacher_attendance_pic);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.teacher_img);
            view1 = view.findViewById(R.id.normal_view1);
            view2 = view.findViewById(R.id.normal_view2);
            view3 = view.findViewById(R.id.normal_view3);
        }

        /**
         * Each text color is set on every bind because holders are reused between rows. Swipe
         * times separated by "|" are split onto lines, so "08:00|17:30" shows as two lines.
         */
        private void SetDate(AttMoveTeaDailyNor bean) {//把对应的值传下去
            teacher_name.setText(bean.att_name);
            teacher_name.setTextColor(Color.BLACK);
            teacher_time.setText(bean.swing_time.replace("|", "\n"));
            teacher_time.setTextColor(Color.BLACK);
            // Result 3 shows blue leave text and 4 red not-signed text; any other value counts as
            // signed in and shows black.
            switch (bean.att_result) {
                case 3://请假
                    teacher_state.setText(R.string.att_str_leave);
                    teacher_state.setTextColor(Color.BLUE);
                    break;
                case 4://未签到
                    teacher_state.setText(R.string.str_sign_in_not);
                    teacher_state.setTextColor(Color.RED);
                    break;
                default://其他正常
                    teacher_state.setText(R.string.str_has_sign_in);
                    teacher_state.setTextColor(Color.BLACK);
                    break;
            }
            // With no photo, the empty text view takes the slot and the clickable photo area is
            // hidden; with a photo, the reverse.
            if (TextUtils.isEmpty(bean.pic)) {//判断是否有照片
                teacher_pic.setVisibility(View.VISIBLE);
                teacher_pic.setText("");
                relativeLayout.setVisibility(View.GONE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
                teacher_pic.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Queries one teacher's records for the given day and refills the shared list from the reply.
     */
    private void getlistdate(String date) {
        showLoad();
        JSONObject jo = new JSONObject();
        // The school id comes from the local user's identity, while the teacher id comes from the
        // intent data.
        IdentityBean bean = BaseData.getInstance(TeacherNomalAttendanceActivity.this).getIdentity();
        try {
            jo.put("school_id", bean.school_id);
            // A null or empty date is sent as an empty string rather than left out.
            if (TextUtils.isEmpty(date))
                jo.put("date", "");
            else jo.put("date", date);
            jo.put("teacher_uid", mData.teacher_uid);
            // Service 21, command 49; the loading state shown above is dismissed first thing in
            // the callback.
            mHostInterface.startTcp(this, 21, 49, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The list is cleared before parsing, so even a reply with res 0 drops
                            // the previous records.
                            list.clear();
                            JSONObject mjo = new JSONObject(result.getContent());
                            // optLong returns 0 when "res" is missing or not a number, so such
                            // replies also take this failure path and show "reason".
                            if (mjo.optLong("res") == 0) {
                                nodate.setVisibility(View.VISIBLE);
                                recycle.setVisibility(View.GONE);
                                showMessage(mjo.optString("reason"));
                            } else {
                                mjo.optString("date");
                                JSONArray listArray = mjo.optJSONArray("list");
                                // When "list" is absent, the visibility stays as it was, but the
                                // adapter is still notified of the cleared list.
                                if (listArray != null) {
                                    AttMoveTeaDailyNor data;
                                    JSONObject jo;
                                    int length = listArray.length();
                                    for (int i = 0; i < length; i++) {
                                        jo = listArray.optJSONObject(i);
                                        data = new AttMoveTeaDailyNor(jo);
                                        list.add(data);
                                    }
                                    // A present but empty array shows the no-data text instead of
                                    // the list.
                                    if (!list.isEmpty()) {
                                        nodate.setVisibility(View.GONE);
                                        recycle.setVisibility(View.VISIBLE);
                                    } else {
                                        nodate.setVisibility(View.VISIBLE);
                                        recycle.setVisibility(View.GONE);
                                    }
                                }
                                teacherAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A parse error leaves the list cleared or partly filled, and the
                            // adapter is not notified.
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request, the result content is shown as the message and the
                        // list is left untouched.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
