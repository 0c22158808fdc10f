/*
 * Builds the teacher list once in onCreateView from the CourseEntity passed as the serializable
 * "course" argument. One row per teacher is inflated into a plain LinearLayout, so every teacher's
 * row exists at once and none is recycled. An empty-state text shows instead when there is no
 * arguments bundle, no course or no teacher. Each row's tap starts TeacherDetailAcitivty with type
 * 1 and that teacher's ids.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * The "teachers" tab of a course page: one row per teacher of the "course" argument with picture,
 * name, teaching age, applause rate and introduction. A tap opens the teacher's page.
 */
public class CourseTeacherFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_teacher, container, false);
        LinearLayout ll_teacher = (LinearLayout) view.findViewById(R.id.ll_teacher);
        TextView tv_no_teacher = (TextView) view.findViewById(R.id.tv_no_teacher);
        Bundle arguments = getArguments();
        // A missing arguments bundle and a missing "course" entry both leave course null, which
        // the next check treats like an empty teacher list.
        CourseEntity course = arguments == null ? null : (CourseEntity) arguments.getSerializable("course");
        boolean hasTeacher = course != null && course.teacher_list != null && !course.teacher_list.isEmpty();
        tv_no_teacher.setVisibility(hasTeacher ? View.GONE : View.VISIBLE);
        if (hasTeacher) {
            // Loaded once, outside the loop, and shared as the fallback picture of every row.
            Drawable head = getResources().getDrawable(R.drawable.care_default_head);
            for (final TeacherEntity teacher : course.teacher_list) {
                // Inflated with attachToRoot false, so the row gets ll_teacher's layout params but
                // is added only after its views are filled.
                View item = inflater.inflate(R.layout.item_course_teacher, ll_teacher, false);
                FileCacheForImage.setImageUrl((CircleImageView) item.findViewById(R.id.civ_teacher_head), teacher.img_thumbnail, head);
                ((TextView) item.findViewById(R.id.teacher_name_tv)).setText(teacher.real_name);
                ((TextView) item.findViewById(R.id.tv_teacher_age)).setText(getString(R.string.teaching_age, teacher.teaching_age));
                // NaN or negative rates display as 0. For example, -2 shows as 0, while 95.5
                // passes through unchanged.
                double rate = Double.isNaN(teacher.applause_rate) || teacher.applause_rate < 0 ? 0 : teacher.applause_rate;
                ((TextView) item.findViewById(R.id.tv_star)).setText(getString(R.string.applause_rate_percent,
                        MyTextUtil.double2TwoDecimalDouble(rate)));
                TextView tv_intro = (TextView) item.findViewById(R.id.tv_teacher_intro);
                // When StringFormatUtil reports the introduction empty, the view is hidden. Rows
                // are freshly inflated and never recycled, so the other branch needs no visibility
                // reset.
                if (StringFormatUtil.isStringEmpty(teacher.self_introduction)) {
                    tv_intro.setVisibility(View.GONE);
                } else {
                    tv_intro.setText(teacher.self_introduction);
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes both identifiers, the int teacher_id and the long uid as
                        // teacher_uid, together with type 1.
                        Intent intent = new Intent(getActivity(), TeacherDetailAcitivty.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("teacher_id", teacher.teacher_id);
                        intent.putExtra("teacher_uid", teacher.uid);
                        startActivity(intent);
                    }
                });
                ll_teacher.addView(item);
            }
        }
        return view;
    }
}
