/*
 * Shows a teacher's daily attendance for one date. The screen has a header with the attendance
 * name, the date and the expected head count. Below it are five banner counts (absent, late,
 * early, leave, normal) and an expandable list: each group is an AttMovegGrade and each child is
 * an entry in that group's own list. onCreate reads the launch data and the user identity, builds
 * the views, then requests the absent category. Every banner tap, and every confirmed return from
 * the filter screen, sends a new request through getAttMoveTeaDaily, whose response fills the
 * header and counts and, on a success code, rebuilds the shared list field that the adapter reads.
 * The filter fields persist between requests and pass to and from the filter screen, while att_id
 * and banner_num are read when a grade row is tapped to open its detail screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMovegGrade;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.AttMoveTeaDailyGradeIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectInfoIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

public class TeacherDailyAttendanceActivity  extends BaseTitleActivity {
    private TextView banner_number_1, banner_number_2, banner_number_3, banner_number_4, banner_number_5;
    private RadioButton banner_radio_1, banner_radio_2, banner_radio_3, banner_radio_4, banner_radio_5;
    /**
     * Last counts read from a response by getTestSituation; they mirror the five banner texts.
     */
    private int absent, late, early, leave, nomal;
    private ExpandableListView elv_attendance;
    private TeacherDailyAttAdapter attAdapter;
    /**
     * Category codes passed to getAttMoveTeaDaily and matched in CheckState to pick which response
     * array fills the list; they are not the values stored in banner_num.
     */
    private int STATE_ABSENT = 1, STATE_LATE = 2, SATTE_EARLY = 3, STATE_LEAVE = 4, STATE_NOMAL = 5;
    /**
     * Code for the selected banner, sent as att_result to the grade detail screen: 4 absent, 1
     * late, 2 early, 3 leave, 0 normal. It starts at 4 because the absent banner is the one loaded
     * first.
     */
    private int banner_num = 4;
    /**
     * Groups shown by the adapter; cleared and refilled by each response and indexed by position
     * on child clicks, so it must match what the adapter last reported.
     */
    private List<AttMovegGrade> list = new ArrayList<>();
    private AttendanceAdminIntentData mData;
    /**
     * Created empty in getIntentData; each response sets its mDate from att_date, and the object
     * is handed to the filter screen.
     */
    private MovingSelectDate mMove;
    /**
     * Empty until the filter screen returns a selection, then sent with every request and passed
     * back to that screen so it opens with the current date.
     */
    private String select_date = "";
    public final static int SELECT_REQUEST = 18;
    private TextView attendance_name, attendance_time, attendance_count;
    /**
     * Copied from the stored identity in getData and sent with every request; they stay 0 when no
     * identity is stored.
     */
    private int user_type, school_id, class_id;
    /**
     * The id strings are sent in requests; the _content strings beside them are only carried to
     * and from the filter screen.
     */
    private String att_ids = "", teacher_group_ids = "";
    private String att_content = "", teacher_group_content = "";
    /**
     * Set from the latest response; passed to the grade detail screen on child clicks.
     */
    private int att_id;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the filter screen changes anything; a cancelled one keeps
        // the current filters and list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_REQUEST) {
                // Resets the banners to absent before reloading, which matches the state 0 request
                // below, since CheckState treats 0 as absent.
                setResultUI();
                SelectInfoIntentData intentData = (SelectInfoIntentData) data.getSerializableExtra("IntentData");
                select_date = intentData.date;
                att_ids = intentData.att_ids;
                att_content = intentData.att_content;
                teacher_group_ids = intentData.teacher_group_ids;
                teacher_group_content = intentData.teacher_group_content;
                getAttMoveTeaDaily(0);
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.att_to_school_teacher);
        setDefaultBack();
        setTitleRight(R.string.str_screen);
    }

    @Override
    public void onClickRight() {
        // Packs the current filters so the filter screen opens with them; its result returns
        // through onActivityResult under SELECT_REQUEST.
        SelectInfoIntentData selectInfoIntentData = new SelectInfoIntentData();
        selectInfoIntentData.date = select_date;
        selectInfoIntentData.att_ids = att_ids;
        selectInfoIntentData.teacher_group_ids = teacher_group_ids;
        selectInfoIntentData.att_content = att_content;
        selectInfoIntentData.teacher_group_content = teacher_group_content;
        Intent intent = new Intent(this, SelectDailyAttendanceActivity.class);
        intent.putExtra("IntentData", mMove);
        intent.putExtra("SelectInfo", selectInfoIntentData);
        startActivityForResult(intent, SELECT_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_attendance_admin);
        // Order matters: the identity ids must be set before the first request, and the views
        // bound before a response writes to them. State 0 loads the absent list, matching
        // banner_num's initial 4.
        getIntentData();
        getData();
        initView();
        getAttMoveTeaDaily(0);
    }

    /**
     * Reads the launch extra; when it is missing, shows a message and finishes the activity,
     * otherwise creates the MovingSelectDate that responses later fill.
     */
    public void getIntentData() {
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        mMove = new MovingSelectDate();
    }

    /**
     * Copies school, class and user type from the stored identity; with no identity the fields
     * keep their defaults.
     */
    public void getData() {
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        if (identity == null) {
            return;
        }
        this.school_id = identity.school_id;
        this.class_id = identity.class_id;
        this.user_type = identity.user_type;
    }

    /**
     * Binds the header, banner and list views, routes all five banner taps and the search label
     * through the shared click listener, and installs the adapter over the list field.
     */
    private void initView() {
        attendance_name = (TextView) findViewById(R.id.attendance_name);
        attendance_time = (TextView) findViewById(R.id.attendance_time);
        attendance_count = (TextView) findViewById(R.id.attendance_count);

        banner_number_1 = (TextView) findViewById(R.id.banner_number_1);
        banner_number_2 = (TextView) findViewById(R.id.banner_number_2);
        banner_number_3 = (TextView) findViewById(R.id.banner_number_3);
        banner_number_4 = (TextView) findViewById(R.id.banner_number_4);
        banner_number_5 = (TextView) findViewById(R.id.banner_number_5);

        elv_attendance = (ExpandableListView) findViewById(R.id.elv_attendance);
        banner_radio_1 = (RadioButton) findViewById(R.id.banner_radio_1);
        banner_radio_2 = (RadioButton) findViewById(R.id.banner_radio_2);
        banner_radio_3 = (RadioButton) findViewById(R.id.banner_radio_3);

        banner_radio_4 = (RadioButton) findViewById(R.id.banner_radio_4);
        banner_radio_5 = (RadioButton) findViewById(R.id.banner_radio_5);

        banner_radio_1.setOnClickListener(mUnDoubleClickListener);
        banner_radio_2.setOnClickListener(mUnDoubleClickListener);
        banner_radio_3.setOnClickListener(mUnDoubleClickListener);
        banner_radio_4.setOnClickListener(mUnDoubleClickListener);
        banner_radio_5.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_text_label).setOnClickListener(mUnDoubleClickListener);
        attAdapter = new TeacherDailyAttAdapter();
        elv_attendance.setAdapter(attAdapter);
        elv_attendance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Builds the detail request from the tapped group's teacher_group_id and the
                // child's grade id and name, plus the current date filter, att_id and banner code;
                // a tap under the late banner, for example, sends att_result 1.
                AttMoveTeaDailyGradeIntentData moveTeaDailyGradeIntentData = new AttMoveTeaDailyGradeIntentData();
                moveTeaDailyGradeIntentData.att_id = att_id;
                moveTeaDailyGradeIntentData.school_id = school_id;
                moveTeaDailyGradeIntentData.teacher_group_id = list.get(groupPosition).teacher_group_id;
                moveTeaDailyGradeIntentData.date = select_date;
                moveTeaDailyGradeIntentData.grade_id = list.get(groupPosition).list.get(childPosition).grade_id;
                moveTeaDailyGradeIntentData.grade_name = list.get(groupPosition).list.get(childPosition).name;
                moveTeaDailyGradeIntentData.att_result = banner_num;
                Intent intent = new Intent(TeacherDailyAttendanceActivity.this, AttMoveTeaDailyGradeActivity.class);
                intent.putExtra("IntentData", moveTeaDailyGradeIntentData);
                startActivity(intent);
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });
    }

    /**
     * Selects the absent radio and number, clears the other four, sets banner_num to 4 and
     * recolours the numbers; callers send the request themselves.
     */
    private void setResultUI() {
        banner_radio_1.setChecked(true);
        banner_radio_2.setChecked(false);
        banner_radio_3.setChecked(false);
        banner_radio_4.setChecked(false);
        banner_radio_5.setChecked(false);

        banner_number_1.setSelected(true);
        banner_number_2.setSelected(false);
        banner_number_3.setSelected(false);
        banner_number_4.setSelected(false);
        banner_number_5.setSelected(false);
        banner_num = 4;
        IfIsSelect();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.search_text_label:
                        Intent intent = new Intent(TeacherDailyAttendanceActivity.this, SearchAttMoveTeacherActivity.class);
                        intent.putExtra("IntentData", 6);
                        startActivity(intent);
                        break;
                    // The absent case reuses setResultUI, which also checks the absent radio and
                    // unchecks the other four radios.
                    case R.id.banner_radio_1:
                        setResultUI();
                        getAttMoveTeaDaily(STATE_ABSENT);
                        break;
                    case R.id.banner_radio_2:
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(true);
                        banner_number_3.setSelected(false);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(false);
                        getAttMoveTeaDaily(STATE_LATE);
                        banner_num = 1;
                        IfIsSelect();
                        break;
                    case R.id.banner_radio_3:
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_3.setSelected(true);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(false);
                        getAttMoveTeaDaily(SATTE_EARLY);
                        banner_num = 2;
                        IfIsSelect();
                        break;
                    case R.id.banner_radio_4:
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_3.setSelected(false);
                        banner_number_4.setSelected(true);
                        banner_number_5.setSelected(false);
                        getAttMoveTeaDaily(STATE_LEAVE);
                        banner_num = 3;
                        IfIsSelect();
                        break;
                    case R.id.banner_radio_5:
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_3.setSelected(false);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(true);
                        getAttMoveTeaDaily(STATE_NOMAL);
                        banner_num = 0;
                        IfIsSelect();
                        break;
                }
            }
        };
    }

    /**
     * Sends school, class, user type and the current filters. state only picks which response
     * array fills the list, so switching category always costs a fresh request rather than reusing
     * the last response.
     */
    private void getAttMoveTeaDaily(int state) {
        // The loading indicator is dismissed first in the callback, on both success and failure.
        showLoad();
        JSONObject data = new JSONObject();
        try {
            data.put("school_id", school_id);
            data.put("class_id", class_id);
            data.put("user_type", user_type);
            data.put("date", select_date);
            data.put("att_ids", att_ids);
            data.put("teacher_group_ids", teacher_group_ids);
            mHostInterface.startTcp(this, 21, 47, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // On failure the result content is shown as the message and the list and
                    // counts are left as they were.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            String date = getResources().getString(R.string.att_date_c, json.optString("att_date"));
                            // The time label shows this response's att_date, formatted from
                            // mMove.mDate when it parses, otherwise as sent.
                            mMove.mDate = StringFormatUtil.getDate(json.optString("att_date"));
                            if (mMove.mDate == null) {
                                attendance_time.setText(date);
                            } else {
                                attendance_time.setText(getResources().getString(R.string.att_date_c, MyDateUtils.formatDate(mMove.mDate)));
                            }
                            // Missing keys fall back through optInt and optString: att_id becomes
                            // 0, and an empty att_name hides the name view.
                            att_id = json.optInt("att_id");
                            if (TextUtils.isEmpty(json.optString("att_name"))) {
                                attendance_name.setVisibility(View.GONE);
                            } else {
                                attendance_name.setVisibility(View.VISIBLE);
                                attendance_name.setText(json.optString("att_name"));
                            }
                            attendance_count.setText(getResources().getString(R.string.att_should_person_count_c, json.optInt("should_count")));
                            // optString gives an empty string when the key is absent, so msg is
                            // never null.
                            String msg = String.valueOf(json.optString("resaon"));
                            JSONArray array;
                            // res -1 and 0 clear the list and show the empty view, 0 also showing
                            // the message; 1 fills the list from the chosen category array. Any
                            // other value leaves the list and banner counts untouched and updates
                            // only the header above.
                            switch (json.optInt("res")) {
                                case -1:
                                    RefreshList();
                                    getTestSituation(json);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    break;
                                case 0:
                                    RefreshList();
                                    getTestSituation(json);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    showMessage(msg);
                                    break;
                                case 1:
                                    // Counts are refreshed before the list, and the list is
                                    // cleared before the loop, so groups from an earlier response
                                    // or category never remain.
                                    getTestSituation(json);
                                    array = CheckState(json, state);
                                    RefreshList();
                                    if (array != null) {
                                        int l = array.length();
                                        // Entries that are not JSON objects are skipped.
                                        for (int i = 0; i < l; i++) {
                                            JSONObject data = array.optJSONObject(i);
                                            if (data != null) {
                                                AttMovegGrade attSexClass = new AttMovegGrade(data);
                                                list.add(attSexClass);
                                            }
                                        }
                                    }
                                    // The empty view follows the rebuilt size, so a missing array,
                                    // or one holding no objects, shows it.
                                    if (list.size() == 0) {
                                        findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.attendance_nodata).setVisibility(View.GONE);
                                    }
                                    attAdapter.notifyDataSetChanged();
                                    break;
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

    /**
     * Empties the shared list and notifies the adapter at once, so the view is not left with rows
     * whose data is gone.
     */
    private void RefreshList() {
        if (list != null) {
            list.clear();
            attAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a category code to its response array; unknown codes, including the 0 used on first
     * load and after filtering, fall back to absent_list. optJSONArray returns null when the key
     * is missing or not an array.
     */
    private JSONArray CheckState(JSONObject json, int state) {
        if (state == STATE_ABSENT) {
            return json.optJSONArray("absent_list");
        } else if (state == STATE_LATE) {
            return json.optJSONArray("late_list");
        } else if (state == SATTE_EARLY) {
            return json.optJSONArray("early_list");
        } else if (state == STATE_LEAVE) {
            return json.optJSONArray("leave_list");
        } else if (state == STATE_NOMAL) {
            return json.optJSONArray("normal_list");
        } else {
            return json.optJSONArray("absent_list");
        }
    }

    /**
     * Called after the selected flags change, so the selected number reads white and the others
     * black.
     */
    private void IfIsSelect() {
        ChangeTextColor(banner_number_1);
        ChangeTextColor(banner_number_2);
        ChangeTextColor(banner_number_3);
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
     * Missing count keys read as 0. Counts come with every res -1, 0 and 1 response, whichever
     * category is being listed.
     */
    private void getTestSituation(JSONObject json) {
        absent = json.optInt("absent_count");
        late = json.optInt("late_count");
        early = json.optInt("early_count");
        leave = json.optInt("leave_count");
        nomal = json.optInt("normal_count");
        showNumber(absent, late, early, leave, nomal);
    }

    /**
     * Banners in order: absent, late, early, leave, normal.
     */
    private void showNumber(int absent_number, int late_number, int early_number, int leave_number, int normal_number) {
        banner_number_1.setText(String.valueOf(absent_number));
        banner_number_2.setText(String.valueOf(late_number));
        banner_number_3.setText(String.valueOf(early_number));
        banner_number_4.setText(String.valueOf(leave_number));
        banner_number_5.setText(String.valueOf(normal_number));
    }

    /**
     * Reads the activity's list directly: each AttMovegGrade is a group showing its name and
     * count, and each entry of its own list is a child row with a name and count. Ids are plain
     * positions and not stable, since the list is replaced on every response.
     */
    class TeacherDailyAttAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return list.size();
        }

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

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            // Inflates the row once and caches its views in the holder tag; recycled rows reuse
            // the holder, so each bind sets the texts and arrow again.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_admin_statistics_item_group, parent, false);
                holder.subject = (TextView) convertView.findViewById(R.id.statistics_item_name);
                holder.arrow = (ImageView) convertView.findViewById(R.id.statistics_item_arrow);
                holder.getSubject_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                // person1 is hidden once at inflation; recycled rows keep it hidden.
                convertView.findViewById(R.id.person1).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.getSubject_number.setText(String.valueOf(list.get(groupPosition).count));
            holder.subject.setText(list.get(groupPosition).name);
            // The arrow image tracks the expanded state on every bind.
            if (isExpanded) {
                holder.arrow.setImageResource(R.drawable.next_unfold);
            } else {
                holder.arrow.setImageResource(R.drawable.nextinformation);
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
                holder.item_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                // person2 is hidden once when the child row is first inflated.
                convertView.findViewById(R.id.person2).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (SubItemHolder) convertView.getTag();
            }
            holder.teacher.setText(list.get(groupPosition).list.get(childPosition).name);
            holder.item_number.setText(String.valueOf(list.get(groupPosition).list.get(childPosition).count));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupHolder {
            private TextView subject, getSubject_number;
            private ImageView arrow;
        }

        class SubItemHolder {
            private TextView teacher, item_number;
        }
    }
}
