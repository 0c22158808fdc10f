/*
 * Hub screen listing the home-school modules for the current identity. onCreate reads the
 * identity, binds the entry views and badges, then shapes the title and entries from that
 * identity, and onIdentityChange repeats the shaping for a new identity. Taps go through a
 * no-double-click listener that opens a module according to user type. The title's right button
 * opens a bottom menu to join a school, join a class or create a class. The banner view calls back
 * with unread counts, and those drive the five badges.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityMsgUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveStudentActicity;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.LivelyActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade.ExamGradeListActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.view.IdentityMsgBannerView;

public class HomeSchoolActivity extends BaseTitleActivity implements IdentityMsgBannerView.onIdentityMsgBannerViewListener{
    /**
     * Built on the first right-button tap and reused after that.
     */
    private OperateDialog rightDialog;
    /**
     * Current identity; it is read on every click, so each tap uses the identity last set by
     * onCreate or onIdentityChange.
     */
    private IdentityBean mIdentityBean;
    private IdentityMsgBannerView msgBannerView;
    private View layoutLively;
    private RelativeLayout mHome_school_notice;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The identity must be loaded and the views found before updateLayout runs, because it
        // reads both.
        super.onCreate(savedInstanceState);
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        setContentView(R.layout.activity_home_school);
        initLayout();
        updateLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the banner's messages each time the screen becomes visible again, not only on
        // creation.
        msgBannerView.updateMsg();
    }

    /**
     * Uses the module's title string when the show name is null or empty. The lively entry is
     * shown only for user type 0 and removed from the layout for any other type, and the notice
     * entry is set GONE on every call.
     */
    private void updateLayout(){
        String sname = mIdentityBean.getShowName();
        setTitleMiddle(TextUtils.isEmpty(sname)?getString(R.string.app_module_home_school_communication):sname);
        msgBannerView.updateClassName();
        boolean isParent = mIdentityBean.user_type == 0;
        layoutLively.setVisibility(isParent?View.VISIBLE:View.GONE);

        mHome_school_notice.setVisibility(View.GONE);
    }
    /**
     * Binds the banner with this activity as its listener and wires each module entry to
     * mUnDoubleClickListener. The badge fields are assigned here, so the unread callbacks depend
     * on this method having run.
     */
    private void initLayout(){
        msgBannerView = (IdentityMsgBannerView) findViewById(R.id.homeschool_banner_view);
        msgBannerView.setParam(1,this,this);
       mHome_school_notice = (RelativeLayout) findViewById(R.id.home_school_notice);
        mHome_school_notice.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_school_homework).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_school_exam).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_school_activity).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_school_leave).setOnClickListener(mUnDoubleClickListener);
        layoutLively = findViewById(R.id.home_school_lively);
        layoutLively.setOnClickListener(mUnDoubleClickListener);

       msgHomework = (TextView) findViewById(R.id.home_school_homework_msg_flag);
       msgExam = (TextView) findViewById(R.id.home_school_exam_msg_flag);
       msgActivity = (TextView) findViewById(R.id.home_school_activity_msg_flag);
       msgLeave = (TextView) findViewById(R.id.home_school_leave_msg_flag);
       msgNotice = (TextView) findViewById(R.id.home_school_notice_msg_flag);

    }
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
    }

    /**
     * Menu positions follow the order of the three strings: 0 joins a school, 1 joins a class, 2
     * creates a class.
     */
    @Override
    public void onClickRight() {
        if (rightDialog == null){
            rightDialog = mHostInterface.getBottomOperateDialog(this,new String[]{getString(R.string.join_school),getString(R.string.join_class),getString(R.string.create_new_class)});
            rightDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position){
                        case 0:
                            Intent intent_join = new Intent(HomeSchoolActivity.this, ClassEnterSchoolActivity.class);
                            intent_join.putExtra("IntentData",new ActivityClassEnterSchoolIntentData());
                            startActivity(intent_join);
                            break;
                        case 1:
                            Intent intent2 = new Intent(HomeSchoolActivity.this, ClassUserEnterSearchActivity.class);
                            intent2.putExtra("pageIdentity",1);
                            startActivity(intent2);
                            break;
                        case 2:
                            // Clears the static Utility.PAGE_TYPE flag before the create page
                            // opens; being static, the value outlives this activity.
                            Utility.PAGE_TYPE = false;
                            Intent intent = new Intent(HomeSchoolActivity.this, ClassCreateActivity.class);
                            startActivity(intent);
                            break;
                    }
                }
            });
        }
        rightDialog.show(this);
    }
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.home_school_notice:
                        SkipActivityUtil.startModule(HomeSchoolActivity.this, mIdentityBean.user_type, 2);
                        break;
                    case R.id.home_school_homework:
                        SkipActivityUtil.startModule(HomeSchoolActivity.this, mIdentityBean.user_type, 11);
                        break;
                    case R.id.home_school_exam:
                        jumpExam();
                        break;
                    case R.id.home_school_activity:
                        SkipActivityUtil.startModule(HomeSchoolActivity.this,mIdentityBean.user_type,19);
                        break;
                    case R.id.home_school_lively:
                        // The lively entry records module use with code 1002 before it opens its
                        // screen, with no user-type check here.
                        NetworkRequest.recordUserModule(HomeSchoolActivity.this,mIdentityBean, 1002);
                        Intent intent2 = new Intent(HomeSchoolActivity.this, LivelyActivity.class);
                        startActivity(intent2);
                        break;
                    case R.id.home_school_leave:
                        jumpLeave();
                        break;
                }
            }
        };
    }

    /**
     * Exam grades open only for user types 0, 1 and 2; any other type gets toastOtherIdentity
     * instead.
     */
    private void jumpExam(){
        switch (mIdentityBean.user_type){
            case 0:
            case 1:
            case 2:
                ExamGradeListActivity.go(this);
                break;
            default:
                toastOtherIdentity();
                break;
        }
    }
    /**
     * Uses the same user-type gate as jumpExam, but a permitted tap first records module use with
     * code 1001.
     */
    private void jumpLeave(){
        switch (mIdentityBean.user_type){
            case 0:
            case 1:
            case 2:
                NetworkRequest.recordUserModule(HomeSchoolActivity.this,mIdentityBean, 1001);
                startActivity(new Intent(HomeSchoolActivity.this, LeaveStudentActicity.class));
                break;
            default:
                toastOtherIdentity();
                break;
        }
    }

    @Override
    public void onIdentityChange(IdentityBean bean) {
        super.onIdentityChange(bean);
        mIdentityBean = bean;
        updateLayout();
    }
    private TextView msgHomework;
    private TextView msgExam;
    private TextView msgActivity;
    private TextView msgLeave;
    private TextView msgNotice;
    @Override
    public void onIdentityMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult result) {
        if (result.homework > 0){
            msgHomework.setVisibility(View.VISIBLE);
            msgHomework.setText(String.valueOf(result.homework));
        }else {
            msgHomework.setVisibility(View.INVISIBLE);
        }
        if (result.exam > 0){
            msgExam.setVisibility(View.VISIBLE);
            msgExam.setText(String.valueOf(result.exam));
        }else {
            msgExam.setVisibility(View.INVISIBLE);
        }
        if (result.active > 0){
            msgActivity.setVisibility(View.VISIBLE);
            msgActivity.setText(String.valueOf(result.active));
        }else {
            msgActivity.setVisibility(View.INVISIBLE);
        }
        if (result.todayleave > 0){
            msgLeave.setVisibility(View.VISIBLE);
            msgLeave.setText(String.valueOf(result.todayleave));
        }else {
            msgLeave.setVisibility(View.INVISIBLE);
        }
        if (result.notice > 0){
            msgNotice.setVisibility(View.VISIBLE);
            msgNotice.setText(String.valueOf(result.notice));
        }else {
            msgNotice.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onIdentityMsgBannerViewUnreadClear() {
        msgHomework.setVisibility(View.INVISIBLE);
        msgExam.setVisibility(View.INVISIBLE);
        msgActivity.setVisibility(View.INVISIBLE);
        msgLeave.setVisibility(View.INVISIBLE);
        msgNotice.setVisibility(View.INVISIBLE);
    }
}
