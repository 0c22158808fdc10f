/*
 * Runs a course search screen that sends a keyword plus filter choices to a server over a TCP
 * request and shows the paged reply in a pull-to-refresh list. onCreate reads the launch data,
 * binds views and installs listeners. Every new query, whether from the keyboard's search key, a
 * filter popup, a pull or a returning activity, goes through GetEduCenterListDataRequest. Its
 * callback fills mCourseList and hands the drawing to initCourseList on the UI thread. The fields
 * pageIndex, seek_Key, filterSearch and the four default* filters are the state shared between
 * these paths. record_type picks the server sub-command and which filters the three header buttons
 * control.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;
import garneRio.EduYunClient.plugin.plugin_live.intent.EduCenterGoRecordSearchIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveTextUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.LiveSelectPop;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;

/***
 * 课程搜索页面
 */

public class EduCenterSearchActivity extends BaseActivity {

    /**
     * Fixed once in initData. It decides the sub-command, the JSON filter keys, the reply format
     * and which click listener set the header buttons get.
     */
    private int record_type;//0在线教师主页;1在线教师点击频道号进来;2考勤记录
    private int hintType;//0所有类型提示，1只是课程名
    /**
     * One-based page counter shared by refresh, load-more and the filter popups. It is reset to 1
     * for a new query and increased only by load-more.
     */
    private int pageIndex = 1;
    /**
     * Rebuilt on every non-empty redraw in initCourseList, always over the same mCourseList
     * instance.
     */
    EduCenterCourseListAdapter mCourseListAdapter;
    //下拉刷新
    private XRefreshView xRefreshView;
    /**
     * Created in initData before any view code runs, because RefreshFilter clears it during
     * initView. The network callback appends to it and the adapter reads it.
     */
    private ArrayList<EduCenterDataBean> mCourseList;
    private String seek_Key;//搜索关键词
    /**
     * Set true by any popup selection and false by RefreshFilter. It only decides which
     * empty-result layout initCourseList shows.
     */
    private boolean filterSearch = false;//是否筛选搜索，没有符合的课程
    private int net_sub_command;//请求的子命令
    /**
     * Holds the result of the latest successful reply: true when that reply's list was empty.
     * initCourseList turns it into the refresh view's load-completed state.
     */
    private boolean loadingMoreOverFlag = false;//刷新数据数量的标记


    private View mPop_ll;
    private TextView mSubject_tv;
    private TextView mType_tv;
    private TextView mCourse_rb;
    private EditText serchEdText;
    private TextView Edu_NoticeSearchAct_BackBtn;
    private ImageView Edu_NoticeSearchAct_cleanBtn;
    private ListView CourseList;

    private int teacher_id;//在线教师id
    /**
     * The four default* fields hold the current filter choices sent with each request. The popups
     * compare against them to mark the selected row.
     */
    private SubjectEntity defaultSubject;
    private SDEnum defaultType;
    private SDEnum defaultStatus;
    private SDEnum defaultSort;
    /**
     * Each popup is built lazily on the first tap of its button and then kept, so the same
     * instance is reused on later taps.
     */
    private LiveSelectPop<SubjectEntity> subjectPop;
    private LiveSelectPop<SDEnum> typePop;
    private LiveSelectPop<SDEnum> statusPop;
    private LiveSelectPop<SDEnum> sortPop;
    private LiveLocalDBUtils liveDB;

