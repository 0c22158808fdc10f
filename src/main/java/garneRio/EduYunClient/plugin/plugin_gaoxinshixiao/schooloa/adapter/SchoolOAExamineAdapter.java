/*
 * Binds each AuditDetail of the given list to a row inflated from view_oa_audit_item. The holder
 * looks up the four text views once, and each bind only sets their text and the remark's
 * visibility.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.AuditDetail;

/**
 * The audit trail of an OA application, one row per step: auditor, result, time and remark.
 */
public class SchoolOAExamineAdapter extends RecyclerView.Adapter<SchoolOAExamineAdapter.ExamineHolder> {
    private final Context mContext;
    /**
     * The list is kept by reference, so changes to it need a notify call before rows follow.
     */
    private final List<AuditDetail> mList;

    public SchoolOAExamineAdapter(Context context, List<AuditDetail> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ExamineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params, while
        // RecyclerView still attaches the row itself.
        return new ExamineHolder(LayoutInflater.from(mContext).inflate(R.layout.view_oa_audit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ExamineHolder holder, int position) {
        AuditDetail detail = mList.get(position);
        holder.name.setText(detail.name);
        holder.status.setText(detail.status_mes);
        holder.time.setText(detail.audit_time);
        holder.remark.setText(detail.remark);
        // Visibility is set both ways on every bind. Otherwise a recycled row that once hid an
        // empty remark would keep it hidden. A remark missing from the JSON is an empty string and
        // collapses the line.
        holder.remark.setVisibility(TextUtils.isEmpty(detail.remark) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ExamineHolder extends RecyclerView.ViewHolder {
        final TextView name, status, time, remark;

        ExamineHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.audit_item_name);
            status = itemView.findViewById(R.id.audit_item_status);
            time = itemView.findViewById(R.id.audit_item_time);
            remark = itemView.findViewById(R.id.audit_item_remark);
        }
    }
}
