/*
 * Shows a ranked list of guards in a RecyclerView, picking one of two static lists on
 * GetRankEntity by the integer type passed in the fragment arguments. newInstance stores the type,
 * onCreate reads it back, and onCreateView inflates the layout, then builds the RecyclerView and
 * adapter in initView. initData then points mList at the chosen list and shows or hides the
 * empty-state view. The inner adapter reads mList directly, so it always binds whatever list
 * initData last assigned, and each view holder maps one entry's rank, name, score, avatar and
 * gender onto its row.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GetRankEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

public class GuardRankingFragment extends Fragment {
    public static final String EDUNUES_FRAGMENT_TYPEID = "typeId";
    /**
     * 0 selects GetRankEntity.this_rank in initData; any other value selects all_rank.
     */
    private int type_Id = 0;  //排行类型
    private View view;
    List<GetRankEntity.Guard> mList = new ArrayList<>();
    private GuardRankingAdapter mAdaper;
    private Drawable drawable;

    public static GuardRankingFragment newInstance(int typeId) {
        GuardRankingFragment fragment = new GuardRankingFragment();
        Bundle bundle = new Bundle(2);
        bundle.putInt(EDUNUES_FRAGMENT_TYPEID, typeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle written by newInstance.
        type_Id = getArguments().getInt(EDUNUES_FRAGMENT_TYPEID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_guard_ranking_list, container, false);
        // initView must run first because initData calls notifyDataSetChanged on mAdaper, which
        // only initView creates.
        initView();
        initData();
        return view;
    }

    private void initData() {
        if(type_Id ==0){ //本期
            // Assigns the shared static list itself rather than a copy, so the adapter reads the
            // entity's current contents whenever it rebinds.
            mList = GetRankEntity.this_rank;
        }else{
            mList = GetRankEntity.all_rank;
        }
        if(mList.size() == 0){
            view.findViewById(R.id.ll_no_info).setVisibility(View.VISIBLE);
        }else {
            view.findViewById(R.id.ll_no_info).setVisibility(View.GONE);
        }
        mAdaper.notifyDataSetChanged();
    }

    private void initView() {
        // Loaded once and reused as the placeholder avatar for every row.
        drawable= view.getContext().getResources().getDrawable(R.drawable.care_default_head);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.ranking_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator itemAnimator= new DefaultItemAnimator();
        // A zero change duration makes rebound rows update in place instead of cross-fading.
        itemAnimator.setChangeDuration(0);
        recyclerView.setItemAnimator(itemAnimator);
        mAdaper = new GuardRankingAdapter();
        recyclerView.setAdapter(mAdaper);
    }

    class GuardRankingAdapter extends RecyclerView.Adapter<GuardRankingViewHolder>{

        @Override
        public GuardRankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_guard_ranking_listitem,parent,false);
            return new GuardRankingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GuardRankingViewHolder holder, int position) {
            // Positions index into whichever list initData chose, so counts and rows stay
            // consistent with getItemCount.
            GetRankEntity.Guard guard = mList.get(position);
            holder.setContent(guard);
        }

        @Override
        public int getItemCount() {
            return mList ==null ? 0:mList.size();
        }
    }

    class GuardRankingViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_rank;
        private TextView tv_nick_name;
        private TextView tv_score;
        private CircleImageView guard_img;
        private ImageView iv_gender;
        GuardRankingViewHolder(View itemView) {
            super(itemView);
            tv_rank=(TextView) itemView.findViewById(R.id.tv_rank);
            tv_nick_name=(TextView) itemView.findViewById(R.id.tv_nick_name);
            tv_score=(TextView) itemView.findViewById(R.id.tv_score);
            guard_img=(CircleImageView) itemView.findViewById(R.id.guard_img);
            iv_gender=(ImageView) itemView.findViewById(R.id.iv_gender);
        }

        public void setContent(GetRankEntity.Guard guard){
            // Ranks 1 to 3 show a medal background with no text; any other rank shows its number
            // with no background, e.g. rank 7 shows "7". Each branch sets both text and background
            // because holders are recycled: a holder last bound to rank 2 would otherwise keep the
            // silver medal when rebound to rank 5.
            switch(guard.rank){
                case  1:
                    tv_rank.setText(null);
                    tv_rank.setBackgroundResource(R.drawable.gold);
                    break;
                case 2:
                    tv_rank.setText(null);
                    tv_rank.setBackgroundResource(R.drawable.silver);
                    break;
                case 3:
                    tv_rank.setText(null);
                    tv_rank.setBackgroundResource(R.drawable.copper);
                    break;
                default:
                    tv_rank.setText(String.valueOf(guard.rank));
                    tv_rank.setBackgroundResource(0);
            }
            tv_nick_name.setText(guard.nick_name);
            // The score is formatted into a string resource that takes a count argument.
            tv_score.setText(getString(R.string.contribution_with_count,guard.score));
            // Loads the avatar from the thumbnail URL, with the shared placeholder drawable as the
            // default.
            FileCacheForImage.setImageUrl(guard_img, guard.img_thumbnail, drawable);
            // Gender 1 shows the man icon and 0 the woman icon. Any other value hides the icon
            // with INVISIBLE, which keeps its space so row layouts stay aligned.
            switch (guard.gender) {
                case 1:
                    iv_gender.setVisibility(View.VISIBLE);
                    iv_gender.setImageResource(R.drawable.icon_gender_man);
                    break;
                case 0:
                    iv_gender.setVisibility(View.VISIBLE);
                    iv_gender.setImageResource(R.drawable.woman_big);
                    break;
                default:
                    iv_gender.setVisibility(View.INVISIBLE);
            }

        }
    }
}
