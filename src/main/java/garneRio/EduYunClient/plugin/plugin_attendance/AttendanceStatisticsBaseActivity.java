/*
 * Gives attendance statistics screens a shared frame. onCreate sets the common layout, loads the
 * identity, and binds the summary text views, a tab bar, a search label and an empty-state view.
 * Subclasses supply initView, getListView and goSearch; initView runs before getListView, and the
 * returned view, if not null, is added to fill the list container. Tab count and search hint can
 * be overridden.
 */
package garneRio.EduYunClient.plugin.plugin_attendance;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.view.AttendanceTabView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public abstract class AttendanceStatisticsBaseActivity extends BaseTitleActivity implements AttendanceTabView.OnTabChangeListener {
    protected IdentityBean mIdentity;
    /**
     * Empty-state view; the base never changes its visibility, so subclasses show or hide it.
     */
    protected View mLion;
    protected TextView mSummaryName;
    protected TextView mSummaryTime;
    protected TextView mSummaryCount;
    private AttendanceTabView mTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_base);
        mIdentity = BaseData.getInstance(this).getIdentity();
        init();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    private void init() {
        mSummaryName = (TextView) findViewById(R.id.summary_attendance_name);
        mSummaryTime = (TextView) findViewById(R.id.summary_attendance_time);
        mSummaryCount = (TextView) findViewById(R.id.summary_attendance_count);
        mTab = (AttendanceTabView) findViewById(R.id.temperature_tab_view);
        mTab.setOnTabChangeListener(this);
        // The tab count comes from getTabNum, which is 5 unless overridden, and is set only here.
        mTab.setTabNum(getTabNum());
        mLion = findViewById(R.id.attendance_nodata);

        TextView tv = (TextView) findViewById(R.id.search_text_label);
        int labelRes = getSearchHint();
        // A hint of 0 keeps the label's hint from the layout.
        if (labelRes != 0) {
            tv.setHint(labelRes);
        }
        tv.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                goSearch();
            }
        });
        // initView runs first so a subclass can build its list before getListView hands it over.
        initView();
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.temperature_list_parent);
        View view = getListView();
        if (view != null) {
            parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public int getTabNum() {
        return 5;
    }

    public int getSearchHint() {
        return 0;
    }

    /**
     * Passes counts through to the tabs. This and the other tab helpers do nothing, or return
     * index 0, when called before init has bound mTab.
     */
    public void setStatisticeCount(int... count) {
        if (mTab == null)
            return;
        mTab.setShowCount(count);
    }

    public void setTabTextRes(int... res) {
        if (mTab == null)
            return;
        mTab.setTabText(res);
    }

    public int getCurrentTabIndex() {
        if (mTab == null)
            return 0;
        return mTab.getTabIndex();
    }

    public abstract View getListView();

    public abstract void goSearch();

    public abstract void initView();


}
