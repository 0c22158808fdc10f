/*
 * Shows a student evaluation report and, for teachers, a filterable list of students to open
 * reports from. On start, teachers get a grade/class filter whose results fill either a
 * class-grouped expandable list or a flat student list; other users request their own report
 * straight away. Each report request stores its result in the shared field bean, and setData then
 * builds a RecyclerView from it. That view has a health row, one row per KPI and four closing text
 * rows. The term and student popups read bean to build their choices, and picking one issues a new
 * report request. The grade and class dialogs change gradeBean and classBean, then reload the
 * list, and they stay closed until the separate request that fills mBean has returned.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.SingleClassAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.StudentReportHealthAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseStudentBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.ClassAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.GradeAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraise;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.EvaluateSearchType;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonSelectDialog;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class StudentReportActivity extends BaseTitleActivity {

    /**
     * Holds the report sections built by StudentReportAdapter in setData, not a list of grades.
     */
    private RecyclerView mRec_grade;
    /**
     * Class-grouped student list, used only while classBean has class_id 0.
     */
    private ExpandableListView mRec_class;
    private IdentityBean mIdnetity;
    /**
     * Source of the grade dialog's choices, set by the second request in getAppraiseList; the
     * grade and class controls ignore taps while it is null.
     */
    private AppraiseStudentBean mBean;
    /**
     * Labels that show the currently chosen grade and class.
     */
    private TextView mClass_rb, mGrade_rb;
    /**
     * mTv_grade shows the current term and mTv_name the current student; they are RadioButtons so
     * their checked state can mark an open popup.
     */
    private RadioButton mTv_grade, mTv_name;
    /**
     * Both popups are rebuilt on every show, so these fields only hold the most recent instance
     * for toggling and dismissing.
     */
    private FloatPopWindow termPopWindow;
    private FloatPopWindow studentWindow;
    private View mPop_ll;
    private LinearLayout mNodata_layout;
    private CommonSelectDialog<GradeAppraiseBean> gradeDialog;
    private CommonSelectDialog<ClassAppraiseBean> classDialog;
    /**
     * Starts as the "all grades" entry; a grade_id of 0 is what the class control treats as no
     * grade chosen.
     */
    private GradeAppraiseBean gradeBean = new GradeAppraiseBean();
    private ClassAppraiseBean classBean;
    /**
     * Shared "all classes" entry that classBean returns to whenever a new grade is picked.
     */
    private final ClassAppraiseBean classBeanDefault = new ClassAppraiseBean();
    private RadioGroup mStudent_rg;
    private RecyclerView mRec_student;
    private SingleClassAdapter mStudentAdapter;
    private View mLl_student_detail, mLl_student_list;
    /**
     * Scratch list of popup labels, cleared and refilled by each popup before use.
     */
    private List<String> strings = new ArrayList<>();
    /**
     * Most recent report; the popups and StudentReportAdapter read it, and it stays null until the
     * first report request succeeds.
     */
    private AppraiseFormResult bean;
    /**
     * Created on the first grouped result and reused after that through setData and
     * notifyDataSetChanged.
     */
    QualityEvaluationAdapter mAdapter;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_student_report);
        // Reads mIdnetity, so it depends on onCreate having set the identity first; only teachers
        // get the search button.
        if (mIdnetity.isTeacher()) {
            setTitleRightImage(R.drawable.find);
        }
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, StudentReportSearchActivity.class);
        intent.putExtra("IntentData", EvaluateSearchType.STUDENT_REPORT);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Identity is read before the layout and views are set up, because initTitle and initData
        // both branch on it.
        mIdnetity = BaseData.getInstance(this).getIdentity();
        setContentView(R.layout.activity_student_report);
        initView();
        initData();
    }

    /**
     * Sets the default "all" labels, binds views and routes the term, student, grade and class
     * controls to one click listener.
     */
    private void initView() {
        gradeBean.grade_name = getString(R.string.str_all_grade);
        classBeanDefault.class_name = getString(R.string.str_all_classes);
        classBean = classBeanDefault;
        mTv_grade = findViewById(R.id.tv_grade);
        mTv_name = findViewById(R.id.tv_name);
        mRec_grade = findViewById(R.id.rec_grade);
        mRec_class = findViewById(R.id.rec_class);
        mPop_ll = findViewById(R.id.pop_ll);
        mStudent_rg = findViewById(R.id.student_rg);
        mRec_student = findViewById(R.id.rec_student);
        mLl_student_detail = findViewById(R.id.ll_student_detail);
        mLl_student_list = findViewById(R.id.ll_student_list);
        mNodata_layout = findViewById(R.id.nodata_layout);
        mGrade_rb = findViewById(R.id.grade_rb);
        mGrade_rb.setText(gradeBean.grade_name);
        mClass_rb = findViewById(R.id.class_rb);
        mClass_rb.setText(classBean.class_name);
        mTv_grade.setOnClickListener(mUnDoubleClickListener);
        mTv_name.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.grade_rb_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.class_rb_layout).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The term and student popups never stay open together: opening one first
                // dismisses the other, and tapping an open one's control closes it.
                switch (v.getId()) {
                    case R.id.tv_grade:
                        if (studentWindow != null && studentWindow.isShowing()) {
                            studentWindow.dismiss();
                        }
                        if (termPopWindow != null) {
                            if (termPopWindow.isShowing()) {
                                termPopWindow.dismiss();
                            } else {
                                showTermWindow();
                            }
                        } else {
                            showTermWindow();
                        }
                        break;
                    case R.id.tv_name:
                        if (termPopWindow != null && termPopWindow.isShowing()) {
                            termPopWindow.dismiss();
                        }
                        if (studentWindow != null) {
                            if (studentWindow.isShowing()) {
                                studentWindow.dismiss();
                            } else {
                                showNamePop();
                            }
                        } else {
                            showNamePop();
                        }
                        break;
                    case R.id.grade_rb_layout:
                        // Until mBean arrives the grade dialog has nothing to list, so the tap is
                        // dropped.
                        if (mBean == null) {
                            return;
                        }
                        showgGradePop();
                        break;
                    case R.id.class_rb_layout:
                        if (mBean == null) {
                            return;
                        }
                        // The class dialog is fed from the chosen grade's class_list, so while the
                        // "all grades" default (grade_id 0) is active the user is asked to pick a
                        // grade first.
                        if (gradeBean.grade_id == 0) {
                            showMessage(R.string.tips_please_select_grade);
                            return;
                        }
                        showClassPop();
                        break;
                }
            }
        };
    }

    /**
     * Builds term labels by joining term_name and short_name; the same join is used to map the
     * picked label back. For example, "T1" and "a" give "T1a".
     */
    private void showTermWindow() {
        strings.clear();
        for (int i = 0; i < bean.term_list.size(); i++) {
            strings.add(bean.term_list.get(i).term_name + bean.term_list.get(i).short_name);
        }
        mTv_grade.setChecked(true);
        mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
        mTv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
        // With several students, puts the name control back in its closed look while the term
        // popup is in use.
        if (bean.student_list.size() > 1) {
            updateName();
        }
        // The popup marks the currently shown term as selected.
        termPopWindow = new FloatPopWindow(this, strings, bean.show_term.term_name + bean.show_term.short_name, getResources().getString(R.string.str_choose_term));
        termPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String data) {
                mTv_grade.setText(data);
                mTv_grade.setChecked(false);
                // The first term whose joined label matches wins, so two terms with the same label
                // always resolve to the earlier one.
                for (int i = 0; i < bean.term_list.size(); i++) {
                    AppraiseFormResult.TermInfo info = bean.term_list.get(i);
                    if ((info.term_name + info.short_name).equals(data)) {
                        // A term change keeps the currently shown student and that student's
                        // class id.
                        studentAndGenearch(mIdnetity, info.report_id, bean.show_student.uid, bean.show_student.class_id);
                        break;
                    }
                }
                // Dismissing fires the listener below, which restores the term control's closed
                // look.
                termPopWindow.dismiss();
            }
        });
        termPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateTerm();
            }
        });
        termPopWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * Restores the down arrow only when there is more than one term; with a single term, setData
     * has already removed the arrow and disabled the control.
     */
    private void updateTerm() {
        if (bean.term_list.size() > 1) {
            mTv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
            mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
        }
    }

    private void updateName() {
        mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
        mTv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
    }

    /**
     * Works like the term popup but lists students by real_name; the chosen student is matched by
     * name, so the first student with a duplicate name wins.
     */
    private void showNamePop() {
        strings.clear();
        for (int i = 0; i < bean.student_list.size(); i++) {
            strings.add(bean.student_list.get(i).real_name);
        }
        mTv_name.setChecked(true);
        mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
        mTv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
        // Resets the term control's look while the student popup is open.
        updateTerm();
        studentWindow = new FloatPopWindow(this, strings, bean.show_student.real_name, getResources().getString(R.string.str_choose_student));
        studentWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String data) {
                mTv_name.setText(data);
                mTv_name.setChecked(false);
                for (int i = 0; i < bean.student_list.size(); i++) {
                    StudentAppraise info = bean.student_list.get(i);
                    if (data.equals(info.real_name)) {
                        // A student change sends report_id 0, the same value as the initial load,
                        // instead of a term's report_id.
                        studentAndGenearch(mIdnetity, 0, info.uid, info.class_id);
                        break;
                    }
                }
                studentWindow.dismiss();
            }
        });
        studentWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateName();
            }
        });
        studentWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * The dialog is built once and reused, but the class list is passed again on every show, so it
     * always reflects the current gradeBean.
     */
    private void showClassPop() {
        if (classDialog == null) {
            classDialog = new CommonSelectDialog<>(this, new OnCommonSelectCallBackExListener1<ClassAppraiseBean>() {
                @Override
                public boolean isItemSelect(ClassAppraiseBean object) {
                    // The entry equal to the current classBean is marked as selected.
                    return object.equals(classBean);
                }

                @Override
                public void onCommonSelect(ClassAppraiseBean bean, int position) {
                    classBean = bean;
                    mClass_rb.setText(bean.class_name);
                    mClass_rb.setSelected(true);
                    getAppraiseList();
                }
            });
            classDialog.setTitle(R.string.str_select_class);
        }
        classDialog.showSelect(gradeBean.class_list);
    }

    /**
     * Built once; the grade list from mBean is handed over only when the dialog is first created.
     */
    private void showgGradePop() {
        if (gradeDialog == null) {
            gradeDialog = new CommonSelectDialog<>(this, new OnCommonSelectCallBackExListener1<GradeAppraiseBean>() {
                @Override
                public boolean isItemSelect(GradeAppraiseBean object) {
                    return object.equals(gradeBean);
                }

                @Override
                public void onCommonSelect(GradeAppraiseBean bean, int position) {
                    // A new grade makes the old class meaningless, so classBean goes back to the
                    // "all classes" default and its label is unselected before the list reloads.
                    gradeBean = bean;
                    mGrade_rb.setText(bean.grade_name);
                    mGrade_rb.setSelected(true);

                    classBean = classBeanDefault;
                    mClass_rb.setText(classBean.class_name);
                    mClass_rb.setSelected(false);
                    getAppraiseList();
                }
            });
            gradeDialog.setTitle(R.string.str_choose_grade);
            gradeDialog.setSelectObjects(mBean.grade_list);
        }
        gradeDialog.showSelect();
    }

    /**
     * Teachers start from the student list; everyone else loads their own report with student id
     * 0, report id 0 and the class id from their identity.
     */
    private void initData() {
        if (mIdnetity.isTeacher()) {
            mLl_student_list.setVisibility(View.VISIBLE);
            getAppraiseList();
        } else {
            studentAndGenearch(mIdnetity, 0, 0, mIdnetity.class_id);
        }
    }

    /**
     * Requests one report for the given student, term and class, and assigns the result to bean
     * before setData because the adapter built there reads bean, not the argument.
     */
    private void studentAndGenearch(final IdentityBean identity, final int report_id, long student_id, final int class_id) {
        // Shown before the request; setData may hide it again when the result has no students or
        // no terms.
        mLl_student_detail.setVisibility(View.VISIBLE);
        AppraiseFormRequest request = new AppraiseFormRequest();
        request.stu_uid = student_id;
        request.class_id = class_id;
        request.report_id = report_id;
        request.login_uid = BaseData.getInstance(this).uid;
        request.user_type = identity.user_type;
        request.operation_type = 0;
        showLoad();
        AppraiseFormResult.getAppraiseForm(this, request, new OnResultListener<AppraiseFormResult>() {
            @Override
            public void onResult(AppraiseFormResult result, String errorMsg) {
                dismissLoad();
                // On error the previous bean is kept and only the no-data layout is shown.
                if (!TextUtils.isEmpty(errorMsg)) {
                    showMessage(errorMsg);
                    mNodata_layout.setVisibility(View.VISIBLE);
                    return;
                }
                bean = result;
                setData(result);
            }
        });
    }

    /**
     * Fires two independent requests: the student list filtered by gradeBean and classBean, and
     * the grade data kept in mBean. Only the first one drives the loading indicator.
     */
    private void getAppraiseList() {
        showLoad();
        AppraiseGetStudentInfoBean.getAppraiseGetStudent(this, gradeBean.grade_id, classBean.class_id, 1, 1, mIdnetity.school_id,
                mIdnetity.uid, new OnNetRequestListener<AppraiseGetStudentInfoBean>() {
                    @Override
                    public void onRequest(AppraiseGetStudentInfoBean result, String errorMsg) {
                        dismissLoad();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showMessage(errorMsg);
                            return;
                        }
                        // An empty result shows the no-data layout and hides both lists. Otherwise
                        // the shown list depends on whether a class is selected.
                        mPop_ll.setVisibility(View.VISIBLE);
                        if (ListUtil.isEmpty(result.student_list)) {
                            mNodata_layout.setVisibility(View.VISIBLE);
                            mRec_class.setVisibility(View.GONE);
                            mRec_student.setVisibility(View.GONE);
                        } else {
                            mNodata_layout.setVisibility(View.GONE);
                            // class_id 0 means "all classes", so students are shown grouped by
                            // class in the expandable list.
                            if (classBean.class_id == 0) {
                                mRec_class.setVisibility(View.VISIBLE);
                                mRec_student.setVisibility(View.GONE);
                                if (mAdapter == null) {
                                    mAdapter = new QualityEvaluationAdapter(result);
                                    mRec_class.setGroupIndicator(null);
                                    mRec_class.setAdapter(mAdapter);
                                } else {
                                    mAdapter.setData(result);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                mRec_student.setVisibility(View.VISIBLE);
                                mRec_class.setVisibility(View.GONE);
                                if (mStudentAdapter == null) {
                                    mRec_student.setLayoutManager(new LinearLayoutManager(StudentReportActivity.this, LinearLayoutManager.VERTICAL, false));
                                    mRec_student.setHasFixedSize(false);
                                    // With a single class chosen, only the first group's students
                                    // are listed.
                                    mStudentAdapter = new SingleClassAdapter(StudentReportActivity.this, result.student_list.get(0).student_list, EvaluateSearchType.STUDENT_REPORT);
                                    mRec_student.setAdapter(mStudentAdapter);
                                } else {
                                    mStudentAdapter.setData(result.student_list.get(0).student_list);
                                    mStudentAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
        // Its result only fills mBean; an error leaves mBean as it was, so the grade and class
        // controls may stay inert.
        AppraiseStudentBean.getApprais(this, BaseData.getInstance(this).uid, 1,
                new OnNetRequestListener<AppraiseStudentBean>() {
                    @Override
                    public void onRequest(AppraiseStudentBean result, String errorMsg) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showMessage(errorMsg);
                            return;
                        }

                        mBean = result;
                    }
                });

    }

    /**
     * Fills the term and student labels, then sets which selectors are active. The student
     * selector is enabled with two or more students. It is disabled with exactly one student when
     * terms exist. Otherwise the whole detail area is hidden.
     */
    private void setData(AppraiseFormResult result) {
        mTv_grade.setText(String.format(Locale.getDefault(), "%s%s", result.show_term.term_name, result.show_term.short_name));
        mTv_name.setText(result.show_student.real_name);
        mStudent_rg.setVisibility(View.VISIBLE);
        if (result.student_list.size() > 1) {
            mTv_name.setEnabled(true);
            mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
        } else if (!(ListUtil.isEmpty(result.student_list) || ListUtil.isEmpty(result.term_list))) {
            mTv_name.setEnabled(false);
            mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            mLl_student_detail.setVisibility(View.GONE);
        }
        // Term switching is enabled only when there are at least two terms.
        if (result.term_list.size() > 1) {
            mTv_grade.setEnabled(true);
            mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
        } else {
            mTv_grade.setEnabled(false);
            mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // When neither health nor KPI data is configured, the no-data layout replaces the report.
        if (result.is_health_set == 0 && result.is_kpi_set == 0) {
            mNodata_layout.setVisibility(View.VISIBLE);
            mRec_grade.setVisibility(View.GONE);
        } else {
            mNodata_layout.setVisibility(View.GONE);
            mRec_grade.setVisibility(View.VISIBLE);
        }
        // A fresh adapter is attached on every load, so all rows rebind against the new bean.
        mRec_grade.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRec_grade.setHasFixedSize(false);
        StudentReportAdapter studentReportAdapter = new StudentReportAdapter();
        mRec_grade.setAdapter(studentReportAdapter);
    }

    /**
     * Lays out rows by position from bean. Position 0 is health (view type 0) and positions 1 to n
     * are the n KPIs (type 1). The next four (type -1) are honors, teacher comments,
     * self-evaluation and parent message. With n=3 that gives 0 health, 1–3 KPIs and 4–7 text, 8
     * rows in all.
     */
    private class StudentReportAdapter extends RecyclerView.Adapter<StudentReportViewHolder> {
        private LayoutInflater inflater;

        StudentReportAdapter() {
            this.inflater = LayoutInflater.from(StudentReportActivity.this);
        }

        @Override
        public StudentReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 uses the health layout, 1 the KPI layout, and anything else the shared
            // text-row layout.
            if (viewType == 0) {
                return new StudentReportViewHolder(inflater.inflate(R.layout.item_ll, parent, false));
            } else if (viewType == 1) {
                return new StudentReportViewHolder(inflater.inflate(R.layout.item_quality_evaluation_score, parent, false));
            } else {
                return new StudentReportViewHolder(inflater.inflate(R.layout.item_student_report_four, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(StudentReportViewHolder holder, int position) {
            // Every bound row is forced back to wrap its content.
            holder.itemView.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
            if (position == 0) {
                // 健康
                if (bean.is_health_set == 1) {
                    holder.ll_parent.setVisibility(View.VISIBLE);
                    holder.healthAdapter.setHealthData(bean.health_report, bean.hel_task_status);
                } else {
                    holder.ll_parent.setVisibility(View.GONE);
                    holder.healthAdapter.setHealthData(null, 0);
                }
            } else if (position > 0 && position < bean.kpi_report.kpi_list.size() + 1) {
                // KPI rows collapse when KPIs are not configured.
                if (bean.is_kpi_set == 0) {
                    holder.mSecond_ll.setVisibility(View.GONE);
                } else {
                    holder.mSecond_ll.setVisibility(View.VISIBLE);
                    // The first KPI row uses the divide view and later rows use divide_px.
                    if (position > 1) {
                        holder.divide.setVisibility(View.GONE);
                        holder.divide_px.setVisibility(View.VISIBLE);
                    } else {
                        holder.divide.setVisibility(View.VISIBLE);
                        holder.divide_px.setVisibility(View.GONE);
                    }
                    AppraiseFormResult.KpiInfo kpiInfo = bean.kpi_report.kpi_list.get(position - 1);
                    // Title is name plus weight, e.g. kpi_name "Moral" with weight 30 gives
                    // "Moral(30%)".
                    holder.mFirst_title.setText(String.format("%s(%s)", kpiInfo.kpi_name, kpiInfo.kpi_weight + "%"));
                    // Status 2 shows the archived tag, and any other status shows unfiled; the tag
                    // is visible on the first KPI row only.
                    if (bean.task_status == 2)
                        holder.iv_tag.setImageResource(R.drawable.archived);
                    else {
                        holder.iv_tag.setImageResource(R.drawable.unfiled);
                    }
                    if (position == 1) {
                        holder.iv_tag.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_tag.setVisibility(View.GONE);
                    }
                    // Rows are recycled, so the old sub-rows are cleared before rebuilding;
                    // without this they would pile up on each bind.
                    holder.mSecond_ll.removeAllViews();
                    // Runs one step past the children: with 2 children, i=0 and 1 render the
                    // children and i=2 renders the KPI's score row.
                    for (int i = 0; i < kpiInfo.child_list.size() + 1; i++) {
                        View view = inflater.inflate(R.layout.item_student_report_second, holder.mSecond_ll, false);
                        LinearLayout item_second_ll = view.findViewById(R.id.item_second_ll);
                        TextView second_level_title = view.findViewById(R.id.second_level_title);
                        TextView second_level_content = view.findViewById(R.id.second_level_content);
                        RelativeLayout rl_result = view.findViewById(R.id.rl_result);
                        TextView tv_result = view.findViewById(R.id.tv_result);
                        if (i == kpiInfo.child_list.size()) {
                            // An empty get_point shows the str_now_no placeholder.
                            if (!TextUtils.isEmpty(kpiInfo.get_point)) {
                                tv_result.setText(kpiInfo.get_point);
                            } else {
                                tv_result.setText(R.string.str_now_no);
                            }
                            item_second_ll.setVisibility(View.GONE);
                            rl_result.setVisibility(View.VISIBLE);
                        } else {
                            AppraiseFormResult.KpiChildInfo kpiChildInfo = kpiInfo.child_list.get(i);
                            second_level_title.setText(kpiChildInfo.kpi_child_name);
                            second_level_content.setText(kpiChildInfo.kpi_child_context);
                            item_second_ll.setVisibility(View.VISIBLE);
                            rl_result.setVisibility(View.GONE);
                        }
                        holder.mSecond_ll.addView(view);
                    }
                }
            } else {
                // The four closing rows are filled only when KPIs are configured; otherwise each
                // one hides its ll_four container.
                if (bean.is_kpi_set == 1) {
                    // Positions n+1 to n+4 map in order to honors, teacher comments,
                    // self-evaluation and parent message, and each falls back to str_now_no when
                    // its text is empty.
                    if (position == bean.kpi_report.kpi_list.size() + 1) {
                        // 获奖情况
                        holder.tv_title.setText(R.string.str_prize_winning_situation);
                        if (TextUtils.isEmpty(bean.kpi_report.student_honors_context)) {
                            holder.tv_content.setText(R.string.str_now_no);
                        } else {
                            holder.tv_content.setText(bean.kpi_report.student_honors_context);
                        }
                    } else if (position == bean.kpi_report.kpi_list.size() + 2) {
                        // 教师评语
                        holder.tv_title.setText(R.string.str_teacher_comments);
                        if (TextUtils.isEmpty(bean.kpi_report.teacher_appraise_context)) {
                            holder.tv_content.setText(R.string.str_now_no);
                        } else {
                            holder.tv_content.setText(bean.kpi_report.teacher_appraise_context);
                        }
                    } else if (position == bean.kpi_report.kpi_list.size() + 3) {
                        // 学生自评
                        holder.tv_title.setText(R.string.str_student_evaluating);
                        if (TextUtils.isEmpty(bean.kpi_report.student_appraise_self_context)) {
                            holder.tv_content.setText(R.string.str_now_no);
                        } else {
                            holder.tv_content.setText(bean.kpi_report.student_appraise_self_context);
                        }
                    } else if (position == bean.kpi_report.kpi_list.size() + 4) {
                        // 家长寄语
                        holder.tv_title.setText(R.string.str_parents_message);
                        if (TextUtils.isEmpty(bean.kpi_report.genearch_appraise_context)) {
                            holder.tv_content.setText(R.string.str_now_no);
                        } else {
                            holder.tv_content.setText(bean.kpi_report.genearch_appraise_context);
                        }
                    }
                } else {
                    holder.mLl_four.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Five fixed rows (health plus four text rows) plus one per KPI; an empty KPI list still
         * gives 5, and no report gives 0.
         */
        @Override
        public int getItemCount() {
            if (bean == null) {
                return 0;
            } else if (ListUtil.isEmpty(bean.kpi_report.kpi_list)) {
                return 5;
            } else {
                return 5 + bean.kpi_report.kpi_list.size();
            }
        }

        /**
         * Must agree with the branches in onBindViewHolder so each position gets a layout with the
         * views it uses.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position > 0 && position < bean.kpi_report.kpi_list.size() + 1) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * One holder for all three layouts; views absent from a layout stay null because findViewById
     * returns null for them.
     */
    private class StudentReportViewHolder extends RecyclerView.ViewHolder {

        private TextView mFirst_title;
        private LinearLayout mSecond_ll;
        private ImageView iv_tag;
        private View divide;
        private View divide_px;
        private TextView tv_title;
        private View ll_parent;
        private TextView tv_content;
        private LinearLayout mLl_four;
        private StudentReportHealthAdapter healthAdapter;

        StudentReportViewHolder(View view) {
            super(view);
            ll_parent = view.findViewById(R.id.ll_parent);
            mFirst_title = view.findViewById(R.id.first_title);
            mSecond_ll = view.findViewById(R.id.second_ll);
            iv_tag = view.findViewById(R.id.iv_tag);
            divide = view.findViewById(R.id.divide);
            divide_px = view.findViewById(R.id.divide_px);
            tv_title = view.findViewById(R.id.tv_title);
            tv_content = view.findViewById(R.id.tv_content);
            mLl_four = view.findViewById(R.id.ll_four);
            RecyclerView iv_recycler = view.findViewById(R.id.iv_recycler);
            // Only the health layout has this grid. It gets two columns with vertical scrolling
            // off, so the outer report list handles scrolling.
            if (iv_recycler != null) {
                iv_recycler.setLayoutManager(new GridLayoutManager(StudentReportActivity.this, 2) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                iv_recycler.setItemAnimator(new MDefaultItemAnimator());
                healthAdapter = new StudentReportHealthAdapter(StudentReportActivity.this);
                iv_recycler.setAdapter(healthAdapter);
            }
        }

    }

    /**
     * Groups are classes and children are their students. setData only swaps the data, so the
     * caller must call notifyDataSetChanged afterwards.
     */
    private class QualityEvaluationAdapter extends BaseExpandableListAdapter {

        private AppraiseGetStudentInfoBean bean;
        private Resources resources;

        QualityEvaluationAdapter(AppraiseGetStudentInfoBean result) {
            this.bean = result;
            resources = getResources();
        }

        public void setData(AppraiseGetStudentInfoBean result) {
            this.bean = result;
        }

        @Override
        public int getGroupCount() {
            // An empty or missing student list gives zero groups.
            return ListUtil.isEmpty(bean.student_list) ? 0 : bean.student_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return ListUtil.isEmpty(bean.student_list.get(groupPosition).student_list) ? 0 : bean.student_list.get(groupPosition).student_list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return bean.student_list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return bean.student_list.get(groupPosition).student_list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions and hasStableIds is false, so the list cannot keep rows tied
            // to items across data changes.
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
            QualityEvaluationGroupViewHolder holder;
            // Inflates and tags a holder only for a new view; recycled views reuse the tagged
            // holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(StudentReportActivity.this).inflate(R.layout.item_quality_evaluation_group, parent, false);
                holder = new QualityEvaluationGroupViewHolder();
                holder.mTv_num = convertView.findViewById(R.id.tv_num);
                holder.mTv_grade = convertView.findViewById(R.id.tv_grade);
                holder.mSelect_arrow = convertView.findViewById(R.id.select_arrow);
                convertView.setTag(holder);
            } else {
                holder = (QualityEvaluationGroupViewHolder) convertView.getTag();
            }
            AppraiseGetStudentInfoBean.StudentCollection student = bean.student_list.get(groupPosition);
            updateArrow(holder.mSelect_arrow, isExpanded);
            // The group's count is formatted into the quality_num string beside the class name.
            holder.mTv_num.setText(resources.getString(R.string.quality_num, student.count));
            holder.mTv_grade.setText(student.grade_class_name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            QualityEvaluationChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(StudentReportActivity.this).inflate(R.layout.item_quality_evaluation_child, parent, false);
                holder = new QualityEvaluationChildViewHolder();
                holder.mTv_name = convertView.findViewById(R.id.tv_name);
                holder.mSelect_arrow = convertView.findViewById(R.id.select_arrow);
                holder.mRl_all = convertView.findViewById(R.id.rl_all);
                convertView.setTag(holder);
            } else {
                holder = (QualityEvaluationChildViewHolder) convertView.getTag();
            }
            final StudentAppraise studentAppraise = bean.student_list.get(groupPosition).student_list.get(childPosition);
            // Shows name and uid, e.g. a student named X with uid 1024 appears as "X(1024)".
            String num = String.format(Locale.getDefault(), "%s(%d)", studentAppraise.real_name, studentAppraise.uid);
            holder.mTv_name.setText(num);
            holder.mSelect_arrow.setVisibility(View.GONE);
            // The listener is set on every bind so a recycled row always opens the student it
            // currently shows, passed under "IntentData".
            holder.mRl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StudentReportActivity.this, GradeListDetailsActivity.class);
                    intent.putExtra("IntentData", studentAppraise);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable, so taps are handled only by the row's own click
            // listener.
            return false;
        }

        /**
         * Rotates the arrow 90 degrees when the group is expanded and back to 0 when collapsed; a
         * null view is ignored.
         */
        public void updateArrow(final ImageView viewById, final boolean arrow) {
            if (viewById != null) {
                if (arrow) {
                    viewById.setRotation(90);
                } else {
                    viewById.setRotation(0);
                }
            }
        }
    }

    /**
     * Kept as the group view's tag so recycled group rows skip view lookups.
     */
    private static class QualityEvaluationGroupViewHolder {
        private TextView mTv_num;
        private TextView mTv_grade;
        private ImageView mSelect_arrow;

    }

    /**
     * Kept as the child view's tag; the arrow is looked up but always hidden for child rows.
     */
    private static class QualityEvaluationChildViewHolder {
        private TextView mTv_name;
        private ImageView mSelect_arrow;
        private RelativeLayout mRl_all;

    }

}
