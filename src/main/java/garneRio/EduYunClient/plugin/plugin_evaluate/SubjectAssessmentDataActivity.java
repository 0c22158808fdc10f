/*
 * Shows one student's subject assessment detail on three tabbed pages. The first shows knowledge
 * point mastery, and the other two are history pages built from the result and sw analysis fields.
 * onCreate chooses the student id from the list extra, the search extra or the signed-in identity,
 * then getDate fetches the data. Each successful result rebuilds fragmentList and refreshes the
 * pager. Tapping the head image opens a chooser over the returned stu_list, and choosing a student
 * reruns getDate with the new id. The pager adapter gives each rebuild fresh item ids, so
 * fragments from the previous result are not reused.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.StudentInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.KnowLlegeBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraise;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectDataHistoryFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SubjectAssessmentDataActivity extends BaseTitleActivity {
    private ImageView child_head;
    private ImageView chose_child;
    private TextView text_name;
    /**
     * Request parameters shared by every fetch. Only stu_id is ever changed, and it is changed in
     * place.
     */
    private KnowLlegeBean knowLlegeBean;
    private List<Fragment> fragmentList = new ArrayList<>();
    private KnowLlegeAdapter adapter;
    private StudentAppraise studentAppraise;
    private Drawable headDrawable;
    private SubjectAssessmentData subjectAssessmentData;
    private StudentAppraiseInfoBean mBean;
    /**
     * Raised on each successful fetch and mixed into the item ids by KnowLlegeAdapter.
     */
    private int fragmentGeneration;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_subject_assessment_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first because the choice of student id below depends on them.
        getIntentData();
        setContentView(R.layout.activity_subject_assessment_data);
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        knowLlegeBean = new KnowLlegeBean();
        // Id priority is: list extra, then search extra, then the identity. The identity gives its
        // own uid when user_type is 2, otherwise uid_child.
        if (studentAppraise!=null){
            knowLlegeBean.stu_id = studentAppraise.uid;
        }else if (mBean!= null){
            knowLlegeBean.stu_id = mBean.stu_uid;
        }else {
            if (identity.user_type == 2){
                knowLlegeBean.stu_id = identity.uid;
            }else {
                knowLlegeBean.stu_id = identity.uid_child;
            }
        }
        // getDate is called before initView, but its callback uses adapter and text_name, so
        // initView must have assigned them by the time the result arrives.
        getDate(knowLlegeBean);
        initView();
    }

    private void getIntentData() {
        studentAppraise = (StudentAppraise) getIntent().getSerializableExtra("IntentData");
        mBean = (StudentAppraiseInfoBean)getIntent().getSerializableExtra("search_data");
    }

    private void initView() {
        headDrawable = getResources().getDrawable(R.drawable.vote_head_defult);
        XTabLayout tab_layout = (XTabLayout) findViewById(R.id.tab_layout);
        ViewPager view_pager = (ViewPager) findViewById(R.id.view_pager_knowllege);
        adapter = new KnowLlegeAdapter(getSupportFragmentManager());
        view_pager.setAdapter(adapter);

        child_head = (ImageView) findViewById(R.id.imageView_head);
        // The activity itself is the head image's click listener, and the click is handled in
        // onUnDoubleClick.
        child_head.setOnClickListener(this);
        chose_child = (ImageView) findViewById(R.id.imageView_change_head);
        text_name = (TextView) findViewById(R.id.text_student_name);
        tab_layout.setupWithViewPager(view_pager);
        // Shows the name from the extras at once. A fetched result may overwrite it later.
        if (studentAppraise!= null){
            text_name.setText(studentAppraise.real_name);
        }else  if (mBean!= null){
            text_name.setText(mBean.stu_name);
        }


    }

    /**
     * Loads the thumbnail with headDrawable passed as the default image, and shows the student's
     * name.
     */
    private void setStudentInfo(StudentInfo studentInfo) {
        FileCacheForImage.setImageUrl(child_head, studentInfo.img_thumbnail, headDrawable);
        text_name.setText(studentInfo.stu_name);
    }

    private class KnowLlegeAdapter extends FragmentPagerAdapter{

        public KnowLlegeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Packs fragmentGeneration into the high 32 bits and the position into the low bits. For
         * example, generation 2 and position 1 give (2 << 32) | 1 = 8589934593. Each rebuild
         * therefore gets ids that no earlier page used, so FragmentPagerAdapter does not reattach
         * fragments holding the old data.
         */
        @Override
        public long getItemId(int position) {
            return ((long) fragmentGeneration << 32) | position;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop every current page and ask getItem again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position past 1 gets the third label.
            switch (position) {
                case 0:
                return getString(R.string.subject_assessment_label_1);
                case 1:
                    return getString(R.string.subject_assessment_label_2);
                default:
                    return getString(R.string.subject_assessment_label_3);
            }
        }
    }
    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_head:
                // There is nothing to choose from until a fetch has succeeded with a non-empty
                // stu_list.
                if (subjectAssessmentData == null){
                    return;
                }
                if (ListUtil.isEmpty(subjectAssessmentData.stu_list)){
                    return;
                }
                BaseSubjectPopupWindow window = new BaseSubjectPopupWindow(this, subjectAssessmentData.stu_list, true);
                window.showAsDropDown(getTitleBar());
                window.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
                    @Override
                    public void ChildData(StudentInfo stuInfo) {
                        // Changes the shared request's stu_id and refetches. It updates the head
                        // and name right away, without waiting for the result.
                        knowLlegeBean.stu_id = stuInfo.stu_uid;
                        getDate(knowLlegeBean);
                        setStudentInfo(stuInfo);
                    }

                    @Override
                    public void GetOtherData(String s) {

                    }
                });
                break;
        }
    }

    public void getDate(KnowLlegeBean knowLlegeBean ){
        SubjectAssessmentData.getData(this, studentAppraise,knowLlegeBean,new OnResultListener<SubjectAssessmentData>() {
            @Override
            public void onResult(SubjectAssessmentData subData, String err) {
                if (subData == null) {
                    showMessage(err);
                    return;
                }
                subjectAssessmentData = subData;
                StudentInfo studentInfo = null;
                // Finds the stu_list entry whose stu_uid matches the returned one so its photo and
                // name can be shown. If none matches, only the name is set.
                for (StudentInfo stu : subjectAssessmentData.stu_list){
                    if (stu.stu_uid == subjectAssessmentData.stu_uid){
                        studentInfo = stu;
                        break;
                    }
                }
                if (studentInfo!= null){
                    setStudentInfo(studentInfo);
                }else {
                    text_name.setText(subjectAssessmentData.stu_name);
                }
                // The generation is raised before the list is refilled, so the three new fragments
                // get new item ids.
                fragmentGeneration++;
                fragmentList.clear();
                // The mastery page gets the list extra's uid, or 0 when the screen was opened some
                // other way.
                fragmentList.add(KnowledgePointMasteryFragment.newInstance(subjectAssessmentData, studentAppraise != null ? studentAppraise.uid : 0L));
                fragmentList.add(SubjectDataHistoryFragment.newInstance(subjectAssessmentData.study_result_analysis));
                fragmentList.add(SubjectDataHistoryFragment.newInstance(subjectAssessmentData.study_sw_analysis));
                adapter.notifyDataSetChanged();
            }
        });
    }
}
