/*
 * Lets the user search courses by keyword and narrow the results by grade, subject and sort order,
 * either as small-class courses (type 1) or as one-to-one courses (type 2), chosen by the "type"
 * intent extra. Pressing the keyboard's search key stores the keyword, appends it to a history
 * list kept in shared preferences, and requests page 1 over the host's TCP call. The three
 * dropdowns write the shared filter fields defaultGrade, defaultSubject and defaultSort, and each
 * pick reruns the query from page 1. Both result lists read one shared courseEntities list and one
 * page_index. Each response clears that list on page 1, appends rows not already present, advances
 * the page and decides which list, empty panel or filter bar is visible. Touching or emptying the
 * search box calls initFilterState, which resets the filters and hides every result area.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.ClassCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.adapter.HistoryAdapter;
import garneRio.EduYunClient.plugin.plugin_live.adapter.OneToOneAdapter;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveTextUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.LiveSelectPop;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 搜索界面
 */
public class CourseFilterActivity extends BaseActivity {
    private ListView mHistory_lv;
    private TextView mGrade_tv;
    /**
     * In-memory search history bound to mAdapter; it is refilled in place rather than replaced, so
     * the adapter built on the first initData call keeps seeing the current entries.
     */
    private List<String> historys;
    /**
     * Raw history list read back from shared preferences; it is only copied into historys, never
     * shown directly.
     */
    private List<String> sList;
    /**
     * Key and file name used together for every shared-preferences read and write of the history
     * list.
     */
    private static final String PARAMNAME = "history_name";
    private static final String SPNAME = "history";
    private ImageView mEdu_noticeSearchAct_cleanBtn;
    private TextView mTv_cancel;
    private EditText mSearch_et;
    private ScrollView sc_history;
    private HistoryAdapter mAdapter;
    private View mPop_ll;
    private ClassCourseAdapter mSAdapter;
    private OneToOneAdapter mOTOAdapter;
    /**
     * Read once in onCreate with -1 as the default, so a missing extra matches neither branch and
     * no request is ever sent.
     */
    private int type; // 1 小班课 2 一对一
    private ListView mSearch_lv;
    private XRefreshView mXf_filter;
    private XRefreshView mXf_filter_oto;
    private RelativeLayout mRl_no;
    private TextView mTv_no;
    private ListView mSearch_lv_oto;
    private RelativeLayout mRl_no_oto;
    private TextView mTv_no_oto;
    private TextView mSort_tv;
    private TextView mSubject_rb;//学科
    private LiveLocalDBUtils liveDB;
    private LiveSelectPop<LearnGradeEntity> gradePop;
    private LearnGradeEntity defaultGrade;
    private SubjectEntity defaultSubject;
    private SDEnum defaultSort;

    private LiveSelectPop<SubjectEntity> subjectPop;
    private LiveSelectPop<SDEnum> sortPop;
    /**
     * A returned page shorter than this turns pull-to-load off for the active list, since the
     * server has no more rows.
     */
    private int page_size = 10;
    /**
     * Next page to request, shared by both list types; reset to 1 by a refresh, a filter pick or
     * initFilterState, and incremented only after a non-empty page arrives.
     */
    private int page_index = 1;//分页
    /**
     * Set only when the search key is pressed, so a filter picked before any search is sent with
     * an empty key.
     */
    private String seek_key = "";//搜索关键字
    /**
     * Keeps footer_view from being added twice; the flag is shared by both lists, so whichever
     * list reaches the end-of-data branch first gets the footer.
     */
    private boolean footer_exist = false;

    private TextView tv_no_course;
    /**
     * Single backing list for both adapters and both item-click listeners; only one of the two
     * lists is visible at a time, so they can share it.
     */
    private List<CourseEntity> courseEntities;

    /**
     * End-of-data footer; inflated in initfooter before initView runs and added lazily by the
     * response handlers.
     */
    private View footer_view;

