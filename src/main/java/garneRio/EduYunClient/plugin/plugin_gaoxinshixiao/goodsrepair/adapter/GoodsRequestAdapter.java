/*
 * Feeds a RecyclerView whose rows are inflated from the picture-list item layout, one row per
 * string in the given list plus one extra row; each holder only looks up its image view, and
 * binding leaves rows as inflated.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;

public class GoodsRequestAdapter extends RecyclerView.Adapter<GoodsRequestAdapter.GoodsRequestViewHolder> {
    private List<String> list;
    GoodsRequestAdapter(Context context,List<String> list){
        this.list = list;
    }

    @Override
    public GoodsRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rapir_pic_list,parent,false);
        return new GoodsRequestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GoodsRequestViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Reports one row more than the list holds, so a list of 3 strings yields 4 rows and an
        // empty list still yields 1.
        return list.size()+1;
    }

    class GoodsRequestViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public GoodsRequestViewHolder(View v){
            super(v);
            imageView= (ImageView) v.findViewById(R.id.item_image);
            int cur=getAdapterPosition();
            int num=list.size();
        }
    }
}
