/*
 * Builds a row of mTabNum radio-button tabs and reports tab choices through OnTabChangeListener.
 * Each tab has a count label, and the count labels sit in a second full-size layer over the same
 * area. resetLayout rebuilds both layers whenever the tab count changes. It then checks the first
 * tab and posts a callback for index 0, so a listener set right after construction still hears it.
 * A click on a tab reports that tab's index, while the group's checked-change callback only moves
 * the selected state among the count labels.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;

/**
 * 选项卡
 */
public class AttendanceTabView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

    public interface OnTabChangeListener {
        void OnTabChanged(int index);
    }

    private OnTabChangeListener mTabListener;
    private TextView[] tabTexts;    //选项卡控件 形如“全部”
    /**
     * Count label per tab, in the same order as tabTexts; the checked tab's label gets the
     * selected state.
     */
    private TextView[] numTexts;
    private RadioGroup mRadioGroup;
    private int mTabNum;    //配置总tab数量
    /**
     * Generated view ids in tab order; a tab's index is its position here, which getTabIndex finds
     * by linear search.
     */
    private int[] radioIds; //选项卡id
    private UnDoubleClickListenerEx mTabClickListener;

    public void setOnTabChangeListener(OnTabChangeListener mTabListener) {
        this.mTabListener = mTabListener;
    }

    /**
     * Values of 1 or less are ignored, and an unchanged count skips the rebuild so current labels
     * and counts survive; any real change replaces every tab with placeholder labels and zero
     * counts.
     */
    public void setTabNum(int tabNum) {
        if (tabNum <= 1) {
            return;
        }
        if (mTabNum != tabNum) {
            mTabNum = tabNum;
            resetLayout();
        }
    }

    public int getTabIndex() {
        int checkedId = mRadioGroup.getCheckedRadioButtonId();
        return getTabIndex(checkedId);
    }

    private int getTabIndex(int checkedId) {
        if (radioIds == null) {
            return 0;
        }
        int index = 0;
        for (int id : radioIds) {
            if (id == checkedId) {
                return index;
            }
            index++;
        }
        // An id not in radioIds, such as the -1 the group returns when nothing is checked, falls
        // back to index 0, the same as the first tab.
        return 0;
    }

    public AttendanceTabView(Context context) {
        this(context, null);
    }

    public AttendanceTabView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AttendanceTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AttendanceTabView);
        // Reads the first attribute of the AttendanceTabView styleable, defaulting to 5 tabs when
        // it is unset.
        mTabNum = ta.getInt(0, 5);
        ta.recycle();
        mTabClickListener = new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mTabListener == null) {
                    return;
                }
                // Reports on click rather than on check change, so tapping the tab that is already
                // checked still notifies the listener.
                mTabListener.OnTabChanged(getTabIndex(v.getId()));
            }
        };
        // mTabClickListener must exist before resetLayout runs, because resetLayout attaches it to
        // every button it creates.
        resetLayout();
        setBackgroundResource(R.drawable.shape_attendance_admin_banner_background);
    }

    /**
     * Texts fill tabs by position: with 3 tabs and 5 texts only the first 3 are used; with 2 texts
     * the third tab keeps its current label.
     */
    public void setTabText(CharSequence ... tabText) {
        if (tabTexts == null) {
            return;
        }
        int textCount = tabText.length;
        int tabLength = tabTexts.length;
        for (int i = 0;i < tabLength;i++) {
            if (i >= textCount) {
                break;
            }
            tabTexts[i].setText(tabText[i]);
        }
    }

    /**
     * Same positional fill, but with string resource ids resolved by TextView.setText(int).
     */
    public void setTabText(int ... tabText) {
        if (tabTexts == null) {
            return;
        }
        int textCount = tabText.length;
        int tabLength = tabTexts.length;
        for (int i = 0;i < tabLength;i++) {
            if (i >= textCount) {
                break;
            }
            tabTexts[i].setText(tabText[i]);
        }
    }

    /**
     * Counts are written as decimal text by position; extra values are ignored and missing ones
     * leave earlier counts in place.
     */
    public void setShowCount(int ... showCount){
        if (numTexts == null) {
            return;
        }
        int textCount = showCount.length;
        int tabLength = numTexts.length;
        for (int i = 0;i < tabLength;i++) {
            if (i >= textCount) {
                break;
            }
            numTexts[i].setText(String.valueOf(showCount[i]));
        }
    }

    private void resetLayout() {
        Context context = getContext();
        removeAllViews();
        mRadioGroup = new RadioGroup(context);
        mRadioGroup.setGravity(Gravity.CENTER_VERTICAL);
        mRadioGroup.setOnCheckedChangeListener(this);
        mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        // -1 is MATCH_PARENT for both width and height, so the radio group and the count layer
        // added next cover the same area, with the count layer drawn on top.
        addView(mRadioGroup, -1, -1);

        LinearLayout showNumView = new LinearLayout(context);
        addView(showNumView, -1, -1);

        tabTexts = new TextView[mTabNum];
        numTexts = new TextView[mTabNum];
        radioIds = new int[mTabNum];
        int lineHeight = context.getResources().getDimensionPixelOffset(R.dimen.common_dp_30);
        for (int i = 0;i < mTabNum;i++) {
            // A divider view 1 pixel wide and lineHeight tall goes before every tab except the
            // first.
            if (i > 0) {
                View v = new View(context);
                mRadioGroup.addView(v, 1, lineHeight);
            }
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.view_attendance_tab_radio, mRadioGroup, false);
            tabTexts[i] = radioButton;
            radioButton.setOnClickListener(mTabClickListener);
            // Ids are generated at runtime so that radioIds can map a checked id back to its
            // position.
            int viewId = View.generateViewId();
            radioButton.setId(viewId);
            radioIds[i] = viewId;
            mRadioGroup.addView(radioButton);
            // The tab's index serves as a placeholder label until setTabText replaces it.
            radioButton.setText(String.valueOf(i));

            numTexts[i] = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_attendance_tab_text, showNumView, false);
            showNumView.addView(numTexts[i]);
            numTexts[i].setText(String.valueOf(0));
        }
        mRadioGroup.check(radioIds[0]);
        updateNumSelected(radioIds[0]);
        post(new Runnable() {
            @Override
            public void run() {
                if (mTabListener != null) {
                    mTabListener.OnTabChanged(0);
                }
            }
        });
    }

    private void updateNumSelected(int checkedId) {
        if (numTexts == null) {
            return;
        }
        int length = numTexts.length;
        for (int i = 0;i < length;i++) {
            // Only the label at the same position as checkedId is selected; an unknown id leaves
            // none selected.
            numTexts[i].setSelected(radioIds[i] == checkedId);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateNumSelected(checkedId);
    }

}
