/*
 * Shows students for attendance evaluation, filtered by a grade and a class picked from two
 * dropdown popups. On create it seeds grade_id and class_id from the user's identity. It then
 * makes two requests: one for the student list that fills the screen, and one for the grade tree,
 * each grade with its classes, that feeds the popups. Picking a grade resets class_id to 0 and
 * reloads; picking a class sets class_id and reloads. With class_id 0 the results are grouped per
 * collection in an expandable list, otherwise the first collection's students fill a RecyclerView,
 * and tapping a student opens a detail screen.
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
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.StudentInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.SingleClassAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseStudentBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.ClassAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.GradeAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraise;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.EvaluateSearchType;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

public class AttendanceEvaluationActivity extends BaseTitleActivity {
    private ExpandableListView mRec_class;
    private RecyclerView mRec_student;
    /**
     * Latest student-list response; both adapters read its student_list directly, so replacing
     * this field and calling notifyDataSetChanged is enough to refresh them.
     */
    private AppraiseGetStudentInfoBean bean;
    /**
     * Grade tree from the second request; it stays null until that request succeeds, and both
     * filter buttons ignore taps while it is null.
     */
    private AppraiseStudentBean appraiseBean;
    private SingleClassAdapter mStudentAdapter;
    private AttendanceEvaluationAdapter mAdapter;
    private RadioButton subject_rb, grade_rb;
    private BaseSubjectPopupWindow subjectPopWindow, classPopWindow;
    /**
     * Classes of the currently picked grade, filled only when a grade is chosen in the popup;
     * while empty, the class button shows a prompt instead of a popup.
     */
    private List<ClassAppraiseBean> classAppraises = new ArrayList<>();
    /**
     * Grade names for the grade popup, rebuilt from appraiseBean every time that popup opens.
     */
    private List<String> strings = new ArrayList<>();
    /**
     * Class names in the same order as classAppraises, shown in the class popup.
     */
    private List<String> classStr = new ArrayList<>();
    /**
     * Whether a grade or a class has been picked; when a popup closes these decide the button's
     * arrow and colour, and picking a new grade resets isChooseClass.
     */
    private boolean isChooseGrade = false;//年级
    private boolean isChooseClass = false;//班级
    /**
     * Sent unchanged with every student-list request; nothing in this class changes it from 0.
     */
    private int is_appraise = 0;
    /**
     * Both start from the identity; class_id 0 means "all classes" and switches the result to the
     * grouped expandable list.
     */
    private int grade_id;//当前选中年级id
    private int class_id;//当前选中班级id

    @Override
    public void initTitle() {
        // The right-hand image opens the search screen through onClickRight.
        setTitleMiddle(R.string.str_att_evaluation);
        setDefaultBack();
        setTitleRightImage(R.drawable.find);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_evaluation);
        // Views are bound before getData so the request callbacks can show or hide them.
        initView();
        getData();
    }

    @Override
    public void onClickRight() {
        // The search screen gets the attendance evaluation type under the same "IntentData" key
        // that the detail screen uses for a student.
        Intent intent = new Intent(this, StudentReportSearchActivity.class);
        intent.putExtra("IntentData", EvaluateSearchType.ATTENDANCE_EVALUATION);
        startActivity(intent);
    }

    private void initView() {
        subject_rb = (RadioButton) findViewById(R.id.subject_rb);
        grade_rb = (RadioButton) findViewById(R.id.grade_rb);
        subject_rb.setOnClickListener(mUnDoubleClickListener);
        grade_rb.setOnClickListener(mUnDoubleClickListener);
        mRec_class = (ExpandableListView) findViewById(R.id.exlistview);
        mRec_student = (RecyclerView) findViewById(R.id.recyclerView);
        // These are the initial settings; the first time a single class is loaded the layout
        // manager is replaced and fixed size is turned off.
        mRec_student.setHasFixedSize(true);
        mRec_student.setLayoutManager(new LinearLayoutManager(this));
        mRec_student.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Shared by both radio buttons: subject_rb opens the grade popup and grade_rb the class
        // popup, and each closes the other's popup first so only one is open.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.grade_rb:
                        // No grade picked yet, so there are no classes to offer; the button is
                        // unchecked again because tapping a RadioButton checks it.
                        if (ListUtil.isEmpty(classAppraises)) {
                            showMessage(R.string.tips_please_select_grade);
                            grade_rb.setChecked(false);
                            return;
                        }
                        // Until the grade tree has arrived neither popup can be built, so the tap
                        // does nothing.
                        if (appraiseBean == null) return;
                        if (subjectPopWindow != null && subjectPopWindow.isShowing()) {
                            subjectPopWindow.dismiss();
                        }
                        // Tapping while the popup is showing closes it; otherwise a fresh popup is
                        // created and shown.
                        if (classPopWindow != null) {
                            if (classPopWindow.isShowing())
                                classPopWindow.dismiss();
                            else showClassPop();
                        } else showClassPop();
                        break;
                    case R.id.subject_rb:
                        if (appraiseBean == null) return;
                        if (classPopWindow != null && classPopWindow.isShowing()) {
                            classPopWindow.dismiss();
                        }
                        if (subjectPopWindow != null) {
                            if (subjectPopWindow.isShowing())
                                subjectPopWindow.dismiss();
                            else showgGradePop();
                        } else showgGradePop();
                        break;
                }

            }
        };
    }

    /**
     * Both requests are issued together; the student list drives the screen and the second
     * response only fills appraiseBean for the popups. The value 3 is passed to both requests.
     */
    private void getData() {
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        grade_id = identity.grade_id;
        class_id = identity.class_id;
        getAppraiseList();
        AppraiseStudentBean.getApprais(AttendanceEvaluationActivity.this, BaseData.getInstance(AttendanceEvaluationActivity.this).uid,
                3, new OnNetRequestListener<AppraiseStudentBean>() {
                    @Override
                    public void onRequest(AppraiseStudentBean appraiseStudentBean, String errorMessage) {
                        // On error appraiseBean stays null, which leaves both filter buttons
                        // inert.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            showMessage(errorMessage);
                            return;
                        }
                        appraiseBean = appraiseStudentBean;
                    }
                });
    }

    /**
     * Uses grade_id, class_id and is_appraise as they are at call time, so callers set those
     * fields before calling.
     */
    private void getAppraiseList() {
        showLoad();
        IdentityBean identity  = BaseData.getInstance(AttendanceEvaluationActivity.this).getIdentity();
        AppraiseGetStudentInfoBean.getAppraiseGetStudent(AttendanceEvaluationActivity.this, grade_id, class_id, is_appraise,
                3, identity.school_id, BaseData.getInstance(AttendanceEvaluationActivity.this).uid,
                new OnNetRequestListener<AppraiseGetStudentInfoBean>() {
                    @Override
                    public void onRequest(AppraiseGetStudentInfoBean appraiseGetStudentInfoBean, String errorMessage) {
                        // The loading indicator is hidden before the error check so it disappears
                        // on failure as well as success.
                        dismissLoad();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            showMessage(errorMessage);
                            return;
                        }
                        bean = appraiseGetStudentInfoBean;
                        // An empty result hides both lists and shows only the no-data view.
                        if (ListUtil.isEmpty(bean.student_list)) {
                            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                            mRec_class.setVisibility(View.GONE);
                            mRec_student.setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.no_data).setVisibility(View.GONE);
                            // All classes selected: results go to the expandable list, one group
                            // per collection.
                            if (class_id == 0) {
                                mRec_class.setVisibility(View.VISIBLE);
                                mRec_student.setVisibility(View.GONE);
                                // The adapter is created once; later loads only notify it because
                                // it reads the new bean field itself.
                                if (mAdapter == null) {
                                    mAdapter = new AttendanceEvaluationAdapter();
                                    mRec_class.setGroupIndicator(null);
                                    mRec_class.setAdapter(mAdapter);
                                } else mAdapter.notifyDataSetChanged();
                            } else {
                                mRec_student.setVisibility(View.VISIBLE);
                                mRec_class.setVisibility(View.GONE);
                                if (mStudentAdapter == null) {
                                    // The student list gets a new vertical layout manager and
                                    // variable size only once, when its adapter is first attached.
                                    mRec_student.setLayoutManager(new LinearLayoutManager(AttendanceEvaluationActivity.this, LinearLayoutManager.VERTICAL, false));
                                    mRec_student.setHasFixedSize(false);
                                    // With a single class selected only the first collection of
                                    // student_list is shown.
                                    mStudentAdapter = new SingleClassAdapter(AttendanceEvaluationActivity.this, bean.student_list.get(0).student_list, EvaluateSearchType.ATTENDANCE_EVALUATION);
                                    mRec_student.setAdapter(mStudentAdapter);
                                } else {
                                    // Later single-class loads swap the data on the existing
                                    // adapter.
                                    mStudentAdapter.setData(bean.student_list.get(0).student_list);
                                    mStudentAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * The popup and its name list are rebuilt on every open, and the current button text is passed
     * to it as the current choice.
     */
    private void showgGradePop() {
        strings.clear();
        for (GradeAppraiseBean bean : appraiseBean.grade_list) {
            strings.add(bean.grade_name);
        }
        // Highlights the grade button while its popup is open and resets the class button's look
        // from isChooseClass.
        subject_rb.setChecked(true);
        subject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.choice_top), null);
        subject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        updataClass();
        subjectPopWindow = new BaseSubjectPopupWindow(this, strings, (String) subject_rb.getText());
        subjectPopWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
            @Override
            public void GetOtherData(String grade_name) {
                subject_rb.setText(grade_name);
                subject_rb.setChecked(false);
                // Grades are matched by name, so if two share a name the last one's id and classes
                // win.
                for (GradeAppraiseBean bean : appraiseBean.grade_list) {
                    if (grade_name.equals(bean.grade_name)) {
                        grade_id = bean.grade_id;
                        // The class choices are replaced by the picked grade's classes.
                        classStr.clear();
                        classAppraises.clear();
                        classAppraises.addAll(bean.class_list);
                        for (ClassAppraiseBean appraiseBean : bean.class_list) {
                            classStr.add(appraiseBean.class_name);
                        }
                    }
                }
                isChooseGrade = true;
                subject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                // A new grade clears the class choice: class_id 0 makes the next load show every
                // class of that grade in the grouped list.
                isChooseClass = false;
                class_id = 0;
                grade_rb.setText(R.string.str_all_classes);
                updataClass();
                // Reload first, then dismiss; the dismiss listener calls updateGrade, which now
                // sees isChooseGrade true and shows the down arrow in orange.
                getAppraiseList();
                subjectPopWindow.dismiss();
            }

            @Override
            public void ChildData(StudentInfo studentInfo) {
            }
        });
        // Runs on every dismissal, including a tap outside, and restores the grade button's look
        // from isChooseGrade.
        subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateGrade();
            }
        });
        // The popup drops below the title bar, and its title is set after it is shown.
        subjectPopWindow.showAsDropDown(getTitleBar());
        subjectPopWindow.setTitle(getString(R.string.str_choose_grade));
    }

    /**
     * Same pattern as the grade popup, listing the classes of the grade picked last.
     */
    private void showClassPop() {
        grade_rb.setChecked(true);
        grade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.choice_top), null);
        grade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        updateGrade();
        classPopWindow = new BaseSubjectPopupWindow(this, classStr, (String) grade_rb.getText());
        classPopWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
            @Override
            public void GetOtherData(String class_name) {
                grade_rb.setText(class_name);
                grade_rb.setChecked(false);
                // If no class name matches, class_id keeps its previous value; if several match,
                // the last one wins.
                for (ClassAppraiseBean appraiseBean : classAppraises) {
                    if (class_name.equals(appraiseBean.class_name)) {
                        class_id = appraiseBean.class_id;
                    }
                }
                // grade_id is left as it is, so the reload asks for that grade narrowed to the
                // chosen class.
                isChooseClass = true;
                grade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                getAppraiseList();
                classPopWindow.dismiss();
            }

            @Override
            public void ChildData(StudentInfo studentInfo) {
            }
        });
        // On any dismissal the class button's look is restored from isChooseClass.
        classPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updataClass();
            }
        });
        classPopWindow.showAsDropDown(getTitleBar());
        classPopWindow.setTitle(getString(R.string.str_select_class));
    }

    /**
     * Class button look: gray with the assessment_chose icon when no class is picked, orange with
     * choice_down when one is. It runs when the grade popup opens, after a grade is picked, and
     * when the class popup closes.
     */
    private void updataClass() {
        if (!isChooseClass) {
            grade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.assessment_chose), null);
            grade_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        } else {
            grade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.choice_down), null);
            grade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

    /**
     * Same rule for the grade button, driven by isChooseGrade; it runs when the class popup opens
     * and when the grade popup closes.
     */
    private void updateGrade() {
        if (!isChooseGrade) {
            subject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.assessment_chose), null);
            subject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        } else {
            subject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.choice_down), null);
            subject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

    /**
     * Groups are the collections in bean.student_list, labelled with grade_class_name and a count,
     * and children are the students of each collection. It always reads the current bean, so a new
     * response only needs a notify.
     */
    private class AttendanceEvaluationAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // No collections gives zero groups.
            return ListUtil.isEmpty(bean.student_list) ? 0 : bean.student_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose student list is empty reports no children instead of failing on size.
            return ListUtil.isEmpty(bean.student_list.get(groupPosition).student_list) ? 0 :
                    bean.student_list.get(groupPosition).student_list.size();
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
        public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup parent) {
            AttendanceEvaluationGroupViewHolder holder;
            // Rows are reused: views are looked up once and cached in a holder stored as the
            // view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(AttendanceEvaluationActivity.this).inflate(R.layout.item_quality_evaluation_group, parent, false);
                holder = new AttendanceEvaluationGroupViewHolder();
                holder.mTv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.mTv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
                holder.mSelect_arrow = (ImageView) convertView.findViewById(R.id.select_arrow);
                convertView.setTag(holder);
            } else holder = (AttendanceEvaluationGroupViewHolder) convertView.getTag();
            AppraiseGetStudentInfoBean.StudentCollection student = bean.student_list.get(groupPosition);
            // b is the expanded flag: the arrow turns 90 degrees when the group is open and back
            // to 0 when it is closed.
            updateArrow(holder.mSelect_arrow, b);
            // The group's count is formatted into the quality_num string.
            holder.mTv_num.setText(getResources().getString(R.string.quality_num, student.count));
            holder.mTv_grade.setText(student.grade_class_name);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup parent) {
            AttendanceEvaluationChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AttendanceEvaluationActivity.this).inflate(R.layout.item_quality_evaluation_child, parent, false);
                holder = new AttendanceEvaluationChildViewHolder();
                holder.mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.mSelect_arrow = (ImageView) convertView.findViewById(R.id.select_arrow);
                convertView.setTag(holder);
            } else holder = (AttendanceEvaluationChildViewHolder) convertView.getTag();
            final StudentAppraise studentAppraise = bean.student_list.get(groupPosition).student_list.get(childPosition);
            // Shows the name followed by the uid in brackets, e.g. real_name "A" with uid 1024
            // gives "A(1024)".
            holder.mTv_name.setText(String.format(Locale.getDefault(), "%s(%d)", studentAppraise.real_name, studentAppraise.uid));
            holder.mSelect_arrow.setVisibility(View.GONE);
            // A new listener is set on every bind so a reused row opens the student it currently
            // shows, not one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AttendanceEvaluationActivity.this, AttendanceEvaluationDetailsActivity.class);
                    // The whole student object goes to the detail screen under the "IntentData"
                    // key.
                    intent.putExtra("IntentData", studentAppraise);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public void updateArrow(ImageView imageView, boolean isExpand) {
            // A null view is skipped, so a layout without the arrow does not fail.
            if (imageView != null) {
                if (isExpand) {
                    imageView.setRotation(90);
                } else {
                    imageView.setRotation(0);
                }
            }
        }
    }

    /**
     * Caches the group row's views so they are looked up once per inflated row.
     */
    static class AttendanceEvaluationGroupViewHolder {
        private TextView mTv_grade, mTv_num;
        private ImageView mSelect_arrow;
    }

    /**
     * Child row views; the arrow is always hidden for students.
     */
    static class AttendanceEvaluationChildViewHolder {
        private TextView mTv_name;
        private ImageView mSelect_arrow;
    }
}
