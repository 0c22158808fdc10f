/*
 * Shows one major's details in three tabs backed by a ViewPager. Intent extras are read first and
 * fill majorRequest and the title name. The detail request returns an h5 value and a request
 * string, and only then is the pager adapter built with them. Until that request succeeds, the
 * pager has no adapter and the tabs switch nothing.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.MajorDetailsPageAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MarjorDetailsActivity extends BaseTitleActivity {
    private MajorRequest majorRequest = new MajorRequest();
    private String request, marjor_name;
    private XTabLayout marjor_tablayout;
    private ViewPager marjor_view_pager;
    private String h5;
    /**
     * Starts at 9, which matches none of the tab positions 0 to 2, so the first tab selection
     * always moves the pager.
     */
    private int isChecked = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so marjor_name and majorRequest are already
        // filled in when the base class starts creating the screen.
        getIntentData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marjor_details);
        initView();
        getMajorDetailData();
    }

    private void initView() {
        marjor_tablayout = (XTabLayout) findViewById(R.id.marjor_tablayout);
        marjor_tablayout.setXTabDividerWidthWidthText(true);
        marjor_tablayout.addTab(marjor_tablayout.newTab().setText(R.string.str_major_introduction));
        marjor_tablayout.addTab(marjor_tablayout.newTab().setText(R.string.str_open_colleges));
        marjor_tablayout.addTab(marjor_tablayout.newTab().setText(R.string.str_employment_analysis));
        marjor_view_pager = (ViewPager) findViewById(R.id.marjor_view_pager);
        //选中标签时切换viewpager页面
        marjor_tablayout.setOnTabSelectedListener(
                new XTabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(XTabLayout.Tab tab) {
                        // The pager moves only when the position actually changes, which avoids
                        // re-setting the page the pager itself just reported through the
                        // page-change listener.
                        if (isChecked != tab.getPosition()) {
                            marjor_view_pager.setCurrentItem(tab.getPosition());
                            isChecked = tab.getPosition();
                        }
                    }

                    @Override
                    public void onTabUnselected(XTabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(XTabLayout.Tab tab) {

                    }
                }
        );
    }

    @Override
    public void initTitle() {
        setTitleMiddle(marjor_name);
        setDefaultBack();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        marjor_name = intent.getStringExtra("marjor_name");
        // A missing extra defaults to 0, and school_lib_id is always sent as 0.
        majorRequest.major_id = intent.getIntExtra("marjor_id", 0);
        majorRequest.major_p_id = intent.getIntExtra("major_p_id", 0);
        majorRequest.major_s_id = intent.getIntExtra("major_s_id", 0);
        majorRequest.school_lib_id = 0;
    }

    /**
     * The page count comes from the three tabs added in initView, and h5 and request must already
     * hold the detail response when this runs.
     */
    private void setAdapter() {
        //创建适配器
        MajorDetailsPageAdapter vpAdapt = new MajorDetailsPageAdapter(getSupportFragmentManager(), marjor_tablayout.getTabCount(), majorRequest, h5, request);
        marjor_view_pager.setAdapter(vpAdapt);
        //页面切换时同步TabLayout
        marjor_view_pager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(marjor_tablayout));
    }

    //专业详情数据
    private void getMajorDetailData() {
        showLoad();
        MajorDetailResult.getMajorDetailResult(this, majorRequest, new OnResultListener<MajorDetailResult>() {
            @Override
            public void onResult(MajorDetailResult result, String message) {
                dismissLoad();
                // On a null result only the message is shown, and the pager stays without an
                // adapter.
                if (result != null) {
                    h5 = result.h5;
                    request = result.request;
                    setAdapter();
                } else {
                    showMessage(message);
                }
            }
        });
    }
}
