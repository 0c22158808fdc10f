/*
 * Builds a teacher's profile page from the "teacher" and "type" arguments. It fills text fields,
 * education and honor rows, and an optional video cover. For type 2 it also shows the one-to-one
 * section: a weekly availability table, a how-to link and a service call button. initData must run
 * before initView, because initView reads the teacher and type that initData loads. Clicks on the
 * link, the call button and the video are all routed through one onClick.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationSpResult;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.RewardResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveDateUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.VideoPlayActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveTextUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class TeacherDesFragment extends Fragment implements View.OnClickListener {


    private TextView mTv_how_oto;
    private LinearLayout mLl_edu, mLl_honor, mLl_seven_day;
    private TeacherDetailEntity mTeacher;

    private TextView mTv_phase_sub;
    private TextView mTv_school_time;

    private TextView mTv_school_edu;
    /**
     * Kept from onCreateView so setData can inflate one row per education and honor entry.
     */
    private LayoutInflater mInflater;
    private TextView mTv_online_im;
    /**
     * Defaults to -1 when the argument is absent; only 2 turns on the one-to-one section.
     */
    private int type;
    private ImageView iv_video;
    private RelativeLayout rl_video;
    private LinearLayout ll_show_video;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_teacher_des, null);
        mInflater = inflater;
        this.initData();
        this.initView(view);
        return view;
    }

    private void initData() {
        type = getArguments().getInt("type", -1);
        mTeacher = (TeacherDetailEntity) getArguments().getSerializable("teacher");
    }

    private void initView(View view) {

        mTv_phase_sub = (TextView) view.findViewById(R.id.tv_phase_sub);
        mTv_school_time = (TextView) view.findViewById(R.id.tv_school_time);
        mTv_school_edu = (TextView) view.findViewById(R.id.tv_school_edu);
        mLl_honor = (LinearLayout) view.findViewById(R.id.ll_honor);
        mTv_how_oto = (TextView) view.findViewById(R.id.tv_how_oto);
        mTv_online_im = (TextView) view.findViewById(R.id.tv_online_im);
        mLl_edu = (LinearLayout) view.findViewById(R.id.ll_edu);
        mLl_seven_day = (LinearLayout) view.findViewById(R.id.ll_seven_day);

        ll_show_video = (LinearLayout) view.findViewById(R.id.ll_show_video);
        iv_video = (ImageView) view.findViewById(R.id.iv_video);
        rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
        // The video click is registered even when the video block stays hidden.
        rl_video.setOnClickListener(this);

        if (mTeacher != null) {
            setData();
            // Type 2 shows the one-to-one extras and fills the schedule table; other types leave
            // those views as laid out.
            if (type == 2) {
                LinearLayout ll_day = (LinearLayout) view.findViewById(R.id.ll_day);
                LinearLayout ll_m = (LinearLayout) view.findViewById(R.id.ll_m);
                LinearLayout ll_a = (LinearLayout) view.findViewById(R.id.ll_a);
                LinearLayout ll_n = (LinearLayout) view.findViewById(R.id.ll_n);
                initForm(ll_day, ll_m, ll_a, ll_n);
                mTv_how_oto.setVisibility(View.VISIBLE);
                mLl_seven_day.setVisibility(View.VISIBLE);
                mTv_online_im.setVisibility(View.VISIBLE);
                mTv_online_im.setOnClickListener(this);
                mTv_how_oto.setOnClickListener(this);
            }
        }

    }

    /**
     * Fills a day-by-slot table from can_list. Row ll_day gets the dates, and rows ll_m, ll_a and
     * ll_n get one cell per slot. Entry i goes into child i + 1 of each row, so child 0 is
     * skipped. Each row must therefore have at least can_list.size() + 1 children, and each slot
     * cell must be a RelativeLayout whose first child is the TextView. For example, 7 entries fill
     * children 1 to 7.
     */
    private void initForm(LinearLayout ll_day, LinearLayout ll_m, LinearLayout ll_a, LinearLayout ll_n) {
        if (!ListUtil.isEmpty(mTeacher.can_list)) {
            for (int i = 0; i < mTeacher.can_list.size(); i++) {
                TeacherDetailEntity.OTODetail dayEntity = mTeacher.can_list.get(i);
                TextView tv = (TextView) ll_day.getChildAt(i + 1);
                // The day value is parsed to a date and shown in month-day form.
                tv.setText(StringFormatUtil.getMM__dd(StringFormatUtil.getDate(dayEntity.day)));
            }
            for (int i = 0; i < mTeacher.can_list.size(); i++) {
                TeacherDetailEntity.OTODetail dayEntity = mTeacher.can_list.get(i);
                RelativeLayout rl_m = (RelativeLayout) ll_m.getChildAt(i + 1);
                TextView tv_m = (TextView) rl_m.getChildAt(0);
                // A flag of 0 marks the slot as not bookable in grey, and 1 marks it bookable on
                // white. Any other value leaves the cell as it was.
                if (dayEntity.can_m == 0) {
                    tv_m.setText(getContext().getResources().getString(R.string.irreducible));
                    tv_m.setTextColor(getContext().getResources().getColor(R.color.color_gray_d3d3d3));
                    tv_m.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray_f3f3f3));
                } else if (dayEntity.can_m == 1) {
                    tv_m.setText(getContext().getString(R.string.reducible));
                    tv_m.setBackgroundColor(Color.WHITE);
                    tv_m.setTextColor(getContext().getResources().getColor(R.color.common_text_black_color));
                }
            }

            for (int i = 0; i < mTeacher.can_list.size(); i++) {
                TeacherDetailEntity.OTODetail dayEntity = mTeacher.can_list.get(i);
                RelativeLayout rl_a = (RelativeLayout) ll_a.getChildAt(i + 1);
                TextView tv_a = (TextView) rl_a.getChildAt(0);
                if (dayEntity.can_a == 0) {
                    tv_a.setText(getContext().getResources().getString(R.string.irreducible));
                    tv_a.setTextColor(getContext().getResources().getColor(R.color.color_gray_d3d3d3));
                    tv_a.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray_f3f3f3));
                } else if (dayEntity.can_a == 1) {
                    tv_a.setText(getContext().getResources().getString(R.string.reducible));
                    tv_a.setBackgroundColor(Color.WHITE);
                    tv_a.setTextColor(getContext().getResources().getColor(R.color.common_text_black_color));
                }
            }
            for (int i = 0; i < mTeacher.can_list.size(); i++) {
                TeacherDetailEntity.OTODetail dayEntity = mTeacher.can_list.get(i);
                RelativeLayout rl_n = (RelativeLayout) ll_n.getChildAt(i + 1);
                TextView tv_n = (TextView) rl_n.getChildAt(0);
                if (dayEntity.can_n == 0) {
                    tv_n.setText(getContext().getResources().getString(R.string.irreducible));
                    tv_n.setTextColor(getContext().getResources().getColor(R.color.color_gray_d3d3d3));
                    tv_n.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray_f3f3f3));
                } else if (dayEntity.can_n == 1) {
                    tv_n.setText(getContext().getResources().getString(R.string.reducible));
                    tv_n.setBackgroundColor(Color.WHITE);
                    tv_n.setTextColor(getContext().getResources().getColor(R.color.common_text_black_color));
                }
            }
        }

    }

    private void setData() {
        Context context = mTv_phase_sub.getContext();
        // The same phase_subject pattern is reused later for the school and education line.
        mTv_phase_sub.setText(context.getString(R.string.phase_subject, mTeacher.grade_name, mTeacher.subject_name));

        //教龄
        String teacherEduTime = LiveDateUtils.getTeacherEduTime(context, mTeacher.in_school_begin, mTeacher.in_school_end);
        mTv_school_time.setText(teacherEduTime);

        //学历 学校
        mTv_school_edu.setText(context.getString(R.string.phase_subject, mTeacher.school, LiveTextUtils.getEdu(context, mTeacher.education)));

        //教育经历
        if (!ListUtil.isEmpty(mTeacher.esp)) {
            for (EducationSpResult espr : mTeacher.esp) {
                View viewEdu = mInflater.inflate(R.layout.item_teacher_edu, null);
                TextView tv_time = (TextView) viewEdu.findViewById(R.id.tv_edu_time);
                TextView tv_title = (TextView) viewEdu.findViewById(R.id.tv_edu_name);
                String education_trajectory = LiveDateUtils.getTeacherEduTime(context, espr.begin, espr.end);
                tv_time.setText(education_trajectory);
                tv_title.setText(espr.desc);
                // Rows are added without clearing mLl_edu first, so calling setData twice would
                // duplicate them.
                mLl_edu.addView(viewEdu);
            }
        }

        //荣誉
        if (!ListUtil.isEmpty(mTeacher.rs)) {
            for (RewardResult rs : mTeacher.rs) {
                View viewHonor = mInflater.inflate(R.layout.item_teacher_honor, null);
                TextView tv_honor = (TextView) viewHonor.findViewById(R.id.tv_rs);
                tv_honor.setText(rs.desc);
                mLl_honor.addView(viewHonor);
            }
        }

        // The cover image is guessed from the video path by replacing its extension with ".png".
        if (!(StringFormatUtil.isStringEmpty(mTeacher.show_video))) {
            ll_show_video.setVisibility(View.VISIBLE);
            int mVideoCoverIndex = mTeacher.show_video.lastIndexOf(".");
            // Only a dot after the last slash counts as an extension. "v/intro.mp4" becomes
            // "v/intro". "v.d/intro" has its dot at 1, before the slash at 3, so the whole string
            // is kept before ".png" is added.
            if (mVideoCoverIndex <= mTeacher.show_video.lastIndexOf("/")) {
                mVideoCoverIndex = mTeacher.show_video.length();
            }
            String mVideoCover = mTeacher.show_video.substring(0, mVideoCoverIndex);
            FileCacheForImage.DisplayImage(mVideoCover + ".png", iv_video, new FileCacheForImage.Options());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_how_oto:
                ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                // Without a teacher the web page opens with no url, only the title.
                if (mTeacher != null) {
                    webIntentData.url = mTeacher.how_to_learn_url;
                }
                webIntentData.title = getString(R.string.how_to_one_to_one_teaching);
                WebViewActivity.webActivity(getActivity(), webIntentData);
                break;
            case R.id.tv_online_im:
                TelUtils.dialServiceTel(getActivity());
                break;
            case R.id.rl_video:
                Intent intent = new Intent(getActivity(),VideoPlayActivity.class);
                // Reads mTeacher directly, so this branch relies on the teacher argument having
                // been present.
                intent.putExtra("show_video",mTeacher.show_video);
                intent.putExtra("title",getString(R.string.str_audition_video));
                startActivity(intent);
                break;
        }
    }
}
