/*
 * Hosts the class report screen, where a three-way radio group switches between result browsing,
 * paper analysis and the web score report. Each of these is a fragment created on its first
 * selection and afterwards only hidden or shown. The class and subject ids come from the launching
 * intent, and fragments read them through getClassId and getSubjectId. A title with an arrow opens
 * a two-column drawer of titles supplied by refreshTitleList; picking one updates the header and
 * refreshes the paper analysis fragment. addMarkView and removeMarkView let the web fragment tint
 * or clear an overlay view.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ResetTitle;
import garneRio.EduYunClient.plugin.plugin_mark.fragment.PaperAnalysisFragment;
import garneRio.EduYunClient.plugin.plugin_mark.fragment.ResultBrowseFragment;
import garneRio.EduYunClient.plugin.plugin_mark.fragment.ScoreReportWebFragment;
import garneRio.EduYunClient.plugin.plugin_mark.view.ReportArrowView;
import garneRio.EduYunClient.plugin.plugin_mark.view.ReportMenuDrawerLayout;

/**
 * 班级报告
 */

public class ClassReportActivity extends BaseMarkActivity implements RadioGroup.OnCheckedChangeListener, ReportArrowView.OnMenuClickListener {
    /**
     * Tab switcher. onCheckedChanged maps its checked ids to the three INDEX_ constants.
     */
    RadioGroup mMenuRadioGroup;

    /**
     * Each tab fragment stays null until its tab is first chosen, and after that the same instance
     * is reused. A non-null field therefore means the fragment has been added to page_content.
     */
    Fragment mResultBrowseFragment;
    Fragment mPaperAnalysisFragment;
    Fragment mScoreReportFragment;
    private FragmentManager fragmentManager;
    /**
     * Tab indices consumed by setTabSelection; they are not radio button ids.
     */
    public final static int INDEX_RESULT_BROWSE = 0;
    public final static int INDEX_PAPER_ANALYSIS = 1;
    public final static int INDEX_SCORE_REPORT = 2;

