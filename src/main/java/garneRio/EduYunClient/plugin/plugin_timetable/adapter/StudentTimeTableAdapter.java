/*
 * Flattens timetable rows into a single run of grid cells, eight per row. Position p maps to row p
 * / 8 and column p % 8, and getItemCount is rows × 8. Column 0 shows the class-hour label (with
 * the time when shown); other columns show the cell's show_name plus the text from secondLine,
 * which subclasses can override.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;

/**
 * Cells of the weekly timetable grid, 8 to a row: the lesson unit (with its time when shown),
 * then Monday to Sunday from the row's list (entry k is column k). A lesson shows its subject and,
 * when asked, its teacher.
 */
public class StudentTimeTableAdapter extends RecyclerView.Adapter<StudentTimeTableAdapter.CellHolder> {
    /**
     * Eight columns: the label column plus seven days.
     */
    private static final int COLUMNS = 8;
    protected final Context mContext;
    private final List<LessonChangeTimeTableBean.LessonChangeTimeTable> mList;
    private boolean mShowTime;
    private boolean mShowTeacher;

    public StudentTimeTableAdapter(Context context, List<LessonChangeTimeTableBean.LessonChangeTimeTable> list, boolean showTime, boolean showTeacher) {
        mContext = context;
        mList = list;
        mShowTime = showTime;
        mShowTeacher = showTeacher;
    }

    /**
     * Neither setter notifies the adapter, so visible cells change only after the caller refreshes
     * it.
     */
    public void setShowTime(boolean showTime) {
        mShowTime = showTime;
    }

    public void setShowTeacher(boolean showTeacher) {
        mShowTeacher = showTeacher;
    }

    /**
     * The second line of a lesson cell, or null for none.
     */
    protected String secondLine(LessonChangeTimeTableBean.LessonChangeTable table) {
        // With the teacher hidden this returns null, and the cell shows one line.
        return mShowTeacher ? table.teacher_name : null;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // Every cell has a fixed 60dp height, and text beyond three lines is cut with an ellipsis.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return new CellHolder(textView);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        // For example, position 19 gives row 2 and column 3.
        LessonChangeTimeTableBean.LessonChangeTimeTable row = mList.get(position / COLUMNS);
        int column = position % COLUMNS;
        TextView textView = (TextView) holder.itemView;
        if (column == 0) {
            String text = row.class_hour_name;
            // The time is added only when shown and non-empty.
            if (mShowTime && !TextUtils.isEmpty(row.class_hour_time))
                text = text + "\n" + row.class_hour_time;
            textView.setText(text);
            return;
        }
        // A row whose list is shorter leaves its remaining cells blank; with five entries, columns
        // 5 to 7 are empty.
        LessonChangeTimeTableBean.LessonChangeTable table = column < row.list.size() ? row.list.get(column) : null;
        if (table == null) {
            textView.setText("");
            return;
        }
        String second = secondLine(table);
        // A null or empty second line leaves show_name alone on the cell.
        textView.setText(TextUtils.isEmpty(second) ? table.show_name : table.show_name + "\n" + second);
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return mList == null ? 0 : mList.size() * COLUMNS;
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        CellHolder(View itemView) {
            super(itemView);
        }
    }
}
