/*
 * Keeps no copy of the data: each count and each bind reads mActivity.getStudentList() again, so
 * after that SparseArray changes the activity must call refreshRecord to redraw the grid. The grid
 * has six columns, and a tap hands the cell's student back to the activity.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;

/**
 * The marking record of the current question: one cell per sheet with its number and score,
 * green when marked, red for a problem paper, grey when not yet marked. Tapping a cell opens that
 * sheet.
 */
public class MarkRecordPanel extends FrameLayout {
    private final MarkPaperDetailActivity mActivity;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    public MarkRecordPanel(Context context) {
        super(context);
        // The panel must be created with a MarkPaperDetailActivity as its context; any other
        // context fails this cast with a ClassCastException.
        mActivity = (MarkPaperDetailActivity) context;
        setBackgroundColor(Color.WHITE);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 6));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView cell = new TextView(parent.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextColor(Color.WHITE);
                // The cell height is 40 dp converted to pixels for the screen density, for example
                // 80 px at density 2.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                params.setMargins(2, 2, 2, 2);
                cell.setLayoutParams(params);
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Cells follow the SparseArray's valueAt order, which is ascending key order, not
                // the order of row_index.
                final MarkPaperStudentListResponse.Student student = mActivity.getStudentList().valueAt(position);
                TextView cell = (TextView) holder.itemView;
                // Whole scores drop the decimal part: 3.0 shows as "3", while 2.5 stays "2.5".
                String score = student.score == (int) student.score ? String.valueOf((int) student.score) : String.valueOf(student.score);
                // The sheet number is one-based, so row_index 4 shows "5". Status 0 shows only
                // that number, and every other status adds the score on a second line.
                cell.setText(student.status == 0 ? String.valueOf(student.row_index + 1) : (student.row_index + 1) + "\n" + score);
                // Any status other than 1 or 2 is painted grey, the same as an unmarked sheet.
                cell.setBackgroundColor(student.status == 2 ? Color.parseColor("#E53935")
                        : student.status == 1 ? Color.parseColor("#43A047") : Color.parseColor("#9E9E9E"));
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.toStudentStudent(student);
                    }
                });
            }

            @Override
            public int getItemCount() {
                SparseArray<MarkPaperStudentListResponse.Student> list = mActivity.getStudentList();
                // A null list gives an empty grid instead of a crash.
                return list == null ? 0 : list.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.height_mark_record_panel)));
    }

    public void refreshRecord() {
        mAdapter.notifyDataSetChanged();
    }
}
