/*
 * Lists students as "name(uid)" rows and opens a detail screen chosen by the mode given at
 * construction. In STUDENT_REPORT mode a tap on the row opens GradeListDetailsActivity, and in
 * ATTENDANCE_EVALUATION mode it opens AttendanceEvaluationDetailsActivity. In EVALUATION mode only
 * the arrow icon takes the tap, and it opens GradeListActivity. Each launch passes the tapped
 * StudentAppraise under the "IntentData" key.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.AttendanceEvaluationDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraise;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.EvaluateSearchType;
import garneRio.EduYunClient.util.ListUtil;

public class SingleClassAdapter extends RecyclerView.Adapter<SingleClassAdapter.SingleClassViewHolder> {
    //  定义一个LayoutInflater,
    private LayoutInflater mInflater;
    private List<StudentAppraise> mList;
    private Context mContext;

    /**
     * Fixed for the adapter's lifetime and compared against the EvaluateSearchType constants on
     * each bind.
     */
    private int mType;

    public SingleClassAdapter(Context context, List<StudentAppraise> list, int type) {
        mList = list;
        mContext = context;
        mType = type;
        //  初始化 LayoutInflater
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; the caller must notify the adapter afterwards for the rows to
     * change.
     */
    public void setData(List<StudentAppraise> list){
        mList = list;
    }

    @Override
    public SingleClassAdapter.SingleClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_single_class, parent, false);
        return new SingleClassAdapter.SingleClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleClassViewHolder holder, int position) {
        final StudentAppraise studentAppraise = mList.get(position);
        // Formatted with the device locale, e.g. real_name "name" and uid 1024 give "name(1024)".
        holder.mTv_name.setText(String.format(Locale.getDefault(), "%s(%d)", studentAppraise.real_name, studentAppraise.uid));
        // In the two row-tap modes the arrow is hidden and the whole row area takes the click.
        if (mType == EvaluateSearchType.STUDENT_REPORT) {
            holder.mSelect_arrow.setVisibility(View.GONE);
            holder.mRl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GradeListDetailsActivity.class);
                    //学生上报数据
                    intent.putExtra("IntentData", studentAppraise);
                    mContext.startActivity(intent);
                }
            });
        } else if (mType == EvaluateSearchType.ATTENDANCE_EVALUATION) {
            holder.mSelect_arrow.setVisibility(View.GONE);
            holder.mRl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AttendanceEvaluationDetailsActivity.class);
                    intent.putExtra("IntentData", studentAppraise);
                    mContext.startActivity(intent);
                }
            });
        } else if (mType == EvaluateSearchType.EVALUATION) {
            holder.mSelect_arrow.setVisibility(View.VISIBLE);
            holder.mSelect_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GradeListActivity.class);
                    intent.putExtra("IntentData", studentAppraise);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    static class SingleClassViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_name;
        private ImageView mSelect_arrow;
        private RelativeLayout mRl_all;


        SingleClassViewHolder(View view) {
            super(view);
            mTv_name = view.findViewById(R.id.tv_name);
            mSelect_arrow = view.findViewById(R.id.select_arrow);
            mRl_all = view.findViewById(R.id.rl_all);
        }
    }

    @Override
    public int getItemCount() {
        // Zero whenever ListUtil.isEmpty reports the list empty, so binding never runs for an
        // empty list.
        return ListUtil.isEmpty(mList) ? 0 : mList.size();
    }
}
