/*
 * Shows a student's attendance evaluation: daily and dormitory counts of lateness, early leave and
 * leave, plus one row per course, within an optional date range. onCreate picks the student uid
 * from the intent extra or the logged-in identity, binds the views, then loads the data. Every
 * load goes through getAttAppraiseDetails, which redraws the header, the date fields, the counters
 * and both lists from the response. The date pickers only change the Date fields and their text;
 * nothing is reloaded until the search icon copies the shown dates into begin/end and runs the
 * request. Choosing a student in the child list replaces stu_uid and reloads with the current
 * begin/end.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.StudentInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AttAppraiseDetailEntity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraise;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.view.CircleImageView;

public class AttendanceEvaluationDetailsActivity extends BaseTitleActivity {

    private ImageView iv_select_student, iv_seach;
    private CircleImageView iv_Img;
    private TextView tv_student_name, tv_begin_time, tv_end_time, tv_daily_belate, tv_daily_leaveearly, tv_daily_leave, tv_dorm_belate, tv_dorm_leaveearly, tv_dorm_leave;
    private RecyclerView recycler_att, rv_select_child;
    /**
     * Picker state for the two dates; null means no date is chosen. They seed the pickers, drive
     * the order checks, and are overwritten by every response.
     */
    private Date begin_tempDate;
    private Date end_tempDate;
    /**
     * Student whose details are requested; set once in getData and replaced when a child row is
     * tapped.
     */
    private long stu_uid;
    /**
     * Strings sent with the request; both stay null until the search icon is pressed, so the first
     * load sends no range.
     */
    private String begin, end;
    /**
     * Both lists are replaced wholesale by each response; the adapters read these fields directly,
     * so a new adapter is set after each replacement.
     */
    private List<AttAppraiseDetailEntity.AttAppraiseCourse> course_list = new ArrayList<>();
    private AttEvaluationAdapter attEvaluationAdapter;
    private StudentAdapter studentAdapter;
    private List<StudentInfo> stu_list = new ArrayList<>();
    /**
     * Created on the first date click and then shared by the begin and end fields.
     */
    private SelectDateTime selectTimePop;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_att_evaluation_detail);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_evaluation_details);
        // getData must run before the first request, because the request sends stu_uid.
        getData();
        initView();
        getAttAppraiseDetails();
    }

    private void getData() {
        // A non-null extra that is not a StudentAppraiseInfoBean is cast to StudentAppraise, so
        // callers must pass one of these two types.
        Serializable serializableExtra = getIntent().getSerializableExtra("IntentData");
        if (serializableExtra != null) {
            if (serializableExtra instanceof StudentAppraiseInfoBean) {
                StudentAppraiseInfoBean studentAppraiseInfoBean = (StudentAppraiseInfoBean) serializableExtra;
                stu_uid = studentAppraiseInfoBean.stu_uid;
            } else {
                StudentAppraise studentAppraise = (StudentAppraise) serializableExtra;
                stu_uid = studentAppraise.uid;
            }
        } else {
            // With no extra, the uid_child of the logged-in identity is used.
            stu_uid = BaseData.getInstance(this).getIdentity().uid_child;
        }
    }

    private void initView() {
        iv_Img = (CircleImageView) findViewById(R.id.iv_Img);
        iv_select_student = (ImageView) findViewById(R.id.iv_select_student);
        iv_seach = (ImageView) findViewById(R.id.iv_seach);
        iv_seach.setOnClickListener(this);
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        tv_begin_time = (TextView) findViewById(R.id.tv_begin_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        recycler_att = (RecyclerView) findViewById(R.id.recycler_att);
        rv_select_child = (RecyclerView) findViewById(R.id.rv_select_child);
        tv_daily_belate = (TextView) findViewById(R.id.tv_daily_belate);
        tv_daily_leaveearly = (TextView) findViewById(R.id.tv_daily_leaveearly);
        tv_daily_leave = (TextView) findViewById(R.id.tv_daily_leave);
        tv_dorm_belate = (TextView) findViewById(R.id.tv_dorm_belate);
        tv_dorm_leaveearly = (TextView) findViewById(R.id.tv_dorm_leaveearly);
        tv_dorm_leave = (TextView) findViewById(R.id.tv_dorm_leave);
        recycler_att.setHasFixedSize(true);
        recycler_att.setLayoutManager(new LinearLayoutManager(this));
        recycler_att.setItemAnimator(new MDefaultItemAnimator());
        rv_select_child.setHasFixedSize(true);
        rv_select_child.setLayoutManager(new LinearLayoutManager(this));
        rv_select_child.setItemAnimator(new MDefaultItemAnimator());
        tv_begin_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        iv_select_student.setOnClickListener(this);
        iv_select_student.setVisibility(View.GONE);
        findViewById(R.id.close_page).setOnClickListener(this);
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_student:
                findViewById(R.id.layout_select_child).setVisibility(View.VISIBLE);
                break;
            case R.id.close_page:
                findViewById(R.id.layout_select_child).setVisibility(View.GONE);
                break;
            case R.id.tv_begin_time:
                // The picker instance is shared with the end-date case, so whichever field is
                // clicked first creates it.
                if (selectTimePop == null) {
                    selectTimePop = HostImpl.getHostInterface(this).getSelectDateTime(this);
                }
                // The begin date is not checked against the end date here; the search branch
                // catches a begin date after the end date.
                selectTimePop.SelectData(getTitleBar(), begin_tempDate, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date date) {
                        begin_tempDate = date;
                        tv_begin_time.setText(MyDateUtils.formatDate(begin_tempDate));
                    }
                });
                break;
            case R.id.tv_end_time:
                if (selectTimePop == null) {
                    selectTimePop = HostImpl.getHostInterface(this).getSelectDateTime(this);
                }
                selectTimePop.SelectData(getTitleBar(), end_tempDate, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date date) {
                        try {
                            // Rejects an end date before the begin date and keeps the old end
                            // date; with begin at 10:00 and 09:00 picked, the tip shows and
                            // end_tempDate is unchanged. With no begin date, any end date is
                            // accepted; equal times pass because the test is strict.
                            if (begin_tempDate != null) {
                                long default_close_time = begin_tempDate.getTime();
                                long select_close_time = date.getTime();
                                if (select_close_time < default_close_time) {
                                    showMessage(R.string.tips_select_correct_close_time);
                                    return;
                                }
                            }
                            end_tempDate = date;
                            tv_end_time.setText(MyDateUtils.formatDate(end_tempDate));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.iv_seach:
                // The request sends the displayed text, not the Date fields; a date not set (its
                // hint shown) is not sent. The Date fields are used for the order check below.
                begin = begin_tempDate == null ? null : tv_begin_time.getText().toString().trim();
                end = end_tempDate == null ? null : tv_end_time.getText().toString().trim();
                // Needed because the begin date can be moved past an already chosen end date
                // without any check; equal times pass and still reload.
                if (begin_tempDate != null && end_tempDate != null && end_tempDate.getTime() < begin_tempDate.getTime()) {
                    showMessage(R.string.tips_begin_date_limit);
                } else {
                    getAttAppraiseDetails();
                }
                break;
        }
    }

    /**
     * 考勤评价详情数据
     */
    private void getAttAppraiseDetails() {
        // The matching dismissLoad runs first in the callback, for both a null and a non-null
        // entity.
        showLoad();
        AttAppraiseDetailEntity.getAttAppraiseDetails(this, BaseData.getInstance(this).getIdentity().user_type, stu_uid, begin, end, new OnNetRequestListener<AttAppraiseDetailEntity>() {
            @Override
            public void onRequest(AttAppraiseDetailEntity entity, String errorMsg) {
                dismissLoad();
                // A null entity hides the data area and shows the empty placeholder; errorMsg is
                // not shown.
                if (entity == null) {
                    findViewById(R.id.yet_data).setVisibility(View.GONE);
                    findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                } else {
                    // When stu_list is empty, the avatar, the name and the child list keep their
                    // previous values.
                    if (entity.stu_list.size() != 0) {
                        // The loop keeps the last entry whose stu_uid matches; if none matches,
                        // this blank StudentInfo's thumbnail is passed to the image loader. The
                        // name comes from entity.stu_name, not from the matched entry.
                        StudentInfo studentInfo = new StudentInfo();
                        for (int i = 0; i < entity.stu_list.size(); i++) {
                            if (entity.stu_uid == entity.stu_list.get(i).stu_uid) {
                                studentInfo = entity.stu_list.get(i);
                            }
                        }
                        FileCacheForImage.DisplayImage(studentInfo.img_thumbnail, iv_Img,
                                new FileCacheForImage.Options(getResources().getDrawable(R.drawable.vote_head_defult)));
                        tv_student_name.setText(entity.stu_name);
                        stu_list = entity.stu_list;
                        studentAdapter = new StudentAdapter();
                        rv_select_child.setAdapter(studentAdapter);
                    }
                    // A blank date shows a hint and clears the Date value. A date that
                    // fails to parse is only logged, so both the Date field and the text keep
                    // their previous values.
                    if (TextUtils.isEmpty(entity.begin)) {
                        tv_begin_time.setText(R.string.hint_please_select_start_time);
                        begin_tempDate = null;
                    } else {
                        try {
                            begin_tempDate = MyDateUtils.parseDate(entity.begin);
                            tv_begin_time.setText(entity.begin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.isEmpty(entity.end)) {
                        tv_end_time.setText(R.string.tips_select_close_time);
                        end_tempDate = null;
                    } else {
                        try {
                            end_tempDate = MyDateUtils.parseDate(entity.end);
                            tv_end_time.setText(entity.end);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    tv_daily_belate.setText(getString(R.string.count_ci, entity.daily_late));
                    tv_daily_leaveearly.setText(getString(R.string.count_ci, entity.daily_early));
                    tv_daily_leave.setText(getString(R.string.count_ci, entity.daily_leave));
                    tv_dorm_belate.setText(getString(R.string.count_ci, entity.room_late));
                    tv_dorm_leaveearly.setText(getString(R.string.count_ci, entity.room_early));
                    tv_dorm_leave.setText(getString(R.string.count_ci, entity.room_leave));
                    // With an empty course list the section is hidden, and the previous
                    // course_list and adapter stay in place behind it.
                    if (entity.course_list.size() != 0) {
                        findViewById(R.id.layout_attList).setVisibility(View.VISIBLE);
                        course_list = entity.course_list;
                        attEvaluationAdapter = new AttEvaluationAdapter();
                        recycler_att.setAdapter(attEvaluationAdapter);
                    } else {
                        findViewById(R.id.layout_attList).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public class StudentViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView pic_head;
        /**
         * Set by setContent. The click listener reads it at click time, so a recycled holder acts
         * on the student it was last bound to.
         */
        StudentInfo entityStudent;//当前item的student数据

        StudentViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.child_name);
            pic_head = (ImageView) itemView.findViewById(R.id.child_head);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.layout_select_child).setVisibility(View.GONE);
                    // The reload keeps the begin/end strings from the last search.
                    stu_uid = entityStudent.stu_uid;
                    getAttAppraiseDetails();
                }
            });
        }

        /**
         * Called on every bind; it replaces the student, the name and the avatar of the reused
         * row.
         */
        public void setContent(StudentInfo student) {
            this.entityStudent = student;
            name.setText(student.stu_name);
            FileCacheForImage.DisplayImage(student.img_thumbnail, pic_head,
                    new FileCacheForImage.Options(getResources().getDrawable(R.drawable.vote_head_defult)));
        }
    }

    private class StudentAdapter extends RecyclerView.Adapter<StudentViewHolder> {

        @Override
        public int getItemCount() {
            return stu_list.size();
        }

        @Override
        public void onBindViewHolder(final StudentViewHolder holder, int position) {
            holder.setContent(stu_list.get(position));
        }

        @Override
        public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The cast requires the root of this item layout to be a RelativeLayout.
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_base_subject_pop, parent, false);
            return new StudentViewHolder(layout);
        }
    }

    /**
     * 考勤评价详情适配器
     */
    private class AttEvaluationAdapter extends RecyclerView.Adapter<AttEvaluationViewHolder> {

        @Override
        public int getItemCount() {
            return course_list.size();
        }

        /**
         * A non-empty payload list rebinds nothing; only a plain bind calls the full setContent.
         */
        @Override
        public void onBindViewHolder(AttEvaluationViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(AttEvaluationViewHolder holder, final int position) {
            holder.setContent(course_list.get(position));
        }

        @Override
        public AttEvaluationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The cast requires the root of this row layout to be a LinearLayout.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_attendance_evaluation_details_listitem, parent, false);
            return new AttEvaluationViewHolder(layout);
        }
    }

    public class AttEvaluationViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_subject, tv_alreadyclass, tv_total_hours, tv_be_late, tv_leave;
        private ImageView att_type;

        public AttEvaluationViewHolder(View itemView) {
            super(itemView);
            tv_subject = (TextView) itemView.findViewById(R.id.tv_subject);
            tv_alreadyclass = (TextView) itemView.findViewById(R.id.tv_alreadyclass);
            tv_total_hours = (TextView) itemView.findViewById(R.id.tv_total_hours);
            tv_be_late = (TextView) itemView.findViewById(R.id.tv_be_late);
            tv_leave = (TextView) itemView.findViewById(R.id.tv_leave);
            att_type = (ImageView) itemView.findViewById(R.id.att_type);
        }

        public void setContent(AttAppraiseDetailEntity.AttAppraiseCourse appraiseCourse) {
            tv_subject.setText(appraiseCourse.name);
            tv_alreadyclass.setText(String.valueOf(appraiseCourse.have_done));
            // Done and total are shown side by side; have_done 12 and all 20 give "12" and "/20".
            tv_total_hours.setText(String.format(Locale.getDefault(), "/%d", appraiseCourse.all));
            tv_be_late.setText(getString(R.string.count_ci, appraiseCourse.late));
            tv_leave.setText(getString(R.string.count_ci, appraiseCourse.leave));
            // course_enum 0 selects the changgui image; any other value selects zouban.
            if (appraiseCourse.course_enum == 0) {
                att_type.setImageResource(R.drawable.changgui);
            } else {
                att_type.setImageResource(R.drawable.zouban);
            }
        }
    }


}
