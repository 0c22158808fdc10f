/*
 * Shows a school's moving-class attendance statistics in an admin screen. The counts for absent,
 * late, leave and normal come from a single TCP request, along with an expandable list of subjects
 * and their entries for the chosen status. getgrandeclassdate builds the request from the
 * identity, the filter held in mMove and mData.select_type, then fills the banner counts, the
 * summary lines and the shared list that the adapter reads. The filter screen, the two mode
 * toggles and the banner radios each change that state and then call getgrandeclassdate again.
 * Child taps open detail screens that receive mMove, so they see the same filter.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveSubject;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.AttMoveThredItem;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.select.SelectMorvingAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.SearchAttMoveTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherMovingAttendanceActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * Owns the list, the filter and the mode flag that the request builder, the response handler and
 * the adapter all share. Every reload goes through getgrandeclassdate.
 */
public class MovingAttendanceAdminActivity extends BaseActivity {
    private ExpandableListView elv_attendance;
    private TextView summary_name, summary_time, summary_count, banner_number_1,// 缺席
            banner_number_2, banner_number_3,// 迟到
            banner_number_4,// 请假
            banner_number_5, search_text_label;// 正常
    private RadioButton banner_radio_1,// 缺席
            banner_radio_2, banner_radio_3,// 迟到
            banner_radio_4,// 请假
            banner_radio_5;// 正常
    private IdentityBean identity; // 身份
    /**
     * The select_type field decides whether child taps and the search label go to student or
     * teacher screens, and it is sent to the server. The change_left and change_right toggles
     * overwrite it.
     */
    private AttendanceAdminIntentData mData;// 教职工跳转不同列表的识别开关
    private MovingAttendanceAdapter movingAttendanceAdapter;// 递进适配器
    private TextView change_right, change_left;
    /**
     * Request code for the filter screen; onActivityResult only applies a result whose request
     * code matches it.
     */
    private int REQUEST = 11111;
    private List<AttMoveSubject> list = new ArrayList<>();
    /**
     * Current filter of dates, time slots, subjects and teachers. It starts empty, is replaced by
     * onActivityResult, and is passed to the detail screens.
     */
    protected MovingSelectDate mMove;
    /**
     * Only RefreshList reads it and only clears it; nothing here ever adds to it.
     */
    private List<Boolean> openClose = new ArrayList<>();
    /**
     * Flag for the initial load. Like 0, it makes the response handler set summary_name, and
     * CheckState falls back to the absent list for it.
     */
    private int FirstTime = 101;
    /**
     * Status flags passed as the flag argument of getgrandeclassdate. CheckState maps each one to
     * the response array to show.
     */
    private int STATE_ABSENT = 1;
    private int STATE_LATE = 2;
    private int STATE_LEAVE = 3;
    private int STATE_NOMAL = 4;
    /**
     * Counts from the last response, written by getTestSituation and shown by showNumber.
     */
    private int absent, late, leave, nomal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        // Without the intent extra there is no mode to run in, so the activity closes before it
        // inflates any layout.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // Must exist before the first getgrandeclassdate call, which reads mMove.mDate and its
        // lists.
        mMove = new MovingSelectDate();
        setContentView(R.layout.activity_attendance_admin_moving);
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, findViewById(R.id.moving_title_layout));
            setLightStatusBar(true);
        }
        // identity has to be loaded and the views and adapter built before the first request,
        // because both the request and its callback use them.
        getData();
        initview();
        getgrandeclassdate(FirstTime);
    }

    private void getData() {
        // Supplies the school_id, user_type and class_id sent with every request and the school_id
        // passed to the teacher detail screen.
        identity = BaseData.getInstance(this).getIdentity();
    }

    private void initview() {
        findViewById(R.id.title_left).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.title_right).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.nomalattendance_title).setVisibility(View.VISIBLE);
        change_left = findViewById(R.id.change_left);
        change_left.setOnClickListener(mUnDoubleClickListener);
        change_right = findViewById(R.id.change_right);
        change_right.setOnClickListener(mUnDoubleClickListener);
        change_left.setText(R.string.str_moving_course_att);
        change_right.setText(R.string.str_normal_course_att);

        summary_name = (TextView) findViewById(R.id.summary_attendance_name);
        summary_time = (TextView) findViewById(R.id.summary_attendance_time);
        summary_count = (TextView) findViewById(R.id.summary_attendance_count);

        banner_number_1 = (TextView) findViewById(R.id.banner_number_1);// 缺席
        banner_number_2 = (TextView) findViewById(R.id.banner_number_2);// 迟到
        banner_number_3 = (TextView) findViewById(R.id.banner_number_3);
        // The third banner slot is hidden. setResultUI, IfIsSelect and the click handler deal only
        // with slots 1, 2, 4 and 5.
        banner_number_3.setVisibility(View.GONE);
        banner_number_4 = (TextView) findViewById(R.id.banner_number_4);// 请假
        banner_number_5 = (TextView) findViewById(R.id.banner_number_5);// 正常
        banner_radio_1 = (RadioButton) findViewById(R.id.banner_radio_1);// 缺席
        banner_radio_2 = (RadioButton) findViewById(R.id.banner_radio_2);// 迟到
        banner_radio_3 = (RadioButton) findViewById(R.id.banner_radio_3);
        banner_radio_4 = (RadioButton) findViewById(R.id.banner_radio_4);// 请假
        banner_radio_5 = (RadioButton) findViewById(R.id.banner_radio_5);// 正常
        banner_radio_1.setOnClickListener(mUnDoubleClickListener);
        banner_radio_2.setOnClickListener(mUnDoubleClickListener);
        banner_radio_3.setVisibility(View.GONE);
        banner_radio_4.setOnClickListener(mUnDoubleClickListener);
        banner_radio_5.setOnClickListener(mUnDoubleClickListener);
        // The absent count starts white because the first load shows the absent list (FirstTime
        // falls to the absent default in CheckState).
        banner_number_1.setTextColor(Color.WHITE);

        elv_attendance = (ExpandableListView) findViewById(R.id.attendance_recycle);
        search_text_label = (TextView) findViewById(R.id.search_text_label);
        // The label text is chosen once, from the mode at creation.
        if (mData.select_type == AttendanceAdminIntentData.STUDENT_GO_CLASS) {
            search_text_label.setText(R.string.input_student_name_seek);
        } else {
            search_text_label.setText(R.string.input_teacher_name_seek);
        }
        search_text_label.setOnClickListener(mUnDoubleClickListener);
        movingAttendanceAdapter = new MovingAttendanceAdapter();
        elv_attendance.setAdapter(movingAttendanceAdapter);
        elv_attendance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mData.select_type == AttendanceAdminIntentData.STUDENT_GO_CLASS) {
                    // In student mode an entry with a zero count opens nothing. Otherwise its
                    // student list, name and the filter go to the detail screen.
                    if (list.get(groupPosition).list.get(childPosition).count != 0) {
                        Intent intent = new Intent(MovingAttendanceAdminActivity.this, AttMoveThredItem.class);
                        intent.putParcelableArrayListExtra("studentList", (ArrayList<? extends Parcelable>) list.get(groupPosition).list.get(childPosition).list);
                        intent.putExtra("teacherName", list.get(groupPosition).list.get(childPosition).name);
                        intent.putExtra("IntentData", new AttendacneStuIntentData(4));
                        intent.putExtra("Move", mMove);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(MovingAttendanceAdminActivity.this, TeacherMovingAttendanceActivity.class);
                    // Teacher mode sends code 7 and any other non-student mode sends 8, together
                    // with the school and the tapped entry's teacher uid.
                    intent.putExtra("IntentData", mData.select_type == AttendanceAdminIntentData.TEACHER_GO_CLASS ?
                            new AttendanceAdminIntentData(7, identity.school_id, list.get(groupPosition).list.get(childPosition).teacher_uid)
                            : new AttendanceAdminIntentData(8, identity.school_id, list.get(groupPosition).list.get(childPosition).teacher_uid));
                    intent.putExtra("mMove", mMove);
                    startActivity(intent);
                }
                // Returning false tells the list that the click was not consumed.
                return false;
            }
        });
        int select_type = mData.select_type;
    }

    /**
     * Styles the two mode toggles. With 0 the left one is highlighted (white text on its filled
     * background) and the right one is orange, and any other value does the reverse.
     */
    private void setButtonBackground(int select) {
        if (select == 0) {
            change_left.setTextColor(Color.WHITE);
            change_left.setBackgroundResource(R.drawable.bg_newmoving_button_left);
            change_right.setBackgroundResource(R.drawable.bg_newnomal_button);
            change_right.setTextColor(Color.parseColor("#FE9900"));
        } else {
            change_left.setTextColor(Color.parseColor("#FE9900"));
            change_left.setBackgroundResource(R.drawable.bg_newmoving_button);
            change_right.setBackgroundResource(R.drawable.bg_newnamol_button_right);
            change_right.setTextColor(Color.WHITE);
        }

    }

    /**
     * Resets the banner to the absent category: its radio is checked and its number selected, the
     * others are cleared, and IfIsSelect then turns the selected number white and the rest black.
     */
    private void setResultUI() {
        banner_radio_1.setChecked(true);
        banner_radio_2.setChecked(false);
        banner_radio_4.setChecked(false);
        banner_radio_5.setChecked(false);

        banner_number_1.setSelected(true);
        banner_number_2.setSelected(false);
        banner_number_4.setSelected(false);
        banner_number_5.setSelected(false);

        IfIsSelect();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // The base class supplies this listener for the views registered in initview. Each case
        // changes the state and then reloads through getgrandeclassdate.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.title_left:
                        finish();
                        break;
                    case R.id.title_right:// 进入筛选列表
                        Intent intent = new Intent(MovingAttendanceAdminActivity.this, SelectMorvingAttendanceActivity.class);
                        intent.putExtra("IntentData", mMove);
                        // The current filter goes to the selection screen, and the answer comes
                        // back in onActivityResult under REQUEST.
                        startActivityForResult(intent, REQUEST);
                        break;
                    case R.id.change_left:
                        setResultUI();
                        setButtonBackground(0);
                        // The mode has to be changed before the reload, since getgrandeclassdate
                        // sends select_type. The banner resets to absent, so the reload asks for
                        // the absent list.
                        mData.select_type = AttendanceAdminIntentData.TEACHER_GO_CLASS;
                        getgrandeclassdate(STATE_ABSENT);
                        break;

                    case R.id.change_right:
                        setResultUI();
                        setButtonBackground(1);
                        mData.select_type = AttendanceAdminIntentData.ROUTINE;
                        getgrandeclassdate(STATE_ABSENT);
                        break;
                    case R.id.search_text_label:
                        // This check reads the current mode, so the search target follows the
                        // toggles even though the label text does not change.
                        if (mData.select_type == AttendanceAdminIntentData.STUDENT_GO_CLASS) {
                            Intent search_intent = new Intent(MovingAttendanceAdminActivity.this, MovingSearchStudentActivity.class);
                            search_intent.putExtra("IntentData", mData);
                            startActivity(search_intent);
                        } else {
                            intent = new Intent(MovingAttendanceAdminActivity.this, SearchAttMoveTeacherActivity.class);
                            if (mData.select_type == AttendanceAdminIntentData.TEACHER_GO_CLASS) {
                                // Same code scheme as the child click: 7 for teacher mode, 8
                                // otherwise.
                                intent.putExtra("IntentData", 7);
                            } else {
                                intent.putExtra("IntentData", 8);
                            }
                            startActivity(intent);
                        }
                        break;

                    case R.id.banner_radio_1:// 缺席
                        setResultUI();
                        getgrandeclassdate(STATE_ABSENT);
                        break;
                    case R.id.banner_radio_2:// 迟到
                        // These radios do not go through setResultUI. Each one marks its own
                        // number as selected by hand, reloads with its status flag and recolors
                        // the numbers.
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(true);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(false);
                        getgrandeclassdate(STATE_LATE);
                        IfIsSelect();
                        break;
                    case R.id.banner_radio_4:// 请假
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_4.setSelected(true);
                        banner_number_5.setSelected(false);
                        getgrandeclassdate(STATE_LEAVE);
                        IfIsSelect();
                        break;
                    case R.id.banner_radio_5:// 正常
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(true);
                        getgrandeclassdate(STATE_NOMAL);
                        IfIsSelect();
                        break;


                }
            }
        };
    }

    /**
     * Builds the query from identity, mMove and select_type, shows the loading state and sends it
     * over mHostInterface. The listener hides loading and, on success, updates the summaries and
     * counts and rebuilds list for the status that flag selects.
     */
    private void getgrandeclassdate(int flag) {
        JSONObject jsonObject = new JSONObject();
        showLoad();
        try {
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("class_id", identity.class_id);
            // Each missing or empty filter part is sent as an empty string, or as 0 for type_id.
            // Otherwise the update helpers write a comma-joined value.
            if (mMove.mDate == null) {
                jsonObject.put("date", "");
            } else {
                updateDate(jsonObject);
            }
            if (mMove.moving_time == null || mMove.moving_time.size() == 0) {
                jsonObject.put("type_id", 0);
            } else {
                updateAttendance(jsonObject);
            }
            if (mMove.moving_teacher == null || mMove.moving_teacher.size() == 0) {
                jsonObject.put("teacher_uids", "");
            } else {
                updateTeacher(jsonObject);
            }
            if (mMove.moving_class == null || mMove.moving_class.size() == 0) {
                jsonObject.put("subject_ids", "");
            } else {
                updateClass(jsonObject);
            }
            // Sent last, so the value reflects any toggle that ran just before this call.
            jsonObject.put("select_type", mData.select_type);

            mHostInterface.startTcp(this, 21, 38, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // On a failed result only the loading state is cleared, and the list and
                    // counts keep their previous content.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject resultJson = new JSONObject(result.getContent());
                            String att_time = resultJson.optString("att_time");
                            String time = getResources().getString(R.string.att_date_c, att_time);
                            // With no chosen date the server's att_time is shown. Otherwise the
                            // locally chosen date is formatted with the same string resource.
                            if (mMove.mDate == null) {
                                summary_time.setText(time);
                            } else {
                                summary_time.setText(getResources().getString(R.string.att_date_c, MyDateUtils.formatDate(mMove.mDate)));
                            }
                            // The name is refreshed only on the initial load (101) or after a
                            // filter change (0), and the line is hidden when the name is empty.
                            // Status switches leave it unchanged.
                            if (flag == FirstTime || flag == 0) {
                                summary_name.setText(resultJson.optString("att_name"));
                                if (TextUtils.isEmpty(summary_name.getText())) {
                                    summary_name.setVisibility(View.GONE);
                                } else {
                                    summary_name.setVisibility(View.VISIBLE);
                                }
                            }
                            // The key is read exactly as the server spells it. The text is shown
                            // only when res is 0.
                            String reason = String.valueOf(resultJson.optString("resaon"));
                            int res = resultJson.optInt("res");
                            // A res of -1 or 0 empties the list and shows the no-data view but
                            // still updates the counts. A res of 1 rebuilds the list. Any other
                            // value changes only the summaries above.
                            switch (res) {
                                case -1:
                                    RefreshList();
                                    getTestSituation(resultJson);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    break;
                                case 0:
                                    RefreshList();
                                    getTestSituation(resultJson);
                                    showMessage(reason);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    getTestSituation(resultJson);
                                    // The array is picked before RefreshList clears the old
                                    // entries, and then each non-null object becomes one group.
                                    JSONArray array = CheckState(resultJson, flag);
                                    RefreshList();
                                    if (array != null) {
                                        int num = array.length();
                                        for (int i = 0; i < num; i++) {
                                            JSONObject jsonObject1 = array.optJSONObject(i);
                                            if (jsonObject1 != null) {
                                                AttMoveSubject subject = new AttMoveSubject(jsonObject1);
                                                list.add(subject);
                                            }
                                        }
                                    }
                                    // The no-data view is shown only when no group was parsed, for
                                    // example when the array is missing or holds only non-object
                                    // items.
                                    if (list.size() == 0)
                                        findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    else findViewById(R.id.attendance_nodata).setVisibility(View.GONE);
                                    movingAttendanceAdapter.notifyDataSetChanged();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four visible counts. Slot 3 is hidden and gets no value.
     */
    private void showNumber(int absent, int late, int leave, int nomal) {
        banner_number_1.setText(String.valueOf(absent));
        banner_number_2.setText(String.valueOf(late));
        banner_number_4.setText(String.valueOf(leave));
        banner_number_5.setText(String.valueOf(nomal));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only when it is RESULT_OK, has data and answers the filter request.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST) {
                    // 刷新筛选条件
                    setResultUI();
                    // Each of these replaces the matching filter list, which may be null. The
                    // request builder treats null like an empty list.
                    mMove.moving_time = data.getParcelableArrayListExtra("time_id");
                    mMove.moving_class = data.getParcelableArrayListExtra("class_id");
                    mMove.moving_teacher = data.getParcelableArrayListExtra("tea_id");
                    String time = data.getStringExtra("time");
                    mMove.mDate = MyDateUtils.parseDate(time);
                    // Flag 0 reloads the absent list (the CheckState default), which matches the
                    // reset done by setResultUI, and also refreshes summary_name.
                    getgrandeclassdate(0);
                }

            }
        }
    }

    /**
     * Joins the ids and names of the chosen time slots. For example, ids 3 and 7 named A and B
     * become "3,7" for type_id and "A,B" for summary_name. The caller only calls this with a
     * non-empty list.
     */
    private void updateAttendance(JSONObject jsonObject) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb1 = new StringBuilder();
        for (SDEnum sdEnum : mMove.moving_time) {
            sb.append(sdEnum.id);
            sb.append(',');
            sb1.append(sdEnum.name);
            sb1.append(',');
        }
        // Removes the trailing comma. An empty list would make the index -1 and throw, which is
        // why callers check the size first.
        sb.deleteCharAt(sb.length() - 1);
        sb1.deleteCharAt(sb1.length() - 1);
        try {
            jsonObject.put("type_id", sb);
            // On a filtered load (flag 0) the server's att_name set in the callback later replaces
            // this text.
            summary_name.setText(sb1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the ids of the chosen teachers with commas for teacher_uids, so ids 12 and 40 give
     * "12,40". The list must not be empty.
     */
    private void updateTeacher(JSONObject jsonObject) {
        StringBuilder sb = new StringBuilder();
        for (AttMoveGetEnum amgs : mMove.moving_teacher) {
            sb.append(amgs.id);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        try {
            jsonObject.put("teacher_uids", sb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same join as updateTeacher, but for the chosen subjects into subject_ids.
     */
    private void updateClass(JSONObject jsonObject) {
        StringBuilder sb = new StringBuilder();
        for (AttMoveGetEnum amgs : mMove.moving_class) {
            sb.append(amgs.id);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        try {
            jsonObject.put("subject_ids", sb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen date in MyDateUtils' date-time format. Only called when mMove.mDate is set.
     */
    private void updateDate(JSONObject jsonObject) {
        try {
            jsonObject.put("date", MyDateUtils.formatDateTime(mMove.mDate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the four status counts and the expected headcount from the response. A missing key
     * yields 0.
     */
    private void getTestSituation(JSONObject json) {
        absent = json.optInt("absent_count");// 缺 席
        late = json.optInt("late_count"); // 迟 到
        leave = json.optInt("leave_count");// 请 假
        nomal = json.optInt("normal_count");// 正 常
        int should_count = json.optInt("should_count");// 应 到 人 数
        summary_count.setText(getResources().getString(R.string.att_should_person_count_c, should_count));
        showNumber(absent, late, leave, nomal);
    }

    /**
     * Empties list and redraws straight away, so the previous groups disappear even if no new
     * entries arrive.
     */
    private void RefreshList() {
        for (int a = 0; a < openClose.size(); a++) {
            if (openClose.get(a)) {
                openClose.clear();
            }
        }
        if (list != null) {
            list.clear();
            movingAttendanceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a status flag to the response array for that status. Flags 0 and 101, or any unknown
     * flag, fall back to the absent list, and a missing array returns null.
     */
    private JSONArray CheckState(JSONObject resultJson, int flag) {
        if (flag == STATE_ABSENT) {
            return resultJson.optJSONArray("absent_list");
        } else if (flag == STATE_LATE) {
            return resultJson.optJSONArray("late_list");
        } else if (flag == STATE_LEAVE) {
            return resultJson.optJSONArray("leave_list");
        } else if (flag == STATE_NOMAL) {
            return resultJson.optJSONArray("normal_list");
        } else {
            return resultJson.optJSONArray("absent_list");//默认请求的是缺席列表
        }
    }

    /**
     * Recolors the four visible counts from their selected state, so it must run after the
     * selection flags are set.
     */
    private void IfIsSelect() {
        ChangeTextColor(banner_number_1);
        ChangeTextColor(banner_number_2);
        ChangeTextColor(banner_number_4);
        ChangeTextColor(banner_number_5);
    }

    private void ChangeTextColor(TextView textView) {
        if (textView.isSelected()) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Exposes list as groups (subjects) and each subject's inner list as children. Positions index
     * list directly, so list must not change between a count call and the view calls that follow
     * it.
     */
    class MovingAttendanceAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return list.size();
        }

        /**
         * Assumes each group's inner list is non-null.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * IDs are plain positions, so an ID refers to a different item once list is rebuilt.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Standard holder reuse: views are looked up once per inflated row, stored in the tag,
            // and only text and the arrow icon are rebound.
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_admin_statistics_item_group, parent, false);
                groupHolder.subject = (TextView) convertView.findViewById(R.id.statistics_item_name);
                groupHolder.nodata_person = (TextView) convertView.findViewById(R.id.statistics_item_number);
                groupHolder.arrow = (ImageView) convertView.findViewById(R.id.statistics_item_arrow);
                groupHolder.getSubject_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                convertView.findViewById(R.id.person1).setVisibility(View.GONE);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // Each group row shows the subject's name and count, and the arrow shows whether the
            // group is expanded.
            groupHolder.getSubject_number.setText(String.valueOf(list.get(groupPosition).count));
            groupHolder.subject.setText(list.get(groupPosition).name);
            if (isExpanded) {
                groupHolder.arrow.setImageResource(R.drawable.next_unfold);
            } else {
                groupHolder.arrow.setImageResource(R.drawable.nextinformation);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SubItemHolder holder;
            if (convertView == null) {
                holder = new SubItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_teacher_lv2, parent, false);
                holder.teacher = (TextView) convertView.findViewById(R.id.statistics_item_name);
                holder.student_nodata = (TextView) convertView.findViewById(R.id.statistics_item_number);
                holder.arrow_sub = (ImageView) convertView.findViewById(R.id.statistics_item_arrow);
                holder.item_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                convertView.findViewById(R.id.person2).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else holder = (SubItemHolder) convertView.getTag();
            // Each child row shows the entry's name and count, the same values the child click
            // handler reads.
            holder.teacher.setText(list.get(groupPosition).list.get(childPosition).name);
            holder.item_number.setText(String.valueOf(list.get(groupPosition).list.get(childPosition).count));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Caches the group row views found at inflation.
         */
        class GroupHolder {
            private TextView subject, getSubject_number, nodata_person;
            private ImageView arrow;
        }

        class SubItemHolder {
            private TextView teacher, student_nodata, item_number;
            private ImageView arrow_sub;
        }
    }
}
