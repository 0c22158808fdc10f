/*
 * Shows one student's attendance entries for a single day and lets the user step through days,
 * pick a date from a calendar panel, switch between children, view recent raw records, edit
 * remarks and pay points to unlock an entry. The student comes from the intent, from a push
 * payload, from the logged-in identity, or from a children request. Each day's list is fetched
 * over TCP into an LRU cache keyed by formatted date and student uid. The cached list is shown at
 * once and replaced when the matching reply arrives. Replies are matched to their request through
 * an extra object carried on the TCP call, because the selected day and student can change while a
 * request is in flight.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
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
import garneRio.EduYunClient.databinding.ViewAttendanceStudentItemBinding;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendacneRemarkActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttOriginalLogBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttStudentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.StudentAttItemBean;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarUserParam;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttendancePhotoDialog;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class AttendanceStudentActivity extends BaseTitleActivity implements onCalendarListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Payload values passed to notifyItemChanged so the adapter rebinds only the remark text or
     * only the state column of a row, instead of calling setData again.
     */
    private final static int UPDATE_REMAEK = 1;       //更新备注
    private final static int UPDATE_STATE = 2;       //更新状态
    /**
     * Attendance type, selected student, preselected child uid and optional start time for the
     * screen; built from the push payload when the intent carries none.
     */
    private AttendacneStuIntentData mData;
    private IdentityBean mIdentity;
    /**
     * True whenever the intent data holds a student, including the push path, which always sets
     * one; disables the tap-to-unlock flow in the rows.
     */
    private boolean isTeacher;//教师端
    private AttStudentBean mStu;
    /**
     * Becomes true once the student to show is settled; while false and no student was passed,
     * updateDateAttendance asks for the children instead of loading attendance.
     */
    private boolean studentInit = false;
    private HorizontalScrollView mScroll;
    private RadioGroup mGroup;
    /**
     * Upper and lower bounds for stepping by one day with the arrows; set once in onCreate.
     */
    private long mUpperTimeInMillis;
    private long mLowerTimeInMillis;
    /**
     * Mutated in place with setTime rather than replaced; all date text, cache keys and requests
     * read the current day from it.
     */
    private final Date mSelectedDate = new Date();
    private TextView dateText;
    private CalendarPanl calendarPanl;
    private TextView mLionText;
    private View mListHeader;
    private AttendanceAdapter mAdapter;
    /**
     * Backing list of the adapter; updateList syncs it to whatever list is being shown.
     */
    private final List<StudentAttItemBean> stuAttendanceBeans = new ArrayList<>();
    /**
     * Shared empty list; passing it rather than null makes updateList show the no-data text.
     */
    private final List<StudentAttItemBean> emptyBeans = new ArrayList<>();
    /**
     * Holds up to 100 day lists, keyed by getCacheKey of the day and student uid.
     */
    private final LruCache<String, List<StudentAttItemBean>> mCache = new LruCache<>(100);
    private int color_normal, color_unnormal, color_check;
    private NearRecordPanel recordPanl;
    private AttendancePhotoDialog photoDialog;
    /**
     * Children returned by requestChildren, in server order; the radio button with id i+1 stands
     * for entry i.
     */
    private final List<AttStudentBean> students = new ArrayList<>();
    /**
     * True while a children request is pending, so repeated date changes do not start a second
     * one.
     */
    private boolean requestChildren = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Normal entry point: the caller passes a serializable AttendacneStuIntentData under
        // IntentData.
        mData = (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            PushInfoEntity pushData = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
            if (pushData == null) {
                showMessage("data null");
                finish();
                return;
            } else {
                // Push path: the identity and student are built from the push, and the screen
                // closes with a message if neither extra is present.
                mIdentity = new IdentityBean(pushData);
                mStu = new AttStudentBean();
                mStu.class_id = pushData.classID;
                mStu.uid = pushData.uid_child;
                // A push msgType of 26 selects attendance type 1; any other msgType selects type
                // 2. The start time is 0, so today stays selected.
                if (pushData.msgType == 26) {
                    mData = new AttendacneStuIntentData(1, mStu, 0);
                } else {
                    mData = new AttendacneStuIntentData(2, mStu, 0);
                }
            }
        } else {
            mIdentity = BaseData.getInstance(this).getIdentity();
            // A select uid of 0 means none was given, so the identity's uid_child becomes the
            // child to preselect in the tab row.
            if (mData.getSelectUid() == 0) {
                mData.setSelectUid(mIdentity.uid_child);
            }
        }
        isTeacher = mData.getStudent() == null ? false : true;
        setContentView(R.layout.activity_attendance_student);

        // One Calendar is reused for both bounds: 1 January 2101 and 1 January 1900, both at
        // midnight. The arrow handlers refuse any step that would go past them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2101, 0, 1, 0, 0, 0);
        mUpperTimeInMillis = calendar.getTimeInMillis();
        calendar.set(1900, 0, 1, 0, 0, 0);
        mLowerTimeInMillis = calendar.getTimeInMillis();
        // initLayout needs mData and mIdentity in place, and it may start the children request,
        // before the first title, date text and attendance load.
        initLayout();
        updateTitle();
        updateDateText();
        updateDateAttendance();
    }

    /**
     * Colors are read once here and reused by every row holder's setStateColor.
     */
    private void initLayout() {
        Resources res = getResources();
        color_normal = res.getColor(R.color.common_text_black_color);
        color_unnormal = res.getColor(R.color.attendance_calendar_day_flag_color);
        color_check = res.getColor(R.color.app_common_color);
        mScroll = findViewById(R.id.attendance_student_layout);
        mGroup = findViewById(R.id.attendance_student_group);
        mGroup.setOnCheckedChangeListener(this);
        // The activity itself is the click listener for the two arrows and the date text; the
        // clicks are handled in onUnDoubleClick.
        findViewById(R.id.attendance_date_left).setOnClickListener(this);
        dateText = findViewById(R.id.attendance_date_text);
        dateText.setOnClickListener(this);
        findViewById(R.id.attendance_date_rifht).setOnClickListener(this);

        RecyclerView mRecycle = findViewById(R.id.attendance_recycleview);
        mRecycle.setHasFixedSize(false);
        mRecycle.setLayoutManager(new LinearLayoutManager(this));
        // Lets the pool for view type 0, the only row type, keep up to 12 spare rows.
        mRecycle.getRecycledViewPool().setMaxRecycledViews(0, 12);
        mAdapter = new AttendanceAdapter();
        mRecycle.setAdapter(mAdapter);
        mRecycle.setItemAnimator(new MDefaultItemAnimator());
        mListHeader = findViewById(R.id.attendance_list_header);
        mLionText = findViewById(R.id.attendance_nodata);
        initDataLayout();
    }

    /**
     * Picks the student source. A passed student is used directly, with its date if one was given.
     * A user_type of 2 shows the logged-in user as the student. Any other user must load their
     * children first, and mStu stays null until that reply arrives.
     */
    private void initDataLayout() {
        mStu = mData.getStudent();
        updateTitle();
        mScroll.setVisibility(View.GONE);
        if (mStu == null) {
            if (mIdentity.user_type == 2) {
                studentInit = true;
                mStu = new AttStudentBean();
                mStu.class_id = mIdentity.class_id;
                mStu.uid = mIdentity.uid;
                mStu.show_name = BaseData.getInstance(this).realName;
            } else {
                studentInit = false;
                requestChildren();
            }
        } else {
            studentInit = true;
            // A date time of 0 means none was passed, so mSelectedDate keeps the current time.
            if (mData.getDateTime() != 0) {//有传递时间参数的时候要使用传递的时间
                mSelectedDate.setTime(mData.getDateTime());
            }
        }
        // The recent-record button on the right is enabled only when a student is already known.
        checkRight();
    }

    /**
     * Without a student name the generic title for the attendance type is used; with one, the name
     * is formatted into it. Types other than 1 and 2 leave the title unchanged.
     */
    private void updateTitle() {
        if (mStu == null || TextUtils.isEmpty(mStu.show_name)) {
            switch (mData.getAttendanceType()) {
                case 1:
                    setTitleMiddle(R.string.student_daily_att);
                    break;
                case 2:
                    setTitleMiddle(R.string.student_dorm_att);
                    break;
            }
        } else {
            switch (mData.getAttendanceType()) {
                case 1:
                    setTitleMiddle(getString(R.string.someone_daily_att, mStu.show_name));
                    break;
                case 2:
                    setTitleMiddle(getString(R.string.someone_dorm_att, mStu.show_name));
                    break;
            }
        }
    }

    /**
     * Fetches the logged-in user's children with a TCP request and hands them to initStudentData.
     * A JSON error shows an empty list. A failed result shows the server's message, and the
     * loading indicator is dismissed in both cases.
     */
    private void requestChildren() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", mIdentity.uid);
            object.put("class_id", mIdentity.class_id);
            showLoad();
            requestChildren = true;
            mHostInterface.startTcp(this, 21, 25, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The flag is cleared first, on every outcome, so a later date change can
                    // retry.
                    requestChildren = false;
                    if (result.isSuccessed()) {
                        try {
                            students.clear();
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray array = object.optJSONArray("list");
                            for (int i = 0; array != null && i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                AttStudentBean stu = new AttStudentBean();
                                stu.uid = item.optLong("uid_child");
                                stu.class_id = item.optInt("class_id");
                                // JSON nulls are skipped so card_num and show_name keep their
                                // defaults instead of being set from a null value.
                                if (!item.isNull("card_num")) {
                                    stu.card_num = item.optString("card_num");
                                }
                                if (!item.isNull("name")) {
                                    stu.show_name = item.optString("name");
                                }
                                students.add(stu);
                            }
                            initStudentData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoad();
                            updateList(emptyBeans);
                        }
                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero children shows the empty list and hides the tabs. One child is selected directly and
     * loaded, with no tab row. Two or more get a row of radio buttons, and checking the
     * preselected one fires onCheckedChanged, which sets mStu and loads that child's day.
     */
    private void initStudentData() {
        studentInit = true;
        int count = students.size();
        if (count == 0) {
            dismissLoad();
            mScroll.setVisibility(View.GONE);
            updateList(emptyBeans);
            return;
        } else if (count == 1) {//只有一个子女
            mStu = students.get(0);
            updateTitle();
            updateDateAttendance();
        } else {
            mScroll.setVisibility(View.VISIBLE);
            mGroup.removeAllViews();
            Resources res = getResources();
            ColorStateList colorList = res.getColorStateList(R.color.attendance_student_label_text_color);
            float padding = res.getDimension(R.dimen.attendance_activity_padding_left_right);
            // All sizes derive from one unit, a tenth and a bit of the usable width. Example:
            // width 1080 px and padding 40 px give (1080−80)/10.75 ≈ 93.0, so each button is 209
            // px wide and 93 px high, with 41.9 px text and 16 px bottom padding. The gap is 93
            // px, or 55 px when there are more than three children.
            float itemNormalsize = (ScreenlUtil.getScreenWidth(this) - padding * 2) / 10.75f;
            float checkedItemSize = 2.25f * itemNormalsize;
            int normalItemH = (int) itemNormalsize;
            int separation = normalItemH;
            if (count > 3) {
                separation = (int) (0.6f * itemNormalsize);
            }
            int textBottomPadding = (int) (0.18f * itemNormalsize);
            float textSize = 0.45f * itemNormalsize;
            //调整布局
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, normalItemH);
            scrollParams.setMargins(separation, 0, separation, 0);
            mScroll.setLayoutParams(scrollParams);
            int setPosition = 0;
            //添加radioButton
            for (int i = 0; i < count; i++) {
                // Ids start at 1, not 0, and onCheckedChanged subtracts 1 to get back the index
                // into students.
                RadioButton mradioButton = getRadioButton(i + 1, (int) checkedItemSize, textSize, colorList);
                mradioButton.setPadding(0, 0, 0, textBottomPadding);
                if (i != 0) {
                    RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) mradioButton.getLayoutParams();
                    params.setMargins(separation, 0, 0, 0);
                }
                AttStudentBean item = students.get(i);
                mradioButton.setText(item.show_name);
                mGroup.addView(mradioButton);
                // Preselects the child whose uid equals the select uid; with no match, the first
                // child stays selected.
                if (mData != null) {
                    if (item.uid == mData.getSelectUid()) {
                        setPosition = i;
                    }
                }
            }
            RadioButton mradioButton = (RadioButton) mGroup.getChildAt(setPosition);
            // Checking the button in the group invokes the group's OnCheckedChangeListener, which
            // is this activity.
            mradioButton.setChecked(true);
        }
        // Posted so the right button is updated after the current layout pass, by which time the
        // checked change has set mStu.
        mGroup.post(new Runnable() {
            @Override
            public void run() {
                checkRight();
            }
        });
    }

    /**
     * Builds a label-style radio button of the given width and the full group height, with the
     * round indicator removed so only the selector background and text show.
     */
    private RadioButton getRadioButton(int id, int wh, float textSize, ColorStateList colorList) {
        RadioButton mRadioButton = new RadioButton(this);
        mRadioButton.setId(id);
        mRadioButton.setLayoutParams(new RadioGroup.LayoutParams(wh, ViewGroup.LayoutParams.MATCH_PARENT));
        mRadioButton.setBackgroundResource(R.drawable.selector_attendance_student_label_background);
        mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mRadioButton.setGravity(Gravity.CENTER);
        mRadioButton.setMaxLines(1);
        mRadioButton.setTextColor(colorList);
        // On API 19 and below the indicator is cleared by setting CompoundButton's private
        // mButtonDrawable field through reflection. If that fails, the error is only logged and
        // the indicator stays.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                Field field = mRadioButton.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                field.setAccessible(true);
                field.set(mRadioButton, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mRadioButton.setButtonDrawable(null);
        }
        return mRadioButton;
    }

    private void updateDateText() {
        dateText.setText(MyDateUtils.formatDate(mSelectedDate));
    }

    /**
     * Loads the selected day. It returns early, requesting children at most once at a time, until
     * the student is known. A day at least 24 hours past now shows an empty list without a
     * request. Otherwise the cached list, or null when nothing is cached, is shown at once while a
     * fresh request runs.
     */
    private void updateDateAttendance() {
        if (mData.getStudent() == null && !studentInit) {//子女没获取到
            if (!requestChildren) requestChildren();
            return;
        }
        if (mSelectedDate.getTime() >= System.currentTimeMillis() + 86400000) {//选择的时间超过当前时间
            updateList(emptyBeans);
        } else if (mStu == null) {
            updateList(emptyBeans);
        } else {
            String key = getCacheKey(mSelectedDate, mStu.uid);
            updateList(mCache.get(key));//先显示缓存的数据，api返回后更新
            requestStudentAttendance();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight(R.string.str_recent_record);
    }

    /**
     * The title's right button opens the recent raw records for the current student's card.
     */
    @Override
    public void onClickRight() {
        requestStudentAttendanceRecode();
    }

    private void checkRight() {
        setRightEnabled(mStu != null);
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.attendance_date_left:
                // 86,400,000 ms is one day; a step past either bound shows a tip and leaves the
                // date unchanged.
                long l1 = mSelectedDate.getTime() - 86400000;
                if (l1 < mLowerTimeInMillis)
                    showMessage(R.string.tips_out_of_date_selection);
                else {
                    mSelectedDate.setTime(l1);
                    updateDateText();
                    updateDateAttendance();
                }
                break;
            case R.id.attendance_date_rifht:
                long l2 = mSelectedDate.getTime() + 86400000;
                if (l2 > mUpperTimeInMillis)
                    showMessage(R.string.tips_out_of_date_selection);
                else {
                    mSelectedDate.setTime(l2);
                    updateDateText();
                    updateDateAttendance();
                }
                break;
            case R.id.attendance_date_text:
                // The calendar needs a student, so taps are ignored until one is known.
                if (mStu == null) break;
                // The panel is created once, then given the current student's uid and class on
                // every open, because the selected child can change between opens.
                if (calendarPanl == null) {
                    calendarPanl = new CalendarPanl(this);
                    calendarPanl.setOnCalendarListener(this);
                    calendarPanl.setAttendanceType(mData.getAttendanceType());
                }
                calendarPanl.setUserParam(new CalendarUserParam(mStu.uid, mStu.class_id));
                calendarPanl.show(mSelectedDate.getTime());
                break;
        }
    }

    @Override
    public void onCalendarClick(long selectedDate) {
        mSelectedDate.setTime(selectedDate);
        updateDateText();
        updateDateAttendance();
    }

    /**
     * Maps the checked button back to a child only when there is a tab row (more than one child)
     * and the id is in range. The right button and the day's list are refreshed in every case.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int size = students.size();
        if (size > 1) {
            int index = checkedId - 1;
            if (index >= 0 && index < size) {
                mStu = students.get(index);
                updateTitle();
            }
        }
        checkRight();
        updateDateAttendance();
    }

    /**
     * Requests the first page of 10 raw records for the student's card number, sending an empty
     * string when none is known. The results are shown in a lazily created NearRecordPanel titled
     * with the student's name.
     */
    private void requestStudentAttendanceRecode() {
        if (mStu == null) return;
        try {
            JSONObject object = new JSONObject();
            object.put("index", 1);
            object.put("size", 10);
            object.put("card_num", TextUtils.isEmpty(mStu.card_num) ? "" : mStu.card_num);
            showLoad();
            mHostInterface.startTcp(this, 21, 21, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray array = object.optJSONArray("list");
                            ArrayList<AttOriginalLogBean> beans = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0, length = array.length(); i < length; i++) {
                                    beans.add(new AttOriginalLogBean(array.getJSONObject(i)));
                                }
                            }
                            if (recordPanl == null) {
                                recordPanl = new NearRecordPanel(AttendanceStudentActivity.this);
                            }
                            String name = mStu == null ? null : mStu.show_name;
                            recordPanl.showData(name,beans);
                        } catch (Exception e) {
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
     * Fetches one day of attendance for mStu. The reply is cached under the date and uid captured
     * in the extra at request time, not under the current selection.
     */
    private void requestStudentAttendance() {
        if (mStu == null) return;
        try {
            JSONObject object = new JSONObject();
            object.put("date", MyDateUtils.formatDateTime(mSelectedDate));
            object.put("attendance_type", mData.getAttendanceType());
            object.put("uid_child", mStu.uid);
            object.put("child_class_id", mStu.class_id);
            object.put("uid", mIdentity.uid);
            object.put("user_type", mIdentity.user_type);
            object.put("school_id", mIdentity.school_id);
            object.put("class_id", mIdentity.class_id);
            showLoad();
            requestAttBean extra = new requestAttBean(MyDateUtils.formatDate(mSelectedDate), mStu.uid);
            mHostInterface.startTcp(this, 21, 20, object.toString(), extra, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray array = object.optJSONArray("list");
                            List<StudentAttItemBean> stuBeans = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0, length = array.length(); i < length; i++) {
                                    StudentAttItemBean mBean = new StudentAttItemBean(array.getJSONObject(i));
                                    stuBeans.add(mBean);
                                }
                            }
                            // The extra returned with the result is the requestAttBean passed to
                            // startTcp above, giving the day and student this reply belongs to.
                            requestAttBean extra = (requestAttBean) result.getExtend();
                            String key = getCacheKey(extra.date, extra.uid);
                            mCache.put(key, stuBeans);
                            if (mStu == null) return;
                            // card_num and show_name are filled only when the reply is for the
                            // student still selected, so a late reply cannot write another child's
                            // data into mStu.
                            if (TextUtils.isEmpty(mStu.card_num) && !object.isNull("card_num") && mStu.uid == extra.uid) {//如果没有card_num，尝试从返回参数中找
                                mStu.card_num = object.optString("card_num");
                            }
                            if (TextUtils.isEmpty(mStu.card_num) && stuBeans.size() > 0) {//如果没有card_num，尝试从出勤记录中找
                                if (mStu.uid == extra.uid) {
                                    StudentAttItemBean item = stuBeans.get(0);
                                    mStu.card_num = item.card_num;
                                }
                            }
                            if (TextUtils.isEmpty(mStu.show_name) && stuBeans.size() > 0) {
                                if (mStu.uid == extra.uid) {
                                    mStu.show_name = stuBeans.get(0).real_name;
                                    updateTitle();
                                }
                            }
                            // The reply is cached but not shown when the user has moved to another
                            // day or student meanwhile. Example: a request for day D and uid 7 has
                            // key D-7, so it is shown only if the current key is still D-7.
                            if (key.equals(getCacheKey(mSelectedDate, mStu.uid))) {//请求返回时，显示的日期和学生没有发生变化，更新数据
                                updateList(stuBeans);
                            }
                        } catch (Exception e) {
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
     * Snapshot of the formatted day and student uid a request was made for.
     */
    private static class requestAttBean {
        long uid;
        String date;

        public requestAttBean(String date, long uid) {
            this.date = date;
            this.uid = uid;
        }
    }

    /**
     * isApiReturn is false for null, which is a cache miss, so the no-data text stays hidden while
     * the request is pending. It shows only for a real empty list. The column header is hidden
     * whenever the list has no rows.
     */
    private void updateList(List<StudentAttItemBean> list) {
        RecyclerUtil.updateRecycler(mAdapter, stuAttendanceBeans, list);
        boolean isApiReturn = list == null ? false : true;
        int current_count = stuAttendanceBeans.size();
        mLionText.setVisibility(isApiReturn && current_count == 0 ? View.VISIBLE : View.GONE);
        mListHeader.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private String getCacheKey(Date date, long studentuid) {
        return getCacheKey(MyDateUtils.formatDate(date), studentuid);
    }

    /**
     * Joins the formatted day and the uid with a dash; a day string D and uid 12 give D-12.
     */
    private String getCacheKey(String date, long studentuid) {
        return date + "-" + studentuid;
    }

    public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceHolder> {

        @NonNull
        @Override
        public AttendanceHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new AttendanceHolder(ViewAttendanceStudentItemBinding.inflate(getLayoutInflater(), viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AttendanceHolder viewHolder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(viewHolder, position);
            } else {
                for (Object payload : payloads) {
                    switch ((int) payload) {
                        case UPDATE_REMAEK:
                            viewHolder.updateRemark();
                            break;
                        case UPDATE_STATE:
                            viewHolder.updateState();
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull AttendanceHolder attendanceHolder, int i) {
            attendanceHolder.setData(stuAttendanceBeans.get(i));
        }

        @Override
        public int getItemCount() {
            return stuAttendanceBeans.size();
        }

    }

    /**
     * Binds one attendance entry. Taps on the remark icon, the row and the picture are sent back
     * to the activity. Since listeners are set once per holder, they read the holder's current
     * stuBean.
     */
    private class AttendanceHolder extends RecyclerView.ViewHolder {
        private ViewAttendanceStudentItemBinding binding;
        private StudentAttItemBean stuBean;

        AttendanceHolder(ViewAttendanceStudentItemBinding mViewBinding) {
            super(mViewBinding.getRoot());
            binding = mViewBinding;
            mViewBinding.itemRemarkIcon.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    AttendanceStudentActivity.this.editAttendanceRemark(AttendanceHolder.this);
                }
            });//备注
            mViewBinding.getRoot().setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {//查看出勤详情
                    // getLayoutPosition is passed along so a later unlock can mark the same index
                    // in the cached day list.
                    if (canClick())
                        AttendanceStudentActivity.this.requestSeeRecode(stuBean, getLayoutPosition());
                }
            });
            mViewBinding.itemPicture.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {//查看照片
                    if (stuBean != null)
                        AttendanceStudentActivity.this.showPhote(stuBean.photo);
                }
            });
        }

        public void setData(StudentAttItemBean stuBean) {
            // Rebinding is skipped when the same bean object is bound again. Changes to a bean
            // that stays bound reach the view only through payload updates.
            if (this.stuBean != stuBean) {
                this.stuBean = stuBean;
                binding.itemName.setText(stuBean.attendance_name);
                // The remark icon is shown only when the entry's hasrole is not 0.
                binding.itemRemarkIcon.setVisibility(stuBean.hasrole == 0 ? View.GONE : View.VISIBLE);
                updateState();
                updateRemark();
            }
        }

        /**
         * @return true:显示可点击查看状态
         */
        private boolean canClick() {
            // Teachers never get the tap-to-unlock state; for others only entries with is_readed
            // equal to 0 are locked.
            if (isTeacher) return false;
            if (stuBean.is_readed == 0) {//未读取状态，签到了显示有状态，没签到显示未签到，点击走付费流程
                return true;
            }
            return false;
        }

        private void updateState() {
            // A locked entry shows only the check prompt in the check color, with no time and no
            // picture.
            if (canClick()) {//未读取状态，签到了显示有状态，没签到显示未签到，点击走付费流程
                binding.itemState.setText(R.string.str_check);
                stateCheck();
                binding.itemTime.setText("");
                binding.itemPicture.setVisibility(View.GONE);
            } else {
                if (stuBean.attendance_result == 4
                        || stuBean.attendance_result == 3) {
                    binding.itemTime.setText("");//缺勤和请假不显示时间
                } else {
                    if (stuBean.swing_date == null)
                        binding.itemTime.setText("");
                    else
                        binding.itemTime.setText(MyDateUtils.formatTime(stuBean.swing_date));
                }
                // Result 0 uses the normal color and results 1 to 4 the flagged color. Any other
                // value clears the text and keeps whatever color the tag last recorded.
                switch (stuBean.attendance_result) {
                    case 0:
                        binding.itemState.setText(R.string.att_str_normal);
                        stateNormal();
                        break;
                    case 1:
                        binding.itemState.setText(R.string.att_str_late);
                        stateUnnormal();
                        break;
                    case 2:
                        binding.itemState.setText(R.string.att_str_early);
                        stateUnnormal();
                        break;
                    case 3:
                        binding.itemState.setText(R.string.att_str_leave);
                        stateUnnormal();
                        break;
                    case 4:
                        binding.itemState.setText(R.string.att_str_miss_card);
                        stateUnnormal();
                        break;
                    default://其它情况
                        binding.itemState.setText("");
                        break;
                }
                binding.itemPicture.setVisibility(TextUtils.isEmpty(stuBean.photo) ? View.GONE : View.VISIBLE);
            }
        }

        private void updateRemark() {
            if (stuBean == null) binding.itemRemark.setText("");
            else
                binding.itemRemark.setText(stuBean.remark);
        }

        private void stateNormal() {
            setStateColor(color_normal);
        }

        private void stateUnnormal() {
            setStateColor(color_unnormal);
        }

        private void stateCheck() {
            setStateColor(color_check);
        }

        /**
         * The last applied color is kept in the view's tag so setTextColor runs only when the
         * color actually changes.
         */
        private void setStateColor(int color) {
            Integer mTag = (Integer) binding.itemState.getTag();
            if (mTag == null || mTag != color) {
                binding.itemState.setTag(color);
                binding.itemState.setTextColor(color);
            }
        }
    }

    /**
     * The entry and row position whose remark is being edited, kept until AttendacneRemarkActivity
     * returns a result.
     */
    private StudentAttItemBean editBean;
    private int editPosition;
    private final static int REQUEST_EDIT_REMARK = 101;

    /**
     * Opens the remark editor with the entry's id and current remark. Nothing happens when the
     * holder has no bean yet.
     */
    public void editAttendanceRemark(AttendanceHolder mHolder) {
        editBean = mHolder.stuBean;
        if (editBean != null) {
            editPosition = mHolder.getLayoutPosition();
            Intent intent = new Intent(this, AttendacneRemarkActivity.class);
            intent.putExtra("intent_att_id", editBean.id);
            intent.putExtra("intent_att_remark", editBean.remark);
            startActivityForResult(intent, REQUEST_EDIT_REMARK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result leaves the remark unchanged. An edited remark is written
        // onto the stored bean and only the remark of that row is rebound.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_EDIT_REMARK:
                    editBean.remark = data.getStringExtra("intent_att_remark");
                    mAdapter.notifyItemChanged(editPosition, UPDATE_REMAEK);
                    break;
            }
        }
    }

    /**
     * Asks whether a locked entry can be viewed. The captured bean, the day and the row position
     * go with the request as the extra, so the reply acts on the same entry even if the selection
     * has changed.
     */
    public void requestSeeRecode(StudentAttItemBean bean, int position) {
        if (bean == null) return;
        try {
            JSONObject object = new JSONObject();
            object.put("mes_get_id", bean.id);
            object.put("uid", mIdentity.uid);
            object.put("uid_child", bean.uid);
            object.put("class_id", bean.class_id);
            object.put("user_type", mIdentity.user_type);
            object.put("id", bean.id);
            object.put("attendance_type", mData.getAttendanceType());
            showLoad();
            requestRecodeBean extra = new requestRecodeBean();
            extra.bean = bean;
            extra.date = MyDateUtils.formatDate(mSelectedDate);
            extra.position = position;
            mHostInterface.startTcp(this, 21, 22, object.toString(), extra, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            requestRecodeBean extra = (requestRecodeBean) result.getExtend();
                            // A missing res reads as 0 and marks the entry read. Codes other than
                            // 0, 2, 3, 4 and 5 do nothing.
                            int res = object.optInt("res");
                            switch (res) {
                                case 0://已经付费
                                    setRecodeReaded(extra);
                                    break;
                                case 2: {//余额不足
                                    scoreNotEnough(object.optString("url"));
                                }
                                break;
                                case 3: {//判断付费方式
                                    // A missing pay type defaults to 3, which matches no case, so
                                    // nothing happens.
                                    int payType = object.optInt("res_user_pay_type", 3);
                                    switch (payType) {
                                        case 0: {//使用免费额度
                                            setRecodeReaded(extra);
                                        }
                                        break;
                                        case 1: {//没开通服务
                                            CommonDialog.Build(AttendanceStudentActivity.this)
                                                    .setMessage(getString(R.string.tips_no_class_service)).showclose();
                                        }
                                        break;
                                        case 2: {//妥妥的付费
                                            // The point cost from this reply is offered in a
                                            // confirm dialog and sent unchanged to requestPay if
                                            // the user confirms.
                                            final double cur_points = object.optDouble("res_pay_score");
                                            CommonDialog.Build(AttendanceStudentActivity.this)
                                                    .setMessage(getString(R.string.tips_pay_points_check_n)).setConfirm(
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            requestPay(extra, cur_points);//付费
                                                        }
                                                    }).showconfirm();
                                        }
                                        break;
                                    }
                                }
                                break;
                                case 4: {//缺少参数
                                    CommonDialog.Build(AttendanceStudentActivity.this)
                                            .setMessage(getString(R.string.tips_miss_param)).showclose();
                                }
                                break;
                                case 5: {//信息被删除了
                                    CommonDialog.Build(AttendanceStudentActivity.this)
                                            .setMessage(getString(R.string.tips_msg_has_del)).showclose();
                                }
                                break;
                            }
                        } catch (Exception e) {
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
     * Charges the given points for the entry in the extra. res 1 shows success and marks the entry
     * read. 0 and any unknown code show the failure dialog, with the code appended for unknown
     * ones, and 2 opens the top-up page.
     */
    private void requestPay(requestRecodeBean bean, double score) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", mIdentity.uid);
            object.put("uid_child", bean.bean.uid);
            object.put("class_id", bean.bean.class_id);
            object.put("pay_score", score);
            object.put("original_id", bean.bean.id);
            object.put("user_type", mIdentity.user_type);
            object.put("attendance_type", mData.getAttendanceType());
            showLoad();
            mHostInterface.startTcp(this, 21, 23, object.toString(), bean, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            requestRecodeBean bean = (requestRecodeBean) result.getExtend();
                            int res = object.optInt("res");
                            switch (res) {
                                case 0://扣费失败
                                    CommonDialog.Build(AttendanceStudentActivity.this)
                                            .setMessage(getString(R.string.pay_fail)).showclose();
                                    break;
                                case 1:
                                    showMessage(R.string.pay_success);
                                    setRecodeReaded(bean);
                                    break;
                                case 2: {//积分不足
                                    scoreNotEnough(object.optString("url"));
                                }
                                break;
                                default:
                                    CommonDialog.Build(AttendanceStudentActivity.this)
                                            .setMessage(getString(R.string.pay_fail) + res).showclose();
                                    break;
                            }
                        } catch (Exception e) {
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

    private void scoreNotEnough(String url) {
        showMessage(R.string.points_not_enough);
        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
            ActivityWebIntentData data = new ActivityWebIntentData();
            data.url = "file:///android_asset" + url;
            data.title = getString(R.string.purchase_points);
            WebViewActivity.webActivity(this, data);
        }
    }

    /**
     * 设置已经被读取的状态
     */
    private void setRecodeReaded(requestRecodeBean bean) {
        // Marks the entry read in the cached list for the request's day and student. Nothing
        // happens when that list has been evicted or the position is out of range. The row is
        // rebound only when the selected day is the request's day.
        String key = getCacheKey(bean.date, bean.bean.uid);
        List<StudentAttItemBean> list = mCache.get(key);
        if (list != null) {
            if (bean.position < list.size()) {
                list.get(bean.position).is_readed = 1;
                if (MyDateUtils.formatDate(mSelectedDate).equals(bean.date)) {//选择的时间和读取的时间是同一天，页面正在显示
                    mAdapter.notifyItemChanged(bean.position, UPDATE_STATE);
                }
            }
        }
    }

    /**
     * Entry, formatted day and row position captured when a view or pay request starts, and read
     * back in its replies.
     */
    private static class requestRecodeBean {
        StudentAttItemBean bean;
        String date;
        int position;
    }

    /**
     * An empty url is ignored; one photo dialog is created lazily and reused for every picture.
     */
    public void showPhote(String url) {
        if (TextUtils.isEmpty(url)) return;
        if (photoDialog == null) photoDialog = new AttendancePhotoDialog(this);
        photoDialog.showPhote(url);
    }

}
