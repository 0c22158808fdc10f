/*
 * Shows a list of audit steps in a RecyclerView, with each row inflated from the OA audit item
 * layout. The adapter keeps the list it was given rather than a copy, so a caller that changes
 * that list must call a notify method. Because rows are recycled, every bind sets all four texts
 * and the remark's visibility.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveDetailResult;

/**
 * The audit trail of a leave request, one row per step: auditor, result, time and remark.
 */
public class TeacherLeaveDetailAdapter extends RecyclerView.Adapter<TeacherLeaveDetailAdapter.AuditHolder> {
    private final Context mContext;
    private final List<TeacherLeaveDetailResult.AuditDetail> mList;

    public TeacherLeaveDetailAdapter(Context context, List<TeacherLeaveDetailResult.AuditDetail> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public AuditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuditHolder(LayoutInflater.from(mContext).inflate(R.layout.view_oa_audit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AuditHolder holder, int position) {
        TeacherLeaveDetailResult.AuditDetail detail = mList.get(position);
        holder.name.setText(detail.name);
        holder.status.setText(detail.status_mes);
        holder.time.setText(detail.audit_time);
        holder.remark.setText(detail.remark);
        // Visibility is set both ways because a recycled row may carry the state of an earlier
        // step; an empty remark hides the line.
        holder.remark.setVisibility(detail.remark == null || detail.remark.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the four views once per inflated row, so binding does no lookups.
     */
    static class AuditHolder extends RecyclerView.ViewHolder {
        final TextView name, status, time, remark;

        AuditHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.audit_item_name);
            status = itemView.findViewById(R.id.audit_item_status);
            time = itemView.findViewById(R.id.audit_item_time);
            remark = itemView.findViewById(R.id.audit_item_remark);
        }
    }
}
