/*
 * Binds a list of Concern entries to RecyclerView rows that show nickname, remark, avatar, a
 * gender icon and a follow-state icon. The adapter holds the list by reference, so changes the
 * caller makes appear once the adapter is notified, and a null list counts as empty. Each holder
 * keeps the Concern it was last bound to, and its follow icon's click handler reads it.
 * getLastOrderid returns the last entry's order_id.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.Concern;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

public class ConcernAdpater extends RecyclerView.Adapter<ConcernAdpater.ConcernHolder> {
    private final List<Concern> concernsList;
    private Context mContext;
    private Drawable mDrawable;

    public ConcernAdpater(Context context, List<Concern> concernList) {
        this.mContext = context;
        this.concernsList = concernList;
        // Placeholder avatar, shown when an entry has no thumbnail and passed to the image loader
        // as its fallback.
        mDrawable = context.getResources().getDrawable(R.drawable.care_default_head);

    }

    @Override
    public int getItemCount() {
        return concernsList == null ? 0 : concernsList.size();
    }

    @Override
    public void onBindViewHolder(ConcernHolder holder, int position) {
        holder.setContent(concernsList.get(position));
    }

    @Override
    public ConcernHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_my_fans_listitem, parent, false);
        return new ConcernHolder(view);
    }

    /**
     * 获取当前列表最后的order_id
     */
    public int getLastOrderid() {
        // Returns 0 for an empty list, otherwise the order_id of the final entry: entries with
        // order_ids 12, 9 and 5 give 5.
        int size = concernsList.size();
        if (size > 0)
            return concernsList.get(size - 1).order_id;
        return 0;
    }

    class ConcernHolder extends RecyclerView.ViewHolder {
        private TextView tv_nick_name;
        private TextView tv_remark;
        private ImageView iv_sex;
        private CircleImageView fans_img;
        private ImageView iv_concerned_type;
        private Concern mConcern;

        ConcernHolder(View itemView) {
            super(itemView);
            tv_nick_name = (TextView) itemView.findViewById(R.id.tv_nick_name);
            iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);
            tv_remark = (TextView) itemView.findViewById(R.id.tv_remark);
            iv_concerned_type = (ImageView) itemView.findViewById(R.id.is_concerned_type);
            fans_img = (CircleImageView) itemView.findViewById(R.id.fans_img);

            // The listener is set once per holder and reads mConcern at click time, so it acts on
            // whichever entry is currently bound. A holder that has not yet been bound does
            // nothing.
            iv_concerned_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mConcern != null) {
                        SchoolLiveUtils.setConcern(mContext, mConcern.uid, 1, 0);
                    }
                }
            });
        }

        private void setContent(Concern concern) {
            mConcern = concern;
            tv_nick_name.setText(concern.nick_name);
            tv_remark.setText(concern.remark);
            // The avatar view's tag holds the URL it was last loaded with, so rebinding with the
            // same URL skips the download. A missing thumbnail clears the tag, so the next URL
            // bound is loaded.
            if(TextUtils.isEmpty(concern.img_thumbnail)) {
                fans_img.setTag(null);
                fans_img.setImageDrawable(mDrawable);
            } else if(!concern.img_thumbnail.equals(fans_img.getTag())){
                fans_img.setTag(concern.img_thumbnail);
                FileCacheForImage.DownloadImage(concern.img_thumbnail, fans_img,new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
            }
            //0为女,1为男，否则隐藏掉
            switch (concern.gender) {
                case 0:
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_sex.setImageResource(R.drawable.woman_big);
                    break;
                case 1:
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_sex.setImageResource(R.drawable.icon_gender_man);
                    break;
                default:
                    // INVISIBLE keeps the icon's space in the row layout, unlike GONE.
                    iv_sex.setVisibility(View.INVISIBLE);
                    break;
            }
            if (concern.is_concerned == 0) {
                iv_concerned_type.setImageResource(R.drawable.focused);
            } else {
                iv_concerned_type.setImageResource(R.drawable.focus_each);
            }
        }

    }
}
