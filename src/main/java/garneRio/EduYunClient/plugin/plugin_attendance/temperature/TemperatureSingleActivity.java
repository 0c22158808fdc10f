/*
 * Shows one person's temperature records for a single day, starting either from a serialized
 * TemperatureSingleIntent or from a push message. When the intent asks for children, the child
 * list is fetched first; initStudentData then either selects the only child or builds radio
 * buttons, and checking one triggers the load. Every load goes through updateDateTemperature: it
 * shows the cached list for the current date-uid key, then requests fresh data. onNetRequestList2
 * caches each result under its tag but displays it only if the tag still matches the current key.
 * Tapping an unread row (non-teachers only) calls requestSeeRecode, which marks the cached item
 * read.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.temperature;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttStudentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarUserParam;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean.TemperatureItemBean;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean.TemperatureSingleIntent;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttRequestUtils;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener2;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * The activity is its own listener for calendar picks, temperature list results and radio-group
 * checks, so those callbacks land in the methods below.
 */
public class TemperatureSingleActivity extends BaseTitleActivity implements onCalendarListener, OnNetRequestListListener2<TemperatureItemBean>, RadioGroup.OnCheckedChangeListener {

    /**
     * The single selected day. Arrows and the calendar change it in place, and every cache key and
     * request reads it, so it must never be replaced with a new instance.
     */
    private final Date mSelectedDate = new Date();
    private TemperatureAdapter mAdapter;
    private View mListHeader;
    private TemperatureSingleIntent mData;
    private IdentityBean mIdentity;
    /**
     * Date bounds set in onCreate (1 Jan 2101 and 1 Jan 1900, local midnight hours). The arrow
     * buttons refuse to step past them.
     */
    private long mUpperTimeInMillis;
    private long mLowerTimeInMillis;
    /**
     * Backing list of the adapter. It is changed only through RecyclerUtil.updateRecycler in
     * updateList.
     */
    private final List<TemperatureItemBean> tBeans = new ArrayList<>();
    /**
     * Never filled. Passing it to updateList clears the rows and, because it is non-null, shows
     * the no-data text.
     */
    private final List<TemperatureItemBean> emptyBeans = new ArrayList<>();
    private TextView mLionText;
    private CalendarPanl calendarPanl;
    private HorizontalScrollView mScroll;
    private RadioGroup mGroup;
    /**
     * Keyed by getCacheKey ("formatted date-uid"), holding up to 100 day lists. requestSeeRecode
     * mutates items inside these lists.
     */
    private final LruCache<String, List<TemperatureItemBean>> mCache = new LruCache<>(100);
    private final List<AttStudentBean> students = new ArrayList<>();
    private TextView dateText;
    /**
     * Set once the child-list response has been parsed. Until then updateDateTemperature only
     * requests children.
     */
    private boolean studentInit = false;
    /**
     * True while the child request is in flight, so repeated updateDateTemperature calls don't
     * send a second request.
     */
    private boolean requestChildren = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Normal entry. When absent, the activity is rebuilt from a push entity, or it finishes if
        // that is missing too.
        mData = (TemperatureSingleIntent) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            final PushInfoEntity entity = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
            if (entity == null) {
                showMessage("data null");
                finish();
                return;
            }
            mIdentity = new IdentityBean(entity);
            mData = new TemperatureSingleIntent();
            // Teacher mode is decided purely by comparing the push message type. It selects which
            // uid and scope fields are copied below.
            mData.isTeacher = entity.msgType == 58;
            if (mData.isTeacher) {
                mData.uid = entity.originalID_l;
                mData.school_id = entity.schoolID;
            } else {
                mData.uid = entity.uid_child;
                mData.class_id = entity.classID;
            }
            // Push entries never show the all-teachers button, because initView requires showAll.
            mData.showAll = false;
        } else {
            mIdentity = BaseData.getInstance(this).getIdentity();
            if (mData.uid_select == 0) {
                // Selected uid defaults to the identity's child uid when the caller left it at 0.
                mData.uid_select = mIdentity.uid_child; //默认选中自己
            }
        }
        setContentView(R.layout.activity_temperature_single);
        // Calendar.set does not touch the millisecond field, so both bounds keep the current
        // millisecond. This only matters when comparing against them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2101, 0, 1, 0, 0, 0);
        mUpperTimeInMillis = calendar.getTimeInMillis();
        calendar.set(1900, 0, 1, 0, 0, 0);
        mLowerTimeInMillis = calendar.getTimeInMillis();

        // initView must run before updateDateText, because dateText is assigned there.
        initView();
        updateDateText();
        // With children, loading is deferred to the child-list callback. Otherwise the title and
        // data are requested right away.
        if (mData.requestChildren()) {
            initStudentLayout();
        } else {
            // With no name supplied, the title keeps the "*" placeholder from initTitle until the
            // person lookup returns. It uses real_name, falling back to nick_name.
            if (TextUtils.isEmpty(mData.name)) {
                //请求个人信息并显示
                FriendImpl.requestPersonInfo(this, new onPersonListener() {
                    @Override
                    public void result(RelationData relationData, PersonEx personEx) {
                        if (relationData != null) {
                            PersonData personData = relationData.getPersonData();
                            if (personData != null) {
                                String name = personData.real_name;
                                if (TextUtils.isEmpty(name)) {
                                    name = personData.nick_name;
                                }
                                setTitleMiddle(getString(R.string.some_one_temperature, name));
                            }
                        }
                    }
                }, mData.uid);
            } else {
                setTitleMiddle(getString(R.string.some_one_temperature, mData.name));
            }
            updateDateTemperature();
        }
    }

    private void initView() {
        mScroll = (HorizontalScrollView) findViewById(R.id.attendance_student_layout);
        mGroup = (RadioGroup) findViewById(R.id.attendance_student_group);
        mGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.attendance_date_left).setOnClickListener(mUnDoubleClickListener);
        dateText = (TextView) findViewById(R.id.attendance_date_text);
        dateText.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.attendance_date_rifht).setOnClickListener(mUnDoubleClickListener);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attendance_recycleview);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter never overrides getItemViewType, so every row is view type 0. This caps how
        // many of them the pool keeps.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 12);
        mAdapter = new TemperatureAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mListHeader = findViewById(R.id.attendance_list_header);
        mLionText = (TextView) findViewById(R.id.attendance_nodata);

        // The button stays in its layout default state unless the user is a teacher and showAll is
        // set.
        final View teacherButton = findViewById(R.id.all_teacher_button);
        if (mData.isTeacher && mData.showAll) {
            teacherButton.setVisibility(View.VISIBLE);
            teacherButton.setOnClickListener(mUnDoubleClickListener);
        }
    }

    /**
     * Starts a title lookup for the preselected uid while the list loads. It keeps the student
     * strip hidden until initStudentData knows there are at least two children.
     */
    private void initStudentLayout() {
        requestShowName(mData.uid_select);
        mScroll.setVisibility(View.GONE);
        studentInit = false;
        requestChildren();
    }

    /**
     * Sends uid, class_id and attendance type 5 (the same type passed to the calendar and to
     * requestSeeRecode). The loader shown here is dismissed on the failure paths below, or later
     * by onNetRequestList2.
     */
    private void requestChildren() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", mIdentity.uid);
            jsonObject.put("class_id", mIdentity.class_id);
            jsonObject.put("attendance_type", 5);
            showLoad();
            requestChildren = true;
            mHostInterface.startTcp(this, 21, 25, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    requestChildren = false;
                    if (result.isSuccessed()) {
                        JSONObject jsonObject;
                        try {
                            // Cleared before parsing, so each response replaces the previous list
                            // instead of appending to it.
                            students.clear();
                            jsonObject = new JSONObject(result.getContent());
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            // A missing "list" array yields zero students, which initStudentData
                            // treats as the empty case.
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                AttStudentBean bean = new AttStudentBean();
                                bean.uid = jsonObject.optLong("uid_child");
                                bean.class_id = jsonObject.optInt("class_id");
                                // The isNull checks keep JSON nulls out, since org.json's
                                // optString would turn them into the text "null".
                                if (!jsonObject.isNull("card_num")) {
                                    bean.card_num = jsonObject.optString("card_num");
                                }
                                if (!jsonObject.isNull("name")) {
                                    bean.show_name = jsonObject.optString("name");
                                }
                                students.add(bean);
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
     * Branches on the child count. With 0 it shows the empty state. With 1 it selects that child
     * directly with no strip. With more it builds one radio button per child and checks one, which
     * starts the data load through onCheckedChanged.
     */
    private void initStudentData() {
        studentInit = true;
        int size = students.size();
        if (size == 0) {
            dismissLoad();
            //数据为空
            mScroll.setVisibility(View.GONE);
            updateList(emptyBeans);
        } else if (size == 1) {
            AttStudentBean bean = students.get(0);
            mData.uid_select = bean.uid;
            mData.class_id = bean.class_id;
            updateStudentTitle(bean);
            updateDateTemperature();
        } else {
            mScroll.setVisibility(View.VISIBLE);
            mGroup.removeAllViews();

            Resources resources = getResources();
            final ColorStateList colorList = resources.getColorStateList(R.color.attendance_student_label_text_color);
            final float padding = resources.getDimension(R.dimen.attendance_activity_padding_left_right);
            // Units sized so three buttons exactly fill the width: 3×2.25 plus two gaps and two
            // outer margins of 1 unit each gives 10.75. For example, a 1080 px screen with 30 px
            // padding gives value 94.88, button width 213, margin 94, bottom padding 17 and text
            // size 42.7 px.
            final float value = (ScreenlUtil.getScreenWidth(this) - padding * 2) / 10.75f;
            final int width = (int) (2.25f * value);
            int h_pm = (int) value;
            // With four or more children, margins shrink to 0.6 units (56 px in the example above)
            // and the strip scrolls horizontally.
            if (size > 3) {
                h_pm = (int) (0.6f * value);
            }
            int padding_bottom = (int) (0.18f * value);
            final float textSize = 0.45f * value;

            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) value);
            scrollParams.setMargins(h_pm, 0, h_pm, 0);
            mScroll.setLayoutParams(scrollParams);
            RadioButton button;
            int selectPosition = 0;
            for (int i = 0; i < size; i++) {
                // Ids start at 1 so onCheckedChanged can map checkedId-1 back to the index in
                // students.
                button = getRadioButton(i + 1, width, textSize, colorList);
                button.setPadding(0, 0, 0, padding_bottom);
                if (i != 0) {
                    ((RadioGroup.LayoutParams) button.getLayoutParams()).setMargins(h_pm, 0, 0, 0);
                }
                AttStudentBean bean = students.get(i);
                button.setText(bean.show_name);
                mGroup.addView(button);
                // If uid_select matches no child, the first button is checked.
                if (mData != null && bean.uid == mData.uid_select) {
                    selectPosition = i;
                }
            }
            ((RadioButton) mGroup.getChildAt(selectPosition)).setChecked(true);
        }
    }

    /**
     * Builds a fixed-width, full-height label button with no radio indicator. Its id is the
     * caller's 1-based index.
     */
    private RadioButton getRadioButton(int id, int size, float textSize, ColorStateList colorList) {
        RadioButton button = new RadioButton(this);
        button.setId(id);
        button.setLayoutParams(new RadioGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        button.setBackgroundResource(R.drawable.selector_attendance_student_label_background);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setGravity(Gravity.CENTER);
        button.setMaxLines(1);
        button.setTextColor(colorList);
        if (Build.VERSION.SDK_INT <= 19) {
            //19版本以下button取消drawable无效。利用反射清除。
            try {
                // Reflection clears the indicator field on RadioButton's superclass
                // (CompoundButton). If this fails, the error is only logged and the default
                // indicator stays.
                Field mButtonDrawableField = button.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                mButtonDrawableField.setAccessible(true);
                mButtonDrawableField.set(button, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            button.setButtonDrawable(null);
        }
        return button;
    }

    /**
     * Uses the name from the child list when present, and otherwise looks it up by uid.
     */
    private void updateStudentTitle(AttStudentBean bean) {
        if (TextUtils.isEmpty(bean.show_name)) {
            requestShowName(bean.uid);
        } else {
            setTitleMiddle(getString(R.string.some_one_temperature, bean.show_name));
        }
    }

    private void requestShowName(long uid) {
        FriendImpl.requestPersonInfo(this, new onPersonListener() {
            @Override
            public void result(RelationData relationData, PersonEx personEx) {
                // Responses for a uid that is no longer selected are ignored, so a slow lookup
                // cannot overwrite the current child's title.
                if (relationData != null && mData.uid_select == relationData.uid) {
                    PersonData personData = relationData.getPersonData();
                    if (personData != null) {
                        String name = personData.real_name;
                        if (TextUtils.isEmpty(name)) {
                            name = personData.nick_name;
                        }
                        setTitleMiddle(getString(R.string.some_one_temperature, name));
                    }
                }
            }
        }, uid);
    }

    private void updateDateText() {
        dateText.setText(MyDateUtils.formatDate(mSelectedDate));
    }

    /**
     * Central reload path used by creation, radio checks, arrows and the calendar. It does nothing
     * but wait for (or start) the child request until the children are known.
     */
    private void updateDateTemperature() {
        if (mData.requestChildren() && !studentInit) {
            if (!requestChildren) {
                requestChildren();
            }
            return;
        }
        // Days at least 24 hours past the current moment are shown empty without a request.
        if (mSelectedDate.getTime() >= System.currentTimeMillis() + (24 * 60 * 60 * 1000)) {
            updateList(emptyBeans);
        } else {
            // Shows any cached list at once (null when none, which hides the no-data text). It
            // then always refetches, and onNetRequestList2 replaces the cached list with the fresh
            // one.
            final String key = getCacheKey(mSelectedDate, mData.uid_select);
            final List<TemperatureItemBean> beans = mCache.get(key);
            updateList(beans);
            requestTemperatureData();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // Placeholder name until a real name arrives from the intent, the child list or a person
        // lookup.
        setTitleMiddle(getString(R.string.some_one_temperature, "*"));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int size = students.size();
        // Only ids 1..size with at least two children change the selection. For example, checkedId
        // 2 selects students[1]. The reload below runs in every case.
        if (size > 1 && checkedId - 1 >= 0 && checkedId - 1 < size) {
            AttStudentBean bean = students.get(checkedId - 1);
            mData.uid_select = bean.uid;
            mData.class_id = bean.class_id;
            updateStudentTitle(bean);
        }
        updateDateTemperature();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                long timeInMillis = mSelectedDate.getTime();
                switch (v.getId()) {
                    case R.id.attendance_date_left:
                        // One day is 86,400,000 ms. This fits in int arithmetic before being
                        // widened to the long.
                        timeInMillis -= 24 * 60 * 60 * 1000;
                        if (timeInMillis < mLowerTimeInMillis) {//时间小于下界
                            showMessage(R.string.tips_out_of_date_selection);
                            return;
                        }
                        mSelectedDate.setTime(timeInMillis);
                        updateDateText();
                        updateDateTemperature();
                        break;
                    case R.id.attendance_date_rifht:
                        timeInMillis += 24 * 60 * 60 * 1000;
                        if (timeInMillis > mUpperTimeInMillis) {//时间大于上界
                            showMessage(R.string.tips_out_of_date_selection);
                            return;
                        }
                        mSelectedDate.setTime(timeInMillis);
                        updateDateText();
                        updateDateTemperature();
                        break;
                    case R.id.attendance_date_text:
                        // The panel is created once. Teacher parameters are set only at creation,
                        // while non-teacher parameters are refreshed on every open because the
                        // selected child and class can change.
                        if (calendarPanl == null) {
                            calendarPanl = new CalendarPanl(TemperatureSingleActivity.this);
                            calendarPanl.setOnCalendarListener(TemperatureSingleActivity.this);
                            calendarPanl.setAttendanceType(5);
                            if (mData.isTeacher) {
                                CalendarUserParam userParam = new CalendarUserParam(mData.uid, mData.school_id);
                                userParam.teacher = true;
                                calendarPanl.setUserParam(userParam);
                            }
                        }
                        if (!mData.isTeacher) {
                            long uid = mData.uid;
                            // Without a fixed uid, the calendar is keyed by the selected child.
                            if (uid == 0) {
                                uid = mData.uid_select;
                            }
                            CalendarUserParam userParam = new CalendarUserParam(uid, mData.class_id);
                            calendarPanl.setUserParam(userParam);
                        }
                        calendarPanl.show(mSelectedDate.getTime());
                        break;
                    case R.id.all_teacher_button:
                        startActivity(new Intent(TemperatureSingleActivity.this, TemperatureStatisticsTeacherActivity.class));
                        break;
                }
            }
        };
    }

    /**
     * Records the formatted date and row position at tap time, so the response finds the same row
     * in the cache even if the user has moved to another day or child.
     */
    public void requestSeeRecode(TemperatureItemBean bean, int position) {
        AttRequestUtils.SeeRecodeBean seeRecodeBean = new AttRequestUtils.SeeRecodeBean();
        seeRecodeBean.bean = bean;
        seeRecodeBean.date = MyDateUtils.formatDate(mSelectedDate);
        seeRecodeBean.position = position;
        AttRequestUtils.requestSeeRecode(this, mIdentity, seeRecodeBean, 5, new OnRequestObjectListener<AttRequestUtils.SeeRecodeBean>() {
            @Override
            public void onRequestObject(AttRequestUtils.SeeRecodeBean bean, String content) {
                if (bean == null) return;

                // The key is built from the recorded date and the record's own uid. The lookup is
                // dropped when that list is not cached or is now shorter than the position.
                final String cacheKey = getCacheKey(bean.date, bean.bean.uid);
                List<TemperatureItemBean> beans = mCache.get(cacheKey);
                if (beans == null || bean.position >= beans.size()) {//数据变换
                    return;
                }
                TemperatureItemBean item = beans.get(bean.position);
                item.is_readed = 1;
                // The adapter is refreshed only when the updated list is the one on screen.
                if (cacheKey.equals(getCacheKey(mSelectedDate, mData.uid_select))) {
                    mAdapter.notifyItemChanged(bean.position);
                }
            }
        });
    }

    @Override
    public void onCalendarClick(long time) {
        mSelectedDate.setTime(time);
        updateDateText();
        updateDateTemperature();
    }

    /**
     * Results arrive in onNetRequestList2, because this activity is passed as the listener.
     */
    public void requestTemperatureData() {
        showLoad();
        TemperatureUtils.getDateTemperature(this, mIdentity, mData, mSelectedDate, this);
    }

    @Override
    public void onNetRequestList2(List<TemperatureItemBean> list, Object tag, String content) {
        // The tag is compared with the current date-uid key. Responses for a different day or
        // child are still cached but neither shown nor allowed to dismiss the loader.
        final boolean show = getCacheKey(mSelectedDate, mData.uid_select).equals(tag);
        if (show) {
            dismissLoad();
        }
        if (list == null) {
            //显示提示信息
            if (show) {
                showMessage(content);
            }
        } else {
            // The tag is cast to String and used directly as the cache key.
            mCache.put((String) tag, list);
            if (show) {
                updateList(list);
            }
        }
    }

    private void updateList(List<TemperatureItemBean> list) {
        RecyclerUtil.updateRecycler(mAdapter, tBeans, list);
        // A null list hides the no-data text. A non-null list shows it only when the rows end up
        // empty.
        boolean showEmpty = list != null;
        int size = tBeans.size();
        mLionText.setVisibility(showEmpty && size == 0 ? View.VISIBLE : View.GONE);
    }

    public class TemperatureHolder extends RecyclerView.ViewHolder {
        public TextView state;
        public TextView time;
        public TextView name;
        public TextView temp;
        /**
         * Set by setData and read by the click listener and canClick, so a recycled holder always
         * acts on its current record.
         */
        private TemperatureItemBean bean;

        TemperatureHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_name);
            name.setTextColor(getResources().getColor(R.color.common_text_black_color));
            time = (TextView) view.findViewById(R.id.item_time);
            time.setTextColor(getResources().getColor(R.color.common_text_black_color));
            state = (TextView) view.findViewById(R.id.item_state);
            temp = (TextView) view.findViewById(R.id.item_temperature);
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (canClick()) {
                        // The layout position is what requestSeeRecode later uses to index the
                        // cached list.
                        requestSeeRecode(bean, getLayoutPosition());
                    }
                }
            });
        }

        public void setData(TemperatureItemBean data) {
            bean = data;
            name.setText(data.name);
            // Unread records for non-teachers show only a check prompt styled as state 4, with
            // value and time blank. Other records show the state, the value and the time.
            if (canClick()) {
                TemperatureUtils.setTemperatureStateText(state, 4);
                state.setText(R.string.str_check);
                temp.setText("");
                time.setText("");
            } else {
                TemperatureUtils.setTemperatureStateText(state, data.state);
                TemperatureUtils.setTemperatureValueText(temp, data.state, data.temperature);
                // Shows "-" for state 4 or when no time was recorded.
                if (data.state == 4 || TextUtils.isEmpty(data.time)) {
                    time.setText("-");
                } else {
                    time.setText(data.time);
                }
            }
        }

        boolean canClick() {//(老师不能审批)学生没有阅读过时，可以查阅
            // False before the first bind, because bean is still null.
            return !mData.isTeacher && (bean != null && bean.is_readed == 0);
        }
    }

    /**
     * Single view type, bound straight from tBeans, so rows always reflect the last updateList.
     */
    public class TemperatureAdapter extends RecyclerView.Adapter<TemperatureHolder> {

        @Override
        public TemperatureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemperatureHolder(LayoutInflater.from(TemperatureSingleActivity.this).inflate(R.layout.view_temperature_single_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TemperatureHolder holder, int position) {
            holder.setData(tBeans.get(position));
        }

        @Override
        public int getItemCount() {
            return tBeans.size();
        }
    }

    /**
     * Both overloads must produce the same string for the same day. Keys look like the formatted
     * date plus "-" plus the uid, for example "…-1001" for uid 1001.
     */
    public String getCacheKey(Date date, long uid) {
        return getCacheKey(MyDateUtils.formatDate(date), uid);
    }

    public String getCacheKey(String date, long uid) {
        return date + "-" + uid;
    }
}
