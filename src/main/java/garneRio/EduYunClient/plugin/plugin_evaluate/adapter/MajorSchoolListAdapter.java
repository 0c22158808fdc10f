/*
 * Shows a ranked list of schools for one major, each row with a rank marker, the school name and a
 * horizontal strip of tag chips. Rows follow each school's rank field rather than its list
 * position: binding row n looks up the school whose rank is n+1. The index found is handed to an
 * inner SchoolTypeAdapter, which reads that school's ats list from the same outer list to draw the
 * chips.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailSchoolListResult;

public class MajorSchoolListAdapter extends RecyclerView.Adapter<MajorSchoolListAdapter.MajorSchoolListViewHolder> {

    private final Context context;
    private final List<MajorDetailSchoolListResult.MajorSchool> list;

    /**
     * The list is held by reference and also read by every SchoolTypeAdapter, so both levels see
     * the same data.
     */
    public MajorSchoolListAdapter(Context context, List<MajorDetailSchoolListResult.MajorSchool> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public MajorSchoolListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_majorlist_school, parent, false);
        return new MajorSchoolListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MajorSchoolListViewHolder holder, int position) {
        // Index into list of the school drawn on this row, set by the rank search below.
        int num = 0;
        // stays 0 when no school has the rank of this row
        int rank = 0;
        // Linear scan on every bind, e.g. row 2 looks for rank 3 and stops at the first school
        // that has it; binding all n rows costs up to n*n checks.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).rank == position + 1) {
                num = i;
                rank = position + 1;
                holder.tv_num.setText("" + list.get(num).rank);
                break;
            }
        }

        // Ranks 1 to 3 get a medal image in place of the number; the number view is made INVISIBLE
        // rather than GONE, so it still takes up its space in the row.
        if (rank < 4) {
            holder.iv_no.setVisibility(View.VISIBLE);
            holder.tv_num.setVisibility(View.INVISIBLE);
            switch (rank) {
                case 1:
                    holder.iv_no.setImageResource(R.drawable.one);
                    break;
                case 2:
                    holder.iv_no.setImageResource(R.drawable.two);
                    break;
                case 3:
                    holder.iv_no.setImageResource(R.drawable.three);
                    break;
            }
        } else {
            // From rank 4 on, the image is removed and the number is shown, e.g. rank 7 shows "7".
            // Both visibilities are set in each branch because holders move between top rows and
            // lower rows when recycled.
            holder.iv_no.setVisibility(View.GONE);
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.tv_num.setText("" + rank);
        }
        holder.school_name.setText(list.get(num).name);
        // A fresh horizontal layout manager and chip adapter are created on every bind, tied to
        // the school index found above.
        holder.school_type.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        SchoolTypeAdapter schoolTypeAdapter = new SchoolTypeAdapter(num);
        holder.school_type.setAdapter(schoolTypeAdapter);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Draws the ats entries of one school as chips. It keeps only the index num and reads
     * list.get(num) on every call, so it always reflects the outer list's current contents.
     */
    class SchoolTypeAdapter extends RecyclerView.Adapter<SchoolTypeAdapter.SchoolTypeViewHolder> {
        private int num;

        SchoolTypeAdapter(int num) {
            this.num = num;
        }

        @Override
        public SchoolTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_college_news, parent, false);
            return new SchoolTypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SchoolTypeViewHolder holder, int position) {
            // Colour and background are set on each bind because chip views may be recycled.
            holder.textView.setTextColor(context.getResources().getColor(R.color.blue_school_type));
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.college_blue_round_stroke));
            holder.textView.setText(list.get(num).ats.get(position).name);
        }

        @Override
        public int getItemCount() {
            // One chip per entry in that school's ats list.
            return list.get(num).ats.size();
        }

        class SchoolTypeViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public SchoolTypeViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.item_school_news);
            }
        }
    }

    public class MajorSchoolListViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_no;
        TextView tv_num;
        TextView school_name;
        RecyclerView school_type;

        public MajorSchoolListViewHolder(View itemView) {
            super(itemView);
            iv_no = itemView.findViewById(R.id.iv_no);
            tv_num = itemView.findViewById(R.id.tv_num);
            school_name = itemView.findViewById(R.id.school_name);
            school_type = itemView.findViewById(R.id.school_type);
        }
    }
}
