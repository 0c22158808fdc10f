/*
 * Shows one teacher's courses as a paged list, filtered by subject, course type and sort order.
 * The teacher comes from the "teacher_id" intent extra, and each filter is picked from a drop-down
 * pop anchored under the filter bar. Every load goes through GetEduCenterListDataRequest, which
 * sends the filters and page index over TCP. On success it parses the JSON array into beans in
 * mCourseList and rebinds the list on the UI thread. Refresh and filter changes restart at page 1
 * and load-more moves to the next page, while requestGeneration and a page check keep stale
 * replies from changing the list. Tapping a row opens one of two detail screens, chosen by the
 * row's mapped course type.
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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;
import garneRio.EduYunClient.plugin.plugin_live.intent.EduCenterGoRecordSearchIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveTextUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.LiveSelectPop;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;

/**
 * Clicks on the three filter buttons and the calendar button come to onClick, and the search icon
 * in the title comes to onClickRight.
 */
public class PublishRecordActivity extends BaseTitleActivity {

    /**
     * filter_rb1 shows the chosen subject, filter_rb2 the course type and filter_rb3 the sort
     * order; clicking each one toggles its own pop.
     */
    private TextView filter_rb1, filter_rb2, filter_rb3;
    //筛选弹窗的锚点View
    private View mPop_ll2;
    private ListView CourseList;
    private XRefreshView xRefreshView; //上下刷新控件
    private LiveLocalDBUtils liveDB;
    private LinearLayout
            Live_EduCenter_MainAct_TopLayout, //顶部布局
            Live_EduCenter_MainAct_NoData_Layout; //无数据布局
    private RelativeLayout Nodata_Reminder2;  //选择空布局
    /**
     * Filled by the TCP callback and handed to the adapter by reference; it is cleared only when a
     * current page-1 reply arrives, and later pages append to it.
     */
    private final ArrayList<EduCenterDataBean> mCourseList = new ArrayList<>();
    /**
     * Starts at 1. Load-more raises it before sending, and a failed later page lowers it again.
     */
    private int pageIndex = 1; //页面索引
    /**
     * Raised for every page-1 request, and each callback keeps the value it was sent with.
     * Example: page 2 is sent with generation 3, then the user changes the subject, so page 1 is
     * sent with generation 4; the page-2 reply carries 3, not 4, and is ignored.
     */
    private int requestGeneration = 0;
    /**
     * Current filter values, seeded from LiveTextUtils in initView and replaced by pop selections;
     * every request reads them.
     */
    private SubjectEntity defaultSubject;
    private SDEnum defaultType, defaultSort;
    /**
     * Each pop is built on the first click on its button and then reused.
     */
    private LiveSelectPop<SubjectEntity> subjectPop;
    private LiveSelectPop<SDEnum> typePop, sortPop;

