/*
 * Shows one classroom's attendance detail. The classroom picked on the previous screen arrives as
 * a serialized extra, and each time the screen resumes the detail is fetched again. The result is
 * drawn as a header plus four status tabs (absent, late, leave, normal), whose badges are the
 * sizes of the matching lists. The checked tab decides which list is copied into itemDatas, the
 * one list the adapter reads. Each row opens a per-student attendance screen, a remark editor
 * whose result is written back into itemDatas by position, or an attendance dialog, and mEntity
 * stays null until the first successful load.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingWritMassageActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMovingIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveNewAttendanceDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckDetailEntiy;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.SlantedTextView;

/**
 * Implements the radio group listener itself, so tab switches by the user and the replay after
 * each load both go through onCheckedChanged.
 */
public class ClassroomDetailActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {

    private TextView mTv_course_time;
    private SlantedTextView mIv_label;
    private TextView mTv_subject;
    private TextView mTv_teacher;
    private TextView mTv_sign_in;
    private View mData_layout;
    private TextView mBanner_radio_absent;
    private TextView mBanner_radio_late;
    private TextView mBanner_radio_leave;
    private TextView mBanner_radio_normal;
    private RadioButton rb_leave;
    private RadioButton rb_absent;
    private RadioButton rb_late;
    private RadioButton rb_normal;
    /**
     * Latest successfully loaded detail; null until the first load succeeds, and kept unchanged
     * when a later load fails.
     */
    private ClassCheckDetailEntiy mEntity;
    private TextView mClasscheck_attendance_count;
    private TextView mClasscheck_attendance_time;
    /**
     * Request built by the previous screen; it drives the network call, the fallback title and the
     * date passed on row clicks.
     */
    private ClassCheckHomepageEntity requestEntity;
    private ClassroomDeatailAdapter mAdapter;
    private TextView mClasscheck_detail_nodata;
    /**
     * Backing list of the adapter; notifyData refills it in place rather than replacing it, so the
     * adapter keeps reading the same object.
     */
    private List<AttMoveStudent> itemDatas;
    /**
     * Request code for the remark editor; the note button starts that activity with the same value
     * written as a literal, so both must change together.
     */
    private static final int EDIT_REMARK = 0xAAA1;
    /**
     * Adapter position of the row whose note button was tapped last, used to find that row when
     * the edited remark comes back.
     */
    private int editPosition;
    /**
     * Created on the first dialog request and reused afterwards, so it keeps the select_type of
     * the detail loaded at that moment.
     */
    private AttMoveNewAttendanceDialog attDialog;

    /**
     * Uses the classroom name from the incoming request when it is non-empty, otherwise a generic
     * title; setData later overwrites it with the loaded title.
     */
    @Override
    public void initTitle() {
        setDefaultBack();
        if (requestEntity != null && !TextUtils.isEmpty(requestEntity.classroom_name)) {
            setTitleMiddle(requestEntity.classroom_name);
        } else {
            setTitleMiddle(R.string.classroom_detail);
        }
    }

