/*
 * Shows the score statistics of one exam, taken from the ExamTeacherHomepageEntity passed under
 * "IntentData", and lets the teacher drill down or share them. onCreate binds the views and then
 * requests the statistics by exam id. The reply fills the summary card and is kept in mEntity,
 * which both the details click and the share button need. When the statistics report more than one
 * class, the details click fetches a class list into examList, and the RecyclerView replaces the
 * summary card until the title back button swaps them again. Otherwise, or from a list row, the
 * details open in StatusticalGradePicActivity with an exam id, a request URL and a class id.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherMutiClassEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherMutiInfoEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherStatisticsEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.RoundFrameLayout;

/***
 * 统计成绩
 */
public class StatisticalGradeActivity extends BaseTitleActivity {

    /**
     * 成绩id  exam_id
     */
    public static final String EXAM_ID = "exam_id";
    /**
     * Set only by a successful statistics reply; while it is null, the details click and
     * summary-card sharing do nothing.
     */
    public ExamTeacherStatisticsEntity mEntity;//成绩实体类的一些相关数据
    /**
     * Built on the first share tap and reused for later taps.
     */
    public ShareUtil uMmanager;
    /**
     * Set by the multi-class reply; it supplies the share text while the class list is showing.
     */
    public ExamTeacherMutiInfoEntity mEntityInfo;
    /**
     * Backs MutiClassAdapter. It is created in initData and cleared and refilled in place on each
     * multi-class reply.
     */
    private List<ExamTeacherMutiClassEntity> examList;//多班列表
    /**
     * Never null once onCreate gets past its check, because a missing extra finishes the activity
     * before views or requests are set up.
     */
    private ExamTeacherHomepageEntity mTeacherExam;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_score_statistics);
        setDefaultBack();//返回键
        setTitleRightImage(R.drawable.share_gray);
    }

    @Override
    public void onClickRight() {
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
        }
        ShareUtil.ShareEntity shareEntiy=new ShareUtil.ShareEntity();
        // The visible view decides which reply the share text comes from: the class list uses
        // mEntityInfo and the summary card uses mEntity. If that reply has not arrived yet, the
        // tap is ignored.
        if (mMuti_class_rec.getVisibility()==View.VISIBLE) {
            if (mEntityInfo==null){
                return;
            }
            shareEntiy.url= mEntityInfo.share_url;
            shareEntiy.content= mEntityInfo.share_content;
            shareEntiy.title= mEntityInfo.share_title;
        } else {
            if (mEntity==null){
                return;
            }
            shareEntiy.url= mEntity.share_url;
            shareEntiy.content= mEntity.share_content;
            shareEntiy.title= mEntity.share_title;
        }
        uMmanager.setShare(shareEntiy);
        uMmanager.openShare();
    }
    /**
     * Summary card; it and mMuti_class_rec are shown one at a time.
     */
    private RoundFrameLayout mLl_all;
    private RecyclerView mMuti_class_rec;//多班视图
    private MutiClassAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical_grade);
        mTeacherExam = (ExamTeacherHomepageEntity) getIntent().getSerializableExtra("IntentData");//取得成绩的Homepage实体对象
        // Returning right after finish() keeps initData from reading exam_id from the null entity.
        if (mTeacherExam == null) {
            showMessage("exam null");
            finish();
            return;
        }
        initView();
        initData();
    }
    private void initData() {
        // Created before the request starts, so the multi-class callback can always clear and
        // refill it.
        examList = new ArrayList<>();
        showLoad();
        ExamTeacherStatisticsEntity.getExamTeacherStatisticsList(this, mTeacherExam.exam_id, new OnNetRequestListener<ExamTeacherStatisticsEntity>() {
            @Override
            public void onRequest(ExamTeacherStatisticsEntity mEntity, String message) {//请求完成，message不为空表示出错
                // The spinner from showLoad is dismissed first, on error and on success alike.
                dismissLoad();
                // A non-empty message means the request failed. The message is shown and the card
                // keeps its layout text.
                if (!TextUtils.isEmpty(message)) {
                    showMessage(message);
                    return;
                }
                // A null entity with no message leaves both the card and mEntity unchanged.
                if (mEntity != null) {
                    // The callback parameter shadows the field, so the field has to be assigned
                    // through StatisticalGradeActivity.this.
                    StatisticalGradeActivity.this.mEntity = mEntity;
                    setData(mEntity);
                }
            }
        });
    }

    /**
     * Each value is written only when it is non-empty, so a missing one keeps whatever text the
     * layout gives that view. Counts, rates and scores are shown as the strings received; nothing
     * is computed here.
     */
    private void setData(ExamTeacherStatisticsEntity mEntity) {
        if (!TextUtils.isEmpty(mEntity.exam_name)) {
            mTv_exam_state.setText(mEntity.exam_name);
        }
        if (!TextUtils.isEmpty(mEntity.class_name)) {
            mExam_class_tv.setText(mEntity.class_name);
        }
        if (!TextUtils.isEmpty(mEntity.should_count)) {
            mTest_number_tv.setText(mEntity.should_count);
        }
        if (!TextUtils.isEmpty(mEntity.actual_count)) {
            mActual_reference_number_tv.setText(mEntity.actual_count);
        }
        if (!TextUtils.isEmpty(mEntity.abcent_count)) {
            mLack_number_tv.setText(mEntity.abcent_count);
        }
        if (!TextUtils.isEmpty(mEntity.full_credit_count)) {
            mPossible_number_tv.setText(mEntity.full_credit_count);
        }
        if (!TextUtils.isEmpty(mEntity.zero_count)) {
            mZero_number_tv.setText(mEntity.zero_count);
        }
        if (!TextUtils.isEmpty(mEntity.max_score)) {
            mHighest_score_tv.setText(mEntity.max_score);
        }
        if (!TextUtils.isEmpty(mEntity.pass_count)) {
            mPass_number_tv.setText(mEntity.pass_count);
        }
        if (!TextUtils.isEmpty(mEntity.pass_rate)) {
            mPass_rate_tv.setText(mEntity.pass_rate);
        }
        if (!TextUtils.isEmpty(mEntity.failed_count)) {
            mNo_pass_number_tv.setText(mEntity.failed_count);
        }
        if (!TextUtils.isEmpty(mEntity.failed_rate)) {
            mNo_pass_rate_tv.setText(mEntity.failed_rate);
        }
        if (!TextUtils.isEmpty(mEntity.average_score)) {
            mAverage_score_tv.setText(mEntity.average_score);
        }
        if (!TextUtils.isEmpty(mEntity.min_score)) {
            mLowest_score_tv.setText(mEntity.min_score);
        }
    }

    private TextView mTv_exam_state;//成绩名字
    private TextView mExam_class_tv;//班级名称
    private TextView mTest_number_tv;//应考人数
    private TextView mActual_reference_number_tv;//实考人数
    private TextView mLack_number_tv;//缺考人数
    private TextView mPossible_number_tv;//满分人数
    private TextView mZero_number_tv;//零分人数
    private TextView mHighest_score_tv;//最高分
    private TextView mPass_number_tv;//及格人数
    private TextView mPass_rate_tv;//及格率
    private TextView mNo_pass_number_tv;//不及格人数
    private TextView mNo_pass_rate_tv;//不及格率
    private TextView mAverage_score_tv;//平均分
    private TextView mLowest_score_tv;//最低分

    private void initView() {
        mTv_exam_state = (TextView) findViewById(R.id.tv_exam_state);
        mExam_class_tv = (TextView) findViewById(R.id.exam_class_tv);
        mTest_number_tv = (TextView) findViewById(R.id.test_number_tv);
        mActual_reference_number_tv = (TextView) findViewById(R.id.actual_reference_number_tv);
        mLack_number_tv = (TextView) findViewById(R.id.lack_number_tv);
        mPossible_number_tv = (TextView) findViewById(R.id.possible_number_tv);
        mZero_number_tv = (TextView) findViewById(R.id.zero_number_tv);
        mHighest_score_tv = (TextView) findViewById(R.id.highest_score_tv);
        mPass_number_tv = (TextView) findViewById(R.id.pass_number_tv);
        mPass_rate_tv = (TextView) findViewById(R.id.pass_rate_tv);
        mNo_pass_number_tv = (TextView) findViewById(R.id.no_pass_number_tv);
        mNo_pass_rate_tv = (TextView) findViewById(R.id.no_pass_rate_tv);
        mAverage_score_tv = (TextView) findViewById(R.id.average_score_tv);
        mLowest_score_tv = (TextView) findViewById(R.id.lowest_score_tv);

        mLl_all = (RoundFrameLayout) findViewById(R.id.ll_all);
        // Rounds the card's corners by the common_dp_5 dimension.
        mLl_all.setRoundRadius(getResources().getDimension(R.dimen.common_dp_5));
        LinearLayout ll_circle = (LinearLayout) findViewById(R.id.ll_circle);
        mMuti_class_rec = (RecyclerView) findViewById(R.id.muti_class_rec);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mMuti_class_rec.setLayoutManager(linearLayoutManager);
        mMuti_class_rec.setHasFixedSize(true);
        mMuti_class_rec.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.app_line_color)), 1));
        mAdapter = new MutiClassAdapter();
        mMuti_class_rec.setAdapter(mAdapter);

        // The check-details view uses the inherited mUnDoubleClickListener.
        findViewById(R.id.check_details_view).setOnClickListener(mUnDoubleClickListener);
        // The dot count is the screen width divided by the common_dp_4 size in pixels; for
        // example, a width of 1080 and a 12-pixel dimension give 90 dots. Each dot is inflated
        // without attaching, then added, so the row's layout params apply to it.
        LayoutInflater inflater = LayoutInflater.from(this);
        // 按屏幕宽度铺满灰色圆点
        for (int i = 0, len = ScreenlUtil.getScreenWidth(this) / getResources().getDimensionPixelSize(R.dimen.common_dp_4); i < len; i++) {
            View view = inflater.inflate(R.layout.item_image_grey, ll_circle, false);
            ll_circle.addView(view);
        }
    }

    @Override
    public void onClickLeft() {
        // Back first closes the class list and restores the card. Only a back press from the card
        // closes the screen.
        if (mMuti_class_rec.getVisibility() == View.VISIBLE) {
            mMuti_class_rec.setVisibility(View.GONE);
            mLl_all.setVisibility(View.VISIBLE);
        } else {
            finish();//销毁当前界面
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.check_details_view:
                        // The details need the statistics reply, since has_muti_class and request
                        // both come from it.
                        if (mEntity == null) {
                            return;
                        }
                        // Only the value 1 selects the class list; any other value opens the
                        // single-class chart directly.
                        if (mEntity.has_muti_class==1){
                            showLoad();
                            ExamTeacherMutiClassEntity.getExamTeacherMutiClass(StatisticalGradeActivity.this, mTeacherExam.exam_id, new OnNetRequestListener<ExamTeacherMutiInfoEntity>() {
                                @Override
                                public void onRequest(ExamTeacherMutiInfoEntity entity, String message) {
                                    dismissLoad();
                                    if (!TextUtils.isEmpty(message)) {
                                        showMessage(message);
                                        return;
                                    }
                                    // A null reply keeps the previous mEntityInfo, but the list is
                                    // still cleared and shown, so the user sees an empty list
                                    // instead of the card.
                                    if (entity!=null){
                                        mEntityInfo = entity;
                                    }
                                    // Clearing the list in place keeps the adapter reading the
                                    // same list object that getItemCount sizes.
                                    examList.clear();
                                    if (entity != null && !ListUtil.isEmpty(entity.list)){
                                        examList.addAll(entity.list);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    // The list is shown only after a reply without an error
                                    // message; the back button reverses this swap.
                                    mMuti_class_rec.setVisibility(View.VISIBLE);
                                    mLl_all.setVisibility(View.GONE);
                                }
                            });
                        }else {
                            // Single class: the exam and class ids come from the homepage entity
                            // and the page URL from the statistics reply.
                            Intent intent = new Intent(StatisticalGradeActivity.this, StatusticalGradePicActivity.class);
                            intent.putExtra(EXAM_ID, mTeacherExam.exam_id);
                            intent.putExtra("request", mEntity.request);
                            intent.putExtra("class_id", mTeacherExam.class_id);
                            startActivity(intent);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Holds one class row's views, looked up once per inflated row.
     */
    private class MutiClassViewHolder extends RecyclerView.ViewHolder {

        private TextView mTv_class_name;
        private TextView mTv_class_number;
        private RelativeLayout mRl_all;
        private CircleImageView civ_header;

        public MutiClassViewHolder(View itemView) {
            super(itemView);
            mTv_class_name = (TextView) itemView.findViewById(R.id.tv_class_name);
            mTv_class_number = (TextView) itemView.findViewById(R.id.tv_class_number);
            mRl_all = (RelativeLayout) itemView.findViewById(R.id.rl_all);
            civ_header = (CircleImageView) itemView.findViewById(R.id.civ_header);
        }
    }

    private class MutiClassAdapter extends RecyclerView.Adapter<MutiClassViewHolder> {

        @Override
        public MutiClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MutiClassViewHolder(LayoutInflater.from(StatisticalGradeActivity.this).inflate(R.layout.item_exam_grade_class, parent, false));
        }

        @Override
        public void onBindViewHolder(MutiClassViewHolder holder, int position) {
            final ExamTeacherMutiClassEntity mutiClassEntity = examList.get(position);
            if (!TextUtils.isEmpty(mutiClassEntity.class_name)){
                holder.mTv_class_name.setText(mutiClassEntity.class_name);
            }
            holder.civ_header.setImageResource(R.drawable.exam_class);
            // The class count is formatted into the class_number string. The span then colors from
            // index 3 up to, but not including, the last character, so in a 7-character result
            // indices 3 to 5 are colored. The text needs at least four characters for this range
            // to be valid.
            String ms = getResources().getString(R.string.class_number, mutiClassEntity.count);
            SpannableString spannableString = new SpannableString(ms);
            ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.app_common_color));
            spannableString.setSpan(colorSpan, 3, ms.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mTv_class_number.setText(spannableString);

            // Each bind sets a new listener that captures this row's entity, so a recycled row
            // opens the class it currently shows.
            holder.mRl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row opens the chart with its own request URL and class id, plus the exam
                    // id from the homepage entity.
                    Intent intent=new Intent(StatisticalGradeActivity.this,StatusticalGradePicActivity.class);
                    intent.putExtra("request",mutiClassEntity.request);
                    intent.putExtra("class_id",mutiClassEntity.class_id);
                    intent.putExtra("exam_id",mTeacherExam.exam_id);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows examList, which the multi-class reply refills before calling
            // notifyDataSetChanged.
            return examList.size();
        }
    }
}
