/*
 * Shows a filterable list of students' quality-evaluation records, filtered by grade, class and
 * evaluation type. onCreate runs initView to set the default filters and labels, then getData
 * starts two requests: one for the student list and one for the filter options kept in
 * appraiseBean. Each filter dialog changes gradeBean, classBean or sortBean and calls
 * getAppraiseList again. That call shows results grouped by class in an ExpandableListView while
 * the class filter is the "all classes" default, and as one flat RecyclerView once a single class
 * is chosen. Tapping a student opens GradeListActivity with that student's StudentAppraise.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.SingleClassAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseStudentBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.ClassAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.GradeAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraise;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.EvaluateSearchType;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonSelectDialog;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 综合素质评价列表
 */
public class QualityEvaluationActivity extends BaseTitleActivity {
    /**
     * Current grade filter. It starts as a fresh bean labelled "all grades" in initView, and its
     * grade_id is compared with 0 before the class dialog may open.
     */
    private GradeAppraiseBean gradeBean = new GradeAppraiseBean();
    private CommonSelectDialog<GradeAppraiseBean> gradeDialog;
    private ExpandableListView mRec_class;
    private RecyclerView mRec_student;
    /**
     * A single shared "all classes" instance, so that picking a new grade can reset classBean to
     * exactly this object.
     */
    private final ClassAppraiseBean classBeanDefault = new ClassAppraiseBean();
    /**
     * Current class filter. Its class_id is sent with every list request, and a value of 0 selects
     * the grouped ExpandableListView instead of the single-class RecyclerView.
     */
    private ClassAppraiseBean classBean;
    private CommonSelectDialog<ClassAppraiseBean> classDialog;
    private TextView mGrade_rb;
    private TextView mSubject_rb;
    private TextView mSort_rb;
    private CommonSelectDialog<AppraiseStudentBean.AppraiseType> sortDialog;
    /**
     * Current evaluation-type filter. Its type_value is sent with every list request, and equals()
     * on it marks the selected row in the sort dialog.
     */
    private AppraiseStudentBean.AppraiseType sortBean = new AppraiseStudentBean.AppraiseType();
    private QualityEvaluationAdapter mAdapter;
    /**
     * Last successful list result. The expandable adapter and the child click listener read it
     * directly, so a notifyDataSetChanged call after replacing it is enough to redraw. It stays
     * null until the first request succeeds.
     */
    private AppraiseGetStudentInfoBean bean;
    /**
     * Filter options (enum_list and grade_list). Filter taps are ignored while this is null, which
     * includes after a failed options request.
     */
    private AppraiseStudentBean appraiseBean;
    /**
     * Created lazily on the first single-class result and fed new data afterwards.
     */
    private SingleClassAdapter mStudentAdapter;
    private LinearLayout mNodata_layout;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.comprehensive_quality_evaluation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_evaluation);
        initView();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the list when the current intent carries IntentData=true. Because onNewIntent
        // swaps in the newest intent, a caller can relaunch this screen with that flag to force a
        // reload.
        Intent intent = getIntent();
        boolean isRefresh = intent.getBooleanExtra("IntentData", false);
        if (isRefresh) {
            getAppraiseList();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent() in onResume would keep returning the launching intent and the
        // refresh flag of later intents would be missed.
        setIntent(intent);
    }

    private void getData() {
        // The list request and the options request run independently, so the list may render
        // before the filter buttons become usable.
        getAppraiseList();
        AppraiseStudentBean.getApprais(this, BaseData.getInstance(this).uid, 0, new OnNetRequestListener<AppraiseStudentBean>() {
            @Override
            public void onRequest(AppraiseStudentBean appraiseBean, String fail) {
                if (!TextUtils.isEmpty(fail)) {
                    showMessage(fail);
                    return;
                }
                QualityEvaluationActivity.this.appraiseBean = appraiseBean;
            }
        });
    }

    /**
     * Shows a loading indicator and requests students for the current grade, class and type along
     * with the user's school_id and uid. On failure it shows the message and leaves the previous
     * bean and visible views untouched.
     */
    private void getAppraiseList() {
        showLoad();
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        AppraiseGetStudentInfoBean.getAppraiseGetStudent(this, gradeBean.grade_id, classBean.class_id, sortBean.type_value, 0, identity.school_id, BaseData.getInstance(this).uid, new OnNetRequestListener<AppraiseGetStudentInfoBean>() {
            @Override
            public void onRequest(AppraiseGetStudentInfoBean bean, String fail) {
                dismissLoad();
                if (!TextUtils.isEmpty(fail)) {
                    showMessage(fail);
                    return;
                }
                QualityEvaluationActivity.this.bean = bean;
                // An empty result shows the no-data layout and hides both lists, whichever filter
                // mode is active.
                if (ListUtil.isEmpty(bean.student_list)) {
                    mNodata_layout.setVisibility(View.VISIBLE);
                    mRec_class.setVisibility(View.GONE);
                    mRec_student.setVisibility(View.GONE);
                } else {
                    mNodata_layout.setVisibility(View.GONE);
                    // In single-class mode only the first group's student_list is displayed, so
                    // the response is expected to hold the chosen class as its first entry.
                    if (classBean.class_id == 0) {
                        mRec_class.setVisibility(View.VISIBLE);
                        mRec_student.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRec_student.setVisibility(View.VISIBLE);
                        mRec_class.setVisibility(View.GONE);
                        // The layout manager and adapter are attached once; later results only
                        // swap the data into the existing adapter.
                        if (mStudentAdapter == null) {
                            mRec_student.setLayoutManager(new LinearLayoutManager(QualityEvaluationActivity.this, LinearLayoutManager.VERTICAL, false));
                            mRec_student.setHasFixedSize(false);
                            mStudentAdapter = new SingleClassAdapter(QualityEvaluationActivity.this, bean.student_list.get(0).student_list, EvaluateSearchType.EVALUATION);
                            mRec_student.setAdapter(mStudentAdapter);
                        } else {
                            mStudentAdapter.setData(bean.student_list.get(0).student_list);
                            mStudentAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                // All three filter taps do nothing until appraiseBean has loaded. Note that the
                // ids and labels are crossed: subject_rb_layout opens the grade dialog and
                // grade_rb_layout opens the class dialog.
                switch (v.getId()) {
                    case R.id.sort_rb_layout:
                        if (appraiseBean == null) {
                            return;
                        }
                        showSortPop();
                        break;
                    case R.id.grade_rb_layout:
                        if (appraiseBean == null) {
                            return;
                        }
                        // A grade_id of 0 means no specific grade is chosen, so there is no class
                        // list to offer yet and a prompt is shown instead.
                        if (gradeBean.grade_id == 0) {
                            showMessage(R.string.tips_please_select_grade);
                            return;
                        }
                        showClassPop();
                        break;
                    case R.id.subject_rb_layout:
                        if (appraiseBean == null) {
                            return;
                        }
                        showgGradePop();
                        break;
                }
            }
        };
    }

    /**
     * Builds the type dialog on first use from appraiseBean.enum_list and reuses it afterwards, so
     * the options are fixed at the first open.
     */
    private void showSortPop() {
        if (sortDialog == null) {
            sortDialog = new CommonSelectDialog<>(this, new OnCommonSelectCallBackExListener1<AppraiseStudentBean.AppraiseType>() {
                @Override
                public boolean isItemSelect(AppraiseStudentBean.AppraiseType appraiseType) {
                    return appraiseType.equals(sortBean);
                }

                @Override
                public void onCommonSelect(AppraiseStudentBean.AppraiseType appraiseType, int position) {
                    // Choosing a type updates the label, marks it selected, and reloads the list
                    // with the new type_value.
                    sortBean = appraiseType;
                    mSort_rb.setText(appraiseType.type_name);
                    mSort_rb.setSelected(true);
                    getAppraiseList();
                }
            });
            sortDialog.setTitle(R.string.str_choose_type);
            sortDialog.setSelectObjects(appraiseBean.enum_list);
        }
        sortDialog.showSelect();

    }

    /**
     * Sets up the default filters and their labels before the views are bound. classBean must be
     * non-null here because getAppraiseList reads classBean.class_id, which is why onCreate calls
     * this before getData.
     */
    private void initView() {
        gradeBean.grade_name = getString(R.string.str_all_grade);
        classBeanDefault.class_name = getString(R.string.str_all_classes);
        classBean = classBeanDefault;
        sortBean.type_name = getString(R.string.not_evaluation);
        mSubject_rb = findViewById(R.id.subject_rb);
        mSubject_rb.setText(gradeBean.grade_name);
        mGrade_rb = findViewById(R.id.grade_rb);
        mGrade_rb.setText(classBean.class_name);
        mSort_rb = findViewById(R.id.sort_rb);
        mSort_rb.setText(sortBean.type_name);
        mRec_class = findViewById(R.id.rec_class);
        mAdapter = new QualityEvaluationAdapter();
        mRec_class.setGroupIndicator(null);
        mRec_class.setAdapter(mAdapter);
        // Opens the grade list for the tapped student, passing the StudentAppraise as the
        // IntentData extra. The child row's rl_all listener in the adapter starts the same screen.
        mRec_class.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                StudentAppraise appraise = bean.student_list.get(groupPosition).student_list.get(childPosition);
                Intent intent = new Intent(QualityEvaluationActivity.this, GradeListActivity.class);
                intent.putExtra("IntentData", appraise);
                startActivity(intent);
                return true;
            }
        });
        mRec_student = findViewById(R.id.rec_student);
        mNodata_layout = findViewById(R.id.nodata_layout);
        findViewById(R.id.sort_rb_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.grade_rb_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.subject_rb_layout).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Unlike the other two dialogs, this one receives its items on every show, because the class
     * list belongs to whichever grade is currently selected.
     */
    private void showClassPop() {
        if (classDialog == null) {
            classDialog = new CommonSelectDialog<>(this, new OnCommonSelectCallBackExListener1<ClassAppraiseBean>() {
                @Override
                public boolean isItemSelect(ClassAppraiseBean classAppraiseBean) {
                    return classAppraiseBean.equals(classBean);
                }

                @Override
                public void onCommonSelect(ClassAppraiseBean classAppraiseBean, int position) {
                    classBean = classAppraiseBean;
                    mGrade_rb.setText(classAppraiseBean.class_name);
                    mGrade_rb.setSelected(true);
                    getAppraiseList();
                }
            });
            classDialog.setTitle(R.string.str_select_class);
        }
        classDialog.showSelect(gradeBean.class_list);
    }

    /**
     * The grade options come from appraiseBean.grade_list once, when the dialog is first built.
     */
    private void showgGradePop() {
        if (gradeDialog == null) {
            gradeDialog = new CommonSelectDialog<>(this, new OnCommonSelectCallBackExListener1<GradeAppraiseBean>() {
                @Override
                public boolean isItemSelect(GradeAppraiseBean gradeAppraiseBean) {
                    return gradeAppraiseBean.equals(gradeBean);
                }

                @Override
                public void onCommonSelect(GradeAppraiseBean gradeAppraiseBean, int position) {
                    gradeBean = gradeAppraiseBean;
                    mSubject_rb.setText(gradeAppraiseBean.grade_name);
                    mSubject_rb.setSelected(true);

                    // A new grade invalidates any class picked under the old grade, so the class
                    // filter returns to "all classes". Its label is unselected before the reload.
                    classBean = classBeanDefault;
                    mGrade_rb.setText(classBean.class_name);
                    mGrade_rb.setSelected(false);
                    getAppraiseList();
                }
            });
            gradeDialog.setTitle(R.string.str_choose_grade);
            gradeDialog.setSelectObjects(appraiseBean.grade_list);
        }
        gradeDialog.showSelect();
    }

    /**
     * Adapter over bean.student_list: each group is one StudentCollection with a count and
     * grade_class_name, and its children are that collection's students.
     */
    private class QualityEvaluationAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // The null checks keep the list empty before the first successful load.
            return bean != null && bean.student_list != null ? bean.student_list.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose student_list is null shows zero children.
            List<StudentAppraise> student_list = bean.student_list.get(groupPosition).student_list;
            return student_list == null ? 0 : student_list.size();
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
            // Reuses a recycled row through the holder stored in its tag, inflating and caching
            // the views only for new rows.
            QualityEvaluationGroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(QualityEvaluationActivity.this).inflate(R.layout.item_quality_evaluation_group, parent, false);
                holder = new QualityEvaluationGroupViewHolder();
                holder.mTv_num = convertView.findViewById(R.id.tv_num);
                holder.mTv_grade = convertView.findViewById(R.id.tv_grade);
                holder.mSelect_arrow = convertView.findViewById(R.id.select_arrow);
                convertView.setTag(holder);
            } else {
                holder = (QualityEvaluationGroupViewHolder) convertView.getTag();
            }
            final AppraiseGetStudentInfoBean.StudentCollection study = bean.student_list.get(groupPosition);
            updateArrow(holder.mSelect_arrow, isExpanded);
            // The count is formatted into the quality_num string resource, and the arrow rotation
            // follows the group's expanded state.
            holder.mTv_num.setText(getResources().getString(R.string.quality_num, study.count));
            holder.mTv_grade.setText(study.grade_class_name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            QualityEvaluationChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(QualityEvaluationActivity.this).inflate(R.layout.item_quality_evaluation_child, parent, false);
                holder = new QualityEvaluationChildViewHolder();
                holder.mTv_name = convertView.findViewById(R.id.tv_name);
                holder.rl_all = convertView.findViewById(R.id.rl_all);
                convertView.setTag(holder);
            } else {
                holder = (QualityEvaluationChildViewHolder) convertView.getTag();
            }
            final StudentAppraise studentAppraise = bean.student_list.get(groupPosition).student_list.get(childPosition);
            // Shows the name with the uid in brackets; for example, real_name "name" and uid 1024
            // give "name(1024)".
            holder.mTv_name.setText(String.format(Locale.getDefault(), "%s(%d)", studentAppraise.real_name, studentAppraise.uid));
            // The listener is reassigned on every bind, so a recycled row always opens the student
            // it currently shows.
            holder.rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QualityEvaluationActivity.this, GradeListActivity.class);
                    intent.putExtra("IntentData", studentAppraise);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * 更新箭头方向
         */
        public void updateArrow(ImageView selectArrow, boolean isExpanded) {
            if (selectArrow != null) {
                if (isExpanded) {
                    selectArrow.setRotation(90);
                } else {
                    selectArrow.setRotation(0);
                }
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Caches the group row's views so recycled rows avoid repeated findViewById calls.
     */
    private static class QualityEvaluationGroupViewHolder {
        private TextView mTv_num;
        private TextView mTv_grade;
        private ImageView mSelect_arrow;
    }

    /**
     * Caches the child row's name label and the clickable container that carries the click
     * listener.
     */
    private static class QualityEvaluationChildViewHolder {
        private TextView mTv_name;
        private RelativeLayout rl_all;
    }
}
