/*
 * Shows a teacher's courses, filtered by status, subject and type, loaded page by page over a TCP
 * request and split into an in-progress list and a completed list. onResume, pull-to-refresh and
 * each filter choice reset the page to 1 and call GetEduCenterListDataRequest, while pull-up
 * raises the page by one. The response callback appends parsed beans to the two shared lists and
 * then posts initCourseList to the UI thread. initCourseList picks one of three screen states
 * (nothing published, nothing matching the filters, or data) and rebuilds both adapters. The three
 * filter popups are built on first tap, and each choice is stored in defaultStatus, defaultSubject
 * or defaultType, which every request reads.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;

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
import garneRio.EduYunClient.plugin.plugin_live.intent.TeachingCalendarIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveTextUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.LiveSelectPop;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;

/**
 * setOnClickListener(this) compiles only because BaseTitleActivity is a View.OnClickListener, so
 * taps on the filter labels arrive in the overridden onClick below.
 */
public class EduCenterMainActivity extends BaseTitleActivity {
    private TextView mCourse_rb, mSubject_tv, mType_tv;
    private ListView CourseList, CompleteCourseList;
    /**
     * Set from each successful response. 1 selects the list screens in initCourseList, and any
     * other value shows the no-publish layout.
     */
    private int has_published;
    private LinearLayout Live_EduCenter_MainAct_NoData_Layout;
    private LinearLayout Live_EduCenter_MainAct_TopLayout;
    private RelativeLayout Nodata_Reminder2;
    private TextView CompleteCourseReminder;
    /**
     * Read from the launching intent's "teacher_id" extra, 0 when absent. It is sent with every
     * request and passed on to each screen opened from here.
     */
    private int teacher_id;
    private XRefreshView xRefreshView;
    private ArrayList<EduCenterDataBean> mCourseList;                //正在上课的数据
    private ArrayList<EduCenterDataBean> mCompleteCourseList;        //已完成的课程
    EduCenterCourseListAdapter mCourseListAdapter;                  //正在上课adapter
    EduCenterCourseListAdapter mCompleteCourseListAdapter;          //已上课adapter
    /**
     * 1-based number of the last requested page. The request callback reads this field rather than
     * the method argument, so callers set it before calling GetEduCenterListDataRequest.
     */
    private int pageIndex = 1;
    /**
     * True when the latest response had an empty list. initCourseList passes it to the refresh
     * view to end load-more.
     */
    private boolean loadingMoreOverFlag = false;
    private LiveSelectPop<SubjectEntity> subjectPop;    //科目筛选pop
    private LiveSelectPop<SDEnum> typePop;      //课程类型筛选pop
    private LiveSelectPop<SDEnum> statusPop;    //课程状态筛选pop
    private LiveLocalDBUtils liveDB;
    private SDEnum defaultStatus;   //默认课程状态
    private SubjectEntity defaultSubject;    //默认科目
    private SDEnum defaultType;         //默认课程类型
    /**
     * Container under the filter labels that anchors all three popups. It is hidden when there is
     * nothing to filter or nothing published.
     */
    private View mPop_ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educenter_main_layout);
        initView();
        initData();
        initEvent();
        LiveLocalDBUtils.queryLiveResource(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads from page 1 on every return to the screen. onCreate sends no request
        // itself, so this is also the first load.
        pageIndex = 1;
        GetEduCenterListDataRequest(pageIndex);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_teaching_center);
        setDefaultBack();
        setRightView();
    }
    ImageView rightView;
    /**
     * Creates the search icon once and reuses it. initCourseList calls this again to put the icon
     * back after clearing the title's right view.
     */
    private void setRightView(){
        if (rightView==null) {
            rightView = new ImageView(this);
            rightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setImageResource(R.drawable.search_icon);
        }
        setTitleRight(rightView);
    }

    private void initView() {
        // The three defaults read here are dereferenced at once for the label texts and later by
        // every request, so they must be non-null before onResume runs.
        liveDB = LiveLocalDBUtils.getInstance(this);
        defaultStatus = LiveTextUtils.getDefaultCourseStatus(this);
        defaultSubject = LiveTextUtils.getEntityAllSubject(this);
        defaultType = LiveTextUtils.getDefaultCourseType(this);
        mPop_ll = findViewById(R.id.Live_EduCenter_MainAct_pop_ll);
        mType_tv = findViewById(R.id.Live_EduCenter_MainAct_Type_Rb);
        mType_tv.setText(defaultType.name);
        mSubject_tv = findViewById(R.id.Live_EduCenter_MainAct_Subject_Rb);
        mSubject_tv.setText(defaultSubject.name);
        mCourse_rb = findViewById(R.id.Live_EduCenter_MainAct_Course_Rb);
        mCourse_rb.setText(defaultStatus.name);
        CourseList = findViewById(R.id.Live_EduCenter_MainAct_List);
        CompleteCourseList = findViewById(R.id.Live_EduCenter_MainAct_CompleteCourse_List);
        CompleteCourseReminder = findViewById(R.id.Live_EduCenter_MainAct_CompleteCourseReminder);
        xRefreshView = findViewById(R.id.Live_EduCenter_MainAct_XRefreshView);
        Live_EduCenter_MainAct_NoData_Layout = findViewById(R.id.Live_EduCenter_MainAct_NoData_Layout);
        Live_EduCenter_MainAct_TopLayout = findViewById(R.id.Live_EduCenter_MainAct_TopLayout);
        Nodata_Reminder2 = findViewById(R.id.Live_EduCenter_MainAct_Nodata_Reminder2);
        initRefView();
    }

    /**
     * Filter labels go through onClick, which toggles popups. The three navigation buttons use the
     * double-click guard listener instead.
     */
    private void initEvent() {
        mCourse_rb.setOnClickListener(this);
        mSubject_tv.setOnClickListener(this);
        mType_tv.setOnClickListener(this);
        findViewById(R.id.Live_EduCenter_MainAct_GoCalendar).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.Live_EduCenter_MainAct_DownClass).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.Live_EduCenter_MainAct_PublishRecord).setOnClickListener(unDoubleClickListenerEx);
    }

    private void initData() {
        Intent intent = getIntent();
        // The lists are created once and afterwards only cleared and refilled, so the adapters
        // built in initCourseList always wrap these same instances.
        if (mCourseList == null) {
            mCourseList = new ArrayList<>();
        }
        if (mCompleteCourseList == null) {
            mCompleteCourseList = new ArrayList<>();
        }
        teacher_id = intent.getIntExtra("teacher_id", 0);
    }

    private void initRefView() {
        // Both pull directions are enabled. Refresh restarts at page 1, and load-more advances the
        // pageIndex field before the request so the callback sees the new page.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        // The pinned time and the custom header and footer views all come from the host interface.
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新数据
                pageIndex = 1;
                GetEduCenterListDataRequest(pageIndex);
            }

            @Override
            public void onLoadMore() {
                //上拉加载数据
                pageIndex += 1;
                GetEduCenterListDataRequest(pageIndex);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each filter label toggles its own popup. A second tap while it is showing dismisses it
        // and restores the top layout. Otherwise the popup is built on first use, the top layout
        // is hidden, and the popup is shown below mPop_ll.
        switch (view.getId()) {
            case R.id.Live_EduCenter_MainAct_Course_Rb:
                //选择课程状态
                if (statusPop != null && statusPop.isShowing()) {
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                    statusPop.dismiss();
                    return;
                }
                if (statusPop == null) {
                    statusPop = new LiveSelectPop<>(this, LiveTextUtils.getCourseStatusList(this),
                            new OnCommonSelectCallBackExListener1<SDEnum>() {
                                @Override
                                public boolean isItemSelect(SDEnum sde) {
                                    // Marks the row equal to the current status as selected in the
                                    // popup.
                                    return sde.equals(defaultStatus);
                                }

                                @Override
                                public void onCommonSelect(SDEnum sde, int position) {
                                    // Storing the choice and restarting at page 1 makes the next
                                    // response replace both lists instead of appending to them.
                                    defaultStatus = sde;
                                    mCourse_rb.setText(sde.name);
                                    pageIndex = 1;
                                    GetEduCenterListDataRequest(pageIndex);
                                }
                            });
                    statusPop.attachSelect(mCourse_rb);
                    // Receives whatever the typePop and subjectPop fields hold now, and either is
                    // still null if that popup has never been opened.
                    statusPop.attach(typePop, subjectPop);
                }
                Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                // Showing is posted rather than done inline, so it runs after this click handler
                // has returned.
                mCourse_rb.post(new Runnable() {
                    @Override
                    public void run() {
                        statusPop.showAsDropDown(mPop_ll);
                    }
                });
                break;
            case R.id.Live_EduCenter_MainAct_GoCalendar:
                //教学日历
                Intent calendarIntent = new Intent(this, TeachingCalendarActivity.class);
                TeachingCalendarIntent calendarIntentData = new TeachingCalendarIntent();
                calendarIntentData.teacher_id = teacher_id;
                calendarIntent.putExtra("IntentData", calendarIntentData);
                startActivity(calendarIntent);
                break;
            case R.id.Live_EduCenter_MainAct_Subject_Rb:
                //选择科目
                if (subjectPop != null && subjectPop.isShowing()) {
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                    subjectPop.dismiss();
                    return;
                }
                if (subjectPop == null) {
                    // Created with no items, because the subject list is supplied on every open
                    // below.
                    subjectPop = new LiveSelectPop<>(this, null, new OnCommonSelectCallBackExListener1<SubjectEntity>() {
                        @Override
                        public boolean isItemSelect(SubjectEntity subjectEntity) {
                            // Subjects match by subject_id, not by equals, so a fresh entity with
                            // the same id from the database still shows as selected.
                            return subjectEntity.subject_id == defaultSubject.subject_id;
                        }

                        @Override
                        public void onCommonSelect(SubjectEntity subjectEntity, int postion) {
                            defaultSubject = subjectEntity;
                            mSubject_tv.setText(subjectEntity.name);
                            pageIndex = 1;      //重新刷新
                            GetEduCenterListDataRequest(pageIndex);
                        }
                    });
                    subjectPop.attachSelect(mSubject_tv);
                    subjectPop.attach(typePop, statusPop);
                }
                // Reloads the subjects, including the all-subjects entry, from the local database
                // each time the popup opens.
                subjectPop.setSelectData(liveDB.getSubjectEntitiesWithAll());
                Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                mSubject_tv.post(new Runnable() {
                    @Override
                    public void run() {
                        subjectPop.showDownPopupWindow(mPop_ll);
                    }
                });

                break;
            case R.id.Live_EduCenter_MainAct_Type_Rb:
                //选择课程类型
                if (typePop != null && typePop.isShowing()) {
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                    typePop.dismiss();
                    return;
                }
                if (typePop == null) {
                    typePop = new LiveSelectPop<>(this, LiveTextUtils.getCourseTypeList(this), new OnCommonSelectCallBackExListener1<SDEnum>() {
                        @Override
                        public boolean isItemSelect(SDEnum sde) {
                            return sde.equals(defaultType);
                        }

                        @Override
                        public void onCommonSelect(SDEnum sde, int postion) {
                            defaultType = sde;
                            mType_tv.setText(sde.name);
                            pageIndex = 1;      //重新刷新
                            GetEduCenterListDataRequest(pageIndex);
                        }
                    });
                    typePop.attachSelect(mType_tv);
                    // Same toggle-and-create pattern as the status popup. The current status and
                    // subject popups are passed in at creation time.
                    typePop.attach(statusPop, subjectPop);
                }
                Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                mPop_ll.post(new Runnable() {
                    @Override
                    public void run() {
                        typePop.showDownPopupWindow(mPop_ll);
                    }
                });
                break;
        }
    }

    /**
     * Guarded listener for the calendar, completed-course and publish-record buttons. The calendar
     * gets teacher_id inside a TeachingCalendarIntent, and the other two get it as a plain int
     * extra.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.Live_EduCenter_MainAct_GoCalendar:
                    //教学日历
                    Intent intent1 = new Intent(EduCenterMainActivity.this, TeachingCalendarActivity.class);
                    TeachingCalendarIntent teachingCalendarIntent = new TeachingCalendarIntent();
                    teachingCalendarIntent.teacher_id = teacher_id;
                    intent1.putExtra("IntentData", teachingCalendarIntent);
                    startActivity(intent1);
                    break;
                case R.id.Live_EduCenter_MainAct_DownClass:
                    //跳转到下课
                    Intent intent3 = new Intent(EduCenterMainActivity.this, CompleteCourseActivity.class);
                    intent3.putExtra("teacher_id", teacher_id);
                    startActivity(intent3);
                    break;
                case R.id.Live_EduCenter_MainAct_PublishRecord:
                    //发布记录
                    Intent intent4 = new Intent(EduCenterMainActivity.this, PublishRecordActivity.class);
                    intent4.putExtra("teacher_id", teacher_id);
                    startActivity(intent4);
                    break;
            }
        }
    };


    /**
     * The parameter shadows the pageIndex field. The parameter is what goes out as page_index,
     * while the callback uses the field to decide clearing and rollback, so callers keep the two
     * equal.
     */
    private void GetEduCenterListDataRequest(int pageIndex) {
        JSONObject content_json = new JSONObject();
        try {
            content_json.put("teacher_id", teacher_id);
            // The request filters come straight from the three current popup selections.
            content_json.put("live_status", defaultStatus.id);
            content_json.put("subject_id", defaultSubject.subject_id);
            content_json.put("coursetype", defaultType.id);
            content_json.put("seek_key", "");
            content_json.put("page_index", pageIndex);
            // page_size is sent as the string "10", while page_index is sent as an int.
            content_json.put("page_size", "10");
            // Sent through the host's TCP channel with the fixed code pair 25 and 43. The listener
            // receives the result.
            HostImpl.getHostInterface(this).startTcp(this, 25, 43, content_json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // has_published and list are read with getInt and getJSONArray, which
                            // throw if missing and send control to the catch that only stops the
                            // refresh indicators. The per-item fields use opt methods, so absent
                            // keys become 0, an empty string, or NaN for price.
                            has_published = object.getInt("has_published");
                            JSONArray array = object.getJSONArray("list");
                            // 按当前页码判断是否需要清空旧数据
                            if (EduCenterMainActivity.this.pageIndex == 1 && array.length() != 0) {
                                // Both branches clear the same way, so page 1 always replaces the
                                // lists whether or not it has items. For example, switching to a
                                // filter with no courses empties the screen instead of keeping the
                                // previous rows.
                                mCourseList.clear();
                                mCompleteCourseList.clear();
                            } else if (EduCenterMainActivity.this.pageIndex == 1 && array.length() == 0) {
                                mCourseList.clear();
                                mCompleteCourseList.clear();
                            }
                            // Any empty page, not just page 1, marks the end of the data. A page
                            // with any items, even fewer than 10, resets the flag so load-more
                            // stays available.
                            if (array.length() == 0) {
                                loadingMoreOverFlag = true;
                            } else {
                                loadingMoreOverFlag = false;
                            }
                            for (int i = 0; i < array.length(); i++) {
                                EduCenterDataBean eduCenterDataBean = new EduCenterDataBean();
                                JSONObject object1 = array.getJSONObject(i);
                                eduCenterDataBean.setCourse_id(object1.optInt("course_id"));
                                eduCenterDataBean.setSubject_name(object1.optString("subject_name"));
                                eduCenterDataBean.setGrade_name(object1.optString("grade_name"));
                                eduCenterDataBean.setName(object1.optString("name"));
                                eduCenterDataBean.setBegintime(object1.optString("begintime"));
                                eduCenterDataBean.setEndtime(object1.optString("endtime"));
                                eduCenterDataBean.setLessontime(object1.optInt("lessontime"));
                                eduCenterDataBean.setPrice((float) object1.optDouble("price"));
                                eduCenterDataBean.setSalevolume(object1.optInt("salevolume"));
                                eduCenterDataBean.setApplause_rate(object1.optInt("applause_rate"));
                                eduCenterDataBean.setRecommended(object1.optInt("recommended"));
                                eduCenterDataBean.setOver_status(object1.optInt("over_status"));
                                eduCenterDataBean.setCreatetime(object1.optString("createtime"));
                                eduCenterDataBean.setLive_status(object1.optInt("live_status"));
                                eduCenterDataBean.setCourse_type(object1.optInt("coursetype"));
                                eduCenterDataBean.setStudent_uid(object1.optLong("student_uid"));
                                eduCenterDataBean.setStudent_name(object1.optString("student_name"));
                                eduCenterDataBean.setImg(object1.optString("img"));
                                eduCenterDataBean.setImg_thumbnail(object1.optString("img_thumbnail"));
                                eduCenterDataBean.setSubject_name(object1.optString("subject_name"));
                                eduCenterDataBean.setUndo_course(object1.optInt("undo_course"));
                                eduCenterDataBean.setCourse_summary_id(object1.optInt("course_summary_id"));
                                //按直播状态区分未完成和已完成
                                if (object1.optInt("live_status") != 2) {
                                    // Items with live_status 2 go to the completed list and all
                                    // others to the in-progress list, so a single page can feed
                                    // both lists.
                                    mCourseList.add(eduCenterDataBean);
                                } else {
                                    //已完成列表
                                    mCompleteCourseList.add(eduCenterDataBean);
                                }
                            }

                            // Parsing runs in the callback, and the view update is posted to the
                            // UI thread because initCourseList touches views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initCourseList();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    xRefreshView.stopRefresh();
                                    xRefreshView.stopLoadMore();
                                }
                            });
                        }
                    } else {
                        // Load-more has already advanced the field, so a failed page rolls it
                        // back. For example, 3 drops to 2, and the next pull-up asks for page 3
                        // again. Page 1 is never decremented.
                        if (EduCenterMainActivity.this.pageIndex > 1) {
                            EduCenterMainActivity.this.pageIndex -= 1;
                        }
                        xRefreshView.stopRefresh();//请求失败结束刷新
                        // The failure text shown to the user is the result content itself.
                        showMessage(result.getContent());
                        xRefreshView.stopLoadMore();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the screen state from has_published and the two list sizes, rebuilds both adapters
     * when there are items, and ends the refresh and load-more animations in every branch.
     */
    private void initCourseList() {
        if (has_published == 1) {
            //有发布有记录
            if (mCourseList.size() == 0 && mCompleteCourseList.size() == 0) {
                // With no items under the default filters (status 3, subject 0, type 0), the
                // no-data layout is left invisible, the popup anchor is hidden and the title's
                // right view is removed. Any other filter keeps the anchor visible and shows
                // Nodata_Reminder2.
                if ((defaultStatus.id == 3) && (defaultSubject.subject_id == 0) && (defaultType.id == 0)) {      //默认筛选条件
                    //没有数据
                    Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.INVISIBLE);
                    CourseList.setVisibility(View.GONE);
                    CompleteCourseReminder.setVisibility(View.GONE);
                    CompleteCourseList.setVisibility(View.GONE);
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                    mPop_ll.setVisibility(View.INVISIBLE);
                    setTitleRight((View) null);
                } else {
                    //筛选条件下没有数据
                    Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
                    CourseList.setVisibility(View.GONE);
                    CompleteCourseReminder.setVisibility(View.GONE);
                    CompleteCourseList.setVisibility(View.GONE);
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                    mPop_ll.setVisibility(View.VISIBLE);
                    Nodata_Reminder2.setVisibility(View.VISIBLE);
                }
            } else {
                //有数据
                if (mCompleteCourseList.size() == 0) {
                    CompleteCourseReminder.setVisibility(View.GONE);
                } else {
                    CompleteCourseReminder.setVisibility(View.VISIBLE);
                }
                Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
                CourseList.setVisibility(View.VISIBLE);
                CompleteCourseList.setVisibility(View.VISIBLE);
                Nodata_Reminder2.setVisibility(View.GONE);
                Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                mPop_ll.setVisibility(View.VISIBLE);
                // Restores the search icon that the empty-default branch may have removed.
                setRightView();

                // New adapters are built on every response over the same list objects, and the
                // click listeners read from those lists by position.
                mCourseListAdapter = new EduCenterCourseListAdapter(EduCenterMainActivity.this, mCourseList, false);
                CourseList.setAdapter(mCourseListAdapter);
                CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Type 3 opens the course detail screen with the summary id and
                        // is_class_course false. Every other type opens the class-course detail
                        // screen and passes the type along.
                        if (mCourseList.get(position).getCourse_type() == 3) {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterCourseDetailActivity.class);
                            intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                            intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                            intent.putExtra("is_class_course", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterClassCourseDetailActivity.class);
                            intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                            intent.putExtra("class_course_type", mCourseList.get(position).getCourse_type());
                            startActivity(intent);
                        }


                    }
                });

                mCompleteCourseListAdapter = new EduCenterCourseListAdapter(EduCenterMainActivity.this, mCompleteCourseList, false);
                CompleteCourseList.setAdapter(mCompleteCourseListAdapter);
                CompleteCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Same routing as the in-progress list, reading from the completed list.
                        if (mCompleteCourseList.get(position).getCourse_type() == 3) {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterCourseDetailActivity.class);
                            intent.putExtra("course_summary_id", mCompleteCourseList.get(position).getCourse_summary_id());
                            intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                            intent.putExtra("is_class_course", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterClassCourseDetailActivity.class);
                            intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                            intent.putExtra("class_course_type", mCompleteCourseList.get(position).getCourse_type());
                            startActivity(intent);
                        }
                    }
                });
            }
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
            // An empty last page passes true to loadCompleted. Otherwise loadCompleted(false,
            // false) keeps load-more open for the next page.
            if (loadingMoreOverFlag) {
                xRefreshView.loadCompleted(loadingMoreOverFlag);// 全部加载完毕
            } else {
                xRefreshView.loadCompleted(false, false);
            }
        } else {
            //没有发布课程
            Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
            mPop_ll.setVisibility(View.INVISIBLE);
            Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
            CourseList.setVisibility(View.GONE);
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
        }

    }

    @Override
    public void onClickRight() {
        // Opens the search screen with teacher_id and record_type 0 in an
        // EduCenterGoRecordSearchIntent under the "IntentData" key.
        Intent intent = new Intent(EduCenterMainActivity.this, EduCenterSearchActivity.class);
        EduCenterGoRecordSearchIntent gotRecordSearchIntent = new EduCenterGoRecordSearchIntent();
        gotRecordSearchIntent.teacher_id = teacher_id;
        gotRecordSearchIntent.record_type = 0;
        intent.putExtra("IntentData", gotRecordSearchIntent);
        startActivity(intent);
    }

}
