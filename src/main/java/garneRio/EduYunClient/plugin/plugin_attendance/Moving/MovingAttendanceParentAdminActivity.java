/*
 * Shows one student's attendance records for a single day. The user can step through days or pick
 * one, switch between children when the server allows it, unlock or pay for records, and add
 * remarks. getlistdate sends TCP request 21/39 and refills the shared list, which
 * MovingParentAdapter shows below a header row at position 0. The same call refills list_child,
 * which ShowChild turns into radio buttons whose ids point back into that list. Unread rows go
 * through getNoPower (21/22), which marks the row read, offers a points payment through requestPay
 * (21/23), or opens a points purchase page. Remark edits return through onActivityResult and are
 * merged into the matching row on the next bind.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveChild;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveHomePagePar;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMovingIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveParentDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarUserParam;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class MovingAttendanceParentAdminActivity extends BaseTitleActivity implements onCalendarListener, RadioGroup.OnCheckedChangeListener {
    private MovingParentAdapter movingParentAdapter;
    private TextView calendar, nodate;
    private HorizontalScrollView horizontalScrollView;
    private RadioGroup radioGroup;
    private ImageView left, right;
    private RecyclerView recyclerView;
    /**
     * The day currently shown. The arrows, the calendar panel and the date text all read and move
     * this one instance.
     */
    private Date date;
    /**
     * Last remark returned by the editor (request code 1). onBindViewHolder copies its remark into
     * the row whose id matches.
     */
    private AttMovingIntentData attMovingIntentData;
    private IdentityBean identityBean;
    /**
     * Rows for the shown day. Adapter position p shows list.get(p - 1), because position 0 is the
     * header.
     */
    private List<AttMoveHomePagePar> list = new ArrayList<>();
    /**
     * Children from the latest response that carried a children_list. A radio button with id k
     * stands for list_child.get(k - 1).
     */
    private List<AttMoveChild> list_child;
    /**
     * Limits for the arrow buttons, set in initview to 1 January 1900 and 1 January 2101 in the
     * default time zone.
     */
    private long mLowerTimeInMillis;
    private long mUpperTimeInMillis;
    private AttMoveParentDialog attMoveParentDialog;
    private CalendarPanl calendarPanl;
    private AttendacneStuIntentData mData;
    private String now_time;
    private MovingSelectDate mMove;
    /**
     * Time the activity was created. The arrows show any day after this one as empty, without
     * sending a request.
     */
    private Date now_date = new Date();
    private AttMoveChild mChild;
    /**
     * View types returned by getItemViewType: ITEM_HEAD for position 0 and ITEM_LIST for every
     * record row.
     */
    private int ITEM_HEAD = 1;
    private int ITEM_LIST = 2;
    /**
     * Values for getlistdate's selectWho. NUM_SHOWVIEW lets the response build the child selector;
     * NUM_NOTSHOWVIEW leaves the selector as it is. Only onCreate passes NUM_SHOWVIEW.
     */
    private int NUM_SHOWVIEW = 1;
    private int NUM_NOTSHOWVIEW = 2;
    /**
     * student_search_uid comes from the student_ids extra, and when nonzero it is the uid every
     * list request uses. Otherwise student_uids is used; it starts as the identity's uid_child and
     * then follows the radio selection.
     */
    private long student_uids, student_search_uid;
    /**
     * Uid sent with the latest list request. Zero means no student uid was known, and in that case
     * the first child in the response becomes the title source.
     */
    long stu_id = 0;
    /**
     * Only installs the default back action; updateTitle sets the middle title later.
     */
    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initview, which reads mMove to choose the starting date, and before
        // updateTitle, which reads identityBean and mData.
        getIntentData();
        setContentView(R.layout.activity_moving_attendance_praent);
        // Starts mChild as a fresh object so updateTitle reads its name, falling back to the
        // identity's names while that name is empty.
        mChild = new AttMoveChild();
        initview();
        // The first request passes NUM_SHOWVIEW so its children_list can build the child selector;
        // later requests keep the buttons already there.
        getlistdate(calendar.getText().toString(), NUM_SHOWVIEW);
        updateTitle();
    }

    /**
     * Sets the middle title according to the user type. Types 1 and 2 name the current child,
     * falling back to child_name and, for type 2 only, to the logged-in real name. Types 0 and 4
     * use a normal-course title for attendance type 9 or a moving-course title for type 4,
     * including the student_name extra when present. Other user types, and other attendance types
     * under 0 and 4, leave the title unchanged.
     */
    private void updateTitle() {
        // A missing IntentData extra shows a message and closes the activity instead of setting a
        // title.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // The student_name extra only affects the titles for user types 0 and 4.
        String student_name = getIntent().getStringExtra("student_name");
        switch (identityBean.user_type) {
            case 1:
            case 2:
                String title = mChild != null ? mChild.name : null;
                if (TextUtils.isEmpty(title)) {
                    if (identityBean.user_type == 1) {
                        title = identityBean.child_name;
                    } else {
                        title = identityBean.child_name;
                        if (TextUtils.isEmpty(title)) {
                            title = BaseData.getInstance(this).realName;
                        }
                    }
                }
                setTitleMiddle(getString(R.string.someone_course_att, title));
                break;
            case 0:
            case 4:
                if (mData.getAttendanceType() == 9) {
                    setTitleMiddle(TextUtils.isEmpty(student_name) ? getString(R.string.str_normal_course_att) : getString(R.string.someone_normal_course_att, student_name));
                } else if (mData.getAttendanceType() == 4) {
                    setTitleMiddle(TextUtils.isEmpty(student_name) ? getString(R.string.str_moving_course_att) : getString(R.string.someone_moving_course_att, student_name));
                }
                break;
        }
    }

    /**
     * Reads the stored identity and three extras. student_ids defaults to 0, which means no search
     * uid, so requests fall back to the identity's uid_child.
     */
    private void getIntentData() {
        identityBean = BaseData.getInstance(this).getIdentity();
        mData = (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
        mMove = (MovingSelectDate) getIntent().getSerializableExtra("Move");
        student_search_uid = getIntent().getLongExtra("student_ids", 0);
        student_uids = identityBean.uid_child;
    }

    private void initview() {
        calendar = findViewById(R.id.attendance_date_text);
        nodate = findViewById(R.id.attendance_nodata);
        left = findViewById(R.id.attendance_date_left);
        right = findViewById(R.id.attendance_date_right);
        recyclerView = findViewById(R.id.attendance_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        movingParentAdapter = new MovingParentAdapter();
        recyclerView.setAdapter(movingParentAdapter);
        horizontalScrollView = findViewById(R.id.attendance_student_layout);
        radioGroup = findViewById(R.id.attendance_student_group);
        // The activity itself is the click listener for the date text and both arrows;
        // onUnDoubleClick tells them apart by view id.
        calendar.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        // date is the value the arrows and picker move. It starts at the date taken from mMove
        // when one is given, otherwise at the current time.
        date = new Date(System.currentTimeMillis());
        if (mMove != null && mMove.mDate != null) {
            date.setTime(mMove.mDate.getTime());
            now_time = MyDateUtils.formatDate(mMove.mDate);
        } else {
            now_time = MyDateUtils.formatDate(date);
        }
        calendar.setText(now_time);
        // This local Calendar hides the calendar TextView field until the end of the method.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2101, 0, 1, 0, 0, 0);
        mUpperTimeInMillis = calendar.getTimeInMillis();
        calendar.set(1900, 0, 1, 0, 0, 0);
        mLowerTimeInMillis = calendar.getTimeInMillis();

    }

    /**
     * The arrows move date by one day, 86,400,000 ms (this fits in an int), and refuse to go past
     * the limits set in initview. The date text opens the calendar panel.
     */
    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.attendance_date_left:
                long L_time = date.getTime() - 24 * 3600 * 1000;
                if (L_time < mLowerTimeInMillis) {
                    showMessage(R.string.tips_out_of_date_selection);
                    return;
                }
                date.setTime(L_time);
                calendar.setText(MyDateUtils.formatDate(date));
                // Dividing both times by one day's length counts whole days since the epoch in
                // UTC. For example, if now_date falls on day 10000 and date moves to day 10001,
                // the later day is cleared to the empty view and no request is sent.
                if (date.getTime() / (24 * 3600 * 1000) <= now_date.getTime() / (24 * 3600 * 1000)) {
                    getlistdate(calendar.getText().toString(), NUM_NOTSHOWVIEW);
                } else {
                    // For a future day the list is emptied and the empty view replaces the list
                    // without asking the server.
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    movingParentAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.attendance_date_right:
                long R_time = date.getTime() + 24 * 3600 * 1000;
                if (R_time > mUpperTimeInMillis) {
                    showMessage(R.string.tips_out_of_date_selection);
                    return;
                }
                date.setTime(R_time);
                calendar.setText(MyDateUtils.formatDate(date));
                if (date.getTime() / (24 * 3600 * 1000) <= now_date.getTime() / (24 * 3600 * 1000)) {
                    getlistdate(calendar.getText().toString(), NUM_NOTSHOWVIEW);
                } else {
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    movingParentAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.attendance_date_text:
                // The panel is built once and reused. Its listener and attendance type are set
                // only at creation, while the user parameter is refreshed on every opening.
                if (calendarPanl == null) {
                    calendarPanl = new CalendarPanl(this);
                    calendarPanl.setOnCalendarListener(this);
                    calendarPanl.setAttendanceType(mData.getAttendanceType());
                }
                calendarPanl.setUserParam(new CalendarUserParam(student_search_uid));
                // Opens the panel on the day currently shown.
                calendarPanl.show(date.getTime());
                break;
        }

    }

    /**
     * Requests any day picked in the panel directly, without the future-day test the arrows apply.
     */
    @Override
    public void onCalendarClick(long time) {
        date.setTime(time);
        calendar.setText(MyDateUtils.formatDate(date));
        getlistdate(calendar.getText().toString(), NUM_NOTSHOWVIEW);
        movingParentAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a header at position 0 and one row per list entry, so row data sits one index lower
     * than its adapter position.
     */
    private class MovingParentAdapter extends RecyclerView.Adapter<MovingParentItem> {
        /**
         * Both view types inflate the same layout. Record rows hide its four line views, while the
         * header keeps them.
         */
        @NonNull
        @Override
        public MovingParentItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_HEAD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_parent_head, parent, false);
                return new MovingParentItem(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_parent_head, parent, false);
                MovingParentItem item = new MovingParentItem(view);
                item.view1.setVisibility(View.GONE);
                item.view2.setVisibility(View.GONE);
                item.view3.setVisibility(View.GONE);
                item.view4.setVisibility(View.GONE);
                return item;
            }
        }

        /**
         * Fills record rows from list and applies any remark returned by the editor. The picture
         * listener opens a dialog for the record at the bind-time position minus one.
         */
        @Override
        public void onBindViewHolder(@NonNull MovingParentItem holder, int position) {
            // The header row at position 0 binds no record data.
            if (position > 0) {
                AttMoveHomePagePar mData = list.get(position - 1);
                holder.setItemData(mData);
                // When the ids match, a remark returned by the editor replaces the row's stored
                // remark, so later binds and the next edit start from it. The activity result
                // carrying that remark is set only when the matching row is the last one, that is,
                // when position equals list.size().
                if (attMovingIntentData != null)
                    if (list.get(position - 1).id == attMovingIntentData.getId()) {
                        list.get(position - 1).remark = attMovingIntentData.getRemark();
                        holder.item_remark_pic.setText(attMovingIntentData.getRemark());
                        holder.item_remark_pic.setVisibility(View.VISIBLE);
                        if (position == list.size()) {
                            Intent intent = new Intent();
                            intent.putExtra("IntentData", attMovingIntentData);
                            setResult(RESULT_OK, intent);
                        }
                    }
            }
            holder.item_studentpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attMoveParentDialog = new AttMoveParentDialog(MovingAttendanceParentAdminActivity.this);
                    attMoveParentDialog.show();
                    attMoveParentDialog.setPic(list.get(position - 1));
                }
            });
        }

        /**
         * Adds one item for the header, so an empty list still shows the header row.
         */
        @Override
        public int getItemCount() {
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_HEAD;
            }
            return ITEM_LIST;
        }
    }

    /**
     * Holds the views of item_moving_parent_head. Header rows and record rows share these fields,
     * and holders are reused between rows.
     */
    private class MovingParentItem extends RecyclerView.ViewHolder {
        private TextView item_remark_pic, item_name, item_time, item_state, item_remark, item_pic;
        private View view1, view2, view3, view4;
        private ImageView item_studentpic;

        public MovingParentItem(@NonNull View itemView) {
            super(itemView);
            item_remark_pic = itemView.findViewById(R.id.item_remark_pic);
            item_name = itemView.findViewById(R.id.item_name);
            item_time = itemView.findViewById(R.id.item_time);
            item_state = itemView.findViewById(R.id.item_state);
            item_remark = itemView.findViewById(R.id.item_remark);
            item_pic = itemView.findViewById(R.id.item_pic);
            item_studentpic = itemView.findViewById(R.id.student_pic);
            view1 = itemView.findViewById(R.id.view_line1);
            view2 = itemView.findViewById(R.id.view_line2);
            view3 = itemView.findViewById(R.id.view_line3);
            view4 = itemView.findViewById(R.id.view_line4);
        }

        private void setItemData(AttMoveHomePagePar mData) {
            String str = mData.att_name;
            // att_name must contain at least one '|'. The first two parts are shown on two lines,
            // so "A|B" shows "A" above "B"; with no '|', arry[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] arry = str.split("\\|");
            for (int i = 0; i < 1 + 1; i++) {
                item_name.setText(arry[0] + "\n" + arry[1]);
            }
            // Every '|' in swing_time becomes a line break.
            item_time.setText(mData.swing_time.replace("|", "\n"));
            // Unread rows show an orange "check" label that unlocks the record through getNoPower.
            // Read rows clear that listener, because holders are reused, and show the result
            // through setRead.
            if (mData.is_read == 0) {
                item_state.setTextColor(Color.parseColor("#FF8000"));
                item_state.setText(R.string.str_check);
                item_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getNoPower(mData, item_state);
                    }
                });
            } else {
                item_state.setOnClickListener(null);
                setRead(mData, item_state);
            }
            // The plain remark view stays hidden. The remark text goes into item_remark_pic, which
            // also opens the editor with request code 1; onActivityResult handles the reply.
            item_remark.setVisibility(View.GONE);
            item_remark_pic.setVisibility(View.VISIBLE);
            item_remark_pic.setText(mData.remark);
            item_remark_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MovingAttendanceParentAdminActivity.this, MovingWritMassageActivity.class);
                    // Sends the activity's attendance type, this record's id and the remark text
                    // now shown, which may already include an edit applied in onBindViewHolder.
                    intent.putExtra("IntentData", new AttMovingIntentData(MovingAttendanceParentAdminActivity.this.mData.getAttendanceType(), mData.id, item_remark_pic.getText().toString()));
                    startActivityForResult(intent, 1);
                }
            });
            // An empty img hides the student picture and any other value shows it. item_pic is
            // hidden in both cases.
            if (mData.img.equals("")) {
                item_pic.setVisibility(View.GONE);
                item_studentpic.setVisibility(View.GONE);
            } else {
                item_pic.setVisibility(View.GONE);
                item_studentpic.setVisibility(View.VISIBLE);
            }
            // is_compatible 1 puts the overlap icon at the start of the name and 0 removes it. Any
            // other value keeps whatever icon a reused holder already had.
            if (mData.is_compatible == 1) {
                item_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.overlap), null, null, null);
            } else if (mData.is_compatible == 0) {
                item_name.setCompoundDrawables(null, null, null, null);
            }
            // Name, remark and time are always gray here. Only the state label can turn red,
            // through setRead.
            SetTextColor(0, item_name);
            SetTextColor(0, item_remark);
            SetTextColor(0, item_time);
        }
    }

    /**
     * attType 0 gives gray (#787878) and every other value gives red (#FF0000). setRead passes
     * att_result, so only a normal result stays gray.
     */
    private void SetTextColor(int attType, TextView name) {
        if (attType == 0) {
            name.setTextColor(Color.parseColor("#787878"));
        } else {
            name.setTextColor(Color.parseColor("#FF0000"));
        }
    }

    /**
     * Always writes the date key, using an empty string when now_time is null or empty. The try
     * only guards put, which is declared to throw JSONException.
     */
    private void updateTime(JSONObject jsobj, String now_time) {
        try {
            if (TextUtils.isEmpty(now_time)) {
                jsobj.put("date", "");
            } else {
                jsobj.put("date", now_time);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the records for one student on one day (TCP 21/39) and rebuilds list. On the
     * NUM_SHOWVIEW call it also builds the child selector. now_time is the text of the date view.
     */
    private void getlistdate(String now_time, int selectWho) {
        JSONObject object = new JSONObject();
        try {
            showLoad();
            object.put("user_type", identityBean.user_type);
            object.put("class_id", identityBean.class_id);
            object.put("school_id", identityBean.school_id);
            // A search uid from the intent takes precedence over the selected child. While it is
            // nonzero, changing the radio selection does not change the uid sent.
            if (student_search_uid != 0) {
                stu_id = student_search_uid;
            } else {
                stu_id = student_uids;
            }
            object.put("student_uid", stu_id);
            updateTime(object, now_time);
            // Attendance type 9 asks with select_type 3; every other type uses 0.
            if (mData.getAttendanceType() == 9) {
                object.put("select_type", 3);
            } else {
                object.put("select_type", 0);
            }
            mHostInterface.startTcp(this, 21, 39, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        dismissLoad();
                        // The list is emptied before parsing. So a res other than 1, or a res of 1
                        // without a list array, leaves only the header row.
                        list.clear();
                        movingParentAdapter.notifyDataSetChanged();
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            String reason = object.optString("reason");
                            JSONArray jsonArray = object.optJSONArray("children_list");
                            if (jsonArray != null) {
                                // children_list replaces list_child only when the array is
                                // present. Otherwise the previous children stay in use for
                                // onCheckedChanged.
                                list_child = new ArrayList<>();
                                int len = jsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jb = jsonArray.optJSONObject(i);
                                    AttMoveChild child = new AttMoveChild(jb);
                                    list_child.add(child);
                                }
                                if (list_child.size() > 0) {
                                    // When no uid was sent, the first child in the response
                                    // decides the title.
                                    if (stu_id == 0) {
                                        mChild = list_child.get(0);
                                        updateTitle();
                                    }
                                }
                                // Only the NUM_SHOWVIEW call builds the radio group. Later
                                // requests keep the existing buttons and their checked state.
                                if (selectWho == NUM_SHOWVIEW) {
                                    childCanChoose(object.optInt("choice_children"));
                                }
                            }
                            // res -1 shows the empty view with only the header left in the
                            // adapter. res 0 shows the server's reason and leaves the views'
                            // visibility as it was. res 1 fills the list.
                            int res = object.optInt("res");
                            switch (res) {
                                case -1:
                                    nodate.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    movingParentAdapter.notifyDataSetChanged();
                                    break;
                                case 0:
                                    showMessage(reason);
                                    break;
                                case 1:
                                    nodate.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    JSONArray js = object.optJSONArray("list");
                                    if (js != null) {
                                        int len = js.length();
                                        for (int i = 0; i < len; i++) {
                                            JSONObject j = js.optJSONObject(i);
                                            list.add(new AttMoveHomePagePar(j));
                                        }
                                        movingParentAdapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed request keeps the previous rows and shows the transport's
                        // message.
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only value 1 shows the scroll view and fills the radio group.
     */
    private int childCanChoose(int school) {
        // Any value other than 1 hides the selector and removes its buttons; this includes 0,
        // which is what optInt gives when choice_children is missing. The returned 1 or 0 follows
        // the same choice.
        switch (school) {
            case 1:
                horizontalScrollView.setVisibility(View.VISIBLE);
                ShowChild();
                return 1;
            default:
                horizontalScrollView.setVisibility(View.GONE);
                radioGroup.removeAllViews();
                return 0;
        }
    }

    /**
     * Builds one radio button per child, sized from the screen width. The usable width (screen
     * minus both side paddings) is split into 10.75 units. A button is 2.25 units wide, gaps are 1
     * unit (0.6 when there are more than three children), bottom padding is 0.18 and text is 0.45.
     * On a 1080 px screen with 30 px padding, a unit is 94.88 px. That gives 213 px buttons, 94 px
     * gaps (56 px), 17 px padding and 42.7 px text.
     */
    private void ShowChild() {
        int childNum = list_child.size();
        radioGroup.removeAllViews();
        Resources resource = getResources();
        ColorStateList colors = resource.getColorStateList(R.color.attendance_student_label_text_color);
        float padding = resource.getDimension(R.dimen.attendance_activity_padding_left_right);
        int width = ScreenlUtil.getScreenWidth(this);
        float view_width = ((width - padding * 2) / 10.75f);
        int radiobutton_width = (int) (view_width * 2.25f);
        int space = (int) view_width;
        if (childNum > 3) {
            space = (int) (view_width * 0.6f);
        }
        int margin_bottom = (int) (view_width * 0.18f);
        float text_size = view_width * 0.45f;
        int checkItem = 0;
        // The scroll view is one unit high and uses the gap as its left and right margins.
        LinearLayout.LayoutParams horizontalScrollViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) view_width);
        horizontalScrollViewLayoutParams.setMargins(space, 0, space, 0);
        horizontalScrollView.setLayoutParams(horizontalScrollViewLayoutParams);
        for (int i = 0; i < childNum; i++) {
            // Ids start at 1, so a button's id minus one is its index in list_child;
            // onCheckedChanged relies on this.
            RadioButton radioButton = getRadioButton(i + 1, radiobutton_width, text_size, colors);
            radioButton.setPadding(0, 0, 0, margin_bottom);
            // Only buttons after the first get a left gap. The cast holds because getRadioButton
            // set RadioGroup.LayoutParams on every button.
            if (i != 0) {
                RadioGroup.LayoutParams radioButtonLayoutParams = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
                radioButtonLayoutParams.setMargins(space, 0, 0, 0);
            }
            AttMoveChild child = list_child.get(i);
            radioButton.setText(child.name);
            radioGroup.addView(radioButton);
            // The child whose uid equals student_uids starts checked. With no match, the first
            // child is checked.
            if (student_uids == child.student_uid) {
                checkItem = i;
            }
        }
        RadioButton childAt = (RadioButton) radioGroup.getChildAt(checkItem);
        childAt.setChecked(true);
        // The listener is attached after the first button is checked. So building the selector
        // does not call onCheckedChanged and start a second request.
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Maps a button id back to list_child (id k is index k - 1) and ignores ids outside 1 to
     * count. It then updates the title, stores the child's uid in student_uids and reloads the
     * shown day without rebuilding the selector.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        final int count = list_child.size();
        if (checkedId <= 0 || checkedId > count) {
            return;
        }
        int index = checkedId - 1;
        if (index >= 0 && index < count) {
            mChild = list_child.get(index);
            updateTitle();
        }
        student_uids = list_child.get(index).student_uid;
        getlistdate(calendar.getText().toString(), NUM_NOTSHOWVIEW);
    }

    /**
     * Creates a button that is not yet in a group. It gets the given id, width and pixel text
     * size, the full parent height, the label background and no radio circle.
     */
    private RadioButton getRadioButton(int id, int width, float text_size, ColorStateList colors) {
        RadioButton radioButton = new RadioButton(this);
        radioButton.setId(id);
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        radioButton.setBackgroundResource(R.drawable.selector_attendance_student_label_background);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setMaxLines(1);
        radioButton.setTextColor(colors);
        // On API 19 and below, the circle is removed by clearing the field through reflection. If
        // that fails, the error is printed and the circle stays. Later versions use
        // setButtonDrawable(null).
        if (android.os.Build.VERSION.SDK_INT <= 19) {
            try {
                Field mButtonDrawable = radioButton.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                mButtonDrawable.setAccessible(true);
                mButtonDrawable.set(radioButton, null);//利用反射拿到RadioButton中的属性mButtonDrawable,然后置为空,从而去边框
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            radioButton.setButtonDrawable(null);
        }
        return radioButton;
    }

    /**
     * Handles only request code 1, the remark editor, and only with RESULT_OK and non-null data.
     * The returned remark is stored, and a full rebind lets onBindViewHolder apply it to the row
     * with the same id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    attMovingIntentData = (AttMovingIntentData) data.getSerializableExtra("IntentData");
                    movingParentAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Asks the server (TCP 21/22) whether the record can be unlocked. Attendance type 4 is sent as
     * 4 and type 9 as 3; any other type sends no attendance_type. A failed request is ignored
     * without a message.
     */
    private void getNoPower(final AttMoveHomePagePar mData, final TextView item_state) {
        final JSONObject object = new JSONObject();
        try {
            object.put("mes_get_id", 0);
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("uid_child", identityBean.uid_child);
            object.put("class_id", identityBean.class_id);
            object.put("user_type", identityBean.user_type);
            object.put("id", mData.id);
            int attendanceType = MovingAttendanceParentAdminActivity.this.mData.getAttendanceType();
            switch (attendanceType) {
                case 4:
                    object.put("attendance_type", 4);
                    break;
                case 9:
                    object.put("attendance_type", 3);
                    break;
            }
            mHostInterface.startTcp(this, 21, 22, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            final JSONObject object = new JSONObject(result.getContent());
                            final int mes_get_id = object.optInt("mes_get_id");
                            int res = object.optInt("res");
                            // res 0 unlocks the record at once, 2 means too few points, 3 depends
                            // on res_user_pay_type, and 4 and 5 show dialogs. Any other value does
                            // nothing.
                            switch (res) {
                                case 0:
                                    setRead(mData, item_state);
                                    break;
                                case 2:
                                    final String url = object.optString("url");
                                    scoreNotEnough(url);
                                    break;
                                case 3:
                                    //积分付费
                                    final Double pay_score;
                                    // When res_user_pay_type is missing it defaults to 3, which
                                    // matches no case below, so nothing happens.
                                    int res_user_pay_type = object.optInt("res_user_pay_type", 3);
                                    //0 免费，2 需要支付
                                    switch (res_user_pay_type) {
                                        case 0:
                                            setRead(mData, item_state);
                                            break;
                                        case 1:
                                            CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage(getString(R.string.tips_no_class_service)).showclose();
                                            break;
                                        case 2:
                                            // The price is read only in the paid case. After the
                                            // user confirms, mes_get_id from this response goes to
                                            // requestPay as original_id.
                                            pay_score = object.optDouble("res_pay_score");
                                            CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage(getString(R.string.tips_pay_points_check_n)).setConfirm(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    requestPay(mData, item_state, mes_get_id, pay_score);
                                                }
                                            }).showconfirm();
                                            break;
                                    }
                                    break;
                                case 4:
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage(getString(R.string.tips_miss_param)).showclose();
                                    break;
                                case 5:
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage(getString(R.string.tips_msg_has_del)).showclose();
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
     * Marks the model read so a later bind takes the read branch, colors the label by att_result,
     * and sets its text for results 0, 1, 3 and 4. Any other result keeps the label's previous
     * text, now shown in red.
     */
    private void setRead(AttMoveHomePagePar mData, TextView item_state) {
        mData.is_read = 1;
        SetTextColor(mData.att_result, item_state);
        switch (mData.att_result) {
            case 0:
                item_state.setText(R.string.att_str_normal);
                break;
            case 1:
                item_state.setText(R.string.att_str_late);
                break;
            case 3:
                item_state.setText(R.string.att_str_leave);
                break;
            case 4:
                item_state.setText(R.string.att_str_miss_card);
                break;
        }
    }

    private void scoreNotEnough(String url) {
        showMessage(R.string.points_not_enough);
        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
            ActivityWebIntentData webIntentData = new ActivityWebIntentData();
            webIntentData.url = "file:///android_asset" + url;
            webIntentData.title = getString(R.string.purchase_points);
            WebViewActivity.webActivity(MovingAttendanceParentAdminActivity.this, webIntentData);
        }
    }

    /**
     * Spends points for one record (TCP 21/23) using the startTcp overload without the context
     * argument. The attendance type is mapped as in getNoPower, and a transport failure shows the
     * result content.
     */
    private void requestPay(final AttMoveHomePagePar mData, final TextView item_state, int mes_get_id, Double pay_score) {
        final JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("uid_child", identityBean.uid_child);
            object.put("class_id", identityBean.class_id);
            object.put("pay_score", pay_score);
            object.put("original_id", mes_get_id);
            object.put("user_type", identityBean.user_type);
            int attendanceType = MovingAttendanceParentAdminActivity.this.mData.getAttendanceType();
            switch (attendanceType) {
                case 4:
                    object.put("attendance_type", 4);
                    break;
                case 9:
                    object.put("attendance_type", 3);
                    break;
            }
            mHostInterface.startTcp(21, 23, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            final JSONObject object = new JSONObject(result.getContent());
                            final int res = object.optInt("res");
                            // res 1 is the only success and marks the row read. res 2 leads to the
                            // purchase page. res 0 shows the fail dialog, and any other code shows
                            // it with the code appended: res 7 shows the fail text followed by 7.
                            switch (res) {
                                case 0:
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage(getString(R.string.pay_fail)).showclose();
                                    break;
                                case 1:
                                    showMessage(R.string.pay_success);
                                    setRead(mData, item_state);
                                    break;
                                case 2:
                                    final String url = object.optString("url");
                                    scoreNotEnough(url);
                                    break;
                                default:
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage(getString(R.string.pay_fail) + res).showclose();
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
}
