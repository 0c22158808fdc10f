/*
 * Shows a teacher's applause rate as a star rating plus a percentage text, taken from the
 * "teacher" fragment argument.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.view.StarBar;
import garneRio.EduYunClient.support.util.MyTextUtil;

public class TeacherCommentFragment extends Fragment {

    private StarBar mStar_bar;
    private TextView mTv_star;
    private TeacherDetailEntity mTeacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_comment,null);
        mTeacher = (TeacherDetailEntity) getArguments().getSerializable("teacher");
        initView(view);
        // Both views exist only after initView, so setData must follow it; with no teacher the
        // views keep their layout defaults.
        if(mTeacher!=null){
            setData();
        }
        return view;
    }

    private void setData() {
        // Marks are not rounded to whole stars, so a rate such as 87.5 keeps its fraction on the
        // bar.
        mStar_bar.setIntegerMark(false);
        // A negative rate is clamped to 0 and written back into the shared entity, so -3 shows as
        // 0 on both the bar and the text.
        if(mTeacher.applause_rate<0)
            mTeacher.applause_rate = 0;
        mStar_bar.setStarMark((float) mTeacher.applause_rate);
        // The rate is formatted to two decimals and placed into the percent string resource.
        mTv_star.setText(mTv_star.getContext().getString(R.string.applause_rate_percent,
                MyTextUtil.double2TwoDecimalDouble(mTeacher.applause_rate)));
    }

    private void initView(View view) {
        mTv_star = (TextView) view.findViewById(R.id.tv_star);
        mStar_bar = (StarBar) view.findViewById(R.id.starBar);
    }
}
