/*
 * Lists meeting-attendance records in four tabs backed by MeetingFragment pages, after an
 * asynchronous permission check that may redirect elsewhere. onCreate starts the check before
 * inflating the layout. If the server answers 0 the user is sent to MyAttendanceActivity and this
 * screen closes, otherwise the tabbed list stays. The title-right text opens MyAttendanceActivity,
 * and the add image opens MeettingAttendanceAddActivity.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.adapter.MeetingPagerAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceJurisdictionResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.fragment.MeetingFragment;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MeetingAttendanceListActivity extends BaseTitleActivity {

    /**
     * Holds the pages in tab order; index i in this list must match tab i added in initview.
     */
    private List<Fragment> fragmentList=new ArrayList<>();
    private TabLayout meeting_table;
    private ViewPager viewPager;
    private ImageView imageView;



    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_meeting_att);
        setDefaultBack();
        setTitleRight(R.string.str_my_sign_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGo();
        setContentView(R.layout.activity_meeting_attendance);
        initview();
    }
    //判断是否有会议考勤的权限
    private void initGo() {
        // The loading indicator covers the check; the layout is still inflated meanwhile because
        // the answer arrives later.
        showLoad();
        MeetingAttendanceJurisdictionResult.getMeetingAttendance(MeetingAttendanceListActivity.this, new OnResultListener<Integer>() {
            @Override
            public void onResult(Integer integer, String error) {
                dismissLoad();
                if(integer!=null){
                    // Only 0 redirects; any other non-null value keeps this screen and its tabs.
                    if(integer==0){
                        startActivity(new Intent(MeetingAttendanceListActivity.this,MyAttendanceActivity.class));
                        finish();
                    }
                }else {
                    // A null value means the check failed; the error is shown but the list stays
                    // open.
                    showMessage(error);
                }
            }
        });
    }

    private void initview() {
        meeting_table=(TabLayout)findViewById(R.id.meeting_table);
        viewPager=(ViewPager)findViewById(R.id.meeting_pager);
        imageView=(ImageView)findViewById(R.id.add_teacher_leave);
        imageView.setOnClickListener(mUnDoubleClickListener);
        // Keeps the tab strip in step when the user swipes pages; the tab listener below handles
        // the other direction, so both stay aligned.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(meeting_table));
        meeting_table.addTab(meeting_table.newTab().setText(R.string.str_all));
        meeting_table.addTab(meeting_table.newTab().setText(R.string.being_sign_in));
        meeting_table.addTab(meeting_table.newTab().setText(R.string.sign_in_ing));
        meeting_table.addTab(meeting_table.newTab().setText(R.string.sign_in_end));
        // Each page gets its first argument from 99, 0, 1, 2 in the same order as the tabs above,
        // and 0 as the second.
        fragmentList.add(MeetingFragment.newInstance(99,0));
        fragmentList.add(MeetingFragment.newInstance(0,0));
        fragmentList.add(MeetingFragment.newInstance(1,0));
        fragmentList.add(MeetingFragment.newInstance(2,0));
        MeetingPagerAdapter adapter = new MeetingPagerAdapter(getSupportFragmentManager(), this, fragmentList);
        viewPager.setAdapter(adapter);
        meeting_table.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Scrolls with animation to the page at the same index, relying on tabs and
                // fragments sharing order.
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Dispatches on view id; only the add image is handled here, and other ids do
                // nothing.
                int id = v.getId();
                if (id == R.id.add_teacher_leave) {
                    startActivity(new Intent(MeetingAttendanceListActivity.this,MeettingAttendanceAddActivity.class));
                }
            }
        };
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        startActivity(new Intent(MeetingAttendanceListActivity.this,MyAttendanceActivity.class));
    }
}
