/*
 * Shows a subject assessment list of students grouped under expandable headers, which can be
 * filtered with a grade picker and a class picker. onCreate starts two loads: the grade tree
 * through getlistData, and the student list through getExData with both ids at 0. Picking a grade
 * or class stores the matching id and dialog index, then calls getExData again. That call refills
 * data_list in place and refreshes the adapter. The grade dialog reports to this activity and the
 * class dialog to classListener, and both read grade_list and the saved indexes. Tapping a child
 * row opens the detail screen, and the right title image opens a search screen.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.AssessmentAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.ClassAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.GradeAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.EvaluateSearchType;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonSelectDialog;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener;

public class SubjectAssessmentActivity extends BaseTitleActivity implements OnCommonSelectCallBackExListener<GradeAppraiseBean>{

    private ExpandableListView assessment_lv_listView;
    private AssessmentAdapter assessmentAdapter;
    /**
     * Shared by reference with AssessmentAdapter. It is only cleared and refilled, never
     * reassigned, so the adapter always sees the current rows.
     */
    private final List<AppraiseGetStudentInfoBean.StudentCollection> data_list = new ArrayList<>();
    private TextView assessment_class;
    private TextView assessment_grade;
    /**
     * Sent as the grade filter. It stays 0 until a grade is picked.
     */
    private int grade_id;//默认显示全部
    /**
     * Written only by the class picker callback. A grade change requests with class 0 instead of
     * reading this field.
     */
    private int class_id;//默认显示全部
    private View nodata;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_subject_assessment);
        setTitleRightImage(R.drawable.find);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_assessment);
        initView();
        // Both loads start here: the grade tree that feeds the pickers, and the student list with
        // grade_id and class_id still 0.
        getlistData();
        getExData(grade_id, class_id);
    }

    /**
     * Fetches the student groups for the given grade and class ids, together with the school id
     * and user id from BaseData. On failure the error text is shown and the current list stays
     * unchanged. On success the list is replaced, and the empty-state view is visible only when no
     * groups came back.
     */
    private void getExData(int grade_id, int class_id) {
        AppraiseGetStudentInfoBean.getAppraiseGetStudent(this,grade_id, class_id,
                3, 3, BaseData.getInstance(this).getIdentity().school_id,
                BaseData.getInstance(this).uid,new OnNetRequestListener<AppraiseGetStudentInfoBean>() {
                    @Override
                    public void onRequest(AppraiseGetStudentInfoBean infoBean, String err) {
                        dismissLoad();
                        if (infoBean == null) {
                            showMessage(err);
                            return;
                        }
                        data_list.clear();
                        data_list.addAll(infoBean.student_list);
                        assessmentAdapter.notifyDataSetChanged();
                        nodata.setVisibility(data_list.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    private void initView() {
        assessment_class = (TextView) findViewById(R.id.assessment_class);
        // Both labels start on their "all" text because both ids start at 0.
        assessment_class.setText(R.string.str_all_classes);
        assessment_grade = (TextView) findViewById(R.id.assessment_graed);
        assessment_grade.setText(R.string.str_all_grade);
        assessment_lv_listView = (ExpandableListView) findViewById(R.id.assessment_ex_list);
        nodata = findViewById(R.id.nodata);
        // The left layout opens the grade picker and the right one opens the class picker, as
        // handled in getUnDoubleClickListener.
        View lv_class = findViewById(R.id.assessment_layout_left);
        View lv_grade = findViewById(R.id.assessment_layout_right);
        lv_class.setOnClickListener(mUnDoubleClickListener);
        lv_grade.setOnClickListener(mUnDoubleClickListener);
        assessmentAdapter = new AssessmentAdapter(data_list);
        assessment_lv_listView.setAdapter(assessmentAdapter);
        assessment_lv_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(parent.getContext(), SubjectAssessmentDataActivity.class);
                // Passes the tapped child as the IntentData extra, which
                // SubjectAssessmentDataActivity reads back as a StudentAppraise. Returning true
                // marks the click as handled.
                intent.putExtra("IntentData", data_list.get(groupPosition).student_list.get(childPosition));
                parent.getContext().startActivity(intent);
                return true;
            }
        });
        assessment_lv_listView.setGroupIndicator(null);
        assessment_lv_listView.setDivider(null);

        // Class picker callback. It saves the index so the dialog reopens on it, shows the class
        // name, marks the label selected, and reloads using the current grade_id.
        classListener = new OnCommonSelectCallBackExListener<ClassAppraiseBean>() {
            @Override
            public String getShowName(ClassAppraiseBean infoBean) {
                return infoBean.class_name;
            }

            @Override
            public void onCommonSelect(ClassAppraiseBean classAppraiseBean, int index) {
                mClassIndex = index;
                assessment_class.setText(classAppraiseBean.class_name);
                class_id = classAppraiseBean.class_id;
                assessment_class.setSelected(true);
                getExData(grade_id, class_id);
            }
        };

    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dialogs are built lazily on first click. The grade dialog is created once with
        // grade_list and this activity as callback. The class dialog is created once and is handed
        // the current grade's class list on every show.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.assessment_layout_left://年级
                        // grade_list stays empty until the grade request fills it, so no grade
                        // dialog opens before then.
                        if (grade_list.size()==0) {
                            showMessage(R.string.tips_no_grades_data);
                            return;
                        }
                        if (gradeSelect== null) {
                            gradeSelect = new CommonSelectDialog<>(SubjectAssessmentActivity.this, SubjectAssessmentActivity.this);
                            gradeSelect.setSelectObjects(grade_list);
                            gradeSelect.setTitle(R.string.str_choose_grade);
                        }
                        gradeSelect.showSelect(mGradeIndex);
                        break;
                    case R.id.assessment_layout_right://班级
                        // Position 0 of grade_list counts as no grade chosen, so the class picker
                        // opens only after another position is picked. For example, with
                        // mGradeIndex 2 the dialog lists grade_list.get(2).class_list.
                        if (mGradeIndex == 0) {
                            showMessage(R.string.tips_please_first_select_grade);
                            return;
                        }
                        if (classSelect == null) {
                            classSelect = new CommonSelectDialog<>(SubjectAssessmentActivity.this, classListener);
                            classSelect.setTitle(R.string.str_select_class);
                        }
                        GradeAppraiseBean gradeAppraiseBean = grade_list.get(mGradeIndex);
                        if (gradeAppraiseBean.class_list.size()==0) {
                            showMessage(R.string.tips_no_classes_data);
                            return;
                        }
                        // Reopens with mClassIndex preselected.
                        classSelect.showSelect(gradeAppraiseBean.class_list, mClassIndex);
                        break;
                }
            }
        };
    }

    private OnCommonSelectCallBackExListener<ClassAppraiseBean> classListener;
    private CommonSelectDialog<ClassAppraiseBean> classSelect;
    /**
     * Created on first use and then kept, so later clicks reuse the same dialog.
     */
    private CommonSelectDialog<GradeAppraiseBean> gradeSelect;

    @Override
    public String getShowName(GradeAppraiseBean infoBean) {
        return infoBean.grade_name;
    }

    /**
     * Picking a grade saves its index and id, resets the class label to "all" with its selected
     * state cleared, and zeroes mClassIndex. It then requests with class 0, so the list covers the
     * new grade without a class filter.
     */
    @Override
    public void onCommonSelect(GradeAppraiseBean gradeAppraiseBean, int index) {
        mGradeIndex = index;
        assessment_grade.setText(gradeAppraiseBean.grade_name);
        grade_id = gradeAppraiseBean.grade_id;
        assessment_grade.setSelected(true);
        mClassIndex = 0;
        assessment_class.setText(R.string.str_all_classes);
        assessment_class.setSelected(false);
        getExData(grade_id, 0);
    }

    private final List<GradeAppraiseBean> grade_list = new ArrayList<>();
    /**
     * Dialog positions. They reopen each picker on its last choice, and the grade index also gates
     * the class picker.
     */
    private int mGradeIndex = 0;
    private int mClassIndex = 0;

    /**
     * Requests the grade tree using the login uid and report_type 3. On success grade_list is
     * rebuilt with one GradeAppraiseBean per entry of the "grade_list" array. On failure the
     * returned content is shown as a message.
     */
    private void getlistData() {
        JSONObject object = new JSONObject();
        BaseData baseData = BaseData.getInstance(this);
        showLoad();
        try {
            object.put("login_uid", baseData.uid);
            object.put("report_type", 3);
        mHostInterface.startTcp(29, Sub_Evaluation.SUB_STUDENT_APPRAISE_LIST, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        // Cleared before parsing, so a JSON error partway through leaves only the
                        // grades read before it.
                        grade_list.clear();
                        JSONObject resultObject = new JSONObject(result.getContent());
                        JSONArray gradeListArray = resultObject.optJSONArray("grade_list");
                        // A missing array leaves grade_list empty, which later blocks the grade
                        // picker.
                        if (gradeListArray != null) {
                            int length = gradeListArray.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject classObject = gradeListArray.optJSONObject(index);
                                GradeAppraiseBean gradeAppraiseBean = new GradeAppraiseBean(classObject);
                                grade_list.add(gradeAppraiseBean);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessage(result.getContent());
                }
            }
        });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the student search screen, passing SUBJECT_ASSESSMENT as its IntentData extra.
     */
    @Override
    public void onClickRight() {
        Intent intent = new Intent(this,StudentReportSearchActivity.class);
        intent.putExtra("IntentData", EvaluateSearchType.SUBJECT_ASSESSMENT);
        startActivity(intent);
    }
}
