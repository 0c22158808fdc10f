/*
 * Shows a read-only preview of a manual attendance edit received in the "IntentData" extra, and
 * lets the user submit it. onCreate reads that data, inflates the layout, builds views and the
 * adapter in initLayout, then fills the summary and counts in initData; initData depends on what
 * initLayout creates, so the order matters. A radio group picks one of four student lists: absent,
 * leave, late or normal. Each change passes that list, with the shared showStudents list that
 * StudentAdapter reads, to RecyclerUtil.updateRecycler, and each row is labelled by the currently
 * checked button. The send button posts the data and, on a positive result, notifies the
 * statistics screen and closes both the edit screen and this preview.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditPreviewIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttRequestUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

/*手工考勤预览*/
public class ManualPreviewActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Placeholder avatar, used for rows with no image URL and as the fallback given to the image
     * download listener.
     */
    private Drawable mHead;
    private TextView mAttendanceName, mAttContent1, mAttContent2, mAttContent3, mAttContent4;
    private TextView mNumText1, mNumText2, mNumText3, mNumText4;
    private RadioGroup mRadioGroup;
    private TextView nodata;
    /**
     * Backing list for StudentAdapter; being final, the adapter and updateRecycler always work on
     * the same instance.
     */
    private final List<ManualStudent> showStudents = new ArrayList<>();
    private StudentAdapter mAdapter;
    /**
     * Set once in onCreate and non-null afterwards, because onCreate finishes the activity when
     * the extra is missing.
     */
    private AttendanceManualEditPreviewIntentData mPrevieData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrevieData = (AttendanceManualEditPreviewIntentData) getIntent().getSerializableExtra("IntentData");
        // Bail out before setContentView, so initLayout and initData never run against null data.
        if (mPrevieData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_manual_att_preview);
        initLayout();
        initData();
    }

    private void initData() {
        mAttendanceName.setText(mPrevieData.mAttName);
        // An empty or null report name falls back to a placeholder string instead of showing a
        // blank.
        String reportName = TextUtils.isEmpty(mPrevieData.mReportName) ? getString(R.string.str_single_nothing) : mPrevieData.mReportName;
        mAttContent1.setText(getString(R.string.att_name_c, reportName));
        String reportTime = MyDateUtils.formatDateTime1(mPrevieData.mReportDate);
        mAttContent2.setText(getString(R.string.att_time_c, reportTime));
        // The two name parts are joined with no separator.
        String place = mPrevieData.pName + mPrevieData.cName;
        // A class id of 0 is treated as dormitory attendance, so the place uses the dorm label;
        // any other id uses the class label.
        if (mPrevieData.mClassId == 0) {
            mAttContent3.setText(getString(R.string.att_dorm_c, place));
        } else {
            mAttContent3.setText(getString(R.string.att_class_c, place));
        }
        // The expected head count is the sum of the four list sizes, e.g. 2 absent + 1 leave + 0
        // late + 27 normal = 30. All four lists must be non-null.
        int total = mPrevieData.absent_list.size() + mPrevieData.leave_list.size() + mPrevieData.late_list.size() + mPrevieData.normal_list.size();
        String should_num = getString(R.string.att_manual_should_stu_count, total);
        mAttContent4.setText(should_num);
        // The absent list is shown first. It is the same list the banner_radio_1 branch of
        // onCheckedChanged shows.
        RecyclerUtil.updateRecycler(mAdapter, showStudents, mPrevieData.absent_list, nodata);
        mNumText1.setText(String.valueOf(mPrevieData.absent_list.size()));
        mNumText2.setText(String.valueOf(mPrevieData.leave_list.size()));
        mNumText3.setText(String.valueOf(mPrevieData.late_list.size()));
        mNumText4.setText(String.valueOf(mPrevieData.normal_list.size()));
    }

    private void initLayout() {
        mHead = getResources().getDrawable(R.drawable.default_head);
        mAttendanceName = (TextView) findViewById(R.id.attendance_type_name);
        mAttContent1 = (TextView) findViewById(R.id.summary_attendance_content_1);
        mAttContent2 = (TextView) findViewById(R.id.summary_attendance_content_2);
        mAttContent3 = (TextView) findViewById(R.id.summary_attendance_content_3);
        mAttContent4 = (TextView) findViewById(R.id.summary_attendance_content_4);
        mRadioGroup = (RadioGroup) findViewById(R.id.banner_radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        mNumText1 = (TextView) findViewById(R.id.banner_number_1);
        mNumText2 = (TextView) findViewById(R.id.banner_number_2);
        mNumText3 = (TextView) findViewById(R.id.banner_number_3);
        mNumText4 = (TextView) findViewById(R.id.banner_number_4);
        // Highlights the count for whichever button the layout starts checked. If none is checked,
        // the id is -1, no case matches and nothing is highlighted.
        updateNumSelected(mRadioGroup.getCheckedRadioButtonId());
        findViewById(R.id.manual_edit_send).setOnClickListener(mUnDoubleClickListener);
        nodata = (TextView) findViewById(R.id.attendance_nodata);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attendance_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // The adapter has a single view type, 0, since getItemViewType is not overridden, so this
        // pool limit applies to every row.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter = new StudentAdapter());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_manual_att);
    }

    /**
     * Keeps exactly one of the four count views selected, matching the checked button; an unknown
     * id leaves the current states as they are.
     */
    private void updateNumSelected(int id) {
        switch (id) {
            case R.id.banner_radio_1:
                mNumText1.setSelected(true);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_2:
                mNumText1.setSelected(false);
                mNumText2.setSelected(true);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_3:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(true);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_4:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(true);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        updateNumSelected(id);
        // Swaps the displayed list. Rebinding also refreshes each row's status label, because
        // onBindViewHolder reads the checked button.
        switch (id) {
            case R.id.banner_radio_1:
                RecyclerUtil.updateRecycler(mAdapter, showStudents, mPrevieData.absent_list, nodata);
                break;
            case R.id.banner_radio_2:
                RecyclerUtil.updateRecycler(mAdapter, showStudents, mPrevieData.leave_list, nodata);
                break;
            case R.id.banner_radio_3:
                RecyclerUtil.updateRecycler(mAdapter, showStudents, mPrevieData.late_list, nodata);
                break;
            case R.id.banner_radio_4:
                RecyclerUtil.updateRecycler(mAdapter, showStudents, mPrevieData.normal_list, nodata);
                break;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only the send button is handled here; clicks from any other view are ignored.
                switch (v.getId()) {
                    case R.id.manual_edit_send:
                        sendResult();
                        break;
                }
            }
        };
    }

    /**
     * The loader is hidden and the server message shown on every reply. Only a non-null, positive
     * count counts as success; otherwise the preview stays open so the user can send again.
     */
    private void sendResult() {
        showLoad();
        AttRequestUtils.editManualAtt(this, mPrevieData, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer num, String message) {
                dismissLoad();
                showMessage(message);
                if (num != null && num > 0) {
                    AttendanceManualStatisticsActivity.noticeStatisticsUpdate(ManualPreviewActivity.this);
                    // Closes the edit screen that led here as well, then this preview, so both
                    // leave the back stack together after a successful send.
                    ActivityListUtil.finishActivity(ManualPreviewActivity.this, AttendanceManualEditActivity.class);
                    finish();
                }
            }
        });
    }

    private class StudentAdapter extends RecyclerView.Adapter<StudentItem> {
        @Override
        public StudentItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StudentItem(LayoutInflater.from(ManualPreviewActivity.this).inflate(R.layout.view_attendance_manual_edit_preview_stu_item, parent, false));
        }

        @Override
        public void onBindViewHolder(StudentItem holder, int position) {
            // The row content comes from showStudents, which holds whichever list the radio group
            // last selected.
            ManualStudent student = showStudents.get(position);
            holder.name.setText(student.name);
            String img = student.img;
            // The image view's tag records the URL it last loaded. An empty URL clears the tag and
            // shows the default head, so a later URL on this recycled view still triggers a
            // download. The same URL skips a reload, and a new URL is tagged and then downloaded.
            if (TextUtils.isEmpty(img)) {
                holder.image.setTag(null);
                holder.image.setImageDrawable(mHead);
            } else if (!img.equals(holder.image.getTag())) {
                holder.image.setTag(img);
                FileCacheForImage.DownloadImage(img, holder.image, new FileCacheForImage.SimpleDownCaCheListener(mHead));
            }
            // The status label depends only on the checked button, not on the student, so every
            // row in the current list shows the same label.
            switch (mRadioGroup.getCheckedRadioButtonId()) {
                case R.id.banner_radio_1:
                    holder.number.setText(R.string.att_str_miss);
                    break;
                case R.id.banner_radio_2:
                    holder.number.setText(R.string.att_str_leave);
                    break;
                case R.id.banner_radio_3:
                    holder.number.setText(R.string.att_str_late);
                    break;
                case R.id.banner_radio_4:
                    holder.number.setText(R.string.att_str_normal);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return showStudents.size();
        }
    }

    /**
     * Caches the three row views; 'number' holds the status text, not a number.
     */
    private class StudentItem extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView number;

        StudentItem(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_iamge);
            name = (TextView) itemView.findViewById(R.id.item_name);
            number = (TextView) itemView.findViewById(R.id.item_number);
        }
    }
}
