/*
 * Searches the user's courses by a typed keyword and three dropdown filters (status, subject and
 * type), and pages the results into a pull-to-refresh list. A keyboard search, a filter pick, a
 * pull-down, a pull-up or a matching activity result each set pageIndex and call
 * GetMyCourseDataRequest. That method builds a JSON query from the current filters and keyword and
 * sends it through the host's TCP channel. Replies are parsed into mCourseList and drawn by
 * initCourseList, which switches between the list and two empty-state messages. Replies for any
 * page other than the current pageIndex are dropped, and RefreshFilter resets filters, paging and
 * views whenever the search box is touched or cleared.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter.CourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveTextUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.LiveSelectPop;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;

/**
 * 我的课程搜索
 */
public class MyCourseSearchActivity extends BaseActivity {

    private TextView mType_tv;
    private TextView mSubject_tv;
    private TextView mCourse_rb;
    private View mPop_ll;
    /**
     * Created on the first non-empty reply and kept afterwards, bound to mCourseList itself.
     */
    CourseListAdapter mCourseListAdapter;
    /**
     * Dropdown selectors, each created on the first tap of its label and then reused; each is
     * passed the other two through attach.
     */
    private LiveSelectPop<SDEnum> typePop, statusPop;
    private LiveSelectPop<SubjectEntity> subjectPop;
    private ListView CourseList;
    private EditText serchEdText;
    private XRefreshView xRefreshView;
    private TextView Edu_NoticeSearchAct_BackBtn;//返回
    private ImageView Edu_NoticeSearchAct_cleanBtn;//清空输入框

    private LinearLayout Live_MyCourse_SearchAct_NoData_Layout;

    private TextView Live_EduCenter_SearchAct_NoData_Reminder;//没有找到课程提示
    private TextView Live_EduCenter_SearchAct_NoData_Reminder2;//有筛选条件且筛选后无课程
    private ImageView Live_EduCenter_SearchAct_NoData_Reminder_Img;//课程图标