    private ReportArrowView mTitleView;
    /**
     * Drawer menu entries, filled by refreshTitleList and read by MenuItemAdapter. Its size is the
     * menu's item count.
     */
    private ArrayList<ResetTitle> mTitleList = new ArrayList<>();
    private ReportMenuDrawerLayout mDrawerLayout;
    private RecyclerView mMenuRecyclerView;
    private MenuItemAdapter mMenuItemAdapter;
    private int mClassId;
    private int mSubjectId;
    /**
     * Overlay whose visibility and color the web fragment controls through addMarkView and
     * removeMarkView.
     */
    private View mMarkView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_report);
        // initView opens the first tab, result browsing, before initData reads the ids. The web
        // fragment, which reads those ids in its own setup, is created only later, when its tab is
        // chosen.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.fl_title_left).setOnClickListener(this);
        mMenuRadioGroup = (RadioGroup) findViewById(R.id.radio_group_class_report);
        mMenuRadioGroup.setOnCheckedChangeListener(this);
        fragmentManager = getSupportFragmentManager();
        mTitleView = (ReportArrowView) findViewById(R.id.menu_title);
        mTitleView.setOnMenuClickListener(this);
        // Opens the first tab before the drawer and menu are wired. setTabSelection touches only
        // fragmentManager and mTitleView, and both are set just above.
        setTabSelection(INDEX_RESULT_BROWSE);
        mDrawerLayout = (ReportMenuDrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so users cannot swipe it open, while OnMenuClick still opens and closes it
        // in code. The transparent scrim leaves the content behind it undimmed.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setScrimColor(0x00000000);
        // All callbacks are empty. The drawer's state is queried directly with isDrawerOpen
        // instead.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        mMenuRecyclerView = (RecyclerView) findViewById(R.id.recycler_menu_select);
        // Two columns, so titles at positions 0 and 1 share the first row, and positions 2 and 3
        // share the second.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mMenuRecyclerView.setLayoutManager(layoutManager);
        mMenuItemAdapter = new MenuItemAdapter();
        mMenuRecyclerView.setAdapter(mMenuItemAdapter);
        mMarkView = findViewById(R.id.view_mark);
    }

    private void initData() {
        // The launching intent must carry an ActivityReportDetailIntentData under the IntentData
        // extra. Both ids come from that one object.
        mSubjectId = ((ActivityReportDetailIntentData) getIntent().getSerializableExtra("IntentData")).exam_subject_id;
        mClassId = ((ActivityReportDetailIntentData) getIntent().getSerializableExtra("IntentData")).class_id;
    }

    public int getClassId() {
        return mClassId;
    }

    public int getSubjectId() {
        return mSubjectId;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.radio_class_report_left:
                setTabSelection(INDEX_RESULT_BROWSE);
                break;
            case R.id.radio_class_report_center:
                setTabSelection(INDEX_PAPER_ANALYSIS);
                break;
            case R.id.radio_class_report_right:
                setTabSelection(INDEX_SCORE_REPORT);
                break;
        }
    }

    /**
     * Hides every added tab, then adds or shows the chosen one in a single transaction. Example:
     * choosing the score report the first time adds a new ScoreReportWebFragment, and choosing it
     * again only shows the same instance, so its page is not reloaded. Returning to result
     * browsing also calls its updatePage.
     */
    private void setTabSelection(int currentId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (currentId) {
            case INDEX_RESULT_BROWSE:
                if (mResultBrowseFragment == null) {
                    mResultBrowseFragment = new ResultBrowseFragment();
                    transaction.add(R.id.page_content, mResultBrowseFragment);
                } else {
                    transaction.show(mResultBrowseFragment);
                    ((ResultBrowseFragment) mResultBrowseFragment).updatePage();
                }
                // The title arrow is shown only on the paper analysis tab, the one the drawer
                // titles drive.
                mTitleView.setVisibility(View.INVISIBLE);
                break;
            case INDEX_PAPER_ANALYSIS:
                if (mPaperAnalysisFragment == null) {
                    mPaperAnalysisFragment = new PaperAnalysisFragment();
                    transaction.add(R.id.page_content, mPaperAnalysisFragment);
                } else {
                    transaction.show(mPaperAnalysisFragment);
                }
                mTitleView.setVisibility(View.VISIBLE);
                break;
            case INDEX_SCORE_REPORT:
                if (mScoreReportFragment == null) {
                    mScoreReportFragment = new ScoreReportWebFragment();
                    transaction.add(R.id.page_content, mScoreReportFragment);
                } else {
                    transaction.show(mScoreReportFragment);
                }
                mTitleView.setVisibility(View.INVISIBLE);
                break;
        }
        // commitAllowingStateLoss commits even after the activity's state has been saved. The cost
        // is that such a change may be lost when the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有已添加的Fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden, since a null field was never added.
        if (mResultBrowseFragment != null) {
            transaction.hide(mResultBrowseFragment);
        }
        if (mPaperAnalysisFragment != null) {
            transaction.hide(mPaperAnalysisFragment);
        }
        if (mScoreReportFragment != null) {
            transaction.hide(mScoreReportFragment);
        }

    }

    /**
     * Position of the selected drawer entry. It is 0 by default, so the first title starts
     * highlighted, matching the header name that refreshTitleList sets from entry 0.
     */
    private int mCurrentTitleIndex;

    public int getCurrentTitleIndex() {
        return mCurrentTitleIndex;
    }

    @Override
    public void OnMenuClick(View view) {
        // Toggles the drawer whose content is the menu RecyclerView.
        if (view.getId() == R.id.menu_title) {
            if (mDrawerLayout.isDrawerOpen(mMenuRecyclerView)) {
                mDrawerLayout.closeDrawer(mMenuRecyclerView);
            } else {
                mDrawerLayout.openDrawer(mMenuRecyclerView);
            }
        }
        // Rebinding on every click refreshes each entry's highlight from mCurrentTitleIndex.
        mMenuItemAdapter.notifyDataSetChanged();
    }

    /**
     * The list is replaced at once, and the UI update is posted through runOnUiThread. The first
     * entry becomes the header name, so callers pass at least one title.
     */
    public void refreshTitleList(ArrayList<ResetTitle> titleList) {
        mTitleList.clear();
        mTitleList.addAll(titleList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTitleView.setName(mTitleList.get(0).title);
                mMenuItemAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshClassReportList(ResetTitle title) {
        // Paper analysis does not exist until its tab has been opened. Until then, a chosen title
        // only changes the header.
        if (mPaperAnalysisFragment == null) {
            return;
        }
        ((PaperAnalysisFragment) mPaperAnalysisFragment).refreshPage(title);
    }

    /**
     * Binds mTitleList directly, so every change must be followed by notifyDataSetChanged, as
     * refreshTitleList and OnMenuClick do.
     */
    private class MenuItemAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {
        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_report_drawer_menu, viewGroup, false);
            return new MenuItemViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(MenuItemViewHolder menuItemViewHolder, int i) {
            menuItemViewHolder.setContent(mTitleList.get(i));
        }

        @Override
        public int getItemCount() {
            return mTitleList.size();
        }
    }

    /**
     * Keeps the bound title so that a click knows which entry was chosen.
     */
    private class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mMenuItemText;
        private ResetTitle mTitle;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            mMenuItemText = (TextView) itemView.findViewById(R.id.text_menu_item);
            mMenuItemText.setOnClickListener(this);
        }

        public void setContent(ResetTitle title) {
            mMenuItemText.setText(title.title);
            // Example: with mCurrentTitleIndex 2, only the item at position 2 gets the selected
            // background. Every other item is reset to the plain one, which recycled holders need.
            if (mCurrentTitleIndex == getPosition()) {
                mMenuItemText.setBackgroundResource(R.drawable.bg_item_menu_drawer_select);
            } else {
                mMenuItemText.setBackgroundResource(R.drawable.bg_item_menu_drawer);
            }
            this.mTitle = title;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.text_menu_item:
                    mDrawerLayout.closeDrawer(mMenuRecyclerView);
                    // The new index shows in the highlights on the next rebind, which OnMenuClick
                    // triggers.
                    mCurrentTitleIndex = getPosition();
                    mTitleView.setName(mTitle.title);
                    mTitleView.collapse();
                    refreshClassReportList(mTitle);
                    break;
            }
        }
    }

    /**
     * Color.argb takes alpha first, so the page's a value sets the opacity: 0 is fully transparent
     * and 255 is opaque.
     */
    public void addMarkView(int r, int g, int b, int a) {
        mMarkView.setVisibility(View.VISIBLE);
        mMarkView.setBackgroundColor(Color.argb(a, r, g, b));
    }

    public void removeMarkView() {
        // GONE also takes the overlay out of layout.
        mMarkView.setVisibility(View.GONE);
    }
}
