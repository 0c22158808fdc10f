/*
 * Lists a course's sections inside CourseDetailActivity and opens the chosen section. The section
 * list is copied from the host activity on every resume and passed to the adapter with the
 * course's buy state. A click opens the section only when both the course and that section are
 * bought. When the course is bought but the section is not, a message is shown instead, and when
 * the course is not bought nothing happens.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.adapter.CourseOutlineAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity;
import garneRio.EduYunClient.view.NoScrollListView;

public class CourseOutlineFragment extends Fragment {
    private NoScrollListView mCourse_outline_lv;
    private CourseOutlineAdapter mAdapter;
    private List<CourseSectionEntity> list;
    private CourseDetailActivity activity;
    private CourseEntity course;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_outline, container, false);
        // initData runs first because the adapter built in initView needs the host activity it
        // stores.
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        if (list == null) {
            list = new ArrayList<>();
        }
        // The host must be CourseDetailActivity, or this cast throws. The fragment also needs an
        // arguments bundle holding "course".
        activity = (CourseDetailActivity) getActivity();
        Bundle arguments = getArguments();
        course = (CourseEntity) arguments.getSerializable("course");
    }

    private void initView(View view) {
        mCourse_outline_lv = (NoScrollListView) view.findViewById(R.id.course_outline_lv);
        mAdapter = new CourseOutlineAdapter(activity);
        mCourse_outline_lv.setAdapter(mAdapter);
        mCourse_outline_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the same list that was last passed to the adapter, so click positions
                // match the rows shown.
                CourseSectionEntity entity = list.get(position);
                if (course.is_buy == 1 && entity.bought == 1) {
                    //进入课程详情界面
                    CourseSectionEntity courseSecti = list.get(position);
                    Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                    intent.putExtra("courseId", course.course_id);
                    intent.putExtra("course_summary_id", courseSecti.course_summary_id);
                    intent.putExtra("is_class_course", true);
                    startActivity(intent);
                } else if (course.is_buy == 1 && entity.bought==0){
                    EduYunClientApp.getInstance(getContext()).showMessage(R.string.tips_have_drop_course);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilled on every resume, so the outline follows the activity's current course data
        // after returning from a section screen.
        if (mAdapter != null && activity != null) {
            list.clear();
            list.addAll(activity.getCourseList());
            mAdapter.setIsBuy(list, activity.getCourseBuyState());
        }
    }
}
