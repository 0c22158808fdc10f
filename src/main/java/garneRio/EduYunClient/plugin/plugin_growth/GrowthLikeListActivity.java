/*
 * Shows the users passed in through the intent's "IntentData" parcelable list in a four-column
 * grid, each cell with an avatar and a name. Tapping a cell opens that user's page through the
 * host interface, using the user's uid. The list is copied once in onCreate; the adapter then
 * reads it by position, and each holder keeps the entry it was last bound to.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.databinding.ViewGrowthmorelikeItemBinding;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseRecyclerViewActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class GrowthLikeListActivity extends BaseRecyclerViewActivity {

    /**
     * Filled once in onCreate before the adapter is attached; LikeAdapter reads it by position and
     * uses its size as the item count.
     */
    private final List<AmazingData> amazingData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<AmazingData> list = getIntent().getParcelableArrayListExtra("IntentData");
        amazingData.addAll(list);
        // init must run after the copy so the adapter's first count sees the full list.
        init();
    }

    private void init(){
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // 32 spare views of view type 0 is eight full rows of four cells.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 32);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mRecyclerView.setAdapter(new LikeAdapter());
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_zan_list);
        setDefaultBack();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    private class LikeAdapter extends RecyclerView.Adapter<LikeHolder>{

        /**
         * Placeholder avatar, loaded once per adapter and passed with every thumbnail URL to
         * FileCacheForImage.setImageUrl.
         */
        Drawable avatarD;

        LikeAdapter(){
            avatarD = getResources().getDrawable(R.drawable.default_head);
        }

        @Override
        public LikeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LikeHolder(ViewGrowthmorelikeItemBinding.inflate(getLayoutInflater(),parent,false));
        }

        @Override
        public void onBindViewHolder(LikeHolder holder, int position) {
            AmazingData data = amazingData.get(position);
            // Stored so the click listener set up in the constructor acts on the user this holder
            // shows now, not the one it was first bound to.
            holder.data = data;
            // Shows the real name, falling back to the nickname when the real name is null or
            // empty.
            if(TextUtils.isEmpty(data.real_name)){
                holder.binding.growthMoreLikeText.setText(data.nick_name);
            } else {
                holder.binding.growthMoreLikeText.setText(data.real_name);
            }
            FileCacheForImage.setImageUrl(holder.binding.imgView,data.img_thumbnail,avatarD);
        }

        @Override
        public int getItemCount() {
            return amazingData.size();
        }
    }

    private class LikeHolder extends RecyclerView.ViewHolder{

        private ViewGrowthmorelikeItemBinding binding;
        private AmazingData data;

        LikeHolder(ViewGrowthmorelikeItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The listener is attached once per holder and reads data only at click time.
            binding.getRoot().setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // data is null until the holder is first bound, so a tap before that does
                    // nothing.
                    if(data != null) {
                        mHostInterface.goUserCenterActivity(GrowthLikeListActivity.this, data.uid);
                    }
                }
            });
        }
    }
}
