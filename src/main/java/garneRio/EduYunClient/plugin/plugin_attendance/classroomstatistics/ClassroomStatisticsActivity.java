/*
 * Shows a paged, two-column list of classroom attendance records under a summary header. Each
 * request goes through ClassCheckHomepageResult.getClassCheckHomeResult, and the reply comes back
 * in onRequestObject2 with the requested order_id as its tag. An order_id of 0 means a refresh: it
 * replaces the list and fills the header. Any other value appends the page that follows the last
 * loaded item's order_id. The shared request entity carries the current filter: it is refilled
 * with the user's identity before each call, handed to the filter and search screens, and replaced
 * by the filter screen's result.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageResult;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener2;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.RecyclerViewHeader;
import garneRio.EduYunClient.view.SlantedTextView;

public class ClassroomStatisticsActivity extends BaseTitleActivity
        implements OnRequestObjectListener2<ClassCheckHomepageResult> {
    private XRefreshView mXf_classroom;
    private View mRl_no_exam;
    private ClassroomStatisticsAdapter mAdapter;
    /**
     * Backs the adapter and is mutated in place, never reassigned, so the adapter and RecyclerUtil
     * always work on the same instance.
     */
    public final List<ClassCheckHomepageResult.ClassCheckHomepage> mPageList = new ArrayList<>();
    /**
     * Request code for the filter screen; onActivityResult only accepts results carrying this
     * code.
     */
    private static final int REQUEST_FILTEER = 43937;
    /**
     * Current query criteria; null until the first updateClassHomePages call, then reused so
     * filter fields survive refreshes and paging.
     */
    private ClassCheckHomepageEntity request;
    private View mStatisticsLayout;
    private TextView mTv_course_time, mTv_attent_date, mTv_class_room_num;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.classroom_used_statistics);
        setTitleRight(R.string.str_screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_statistics);
        initView();
        showLoad();
        // The first load uses order_id 0, so it takes the refresh path and also fills the summary
        // header.
        updateClassHomePages(0);
    }


    /**
     * order_id 0 asks for the first page; a nonzero value is the last loaded item's order_id, used
     * as the paging cursor. Only uid, school_id, class_id and user_type are overwritten here, so
     * every other field set by the filter screen is kept.
     */
    private void updateClassHomePages(long order_id) {
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        if (request == null) request = new ClassCheckHomepageEntity();
        request.uid = BaseData.getInstance(this).uid;
        request.school_id = identity.school_id;
        request.class_id = identity.class_id;
        request.user_type = identity.user_type;
        // The order_id goes along with the request and comes back as the tag of onRequestObject2,
        // which uses it to tell a refresh from a load-more.
        ClassCheckHomepageResult.getClassCheckHomeResult(this,request,order_id,this);
    }

    @Override
    public void onRequestObject2(ClassCheckHomepageResult result, String msg, Object tag) {
        dismissLoad();
        long order_id = (long) tag;
        // Only a refresh started the pull-to-refresh animation; a load-more footer is stopped on
        // the paths below.
        if (order_id == 0) {
            mXf_classroom.stopRefresh();
        }
        // A null result means the request failed; msg holds the reason, and the list is left as it
        // was.
        if (result == null) {
            mXf_classroom.stopLoadMore();
            showMessage(msg);
            return;
        }
        // res 0 is a server-side failure with a reason. On a refresh the list is emptied (null
        // data) and loadCompleted(true) turns off load-more. On a load-more only the footer is
        // stopped.
        if (result.res == 0) {//返回0状态
            showMessage(result.reason);
            if (order_id == 0) {//刷新时
                mXf_classroom.loadCompleted(true);
                RecyclerUtil.updateRecycler(mAdapter, mPageList, null, mRl_no_exam);
            } else {
                mXf_classroom.stopLoadMore();
            }
            return;
        }
        int size = result.list.size();//列表数量
        // Pages hold up to 20 items: a full page of 20 keeps load-more enabled, while a page of 13
        // gives loadCompleted(true) and stops further paging.
        mXf_classroom.loadCompleted(size < 20);//本次无更多数据，就停止加载更多功能
        if (order_id == 0) {//刷新
            // The summary header is shown and updated only on refresh, since it describes the
            // whole query rather than one page.
            mStatisticsLayout.setVisibility(View.VISIBLE);
            mTv_course_time.setText(result.att_name); //第1节
            mTv_attent_date.setText(getResources().getString(R.string.att_date_c, result.att_time)); //考勤日期
            mTv_class_room_num.setText(getResources().getString(R.string.classroom_att, result.should_count)); //教室使用率（考勤班级数/应考勤班级数）：0/10
            RecyclerUtil.updateRecycler(mAdapter, mPageList, result.list, mRl_no_exam);
        } else {
            // The old item count is taken before addAll so the inserted range starts at the
            // previous end. With 20 items plus 20 new ones, positions 20 to 39 are inserted.
            if (size > 0) {
                int position = mAdapter.getItemCount();
                mPageList.addAll(result.list);
                mAdapter.notifyItemRangeInserted(position, size);
            }
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // The filter screen gets the current request; its edited copy comes back in
        // onActivityResult.
        Intent intent = new Intent(this, ClassroomSelectActivity.class);
        intent.putExtra("IntentData", request);
        startActivityForResult(intent, REQUEST_FILTEER);
    }

    /**
     * Keeps the bound record in page so the click listener set once in the constructor always
     * opens whatever the holder currently shows.
     */
    class ClassroomStatisticsViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_classroom;
        private TextView mTv_item_course_time;
        private TextView mTv_item_course_name;
        private TextView mTv_item_course_teacher;
        private TextView mTv_item_student_att;
        private TextView mTv_item_abnormal;
        private SlantedTextView mLabel;
        private ClassCheckHomepageResult.ClassCheckHomepage page;

        ClassroomStatisticsViewHolder(View view) {
            super(view);
            mTv_classroom = view.findViewById(R.id.tv_classroom);
            mTv_item_course_time = view.findViewById(R.id.tv_item_course_time);
            mTv_item_course_name = view.findViewById(R.id.tv_item_course_name);
            mTv_item_course_teacher = view.findViewById(R.id.tv_item_course_teacher);
            mTv_item_student_att = view.findViewById(R.id.tv_item_student_att);
            mTv_item_abnormal = view.findViewById(R.id.tv_item_abnormal);
            mLabel = view.findViewById(R.id.sl_label);
            view.findViewById(R.id.rfl_layout).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // page is null until setContent has run once, so a click before binding does
                    // nothing.
                    if (page != null) {
                        startIntent(page);
                    }
                }
            });
        }

        void setContent(ClassCheckHomepageResult.ClassCheckHomepage user) {
            page = user;
            mTv_classroom.setText(getResources().getString(R.string.classroom_name, user.classroom_name));
            // Both branches set the drawable explicitly because holders are recycled; without the
            // clear, an adjusted room's icon would stay on a later row.
            if (user.is_adjust == 0) {
                mTv_classroom.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                mTv_classroom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lab_adjust, 0, 0, 0);
            }
            mTv_item_course_time.setText(user.att_name); //第1节
            mTv_item_course_name.setText(user.subject_name); //课程名称:语文
            mTv_item_course_teacher.setText(getResources().getString(R.string.teacher_name, user.teacher_name)); //任课老师
            mTv_item_student_att.setText(getResources().getString(R.string.classroom_student_actual_count, user.actual_count)); //考勤人数：30/50
            // A count of zero or below shows nothing; the text is cleared rather than skipped so a
            // recycled row does not keep the old count.
            if (user.exception_count <= 0) {
                mTv_item_abnormal.setText(null);
            } else {
                mTv_item_abnormal.setText(getResources().getString(R.string.classroom_student_abnormal, user.exception_count)); //异常人数：0
            }
            // select_type 1 shows the selected "normal" label; any other value shows the
            // move-class label.
            if (user.select_type == 1) {
                mLabel.setSelected(true);
                mLabel.setText(R.string.str_normal);
            } else {
                mLabel.setSelected(false);
                mLabel.setText(R.string.str_move_class);
            }
            // The teacher line's selected state follows sign_type, where 1 means selected.
            mTv_item_course_teacher.setSelected(user.sign_type == 1);

        }
    }

    private void initView() {
        mXf_classroom = findViewById(R.id.xf_classroom);
        RecyclerView recyclerView = findViewById(R.id.rec_classroom);
        // XRefreshView needs the RecyclerView as its nested scroll child to detect pull and
        // load-more gestures.
        mXf_classroom.setNestedScrollView(recyclerView);
        mRl_no_exam = findViewById(R.id.rl_classroom_no_data);
        mXf_classroom.setPullLoadEnable(true);
        mXf_classroom.setPullRefreshEnable(true);
        // The pinned time, header and footer come from the host so refresh views look the same
        // across screens.
        mXf_classroom.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        mXf_classroom.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        mXf_classroom.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        mXf_classroom.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                updateClassHomePages(0);
            }

            @Override
            public void onLoadMore() {
                // The last item's order_id is the cursor for the next page. If the list is empty
                // the cursor stays 0, so the reply takes the refresh path instead.
                int count = mPageList.size();
                long oid = 0;
                if (count > 0) {
                    oid = mPageList.get(count - 1).order_id;
                }
                updateClassHomePages(oid);
            }
        });
        mAdapter = new ClassroomStatisticsAdapter();
        // Two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        RecyclerViewHeader header = findViewById(R.id.rec_classroom_header);
        // The header view is attached to the list so it scrolls with it.
        header.attachTo(recyclerView);
        findViewById(R.id.classroom_search).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(ClassroomStatisticsActivity.this, ClassroomStatisticsSearchActivity.class);
                // The search screen receives the same request so its teacher search uses the
                // current filter.
                intent.putExtra("IntentData",request);
                startActivity(intent);
            }
        });

        mStatisticsLayout = findViewById(R.id.classroom_statistics_layout);
        mTv_course_time = findViewById(R.id.tv_course_time);
        mTv_attent_date = findViewById(R.id.tv_attent_date);
        mTv_class_room_num = findViewById(R.id.tv_class_room_num);
    }

    /**
     * Builds a new entity instead of passing request, so changes made for the detail query stay
     * out of the list's filter. mDate is copied only when set; otherwise the new entity's default
     * stays.
     */
    private void startIntent(ClassCheckHomepageResult.ClassCheckHomepage page) {
        Intent intent = new Intent(this, ClassroomDetailActivity.class);
        ClassCheckHomepageEntity entity = new ClassCheckHomepageEntity();
        entity.uid = request.uid;
        entity.school_id = request.school_id;
        entity.class_id = request.class_id;
        entity.teacher_uid = page.teacher_uid;
        entity.date = page.date;
        if (request.mDate != null){
            entity.mDate = request.mDate;
        }
        entity.class_hour = page.class_hour;
        entity.classroom_name = page.classroom_name;
        intent.putExtra("IntentData", entity);
        startActivity(intent);
    }


    /**
     * Reads mPageList directly; every change to that list must be followed by a notify call or
     * RecyclerUtil.
     */
    private class ClassroomStatisticsAdapter extends RecyclerView.Adapter<ClassroomStatisticsViewHolder> {

        @Override
        public ClassroomStatisticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClassroomStatisticsViewHolder(LayoutInflater.from(ClassroomStatisticsActivity.this).inflate(R.layout.item_classroom_statisic_info, parent, false));
        }

        @Override
        public void onBindViewHolder(ClassroomStatisticsViewHolder holder, int position) {
            holder.setContent(mPageList.get(position));
        }

        @Override
        public int getItemCount() {
            return mPageList.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results replace request. The list is reloaded from order_id 0 only when
        // the returned entity has isQuery set; otherwise the new criteria wait for the next
        // refresh.
        if (requestCode == REQUEST_FILTEER && resultCode == RESULT_OK && data != null) {
            request = (ClassCheckHomepageEntity) data.getSerializableExtra("IntentData");
            if (request.isQuery) {
                updateClassHomePages(0);
            }
        }
    }
}
