/*
 * Shows one student's evaluation report and lets the user switch term or subject; the scores and
 * texts are displayed, not edited. onCreate loads the identity, wires the views in initView and
 * then calls initData. initData builds a request from the identity, the intent's "IntentData"
 * extra and the fields report_id and typeId, then fills every section from the asynchronous reply.
 * Each picker choice in showPopWindow changes one of those fields and calls initData again, so the
 * whole form is fetched afresh. The reply also refills the shared term, student, type and KPI
 * lists: the pickers read the first three, and FirstAdapter shows the KPI list, each row feeding
 * its children to its own GradedDetailsAdapter.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.StudentReportHealthAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraise;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.FullyGridLayoutManager;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.FullyLinearLayoutManager;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class GradeListDetailsActivity extends BaseTitleActivity {
    /**
     * Starts at 0 and changes when a term is picked or when the first reply supplies a term.
     * initData sends it only for user type 1, or when the extra is a StudentAppraise.
     */
    private int report_id = 0;
    /**
     * Set to the picked student's uid, and overwritten with the identity's uid_child whenever
     * initData runs for user type 1.
     */
    private long student_id = 0;
    /**
     * Sent as type_id, and 0 until a subject is picked. While it is 0, the reply's type_name fills
     * the subject label.
     */
    private long typeId = 0;
    private TextView tv_grade, tv_name, tv_subject;
    private TextView tv_student_honors_context, tv_teacher_appraise_context, tv_student_appraise_self_context, tv_genearch_appraise_context;
    private TextView tv_integrity, tv_integrity_title, tv_all_result;
    private View mLion;
    private FirstAdapter firstAdapter;
    private StudentReportHealthAdapter healthAdapter;
    /**
     * These four lists are filled in place on every successful reply. showPopWindow turns them
     * into picker labels, and the picker callbacks match a chosen label back to its entry.
     */
    private List<AppraiseFormResult.TermInfo> term_list = new ArrayList<>();
    private List<StudentAppraise> student_list = new ArrayList<>();
    private List<SDEnum> type_list = new ArrayList<>();
    private List<AppraiseFormResult.KpiInfo> firstList = new ArrayList<>();
    /**
     * Loaded in onCreate before initData runs, because initData switches on its user_type and
     * initTitle also reads it.
     */
    private IdentityBean mIdentity;

    @Override
    public void initTitle() {
        // Teacher identities get the detail title and all other identities the plain report title.
        if (mIdentity.isTeacher()) {
            setTitleMiddle(R.string.str_student_report_detail);
        } else {
            setTitleMiddle(R.string.str_student_report);
        }
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initData, which builds the request from it.
        mIdentity = BaseData.getInstance(this).getIdentity();
        setContentView(R.layout.activity_grade_details_list);
        initView();
        initData();
    }

    private void initView() {
        mLion = findViewById(R.id.text_lion);
        // All four text sections start visible. A reply with is_kpi_set other than 1 hides the
        // honors and teacher sections again.
        findViewById(R.id.layout_student_honors_context).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_teacher_appraise_context).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_student_appraise_self_context).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_genearch_appraise_context).setVisibility(View.VISIBLE);

        //权重综合
        tv_integrity = findViewById(R.id.tv_integrity);
        tv_integrity_title = findViewById(R.id.tv_integrity_title);
        tv_all_result = findViewById(R.id.tv_all_result);
        // The overall result is styled as a plain white label with no drawables and disabled, so
        // it never reacts to taps.
        tv_all_result.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv_all_result.setBackgroundColor(Color.WHITE);
        tv_all_result.setEnabled(false);
        tv_student_honors_context = findViewById(R.id.tv_student_honors_context);
        tv_teacher_appraise_context = findViewById(R.id.tv_teacher_appraise_context);
        tv_student_appraise_self_context = findViewById(R.id.tv_student_appraise_self_context);
        tv_genearch_appraise_context = findViewById(R.id.tv_genearch_appraise_context);
        RecyclerView recycler = findViewById(R.id.iv_recycler);
        // Both lists have nested scrolling turned off and use the Fully* layout managers set
        // below.
        recycler.setNestedScrollingEnabled(false);
        recycler.setItemAnimator(new MDefaultItemAnimator());
        healthAdapter = new StudentReportHealthAdapter(this);
        // Health items are laid out in a two-column grid.
        recycler.setLayoutManager(new FullyGridLayoutManager(this, 2));
        recycler.setAdapter(healthAdapter);
        tv_grade = findViewById(R.id.tv_grade);
        tv_name = findViewById(R.id.tv_name);
        tv_subject = findViewById(R.id.tv_subject);
        //第一个list
        RecyclerView firstRecycler = findViewById(R.id.elv_firstlist);
        firstRecycler.setNestedScrollingEnabled(false);
        firstAdapter = new FirstAdapter();
        firstRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        firstRecycler.setAdapter(firstAdapter);

        // Taps on these three labels are dispatched by view id in onUnDoubleClick.
        tv_subject.setOnClickListener(this);
        tv_grade.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        // The name label loses its drawables and is disabled. A disabled TextView does not
        // dispatch clicks, so the student picker is not opened from it while it stays disabled.
        tv_name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        tv_name.setEnabled(false);
    }

    @Override
    public void onUnDoubleClick(View view) {
        // Maps each label to a picker index: 1 for term, 2 for student, 3 for subject.
        switch (view.getId()) {
            //选择学期和年级
            case R.id.tv_grade:
                showPopWindow(1);
                break;
            case R.id.tv_name:
                showPopWindow(2);
                break;
            case R.id.tv_subject:
                showPopWindow(3);
                break;
        }
    }

    /**
     * Each flag is set once the user has chosen from the matching picker and is never reset. Only
     * is_term is read, in isObject, so that a reply does not restyle a term label the user picked.
     */
    boolean is_term, is_student, is_type;

    /**
     * Builds the labels for all three lists on every call, although only the list for index is
     * shown. A term label is term_name followed by short_name, for example "Term1" and "X" give
     * "Term1X". The callback matches on the same concatenation, so when two entries share a label
     * the first one wins.
     */
    private void showPopWindow(int index) {
        List<String> termList = new ArrayList<>();
        List<String> studentList = new ArrayList<>();
        List<String> typeNameltList = new ArrayList<>();
        if (!ListUtil.isEmpty(term_list)) {
            for (AppraiseFormResult.TermInfo info : term_list) {
                termList.add(info.term_name + info.short_name);
            }
        }
        if (!ListUtil.isEmpty(student_list)) {
            for (StudentAppraise info : student_list) {
                studentList.add(info.real_name);
            }
        }
        if (!ListUtil.isEmpty(type_list)) {
            for (SDEnum info : type_list) {
                typeNameltList.add(info.name);
            }
        }
        FloatPopWindow popWindow;
        if (index == 1) {
            // The label's current text is passed in as the value the picker starts on.
            popWindow = new FloatPopWindow(this, termList, (String) tv_grade.getText(), getString(R.string.str_choose_term));
            final FloatPopWindow window = popWindow;
            popWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String str) {
                    // Only a matching term changes report_id and triggers a reload. If no entry
                    // matches, the label and its styling are still updated below.
                    for (AppraiseFormResult.TermInfo info : term_list) {
                        if ((info.term_name + info.short_name).equals(str)) {
                            report_id = info.report_id;
                            // initData returns at once and the reply arrives later, so the label
                            // below is set before the new data is shown.
                            initData();
                            break;
                        }
                    }
                    is_term = true;
                    tv_grade.setText(str);
                    tv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    tv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                    window.dismiss();
                }
            });
        } else if (index == 2) {
            // The student picker has the same structure as the term picker: it matches real_name
            // and stores uid.
            popWindow = new FloatPopWindow(this, studentList, (String) tv_name.getText(), getString(R.string.str_choose_student));
            final FloatPopWindow window = popWindow;
            popWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String str) {
                    for (StudentAppraise info : student_list) {
                        if (info.real_name.equals(str)) {
                            student_id = info.uid;
                            initData();
                            break;
                        }
                    }
                    is_student = true;
                    tv_name.setText(str);
                    tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                    tv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    window.dismiss();
                }
            });
        } else {
            popWindow = new FloatPopWindow(this, typeNameltList, (String) tv_subject.getText(), getString(R.string.select_subject));
            final FloatPopWindow window = popWindow;
            popWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String str) {
                    // A subject is matched by its name and stored as typeId, which initData sends
                    // as type_id.
                    for (SDEnum info : type_list) {
                        if (info.name.equals(str)) {
                            typeId = info.id;
                            initData();
                            break;
                        }
                    }
                    is_type = true;
                    tv_subject.setText(str);
                    tv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                    tv_subject.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    window.dismiss();
                }
            });
        }
        // The picker is anchored below the title bar.
        popWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * Builds and sends one form request, then repaints every section from the reply. It is called
     * at startup and after each picker choice.
     */
    private void initData() {
        // The extra is expected to be a StudentAppraiseInfoBean or a StudentAppraise. The else
        // branches below cast it to StudentAppraise and read its fields.
        Serializable serializableExtra = getIntent()
                .getSerializableExtra("IntentData");

        AppraiseFormRequest appraiseFormRequest = new AppraiseFormRequest();
        // User type 1 takes the child and class from the identity. Types 0, 2 and 4 take them from
        // the extra in the same way. Any other type leaves stu_uid, class_id and report_id at the
        // request's defaults.
        switch (mIdentity.user_type) {
            case 1:
                appraiseFormRequest.stu_uid = mIdentity.uid_child;
                appraiseFormRequest.class_id = mIdentity.class_id;
                appraiseFormRequest.report_id = report_id;
                student_id = mIdentity.uid_child;
                break;
            case 0:
                // A StudentAppraiseInfoBean supplies its own report_id, while a StudentAppraise
                // falls back to the report_id field.
                if (serializableExtra instanceof StudentAppraiseInfoBean) {
                    StudentAppraiseInfoBean studentAppraiseInfoBean = (StudentAppraiseInfoBean) serializableExtra;
                    appraiseFormRequest.stu_uid = studentAppraiseInfoBean.stu_uid;
                    appraiseFormRequest.class_id = studentAppraiseInfoBean.class_id;
                    appraiseFormRequest.report_id = studentAppraiseInfoBean.report_id;
                } else {
                    StudentAppraise studentAppraise = (StudentAppraise) serializableExtra;
                    appraiseFormRequest.stu_uid = studentAppraise.uid;
                    appraiseFormRequest.class_id = studentAppraise.class_id;
                    appraiseFormRequest.report_id = report_id;
                }
                break;
            case 2:
            case 4:
                if (serializableExtra instanceof StudentAppraiseInfoBean) {
                    StudentAppraiseInfoBean studentAppraiseInfoBean = (StudentAppraiseInfoBean) serializableExtra;
                    appraiseFormRequest.stu_uid = studentAppraiseInfoBean.stu_uid;
                    appraiseFormRequest.class_id = studentAppraiseInfoBean.class_id;
                    appraiseFormRequest.report_id = studentAppraiseInfoBean.report_id;
                } else {
                    StudentAppraise studentAppraise = (StudentAppraise) serializableExtra;
                    appraiseFormRequest.stu_uid = studentAppraise.uid;
                    appraiseFormRequest.class_id = studentAppraise.class_id;
                    appraiseFormRequest.report_id = report_id;
                }
                break;
        }
        appraiseFormRequest.login_uid = BaseData.getInstance(this).uid;
        appraiseFormRequest.user_type = mIdentity.user_type;
        appraiseFormRequest.operation_type = 0;
        appraiseFormRequest.type_id = typeId;

        // The loading indicator is dismissed at the start of the callback, whether or not the
        // reply is null.
        showLoad();

        AppraiseFormResult.getAppraiseForm(GradeListDetailsActivity.this, appraiseFormRequest, new OnResultListener<AppraiseFormResult>() {
            @Override
            public void onResult(AppraiseFormResult studentAppraise, String msg) {
                dismissLoad();
                // On a null reply the server message is shown if there is one, and all lists and
                // views keep their previous contents.
                if (studentAppraise == null) {
                    if (!TextUtils.isEmpty(msg)) {
                        showMessage(msg);
                    }
                    return;
                }
                // firstList is refilled in place because FirstAdapter reads this same list object,
                // and the adapter is then told to redraw.
                if (!ListUtil.isEmpty(firstList)) {
                    firstList.clear();
                }
                firstList.addAll(studentAppraise.kpi_report.kpi_list);
                firstAdapter.notifyDataSetChanged();

                type_list.clear();
                type_list.addAll(studentAppraise.type_list);

                term_list.clear();
                term_list.addAll(studentAppraise.term_list);

                student_list.clear();
                student_list.addAll(studentAppraise.student_list);
                // isObject runs before the term label is filled below, and it styles the label
                // according to how many terms came back.
                isObject(studentAppraise);

                // The term label is filled only while it is empty, which means the first load,
                // because picks set it themselves. When show_term.report_id is 0 the first term is
                // used. For example, a term_list of A (report 7) and B (report 9) sets report_id
                // to 7 and shows A's label. If the list is empty the label stays empty and the
                // next reply tries again.
                if (TextUtils.isEmpty(tv_grade.getText())) {
                    if (studentAppraise.show_term.report_id == 0) {
                        if (term_list.size() > 0) {
                            AppraiseFormResult.TermInfo info = term_list.get(0);
                            String termText = info.term_name + info.short_name;
                            report_id = info.report_id;
                            tv_grade.setText(termText);
                        }
                    } else {
                        String termText = studentAppraise.show_term.term_name + studentAppraise.show_term.short_name;
                        report_id = studentAppraise.show_term.report_id;
                        tv_grade.setText(termText);
                    }
                }
                // Reads the type_id captured in the request, so a subject picked while this
                // request was running does not stop the label update.
                if (appraiseFormRequest.type_id == 0) {
                    tv_subject.setText(studentAppraise.type_name);
                }
                tv_name.setText(studentAppraise.show_student.real_name);
                findViewById(R.id.layout_integrity).setVisibility(View.VISIBLE);
                tv_integrity_title.setText(TextUtils.isEmpty(studentAppraise.all_title) ? getString(R.string.str_comprehensive_evaluation) : studentAppraise.all_title);
                tv_integrity.setText(TextUtils.isEmpty(studentAppraise.rule) ? getString(R.string.str_now_no) : studentAppraise.rule);
                tv_all_result.setText(TextUtils.isEmpty(studentAppraise.all_name) ? getString(R.string.str_now_no) : studentAppraise.all_name);

                // Ends at 1 only when is_health_set and is_kpi_set are both not 1. For example,
                // health 0 and kpi 0 give 1 and mLion becomes visible, while health 0 and kpi 1
                // reset it to 0.
                int is_missed = 0;
                if (studentAppraise.is_health_set == 1) {
                    findViewById(R.id.ll_parent).setVisibility(View.VISIBLE);
                    // The health adapter gets the report and task status, or null and 0 when
                    // health is not set.
                    healthAdapter.setHealthData(studentAppraise.health_report, studentAppraise.hel_task_status);
                    is_missed = 0;
                } else {
                    findViewById(R.id.ll_parent).setVisibility(View.GONE);
                    healthAdapter.setHealthData(null, 0);
                    is_missed = 1;
                }
                if (studentAppraise.is_kpi_set == 1) {
                    findViewById(R.id.layout_firstlist).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_student_honors_context).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_teacher_appraise_context).setVisibility(View.VISIBLE);
                    is_missed = 0;
                } else {
                    findViewById(R.id.layout_firstlist).setVisibility(View.GONE);
                    findViewById(R.id.layout_student_honors_context).setVisibility(View.GONE);
                    findViewById(R.id.layout_teacher_appraise_context).setVisibility(View.GONE);
                }
                mLion.setVisibility(is_missed == 0 ? View.INVISIBLE : View.VISIBLE);

                // Each kpi_report text falls back to the str_now_no string when it is empty.
                tv_student_honors_context.setText(TextUtils.isEmpty(studentAppraise.kpi_report.student_honors_context) ? getString(R.string.str_now_no) : studentAppraise.kpi_report.student_honors_context);
                tv_teacher_appraise_context.setText(TextUtils.isEmpty(studentAppraise.kpi_report.teacher_appraise_context) ? getString(R.string.str_now_no) : studentAppraise.kpi_report.teacher_appraise_context);
                tv_student_appraise_self_context.setText(TextUtils.isEmpty(studentAppraise.kpi_report.student_appraise_self_context) ? getString(R.string.str_now_no) : studentAppraise.kpi_report.student_appraise_self_context);
                tv_genearch_appraise_context.setText(TextUtils.isEmpty(studentAppraise.kpi_report.genearch_appraise_context) ? getString(R.string.str_now_no) : studentAppraise.kpi_report.genearch_appraise_context);

            }
        });

    }

    /**
     * Restyles the term label from the reply only until the user has picked a term. Exactly one
     * term gives the orange colour with choice_down, and any other count gives blacktext with
     * assessment_chose.
     */
    private void isObject(AppraiseFormResult studentAppraise) {
        if (!is_term) {
            if (studentAppraise.term_list.size() == 1) {
                tv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
                tv_grade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
            } else {
                tv_grade.setTextColor(getResources().getColor(R.color.blacktext));
                tv_grade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
            }
        }
    }

    /**
     * Shows one row per KpiInfo in the activity's firstList, reading the list directly rather than
     * keeping its own copy.
     */
    class FirstAdapter extends RecyclerView.Adapter<FirstAdapter.FirstHolder> {

        @Override
        public FirstHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FirstHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grade_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FirstHolder firstHolder, int i, @NonNull List<Object> payloads) {
            // Only binds without a payload redraw a row. A notification that carries payloads
            // leaves the row as it was.
            if (payloads.isEmpty()) {
                onBindViewHolder(firstHolder, i);
            }

        }

        @Override
        public void onBindViewHolder(final FirstHolder holder, int position) {
            holder.setDate(firstList.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(firstList) ? 0 : firstList.size();
        }

        /**
         * Each row keeps its own nested list of KPI children, backed by a GradedDetailsAdapter
         * created once per holder.
         */
        class FirstHolder extends RecyclerView.ViewHolder {
            TextView tv_first_name, tv_result;
            EditText et_result;
            AppraiseFormResult.KpiInfo kpiInfo;
            GradedDetailsAdapter gradedExpansAdapter;
            List<AppraiseFormResult.KpiChildInfo> child_list;
            LinearLayout layout_result;

            FirstHolder(final View view) {
                super(view);
                tv_first_name = view.findViewById(R.id.tv_first_name);
                RecyclerView recyclerView = view.findViewById(R.id.el_two);
                child_list = new ArrayList<>();
                gradedExpansAdapter = new GradedDetailsAdapter();
                // The nested list cannot scroll vertically, so all of its children are laid out
                // inside the row.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GradeListDetailsActivity.this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                recyclerView.setAdapter(gradedExpansAdapter);
                recyclerView.setLayoutManager(linearLayoutManager);

                layout_result = view.findViewById(R.id.layout_result);
                tv_result = view.findViewById(R.id.tv_result);
                et_result = view.findViewById(R.id.et_result);
            }

            /**
             * Hands the KPI's child list to the nested adapter by reference and hides the edit
             * field in favour of a plain white score label. When get_point is empty the label
             * shows the str_now_no string. layout_result is shown only when show_edit is nonzero.
             */
            public void setDate(AppraiseFormResult.KpiInfo date) {
                kpiInfo = date;
                child_list = date.child_list;
                gradedExpansAdapter.upDataList(child_list);

                et_result.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_result.setBackgroundColor(Color.WHITE);
                tv_result.setText(TextUtils.isEmpty(date.get_point) ? getString(R.string.str_now_no) : getString(R.string.count_s_fen, date.get_point));
                // The title is the sth_with_count_score string formatted with the KPI name and
                // weight.
                tv_first_name.setText(getString(R.string.sth_with_count_score, date.kpi_name, date.kpi_weight));
                layout_result.setVisibility(date.show_edit != 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Shows the children of one KPI. Each row combines a child's own name, score and weight with
     * the content, point and method of that child's first sub-item.
     */
    class GradedDetailsAdapter extends RecyclerView.Adapter<GradedDetailsAdapter.ThreeHolder> {
        private List<AppraiseFormResult.KpiChildInfo> child_list;

        /**
         * Keeps the caller's list rather than a copy and redraws everything.
         */
        void upDataList(List<AppraiseFormResult.KpiChildInfo> secondList) {
            this.child_list = secondList;
            notifyDataSetChanged();
        }

        @Override
        public ThreeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThreeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_count_child, parent, false));
        }

        @Override
        public void onBindViewHolder(ThreeHolder holder, int position) {
            // Each child must have at least one sub-item, because get(0) on an empty child_list
            // throws IndexOutOfBoundsException.
            holder.setChildDate(child_list.get(position).child_list.get(0));            //只显示第一项。
            holder.setGroupDate(child_list.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(child_list) ? 0 : child_list.size();
        }

        class ThreeHolder extends RecyclerView.ViewHolder {
            TextView tv_evaluate_content, tv_evaluate_gist, tv_evaluate_way;
            TextView tv_result, tv_two_name;
            EditText et_result;
            AppraiseFormResult.KpiChildInfo childInfo;
            LinearLayout layout_result;

            ThreeHolder(View view) {
                super(view);
                tv_evaluate_content = view.findViewById(R.id.tv_evaluate_content);
                tv_evaluate_gist = view.findViewById(R.id.tv_evaluate_gist);
                tv_evaluate_way = view.findViewById(R.id.tv_evaluate_way);
                tv_result = view.findViewById(R.id.tv_result);
                et_result = view.findViewById(R.id.et_result_child);
                layout_result = view.findViewById(R.id.layout_result);
                tv_two_name = view.findViewById(R.id.tv_two_name);
            }

            /**
             * Stores the child, then shows its score as a plain label with the edit field hidden,
             * using the same fallback and formats as the KPI row.
             */
            private void setGroupDate(AppraiseFormResult.KpiChildInfo childInfo) {
                this.childInfo = childInfo;
                et_result.setVisibility(View.GONE);

                tv_result.setVisibility(View.VISIBLE);
                tv_result.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_result.setBackgroundColor(Color.WHITE);
                tv_result.setText(TextUtils.isEmpty(childInfo.get_point) ? getString(R.string.str_now_no) : getString(R.string.count_s_fen, childInfo.get_point));

                // When the child name is empty, only the str_now_no string is shown and the weight
                // is left out.
                tv_two_name.setText(TextUtils.isEmpty(childInfo.kpi_child_name) ? getString(R.string.str_now_no) : getString(R.string.sth_with_count_score, childInfo.kpi_child_name, childInfo.kpi_weight));

                // The result block is shown only when show_edit is nonzero.
                layout_result.setVisibility(childInfo.show_edit != 0 ? View.VISIBLE : View.GONE);
            }

            /**
             * Fills the three description lines from the sub-item, using the str_now_no string for
             * each empty field.
             */
            private void setChildDate(AppraiseFormResult.KpiChildChildInfo infoChild) {
                tv_evaluate_content.setText(TextUtils.isEmpty(infoChild.content) ? getString(R.string.str_now_no) : infoChild.content);
                tv_evaluate_gist.setText(TextUtils.isEmpty(infoChild.point) ? getString(R.string.str_now_no) : infoChild.point);
                tv_evaluate_way.setText(TextUtils.isEmpty(infoChild.method) ? getString(R.string.str_now_no) : infoChild.method);
            }
        }
    }

}