    /**
     * Set to true when the last accepted reply was an empty array, and passed to loadCompleted.
     */
    private boolean loadingMoreOverFlag = false;
    /**
     * Read in initData; when the extra is absent it is 0, and 0 is still sent with the request.
     */
    private int teacher_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educenter_main_layout_1);
        initView();
        initData();
        initEvent();
        // The first page is fetched only after initView has set the default filters and initData
        // has read teacher_id, because the request reads both.
        GetEduCenterListDataRequest(pageIndex); //获取课程列表
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_publish_record);
        setDefaultBack();
        // Puts the search icon on the right of the title; tapping it goes to onClickRight.
        setRightView();
    }

    private void initView() {
        liveDB = LiveLocalDBUtils.getInstance(this);
        // The defaults must exist before the filter buttons below take their texts from them.
        defaultSubject = LiveTextUtils.getEntityAllSubject(this);
        defaultType = LiveTextUtils.getDefaultCourseType(this);
        defaultSort = LiveTextUtils.getDefaultCourseSort(this);
        mPop_ll2 = findViewById(R.id.Live_EduCenter_MainAct_pop_ll2);

        filter_rb1 = findViewById(R.id.Live_EduCenter_MainAct_Course_Rb2);
        filter_rb1.setText(defaultSubject.name);
        filter_rb2 = findViewById(R.id.Live_EduCenter_MainAct_Subject_Rb2);
        filter_rb2.setText(defaultType.name);
        filter_rb3 = findViewById(R.id.Live_EduCenter_MainAct_Type_Rb2);
        filter_rb3.setText(defaultSort.name);

        CourseList = findViewById(R.id.Live_EduCenter_MainAct_List);
        xRefreshView = findViewById(R.id.Live_EduCenter_MainAct_XRefreshView);
        Live_EduCenter_MainAct_TopLayout = findViewById(R.id.Live_EduCenter_MainAct_TopLayout);
        Live_EduCenter_MainAct_NoData_Layout = findViewById(R.id.Live_EduCenter_MainAct_NoData_Layout);
        Nodata_Reminder2 = findViewById(R.id.Live_EduCenter_MainAct_Nodata_Reminder2);
        //Live_EduCenter_MainAct_TopLayout设为不可见，mPop_ll2可见
        Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
        mPop_ll2.setVisibility(View.VISIBLE);
        // The refresh listener is registered here, so pull and load-more work from the first
        // layout on.
        initRefView(); //初始化刷新控件
    }

    //初始化一些事件侦听器
    private void initEvent() {
        filter_rb1.setOnClickListener(this);
        filter_rb2.setOnClickListener(this);
        filter_rb3.setOnClickListener(this);
        findViewById(R.id.Live_EduCenter_MainAct_GoCalendar).setOnClickListener(this);
    }

    private void initData() {
        // The same teacher_id is later sent with every request and passed on to the detail and
        // search screens.
        teacher_id = getIntent().getIntExtra("teacher_id",0);
    }

    //=====================================================================================注释
    // ClassName:加载页面控件(刷新控件等)
    // Parameter
    // return Type：void
    // ======================================================================================注释end
    private void initRefView() {
        //是否允许拉动刷新
        xRefreshView.setPullRefreshEnable(true);
        //是否允许上滑加载更多
        xRefreshView.setPullLoadEnable(true);
        //设置刷新完成以后，headerview固定的时间
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        //设置自定义头部和底部视图
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        //设置上下拉刷新监听
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            //刷新
            @Override
            public void onRefresh() {
                // Restarting at page 1 raises requestGeneration, and the reply then replaces the
                // whole list.
                pageIndex = 1;
                GetEduCenterListDataRequest(pageIndex);
            }

            //加载
            @Override
            public void onLoadMore() {
                // The page number is raised before sending. If the request fails and is still
                // current, the error branch lowers it again.
                pageIndex++;
                GetEduCenterListDataRequest(pageIndex);
            }
        });
    }

    //=====================================================================================注释
    // ClassName:获取教育中心商品列表数据(课程等)
    // Parameter
    // pindex：分页索引
    // return Type：void
    // ======================================================================================注释end
    private void GetEduCenterListDataRequest(final int pindex) {
        // Only a fresh page 1 starts a new generation; later pages reuse the current one, so they
        // stay valid until the next restart.
        if (pindex == 1) {
            requestGeneration++;
        }
        final int generation = requestGeneration;
        JSONObject obj = new JSONObject();
        try {
            obj.put("teacher_id", teacher_id);
            obj.put("subject_id", defaultSubject.subject_id);
            obj.put("coursetype", defaultType.id);
            obj.put("sort_type", defaultSort.id);
            obj.put("seek_key", "");
            obj.put("page_index", pindex);
            // page_size goes out as the string "10", while page_index goes out as a number.
            obj.put("page_size", "10");
            // The reply comes back through onResult; list rebinding in the success path is posted
            // with runOnUiThread.
            HostImpl.getHostInterface(this).startTcp(this, 25, 45, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        // A reply is dropped when a newer page 1 has started or pageIndex has
                        // moved on since it was sent. Example: page 3 is sent, then the user pulls
                        // to refresh, so pageIndex is 1 and the page-3 reply is ignored.
                        if (generation != requestGeneration || pindex != pageIndex) {
                            return;
                        }
                        String str = result.getContent();
                        try {
                            JSONArray jsonArray = new JSONArray(str);
                            // An empty array marks the end of the data for the load-more footer.
                            if (jsonArray.length() == 0) {
                                loadingMoreOverFlag = true;
                            } else {
                                loadingMoreOverFlag = false;
                            }

                            // Both branches clear the list on page 1, so a page-1 reply always
                            // replaces the rows; an empty one leaves the list empty, and
                            // initCourseList then shows a no-data layout.
                            if (pageIndex == 1 && jsonArray.length() != 0) {
                                mCourseList.clear();
                            } else if (pageIndex == 1 && jsonArray.length() == 0) {
                                mCourseList.clear();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                //实体保存数据
                                EduCenterDataBean myOwnCourseBean = new EduCenterDataBean();
                                //获取第i个JSON对象
                                JSONObject obj = jsonArray.getJSONObject(i);

                                myOwnCourseBean.setCourse_id(obj.optInt("course_id"));
                                myOwnCourseBean.setSubject_name(obj.optString("subject_name"));
                                myOwnCourseBean.setGrade_name(obj.optString("grade_name"));
                                myOwnCourseBean.setName(obj.optString("name"));
                                myOwnCourseBean.setBegintime(obj.optString("begintime"));
                                myOwnCourseBean.setEndtime(obj.optString("endtime"));
                                myOwnCourseBean.setLessontime(obj.optInt("lessontime"));
                                myOwnCourseBean.setPrice(obj.optDouble("price"));
                                myOwnCourseBean.setSalevolume(obj.optInt("salevolume"));
                                myOwnCourseBean.setApplause_rate(obj.optInt("applause_rate"));
                                myOwnCourseBean.setRecommended(obj.optInt("recommended"));
                                myOwnCourseBean.setOver_status(obj.optInt("over_status"));
                                myOwnCourseBean.setCreatetime(obj.optString("createtime"));
                                myOwnCourseBean.setLive_status(obj.optInt("live_status"));
                                myOwnCourseBean.is_score_course = obj.optInt("is_score_course");

                                // The server value 2 maps to local type 5, and any other value
                                // maps to 4; onItemClick opens a screen based on 5.
                                int course_type = obj.optInt("course_type");
                                if (course_type == 2) { //course_type：2老师发布课程
                                    myOwnCourseBean.setCourse_type(5); //设置老师发布类型
                                } else {
                                    myOwnCourseBean.setCourse_type(4); //设置教育中心课程类型
                                }

                                myOwnCourseBean.setStudent_uid(obj.optLong("student_uid"));
                                myOwnCourseBean.setStudent_name(obj.optString("student_name"));
                                myOwnCourseBean.setImg(obj.optString("img"));
                                myOwnCourseBean.setImg_thumbnail(obj.optString("img_thumbnail"));
                                mCourseList.add(myOwnCourseBean);
                            }
                            // The list is rebuilt and the refresh footer is updated only after the
                            // whole array has been parsed.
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
                        // The page is rolled back only when this reply is still current and past
                        // page 1. Example: page 3 fails, pageIndex goes back to 2, and the next
                        // load-more asks for page 3 again.
                        if (generation == requestGeneration && pindex > 1 && pindex == pageIndex) {
                            pageIndex--;
                        }
                        xRefreshView.stopRefresh();
                        // The reply content is shown to the user as the error text.
                        showMessage(result.getContent());
                        xRefreshView.stopLoadMore();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //=====================================================================================注释
    // ClassName:课程列表绑定
    // Parameter
    // return Type：void
    // ======================================================================================注释end
    EduCenterCourseListAdapter mCourseListAdapter;

    /**
     * Picks one of three states: rows present, nothing with no filter ids set, or nothing under
     * the chosen filters; in every case it ends by stopping the refresh and load indicators.
     */
    private void initCourseList() {
        if (mCourseList.size() == 0) {
            CourseList.setVisibility(View.GONE);

            // The full no-data layout, with the filter bar hidden, is used only when the subject,
            // type and sort ids are all 0. Otherwise the filter bar stays visible with the
            // empty-result reminder, so other filters can still be picked.
            if (defaultSubject.subject_id == 0 && defaultType.id == 0 && defaultSort.id == 0) {
                Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
                Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
                mPop_ll2.setVisibility(View.GONE);
                Nodata_Reminder2.setVisibility(View.GONE);
            } else {
                Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
                Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                mPop_ll2.setVisibility(View.VISIBLE);
                Nodata_Reminder2.setVisibility(View.VISIBLE);
            }
        } else {
            Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
            mPop_ll2.setVisibility(View.VISIBLE);
            Nodata_Reminder2.setVisibility(View.GONE);

            // The adapter is built once and shares mCourseList itself, so appended pages appear
            // after it is notified.
            if (mCourseListAdapter == null) {
                mCourseListAdapter = new EduCenterCourseListAdapter(this, mCourseList, false, 2);
                CourseList.setAdapter(mCourseListAdapter);
            } else {
                mCourseListAdapter.notifyDataSetChanged();
            }
            // The listener is set again on every bind and reads mCourseList at tap time, so it
            // sees rows from all loaded pages.
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Type 5 rows open the teacher course screen with the course id, course name,
                    // teacher_id and the signed-in user's uid; other rows open the course detail
                    // screen with type 4.
                    if (mCourseList.get(position).getCourse_type() == 5) { //跳转到老师发布课程
                        Intent intent = new Intent(
                                PublishRecordActivity.this,
                                TeacherDetailAcitivty.class);
                        intent.putExtra("oto_course_id", mCourseList.get(position).getCourse_id());
                        intent.putExtra("course_name", mCourseList.get(position).getName());
                        intent.putExtra("type", 2);
                        intent.putExtra("teacher_id", teacher_id);
                        intent.putExtra("teacher_uid", BaseData.getInstance(PublishRecordActivity.this).uid);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(
                                PublishRecordActivity.this,
                                CourseDetailActivity.class);
                        intent.putExtra("course_id", mCourseList.get(position).getCourse_id());
                        intent.putExtra("type", 4);
                        startActivity(intent);
                    }

                }
            });
        }
        //刷新结束
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // When the last reply was empty, loadCompleted receives true; otherwise it is called with
        // false, false.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
    }

    //点击事件处理
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Live_EduCenter_MainAct_Course_Rb2:
                // A second click on the same button closes the pop instead of opening it again.
                if (subjectPop != null && subjectPop.isShowing()) {
                    subjectPop.dismiss();
                } else {
                    if (subjectPop == null) {
                        subjectPop = new LiveSelectPop<SubjectEntity>(this,
                                null,
                                new OnCommonSelectCallBackExListener1<SubjectEntity>() {
                                    @Override
                                    public boolean isItemSelect(SubjectEntity entity) {
                                        // The subject is matched by subject_id, while the type and
                                        // sort pops match with equals.
                                        return entity.subject_id == defaultSubject.subject_id;
                                    }

                                    @Override
                                    public void onCommonSelect(SubjectEntity entity, int index) {
                                        defaultSubject = entity;
                                        filter_rb1.setText(entity.name);
                                        // A new filter restarts paging, which also starts a new
                                        // request generation.
                                        pageIndex = 1;
                                        GetEduCenterListDataRequest(pageIndex);
                                    }
                                }
                        );
                        subjectPop.attachSelect(filter_rb1);
                        // Links this pop to the other two; either of them may still be null if it
                        // has not been opened yet.
                        subjectPop.attach(typePop, sortPop);
                    }
                    // The subject list is loaded again from the local database each time the pop
                    // opens, while the type and sort lists are fixed when those pops are built.
                    subjectPop.setSelectData(liveDB.getSubjectEntitiesWithAll());
                    subjectPop.showDownPopupWindow(mPop_ll2);
                }
                break;
            case R.id.Live_EduCenter_MainAct_Subject_Rb2:
                if (typePop != null && typePop.isShowing()) {
                    typePop.dismiss();
                } else {
                    if (typePop == null) {
                        // Course types come from LiveTextUtils once; choosing one replaces
                        // defaultType and reloads page 1.
                        typePop = new LiveSelectPop<>(this,
                                LiveTextUtils.getCourseTypeList(this),
                                new OnCommonSelectCallBackExListener1<SDEnum>() {
                                    @Override
                                    public boolean isItemSelect(SDEnum sde) {
                                        return sde.equals(defaultType);
                                    }

                                    @Override
                                    public void onCommonSelect(SDEnum sde, int index) {
                                        defaultType = sde;
                                        filter_rb2.setText(sde.name);
                                        pageIndex = 1;
                                        GetEduCenterListDataRequest(pageIndex);
                                    }
                                }
                        );
                        typePop.attachSelect(filter_rb2);
                        typePop.attach(sortPop, subjectPop);
                    }
                    typePop.showDownPopupWindow(mPop_ll2);
                }
                break;
            case R.id.Live_EduCenter_MainAct_Type_Rb2:
                if (sortPop != null && sortPop.isShowing()) {
                    sortPop.dismiss();
                } else {
                    if (sortPop == null) {
                        // Sort options come from LiveTextUtils once; choosing one replaces
                        // defaultSort and reloads page 1.
                        sortPop = new LiveSelectPop<>(this,
                                LiveTextUtils.getCourseSortList(this),
                                new OnCommonSelectCallBackExListener1<SDEnum>() {
                                    @Override
                                    public boolean isItemSelect(SDEnum sde) {
                                        return sde.equals(defaultSort);
                                    }

                                    @Override
                                    public void onCommonSelect(SDEnum sde, int index) {
                                        defaultSort = sde;
                                        filter_rb3.setText(sde.name);
                                        pageIndex = 1;
                                        GetEduCenterListDataRequest(pageIndex);
                                    }
                                }
                        );
                        sortPop.attachSelect(filter_rb3);
                        sortPop.attach(typePop, subjectPop);
                    }
                    sortPop.showDownPopupWindow(mPop_ll2);
                }
                break;
        }
    }



    /**
     * Built on the first setRightView call, then reused if the title is set again.
     */
    ImageView rightView;

    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setImageResource(R.drawable.search_icon);
        }
        setTitleRight(rightView);
    }

    @Override
    public void onClickRight() {
        // The search screen gets this teacher_id, record_type 2 and hintType 1, packed in one
        // object under the "IntentData" extra.
        Intent intent = new Intent(this, EduCenterSearchActivity.class);
        EduCenterGoRecordSearchIntent searchIntent = new EduCenterGoRecordSearchIntent();
        searchIntent.teacher_id = teacher_id;
        searchIntent.record_type = 2;
        searchIntent.hintType = 1;
        intent.putExtra("IntentData", searchIntent);
        startActivity(intent);
    }
}
