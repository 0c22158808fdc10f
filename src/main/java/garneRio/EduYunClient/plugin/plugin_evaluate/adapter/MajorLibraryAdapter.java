/*
 * Lists majors in a RecyclerView, one row per MajorLib showing its name and numeric id, and opens
 * MarjorDetailsActivity when a row is tapped. The constructor stores the list and the two category
 * ids. Each tap sends the tapped major's id and name along with those same two ids, so every row
 * in one adapter carries the same category pair.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.MarjorDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibResult;

public class MajorLibraryAdapter extends RecyclerView.Adapter<MajorLibraryAdapter.ViewHolder> {
    private Activity context;

    private List<MajorLibResult.MajorLib> majorList;
    /**
     * The list is kept by reference and read on each bind, so changes to it show up only after the
     * caller notifies the adapter.
     */
    public MajorLibraryAdapter(Activity context, List<MajorLibResult.MajorLib> majorList,int major_p_id,int major_s_id) {
        this.majorList = majorList;
        this.context = context;
        this.major_p_id=major_p_id;
        this.major_s_id=major_s_id;
    }
    /**
     * Passed unchanged in every launch intent, so one adapter instance always reports the same
     * pair of ids whichever row is tapped.
     */
    private final int major_p_id;
    private final int major_s_id;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_major_library_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MajorLibResult.MajorLib majorDetail = majorList.get(position);
        holder.tv_marjor_name.setText(majorDetail.name);
        // The id is shown as plain decimal text, e.g. 1203 becomes "1203".
        String valueOf = String.valueOf(majorDetail.id);
        holder.major_num.setText(valueOf);
        holder.rl_marjor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MarjorDetailsActivity.class);
                // The id is cast to int for the "marjor_id" extra, so the receiving screen must
                // read it as an int extra, not a long.
                intent.putExtra("marjor_id",(int)majorDetail.id);
                intent.putExtra("marjor_name",majorDetail.name);
                intent.putExtra("major_p_id",major_p_id);
                intent.putExtra("major_s_id",major_s_id);
                // Launched from the stored Activity, so the new screen joins the current task
                // without extra intent flags.
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return majorList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_marjor_name;
        TextView major_num;
        RelativeLayout rl_marjor;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_marjor_name = itemView.findViewById(R.id.tv_marjor_name);
            major_num = itemView.findViewById(R.id.major_num);
            rl_marjor=itemView.findViewById(R.id.rl_marjor);
        }


    }
}
