/*
 * Shows a student's health report as a flat list of text rows: five fixed rows for name, gender,
 * birthday, school and class, then one row per HealthItem. setHealthData swaps in the report and
 * its status, then passes the row counts from before and after the swap to
 * RecyclerUtil.notifyItemChanged. The gender row also carries an archived or unfiled tag image
 * chosen from that status.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.util.RecyclerUtil;

public class StudentReportHealthAdapter extends RecyclerView.Adapter<StudentReportHealthAdapter.StudentReportHealthHolder> {
    private AppraiseFormResult.HealthReport mHealth;
    private Resources resources;
    /**
     * Read only by the gender row; 2 selects the archived image and any other value selects the
     * unfiled one.
     */
    private int hel_task;

    public StudentReportHealthAdapter(Context context) {
        this.resources = context.getResources();
    }

    /**
     * Counts are taken before and after the assignment, e.g. going from no report (0 rows) to a
     * report with 3 items (8 rows) passes 0 and 8.
     */
    public void setHealthData(AppraiseFormResult.HealthReport health, int task) {
        int start = getItemCount();
        mHealth = health;
        hel_task = task;
        int end = getItemCount();
        RecyclerUtil.notifyItemChanged(this, start, end);
    }

    @Override
    public StudentReportHealthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.view_quality_heath_item, parent, false);
        return new StudentReportHealthHolder(view);
    }

    @Override
    public void onBindViewHolder(StudentReportHealthHolder holder, int position) {
        // Dividers show on even positions only; odd rows keep the divider's space but leave it
        // blank.
        if (position % 2 == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        // Positions 0 to 4 are fixed fields. mHealth is non-null whenever this runs, because
        // getItemCount reports zero rows without it.
        switch (position) {
            case 0:
                holder.text.setText(resources.getString(R.string.str_full_name_c, mHealth.real_name));
                // The tag is hidden on every row except the gender row, because holders are
                // recycled between positions.
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            case 1:
                holder.text.setText(resources.getString(R.string.str_gender_c, mHealth.gener_str));
                //未归档/已归档
                if (hel_task == 2) {
                    holder.mIv_tag.setImageResource(R.drawable.archived);
                } else {
                    holder.mIv_tag.setImageResource(R.drawable.unfiled);
                }
                holder.mIv_tag.setVisibility(View.VISIBLE);

                break;
            case 2:
                holder.text.setText(resources.getString(R.string.str_data_of_birth_c, mHealth.birthday));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            case 3:
                holder.text.setText(resources.getString(R.string.heath_school, mHealth.school_name));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            case 4:
                holder.text.setText(resources.getString(R.string.heath_class, mHealth.class_name));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            default:
                // Item rows start after the five fixed rows, e.g. position 7 shows items[2],
                // formatted through str_colon_with_str with its name and value.
                AppraiseFormResult.HealthItem healthItem = mHealth.items.get(position - 5);
                holder.text.setText(resources.getString(R.string.str_colon_with_str, healthItem.name, healthItem.value));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (mHealth == null) {
            return 0;
        } else {
            // A null items list still yields the five fixed rows.
            return mHealth.items == null ? 5 : 5 + mHealth.items.size();
        }
    }

    static class StudentReportHealthHolder extends RecyclerView.ViewHolder {

        private TextView text;
        private View divider;
        private ImageView mIv_tag;

        private StudentReportHealthHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.health_item_text);
            divider = itemView.findViewById(R.id.health_item_divider);
            mIv_tag = itemView.findViewById(R.id.iv_tag);
        }
    }
}
