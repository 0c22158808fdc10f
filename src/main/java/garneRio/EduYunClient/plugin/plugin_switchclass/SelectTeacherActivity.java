/*
 * Lets the user pick one teacher from a list fetched with the current identity and the filter held
 * in mSelectData, and returns the pick to the caller as the "IntentData" result. The grade and
 * subject radio buttons open drop-down popups built from the grade and subject lists that came
 * with the last fetch. Choosing an entry writes its id into mSelectData and fetches again. The
 * title-bar search opens TeacherSearchActivity with a copy of the filter, and a teacher returned
 * from there is passed straight through as this screen's result. The adapter and view holder read
 * list_teahcers directly, so that list is changed only inside the fetch callback, which then
 * notifies the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.bean.StudentInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTeacherBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SelectTeacherActivity extends BaseTitleActivity {
    private RadioButton radioButton_left, radioButton_right;
    private RecyclerView recyclerView;
    private SelectTeacherIntentData mSelectData;
    /**
     * Backs the adapter; it is cleared and refilled on each successful fetch, and rows index into
     * it by adapter position.
     */
    private List<LessonChangeTeacherBean.LessonChangeTeacher> list_teahcers = new ArrayList<>();
    private List<SDEnum> list_grade = new ArrayList<>();
    private List<SDEnum> list_study = new ArrayList<>();
    /**
     * Name lists rebuilt from list_grade and list_study each time a popup opens, in the same
     * order; a popup choice is matched back to its enum entry by name.
     */
    private List<String> grade_data = new ArrayList<>();
    private List<String> study_data = new ArrayList<>();
    private SelectTeacherAdapter selectTeacherAdapter;
    private BaseSubjectPopupWindow baseSubjectPopupWindow;
    private TextView nodata;
    /**
     * Optional "selectRequest" extra whose original_id also marks a row in orange; it may stay
     * null.
     */
    private SelectRequestData selectRequestData;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_teacher_select);
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Gives the search screen a new filter object built from the current one, so it starts
        // from the same grade and subject; request code 5 is matched in onActivityResult.
        SelectTeacherIntentData searchIntentData = new SelectTeacherIntentData(mSelectData);
        startActivityForResult(new Intent(this, TeacherSearchActivity.class).putExtra("IntentData", searchIntentData), 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is ignored, and this screen stays open.
        if (resultCode != RESULT_OK) return;
        if (data == null) return;
        switch (requestCode) {
            case 5:
                // A non-null teacher from search is forwarded unchanged under the same key, and
                // this screen finishes, so the caller gets the same result shape whether the pick
                // came from the list or from search.
                LessonChangeTeacherBean.LessonChangeTeacher result = (LessonChangeTeacherBean.LessonChangeTeacher) data.getSerializableExtra("IntentData");
                if (result != null) {
                    Intent intent = new Intent();
                    intent.putExtra("IntentData", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectData = (SelectTeacherIntentData) getIntent().getSerializableExtra("IntentData");
        selectRequestData = (SelectRequestData) getIntent().getSerializableExtra("selectRequest");
        // With no extra, a default-constructed filter is used, so later code can write grade_id
        // and study_id without a null check.
        if (mSelectData == null)
            mSelectData = new SelectTeacherIntentData();
        setContentView(R.layout.activity_select_teacher);
        // The fetch starts before the views are looked up; its callback uses nodata, recyclerView
        // and selectTeacherAdapter, which initView assigns.
        initGetData();
        initView();
    }

    private void initView() {
        radioButton_left = (RadioButton) findViewById(R.id.grade_rb);
        radioButton_right = (RadioButton) findViewById(R.id.subject_rb);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        nodata = (TextView) findViewById(R.id.no_data);
        radioButton_left.setOnClickListener(mUnDoubleClickListener);
        radioButton_right.setOnClickListener(mUnDoubleClickListener);
        // The adapter reads list_teahcers, which stays empty until the first fetch result arrives.
        selectTeacherAdapter = new SelectTeacherAdapter();
        recyclerView.setAdapter(selectTeacherAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initGetData() {
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        // The query is built from the logged-in identity's uid, school, user type and class plus
        // the current filter in mSelectData.
        LessonChangeTeacherBean.getLessonChangeTeacher(this, identityBean.uid, identityBean.school_id,
                identityBean.user_type, identityBean.class_id, mSelectData, null, new OnResultListener<LessonChangeTeacherBean>() {
                    @Override
                    public void onResult(LessonChangeTeacherBean result, String error) {
                        // On success the three lists are replaced by the result's teachers, grades
                        // and subjects. Either the empty-state text or the list is then shown; for
                        // example, zero teachers shows nodata and hides recyclerView.
                        if (result != null) {
                            if (!ListUtil.isEmpty(list_teahcers))
                                list_teahcers.clear();
                            if (!ListUtil.isEmpty(list_grade))
                                list_grade.clear();
                            if (!ListUtil.isEmpty(list_study))
                                list_study.clear();
                            list_teahcers.addAll(result.teachers);
                            list_grade.addAll(result.grades);
                            list_study.addAll(result.studys);
                            nodata.setVisibility(ListUtil.isEmpty(list_teahcers) ? View.VISIBLE : View.GONE);
                            recyclerView.setVisibility(ListUtil.isEmpty(list_teahcers) ? View.GONE : View.VISIBLE);
                        } else {
                            // On failure the previous lists are kept and the error text is shown.
                            showMessage(error);
                        }
                        // Runs in both branches, so the list is redrawn even when a failed fetch
                        // left it unchanged.
                        selectTeacherAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Both radio buttons share this listener and are told apart by view id.
                switch (v.getId()) {
                    case R.id.grade_rb:
                        showPopWindow(true);
                        break;
                    case R.id.subject_rb:
                        showPopWindow(false);
                        break;
                }
            }
        };
    }

    /**
     * Builds a popup for grades when isGrade is true and for subjects otherwise, preselecting the
     * label currently on the matching radio button.
     */
    private void showPopWindow(final boolean isGrade) {
        // Both name lists are rebuilt even though only one is shown, so each reflects the latest
        // fetch.
        if (!ListUtil.isEmpty(grade_data))
            grade_data.clear();
        if (!ListUtil.isEmpty(study_data))
            study_data.clear();
        for (SDEnum sdEnum : list_grade) {
            final String grade_name = sdEnum.name;
            grade_data.add(grade_name);
        }
        for (SDEnum sdEnum : list_study) {
            String study_name = sdEnum.name;
            study_data.add(study_name);
        }
        if (isGrade) {
            baseSubjectPopupWindow = new BaseSubjectPopupWindow(SelectTeacherActivity.this, grade_data, (String) radioButton_left.getText());
            baseSubjectPopupWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
                @Override
                public void GetOtherData(String data) {
                    radioButton_left.setText(data);
                    radioButton_left.setTextColor(Color.parseColor("#FF8000"));
                    radioButton_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                    // Maps the chosen label back to its enum entry by name. Choosing a grade
                    // resets study_id to 0 before fetching again; if two grades share a name, a
                    // fetch starts for each match.
                    for (SDEnum sdEnum : list_grade) {
                        if (sdEnum.name.equals(data)) {
                            mSelectData.grade_id = (int) sdEnum.id;
                            mSelectData.study_id = 0;
                            initGetData();
                        }
                    }
                    // The subject button goes back to the all-subjects label and its default look,
                    // matching study_id having been cleared.
                    radioButton_right.setTextColor(getResources().getColor(R.color.blacktext));
                    radioButton_right.setText(R.string.str_all_subject);
                    radioButton_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                }

                @Override
                public void ChildData(StudentInfo info) {
                }
            });
            baseSubjectPopupWindow.setTitle(getString(R.string.str_choose_grade));

        } else {
            baseSubjectPopupWindow = new BaseSubjectPopupWindow(SelectTeacherActivity.this, study_data, (String) radioButton_right.getText());
            baseSubjectPopupWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
                @Override
                public void GetOtherData(String data) {
                    radioButton_right.setText(data);
                    radioButton_right.setTextColor(Color.parseColor("#FF8000"));
                    radioButton_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                    // A subject choice keeps grade_id and changes only study_id before fetching
                    // again.
                    for (SDEnum sdEnum : list_study) {
                        if (sdEnum.name.equals(data)) {
                            mSelectData.study_id = (int) sdEnum.id;
                            initGetData();
                        }
                    }
                }

                @Override
                public void ChildData(StudentInfo info) {
                }
            });
            baseSubjectPopupWindow.setTitle(getString(R.string.select_subject));
        }
        // The popup is anchored below the title bar.
        baseSubjectPopupWindow.showAsDropDown(getTitleBar());
    }

    class SelectTeacherViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        SelectTeacherViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_chose_class);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // NO_POSITION means the row has no current adapter position, for example while
                    // its data is changing, and the click is then ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Returns the tapped teacher under "IntentData", the same key and type as the
                    // search path.
                    intent.putExtra("IntentData", (Serializable) list_teahcers.get(getAdapterPosition()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        public void setDate(LessonChangeTeacherBean.LessonChangeTeacher date) {
            textView.setText(date.name);
            // A row turns orange when its id matches the filter's id or the request's original_id.
            // Any other row gets the normal colour, which is set explicitly because holders are
            // recycled.
            if (mSelectData.id == date.id || (selectRequestData != null && selectRequestData.original_id == date.id))
                textView.setTextColor(getResources().getColor(R.color.orange));
            else
                textView.setTextColor(getResources().getColor(R.color.blacktext));

        }
    }

    class SelectTeacherAdapter extends RecyclerView.Adapter<SelectTeacherViewHolder> {

        @Override
        public SelectTeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choseclass, parent, false);
            return new SelectTeacherViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SelectTeacherViewHolder holder, int position) {
            // The adapter position maps directly to an index in list_teahcers.
            holder.setDate(list_teahcers.get(position));
        }

        @Override
        public int getItemCount() {
            return list_teahcers.size();
        }
    }


}