    /**
     * The request is read before the layout and views are set up. itemDatas is created before the
     * list is first laid out, because getItemCount dereferences it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_classcheck_detail);
        initView();
        itemDatas = new ArrayList<>();
    }

    private void getIntentData() {
        requestEntity = (ClassCheckHomepageEntity) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * Reloading on every resume refreshes the lists after returning from the student, remark or
     * search screens. The fresh lists replace any remark patched into itemDatas by
     * onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * On failure the error is shown together with the empty-data view, and mEntity and the current
     * list are left as they were. On success the header is filled and the checked tab is replayed
     * with a null group, which onCheckedChanged never reads.
     */
    private void initData() {
        showLoad();
        ClassCheckDetailEntiy.getClassCheckDetail(this, requestEntity, new OnNetRequestListener<ClassCheckDetailEntiy>() {
            @Override
            public void onRequest(ClassCheckDetailEntiy ClassCheckDetailEntiy, String errMeg) {
                dismissLoad();
                mData_layout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(errMeg)) {
                    showMessage(errMeg);
                    mClasscheck_detail_nodata.setVisibility(View.VISIBLE);
                    return;
                }
                mEntity = ClassCheckDetailEntiy;
                setData(ClassCheckDetailEntiy);
                // The list of the checked tab is shown and the tab colors are set to match it. The
                // absent tab is used when no other tab is checked.
                int checkedId = rb_late.isChecked() ? R.id.banner_radio_late
                        : rb_leave.isChecked() ? R.id.banner_radio_leave
                        : rb_normal.isChecked() ? R.id.banner_radio_normal
                        : R.id.banner_radio_absent;
                onCheckedChanged(null, checkedId);
            }
        });
    }

    /**
     * select_type 1 selects the slanted label and shows the normal text, while any other value
     * shows the move-class text; sign_type 1 marks the sign-in view selected. The four badges show
     * list sizes, so all four lists must be non-null; for example, three absent students show "3".
     */
    private void setData(ClassCheckDetailEntiy entity) {
        mTv_course_time.setText(entity.att_name);
        setTitleMiddle(entity.title);
        if (entity.select_type == 1) {
            mIv_label.setSelected(true);
            mIv_label.setText(R.string.str_normal);
        } else {
            mIv_label.setSelected(false);
            mIv_label.setText(R.string.str_move_class);
        }
        mTv_subject.setText(getResources().getString(R.string.subject_name, entity.subject_name));
        mTv_teacher.setText(getResources().getString(R.string.teacher_name, entity.teacher_name));
        if (entity.sign_type == 1) {
            mTv_sign_in.setText(R.string.str_has_sign_in);
            mTv_sign_in.setSelected(true);
        } else {
            mTv_sign_in.setText(R.string.str_sign_in_not);
            mTv_sign_in.setSelected(false);
        }
        mClasscheck_attendance_time.setText(getResources().getString(R.string.att_date_c, entity.att_time));
        mClasscheck_attendance_count.setText(getResources().getString(R.string.att_should_person_count_c, entity.should_count));
        mBanner_radio_absent.setText(String.valueOf(entity.absent_list.size()));
        mBanner_radio_late.setText(String.valueOf(entity.late_list.size()));
        mBanner_radio_leave.setText(String.valueOf(entity.leave_list.size()));
        mBanner_radio_normal.setText(String.valueOf(entity.normal_list.size()));
        //默认选择缺勤状态，设置选中的文字颜色为全白
        rb_absent.setTextColor(Color.WHITE);
        mBanner_radio_absent.setTextColor(Color.WHITE);
    }

    /**
     * Finds every view once and wires the search label to the click listener inherited from the
     * base class.
     */
    private void initView() {
        TextView searchLabel = (TextView) findViewById(R.id.search_text_label);
        mTv_course_time = (TextView) findViewById(R.id.tv_course_time);
        mIv_label = (SlantedTextView) findViewById(R.id.iv_label);
        mTv_subject = (TextView) findViewById(R.id.tv_subject);
        mTv_teacher = (TextView) findViewById(R.id.tv_teacher);
        mTv_sign_in = (TextView) findViewById(R.id.tv_sign_in);

        mData_layout = findViewById(R.id.data_layout);
        mBanner_radio_absent = (TextView) findViewById(R.id.banner_number_absent);
        mBanner_radio_late = (TextView) findViewById(R.id.banner_number_late);
        mBanner_radio_leave = (TextView) findViewById(R.id.banner_number_leave);
        mBanner_radio_normal = (TextView) findViewById(R.id.banner_number_normal);
        rb_leave = (RadioButton) findViewById(R.id.banner_radio_leave);
        rb_absent = (RadioButton) findViewById(R.id.banner_radio_absent);
        rb_late = (RadioButton) findViewById(R.id.banner_radio_late);
        rb_normal = (RadioButton) findViewById(R.id.banner_radio_normal);
        mClasscheck_attendance_count = (TextView) findViewById(R.id.classcheck_attendance_count);
        mClasscheck_attendance_time = (TextView) findViewById(R.id.classcheck_attendance_time);
        mClasscheck_detail_nodata = (TextView) findViewById(R.id.classcheck_detail_nodata);
        RecyclerView mClasscheck_detail_recycle = (RecyclerView) findViewById(R.id.classcheck_detail_recycle);

        RadioGroup banner_radio_group = (RadioGroup) findViewById(R.id.banner_radio_group);
        banner_radio_group.setOnCheckedChangeListener(this);
        searchLabel.setOnClickListener(mUnDoubleClickListener);

        //初始化列表
        mClasscheck_detail_recycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mClasscheck_detail_recycle.setHasFixedSize(true);
        // The adapter is attached before any data exists and shows nothing until notifyData fills
        // itemDatas.
        mAdapter = new ClassroomDeatailAdapter();
        mClasscheck_detail_recycle.setAdapter(mAdapter);
    }

    /**
     * Each branch paints the chosen tab's button and badge white and the other six views in the
     * shared label color, then shows that tab's list. For example, checking late whitens rb_late
     * and its badge and shows mEntity.late_list. Before the first successful load only the colors
     * change, and an id outside the four tabs has no effect.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.banner_radio_normal:
                //设置切换后的颜色为全白，其他状态的文字颜色重置
                mBanner_radio_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_normal.setTextColor(Color.WHITE);
                mBanner_radio_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_normal.setTextColor(Color.WHITE);
                rb_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));

                if (mEntity != null) {
                    notifyData(mEntity.normal_list);
                }
                break;
            case R.id.banner_radio_leave:
                //设置切换后的颜色为全白，其他状态的文字颜色重置
                mBanner_radio_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_leave.setTextColor(Color.WHITE);
                mBanner_radio_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_leave.setTextColor(Color.WHITE);
                rb_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));

                if (mEntity != null) {
                    notifyData(mEntity.leave_list);
                }
                break;
            case R.id.banner_radio_late:
                //设置切换后的颜色为全白，其他状态的文字颜色重置
                mBanner_radio_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_late.setTextColor(Color.WHITE);
                rb_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_late.setTextColor(Color.WHITE);

                if (mEntity != null) {
                    notifyData(mEntity.late_list);
                }
                break;
            case R.id.banner_radio_absent:
                //设置切换后的颜色为全白，其他状态的文字颜色重置
                mBanner_radio_absent.setTextColor(Color.WHITE);
                mBanner_radio_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_absent.setTextColor(Color.WHITE);
                rb_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));

                if (mEntity != null) {
                    notifyData(mEntity.absent_list);
                }
                break;
        }

    }

    /**
     * Copies the chosen list into itemDatas instead of handing it to the adapter, so rows index
     * the copy. An empty list leaves zero rows, and the next getItemCount call shows the
     * empty-data view.
     */
    private void notifyData(List<AttMoveStudent> list) {
        itemDatas.clear();
        itemDatas.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Search is ignored until a detail has loaded, because the argument passed on depends on its
     * select_type: 9 for select_type 1, otherwise 4.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.search_text_label:
                        if (mEntity == null) {
                            return;
                        }
                        Intent intent = new Intent(ClassroomDetailActivity.this, ClassroomStudentSearchActivity.class);
                        intent.putExtra("IntentData", mEntity.select_type == 1 ? new AttendanceBaseIntentData(9) : new AttendanceBaseIntentData(4));
                        startActivity(intent);
                }
            }
        };
    }

    /**
     * A null student opens nothing. The first call creates the dialog with the current
     * select_type, and later calls only pass the student's own list to the existing dialog.
     */
    private void showAttDialog(AttMoveStudent student) {
        if (student == null) return;
        if (attDialog == null) {
            attDialog = new AttMoveNewAttendanceDialog(this, mEntity.select_type);
        }
        attDialog.showDialog(student.list);
    }

    /**
     * Only an OK result with data for the remark request is handled. The returned remark is
     * written into the row saved in editPosition and the list is redrawn, with no network call
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case EDIT_REMARK:
                    AttMovingIntentData intentData = (AttMovingIntentData) data.getSerializableExtra("IntentData");
                    itemDatas.get(editPosition).remark = intentData.getRemark();
                    //刷新适配器
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Reads itemDatas and mEntity from the activity. Rows are bound only after notifyData has
     * filled itemDatas, which happens only when mEntity is non-null.
     */
    public class ClassroomDeatailAdapter extends RecyclerView.Adapter<ClassroomDetailViewHolder> {

        @Override
        public ClassroomDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClassroomDetailViewHolder(LayoutInflater.from(ClassroomDetailActivity.this).inflate(R.layout.item_classroom_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(final ClassroomDetailViewHolder holder, final int position) {
            final AttMoveStudent attMoveStudent = itemDatas.get(position);
            if (mEntity.select_type == 1) {
                holder.mTv_student_class.setVisibility(View.GONE);
                if (TextUtils.isEmpty(attMoveStudent.remark)) {
                    holder.mTv_student_name.setText(attMoveStudent.name);
                    holder.mTv_remark.setVisibility(View.GONE);
                } else {
                    holder.mTv_remark.setVisibility(View.VISIBLE);
                    holder.mTv_remark.setText(attMoveStudent.remark);
                    holder.mTv_student_name.setText(attMoveStudent.name);
                }
            } else {
                holder.mTv_student_class.setVisibility(View.VISIBLE);
                holder.mTv_student_name.setText(attMoveStudent.name);
                holder.mTv_remark.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(attMoveStudent.remark)) {
                    holder.mTv_remark.setVisibility(View.GONE);
                } else {
                    holder.mTv_remark.setText(attMoveStudent.remark);
                }
                holder.mTv_student_class.setText(attMoveStudent.class_names);
            }

            //item点击
            holder.mRl_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassroomDetailActivity.this, MovingAttendanceParentAdminActivity.class);
                    AttendacneStuIntentData mIntentData = mEntity.select_type == 1 ? new AttendacneStuIntentData(9) : new AttendacneStuIntentData(4);
                    intent.putExtra("student_name", attMoveStudent.name);
                    intent.putExtra("IntentData", mIntentData);
                    intent.putExtra("student_ids", attMoveStudent.student_uid);
                    MovingSelectDate movingSelectDate = new MovingSelectDate();
                    movingSelectDate.mDate = requestEntity.mDate;
                    intent.putExtra("Move", movingSelectDate);
                    startActivity(intent);
                }
            });
            //记事本
            holder.mIv_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editPosition = position;
                    Intent intent = new Intent(ClassroomDetailActivity.this, MovingWritMassageActivity.class);
                    intent.putExtra("IntentData", mEntity.select_type == 1 ? new AttMovingIntentData(9, attMoveStudent.id, attMoveStudent.remark) :
                            new AttMovingIntentData(4, attMoveStudent.id, attMoveStudent.remark));
                    startActivityForResult(intent, 0xAAA1);
                }
            });
            //btn打卡考勤按钮弹出弹窗
            holder.mIv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttDialog(attMoveStudent);
                }
            });

        }

        /**
         * Besides returning the size, each call shows or hides the empty-data view, so that view
         * follows the list whenever RecyclerView asks for the count.
         */
        @Override
        public int getItemCount() {
            if (ListUtil.isEmpty(itemDatas)) {
                mClasscheck_detail_nodata.setVisibility(View.VISIBLE);
            } else {
                mClasscheck_detail_nodata.setVisibility(View.GONE);
            }
            return itemDatas.size();
        }
    }

    /**
     * Looks up the row's child views once per holder, so binding does not search the layout again.
     */
    class ClassroomDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView mTv_student_name;
        private ImageView mIv_note;
        private ImageView mIv_call;
        private TextView mTv_student_class;
        private TextView mTv_remark;
        private RelativeLayout mRl_name;

        ClassroomDetailViewHolder(View view) {
            super(view);
            mTv_student_name = (TextView) view.findViewById(R.id.tv_student_name);
            mIv_note = (ImageView) view.findViewById(R.id.iv_note);
            mIv_call = (ImageView) view.findViewById(R.id.iv_call);
            mTv_student_class = (TextView) view.findViewById(R.id.tv_student_class);
            mTv_remark = (TextView) view.findViewById(R.id.tv_remark);
            mRl_name = (RelativeLayout) view.findViewById(R.id.rl_name);
        }
    }
}
