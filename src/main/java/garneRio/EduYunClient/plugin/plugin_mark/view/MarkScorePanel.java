/*
 * Keeps three lists indexed by row: each row's full marks, the chosen score (null until picked),
 * and that row's buttons. refreshQuestion rebuilds all three together with the views, so the lists
 * always have the same length. Each choice made while no row is empty calls the activity's
 * uploadPicImg. commitScore sends the total and, for a split question, the comma-joined small
 * scores. It then reports back through onScoreCommitSuccess, showMessage or onOutLine, and clears
 * bUploadPicImg on every path.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperDetailResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;

/**
 * The score pad of the marking screen. For the current sheet it offers one row of score buttons
 * from 0 to the full marks (in halves when the full marks are), or one row per small question
 * when the question is split. Once every row has a score the sheet is handed in: the screen first
 * saves and uploads any writing on it, then commitScore sends the score.
 */
public class MarkScorePanel extends ScrollView {
    private final MarkPaperDetailActivity mActivity;
    private final LinearLayout mContent;
    private final List<Float> mMaxScores = new ArrayList<>();
    private final List<Float> mChosen = new ArrayList<>();
    private final List<List<TextView>> mButtons = new ArrayList<>();
    private MarkPaperDetailResponse.PaperQuestion mQuestion;
    private MarkPaperStudentListResponse.Student mStudent;

    public MarkScorePanel(Context context) {
        super(context);
        // The pad must be created with a MarkPaperDetailActivity as its context; any other context
        // fails this cast.
        mActivity = (MarkPaperDetailActivity) context;
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(8);
        mContent.setPadding(padding, padding, padding, padding);
        addView(mContent);
    }

    /** The pad takes the whole width the screen gives it, so its buttons share that width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Builds the buttons for this question and sheet.
     */
    public void refreshQuestion(MarkPaperDetailResponse.PaperQuestion question, MarkPaperStudentListResponse.Student student) {
        // Everything is cleared before the input is checked, so buttons and scores from the
        // previous sheet never survive, even when the new input is unusable.
        mQuestion = question;
        mStudent = student;
        mMaxScores.clear();
        mChosen.clear();
        mButtons.clear();
        mContent.removeAllViews();
        // Without answers the pad stays empty, and commitScore then refuses to send because
        // mChosen is empty.
        if (question == null || student == null || student.answer_list == null || student.answer_list.length == 0)
            return;
        // small_num_str lists each small question's full marks; for example, "2,3.5" gives two
        // rows with maxima 2 and 3.5. An unreadable part becomes 0, which still gets a single "0"
        // button.
        if (!TextUtils.isEmpty(question.small_num_str)) {
            for (String part : question.small_num_str.split(",")) {
                try {
                    mMaxScores.add(Float.parseFloat(part));
                } catch (NumberFormatException e) {
                    mMaxScores.add(0f);
                }
            }
        } else {
            // An unsplit question takes its full marks only from the first answer's max_score.
            mMaxScores.add(student.answer_list[0].max_score);
        }
        for (int row = 0; row < mMaxScores.size(); row++) {
            mChosen.add(null);
            // Labels are added only for split questions, and row + 1 makes them one-based.
            if (mMaxScores.size() > 1) {
                TextView label = new TextView(getContext());
                label.setText(getContext().getString(R.string.little_question_index, row + 1));
                label.setTextColor(Color.parseColor("#666666"));
                label.setPadding(0, dp(6), 0, dp(2));
                mContent.addView(label);
            }
            addScoreRow(row, mMaxScores.get(row));
        }
    }

    private void addScoreRow(final int row, float max) {
        List<TextView> buttons = new ArrayList<>();
        mButtons.add(buttons);
        // A fractional full mark switches the step to 0.5: a maximum of 2.5 gives 0, 0.5, 1, 1.5,
        // 2 and 2.5, while a maximum of 3 gives 0, 1, 2 and 3.
        boolean half = max != (int) max;
        LinearLayout line = null;
        int count = 0;
        // The small tolerance keeps the top score from being lost to float rounding in the
        // repeated additions.
        for (float value = 0; value <= max + 0.001f; value += half ? 0.5f : 1f) {
            // Buttons are laid out four per line, so a new line starts at buttons 0, 4, 8 and so
            // on.
            if (count % 4 == 0) {
                line = new LinearLayout(getContext());
                line.setOrientation(LinearLayout.HORIZONTAL);
                mContent.addView(line);
            }
            final float score = value;
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(score == (int) score ? String.valueOf((int) score) : String.valueOf(score));
            button.setTextColor(Color.parseColor("#333333"));
            button.setBackgroundColor(Color.parseColor("#EEEEEE"));
            // Zero width with weight 1 shares each line equally among its buttons, so a last line
            // with fewer buttons gets wider ones.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(40), 1);
            params.setMargins(dp(2), dp(2), dp(2), dp(2));
            line.addView(button, params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(row, score);
                }
            });
            buttons.add(button);
            count++;
        }
    }

    private void choose(int row, float score) {
        mChosen.set(row, score);
        List<TextView> buttons = mButtons.get(row);
        for (TextView button : buttons) {
            // The pressed button is found by comparing its label with the score formatted exactly
            // as in addScoreRow, so the two formats must stay identical.
            boolean selected = button.getText().toString().equals(score == (int) score ? String.valueOf((int) score) : String.valueOf(score));
            button.setBackgroundColor(selected ? Color.parseColor("#4CAF50") : Color.parseColor("#EEEEEE"));
            button.setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
        }
        // This runs on every choice once no row is null, so changing a score after all rows are
        // set starts the upload again.
        if (!mChosen.contains(null))
            mActivity.uploadPicImg();
    }

    /**
     * Sends the chosen score of the current sheet with the address of its marked picture ("" for
     * none) and tells the screen how it went.
     */
    public void commitScore(String markPicAddr) {
        // The early return clears bUploadPicImg just as the reply handler does, so the flag is
        // never left set.
        if (mQuestion == null || mStudent == null || mChosen.isEmpty() || mChosen.contains(null)) {
            mActivity.bUploadPicImg = false;
            return;
        }
        float total = 0;
        StringBuilder small = new StringBuilder();
        // The total sums all rows, and the small string is built only for two or more rows. For
        // example, 2.0 and 1.5 send 3.5 with "2.0,1.5", while a single row sends "".
        for (int i = 0; i < mChosen.size(); i++) {
            total += mChosen.get(i);
            if (mChosen.size() > 1) {
                if (i > 0)
                    small.append(',');
                small.append(mChosen.get(i));
            }
        }
        final float score = total;
        final String smallScore = small.toString();
        MarkNetWorkUtils.commitMarkScore(getContext(), mStudent.student_uid, mQuestion.exam_pager_pic_id, score, smallScore,
                markPicAddr == null ? "" : markPicAddr, new MarkNetWorkUtils.CommitScoreListener() {
                    @Override
                    public void onCommitScoreResult(boolean result, String reason, int errorCode) {
                        mActivity.bUploadPicImg = false;
                        // Error code 10001 goes to onOutLine before result is looked at.
                        if (errorCode == 10001) {
                            mActivity.onOutLine();
                            return;
                        }
                        if (result) {
                            mActivity.onScoreCommitSuccess(score, false, smallScore);
                        } else {
                            // An empty reason falls back to a general server-error message.
                            mActivity.showMessage(TextUtils.isEmpty(reason) ? mActivity.getString(R.string.tips_mark_server_error_and_wait) : reason);
                        }
                    }
                });
    }
}
