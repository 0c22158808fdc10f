/*
 * Lays out a flat list in a grid as one row of subject names, then one row per student, and maps
 * each position to a row and column. Score cells are EditTexts; a value is taken when a cell loses
 * focus and differs from the one stored. It is then written into the score object and the static
 * isChanged flag is set before both listeners are told. Cells are reused, so every bind clears the
 * focus listener before setting a new one.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamGetRecordEntity;

/**
 * The score grid of the sheet, one row per student and one column per visible subject (the grid
 * span is the subject count). The first row holds the subject names. Subject cells can be edited;
 * rank cells (study_id below 0) only show. A changed cell is handed to the save listener and the
 * entry listener; isChanged turns 1 once anything was saved.
 */
public class ExamGradeRecordScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with ExamGradeRecordNumAdapter so the name column and the score rows have the same
     * height.
     */
    static final int CELL_HEIGHT_DP = 48;
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_SCORE = 1;
    /**
     * Static, so one flag is shared by every instance and lasts until some caller resets it.
     */
    public static int isChanged = 0;

    private final Context mContext;
    private final List<ExamGetRecordEntity.ExamGetRecordScoreRow> mScores;
    private final List<ExamGetRecordEntity.ExamGetRecordStudy> mStudies;
    private boolean mRankClass;
    private boolean mRankGrade;
    private OnEditTextScoreListener mEditListener;
    private OnSaveScoreListener mSaveListener;

    public ExamGradeRecordScoreAdapter(Context context, List<ExamGetRecordEntity.ExamGetRecordScoreRow> scores,
                                       List<ExamGetRecordEntity.ExamGetRecordStudy> studies) {
        mContext = context;
        mScores = scores;
        mStudies = studies;
    }

    /**
     * Which rank columns are shown.
     */
    public void setCheck(boolean rankClass, boolean rankGrade) {
        mRankClass = rankClass;
        mRankGrade = rankGrade;
    }

    public void setOnEditTextScoreListener(OnEditTextScoreListener listener) {
        mEditListener = listener;
    }

    public void setOnSavetScoreListener(OnSaveScoreListener listener) {
        mSaveListener = listener;
    }

    /**
     * Column count is the number of subjects; with no subjects the grid is empty.
     */
    private int columns() {
        return mStudies == null ? 0 : mStudies.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first columns positions are the subject titles, one per subject.
        return position < columns() ? TYPE_TITLE : TYPE_SCORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Titles are plain TextViews and scores are EditTexts, which extends TextView, so binding
        // can treat both alike.
        TextView cell = viewType == TYPE_TITLE ? new TextView(mContext) : new EditText(mContext);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CELL_HEIGHT_DP, mContext.getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, mContext.getResources().getDisplayMetrics());
        cell.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cell.setTextColor(Color.parseColor("#333333"));
        cell.setSingleLine(true);
        if (viewType == TYPE_SCORE) {
            cell.setBackgroundColor(Color.TRANSPARENT);
            // Numeric keyboard with a decimal point; the input is not limited to numbers, as
            // isNumber shows later.
            cell.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made.
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int columns = columns();
        final TextView cell = (TextView) holder.itemView;
        if (position < columns) {
            cell.setText(mStudies.get(position).name);
            return;
        }
        // Take off the title row: with 3 subjects, position 7 is row 7/3 - 1 = 1, column 7 % 3 =
        // 1, the second subject of the second student.
        final int row = position / columns - 1;
        final int column = position % columns;
        List<ExamGetRecordEntity.ExamGetRecordScore> rows = mScores.get(row).rows;
        // A student row with fewer scores than there are subjects leaves the extra cells blank.
        final ExamGetRecordEntity.ExamGetRecordScore score = column < rows.size() ? rows.get(column) : null;
        // A reused cell may still hold the listener of its old position; clearing it before
        // setText keeps old handlers from seeing the new data.
        cell.setOnFocusChangeListener(null);
        if (score == null) {
            cell.setText("");
            cell.setEnabled(false);
            return;
        }
        cell.setText(score.score);
        // Only a study_id above zero can be edited; zero or below just shows its value.
        boolean editable = score.study_id > 0;
        cell.setEnabled(editable);
        if (!editable)
            return;
        // Read at bind time so the focus handler reports the subject name of this column.
        final String studyName = mStudies.get(column).name;
        cell.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    return;
                String text = cell.getText().toString().trim();
                // Compared after trimming, so a cell that only gained spaces is not counted as a
                // change.
                if (TextUtils.equals(text, score.score))
                    return;
                score.score = text;
                // Set before the listeners run, so they already see the sheet marked as changed.
                isChanged = 1;
                // The key is student_uid * 31 + study_id, a long cast to int, so only its low 32
                // bits reach the listener.
                if (mSaveListener != null)
                    mSaveListener.onSaveScore(score, (int) (score.student_uid * 31 + score.study_id));
                // row is the student index, title row not counted, and the type is worked out from
                // the trimmed text.
                if (mEditListener != null)
                    mEditListener.onResultScore(text, studyName, row, isNumber(text) ? 0 : 1);
            }
        });
    }

    /**
     * True when Double.parseDouble accepts the text; an empty string throws and counts as text.
     */
    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        int columns = columns();
        // One title row plus one row per student, each columns wide: 3 subjects and 4 students
        // give 15 items.
        return columns == 0 ? 0 : columns * (1 + (mScores == null ? 0 : mScores.size()));
    }

    /**
     * Told what was entered for which subject in which student row; type 0 for a number, 1 for
     * other text.
     */
    public interface OnEditTextScoreListener {
        void onResultScore(String score, String study, int position, int type);
    }

    /**
     * Told each changed score, keyed by student and subject.
     */
    public interface OnSaveScoreListener {
        void onSaveScore(ExamGetRecordEntity.ExamGetRecordScore score, int id);
    }
}