    private LinearLayout Live_MyCourse_SearchAct_NoData_Layout;
    private TextView Live_EduCenter_SearchAct_NoData_Reminder;
    private TextView Live_EduCenter_SearchAct_NoData_Reminder2;
    private ImageView Live_EduCenter_SearchAct_NoData_Reminder_Img;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_search);
        // The order matters: initData must set record_type, hintType and mCourseList before
        // initView and initEvent read them.
        initData();
        initView();
        initEvent();
    }

    /**
     * Binds the views, sets up the refresh view, applies the hint and then resets every filter to
     * its default.
     */
    private void initView() {
        liveDB = LiveLocalDBUtils.getInstance(this);
        mPop_ll = findViewById(R.id.Live_MyCourse_SearchAct_pop_ll);
        mType_tv = findViewById(R.id.Live_MyCourse_SearchAct_Type_Rb);
        mSubject_tv = findViewById(R.id.Live_MyCourse_SearchAct_Subject_Rb);
        mCourse_rb = findViewById(R.id.Live_MyCourse_SearchAct_Course_Rb);
        CourseList = findViewById(R.id.Live_MyCourse_SearchAct_List);
        serchEdText= findViewById(R.id.Edu_NoticeSearchAct_Ed);
        xRefreshView = findViewById(R.id.Live_MyCourse_SearchAct_XRefreshView);
        Edu_NoticeSearchAct_BackBtn = findViewById(R.id.Edu_NoticeSearchAct_BackBtn);
        Edu_NoticeSearchAct_cleanBtn = findViewById(R.id.Edu_NoticeSearchAct_cleanBtn);
        Live_MyCourse_SearchAct_NoData_Layout = findViewById(R.id.Live_SearchAct_NoData_Layout);
        Live_EduCenter_SearchAct_NoData_Reminder = findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder);
        Live_EduCenter_SearchAct_NoData_Reminder2 = findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder2);
        Live_EduCenter_SearchAct_NoData_Reminder_Img = findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder_Img);

        initRefView();
        // When hintType is 1 the hint asks only for a course name. Otherwise the layout's own hint
        // stays.
        if(hintType==1) serchEdText.setHint(R.string.hint_input_course_name);
        // Puts the screen into its initial hidden state with default filters, so nothing is listed
        // until the first search.
        RefreshFilter();
    }

    /**
     * Configures pull and load behaviour. Both gestures reuse the current seek_Key and filters and
     * differ only in which page they request.
     */
    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);//允许下拉刷新
        xRefreshView.setPullLoadEnable(true);//允许上拉刷新
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());//上拉下拉时间
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts at page 1, so the reply replaces the list instead of
                // adding to it.
                pageIndex = 1;
                GetEduCenterListDataRequest(pageIndex,seek_Key);
            }
            @Override
            public void onLoadMore() {
                // The counter moves forward before the request. If the request fails, the failure
                // branch of GetEduCenterListDataRequest steps it back.
                pageIndex++;
                GetEduCenterListDataRequest(pageIndex,seek_Key);
            }
        });
        // Hidden until a reply with items arrives, then initCourseList makes it visible.
        xRefreshView.setVisibility(View.INVISIBLE);
    }

    private void initEvent() {
        // Every touch-down on the search box throws away the current results and filter choices
        // through RefreshFilter. Editing the keyword therefore always starts a fresh query from
        // page 1.
        serchEdText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        RefreshFilter();
                        break;
                }
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });
        serchEdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a query. Other editor actions fall
                // through and return false, leaving them to default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is stored in seek_Key so that later pages, pulls and filter changes
                    // reuse the same keyword. The request uses the current pageIndex, which
                    // RefreshFilter sets to 1 whenever the box is touched.
                    seek_Key = textView.getText().toString();
                    GetEduCenterListDataRequest(pageIndex,seek_Key);
                    //隐藏键盘
                    RetractKeyBoard();
                    return true;
                }
                return false;
            }
        });

        Edu_NoticeSearchAct_BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Edu_NoticeSearchAct_cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the text. The listed results and seek_Key stay until the next search
                // or touch.
                serchEdText.setText("");
            }
        });
        // In attendance mode (record_type 2) the three buttons are wired to sort, type and subject
        // popups instead of status, subject and type.
        if (record_type!=2){
            mCourse_rb.setOnClickListener(unDoubleClickListenerEx);
            mSubject_tv.setOnClickListener(unDoubleClickListenerEx);
            mType_tv.setOnClickListener(unDoubleClickListenerEx);
        }else {
            mCourse_rb.setOnClickListener(unDoubleClickListenerEx2);
            mSubject_tv.setOnClickListener(unDoubleClickListenerEx2);
            mType_tv.setOnClickListener(unDoubleClickListenerEx2);
        }
    }
    /**
     * toggleSoftInput flips the keyboard's shown state. Because this runs from the keyboard's own
     * search action, the keyboard is showing and the call hides it.
     */
    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Click handler for the course modes (record_type 0 and 1). Type_Rb opens the type popup,
     * Subject_Rb the subject popup and Course_Rb the live-status popup.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.Live_MyCourse_SearchAct_Type_Rb:
                    // A second tap on a button whose popup is open just closes that popup.
                    if (typePop != null && typePop.isShowing()) {
                        typePop.dismiss();
                        return;
                    }
                    // Every selection callback follows the same steps: store the choice, show its
                    // name on the button, return to page 1, set filterSearch and request again
                    // with the current keyword.
                    if (typePop == null) {
                        typePop = new LiveSelectPop<>(EduCenterSearchActivity.this, LiveTextUtils.getCourseTypeList(EduCenterSearchActivity.this), new OnCommonSelectCallBackExListener1<SDEnum>() {
                            @Override
                            public boolean isItemSelect(SDEnum data) {
                                return data.equals(defaultType);
                            }

                            @Override
                            public void onCommonSelect(SDEnum data, int position) {
                                defaultType = data;
                                mType_tv.setText(data.name);
                                pageIndex = 1;
                                filterSearch=true;
                                GetEduCenterListDataRequest(pageIndex, seek_Key);
                            }
                        });
                        // The popup is given its trigger label and its two sibling popups.
                        // Siblings that have not been built yet are passed as null.
                        typePop.attachSelect(mType_tv);
                        typePop.attach(statusPop,subjectPop);
                    }
                    typePop.showDownPopupWindow(mPop_ll);
                    break;
                case R.id.Live_MyCourse_SearchAct_Subject_Rb:
                    if (subjectPop != null && subjectPop.isShowing()) {
                        subjectPop.dismiss();
                        return;
                    }
                    // The subject popup starts with no items. Its list is filled from the local
                    // database on every opening, just before it is shown.
                    if (subjectPop == null) {
                        subjectPop = new LiveSelectPop<>(EduCenterSearchActivity.this,null, new OnCommonSelectCallBackExListener1<SubjectEntity>() {
                            @Override
                            public boolean isItemSelect(SubjectEntity data) {
                                // The selected row is matched by subject_id and not by object
                                // identity, because the database returns new entities on each
                                // opening.
                                return data.subject_id == defaultSubject.subject_id;
                            }

                            @Override
                            public void onCommonSelect(SubjectEntity data, int position) {
                                defaultSubject = data;
                                mSubject_tv.setText(data.name);
                                pageIndex = 1;
                                filterSearch=true;
                                GetEduCenterListDataRequest(pageIndex,seek_Key);
                            }
                        });
                        subjectPop.attachSelect(mSubject_tv);
                        subjectPop.attach(typePop,statusPop);
                    }
                    // Reloaded from liveDB each time, so subjects stored since the last opening
                    // appear. The WithAll list is expected to contain the same entry that
                    // RefreshFilter uses as its default.
                    List<SubjectEntity> list = liveDB.getSubjectEntitiesWithAll();
                    subjectPop.setSelectData(list);
                    subjectPop.showDownPopupWindow(mPop_ll);
                    break;
                case R.id.Live_MyCourse_SearchAct_Course_Rb:
                    if (statusPop != null && statusPop.isShowing()) {
                        statusPop.dismiss();
                        return;
                    }
                    if (statusPop == null) {
                        statusPop = new LiveSelectPop<>(EduCenterSearchActivity.this, LiveTextUtils.getCourseStatusList(EduCenterSearchActivity.this), new OnCommonSelectCallBackExListener1<SDEnum>() {
                            @Override
                            public boolean isItemSelect(SDEnum data) {
                                return data.equals(defaultStatus);
                            }

                            @Override
                            public void onCommonSelect(SDEnum data, int position) {
                                defaultStatus = data;
                                mCourse_rb.setText(data.name);
                                pageIndex = 1;
                                filterSearch=true;
                                GetEduCenterListDataRequest(pageIndex,seek_Key);
                            }
                        });
                        statusPop.attachSelect(mCourse_rb);
                        statusPop.attach(typePop,subjectPop);
                    }
                    // The status popup is opened with PopupWindow's standard showAsDropDown,
                    // anchored under the filter bar, while the other popups use
                    // showDownPopupWindow.
                    statusPop.showAsDropDown(mPop_ll);
                    break;
            }
        }
    };
    /**
     * Click handler for attendance mode (record_type 2). The buttons are remapped so that Type_Rb
     * opens sorting, Subject_Rb opens course type and Course_Rb opens subject. The popup fields
     * are shared with the other handler, but only one handler is ever installed for a given
     * instance.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx2 = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.Live_MyCourse_SearchAct_Type_Rb://排序
                    if (sortPop != null && sortPop.isShowing()) {
                        sortPop.dismiss();
                        return;
                    }
                    // The sort popup sets defaultSort, which is sent as sort_type only in
                    // attendance mode.
                    if (sortPop == null) {
                        sortPop = new LiveSelectPop<>(EduCenterSearchActivity.this, LiveTextUtils.getCourseSortList(EduCenterSearchActivity.this), new OnCommonSelectCallBackExListener1<SDEnum>() {
                            @Override
                            public boolean isItemSelect(SDEnum data) {
                                return data.equals(defaultSort);
                            }

                            @Override
                            public void onCommonSelect(SDEnum data, int position) {
                                defaultSort = data;
                                mType_tv.setText(data.name);
                                pageIndex = 1;
                                filterSearch=true;
                                // In attendance mode a filter change requests with seek_Key, the
                                // same key that later pages use.
                                GetEduCenterListDataRequest(pageIndex,seek_Key);
                            }
                        });
                        sortPop.attachSelect(mType_tv);
                        sortPop.attach(typePop,subjectPop);
                    }
                    sortPop.showDownPopupWindow(mPop_ll);
                    break;
                // The same typePop field as in course mode, but here it is attached to mSubject_tv
                // and updates that label.
                case R.id.Live_MyCourse_SearchAct_Subject_Rb://选择课程类型
                    if (typePop != null && typePop.isShowing()) {
                        typePop.dismiss();
                        return;
                    }
                    if (typePop == null) {
                        typePop = new LiveSelectPop<>(EduCenterSearchActivity.this, LiveTextUtils.getCourseTypeList(EduCenterSearchActivity.this), new OnCommonSelectCallBackExListener1<SDEnum>() {
                            @Override
                            public boolean isItemSelect(SDEnum data) {
                                return data.equals(defaultType);
                            }

                            @Override
                            public void onCommonSelect(SDEnum data, int position) {
                                defaultType = data;
                                mSubject_tv.setText(data.name);
                                pageIndex = 1;
                                filterSearch=true;
                                GetEduCenterListDataRequest(pageIndex, seek_Key);
                            }
                        });
                        typePop.attachSelect(mSubject_tv);
                        typePop.attach(sortPop,subjectPop);
                    }
                    typePop.showDownPopupWindow(mPop_ll);
                    break;
                // The subject list is refreshed from the database before every show, as in course
                // mode, but the label updated here is mCourse_rb.
                case R.id.Live_MyCourse_SearchAct_Course_Rb://选择科目
                    if (subjectPop != null && subjectPop.isShowing()) {
                        subjectPop.dismiss();
                        return;
                    }
                    if (subjectPop == null) {
                        subjectPop = new LiveSelectPop<>(EduCenterSearchActivity.this,null, new OnCommonSelectCallBackExListener1<SubjectEntity>() {
                            @Override
                            public boolean isItemSelect(SubjectEntity data) {
                                return data.subject_id == defaultSubject.subject_id;
                            }

                            @Override
                            public void onCommonSelect(SubjectEntity data, int position) {
                                defaultSubject = data;
                                mCourse_rb.setText(data.name);
                                pageIndex = 1;
                                filterSearch=true;
                                GetEduCenterListDataRequest(pageIndex, seek_Key);
                            }
                        });
                        subjectPop.attachSelect(mCourse_rb);
                        subjectPop.attach(typePop,sortPop);
                    }
                    subjectPop.setSelectData(liveDB.getSubjectEntitiesWithAll());
                    subjectPop.showDownPopupWindow(mPop_ll);
                    break;

            }
        }
    };

    /**
     * Resets all four filters to their defaults and writes the three labels for the current mode.
     * It then hides the filter bar, refresh view and list, returns to page 1 and empties the
     * results. It is called once from initView and again on each touch of the search box.
     */
    private void RefreshFilter(){

        defaultStatus= LiveTextUtils.getDefaultCourseStatus(this);
        defaultSubject = LiveTextUtils.getEntityAllSubject(this);
        defaultType = LiveTextUtils.getDefaultCourseType(this);
        defaultSort = LiveTextUtils.getDefaultCourseSort(this);
        // The label mapping must match the click handler chosen in initEvent, or the buttons would
        // show names for filters they do not open.
        if (record_type!=2){
            mCourse_rb.setText(defaultStatus.name);
            mSubject_tv.setText(defaultSubject.name);
            mType_tv.setText(defaultType.name);
        }else {
            mCourse_rb.setText(defaultSubject.name);
            mSubject_tv.setText(defaultType.name);
            mType_tv.setText(defaultSort.name);
        }
        // The filter bar stays hidden until a reply arrives. initCourseList shows it again when
        // there are results, or when an empty result came from a filter change.
        mPop_ll.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);
        CourseList.setVisibility(View.GONE);
        // Clearing the list without notifying the adapter is harmless here, because the list view
        // is hidden on the line above.
        pageIndex=1;
        mCourseList.clear();
        filterSearch=false;
    }
    /**
     * Reads the launch object from the IntentData extra and maps record_type to the server
     * sub-command. Any other record_type leaves net_sub_command at 0.
     */
    private void initData() {
        // Guarded so an existing list instance is kept. The adapter and the callback both hold on
        // to this one list.
        if (mCourseList == null) mCourseList = new ArrayList<>();
        EduCenterGoRecordSearchIntent intent = (EduCenterGoRecordSearchIntent) getIntent().getSerializableExtra("IntentData");
        // Without launch data there is nothing to search for, so a message is shown and the
        // activity finishes.
        if (intent==null){
            showMessage("data null");
            finish();
            return;
        }

        teacher_id=intent.teacher_id;
        record_type=intent.record_type;
        hintType=intent.hintType;


        // Example: a screen opened with record_type 2 sends sub-command 45, and its replies are
        // parsed as a bare array in GetEduCenterListDataRequest.
        if (record_type==0){
            net_sub_command=43;//在线教师主页看课请求的子命令
        }else if (record_type==1){
            net_sub_command=61;//课程搜索的子命令
        }else if (record_type==2){
            net_sub_command=45;//考勤记录列表请求的子命令
        }
    }

    //课程列表datas
    private void initCourseList() {

        // Runs after every successful reply. The empty and non-empty branches switch the no-data
        // panel, list and refresh view into opposite states.
        if(mCourseList.size()==0){
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.VISIBLE);
            CourseList.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.INVISIBLE);
            // After a filter change, the filter bar stays visible with the second reminder so the
            // user can pick other filters. A plain keyword search with no match shows the
            // not-found text and image and hides the bar.
            if(filterSearch){
                mPop_ll.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder.setVisibility(View.GONE);
                Live_EduCenter_SearchAct_NoData_Reminder2.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder_Img.setVisibility(View.GONE);
            }else {
                Live_EduCenter_SearchAct_NoData_Reminder.setText(R.string.hint_not_find_course);
                Live_EduCenter_SearchAct_NoData_Reminder.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder2.setVisibility(View.GONE);
                Live_EduCenter_SearchAct_NoData_Reminder_Img.setVisibility(View.VISIBLE);
                mPop_ll.setVisibility(View.GONE);
            }
        }else {
            mPop_ll.setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.VISIBLE);
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            // A new adapter is built over the shared list on every redraw, rather than notifying
            // the old one.
            mCourseListAdapter = new EduCenterCourseListAdapter(EduCenterSearchActivity.this, mCourseList);
            CourseList.setAdapter(mCourseListAdapter);
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Course type 3 opens the plain course detail screen with its summary id and
                    // is_class_course set to false. Every other type opens the class-course detail
                    // screen with the type passed along.
                    if (mCourseList.get(i).getCourse_type() == 3) {
                        Intent intent = new Intent(EduCenterSearchActivity.this, EduCenterCourseDetailActivity.class);
                        intent.putExtra("course_summary_id", mCourseList.get(i).getCourse_summary_id());
                        intent.putExtra("courseId", mCourseList.get(i).getCourse_id());
                        intent.putExtra("is_class_course", false);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(EduCenterSearchActivity.this, EduCenterClassCourseDetailActivity.class);
                        intent.putExtra("courseId", mCourseList.get(i).getCourse_id());
                        intent.putExtra("class_course_type",mCourseList.get(i).getCourse_type());
                        startActivity(intent);
                    }
                }
            });
        }
        // Both indicators are stopped whichever gesture started the request, because the callback
        // does not track which one it was.
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // Example: if load-more asks for page 3 and the reply holds 0 items, the flag is true and
        // loadCompleted(true) is called. Any non-empty reply takes the two-argument call with
        // false.
        if (loadingMoreOverFlag){
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        }else {
            xRefreshView.loadCompleted(false,false);
        }
    }

    /**
     * Result code 274 from a launched screen reloads page 1 with the current keyword and filters.
     * Other codes leave the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 274) {
            pageIndex = 1;
            GetEduCenterListDataRequest(1, seek_Key);
        }
    }

    //网络获取
    private void GetEduCenterListDataRequest(final int mPageIndex, final String key) {
        // Builds the query and sends it. The callback either replaces or extends mCourseList and
        // redraws, or it rolls back the page counter and shows the server's message.
        JSONObject json = new JSONObject();
        try {
            json.put("teacher_id", teacher_id);//条件(课程)
            // Course modes filter by live status, while attendance mode sends the chosen sort
            // instead. Subject and course type are sent in every mode.
            if (record_type!=2){
                json.put("live_status", defaultStatus.id);//条件(课程)
            }else {
                json.put("sort_type",defaultSort.id);//条件(考勤)
            }
            json.put("subject_id", defaultSubject.subject_id);//条件
            json.put("coursetype", defaultType.id);//课程类型
            // Before any search seek_Key is null, and JSONObject.put with a null value leaves the
            // seek_key entry out of the request.
            json.put("seek_key", key);
            json.put("page_index", mPageIndex);
            // The page size is sent as the string "10", not as a number.
            json.put("page_size", "10");
            // The fixed command 25 is paired with the sub-command chosen in initData for this
            // record_type.
            HostImpl.getHostInterface(this).startTcp(this, 25, net_sub_command, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONArray list;
                            // The reply shape depends on the mode: course modes return an object
                            // with a "list" array, while attendance returns the array itself.
                            if (record_type!=2){
                                JSONObject response = new JSONObject(result.getContent());
                                list = response.getJSONArray("list");
                            }else {
                                list = new JSONArray(result.getContent());
                            }
                            // Only the size of this reply decides whether more pages are offered.
                            if (list.length() == 0) {
                                loadingMoreOverFlag=true;
                            }else {
                                loadingMoreOverFlag=false;
                            }
                            // This checks the mPageIndex argument, not the pageIndex field. When
                            // it is 1 the reply replaces the list; on later pages the items are
                            // appended. An empty first page still clears the old results.
                            if (mPageIndex == 1 && list.length()!=0){
                                mCourseList.clear();
                            }else if (mPageIndex == 1 && list.length()==0){
                                mCourseList.clear();
                            }

                            // Items are appended in reply order. Each field is read with opt*, so
                            // a missing key gives 0 or an empty string instead of an exception.
                            for (int i = 0; i < list.length(); i++) {
                                EduCenterDataBean datas = new EduCenterDataBean();
                                JSONObject object1 = list.getJSONObject(i);

                                datas.setCourse_id(object1.optInt("course_id"));
                                datas.setSubject_name(object1.optString("subject_name"));
                                datas.setGrade_name(object1.optString("grade_name"));
                                datas.setName(object1.optString("name"));
                                datas.setBegintime(object1.optString("begintime"));
                                datas.setEndtime(object1.optString("endtime"));
                                datas.setLessontime(object1.optInt("lessontime"));//课次总数
                                datas.setPrice(object1.optInt("price"));
                                datas.setSalevolume(object1.optInt("salevolume"));//购买人数
                                datas.setApplause_rate(object1.optInt("applause_rate"));
                                datas.setRecommended(object1.optInt("recommended"));
                                datas.setOver_status(object1.optInt("over_status"));
                                datas.setCreatetime(object1.optString("createtime"));
                                datas.setLive_status(object1.optInt("live_status"));//直播状态
                                // The server's "coursetype" value is what the item click in
                                // initCourseList tests against 3.
                                datas.setCourse_type(object1.optInt("coursetype"));
                                datas.setStudent_uid(object1.optLong("student_uid"));
                                datas.setStudent_name(object1.optString("student_name"));
                                datas.setImg(object1.optString("img"));
                                datas.setImg_thumbnail(object1.optString("img_thumbnail"));
                                mCourseList.add(datas);
                            }
                            // The list view is redrawn on the UI thread through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initCourseList();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only load-more pages are rolled back, and only if no other request has
                        // changed pageIndex since this one started. Example: page 3 fails while
                        // pageIndex is still 3, so it drops to 2 and the next load-more asks for
                        // page 3 again. A pull that reset pageIndex to 1 in the meantime is left
                        // alone.
                        if (mPageIndex > 1 && pageIndex == mPageIndex) pageIndex--;
                        xRefreshView.stopRefresh();
                        showMessage(result.getContent());
                        xRefreshView.stopLoadMore();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
