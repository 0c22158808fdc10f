/*
 * Lets a student pick courses for a moving-class arrangement. The activity loads the choice
 * details for the arrangement and student named in the intent. It shows each course group as a row
 * of a vertical list, with a two-column grid of that group's courses, and sends a choose or
 * unchoose request whenever a course is tapped. Each reply replaces the shown groups, so the
 * server's data drives every redraw. The shared publishBean holds the ids set in onCreate plus the
 * group, level, course and type of the latest tap. The right title button submits the finished
 * choice over TCP, and back may first send the finish request with is_back set to 1.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseDetailEntity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.PublishBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 走班选课
 */
public class MovingCourseAcitivity extends BaseTitleActivity{
    private TextView mTv_course_tip;
    private long mStudent_uid;
    private int mArrange_id;
    /**
     * Groups the outer adapter shows; initData appends to it and each setChose reply replaces its
     * contents.
     */
    private List<ChooseDetailEntity.CourseGroup> group_list = new ArrayList<>();
    /**
     * Groups from the latest setChose reply; it stays empty until a course is tapped, which lets
     * onClickLeft tell whether anything was changed.
     */
    private List<ChooseDetailEntity.CourseGroup> chose_list = new ArrayList<>();
    /**
     * Groups as loaded by initData, kept as the baseline that onClickLeft compares chose_list
     * against.
     */
    private List<ChooseDetailEntity.CourseGroup> chosed_list = new ArrayList<>();
    private MovingCourseAdapter mAdapter;
    /**
     * Copied from the loaded details; when it is 0, onClickRight asks for confirmation before
     * submitting.
     */
    private int rechose;
    /**
     * Shared request body: the ids are filled once in onCreate, and the remaining fields are
     * overwritten by each course tap before setChose sends it.
     */
    private final PublishBean publishBean = new PublishBean();
    /**
     * Set from the loaded status; only while it is true does onClickLeft consider prompting before
     * closing.
     */
    private boolean isback = false;//退选标志


    @Override
    public void initTitle(){
        setTitleMiddle(getResources().getString(R.string.str_choose_moving_course));
        setTitleRight(R.string.str_complete);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before publishBean is filled, since it sets mArrange_id and mStudent_uid;
        // initView must come before initData because the reply callback calls
        // mAdapter.notifyDataSetChanged.
        getIntentData();
        setContentView(R.layout.activity_moving_course);
        publishBean.arrange_id = mArrange_id;
        publishBean.student_uid = mStudent_uid;
        publishBean.uid = BaseData.getInstance(this).uid;
        initView();
        initData();
    }

    private void getIntentData(){
        // Missing extras default to 0 for both ids.
        mStudent_uid = getIntent().getLongExtra("student_uid",0);
        mArrange_id = getIntent().getIntExtra("arrange_id",0);
    }

    /**
     * 获取录选课数据 更新页面
     */
    private void initData(){
         showLoad();
         ChooseDetailEntity.getChooseDetail(this, mArrange_id, mStudent_uid, new OnNetRequestListener<ChooseDetailEntity>() {
             @Override
             public void onRequest(ChooseDetailEntity result, String errorMessage) {
                 dismissLoad();
                 if (TextUtils.isEmpty(errorMessage)){
                     // The tip starts with a chosen count of 0, shown next to the min and max
                     // limits from the reply.
                     MyTextUtils.setTimeChooseClassCountText(mTv_course_tip,0,result.min_choose_count,result.max_choose_count);
                     // Appends without clearing first, so group_list grows on top of whatever it
                     // already held.
                     group_list.addAll(result.group_list);
                     rechose = result.rechose;
                     if (!ListUtil.isEmpty(chosed_list)){
                         chosed_list.clear();
                     }
                     // chosed_list was cleared just above, so it now holds only this load's
                     // groups.
                     chosed_list.addAll(result.group_list);
                     // isback starts false and initData runs once from onCreate, so in effect
                     // isback ends true exactly when status is 3.
                     if (isback==false&&result.status==3){
                         isback = true;
                     }else {
                         isback =false;
                     }
                 }else{
                     showMessage(errorMessage);
                 }
                 // Runs on both success and error, so after an error the list redraws with
                 // whatever group_list already held.
                 mAdapter.notifyDataSetChanged();
             }
         });
    }

    private void initView(){
        mTv_course_tip = (TextView)findViewById(R.id.tv_course_tip);
        RecyclerView mRec_course = (RecyclerView)findViewById(R.id.rec_course);
        mRec_course.setLayoutManager(new LinearLayoutManager(this));
        mRec_course.setAdapter(mAdapter = new MovingCourseAdapter());
    }

