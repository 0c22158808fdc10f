/*
 * Shows the user's courses in two lists, a running list and a finished list, filtered by status,
 * subject and type picked from three drop-down pops and paged through a pull-to-refresh view.
 * onCreate builds and wires the views, and onResume requests page 1 unless a pop is open. Pulling
 * down resets pageIndex to 1 and pulling up increments it. Each request sends the current filter
 * fields over a TCP call. The result handler fills the two shared lists and then calls
 * initCourseList on the UI thread, which rebuilds the adapters, toggles the empty-state layouts
 * and ends the refresh view's loading.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter.CourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveTextUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.LiveSelectPop;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;

/**
 * Inherits the title-bar hooks initTitle and onClickRight and the mHostInterface field from
 * BaseTitleActivity. The activity itself is passed as click listener for the filter and navigation
 * views, so their clicks arrive in onClick below.
 */
public class MyCouseMainActivity extends BaseTitleActivity {
    private TextView mType_tv;
    private TextView mCourse_rb;
    private TextView mSubject_tv;
    /**
     * Anchor for all three filter pops; initCourseList hides it when no course exists under the
     * filter combination it tests.
     */
    private View mPop_ll;       //下拉筛选那栏布局
    /**
     * Created once in setRightView and reused; initCourseList removes it from the title by passing
     * null to setTitleRight.
     */
    ImageView rightView;        //搜索

    /**
     * Courses whose live_status is not 2; appended page by page and cleared only when page 1 is
     * loaded.
     */
    private final ArrayList<MyCourseBean> mCourseList = new ArrayList<>();                      //课程集合
    /**
     * Courses whose live_status is exactly 2; filled and cleared together with mCourseList.
     */
    private final ArrayList<MyCourseBean> mCompleteCourseList = new ArrayList<>();              //已结束课程集合
    CourseListAdapter mCourseListAdapter;                                                       //课程列表Adapter
    CourseListAdapter mCompleteCourseListAdapter;                                               //已结束课程列表Adapter
    /**
     * One-based page counter shared by refresh, load more, filter changes and onResume; the result
     * handler reads this field rather than the request argument.
     */
    private int pageIndex = 1;    //页面索引
    /**
     * Set to true when the latest response array was empty; initCourseList passes it on to the
     * refresh view to end paging.
     */
    private boolean loadingMoreOverFlag = false;    //加载更多结束标志

    /**
     * Each pop is built lazily on the first tap of its text view, so any of the three can still be
     * null when passed to attach, dismissPop or isPopShowing.
     */
    private LiveSelectPop<SDEnum> statusPop;    //筛选状态
    private LiveSelectPop<SubjectEntity> subjectPop;    //科目
    private LiveSelectPop<SDEnum> typePop;        //类型

