/*
 * Feeds a vertical list of plain text cells, one per student, each showing the name above the
 * student number. The cell height is ExamGradeRecordScoreAdapter.CELL_HEIGHT_DP, so each name
 * lines up with its row in that grid, provided both lists hold the same students in the same
 * order.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamGetRecordEntity;

/**
 * The fixed left column of the score sheet: one cell per student with name and student number,
 * as tall as a score row.
 */
public class ExamGradeRecordNumAdapter extends RecyclerView.Adapter<ExamGradeRecordNumAdapter.NumHolder> {
    private final Context mContext;
    /**
     * Kept as given and read at bind time, so changes to it show after the adapter is notified;
     * null means no rows.
     */
    private final List<ExamGetRecordEntity.ExamGetRecordStudent> mList;

    public ExamGradeRecordNumAdapter(Context context, List<ExamGetRecordEntity.ExamGetRecordStudent> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public NumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // Uses the score grid's cell height, so changing that constant moves both columns
        // together.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ExamGradeRecordScoreAdapter.CELL_HEIGHT_DP, mContext.getResources().getDisplayMetrics());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.parseColor("#333333"));
        return new NumHolder(textView);
    }

    @Override
    public void onBindViewHolder(NumHolder holder, int position) {
        // Position maps straight to the student; unlike the score grid there is no title row here.
        ExamGetRecordEntity.ExamGetRecordStudent student = mList.get(position);
        ((TextView) holder.itemView).setText(student.name + "\n" + student.student_num);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holds only the TextView made in onCreateViewHolder.
     */
    static class NumHolder extends RecyclerView.ViewHolder {
        NumHolder(View itemView) {
            super(itemView);
        }
    }
}
