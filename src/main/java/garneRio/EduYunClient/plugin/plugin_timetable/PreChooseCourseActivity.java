/*
 * Shows a read-only preview of course choices for one student and one arrangement, both read from
 * the launching intent with 0 when absent. onCreate reads the extras, builds the list and then
 * requests the choose detail. The callback fills the min/max hint and hands the group list to the
 * outer adapter. Each group row shows its own min/max counts and nests a two-column grid whose
 * adapter styles each course by whether it can be chosen and whether it is chosen. No tap handling
 * exists, so the screen only displays state.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseDetailEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class PreChooseCourseActivity extends BaseTitleActivity {
    private TextView mTv_max_min;
    private long mStudent_uid;
    private int mArrange_id;
    private MovingCourseAdapter mAdapter;

    @Override
    public void initTitle() {
        setTitleMiddle(this.getResources().getString(R.string.choose_pre));
        setDefaultBack();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initData runs because the request uses mArrange_id and
        // mStudent_uid; initView must also come first, since the callback writes into mTv_max_min
        // and mAdapter.
        getIntentData();
        setContentView(R.layout.activity_pre_choose_course);
        initView();
        initData();
    }
    private void getIntentData(){
        mStudent_uid = getIntent().getLongExtra("student_uid", 0);
        mArrange_id = getIntent().getIntExtra("arrange_id", 0);
    }
    private void initView(){
        mTv_max_min = findViewById(R.id.tv_max_min);
        RecyclerView rec = findViewById(R.id.rec_pre_course);
        mAdapter = new MovingCourseAdapter(this);
        rec.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec.setAdapter(mAdapter);
    }
    private void initData(){
        showLoad();
        // The callback first dismisses the loading indicator started just above, whichever way the
        // request ends. A null entity counts as failure: only the message is shown and the list
        // stays empty.
        ChooseDetailEntity.getChooseDetail(this, mArrange_id, mStudent_uid, new OnNetRequestListener<ChooseDetailEntity>() {
            @Override
            public void onRequest(ChooseDetailEntity entity, String message) {
                dismissLoad();
                if(entity!=null){
                    MyTextUtils.setTimeChooseClassCountText(mTv_max_min, R.string.tips_preview_course, entity.min_choose_count, entity.max_choose_count);
                    mAdapter.setData(entity.group_list);
                }else {
                    showMessage(message);
                }
            }
        });
    }
    public class MovingCourseAdapter extends RecyclerView.Adapter<MovingCourseAdapter.MovingCourseViewHolder>{
        private Context mContext;
        private List<ChooseDetailEntity.CourseGroup> mList;
        private LayoutInflater mLayoutInflater;

        public MovingCourseAdapter(Context context){
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }
        public void setData(List<ChooseDetailEntity.CourseGroup> list){
            mList = list;
            notifyDataSetChanged();
        }
        @Override
        public MovingCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MovingCourseViewHolder(mLayoutInflater.inflate(R.layout.item_moving_course, parent, false));
        }

        @Override
        public void onBindViewHolder(MovingCourseViewHolder holder, int position) {
            ChooseDetailEntity.CourseGroup entity = mList.get(position);
            holder.mTv_num.setText(mContext.getResources().getString(R.string.max_min_course, entity.min_group_choose_count, entity.max_group_choose_count));
            // A new child adapter and a new two-column grid manager are attached on every bind, so
            // a recycled row never keeps the previous group's courses.
            MovingCourseItemAdapter adapter = new MovingCourseItemAdapter(mContext);
            holder.mRec_child_course.setLayoutManager(new GridLayoutManager(mContext, 2));
            holder.mRec_child_course.setAdapter(adapter);
            adapter.setData(entity.gourp_info_list);
        }

        @Override
        public int getItemCount() {
            // mList is null until the request returns, so the adapter can be attached early and
            // reports no rows instead of failing.
            return mList==null?0:mList.size();
        }
        public class MovingCourseViewHolder extends RecyclerView.ViewHolder{
            private TextView mTv_num;
            private RecyclerView mRec_child_course;
            public MovingCourseViewHolder(View itemView) {
                super(itemView);
                mTv_num = itemView.findViewById(R.id.tv_num);
                mRec_child_course = itemView.findViewById(R.id.rec_child_course);
            }
        }
    }
    /**
     * One instance is created per group-row bind and is fed that group's course list.
     */
    public class MovingCourseItemAdapter extends RecyclerView.Adapter<MovingCourseItemViewHolder>{
        private List<ChooseDetailEntity.CourseGroupDtl> mList;
        private LayoutInflater mLayoutInflater;

        public MovingCourseItemAdapter(Context context){
            mLayoutInflater = LayoutInflater.from(context);
        }
        public void setData(List<ChooseDetailEntity.CourseGroupDtl> list){
            mList = list;
            notifyDataSetChanged();
        }
        @Override
        public MovingCourseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_moving_course_item, parent, false);
            return new MovingCourseItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MovingCourseItemViewHolder holder, int position) {
            ChooseDetailEntity.CourseGroupDtl entity = mList.get(position);
            setCanNotChoose(entity, holder);
        }
        /**
         * Despite its name, it styles every course cell. It first sets the name and the default
         * black text, then the count label, then overrides the background and text colour from
         * can_choose and is_choose.
         */
        private void setCanNotChoose(ChooseDetailEntity.CourseGroupDtl entity, MovingCourseItemViewHolder holder){
            holder.mCb_course.setText(entity.study_name);
            holder.mCb_course.setTextColor(getResources().getColor(R.color.blacktext));
            String str = getResources().getString(R.string.choose_course_num, entity.max_choose_count);
            SpannableString ss = new SpannableString(str);
            // The fixed-colour span runs from index 5 up to, but not including, the last
            // character, so the formatted string must be at least six characters long or setSpan
            // throws.
            ss.setSpan(new ForegroundColorSpan(0xff37cab2), 5, ss.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mTv_choose_num.setText(ss);
            // A zero maximum hides the label with INVISIBLE rather than GONE, so the cell keeps
            // its layout space.
            if(entity.max_choose_count==0){
                holder.mTv_choose_num.setVisibility(View.INVISIBLE);
            }else {
                holder.mTv_choose_num.setVisibility(View.VISIBLE);
            }
            // When can_choose is 1, is_choose picks the style: 0 gives the not-chosen style, any
            // other value the chosen one. When can_choose is 0 the cell is greyed. Any other value
            // keeps only the default black text set above.
            switch (entity.can_choose){
                case 1://能选
                    if(entity.is_choose==0){
                        holder.mCb_course.setBackgroundResource(R.drawable.select_can_chose);
                        holder.mCb_course.setTextColor(0xff38cab5);
                    }else {
                        holder.mCb_course.setBackgroundResource(R.drawable.select_chosed);
                        holder.mCb_course.setTextColor(Color.WHITE);
                    }
                    break;
                case 0://不能选
                    holder.mCb_course.setBackgroundResource(R.drawable.select_cant_chose);
                    holder.mCb_course.setTextColor(getResources().getColor(R.color.gray_content));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mList==null?0:mList.size();
        }
    }
    /**
     * Holds the course-name label and the count label of one grid cell; both lookups happen once
     * per inflated view.
     */
    public class MovingCourseItemViewHolder extends RecyclerView.ViewHolder{
        private TextView mCb_course;
        private TextView mTv_choose_num;
        public MovingCourseItemViewHolder(View itemView) {
            super(itemView);
            mCb_course = itemView.findViewById(R.id.cb_course);
            mTv_choose_num = itemView.findViewById(R.id.tv_choose_num);

        }
    }
}