    @Override
    public void onClickRight() {
        // With rechose 0 the user must press the dialog's yes button, which is wired through
        // setCancel, before goFinish(0) runs; any other value submits at once.
        if (rechose == 0){
            CommonDialog.Build(MovingCourseAcitivity.this).setMessage(getString(R.string.tips_choose_course_finish))
                    .setCancel(getString(R.string.str_char_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goFinish(0);

                        }
                    })
                    .setConfirm(getString(R.string.str_char_no),null)
                    .showconfirm();
        }else{
            goFinish(0);
        }
    }

    /**
     * 提交
     */
    private void goFinish(final int is_back){
        // Sends arrange_id, student_uid and is_back as a JSON string over TCP with the
        // finish-choose command; a JSONException from building the body is only printed.
        JSONObject object = new JSONObject();
        try {
           showLoad();
            object.put("arrange_id",mArrange_id);
            object.put("student_uid",mStudent_uid);
            object.put("is_back",is_back);
            mHostInterface.startTcp(this,29, Sub_Evaluation.SUB_FINISH_CHOOSE,object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context con, TcpResult result) {
                    dismissLoad();
                    // On success the reply content is parsed for res and reason; a failed request
                    // shows the raw content instead.
                    if (result.isSuccessed()){
                        try {
                            JSONObject content = new JSONObject(result.getContent());
                            long res = content.optLong("res");
                            String reason = content.optString("reason");
                            // With is_back 1 the activity closes whatever res says.
                            if (is_back==1){
                                //回退不退出选课
                               finish();
                            }else {
                                // A positive res shows reason and closes when it is confirmed;
                                // otherwise reason is shown and the user stays on the page.
                                if (res>0){
                                    CommonDialog.Build(MovingCourseAcitivity.this).setMessage(reason).setConfirm(getString(R.string.str_confirm), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).showaffirm();
                                }else {
                                    CommonDialog.Build(MovingCourseAcitivity.this).setMessage(reason).setCancel(getString(R.string.str_confirm),null).showaffirm();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickLeft() {
        // Prompts only when isback is set, at least one tap reply has arrived, and the tapped
        // result differs from the loaded one. List.equals compares the two lists element by
        // element using the elements' own equals. Yes sends goFinish(1), which then closes; no
        // keeps the page open; every other case closes directly.
        if (isback&&!ListUtil.isEmpty(chose_list)){
            if (!chose_list.equals(chosed_list)){
                CommonDialog.Build(MovingCourseAcitivity.this).setMessage(getString(R.string.tips_choose_course_modify_not_submit))
                        .setCancel(getString(R.string.str_char_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goFinish(1);
                            }
                        })
                        .setConfirm(getString(R.string.str_char_no),null)
                        .showconfirm();
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    public class MovingCourseAdapter extends RecyclerView.Adapter<MovingCourseAdapter.MovingCourseViewHolder>{
        @Override
        public MovingCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MovingCourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_course,parent,false));
        }

        @Override
        public void onBindViewHolder(MovingCourseViewHolder holder, int position) {
            // Each bind builds a fresh item adapter and a fresh two-column GridLayoutManager, so a
            // recycled row never keeps the previous group's courses.
            ChooseDetailEntity.CourseGroup item = group_list.get(position);
            holder.mTv_num.setText(getResources().getString(R.string.max_min_course,item.min_group_choose_count,item.max_group_choose_count));
            MovingCourseItemAdapter itemAdapter = new MovingCourseItemAdapter(item.gourp_info_list);
            holder.mRec_child_course.setLayoutManager(new GridLayoutManager(MovingCourseAcitivity.this,2));
            holder.mRec_child_course.setAdapter(itemAdapter);
            // mGroup is read only when a course is clicked, so assigning it after setAdapter is
            // early enough.
            itemAdapter.mGroup = item;
        }

        @Override
        public int getItemCount() {
            // Reports 0 rows whenever ListUtil considers group_list empty.
            return ListUtil.isEmpty(group_list)?0:group_list.size();
        }

        class MovingCourseViewHolder extends RecyclerView.ViewHolder{

            private TextView mTv_num;
            private RecyclerView mRec_child_course;

            MovingCourseViewHolder(View inflate) {
                super(inflate);
                mTv_num = (TextView)inflate.findViewById(R.id.tv_num);
                mRec_child_course = (RecyclerView)inflate.findViewById(R.id.rec_child_course);
            }
        }
    }

    /**
     * Shows the courses of one group; mGroup supplies the group_id that each tap puts into
     * publishBean.
     */
    public class MovingCourseItemAdapter extends RecyclerView.Adapter<MovingCourseItemViewHolder>{

        private List<ChooseDetailEntity.CourseGroupDtl> mList;
        private ChooseDetailEntity.CourseGroup mGroup;

        public MovingCourseItemAdapter(List<ChooseDetailEntity.CourseGroupDtl> gourp_info_list) {
            mList = gourp_info_list;
        }

        @Override
        public MovingCourseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MovingCourseItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_course_item,parent,false));
        }

        @Override
        public void onBindViewHolder(MovingCourseItemViewHolder holder, int position) {
            final ChooseDetailEntity.CourseGroupDtl courseGroupDtl = mList.get(position);
            setCanNotChoose(courseGroupDtl,holder);
            // The listener is attached to every course whatever its can_choose value; the server
            // reply decides the outcome and may explain it through choose_reason.
            holder.mCb_course.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishBean.group_id = mGroup.group_id;
                    publishBean.enum_level = courseGroupDtl.enum_level;
                    publishBean.study_id = courseGroupDtl.study_id;
                    // An unchosen course (is_choose 0) sends type 1 to choose it; a chosen one
                    // sends type 0 to undo it. Either way setChose sends publishBean with the
                    // values just set.
                    if (courseGroupDtl.is_choose==0){
                        publishBean.type=1;
                        setChose();
                    }else{
                        publishBean.type=0;
                        setChose();
                    }
                }
            });
        }

        /**
         * Resets colors and background to the gray look on every bind before the branches below,
         * so a recycled holder never keeps the previous course's style; a can_choose other than 0
         * or 1 keeps these defaults.
         */
        private void setCanNotChoose(ChooseDetailEntity.CourseGroupDtl item, MovingCourseItemViewHolder holder){
            String notChose = getResources().getString(R.string.choose_course_chosed_nomax,item.now_choose_count);
            String Chosed = getResources().getString(R.string.choose_course_chosed,item.now_choose_count,item.max_choose_count);
            holder.mTv_choose_num.setTextColor(getResources().getColor(R.color.gray));
            holder.mCb_course.setText(item.study_name);
            holder.mCb_course.setTextColor(getResources().getColor(R.color.gray));
            holder.mCb_course.setBackground(getResources().getDrawable(R.drawable.shape_no_can_choose));
            if( item.max_choose_count==0){//无上限
                SpannableString spannableString = new SpannableString(notChose);
                // Colors from the first occurrence of the count's digits up to, but not including,
                // the last character. For a 10-character text whose count starts at index 4, end
                // is 9, so indices 4 to 8 are colored.
                spannableString.setSpan(new ForegroundColorSpan(0xFF37CAB2),notChose.indexOf(String.valueOf(item.now_choose_count)),notChose.length()-1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.mTv_choose_num.setText(spannableString);
            }else{
                SpannableString spannableString = new SpannableString(Chosed);
                // Colors from the first occurrence of the count up to, not including, the first
                // "/". For text such as "3/40", start is 0 and end is 1, so only "3" is colored.
                spannableString.setSpan(new ForegroundColorSpan(0xFF37CAB2),Chosed.indexOf(String.valueOf(item.now_choose_count)),Chosed.indexOf("/"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.mTv_choose_num.setText(spannableString);
            }
            switch (item.can_choose){
                case 0://不可选
                    holder.mCb_course.setBackgroundResource(R.drawable.select_cant_chose);
                    holder.mCb_course.setTextColor(getResources().getColor(R.color.gray_content));
                    break;
                case 1://可选
                    // A choosable course gets the open style with green text when unchosen, and
                    // the filled style with white text when chosen.
                    if (item.is_choose==0){
                        holder.mCb_course.setBackgroundResource(R.drawable.select_can_chose);
                        holder.mCb_course.setTextColor(0xFF38CAB5);
                    }else{
                        holder.mCb_course.setBackgroundResource(R.drawable.select_chosed);
                        holder.mCb_course.setTextColor(0xFFFFFFFF);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null course list shows no cells.
            return mList == null?0:mList.size();
        }

    }

    public class MovingCourseItemViewHolder extends RecyclerView.ViewHolder{

        private TextView mCb_course;
        private TextView mTv_choose_num;

        public MovingCourseItemViewHolder(View inflate) {
            super(inflate);
            mCb_course = (TextView)inflate.findViewById(R.id.cb_course);
            mTv_choose_num = (TextView)inflate.findViewById(R.id.tv_choose_num);
        }
    }

    /**
     * 选择课程
     */
    private void setChose(){
        showLoad();
        // Sends publishBean for the latest tap. A non-null result replaces both group_list and
        // chose_list with its groups and redraws; a null result shows errorMessage and leaves the
        // list unchanged.
        ChooseDetailEntity.publishDataily(this, publishBean, new OnNetRequestListener<ChooseDetailEntity>() {
            @Override
            public void onRequest(ChooseDetailEntity result, String errorMessage) {
                dismissLoad();
                if (result != null ) {
                    if (!ListUtil.isEmpty(group_list)){
                        group_list.clear();
                    }
                    if (!ListUtil.isEmpty(chose_list)){
                        chose_list.clear();
                    }
                    chose_list.addAll(result.group_list);
                    group_list.addAll(result.group_list);
                    mAdapter.notifyDataSetChanged();
                    // Any non-empty choose_reason from the server is shown after the redraw.
                    if (!TextUtils.isEmpty(result.choose_reason)) {
                        showMessage(result.choose_reason);
                    }
                } else {
                    showMessage(errorMessage);
                }
            }
        });
    }

}
