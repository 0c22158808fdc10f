/*
 * Builds a grade header and a folding class list entirely in code, with no layout file. The title
 * shows the grade name with selected/total counted over the ExpandedListItemView children that
 * callers add with addContentView. The owning SchoolParentsFragment does the actual selecting
 * through setGradeChecked and pushes state back with setCheck and update. The check box does
 * nothing until fillData has set both the grade and the fragment.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsFragment;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

/**
 * One grade of the school parent picker: a header row (grade name, selected/total count, a
 * check box for the whole grade) over a folding list of class rows. Tapping the header folds or
 * unfolds the classes; the check box selects or clears every parent of the grade.
 */
public class ExpandableView extends LinearLayout {
    /**
     * Holds the class rows; update counts only the children that are ExpandedListItemView.
     */
    public LinearLayout mContentLayout;
    private TextView mTitleText;
    private TextView mArrowText;
    private CheckBox mCheckBox;
    private t_grade mGradeData;
    private SchoolParentsFragment mFragment;

    public ExpandableView(Context context) {
        super(context);
        init();
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Converts dp to whole pixels by truncation; at density 2.0, dp(12) is 24.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init() {
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(12), 0, dp(12), 0);
        header.setMinimumHeight(dp(48));
        header.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
        mArrowText = new TextView(getContext());
        mArrowText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        mArrowText.setPadding(0, 0, dp(8), 0);
        header.addView(mArrowText);
        mTitleText = new TextView(getContext());
        mTitleText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 makes the title take the free space, which pushes the check box
        // to the right edge.
        header.addView(mTitleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCheckBox = new CheckBox(getContext());
        header.addView(mCheckBox);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContentLayout = new LinearLayout(getContext());
        mContentLayout.setOrientation(VERTICAL);
        addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fold state is read from the content's visibility, so there is no separate
                // flag to keep in step.
                setExpanded(mContentLayout.getVisibility() != VISIBLE);
            }
        });
        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment != null && mGradeData != null) {
                    // By the time the click is delivered the box has already toggled, so isChecked
                    // is the new state the whole grade should take.
                    mFragment.setGradeChecked(mGradeData, mCheckBox.isChecked());
                }
            }
        });
        // In forGrowth mode the grade-wide box is hidden, so a whole grade cannot be selected in
        // one tap.
        mCheckBox.setVisibility(ContactsSelectedUtils.forGrowth() ? GONE : VISIBLE);
    }

    private void setExpanded(boolean expanded) {
        mContentLayout.setVisibility(expanded ? VISIBLE : GONE);
        mArrowText.setText(expanded ? "▼" : "▶");
    }

    /**
     * Binds the grade; the class rows are added with addContentView.
     */
    public void fillData(t_grade gradeData, boolean expanded, SchoolParentsFragment fragment) {
        mGradeData = gradeData;
        mFragment = fragment;
        // Folding is set before counting, so the arrow and title agree on the first bind. update
        // counts only the class rows already present; rows added later show in the count only
        // after another update call.
        setExpanded(expanded);
        update();
    }

    public void addContentView(View view) {
        mContentLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCheck(boolean checked) {
        // setChecked does not fire the OnClickListener, so the fragment can mirror state here
        // without triggering setGradeChecked again.
        mCheckBox.setChecked(checked);
    }

    public t_grade getGradeData() {
        return mGradeData;
    }

    /**
     * Re-counts the selected parents over the grade's class rows.
     */
    public void update() {
        int selected = 0;
        int total = 0;
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View child = mContentLayout.getChildAt(i);
            if (child instanceof ExpandedListItemView) {
                selected += ((ExpandedListItemView) child).getSelectedCount();
                total += ((ExpandedListItemView) child).getCount();
            }
        }
        String name = mGradeData == null || mGradeData.grade_name == null ? "" : mGradeData.grade_name;
        // A grade "Grade 1" with classes at 3/12 and 0/8 shows "Grade 1(3/20)"; a missing name
        // shows just "(3/20)".
        mTitleText.setText(name + "(" + selected + "/" + total + ")");
    }
}
