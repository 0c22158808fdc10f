/*
 * Spreads each timetable row over eight consecutive adapter positions, row after row.
 * onBindViewHolder splits a position into row index and column. Column 0 shows the class hour
 * name; the other columns read the row's list at the same index. Chosen state comes from mChosen,
 * a list the caller owns, tested with contains against a probe ChoseTimeTable built from the row
 * and the cell, so it rests on ChoseTimeTable's equals. The adapter never changes mChosen; it
 * passes the tapped row, cell and show type to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.adapter;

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

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;

/**
 * Cells of the lesson-change week grid, 8 to a row: the class hour label, then Monday to Sunday
 * from the row's list (entry k of the list is column k). Tapping a lesson cell hands its row and
 * cell to the listener; chosen cells are shown in orange text.
 */
public class DataAdapter extends RecyclerView.Adapter<DataAdapter.CellHolder> {
    /**
     * Cells per timetable row: the hour label plus seven days.
     */
    private static final int COLUMNS = 8;
    private final Context mContext;
    private final List<LessonChangeTimeTableBean.LessonChangeTimeTable> mList;
    /**
     * 0 shows only the show name; any other value adds the teacher's name on a second line when
     * there is one.
     */
    private final int mShowType;
    /**
     * Held by reference; chosen colours change only after the owner edits the list and notifies.
     */
    private final List<ChoseTimeTable> mChosen;
    private OnClickSubjectOrClassRoomListener mListener;

    public DataAdapter(Context context, List<LessonChangeTimeTableBean.LessonChangeTimeTable> list, int showType, List<ChoseTimeTable> chosen) {
        mContext = context;
        mList = list;
        mShowType = showType;
        mChosen = chosen;
    }

    public void setOnClickSubjectOrClassRoomListener(OnClickSubjectOrClassRoomListener listener) {
        mListener = listener;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // A fixed 56 dp height keeps cells the same size whatever their text; at density 2 that is
        // 112 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, mContext.getResources().getDisplayMetrics());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Long names and a teacher line are cut to three lines and end in an ellipsis.
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return new CellHolder(textView);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        // Position 19 gives row 2 and column 3, which is Wednesday.
        final LessonChangeTimeTableBean.LessonChangeTimeTable row = mList.get(position / COLUMNS);
        int column = position % COLUMNS;
        TextView textView = (TextView) holder.itemView;
        // Cleared first, so a recycled cell does not keep a lesson's tap action when it shows an
        // hour label or a blank.
        textView.setOnClickListener(null);
        if (column == 0) {
            textView.setText(row.class_hour_name);
            textView.setTextColor(Color.parseColor("#666666"));
            return;
        }
        // Entry 0 of row.list is never read. A short list leaves the later days blank: with size
        // 6, columns 1 to 5 get cells and 6 and 7 stay blank.
        final LessonChangeTimeTableBean.LessonChangeTable table = column < row.list.size() ? row.list.get(column) : null;
        if (table == null) {
            // A blank cell with no tap action.
            textView.setText("");
            return;
        }
        // The probe's third argument is null, so whether it matches depends on what
        // ChoseTimeTable's equals compares.
        boolean chosen = mChosen != null && mChosen.contains(new ChoseTimeTable(row, table, null));
        // With mShowType 0 or no teacher name, only the show name is shown.
        textView.setText(mShowType == 0 || TextUtils.isEmpty(table.teacher_name) ? table.show_name : table.show_name + "\n" + table.teacher_name);
        textView.setTextColor(chosen ? Color.parseColor("#FF8000") : Color.parseColor("#333333"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, a tap does nothing.
                if (mListener != null)
                    mListener.setDataResult(row, table, mShowType);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Each timetable row fills exactly eight positions; a null list gives none.
        return mList == null ? 0 : mList.size() * COLUMNS;
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        CellHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Told which class hour and which lesson cell was tapped.
     */
    public interface OnClickSubjectOrClassRoomListener {
        void setDataResult(LessonChangeTimeTableBean.LessonChangeTimeTable timeTable_class_hour, LessonChangeTimeTableBean.LessonChangeTable table, int state);
    }
}
