package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LivingMemberEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.onClickUserListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

/** The row of avatars of the people watching a live; a tap on one goes to the listener. */
public class AudienceAdapter extends RecyclerView.Adapter<AudienceAdapter.AudienceHolder> {
    private final Context mContext;
    private final List<LivingMemberEntity> mMembers;
    private onClickUserListener mListener;

    public AudienceAdapter(Context context, List<LivingMemberEntity> members) {
        mContext = context;
        mMembers = members;
    }

    public void setOnClickUserListener(onClickUserListener listener) {
        mListener = listener;
    }

    @Override
    public AudienceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CircleImageView view = new CircleImageView(mContext);
        int size = (int) (36 * mContext.getResources().getDisplayMetrics().density);
        int margin = (int) (4 * mContext.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(margin, 0, margin, 0);
        view.setLayoutParams(lp);
        return new AudienceHolder(view);
    }

    @Override
    public void onBindViewHolder(AudienceHolder holder, int position) {
        holder.bind(mMembers.get(position));
    }

    @Override
    public int getItemCount() {
        return mMembers == null ? 0 : mMembers.size();
    }

    class AudienceHolder extends RecyclerView.ViewHolder {
        private final CircleImageView head;
        private LivingMemberEntity member;

        AudienceHolder(CircleImageView view) {
            super(view);
            head = view;
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && member != null) {
                        mListener.onClickUser(member.uid);
                    }
                }
            });
        }

        void bind(LivingMemberEntity entity) {
            member = entity;
            FileCacheForImage.setImageUrl(head, entity.img, mContext.getResources().getDrawable(R.drawable.care_default_head));
        }
    }
}
