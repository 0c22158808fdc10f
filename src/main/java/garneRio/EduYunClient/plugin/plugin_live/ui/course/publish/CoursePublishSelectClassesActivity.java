/*
 * Screen where a teacher chooses teaching mode, grade and subject before publishing a course.
 * Tapping each of the three text fields opens a dialog that is created on first use and then
 * reused. The dialog callbacks write the choice into the activity's fields and update the shown
 * text. courseType decides which grade picker opens: a single-pick wheel for class course (1) or a
 * multi-select for one-on-one (2). It also decides which activity onClickRight starts, passing a
 * PublishCouseEntity under "IntentData". The mode must be picked before grade or subject, and
 * changing the mode drops any grade already chosen.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackListTypeListener;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.LearnGradeMultiSelectDialog;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.WheelDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackListener;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 选择授课信息
 */

public class CoursePublishSelectClassesActivity extends BaseTitleActivity {

    /**
     * Single-pick grade wheel, used only when courseType is 1.
     */
    private WheelDialog<LearnGradeEntity> gradeDialog;
    private WheelDialog<SubjectEntity> subjectDialog;
    /**
     * Multi-select grade dialog, used only when courseType is 2.
     */
    private LearnGradeMultiSelectDialog mDialog_g;
    /**
     * Grades picked in one-on-one mode, kept sorted by id. The list is final, so callers clear and
     * refill it rather than replace it.
     */
    private final List<LearnGradeEntity> gradeEntities = new ArrayList<>();
    private CommonBottomOperateDialog mOperateDialog;
    /**
     * The one grade picked in class-course mode. It is null until picked and is reset when the
     * mode changes.
     */
    private LearnGradeEntity gradeEntity;
    private SubjectEntity subjectEntity;
    private LiveLocalDBUtils liveDB;
    /**
     * Wheel start positions. Each selection updates them, so reopening a wheel shows the last
     * choice.
     */
    private int gradeIndex = 0, subjectIndex = 0;
    private TextView mEt_course_model, mEt_course_phase, mEt_course_subject;
    /** 0-未选择1-班课 2- 1对1*/
    private int courseType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_publish_select_classesinfo);
        initView();
        LiveLocalDBUtils.queryLiveResource(this);
    }

    private void initView() {
        liveDB = LiveLocalDBUtils.getInstance(this);
        mEt_course_model = (TextView) findViewById(R.id.et_course_model);
        mEt_course_subject = (TextView) findViewById(R.id.et_course_subject);
        mEt_course_phase = (TextView) findViewById(R.id.et_course_phase);
        mEt_course_model.setOnClickListener(this);
        mEt_course_subject.setOnClickListener(this);
        mEt_course_phase.setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.str_course_release));
        setDefaultBack();
        setTitleRight(getString(R.string.str_next_step));
    }

    @Override
    public void onClickRight() {
        // Each mode checks the subject first and then the grade. If either is missing, a hint is
        // shown and the screen stays open.
        if (courseType == 1) {
            if (subjectEntity == null) {
                showMessage(R.string.select_classes_subject);
                return;
            }
            if (gradeEntity == null) {
                showMessage(R.string.hint_please_select_teaching_section);
                return;
            }
            PublishCouseEntity entity = new PublishCouseEntity();
            // Class course passes a single grade_id to EditCourseActivity.
            entity.grade_id = gradeEntity.id;
            entity.subject_id = subjectEntity.subject_id;
            Intent intent = new Intent(this, EditCourseActivity.class);
            intent.putExtra("IntentData", entity);
            startActivity(intent);
        } else if (courseType == 2) {
            if (subjectEntity == null) {
                showMessage(R.string.select_classes_subject);
                return;
            }
            if (ListUtil.isEmpty(gradeEntities)) {
                showMessage(R.string.hint_please_select_teaching_section);
                return;
            }
            PublishCouseEntity entity = new PublishCouseEntity();
            // One-on-one passes the teacher_id stored under the "teacher" preferences key, plus
            // the grade list, to OneSecondActivity.
            entity.teacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
            entity.subject_id = subjectEntity.subject_id;
            // A new list receives the entries, so later changes to gradeEntities on this screen do
            // not touch the list held by the entity.
            entity.gradeEntities = new ArrayList<>();
            entity.gradeEntities.addAll(gradeEntities);
            Intent intent = new Intent(this, OneSecondActivity.class);
            intent.putExtra("IntentData", entity);
            startActivity(intent);
        } else {
            showMessage(R.string.hint_select_teaching_pattern);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_course_model:
                // The dialog and its listener are built once and reused on every later tap.
                if (mOperateDialog == null) {
                    mOperateDialog = new CommonBottomOperateDialog(this, new String[]{getString(R.string.class_course), getString(R.string.one_one)});
                    mOperateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                        @Override
                        public void OnClick(int postion) {
                            // The old mode is kept so that a real switch can clear the grade text
                            // and both grade selections. Class mode holds one grade and one-on-one
                            // holds a list, so a choice made in one mode does not carry over.
                            // Picking the same mode again keeps the current choice.
                            int oldType = courseType;
                            switch (postion) {
                                case 0:
                                    courseType = 1;
                                    if (oldType != courseType) {
                                        mEt_course_phase.setText("");
                                        gradeEntity = null;
                                        gradeEntities.clear();
                                    }
                                    mEt_course_model.setText(getString(R.string.class_course));
                                    break;
                                case 1:
                                    courseType = 2;
                                    if (oldType != courseType) {
                                        mEt_course_phase.setText("");
                                        gradeEntity = null;
                                        gradeEntities.clear();
                                    }
                                    mEt_course_model.setText(getString(R.string.one_one));
                            }
                        }
                    });
                }
                mOperateDialog.show(this);
                break;
            case R.id.et_course_phase:
                // Grade options depend on the mode, so nothing opens until a mode is picked.
                if (courseType == 0) {
                    showMessage(R.string.tips_first_select_teaching_pattern);
                    return;
                } else if (courseType == 1) {
                    // The start index is searched only when the wheel is first created, by
                    // matching the grade text shown to a grade name. For example, if the text
                    // equals the name at position 3, gradeIndex becomes 3. If nothing matches, the
                    // earlier index stays.
                    if (gradeDialog == null) {
                        String oldPhase = mEt_course_phase.getText().toString();
                        List<LearnGradeEntity> mLearnGradeEntities = liveDB.mLearnGradeEntities;
                        if (!StringFormatUtil.isStringEmpty(oldPhase)) {
                            for (int m = 0; m < mLearnGradeEntities.size(); m++) {
                                if (oldPhase.equals(mLearnGradeEntities.get(m).name)) {
                                    gradeIndex = m;
                                    break;
                                }
                            }
                        }
                        gradeDialog = new WheelDialog<>(this, null);
                        gradeDialog.setTitle(R.string.str_learning_section);
                        gradeDialog.setOnCommonSelectCallBackListener(new OnCommonSelectCallBackListener<LearnGradeEntity>() {
                            @Override
                            public void onCommonSelect(LearnGradeEntity dict, int index) {
                                // The picked position is remembered so the next show() starts
                                // there.
                                gradeIndex = index;
                                gradeEntity = dict;
                                mEt_course_phase.setText(dict.name);
                            }
                        });
                    }
                    // The current grade list is passed on every show, unlike the multi-select
                    // dialog, which receives it only once when it is built.
                    gradeDialog.show(liveDB.mLearnGradeEntities, gradeIndex);
                } else {
                    if (mDialog_g == null) {
                        mDialog_g = new LearnGradeMultiSelectDialog(this, liveDB.mLearnGradeEntities, getString(R.string.hint_select_teaching_section));
                        mDialog_g.setCallBackListTypeListener(new CallBackListTypeListener<LearnGradeEntity>() {
                            @Override
                            public void callBack(List<LearnGradeEntity> list, int type) {
                                // The previous picks are replaced wholesale by the dialog's
                                // result. The type argument is not used.
                                gradeEntities.clear();
                                gradeEntities.addAll(list);
                                Collections.sort(gradeEntities, new Comparator<LearnGradeEntity>() {
                                    @Override
                                    public int compare(LearnGradeEntity lhs, LearnGradeEntity rhs) {
                                        // Sorts ascending by grade id, so the joined text follows
                                        // id order rather than the order of tapping.
                                        return lhs.id - rhs.id;
                                    }
                                });
                                // Joins the names with "/". For example, sorted grades A and B
                                // give "A/B", and an empty result gives empty text.
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < gradeEntities.size(); i++) {
                                    if (i != 0) {
                                        builder.append("/" + gradeEntities.get(i).name);
                                    } else {
                                        builder.append(gradeEntities.get(i).name);
                                    }
                                }
                                mEt_course_phase.setText(builder);
                            }
                        });
                    }
                    mDialog_g.show();
                }
                break;
            case R.id.et_course_subject:
                // Subject also waits for a mode, matching the grade field.
                if (courseType == 0) {
                    showMessage(R.string.tips_first_select_teaching_pattern);
                    return;
                }
                if (subjectDialog == null) {
                    // On first creation, the subject wheel starts at the entry whose name matches
                    // the logged-in user's subject_name. If there is no match or the name is
                    // empty, it starts at the current subjectIndex.
                    if (!StringFormatUtil.isStringEmpty(Common.authEntity.subject_name)) {
                        List<SubjectEntity> mSubjectEntities = liveDB.mSubjectEntities;
                        for (int j = 0; j < mSubjectEntities.size(); j++) {
                            if (Common.authEntity.subject_name.equals(mSubjectEntities.get(j).name)) {
                                subjectIndex = j;
                                break;
                            }
                        }
                    }
                    subjectDialog = new WheelDialog<>(this, null);
                    subjectDialog.setTitle(R.string.str_subject_1);
                    subjectDialog.setOnCommonSelectCallBackListener(new OnCommonSelectCallBackListener<SubjectEntity>() {
                        @Override
                        public void onCommonSelect(SubjectEntity dict, int index) {
                            // The chosen subject is required by onClickRight in both modes.
                            subjectEntity = dict;
                            subjectIndex = index;
                            mEt_course_subject.setText(dict.name);
                        }
                    });
                }
                // The wheel opens on the last chosen or preselected subject.
                subjectDialog.show(liveDB.mSubjectEntities, subjectIndex);
                break;
        }
    }
}