    /**
     * Holds every page of the current query: page-1 replies clear it first and later pages append
     * to it.
     */
    private final ArrayList<MyCourseBean> mCourseList = new ArrayList<MyCourseBean>();
    /**
     * 1-based page of the latest request. Load-more increments it, while refresh, filter picks,
     * returning results and RefreshFilter reset it to 1. A failed later page decrements it again.
     */
    private int pageIndex = 1;
    /**
     * Keyword from the last keyboard search action, reused unchanged by refresh, load-more and
     * filter picks; null until the first search.
     */
    private String seek_Key;
    /**
     * Current filter selections. RefreshFilter sets them to defaults during initView, so they are
     * set before any request reads their ids.
     */
    private SDEnum defaultStatus, defaultType;
    private SubjectEntity defaultSubject;
    /**
     * Set once a dropdown pick has triggered a request and cleared by RefreshFilter. It decides
     * which empty-state message appears and whether the filter bar stays visible when nothing
     * matches.
     */
    private boolean filterSearch = false;
    /**
     * Set on each reply that returned fewer rows than pageSize, meaning no later page exists.
     */
    private boolean loadingMoreOverFlag = false;
    private LiveLocalDBUtils liveDB;
    /**
     * Rows requested per page; also the threshold that sets loadingMoreOverFlag.
     */
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_search);
        // initView must run first, because initEvent attaches listeners to the views it looks up.
        initView();
        initEvent();
    }

    private void initView() {
        liveDB = LiveLocalDBUtils.getInstance(this);
        mPop_ll = findViewById(R.id.Live_MyCourse_SearchAct_pop_ll);
        mType_tv = (TextView) findViewById(R.id.Live_MyCourse_SearchAct_Type_Rb);
        mSubject_tv = (TextView) findViewById(R.id.Live_MyCourse_SearchAct_Subject_Rb);
        mCourse_rb = (TextView) findViewById(R.id.Live_MyCourse_SearchAct_Course_Rb);
        CourseList = (ListView) findViewById(R.id.Live_MyCourse_SearchAct_List);
        serchEdText = (EditText) findViewById(R.id.Edu_NoticeSearchAct_Ed);
        xRefreshView = (XRefreshView) findViewById(R.id.Live_MyCourse_SearchAct_XRefreshView);
        Edu_NoticeSearchAct_BackBtn = (TextView) findViewById(R.id.Edu_NoticeSearchAct_BackBtn);
        Edu_NoticeSearchAct_cleanBtn = (ImageView) findViewById(R.id.Edu_NoticeSearchAct_cleanBtn);

        Live_MyCourse_SearchAct_NoData_Layout = (LinearLayout) findViewById(R.id.Live_SearchAct_NoData_Layout);
        Live_EduCenter_SearchAct_NoData_Reminder = (TextView) findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder);
        Live_EduCenter_SearchAct_NoData_Reminder2 = (TextView) findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder2);
        Live_EduCenter_SearchAct_NoData_Reminder_Img = (ImageView) findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder_Img);

        // initRefView hides the refresh view and RefreshFilter then sets the list, refresh view
        // and empty layout to GONE, so the screen stays blank until the first search.
        initRefView();
        serchEdText.setHint(R.string.hint_filter_course);
        RefreshFilter();
    }

    /**
     * Enables both pull-down refresh and pull-up loading, takes the header, footer and pinned time
     * from the host interface, and starts the view hidden.
     */
    private void initRefView() {
        // 设置是否可以下拉刷新
        xRefreshView.setPullRefreshEnable(true);
        // 设置是否可以上拉加载
        xRefreshView.setPullLoadEnable(true);
        //吸顶时间
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        //设置头部
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshViewListener());
        xRefreshView.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns the two refresh gestures into paged requests that use the current keyword and filters.
     */
    private class XRefreshViewListener extends XRefreshView.SimpleXRefreshListener {
        @Override
        public void onRefresh() {
            pageIndex = 1;
            // Clears any earlier "all loaded" state so pull-up works again after a short page had
            // ended paging.
            xRefreshView.loadCompleted(false, false);
            GetMyCourseDataRequest(pageIndex, seek_Key);
        }

        @Override
        public void onLoadMore() {
            // The field is advanced before the request so the reply's page equals pageIndex and
            // passes the stale-reply check in the callback.
            pageIndex++;
            GetMyCourseDataRequest(pageIndex, seek_Key);
        }
    }

    private void initEvent() {
        serchEdText.setOnTouchListener(new View.OnTouchListener() {   //触摸输入框时显示光标并重置筛选
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    //获取焦点，显示光标
                    serchEdText.setCursorVisible(true);
                    // Each touch-down resets filters, paging and result views, so every new search
                    // starts from the defaults. Returning false lets the EditText still handle the
                    // touch itself.
                    RefreshFilter();
                }
                return false;
            }
        });
        serchEdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key runs a query; any other action returns false and
                // gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    seek_Key = v.getText().toString();
                    // Sends whatever pageIndex holds; the touch that focused the box normally ran
                    // RefreshFilter, which set it to 1.
                    GetMyCourseDataRequest(pageIndex, seek_Key);
                    //隐藏光标
                    serchEdText.setCursorVisible(false);
                    //收起键盘
                    Utility.RetractKeyBoard(MyCourseSearchActivity.this);
                    return true;
                }
                return false;
            }
        });

        Edu_NoticeSearchAct_BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCourseSearchActivity.this.finish();
            }
        });
        Edu_NoticeSearchAct_cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空输入框
                serchEdText.setText("");
                // The text and filters are reset, but seek_Key keeps the old keyword until the
                // next search action.
                RefreshFilter();
            }
        });
        // Clicks on the three filter labels are handled by onClick below.
        mCourse_rb.setOnClickListener(this);
        mSubject_tv.setOnClickListener(this);
        mType_tv.setOnClickListener(this);
    }

    /**
     * Restores the default status, subject and type from LiveTextUtils and shows their names. It
     * then dismisses the dropdowns, hides the filter bar, results and empty state, empties the
     * list, sets pageIndex to 1 and clears filterSearch.
     */
    private void RefreshFilter() {
        defaultStatus = LiveTextUtils.getDefaultCourseStatus(this);
        defaultSubject = LiveTextUtils.getEntityAllSubject(this);
        defaultType = LiveTextUtils.getDefaultCourseType(this);
        mCourse_rb.setText(defaultStatus.name);
        mSubject_tv.setText(defaultSubject.name);
        mType_tv.setText(defaultType.name);
        LiveSelectPop.dismissPop(statusPop, typePop, subjectPop);
        mPop_ll.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);
        CourseList.setVisibility(View.GONE);
        Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.GONE);
        pageIndex = 1;
        mCourseList.clear();
        filterSearch = false;
    }

    /**
     * The parameter shadows the field and is captured as final, so at reply time the callback can
     * compare the requested page with the field. For example, if a refresh resets the field to 1
     * while a page-3 request is pending, the late page-3 reply fails 3 != 1 and is ignored.
     */
    private void GetMyCourseDataRequest(final int pageIndex, String seek_Key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("live_status", defaultStatus.id);
            jsonObject.put("subject_id", defaultSubject.subject_id);
            jsonObject.put("coursetype", defaultType.id);
            // seek_Key is null before any search; org.json's put with a null value removes the
            // key, so the query then carries no seek_key.
            jsonObject.put("seek_key", seek_Key);
            jsonObject.put("page_index", pageIndex);
            jsonObject.put("page_size", pageSize);
            HostImpl.getHostInterface(this).startTcp(this, 25, 3, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Drops any reply whose page is no longer current.
                    if (pageIndex != MyCourseSearchActivity.this.pageIndex)
                        return;
                    if (result.isSuccessed()) {
                        try {
                            JSONArray json_array = new JSONArray(result.getContent());
                            // On page 1 the list is cleared whether the reply is empty or not, so
                            // a new query replaces the old results instead of adding to them.
                            if (MyCourseSearchActivity.this.pageIndex == 1 && json_array.length() != 0)
                                mCourseList.clear();
                            else if (MyCourseSearchActivity.this.pageIndex == 1 && json_array.length() == 0)
                                mCourseList.clear();

                            // With pageSize 10, a reply of 10 rows leaves the flag false and
                            // allows another pull-up, while 7 rows or 0 rows set it true.
                            if (json_array.length() == 0 || json_array.length() < pageSize)
                                loadingMoreOverFlag = true;
                            else
                                loadingMoreOverFlag = false;

                            for (int i = 0; i < json_array.length(); i++) {
                                // Absent keys take the opt* defaults: an empty string, 0, or NaN
                                // for rate.
                                MyCourseBean myCourseBean = new MyCourseBean();
                                JSONObject jsonObject = json_array.getJSONObject(i);
                                myCourseBean.setCourse_name(jsonObject.optString("course_name"));
                                myCourseBean.setEnd_time(jsonObject.optString("end_time"));
                                myCourseBean.setGrade_name(jsonObject.optString("grade_name"));
                                myCourseBean.setStart_time(jsonObject.optString("start_time"));
                                myCourseBean.setTeacher_img(jsonObject.optString("teacher_img"));
                                myCourseBean.setTeacher_img_thumbnail(jsonObject.optString("teacher_img_thumbnail"));
                                myCourseBean.setTeacher_name(jsonObject.optString("teacher_name"));
                                myCourseBean.setUid(jsonObject.optLong("uid"));
                                myCourseBean.setRate(jsonObject.optDouble("rate"));
                                myCourseBean.setLive_id(jsonObject.optInt("live_id"));
                                myCourseBean.setBought(jsonObject.optInt("bought"));
                                myCourseBean.setChange_status(jsonObject.optInt("change_status"));
                                myCourseBean.setGrade_list_id(jsonObject.optInt("grade_list_id"));
                                myCourseBean.setLive_status(jsonObject.optInt("live_status"));
                                myCourseBean.setLive_type(jsonObject.optInt("live_type"));
                                myCourseBean.setMember_count(jsonObject.optInt("member_count"));
                                myCourseBean.setPhase_list_id(jsonObject.optInt("phase_list_id"));
                                myCourseBean.setTime_span(jsonObject.optInt("time_span"));
                                myCourseBean.setUndo_course(jsonObject.optInt("undo_course"));
                                myCourseBean.setCoursetype(jsonObject.optInt("coursetype"));
                                myCourseBean.setCourse_id(jsonObject.optInt("course_id"));
                                myCourseBean.setCourse_summary_id(jsonObject.optInt("course_summary_id"));
                                myCourseBean.setPrice(jsonObject.optInt("price"));
                                myCourseBean.setSubjectName(jsonObject.optString("subject_name"));
                                mCourseList.add(myCourseBean);
                            }
                            // The list is already filled; only the view update is posted to the
                            // main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initCourseList();
                                }
                            });
                        } catch (JSONException e) {
                            // A reply that fails to parse is only logged, and initCourseList is
                            // not called for it.
                            e.printStackTrace();
                        }
                    } else {
                        // Rolling back a failed later page keeps pageIndex on the last page that
                        // loaded, so the next pull-up asks for the same page again.
                        if (pageIndex > 1)
                            MyCourseSearchActivity.this.pageIndex--;
                        xRefreshView.stopRefresh();
                        // On failure the reply content is shown to the user as the message.
                        showMessage(result.getContent());
                        CourseList.setVisibility(View.GONE);
                        xRefreshView.stopLoadMore();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the current mCourseList. An empty list shows the empty-state layout; otherwise it
     * shows the filter bar and list and creates or notifies the adapter. Both cases then stop the
     * indicators and update the load-more state.
     */
    private void initCourseList() {
        if (mCourseList.size() == 0) {
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.VISIBLE);
            CourseList.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.INVISIBLE);
            // With a filter in use, the filter bar stays visible so another filter can be picked,
            // and the second reminder shows without the icon. Otherwise the not-found text and
            // icon show and the bar is hidden.
            if (filterSearch) {
                mPop_ll.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder.setVisibility(View.GONE);
                Live_EduCenter_SearchAct_NoData_Reminder2.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder_Img.setVisibility(View.GONE);
            } else {
                Live_EduCenter_SearchAct_NoData_Reminder.setText(R.string.hint_not_find_course);
                Live_EduCenter_SearchAct_NoData_Reminder.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder2.setVisibility(View.GONE);
                Live_EduCenter_SearchAct_NoData_Reminder_Img.setVisibility(View.VISIBLE);
                mPop_ll.setVisibility(View.GONE);
            }
        } else {
            mPop_ll.setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.VISIBLE);
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            // The adapter is built once over the accumulated list and notified on later replies.
            // Load-more pages therefore show as a longer list rather than a replacement.
            if (mCourseListAdapter == null) {
                mCourseListAdapter = new CourseListAdapter(this, mCourseList);
                CourseList.setAdapter(mCourseListAdapter);
            } else
                mCourseListAdapter.notifyDataSetChanged();
            // Set again on every render; it reads mCourseList at click time, so positions always
            // match the list as drawn.
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Course type 3 opens the details screen with request code 0x112. Every other
                    // type opens the course home with 0x111 and also passes the live id and course
                    // type.
                    if (mCourseList.get(position).getCoursetype() == 3) {
                        Intent intent = new Intent(MyCourseSearchActivity.this, CourseDetailsActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("is_class_course", false);
                        startActivityForResult(intent, 0x112);
                    } else {
                        Intent intent = new Intent(MyCourseSearchActivity.this, CourseHomeActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("liveId", mCourseList.get(position).getLive_id());
                        intent.putExtra("class_course_type", mCourseList.get(position).getCoursetype());
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        startActivityForResult(intent, 0x111);
                    }
                }
            });
        }
        // Both indicators are stopped whichever gesture started the request.
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // loadCompleted(true) tells the refresh view that every page has loaded; the two-argument
        // form reopens pull-up loading.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(true);
        } else
            xRefreshView.loadCompleted(false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Live_MyCourse_SearchAct_Type_Rb:
                if (typePop != null && typePop.isShowing()) {
                    typePop.dismiss();
                    return;
                }
                if (typePop == null) {
                    // The type options are fixed when the dropdown is built; isItemSelect marks
                    // the entry equal to the current type.
                    typePop = new LiveSelectPop<>(this, LiveTextUtils.getCourseTypeList(this), new OnCommonSelectCallBackExListener1<SDEnum>() {
                        @Override
                        public boolean isItemSelect(SDEnum data) {
                            return data.equals(defaultType);
                        }

                        @Override
                        public void onCommonSelect(SDEnum data, int index) {
                            defaultType = data;
                            mType_tv.setText(data.name);
                            pageIndex = 1;
                            xRefreshView.loadCompleted(false, false);
                            filterSearch = true;
                            GetMyCourseDataRequest(pageIndex, seek_Key);
                        }
                    });
                    typePop.attachSelect(mType_tv);
                    typePop.attach(statusPop, subjectPop);
                }
                typePop.showDownPopupWindow(mPop_ll);
                break;
            case R.id.Live_MyCourse_SearchAct_Subject_Rb:
                if (subjectPop != null && subjectPop.isShowing()) {
                    subjectPop.dismiss();
                    return;
                }
                if (subjectPop == null) {
                    // Built with no options, since setSelectData refills them from the local
                    // database, including the "all" entry, each time it opens. Selection is
                    // compared by subject_id rather than by equals.
                    subjectPop = new LiveSelectPop<>(this, null, new OnCommonSelectCallBackExListener1<SubjectEntity>() {

                        @Override
                        public boolean isItemSelect(SubjectEntity data) {
                            return data.subject_id == defaultSubject.subject_id;
                        }

                        @Override
                        public void onCommonSelect(SubjectEntity data, int index) {
                            defaultSubject = data;
                            mSubject_tv.setText(data.name);
                            pageIndex = 1;
                            xRefreshView.loadCompleted(false, false);
                            filterSearch = true;
                            GetMyCourseDataRequest(pageIndex, seek_Key);
                        }
                    });
                    subjectPop.attachSelect(mSubject_tv);
                    subjectPop.attach(typePop, statusPop);
                }
                // Runs on every opening, so subjects added to the database since the last opening
                // appear.
                subjectPop.setSelectData(liveDB.getSubjectEntitiesWithAll());
                subjectPop.showDownPopupWindow(mPop_ll);
                break;
            case R.id.Live_MyCourse_SearchAct_Course_Rb:
                if (statusPop != null && statusPop.isShowing()) {
                    statusPop.dismiss();
                    return;
                }
                if (statusPop == null) {
                    statusPop = new LiveSelectPop<>(this, LiveTextUtils.getCourseStatusList(this), new OnCommonSelectCallBackExListener1<SDEnum>() {
                        @Override
                        public boolean isItemSelect(SDEnum data) {
                            return data.equals(defaultStatus);
                        }

                        @Override
                        public void onCommonSelect(SDEnum data, int index) {
                            defaultStatus = data;
                            mCourse_rb.setText(data.name);
                            pageIndex = 1;
                            xRefreshView.loadCompleted(false, false);
                            filterSearch = true;
                            GetMyCourseDataRequest(pageIndex, seek_Key);
                        }
                    });
                    statusPop.attachSelect(mCourse_rb);
                    statusPop.attach(typePop, subjectPop);
                }
                statusPop.showDownPopupWindow(mPop_ll);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is compared with 0x112. A match reloads page 1
        // with the current keyword and filters, and any other code leaves the list as it is.
        if (resultCode == 0x112) {
            pageIndex = 1;
            xRefreshView.loadCompleted(false, false);
            GetMyCourseDataRequest(pageIndex, seek_Key);
        }
    }
}
