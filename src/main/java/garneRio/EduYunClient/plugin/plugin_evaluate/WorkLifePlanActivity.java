/*
 * Shows the career-planning hub screen, a grid of entries that each open another screen. onCreate
 * inflates the layout and then wires seven views to one shared no-double-click listener, whose
 * switch in getUnDoubleClickListener chooses the target by view id. Four entries start library or
 * lookup activities with plain intents. The three assessment entries open the report list through
 * TestReportListActivity.testReportList, each with its own integer test type. showReportDialog
 * builds a two-button dialog that either lists reports or starts a test, passing the same type
 * either way.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.BatchActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.SearchFractionallineActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestProcessPageActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestReportListActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 生涯规划
 */

public class WorkLifePlanActivity extends BaseTitleActivity {
    /**
     * Sets the centered title text and the default back button on the base title bar.
     */
    @Override
    public void initTitle() {

        setTitleMiddle(R.string.str_career_planning_assessment);
        setDefaultBack();
    }

    /**
     * setContentView must run before initView, because findViewById only finds the ids once this
     * layout is inflated; in the other order each lookup would return null and the listener calls
     * would throw.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_work_life_plan);
        initView();
    }

    /**
     * Registers the same listener instance on all seven entries, so every click goes through the
     * single id switch below and gets its guard against double clicks.
     */
    private void initView() {
        //进入高校库
        findViewById(R.id.layout_academy).setOnClickListener(mUnDoubleClickListener);
        //进入专业库
        findViewById(R.id.layout_major).setOnClickListener(mUnDoubleClickListener);
        //进入分数线查询
        findViewById(R.id.layout_Fractionalline).setOnClickListener(mUnDoubleClickListener);
        //进入录取批次查询
        findViewById(R.id.layout_batch).setOnClickListener(mUnDoubleClickListener);
        // The three assessment entries use the same listener as the four library and lookup
        // entries above.
        findViewById(R.id.assessment_study).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.assessment_Intelligence).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.assessment_work_plan).setOnClickListener(mUnDoubleClickListener);
    }


    /**
     * Offers either the report list or a new test, and both buttons pass testType on unchanged.
     */
    private void showReportDialog(final int testType) {

        // The cancel button is labelled "see report" and opens the report list, while the confirm
        // button is labelled "continue test" and starts the test flow.
        CommonDialog.Build(WorkLifePlanActivity.this)
                .setMessage(getString(R.string.tips_you_have_one_report))
                .setCancel(getString(R.string.str_see_report), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TestReportListActivity.testReportList(WorkLifePlanActivity.this,testType);
                    }
                })
                .setConfirm(getString(R.string.str_continue_test), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TestProcessPageActivity.startTest(WorkLifePlanActivity.this,testType);
                    }
                })
                .showconfirm();
    }


    /**
     * Returns a fresh anonymous listener whose onUnDoubleClick runs the dispatch; the click
     * filtering itself belongs to UnDoubleClickListenerEx.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Each case matches one of the seven ids registered in initView, so a new entry
                // needs both a registration there and a case here.
                switch (v.getId()) {
                    //进入高校库
                    case R.id.layout_academy:
                        Intent intent = new Intent(WorkLifePlanActivity.this, CollegeLibraryActivity.class);
                        startActivity(intent);
                        break;
                    //进入专业库
                    case R.id.layout_major:
                        Intent intent_major = new Intent(WorkLifePlanActivity.this, MajorLibraryActivity.class);
                        startActivity(intent_major);
                        break;
                    //进入分数线查询
                    case R.id.layout_Fractionalline:
                        Intent intent_Fractionalline = new Intent(WorkLifePlanActivity.this, SearchFractionallineActivity.class);
                        startActivity(intent_Fractionalline);
                        break;
                    //进入录取批次查询
                    case R.id.layout_batch:
                        Intent intent_batch = new Intent(WorkLifePlanActivity.this, BatchActivity.class);
                        startActivity(intent_batch);
                        break;
                    // The three assessment entries pass the type codes 3, 2 and 1 to the report
                    // list. This is the same parameter that showReportDialog takes as testType.
                    case R.id.assessment_study:
                        //跳转到学业评估
                        TestReportListActivity.testReportList(WorkLifePlanActivity.this,3);
                        break;
                    case R.id.assessment_Intelligence:
                        //跳转到智能评估
                        TestReportListActivity.testReportList(WorkLifePlanActivity.this,2);
                        break;
                    case R.id.assessment_work_plan:
                        //跳转到目前所处的职业发展阶段
                        TestReportListActivity.testReportList(WorkLifePlanActivity.this,1);
                        break;
                    // Ids that match no case are ignored, so a view wired to this listener without
                    // its own case does nothing when tapped.
                    default:
                        break;
                }
            }
        };
    }
}