    /**
     * Inflates the footer with a null parent, so the root view's layout params from the XML are
     * not applied.
     */
    private void initfooter() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer_view = inflater.inflate(R.layout.activity_customfooterview, null);
    }


    /**
     * Order matters: setContentView must come before any findViewById, the footer must exist
     * before results can arrive, and initView must run before initData because initData uses
     * sc_history and mHistory_lv.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_filter);
        // On API 23 and up the status bar is recoloured; from KitKat to API 22 the search bar is
        // fitted under the translucent status bar instead; below KitKat nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                setStatusBarColor();
            } else {
                setViewFitStatusBar(getWindow(), findViewById(R.id.ll_search));
            }
        }
        initfooter();
        // The listeners set up in initView read type only when they fire, so reading it here is
        // early enough.
        type = getIntent().getIntExtra("type", -1);
        initView();
        initData();

        //查询课程资源
        LiveLocalDBUtils.queryLiveResource(this);
    }


    /**
     * Reloads the history list from shared preferences; it runs from onCreate and again on every
     * focus change of the search box.
     */
    private void initData() {
        // Unchecked cast of whatever object was stored under the history key; when ListUtil
        // reports it empty, historys is left empty.
        sList = (List<String>) FrameSharePreferenceUtil.getObjectSpParams(this, SPNAME, PARAMNAME);
        if (historys == null) {
            historys = new ArrayList<>();
        }
        historys.clear();
        if (!ListUtil.isEmpty(sList)) {
            historys.addAll(sList);
        }
        // Both branches hide the history panel, so history is loaded and bound to its adapter but
        // not displayed here.
        if (ListUtil.isEmpty(historys)) {
            sc_history.setVisibility(View.GONE);
        } else {
            //历史记录不显示
            sc_history.setVisibility(View.GONE);
        }
        // The adapter is created once over historys; later calls only notify it, because historys
        // is the same list object refilled above.
        if (mAdapter == null) {
            mAdapter = new HistoryAdapter(this, historys);
            mHistory_lv.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the views, binds both adapters to the shared courseEntities list, wires the search box
     * and both pull-to-refresh views, and ends in the reset filter state with only the search box
     * visible.
     */
    private void initView() {
        liveDB = LiveLocalDBUtils.getInstance(this);
        mSearch_et = findViewById(R.id.search_et);
        mTv_cancel = findViewById(R.id.tv_cancel);
        sc_history = findViewById(R.id.sc_history);
        mHistory_lv = findViewById(R.id.history_lv);
        mSearch_lv = findViewById(R.id.search_lv);
        mPop_ll = findViewById(R.id.pop_ll);
        mSort_tv = findViewById(R.id.sort_rb);
        mGrade_tv = findViewById(R.id.grade_rb);
        mSubject_rb = findViewById(R.id.subject_rb);
        tv_no_course = findViewById(R.id.tv_no_course);

        mEdu_noticeSearchAct_cleanBtn = findViewById(R.id.Edu_NoticeSearchAct_cleanBtn);
        mSearch_lv_oto = findViewById(R.id.search_lv_oto);
        mRl_no_oto = findViewById(R.id.rl_no_oto);
        mTv_no_oto = findViewById(R.id.tv_no_oto);
        mXf_filter_oto = findViewById(R.id.xf_filter_oto);
        mSubject_rb.setOnClickListener(mUnDoubleClickListener);
        mGrade_tv.setOnClickListener(mUnDoubleClickListener);
        mSort_tv.setOnClickListener(mUnDoubleClickListener);
        mTv_cancel.setOnClickListener(mUnDoubleClickListener);
        // Both adapters wrap the same list instance, so any clear or add in a response handler is
        // seen by whichever list is on screen.
        courseEntities = new ArrayList<>();
        mSAdapter = new ClassCourseAdapter(this, courseEntities);
        mSearch_lv.setAdapter(mSAdapter);

        mOTOAdapter = new OneToOneAdapter(this, courseEntities);
        mSearch_lv_oto.setAdapter(mOTOAdapter);


        mRl_no = findViewById(R.id.rl_no);
        mTv_no = findViewById(R.id.tv_no);
        mXf_filter = findViewById(R.id.xf_filter);
        mEdu_noticeSearchAct_cleanBtn.setOnClickListener(mUnDoubleClickListener);
        // Rows past the data (the footer sits at position courseEntities.size(), e.g. position 10
        // with 10 courses) are ignored by the size check.
        mSearch_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= courseEntities.size()) {
                    return;
                }
                CourseEntity entity = courseEntities.get(i);
                // coursemode 2 opens the series page with id and name, 1 opens the course detail
                // with the id only; any other value does nothing.
                if (entity.coursemode == 2) {
                    //系列课程
                    Intent intent = new Intent(CourseFilterActivity.this, SpecialCoursesActivity.class);
                    intent.putExtra("course_id", entity.course_id);
                    intent.putExtra("course_name", entity.name);
                    startActivity(intent);
                } else if (entity.coursemode == 1) {
                    Intent intent = new Intent(CourseFilterActivity.this, CourseDetailActivity.class);
                    intent.putExtra("course_id", entity.course_id);
                    startActivity(intent);
                }
            }
        });

        // A one-to-one row opens the teacher detail with type 2 plus the teacher ids and the
        // course id and name; the same size check skips the footer row.
        mSearch_lv_oto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= courseEntities.size()) {
                    return;
                }

                Intent intent = new Intent(CourseFilterActivity.this, TeacherDetailAcitivty.class);
                intent.putExtra("type", 2);
                CourseEntity course = courseEntities.get(i);
                intent.putExtra("teacher_id", course.teacher_id);
                intent.putExtra("teacher_uid", course.teacher_uid);
                intent.putExtra("course_name", course.name);
                intent.putExtra("oto_course_id", course.course_id);
                startActivity(intent);
            }
        });


        // On each touch down the filters are reset and all results hidden, which also sets
        // page_index back to 1 for the next search; returning false lets the EditText still take
        // focus and place the cursor.
        mSearch_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSearch_et.setCursorVisible(true);
                    initFilterState();
                }
                return false;
            }
        });

        // The search action is the only path that sets seek_key; page_index is not reset here, so
        // it relies on the initFilterState call from the touch or clear that came before typing.
        mSearch_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //处理事件
                    String content = textView.getText().toString().trim();
                    // A blank or all-space entry shows a hint and is consumed, so the keyboard
                    // stays open and no request is sent.
                    if (TextUtils.isEmpty(content)) {
                        showMessage(R.string.please_enter_search_content);
                        return true;
                    }
                    keyboard();
                    seek_key = content;
                    // The keyword is appended without a duplicate check, and the whole list is
                    // written back to shared preferences on every search.
                    historys.add(seek_key);
                    mSearch_et.setCursorVisible(false);
                    FrameSharePreferenceUtil.saveObjectToSp(CourseFilterActivity.this, SPNAME, PARAMNAME, historys);
                    // The loading indicator is shown only when a request actually starts; for any
                    // other type the search does nothing beyond saving history.
                    if (type == 1) {
                        showLoad();
                        getCourseList();
                    } else if (type == 2) {
                        showLoad();
                        getCourseListOTO();
                    }
                    return true;
                }
                // Returning false for other actions leaves them to the EditText's default
                // handling.
                return false;
            }
        });

        // The clear button tracks whether there is text; emptying the box, by hand or through the
        // clear button, resets the filters and hides the results.
        mSearch_et.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    mEdu_noticeSearchAct_cleanBtn.setVisibility(View.VISIBLE);
                } else {
                    mEdu_noticeSearchAct_cleanBtn.setVisibility(View.GONE);
                    initFilterState();
                }
            }
        });

        // Runs on both gaining and losing focus, reloading history from shared preferences each
        // time.
        mSearch_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                initData();
            }
        });

        // Small-class list container: pull down refreshes from page 1, pull up loads page_index,
        // which already points past the last non-empty page, and the header stays pinned for 2000
        // ms.
        mXf_filter.setNestedScrollView(R.id.search_lv);
        mXf_filter.setPullRefreshEnable(true);
        mXf_filter.setPullLoadEnable(true);
        mXf_filter.setPinnedTime(2000);
        mXf_filter.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        mXf_filter.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        mXf_filter.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the response handler clear courseEntities and re-enable
                // load-more before adding rows.
                page_index = 1;
                getCourseList();
            }

            @Override
            public void onLoadMore() {
                getCourseList();
            }

            @Override
            public void onHeaderMove(double v, int i) {

            }
        });

        // One-to-one list container, configured the same way but driving getCourseListOTO.
        mXf_filter_oto.setNestedScrollView(R.id.search_lv_oto);
        mXf_filter_oto.setPullRefreshEnable(true);
        mXf_filter_oto.setPullLoadEnable(true);
        mXf_filter_oto.setPinnedTime(2000);
        mXf_filter_oto.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        mXf_filter_oto.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        mXf_filter_oto.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                page_index = 1;
                getCourseListOTO();
            }

            @Override
            public void onLoadMore() {
                getCourseListOTO();
            }

            @Override
            public void onHeaderMove(double v, int i) {

            }
        });

        // Starts with the filter bar, both result containers and both empty panels hidden.
        initFilterState();
    }

    /**
     * 初始化筛选状态
     */
    private void initFilterState() {
        defaultSubject = LiveTextUtils.getEntityAllSubject(this);
        defaultGrade = LiveTextUtils.getEntityAllLearnGrade(this);
        defaultSort = LiveTextUtils.getDefaultCourseSort(this);
        mGrade_tv.setText(defaultGrade.name);
        mSubject_rb.setText(defaultSubject.name);
        mSort_tv.setText(defaultSort.name);
        // Closes any open dropdown; the fields may still be null here, since each pop is only
        // created on its first tap.
        LiveSelectPop.dismissPop(sortPop, gradePop, subjectPop);
        // Resets paging and visibility only; courseEntities and seek_key keep their values until
        // the next response or search.
        this.page_index = 1;
        mPop_ll.setVisibility(View.GONE);
        tv_no_course.setVisibility(View.GONE);
        mXf_filter.setVisibility(View.GONE);
        mXf_filter_oto.setVisibility(View.GONE);
        mRl_no.setVisibility(View.GONE);
        mRl_no_oto.setVisibility(View.GONE);
    }

    // 切换软键盘
    private void keyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns a new listener that dispatches by the clicked view's id; each dropdown is built on
     * its first tap, and a tap while it is open just closes it.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        finish();
                        break;
                    // Clears the history and saves the empty list, so earlier searches are gone
                    // after restart as well.
                    case R.id.tv_clear_history:
                        historys.clear();
                        FrameSharePreferenceUtil.saveObjectToSp(CourseFilterActivity.this, SPNAME, PARAMNAME, historys);
                        sc_history.setVisibility(View.GONE);
                        break;
                    // Clearing the text fires the text watcher, which calls initFilterState and
                    // hides both lists; only mSAdapter is notified because the one-to-one list is
                    // hidden by that reset.
                    case R.id.Edu_NoticeSearchAct_cleanBtn://清除搜索内容
                        mSearch_et.getText().clear();
                        courseEntities.clear();
                        mSAdapter.notifyDataSetChanged();
                        break;
                    case R.id.subject_rb:
                        if (subjectPop != null && subjectPop.isShowing()) {
                            subjectPop.dismiss();
                            return;
                        }
                        if (subjectPop == null) {
                            // isItemSelect marks the entry equal to the current subject; a pick
                            // stores it, updates the label and reruns the query from page 1 for
                            // the active type.
                            OnCommonSelectCallBackExListener1<SubjectEntity> callBack1 = new OnCommonSelectCallBackExListener1<SubjectEntity>() {
                                @Override
                                public boolean isItemSelect(SubjectEntity data) {
                                    return data.equals(defaultSubject);
                                }

                                @Override
                                public void onCommonSelect(SubjectEntity data, int position) {
                                    defaultSubject = data;
                                    mSubject_rb.setText(data.name);

                                    //搜索
                                    showLoad();
                                    page_index = 1;
                                    if (type == 1) {
                                        getCourseList();
                                    } else if (type == 2) {
                                        getCourseListOTO();
                                    }
                                }
                            };
                            subjectPop = new LiveSelectPop<>(CourseFilterActivity.this, null, callBack1);
                            subjectPop.attachSelect(mSubject_rb);
                            // gradePop or sortPop may still be null here if they have not been
                            // opened yet.
                            subjectPop.attach(gradePop, sortPop);
                        }
                        // Subject entries are reloaded from the local database on every opening,
                        // so changes made after the pop was built still appear.
                        subjectPop.setSelectData(liveDB.getSubjectEntitiesWithAll());
                        subjectPop.showDownPopupWindow(mPop_ll);
                        break;
                    case R.id.grade_rb:
                        if (gradePop != null && gradePop.isShowing()) {
                            gradePop.dismiss();
                            return;
                        }
                        if (gradePop == null) {
                            // Same flow as the subject pop, applied to defaultGrade and the grade
                            // label.
                            OnCommonSelectCallBackExListener1<LearnGradeEntity> callBack = new OnCommonSelectCallBackExListener1<LearnGradeEntity>() {
                                @Override
                                public boolean isItemSelect(LearnGradeEntity data) {
                                    return data.equals(defaultGrade);
                                }

                                @Override
                                public void onCommonSelect(LearnGradeEntity data, int position) {
                                    defaultGrade = data;
                                    mGrade_tv.setText(data.name);

                                    //搜索
                                    showLoad();
                                    page_index = 1;
                                    if (type == 1) {
                                        getCourseList();
                                    } else if (type == 2) {
                                        getCourseListOTO();
                                    }
                                }
                            };
                            gradePop = new LiveSelectPop<LearnGradeEntity>(CourseFilterActivity.this, null, callBack);
                            gradePop.attachSelect(mGrade_tv);
                            gradePop.attach(subjectPop, sortPop);
                        }
                        // Grade entries are also reloaded from the database on each opening.
                        gradePop.setSelectData(liveDB.getLearnGradeEntitiesWithAll());
                        gradePop.showDownPopupWindow(mPop_ll);
                        break;
                    case R.id.sort_rb:
                        if (sortPop != null && sortPop.isShowing()) {
                            sortPop.dismiss();
                            return;
                        }
                        if (sortPop == null) {
                            // Unlike subject and grade, the sort options are fetched once, passed
                            // to the constructor and not reloaded on later openings.
                            List<SDEnum> typeList = LiveTextUtils.getCourseSortList(CourseFilterActivity.this);
                            OnCommonSelectCallBackExListener1<SDEnum> callBack2 = new OnCommonSelectCallBackExListener1<SDEnum>() {
                                @Override
                                public boolean isItemSelect(SDEnum data) {
                                    return data.equals(defaultSort);
                                }

                                @Override
                                public void onCommonSelect(final SDEnum sde, int position) {
                                    defaultSort = sde;
                                    mSort_tv.setText(sde.name);

                                    //搜索
                                    showLoad();
                                    page_index = 1;
                                    if (type == 1) {
                                        getCourseList();
                                    } else if (type == 2) {
                                        getCourseListOTO();
                                    }
                                }
                            };
                            sortPop = new LiveSelectPop<SDEnum>(CourseFilterActivity.this, typeList, callBack2);
                            sortPop.attachSelect(mSort_tv);
                            sortPop.attach(subjectPop, gradePop);
                        }
                        sortPop.showDownPopupWindow(mPop_ll);
                        break;
                }
            }
        };
    }

    /**
     * 获取小班课列表
     */
    private void getCourseList() {
        // Sends the current filters, page and keyword as JSON through the host's TCP call; the
        // handler runs once per request and works on the shared paging fields.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("grade_id", defaultGrade.id);
            jsonObject.put("subject_id", defaultSubject.subject_id);
            jsonObject.put("sort_type", defaultSort.id);
            jsonObject.put("page_size", page_size);
            jsonObject.put("page_index", page_index);
            jsonObject.put("seek_key", seek_key);

            HostImpl.getHostInterface(this).startTcp(this, 25, 28, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult baseResult) {
                    // Both spinners and the loading dialog are stopped before the outcome is
                    // checked, so a failed call does not leave them running.
                    mXf_filter.stopLoadMore();
                    mXf_filter.stopRefresh();
                    dismissLoad();

                    if (baseResult.isSuccessed()) {
                        if (courseEntities == null) {
                            courseEntities = new ArrayList<>();
                        }
                        List<CourseEntity> list = CourseEntity.parseJson(baseResult.getContent());
                        // Page 1 means a new search or filter, so the old rows are dropped before
                        // the new ones are added. Load-more is turned back on here because a short
                        // page from an earlier query may have turned it off. This also runs when
                        // the list is already empty.
                        if (page_index == 1) {
                            mXf_filter.setPullLoadEnable(true);
                            courseEntities.clear();
                        }
                        // Example: page 1 returns 10 rows, so page_index becomes 2 and load-more
                        // stays on; page 2 returns 4, so page_index becomes 3 and load-more is
                        // turned off.
                        if (!ListUtil.isEmpty(list)) {
                            page_index++;//分页加1
                            if (list.size() < page_size) {
                                mXf_filter.setPullLoadEnable(false);
                            }
                            for (int i = 0; i < list.size(); i++) {
                                CourseEntity entity = list.get(i);
                                // Rows already in the list (by equals) are skipped, so a page that
                                // overlaps earlier results adds only new courses.
                                if (!courseEntities.contains(entity)) {
                                    courseEntities.add(entity);
                                }
                            }
                            mRl_no.setVisibility(View.GONE);
                            mSearch_lv.setVisibility(View.VISIBLE);
                            mSAdapter.notifyDataSetChanged();
                            // The small-class container is shown and the one-to-one one hidden,
                            // together with the filter bar.
                            mPop_ll.setVisibility(View.VISIBLE);
                            mXf_filter_oto.setVisibility(View.GONE);
                            mXf_filter.setVisibility(View.VISIBLE);
                        } else if (ListUtil.isEmpty(courseEntities) && ListUtil.isEmpty(list)) {
                            if (defaultGrade.id == 0 && defaultSubject.subject_id == 0 && defaultSort.id == 0) {
                                //年级，科目为不限，排序为默认查询全部（无数据时）
                                mSearch_lv.setVisibility(View.GONE);
                                // With every filter at its default the whole area becomes the
                                // no-result panel and the filter bar is hidden as well.
                                mRl_no.setVisibility(View.VISIBLE);
                                mPop_ll.setVisibility(View.GONE);
                                mTv_no.setText(R.string.hint_course_search_no);
                                mXf_filter_oto.setVisibility(View.GONE);
                                mXf_filter.setVisibility(View.GONE);
                                tv_no_course.setVisibility(View.GONE);
                            } else {
                                // Some filter is narrowed, so the filter bar stays visible and
                                // only the no-course text is shown, letting the user widen the
                                // search.
                                mSearch_lv.setVisibility(View.GONE);
                                mRl_no.setVisibility(View.GONE);
                                mPop_ll.setVisibility(View.VISIBLE);
                                mXf_filter_oto.setVisibility(View.GONE);
                                mXf_filter.setVisibility(View.GONE);
                                tv_no_course.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // 没有更多数据，添加底部视图
                            if (!footer_exist) {
                                // An empty page after earlier rows means the end of data; the
                                // footer is added only if no list has received it yet.
                                mSearch_lv.addFooterView(footer_view);
                                footer_exist = true;
                            }
                        }
                    } else {
                        // On failure the response content is shown as the message text and the
                        // list is left as it was.
                        showMessage(baseResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取一对一列表
     */
    private void getCourseListOTO() {
        // Same flow as getCourseList but for one-to-one courses: the request also carries the
        // user's uid, and the response drives the one-to-one list, adapter and empty panel.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("grade_id", defaultGrade.id);
            jsonObject.put("subject_id", defaultSubject.subject_id);
            jsonObject.put("sort_type", defaultSort.id);
            jsonObject.put("page_size", page_size);
            jsonObject.put("page_index", page_index);
            jsonObject.put("seek_key", seek_key);

            HostImpl.getHostInterface(this).startTcp(this, 25, 34, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult baseResult) {
                    // Stops the one-to-one spinners and the loading dialog whatever the result.
                    mXf_filter_oto.stopLoadMore();
                    mXf_filter_oto.stopRefresh();
                    dismissLoad();

                    if (baseResult.isSuccessed()) {
                        if (courseEntities == null) {
                            courseEntities = new ArrayList<>();
                        }
                        List<CourseEntity> list = CourseEntity.parseJson(baseResult.getContent());
                        // Page 1 drops the old rows and re-enables load-more, which a short page
                        // from an earlier query may have turned off.
                        if (page_index == 1) {
                            mXf_filter_oto.setPullLoadEnable(true);
                            courseEntities.clear();
                        }
                        // Same paging rule: a non-empty page advances page_index, and fewer than
                        // page_size rows turns load-more off.
                        if (!ListUtil.isEmpty(list)) {
                            page_index++;
                            if (list.size() < page_size) {
                                mXf_filter_oto.setPullLoadEnable(false);
                            }
                            for (int i = 0; i < list.size(); i++) {
                                CourseEntity entity = list.get(i);
                                // Rows already present by equals are skipped.
                                if (!courseEntities.contains(entity)) {
                                    courseEntities.add(entity);
                                }
                            }
                            mRl_no_oto.setVisibility(View.GONE);
                            mSearch_lv_oto.setVisibility(View.VISIBLE);
                            mOTOAdapter.notifyDataSetChanged();
                            // The one-to-one container is shown and the small-class one hidden,
                            // together with the filter bar.
                            mPop_ll.setVisibility(View.VISIBLE);
                            mXf_filter.setVisibility(View.GONE);
                            mXf_filter_oto.setVisibility(View.VISIBLE);
                        } else if (ListUtil.isEmpty(courseEntities) && ListUtil.isEmpty(list)) {
                            if (defaultGrade.id == 0 && defaultSubject.subject_id == 0 && defaultSort.id == 0) {
                                //年级，科目为不限，排序为默认查询全部（无数据时）
                                mSearch_lv_oto.setVisibility(View.GONE);
                                // All filters at their defaults: the one-to-one empty panel
                                // replaces everything, the filter bar included.
                                mRl_no_oto.setVisibility(View.VISIBLE);
                                mPop_ll.setVisibility(View.GONE);
                                mTv_no_oto.setText(R.string.hint_course_search_no);
                                mXf_filter.setVisibility(View.GONE);
                                mXf_filter_oto.setVisibility(View.GONE);
                                tv_no_course.setVisibility(View.GONE);
                            } else {
                                // A narrowed filter keeps the filter bar and shows only the
                                // no-course text.
                                mSearch_lv_oto.setVisibility(View.GONE);
                                mRl_no_oto.setVisibility(View.GONE);
                                mPop_ll.setVisibility(View.VISIBLE);
                                mXf_filter.setVisibility(View.GONE);
                                mXf_filter_oto.setVisibility(View.GONE);
                                tv_no_course.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // The footer flag is shared with the small-class list, so if that list
                            // already got the footer, this list gets none.
                            if (!footer_exist) {
                                mSearch_lv_oto.addFooterView(footer_view);
                                footer_exist = true;
                            }
                        }
                    } else {
                        // On failure the response content is shown as the message text and the
                        // list is left unchanged.
                        showMessage(baseResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
