/*
 * Loads a student's quality-evaluation form, shows it as a two-level list of scoring items, lets
 * the user type scores or pick labels, and keeps an overall result band in step with the typed
 * total. initData requests the form for the logged-in identity and the current type, then refills
 * firstList, type_list and standers, which the adapters and pickers read. Edits are written
 * straight into the KpiInfo and KpiChildInfo objects held in firstList. savaData flattens them
 * into studentKpiScores just before a commit or before moving to TeacherCommentActivity. isChange,
 * Comment and Honor decide whether leaving asks to save.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.QualityEvaluationActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.TeacherCommentActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraise;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TeacherAppraiseCommitBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.intentData.AwardIntentData;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * 成绩修订
 */
public class GradeListActivity extends BaseTitleActivity {
    /**
     * Teacher appraisal text and honors text from the last load, compared with mBean's stored
     * values on exit; being public static, they can be read and replaced from outside any
     * instance.
     */
    public static String Comment, Honor;
    /**
     * Request code used when opening TeacherCommentActivity for a result.
     */
    private static final int REQUEST = 100;
    private TextView tv_integrity_title, tv_integrity, tv_all_result;
    private RadioButton tv_subject, tv_grade;
    private FirstExpandAdapter firstAdapter;
    private AppraiseFormResult mBean;
    private List<String> choose_list;
    /**
     * Type choices for the subject picker, replaced on every successful load.
     */
    private List<SDEnum> type_list = new ArrayList<>();
    /**
     * Result bands with low_value and high_value, used both by the result picker and by getPoint.
     */
    private List<AppraiseFormResult.EvalAll> standers = new ArrayList<>();
    /**
     * Top-level items backing FirstExpandAdapter; each row and its child rows write edited points
     * back into these objects.
     */
    private List<AppraiseFormResult.KpiInfo> firstList = new ArrayList<>();
    /**
     * Flat list rebuilt by savaData; commit copies it, and onClickRight hands this same list to
     * the next screen.
     */
    private List<TeacherAppraiseCommitBean.StudentKpiScore> studentKpiScores = new ArrayList<>();
    /**
     * Set true by getPoint when the total is non-zero and by any label pick; reset after each
     * load.
     */
    boolean isChange = false;
    /**
     * Sent as type_id; 0 asks for the server's default type, and in that case the subject label
     * takes result.type_name.
     */
    private long typeId = 0;
    /**
     * Id of the chosen overall band, set from the server, by the result picker or by getPoint.
     */
    long all_id;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.comprehensive_quality_score);
        setDefaultBack();
        setTitleRight(getString(R.string.str_next_step));
    }

    @Override
    public void onClickLeft() {
        // Nothing loaded yet, so there is nothing to save.
        if (mBean == null) {
            finish();
            return;
        }
        // Rebuilding the scores first means a commit from the dialog sends the current edits.
        savaData();
        // Leaves without asking only when no score changed and each text is empty or equal to the
        // stored one. Example: isChange false, Comment "good" equal to the stored "good", Honor
        // empty → finish.
        if (!isChange && (TextUtils.isEmpty(Comment) || Comment.equals(mBean.kpi_report.teacher_appraise_context)) && (TextUtils.isEmpty(Honor) || Honor.equals(mBean.kpi_report.student_honors_context))) {
            finish();
        } else {
            // The texts are copied into mBean before the dialog because commit reads them from
            // there.
            mBean.kpi_report.teacher_appraise_context = Comment;
            mBean.kpi_report.student_honors_context = Honor;
            CommonDialog.Build(GradeListActivity.this).setMessage(getString(R.string.tips_exit_and_save_content)).setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commit();
                }
            }).showconfirm();
        }
    }

    /**
     * Sends the scores for mBean's student and report together with the current login identity. It
     * needs mBean loaded and savaData already run. On error it shows the message and stays; on
     * success it shows the server text and opens QualityEvaluationActivity with a true extra.
     */
    private void commit() {
        TeacherAppraiseCommitBean teacherAppraiseCommitBean = new TeacherAppraiseCommitBean();
        teacherAppraiseCommitBean.stu_uid = mBean.show_student.uid;
        teacherAppraiseCommitBean.login_uid = BaseData.getInstance(GradeListActivity.this).uid;
        teacherAppraiseCommitBean.user_type = BaseData.getInstance(GradeListActivity.this).getIdentity().user_type;
        teacherAppraiseCommitBean.teacher_appraise_context = mBean.kpi_report.teacher_appraise_context;
        teacherAppraiseCommitBean.student_honors_context = mBean.kpi_report.student_honors_context;
        teacherAppraiseCommitBean.report_id = mBean.kpi_report.report_id;
        // Copying into a new list means a later clear of studentKpiScores in savaData does not
        // empty the list held by this bean.
        teacherAppraiseCommitBean.kpiscore_list = new ArrayList<>();
        teacherAppraiseCommitBean.kpiscore_list.addAll(studentKpiScores);
        showLoad();
        TeacherAppraiseCommitBean.commitAppraise(GradeListActivity.this, teacherAppraiseCommitBean, new OnNetRequestListener<String>() {
            @Override
            public void onRequest(String result, String error) {
                dismissLoad();
                if (!TextUtils.isEmpty(error)) {
                    showMessage(error);
                    return;
                }
                showMessage(result);
                Intent intent = new Intent(GradeListActivity.this, QualityEvaluationActivity.class);
                intent.putExtra("IntentData", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same save prompt as the title's back button.
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        // Ignored until a form has loaded.
        if (mBean == null) {
            return;
        }
        // Scores are rebuilt so the next screen receives the current edits together with the band
        // id and the full form.
        savaData();
        AwardIntentData intentData = new AwardIntentData();
        intentData.all_id = all_id;
        intentData.kpiscore_list = studentKpiScores;
        intentData.mBean = mBean;
        Intent intent = new Intent(this, TeacherCommentActivity.class);
        intent.putExtra("IntentData", intentData);
        startActivityForResult(intent, REQUEST);
    }

    /**
     * Rebuilds studentKpiScores from firstList: one entry per editable parent with kpi_child_id 0,
     * then one per editable child carrying the parent's kpi_id and its own kpi_child_id. Example:
     * parent id 5 with point "10" and children 51 with "3" and 52 not editable gives (5, 0, "10")
     * and (5, 51, "3"). For label-type items the stored point is the picked label.
     */
    private void savaData() {
        TeacherAppraiseCommitBean.StudentKpiScore bean;
        if (!ListUtil.isEmpty(studentKpiScores)) {
            studentKpiScores.clear();
        }
        for (int i = 0; i < firstList.size(); i++) {
            AppraiseFormResult.KpiInfo kpiInfo = firstList.get(i);
            if (kpiInfo.show_edit == 1) {
                // StudentKpiScore is an inner class, so each entry needs an enclosing
                // TeacherAppraiseCommitBean instance.
                bean = new TeacherAppraiseCommitBean().new StudentKpiScore();
                bean.kpi_id = kpiInfo.kpi_id;
                bean.kpi_score = kpiInfo.get_point;
                bean.kpi_child_id = 0;
                bean.course_name = kpiInfo.kpi_name;
                studentKpiScores.add(bean);
            }
            // child_list is read here without a null check, so every item is expected to carry a
            // list.
            for (int j = 0; j < firstList.get(i).child_list.size(); j++) {
                AppraiseFormResult.KpiChildInfo kpiInfo_2 = firstList.get(i).child_list.get(j);
                if (kpiInfo_2.show_edit == 1) {
                    bean = new TeacherAppraiseCommitBean().new StudentKpiScore();
                    bean.kpi_id = kpiInfo.kpi_id;
                    bean.kpi_score = kpiInfo_2.get_point;
                    bean.kpi_child_id = kpiInfo_2.kpi_child_id;
                    bean.course_name = kpiInfo_2.kpi_child_name;
                    studentKpiScores.add(bean);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_list);
        // Views are bound before initData because the load callback writes to them.
        initView();
        initData();
    }

    private void initView() {
        tv_grade = (RadioButton) findViewById(R.id.tv_grade);
        // The term and student line is display only.
        tv_grade.setEnabled(false);
        tv_subject = (RadioButton) findViewById(R.id.tv_subject);
        RecyclerView elv_firstlist = (RecyclerView) findViewById(R.id.elv_firstlist);
        tv_integrity = (TextView) findViewById(R.id.tv_integrity);
        tv_all_result = (TextView) findViewById(R.id.tv_all_result);
        tv_integrity_title = (TextView) findViewById(R.id.tv_integrity_title);
        // Both this list and each nested child list have vertical scrolling turned off, so they do
        // not scroll on their own.
        elv_firstlist.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        firstAdapter = new FirstExpandAdapter();
        elv_firstlist.setLayoutManager(manager);
        elv_firstlist.setAdapter(firstAdapter);

        tv_subject.setOnClickListener(mUnDoubleClickListener);
        tv_all_result.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Routes taps on the subject view and the overall-result view to the matching picker.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_subject:
                        showPopWindow(true);
                        break;
                    case R.id.tv_all_result:
                        showPopWindow(false);
                        break;
                }
            }
        };
    }

    /**
     * Builds name lists from type_list and standers and shows one picker below the title bar.
     * Picking a subject sets typeId and reloads the form; picking a result only sets all_id and
     * the label, with no reload.
     */
    private void showPopWindow(boolean isSubject) {
        List<String> l = new ArrayList<>();
        List<String> st = new ArrayList<>();
        FloatPopWindow popWindow;
        if (!ListUtil.isEmpty(type_list)) {
            for (SDEnum sdEnum : type_list) {
                l.add(sdEnum.name);
            }
        }
        if (!ListUtil.isEmpty(standers)) {
            for (AppraiseFormResult.EvalAll all : standers) {
                st.add(all.name);
            }
        }
        if (isSubject) {
            popWindow = new FloatPopWindow(GradeListActivity.this, l, (String) tv_subject.getText(), getString(R.string.select_subject));
            popWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String s) {
                    // Only a name that matches a known type is applied; the picker closes either
                    // way.
                    for (SDEnum sdEnum : type_list) {
                        if (sdEnum.name.equals(s)) {
                            tv_subject.setText(s);
                            tv_subject.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            tv_subject.setTextColor(getResources().getColor(R.color.orange));
                            typeId = sdEnum.id;
                            tv_subject.setText(sdEnum.name);
                            // Reloading replaces firstList with fresh objects and resets Comment
                            // and Honor, so unsaved edits on the current type are dropped.
                            initData();
                            break;
                        }
                    }
                    popWindow.dismiss();
                }
            });
        } else {
            popWindow = new FloatPopWindow(GradeListActivity.this, st, (String) tv_all_result.getText(), getString(R.string.select_evaluate_result));
            popWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String s) {
                    for (AppraiseFormResult.EvalAll all : standers) {
                        if (all.name.equals(s)) {
                            tv_all_result.setText(s);
                            tv_all_result.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                            tv_all_result.setTextColor(getResources().getColor(R.color.green));
                            // A manual pick can be replaced later by getPoint when a typed score
                            // changes.
                            all_id = all.id;
                            tv_all_result.setText(all.name);
                            break;
                        }
                    }
                    popWindow.dismiss();
                }
            });
        }
        popWindow.showDownPopupWindow(getTitleBar());
    }


    /**
     * Builds the form request from the StudentAppraise extra and the login identity. User types 0,
     * 2 and 4 use the extra's student and class, so the extra must be present for them. Type 1
     * sends stu_uid 0 with the identity's class. Other types leave both fields unset.
     */
    private void initData() {
        StudentAppraise appraise = (StudentAppraise) getIntent().getSerializableExtra("IntentData");
        IdentityBean identity = BaseData.getInstance(GradeListActivity.this).getIdentity();
        AppraiseFormRequest request = new AppraiseFormRequest();
        switch (identity.user_type) {
            case 0:
                request.stu_uid = appraise.uid;
                request.class_id = appraise.class_id;
                break;

            case 1:
                request.stu_uid = 0;
                request.class_id = identity.class_id;
                break;

            case 2:
            case 4:
                request.stu_uid = appraise.uid;
                request.class_id = appraise.class_id;
                break;
        }
        request.login_uid = BaseData.getInstance(GradeListActivity.this).uid;
        request.user_type = identity.user_type;
        // operation_type is always 1 for this screen.
        request.operation_type = 1;
        request.type_id = typeId;
        showLoad();
        AppraiseFormResult.getAppraiseForm(GradeListActivity.this, request, new OnResultListener<AppraiseFormResult>() {
            @Override
            public void onResult(AppraiseFormResult result, String errorInfo) {
                dismissLoad();
                // On failure the earlier form and lists stay as they were.
                if (result == null) {
                    if (!TextUtils.isEmpty(errorInfo)) {
                        showMessage(errorInfo);
                    }
                    return;
                }
                mBean = result;
                // Lists are cleared and refilled in place because the adapter and pickers read
                // these same list objects.
                if (!ListUtil.isEmpty(firstList)) {
                    firstList.clear();
                }
                firstList.addAll(result.kpi_report.kpi_list);
                firstAdapter.notifyDataSetChanged();
                if (!ListUtil.isEmpty(type_list)) {
                    type_list.clear();
                }
                type_list.addAll(result.type_list);
                if (!ListUtil.isEmpty(standers)) {
                    standers.clear();
                }
                standers.addAll(result.standers);
                Comment = result.kpi_report.teacher_appraise_context;
                Honor = result.kpi_report.student_honors_context;
                all_id = result.all_id;
                tv_grade.setText(result.show_term.term_name + result.show_term.short_name + "\t" + result.show_student.real_name);
                // After a manual subject pick the label already shows the choice, so the server
                // name is used only for the default type.
                if (request.type_id == 0) {
                    tv_subject.setText(result.type_name);
                }
                findViewById(R.id.layout_integrity).setVisibility(View.VISIBLE);
                tv_integrity_title.setText(TextUtils.isEmpty(result.all_title) ? getString(R.string.str_comprehensive_evaluation) : result.all_title);
                // The literal text "null" is treated like an empty rule.
                tv_integrity.setText(!TextUtils.isEmpty(result.rule) && !result.rule.equals("null") ? result.rule : getString(R.string.str_now_no));
                tv_all_result.setText(!TextUtils.isEmpty(result.all_name) && !result.all_name.equals("null") ? result.all_name : "");
                // When edit_all is 0 the overall result cannot be opened for picking.
                tv_all_result.setClickable(result.edit_all != 0);
                // Queued instead of run at once, so it runs after the setText calls above and work
                // already queued on the main thread. Text watchers fired while rows bind call
                // getPoint, which can set isChange.
                tv_integrity_title.post(new Runnable() {
                    @Override
                    public void run() {
                        isChange = false;
                    }
                });
            }
        });
    }

    /**
     * Recomputes the overall result from typed scores. It stops at once if any top-level item has
     * kpi_type above 2, because those hold picked labels, not numbers; a child item with such a
     * label is left out. Empty points are written back as "0". Only rows with show_edit 1 count. Example: a parent score of 10 and child
     * scores of 20 and 15 give 45. That selects the first band with low_value ≤ 45 ≤ high_value,
     * both ends inclusive.
     */
    private void getPoint() {
        // Empty list: label, band and isChange stay as they are.
        if (ListUtil.isEmpty(firstList)) {
            return;
        }
        int num = 0;
        for (AppraiseFormResult.KpiInfo info : firstList) {
            if (info.kpi_type > 2) {
                return;
            }
            if (info.show_edit == 1) {
                if (TextUtils.isEmpty(info.get_point)) {
                    info.get_point = "0";
                }
                // get_point must hold whole-number text here; Integer.parseInt throws on any other
                // text.
                num += Integer.parseInt(info.get_point);
            }
            if (info.child_list == null) {
                continue;
            }
            for (AppraiseFormResult.KpiChildInfo info_child : info.child_list) {
                if (info_child.show_edit == 1 && info_child.kpi_type <= 2) {
                    if (TextUtils.isEmpty(info_child.get_point)) {
                        info_child.get_point = "0";
                    }
                    num += Integer.parseInt(info_child.get_point);
                }
            }

        }
        // A total of 0 leaves the label, all_id and isChange untouched.
        if (num != 0) {
            isChange = true;
            for (AppraiseFormResult.EvalAll all : standers) {
                // Bands are checked in server order; if none contains the total, the label and
                // all_id keep their previous values.
                if (num <= all.high_value && num >= all.low_value) {
                    tv_all_result.setText(all.name);
                    all_id = all.id;
                    break;
                }
            }
        }
    }

    /**
     * One row per firstList item; each row holds its own nested list of child items.
     */
    class FirstExpandAdapter extends RecyclerView.Adapter<FirstExpandAdapter.FirstHolder> {
        @Override
        public FirstHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FirstHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grade_group, parent, false));
        }

        @Override
        public void onBindViewHolder(FirstHolder holder, int position) {
            // Rows read firstList directly, so refilling it and calling notifyDataSetChanged is
            // enough to redraw.
            holder.setDate(firstList.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(firstList) ? 0 : firstList.size();
        }

        /**
         * Keeps the item currently bound to this row, so its watcher and picker write into that
         * item's get_point.
         */
        class FirstHolder extends RecyclerView.ViewHolder {
            TextView tv_first_name, tv_result;
            EditText et_result;

            GradedExpansAdapter gradedExpansAdapter;
            List<AppraiseFormResult.KpiChildInfo> child_list;
            LinearLayout layout_result;
            AppraiseFormResult.KpiInfo kpiInfo;

            FirstHolder(View root) {
                super(root);
                tv_first_name = (TextView) root.findViewById(R.id.tv_first_name);
                RecyclerView el_two = (RecyclerView) root.findViewById(R.id.el_two);
                child_list = new ArrayList<>();
                // Each row owns its own child adapter, refilled with the bound item's children in
                // setDate.
                gradedExpansAdapter = new GradedExpansAdapter();
                LinearLayoutManager manager = new LinearLayoutManager(GradeListActivity.this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                el_two.setAdapter(gradedExpansAdapter);
                el_two.setLayoutManager(manager);
                layout_result = (LinearLayout) root.findViewById(R.id.layout_result);
                tv_result = (TextView) root.findViewById(R.id.tv_result);
                et_result = (EditText) root.findViewById(R.id.et_result);
                // The box starts unfocusable so rows do not take focus when they appear; a tap
                // makes it editable and focuses it.
                et_result.setCursorVisible(false);
                et_result.setFocusable(false);
                et_result.setFocusableInTouchMode(false);
                et_result.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_result.setFocusable(true);
                        et_result.setCursorVisible(true);
                        et_result.setFocusableInTouchMode(true);
                        et_result.requestFocus();
                    }
                });
                et_result.addTextChangedListener(new MTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Label-type items take no typed score.
                        if (kpiInfo.kpi_type > 2) {
                            return;
                        }
                        String str = editable.toString().trim();
                        // Scores above kpi_weight are rejected. Example: with weight 20, typing 25
                        // clears the box. Clearing fires this watcher again with empty text, which
                        // stores "" and then getPoint writes "0".
                        if (Integer.parseInt(TextUtils.isEmpty(str) ? "0" : str) <= kpiInfo.kpi_weight) {
                            if (kpiInfo != null) {
                                // The untrimmed text is stored here, while the child row stores
                                // trimmed text.
                                kpiInfo.get_point = editable.toString();
                            }
                        } else {
                            et_result.setText("");
                            showMessage(R.string.tips_input_score_limit);
                            return;
                        }
                        getPoint();
                    }
                });
                tv_result.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose_list = new ArrayList<>();
                        // Options come from choose_item split on "|"; for example "A|B|C" gives
                        // three choices.
                        String[] st = kpiInfo.choose_item.split("\\|");
                        choose_list.addAll(Arrays.asList(st));
                        FloatPopWindow popWindow = new FloatPopWindow(GradeListActivity.this, choose_list, (String) tv_result.getText(), getString(R.string.select_evaluate_result));
                        popWindow.setCallBackStr(new CallBackStr() {
                            @Override
                            public void callBack(String s) {
                                for (String id : choose_list) {
                                    if (id.equals(s)) {
                                        tv_result.setText(s);
                                        tv_result.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                                        tv_result.setTextColor(getResources().getColor(R.color.green));
                                        if (kpiInfo != null) {
                                            isChange = true;
                                            // The picked label becomes get_point; getPoint is not
                                            // called because labels add nothing to the total.
                                            kpiInfo.get_point = s;
                                        }
                                        break;
                                    }
                                }
                                popWindow.dismiss();
                            }
                        });
                        popWindow.showDownPopupWindow(getTitleBar());
                    }
                });
            }

            /**
             * kpiInfo is assigned before setText, so the watcher that setText fires writes to the
             * new item, not to the one the recycled row held. A point of "0" shows as an empty box
             * or the prompt text. show_edit 0 hides the whole result area, and kpi_type above 2
             * swaps the edit box for the picker.
             */
            public void setDate(AppraiseFormResult.KpiInfo kpiInfo) {
                this.kpiInfo = kpiInfo;
                child_list = kpiInfo.child_list;
                gradedExpansAdapter.upDataList(child_list);
                et_result.setText(kpiInfo.get_point.equals("0") ? "" : kpiInfo.get_point);
                tv_result.setText(kpiInfo.get_point.equals("0") ? getString(R.string.str_please_score) : kpiInfo.get_point);
                tv_first_name.setText(getString(R.string.sth_with_count_score, kpiInfo.kpi_name, kpiInfo.kpi_weight));
                layout_result.setVisibility(kpiInfo.show_edit == 0 ? View.GONE : View.VISIBLE);
                tv_result.setVisibility(kpiInfo.kpi_type > 2 ? View.VISIBLE : View.GONE);
                et_result.setVisibility(kpiInfo.kpi_type > 2 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Child rows of one parent; the list is the parent's own child_list object, not a copy.
     */
    class GradedExpansAdapter extends RecyclerView.Adapter<GradedExpansAdapter.ThreeHolder> {
        private List<AppraiseFormResult.KpiChildInfo> child_list;

        void upDataList(List<AppraiseFormResult.KpiChildInfo> child_list) {
            this.child_list = child_list;
            notifyDataSetChanged();
        }

        @Override
        public ThreeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThreeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_count_child, parent, false));

        }

        @Override
        public void onBindViewHolder(ThreeHolder holder, int position) {
            // Detail text comes from the first entry of each child's own child_list, so every
            // child needs at least one.
            holder.setChildDate(child_list.get(position).child_list.get(0));
            holder.setGroupDate(child_list.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(child_list) ? 0 : child_list.size();
        }

        class ThreeHolder extends RecyclerView.ViewHolder {
            TextView tv_evaluate_content, tv_evaluate_gist, tv_evaluate_way, tv_result, tv_two_name;
            LinearLayout layout_result;
            EditText et_result;
            AppraiseFormResult.KpiChildInfo childInfo;

            ThreeHolder(View three) {
                super(three);
                tv_evaluate_content = (TextView) three.findViewById(R.id.tv_evaluate_content);
                tv_evaluate_gist = (TextView) three.findViewById(R.id.tv_evaluate_gist);
                tv_evaluate_way = (TextView) three.findViewById(R.id.tv_evaluate_way);
                tv_result = (TextView) three.findViewById(R.id.tv_result);
                et_result = (EditText) three.findViewById(R.id.et_result_child);
                layout_result = (LinearLayout) three.findViewById(R.id.layout_result);
                tv_two_name = (TextView) three.findViewById(R.id.tv_two_name);
                // Same limit rule as the parent row, but the trimmed text is stored.
                et_result.addTextChangedListener(new MTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (childInfo.kpi_type > 2) {
                            return;
                        }
                        String str = editable.toString().trim();
                        if (Integer.parseInt(TextUtils.isEmpty(editable.toString().trim()) ? "0" : str) <= childInfo.kpi_weight) {
                            if (childInfo != null) {
                                childInfo.get_point = editable.toString().trim();
                            }
                        } else {
                            et_result.setText("");
                            showMessage(R.string.tips_input_score_limit);
                            return;
                        }
                        getPoint();
                    }
                });
                tv_result.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // choose_list is the activity's shared field, so the callback below
                        // matches against whichever list was built last.
                        choose_list = new ArrayList<>();
                        String[] st = childInfo.choose_item.split("\\|");
                        choose_list.addAll(Arrays.asList(st));
                        FloatPopWindow popWindow = new FloatPopWindow(GradeListActivity.this, choose_list, (String) tv_result.getText(), getString(R.string.select_evaluate_result));
                        popWindow.setCallBackStr(new CallBackStr() {
                            @Override
                            public void callBack(String s) {
                                for (String id : choose_list) {
                                    if (id.equals(s)) {
                                        tv_result.setText(s);
                                        tv_result.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                                        tv_result.setTextColor(getResources().getColor(R.color.green));
                                        if (childInfo != null) {
                                            isChange = true;
                                            childInfo.get_point = s;
                                        }
                                    }
                                }
                                popWindow.dismiss();
                            }
                        });
                        popWindow.showDownPopupWindow(getTitleBar());
                    }
                });
            }

            /**
             * childInfo is assigned before setText for the same reason as in setDate: the fired
             * watcher must update this item. An empty child name shows the placeholder instead of
             * a name with its weight.
             */
            private void setGroupDate(AppraiseFormResult.KpiChildInfo info) {
                childInfo = info;
                et_result.setText(info.get_point.equals("0") ? "" : info.get_point);
                tv_result.setText(info.get_point.equals("0") ? getString(R.string.str_please_score) : info.get_point);
                tv_two_name.setText(TextUtils.isEmpty(info.kpi_child_name) ? getString(R.string.str_now_no) : getString(R.string.sth_with_count_score, info.kpi_child_name, info.kpi_weight));
                layout_result.setVisibility(info.show_edit == 0 ? View.GONE : View.VISIBLE);
                tv_result.setVisibility(info.kpi_type > 2 ? View.VISIBLE : View.GONE);
                et_result.setVisibility(info.kpi_type > 2 ? View.GONE : View.VISIBLE);
            }

            /**
             * Each missing content, point or method text shows the placeholder string.
             */
            private void setChildDate(AppraiseFormResult.KpiChildChildInfo info) {
                tv_evaluate_content.setText(TextUtils.isEmpty(info.content) ? getString(R.string.str_now_no) : info.content);
                tv_evaluate_gist.setText(TextUtils.isEmpty(info.point) ? getString(R.string.str_now_no) : info.point);
                tv_evaluate_way.setText(TextUtils.isEmpty(info.method) ? getString(R.string.str_now_no) : info.method);
            }
        }
    }
}
