/*
 * Lets the user pick a teaching subject and a grade from two wheel dialogs whose items come from
 * the LiveLocalDBUtils singleton's mSubjectEntities and mLearnGradeEntities lists. onCreateView
 * fetches that singleton and binds the views in initTitle. setData then shows the names already in
 * Common.authEntity and finds their list positions, so each wheel opens on the current value. A
 * selection writes its id and name straight into Common.authEntity. setActivity must be called
 * before the first click, because each dialog is built with that activity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.WheelDialog;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackListener;

public class FragmentStepTwo  extends Fragment implements View.OnClickListener{
    private TextView mEt_teach_subject,mEteach_grade;
    private WheelDialog<SubjectEntity> subjectDialog;
    private int subjectIndex = 0;
    private PersonalAuthInfoActivity activity;
    private WheelDialog<LearnGradeEntity> gradeDialog;
    private int gradeIndex = 0;
    /**
     * Set in initTitle; setData and both dialogs read their item lists from it.
     */
    LiveLocalDBUtils liveDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment2, container, false);
        // initTitle must come first, since setData needs both the bound views and liveDB.
        initTitle(view);
        setData();
        return view;
    }

    private void setData() {
        mEteach_grade.setText(Common.authEntity.grade_name);
        // Finds the grade's position by exact name match. If grade_name equals the third entry's
        // name, gradeIndex becomes 2. With no match or an empty name, gradeIndex keeps its
        // previous value.
        if(!StringFormatUtil.isStringEmpty(Common.authEntity.grade_name)) {
            int index = 0;
            for (LearnGradeEntity learnGradeEntity:liveDB.mLearnGradeEntities) {
                if (Common.authEntity.grade_name.equals(learnGradeEntity.name)) {
                    gradeIndex = index;
                    break;
                }//end if
                index++;
            }//end for
        }
        mEt_teach_subject.setText(Common.authEntity.subject_name);
        // Same lookup for the subject, matching subject_name against mSubjectEntities by exact
        // name.
        if(!TextUtils.isEmpty(Common.authEntity.subject_name)) {
            int index = 0;
            for (SubjectEntity subjectEntity : liveDB.mSubjectEntities) {
                if (Common.authEntity.subject_name.equals(subjectEntity.name)) {
                    subjectIndex = index;
                    break;
                }//end if
                index++;
            }
        }
    }
    public void setActivity(PersonalAuthInfoActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_teach_subject:
                if (subjectDialog == null) {
                    // Created without items. The current DB list is handed over on every show call
                    // instead.
                    subjectDialog = new WheelDialog<SubjectEntity>(activity, null);
                    subjectDialog.setOnCommonSelectCallBackListener(new OnCommonSelectCallBackListener<SubjectEntity>() {
                        @Override
                        public void onCommonSelect(SubjectEntity data, int position) {
                            // The chosen position is remembered so the wheel reopens on it, and
                            // both subject_id and subject_name are stored.
                            subjectIndex = position;
                            mEt_teach_subject.setText(data.name);
                            Common.authEntity.subject_id=data.subject_id;
                            Common.authEntity.subject_name=data.name;
                        }
                    });
                    subjectDialog.setTitle(R.string.str_subject_1);
                }
                subjectDialog.show(liveDB.mSubjectEntities, subjectIndex);
                break;
            case R.id.teach_grade:
                if (gradeDialog == null) {
                    gradeDialog = new WheelDialog<LearnGradeEntity>(activity, null);
                    gradeDialog.setOnCommonSelectCallBackListener(new OnCommonSelectCallBackListener<LearnGradeEntity>() {
                        @Override
                        public void onCommonSelect(LearnGradeEntity data, int position) {
                            gradeIndex = position;
                            mEteach_grade.setText(data.name);
                            // The grade id is stored as a string in grade_ids, next to grade_name.
                            Common.authEntity.grade_ids=String.valueOf(data.id);
                            Common.authEntity.grade_name=data.name;
                        }
                    });
                    gradeDialog.setTitle(R.string.str_learning_section);
                }
                gradeDialog.show(liveDB.mLearnGradeEntities, gradeIndex);
                break;
        }
    }

    public void initTitle(View v){
        liveDB = LiveLocalDBUtils.getInstance(v.getContext());
        mEt_teach_subject =(TextView)v.findViewById(R.id.et_teach_subject);
        mEteach_grade=(TextView) v.findViewById(R.id.teach_grade);
        mEteach_grade.setOnClickListener(this);
        mEt_teach_subject.setOnClickListener(this);
    }
}
