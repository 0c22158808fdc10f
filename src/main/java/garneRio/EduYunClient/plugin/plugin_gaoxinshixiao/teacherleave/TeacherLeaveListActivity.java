/*
 * Hosts three pages of leave lists, each a TeacherLeaveListFragment built from the page index and
 * the current status filter. The title button opens a ScreenDialog, which reports a new status
 * through onScreenDialog. Pages are rebuilt with notifyDataSetChanged; getItemPosition returns
 * POSITION_NONE, so every page is recreated with the current status. Returns from the request and
 * detail screens pick a page and rebuild the pages the same way. onDestroy clears the static
 * recyclerPool shared through TeacherLeaveListFragment.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.fragment.TeacherLeaveListFragment;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TeacherLeaveListActivity extends BaseTitleActivity implements ScreenDialog.onScreenListener {


    private ViewPager teacher_leave_mainPager;
    private TeacherLeavePagerAdapter  mAdapter;
    private ImageView add_teacher_leave;

    private XTabLayout teacher_leave_tab;
    private ScreenDialog mDialog;
    /**
     * The filter handed to every page. It starts as "99", the same value onScreenDialog falls back
     * to when it receives an empty status.
     */
    private String status = String.valueOf(99);

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.att_str_leave);
        setDefaultBack();
        setTitleRight(R.string.str_screen);
    }

    @Override
    public void onScreenDialog(String status) {
        this.status = status;
        if (TextUtils.isEmpty(this.status)){
            this.status = String.valueOf(99);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickRight() {
        // The dialog is created on the first tap and reused, so it keeps its state across opens.
        if (mDialog ==null){
            mDialog = new ScreenDialog(this,this);
        }
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Clears the static pool before super.onDestroy, so the shared field is emptied whenever
        // this screen is destroyed.
        TeacherLeaveListFragment.recyclerPool =null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_leave_home);
        initView();
    }

    private void initView() {
        teacher_leave_tab = (XTabLayout)findViewById(R.id.teacher_leave_tab);
        teacher_leave_mainPager = (ViewPager)findViewById(R.id.teacher_leave_mainPager);

        add_teacher_leave = (ImageView)findViewById(R.id.add_teacher_leave);
        add_teacher_leave.setOnClickListener(mUnDoubleClickListener);

        mAdapter = new TeacherLeavePagerAdapter(getSupportFragmentManager());
        teacher_leave_mainPager.setAdapter(mAdapter);
        teacher_leave_tab.setupWithViewPager(teacher_leave_mainPager);
        // With only three pages, a limit of 3 keeps all of them in memory and none are reloaded
        // when switching tabs.
        teacher_leave_mainPager.setOffscreenPageLimit(3);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.add_teacher_leave:
                            startActivityForResult(new Intent(TeacherLeaveListActivity.this, TeacherLeaveRequestActivity.class), 3);
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    teacher_leave_mainPager.setCurrentItem(0);
                    break;
                case 0:
                    int intExtra = data.getIntExtra("IntentData", 0);
                    switch (intExtra){
                        case 0:
                            teacher_leave_mainPager.setCurrentItem(0);
                            break;
                        case 1:
                        case 2:
                            teacher_leave_mainPager.setCurrentItem(1);
                            break;
                    }
                    break;
            }
            // Runs for every OK result, so the pages reload even when the request code matched no
            // case.
            mAdapter.notifyDataSetChanged();
        }
    }

    private class TeacherLeavePagerAdapter extends FragmentStatePagerAdapter {

        TeacherLeavePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TeacherLeaveListFragment.newInstance(0,status);
                case 1:
                    return TeacherLeaveListFragment.newInstance(1,status);
                default:
                    return TeacherLeaveListFragment.newInstance(2,status);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.str_my_apply);
                case 1:
                    return getString(R.string.for_my_approval);
                default:
                    return getString(R.string.str_has_approval);
            }
        }


        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