    private ListView CourseList;
    private ListView CompleteCourseList;
    private LinearLayout Live_MyCourse_MainAct_NoData_Layout;
    private RelativeLayout Live_MyCourse_MainAct_Nodata_Reminder2;
    private LiveLocalDBUtils liveDB;
    /**
     * Current filter selections. initView seeds them from LiveTextUtils, onCommonSelect replaces
     * them, and every request and the empty-state test read them.
     */
    private SDEnum defaultStatus;
    private SubjectEntity defaultSubject;
    private SDEnum defaultType;
    private XRefreshView xRefreshView;
    private TextView Live_MyCourse_MainAct_GoBtn;
    private LinearLayout Live_MyCourse_MainAct_TopLayout;
    private TextView Live_MyCourse_MainAct_CompleteCourseReminder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView so that findViewById finds the views, and
        // initView must run before initEvent because initEvent sets listeners on the fields
        // initView assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_main_layout);
        initView();
        initEvent();
        // No course request is made here; the first page is loaded by onResume, which follows
        // onCreate.
        LiveLocalDBUtils.queryLiveResource(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.my_courses);
        setDefaultBack();
        setRightView();
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, MyCourseSearchActivity.class);
        startActivity(intent);
    }

    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setImageResource(R.drawable.search_icon);
        }
        setTitleRight(rightView);
    }

    private void initView() {
        liveDB = LiveLocalDBUtils.getInstance(this);

        defaultStatus = LiveTextUtils.getDefaultCourseStatus(this);
        defaultSubject = LiveTextUtils.getEntityAllSubject(this);
        defaultType = LiveTextUtils.getDefaultCourseType(this);

        mPop_ll = findViewById(R.id.Live_MyCourse_MainAct_pop_ll);
        mType_tv = findViewById(R.id.Live_MyCourse_MainAct_Type_Rb);
        mType_tv.setText(defaultType.name);
        mSubject_tv = findViewById(R.id.Live_MyCourse_MainAct_Subject_Rb);
        mSubject_tv.setText(defaultSubject.name);
        mCourse_rb = findViewById(R.id.Live_MyCourse_MainAct_Course_Rb);
        mCourse_rb.setText(defaultStatus.name);

        CourseList = findViewById(R.id.Live_MyCourse_MainAct_List);
        CompleteCourseList = findViewById(R.id.Live_MyCourse_MainAct_CompleteCourseList);
        xRefreshView = findViewById(R.id.Live_MyCourse_MainAct_XRefreshView);
        Live_MyCourse_MainAct_NoData_Layout = findViewById(R.id.Live_MyCourse_MainAct_NoData_Layout);
        Live_MyCourse_MainAct_GoBtn = findViewById(R.id.Live_MyCourse_MainAct_GoBtn);
        Live_MyCourse_MainAct_TopLayout = findViewById(R.id.Live_MyCourse_MainAct_TopLayout);
        Live_MyCourse_MainAct_Nodata_Reminder2 = findViewById(R.id.Live_MyCourse_MainAct_Nodata_Reminder2);
        Live_MyCourse_MainAct_CompleteCourseReminder = findViewById(R.id.Live_MyCourse_MainAct_CompleteCourseReminder);

        // Runs last because it needs xRefreshView, which is assigned just above.
        initRefView();
    }

    private void initEvent() {
        mCourse_rb.setOnClickListener(this);
        mSubject_tv.setOnClickListener(this);
        mType_tv.setOnClickListener(this);
        findViewById(R.id.Live_MyCourse_MainAct_GoCalendar).setOnClickListener(this);
        findViewById(R.id.Live_MyCourse_MainAct_GoRecordingCourse).setOnClickListener(this);
        // GoBtn gets the UnDoubleClickListenerEx instance instead of this, so its clicks bypass
        // onClick.
        Live_MyCourse_MainAct_GoBtn.setOnClickListener(unDoubleClickListenerEx);
    }

    /**
     * Field initializer, so the listener already exists when initEvent attaches it during
     * onCreate.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View view) {
            if (view.getId() == R.id.Live_MyCourse_MainAct_GoBtn) {
                Intent intent = new Intent(MyCouseMainActivity.this, CourseListActivity.class);
                startActivity(intent);
            }
        }
    };

    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);

        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());

        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to 1 makes the result handler clear both lists before adding the fresh
                // page.
                pageIndex = 1;
                GetMyCourseDataRequest(pageIndex);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request. The failure branch of the result handler lowers
                // it again, so the next pull retries the same page; for example, a failed page 3
                // sets pageIndex back to 2.
                pageIndex++;
                GetMyCourseDataRequest(pageIndex);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                // Dragging the header closes whichever filter pop is open; all three references
                // are passed even when some are still null.
                LiveSelectPop.dismissPop(statusPop, subjectPop, typePop);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Live_MyCourse_MainAct_Course_Rb:
                // Built once, then reused. attachSelect binds the pop to its label, and attach
                // links it to the other two pops, which are still null if they have not been
                // opened yet.
                if (statusPop == null) {
                    statusPop = new LiveSelectPop<>(MyCouseMainActivity.this, LiveTextUtils.getCourseStatusList(this), new OnCommonSelectCallBackExListener1<SDEnum>() {
                        @Override
                        public boolean isItemSelect(SDEnum entity) {
                            // Marks the entry equal to the current status as selected in the list.
                            return entity.equals(defaultStatus);
                        }

                        @Override
                        public void onCommonSelect(SDEnum entity, int position) {
                            defaultStatus = entity;
                            mCourse_rb.setText(entity.name);
                            // Any new selection restarts paging at page 1, so the lists are
                            // replaced rather than appended to.
                            pageIndex = 1;
                            GetMyCourseDataRequest(pageIndex);
                        }
                    }).attachSelect(mCourse_rb);
                    statusPop.attach(typePop, subjectPop);
                }
                // A second tap closes the pop and shows the top layout again; while a pop is open,
                // the top layout is hidden.
                if (statusPop.isShowing()) {
                    statusPop.dismiss();
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
                } else {
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                    // post runs the show on the UI thread after this click handler returns, that
                    // is after the top layout has been set to GONE.
                    mCourse_rb.post(new Runnable() {
                        @Override
                        public void run() {
                            statusPop.showAsDropDown(mPop_ll);
                        }
                    });
                }
                break;

            case R.id.Live_MyCourse_MainAct_Subject_Rb:
                if (subjectPop == null) {
                    subjectPop = new LiveSelectPop<>(this, null, new OnCommonSelectCallBackExListener1<SubjectEntity>() {
                        @Override
                        public boolean isItemSelect(SubjectEntity entity) {
                            // Subjects are matched by subject_id with ==, while status and type
                            // entries are matched with equals.
                            return entity.subject_id == defaultSubject.subject_id;
                        }

                        @Override
                        public void onCommonSelect(SubjectEntity entity, int position) {
                            defaultSubject = entity;
                            mSubject_tv.setText(entity.name);
                            pageIndex = 1;
                            GetMyCourseDataRequest(pageIndex);
                        }
                    }).attachSelect(mSubject_tv);
                    subjectPop.attach(typePop, statusPop);
                }
                // Refilled before each toggle, so subjects added to the local database since the
                // last open appear in the pop.
                subjectPop.setSelectData(liveDB.getSubjectEntitiesWithAll());
                if (subjectPop.isShowing()) {
                    subjectPop.dismiss();
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
                } else {
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                    mSubject_tv.post(new Runnable() {
                        @Override
                        public void run() {
                            // Subject and type use showDownPopupWindow while status uses
                            // showAsDropDown; all three anchor to mPop_ll.
                            subjectPop.showDownPopupWindow(mPop_ll);
                        }
                    });
                }
                break;
            case R.id.Live_MyCourse_MainAct_Type_Rb:
                if (typePop == null) {
                    typePop = new LiveSelectPop<>(this, LiveTextUtils.getCourseTypeList(this), new OnCommonSelectCallBackExListener1<SDEnum>() {
                        @Override
                        public boolean isItemSelect(SDEnum entity) {
                            return entity.equals(defaultType);
                        }

                        @Override
                        public void onCommonSelect(SDEnum entity, int position) {
                            defaultType = entity;
                            mType_tv.setText(entity.name);
                            pageIndex = 1;
                            GetMyCourseDataRequest(pageIndex);
                        }
                    }).attachSelect(mType_tv);
                    typePop.attach(statusPop, subjectPop);
                }
                if (typePop.isShowing()) {
                    typePop.dismiss();
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
                } else {
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                    // The type pop posts through mPop_ll rather than its own label; the show is
                    // deferred in the same way.
                    mPop_ll.post(new Runnable() {
                        @Override
                        public void run() {
                            typePop.showDownPopupWindow(mPop_ll);
                        }
                    });
                }
                break;

            case R.id.Live_MyCourse_MainAct_GoCalendar:
                //跳转课程日历
                Intent intent = new Intent(this, CourseCalendarActivity.class);
                startActivity(intent);
                break;

            case R.id.Live_MyCourse_MainAct_GoRecordingCourse:
                //跳转录单课主页界面
                Intent intent1 = new Intent(this, RecordCourseActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 获取我的课程列表
     */
    private void GetMyCourseDataRequest(int pageindex) {
        JSONObject obj = new JSONObject();
        try {
            // Body: uid, the three filter ids, an empty seek_key, the page number, and page_size
            // as the string "10".
            obj.put("uid", BaseData.getInstance(this).uid);
            obj.put("live_status", defaultStatus.id);
            obj.put("subject_id", defaultSubject.subject_id);
            obj.put("coursetype", defaultType.id);
            obj.put("seek_key", "");
            obj.put("page_index", pageindex);
            obj.put("page_size", "10");

            // The two numeric arguments are passed as given. On success the response content is
            // parsed as a JSON array of course objects; on failure it is shown as a message.
            HostImpl.getHostInterface(this).startTcp(this, 25, 3, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            // An empty array marks the end of the data for load more, on any page.
                            loadingMoreOverFlag = array.length() == 0;
                            // On page 1 both lists are cleared whatever the array size; later
                            // pages append. For example, a refresh that returns 4 courses replaces
                            // the 30 loaded earlier.
                            if (pageIndex == 1 && array.length() != 0) {
                                mCourseList.clear();
                                mCompleteCourseList.clear();
                            } else if (pageIndex == 1 && array.length() == 0) {
                                mCourseList.clear();
                                mCompleteCourseList.clear();
                            }

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                MyCourseBean bean = new MyCourseBean(obj);
                                // Splits by live_status: the value 2 goes to the finished list,
                                // and every other value goes to the running list.
                                if (bean.live_status != 2) {
                                    mCourseList.add(bean);
                                } else {
                                    mCompleteCourseList.add(bean);
                                }
                            }

                            // The view and adapter updates in initCourseList are run through
                            // runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initCourseList();
                                }
                            });
                        } catch (JSONException e) {
                            // A parse error skips initCourseList and its stopRefresh and
                            // stopLoadMore calls, so the lists keep their previous contents.
                            e.printStackTrace();
                        }

                    } else {
                        // A failed page 1 leaves pageIndex at 1 instead of lowering it to 0.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // Both stop calls are made because the failure may come from either a
                        // refresh or a load more.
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

    private void initCourseList() {
        // Empty case: both lists and the finished-course reminder are hidden.
        if (mCourseList.size() == 0 && mCompleteCourseList.size() == 0) {
            CourseList.setVisibility(View.GONE);
            CompleteCourseList.setVisibility(View.GONE);
            Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.GONE);

            // Only when status id is 3, subject_id is 0 and type id is 0 does it hide the filter
            // bar, top layout and search icon and show the no-data layout with GoBtn. Any other
            // combination shows the second reminder and keeps the filters usable; for example,
            // subject 5 with no courses shows only that reminder.
            if (defaultStatus.id == 3 && defaultSubject.subject_id == 0 && defaultType.id == 0) {
                mPop_ll.setVisibility(View.GONE);
                Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                Live_MyCourse_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
                setTitleRight((View) null);
            } else {
                Live_MyCourse_MainAct_Nodata_Reminder2.setVisibility(View.VISIBLE);
            }
        } else {
            // The finished-course reminder is shown only when at least one finished course was
            // loaded.
            if (mCompleteCourseList.size() == 0) {
                Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.GONE);
            } else {
                Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.VISIBLE);
            }

            // Clears whichever empty-state view an earlier empty result left visible.
            Live_MyCourse_MainAct_Nodata_Reminder2.setVisibility(View.GONE);
            Live_MyCourse_MainAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            CompleteCourseList.setVisibility(View.VISIBLE);
            if (mCompleteCourseList.size() != 0) {
                Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.VISIBLE);
            }
            // Reshows the filter bar and top layout that the empty branch hid when courses appear
            // under the same filter combination.
            if (defaultStatus.id == 3 && defaultSubject.subject_id == 0 && defaultType.id == 0) {
                mPop_ll.setVisibility(View.VISIBLE);
                Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
            }
            // New adapters are created on every call over the full accumulated lists, so after
            // load more both lists are rebound with all pages loaded so far.
            mCourseListAdapter = new CourseListAdapter(this, mCourseList);
            CourseList.setAdapter(mCourseListAdapter);
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Courses with coursetype 3 open CourseDetailsActivity with request code 273
                    // and is_class_course false. Other types open CourseHomeActivity with request
                    // code 274 and also pass liveId and the course type.
                    if (mCourseList.get(position).getCoursetype() == 3) {
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseDetailsActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("is_class_course", false);
                        startActivityForResult(intent, 273);
                    } else {
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseHomeActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("liveId", mCourseList.get(position).getLive_id());
                        intent.putExtra("class_course_type", mCourseList.get(position).getCoursetype());
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        startActivityForResult(intent, 274);
                    }
                }
            });

            // Finished courses are routed to the same two screens by the same coursetype rule.
            mCompleteCourseListAdapter = new CourseListAdapter(this, mCompleteCourseList);
            CompleteCourseList.setAdapter(mCompleteCourseListAdapter);
            CompleteCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mCompleteCourseList.get(position).getCoursetype() == 3) {
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseDetailsActivity.class);
                        intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                        intent.putExtra("course_summary_id", mCompleteCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("is_class_course", false);
                        startActivityForResult(intent, 273);
                    } else {
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseHomeActivity.class);
                        intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                        intent.putExtra("liveId", mCompleteCourseList.get(position).getLive_id());
                        intent.putExtra("class_course_type", mCompleteCourseList.get(position).getCoursetype());
                        intent.putExtra("course_summary_id", mCompleteCourseList.get(position).getCourse_summary_id());
                        startActivityForResult(intent, 274);
                    }
                }
            });
        }
        // Both are stopped whichever gesture started the request.
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // loadCompleted receives true once an empty page has arrived; otherwise it is called with
        // false, false so load more stays available.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, including the first one after onCreate, except while a
        // filter pop is showing.
        if (!showPop()) {
            pageIndex = 1;
            GetMyCourseDataRequest(pageIndex);
        }
    }

    /**
     * True when any of the three pops is showing; the pops are passed as they stand, null or not.
     */
    private boolean showPop() {
        return LiveSelectPop.isPopShowing(statusPop, subjectPop, typePop);
    }
}
