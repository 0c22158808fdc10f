/*
 * Renders a course's introduction, goal and notes as HTML in three WebViews, taken from the
 * Serializable "course" argument. Each empty field leaves its view blank, and the notes section is
 * made visible only when it has text. The WebViews are destroyed with the fragment.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class CourseDesFragment extends Fragment {
    private WebView mTv_course_des, mTv_course_goal, wv_tip;
    private LinearLayout ll_tip;
    private CourseEntity course;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_des, container, false);
        initView(view);
        initData();
        return view;
    }

    /**
     * Requires an arguments bundle to be set, since getArguments is dereferenced directly. A
     * missing or null "course" entry leaves all three views empty.
     */
    private void initData() {
        Bundle arguments = getArguments();
        course = (CourseEntity) arguments.getSerializable("course");
        if (course != null) {
            if (!StringFormatUtil.isStringEmpty(course.introduction)){
                // A null base URL loads the string as standalone UTF-8 HTML, so relative links in
                // it do not resolve.
                mTv_course_des.loadDataWithBaseURL(null, course.introduction, "text/html", "UTF-8", null);
            }
            if (!StringFormatUtil.isStringEmpty(course.goal)) {
                mTv_course_goal.loadDataWithBaseURL(null, course.goal, "text/html", "UTF-8", null);
            }
            if (!StringFormatUtil.isStringEmpty(course.need_to_know)) {
                wv_tip.loadDataWithBaseURL(null, course.need_to_know, "text/html", "UTF-8", null);
                ll_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Destroys all three WebViews when the fragment itself is destroyed, not when its view is
        // torn down.
        super.onDestroy();
        wv_tip.destroy();
        mTv_course_des.destroy();
        mTv_course_goal.destroy();
    }

    private void initView(View v) {
        mTv_course_des = (WebView) v.findViewById(R.id.course_des_wv);
        mTv_course_goal = (WebView) v.findViewById(R.id.course_goal_wv);
        wv_tip = v.findViewById(R.id.wv_tip);
        ll_tip = v.findViewById(R.id.ll_tip);
    }
}
