/*
 * Serves as the attendance home screen. It reads the current identity and shows or hides entry
 * tiles according to user_type, has_classcheck and EduYunClientApp.isGaoxinshixiao(). Each tile
 * click goes to a helper that records a module number with NetworkRequest.recordUserModule and
 * starts the matching screen. Several entries for user types 1 and 2, and the temperature button
 * for non-teachers, first pass through goAttendance. goAttendance asks the server once whether the
 * class has the service, caches the answer in classServer, and then runs or rejects the queued
 * action. An IntentData extra of 1, 2 or 3 opens a sub-screen straight away.
 */
package garneRio.EduYunClient.plugin.plugin_attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityMsgUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingNewAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics.ClassroomStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherMovingAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherNomalAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.TemperatureSingleActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean.TemperatureSingleIntent;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceListActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.DragViewTouchListener;
import garneRio.EduYunClient.view.NewMsgBannerView;

/**
 * 考勤
 */
public class AttendanceActivity extends BaseTitleActivity implements NewMsgBannerView.onNewMsgBannerViewListenerEx {
    /**
     * Created lazily on the first teacher tap of the temperature button, then reused for later
     * taps.
     */
    private TemperatureDialog tDialog;
    /**
     * 未读消息栏
     */
    private NewMsgBannerView mBannerView;
    /**
     * 底部操作框
     */
    private OperateDialog operatorPanel;
    /**
     * Identity read by the entry helpers to choose their targets; onIdentityChange replaces it.
     */
    private IdentityBean mIdentityBean;
    private View mTeacherLayout, mStatisticalLayout;
    /**
     * Unread markers on the usual, dorm and manual tiles, toggled by the banner's
     * HasMessageListener set in initLayout.
     */
    private View usualMsgFlag, dormMsgFlag, manualMsgFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        // An IntentData of 3 opens the manual screen and closes this one before any layout is set.
        // Values 1 and 2 open normal or dorm attendance with isFinish true, so for user types 1
        // and 2 a passing service check closes this screen behind them. Any other value, including
        // the default 0, only prefetches the service answer with a null action.
        int type = getIntent().getIntExtra("IntentData", 0);
        switch (type) {
            case 3:
                manualAtt();
                finish();
                return;
            case 1:
                normalAtt(true);
                break;
            case 2:
                dormAtt(true);
                break;
            default:
                goAttendance(null, false);
                break;
        }
        // The layout is set after the dispatch above; initLayout must run before updateLayout,
        // which uses mTeacherLayout and mStatisticalLayout assigned there.
        setContentView(R.layout.activity_attendance);
        initLayout();
        updateLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Android skips onStart after finish() in onCreate, so the case-3 path, which never builds
        // the layout, does not reach this call.
        mBannerView.updateMsg();
    }


    /**
     * Reapplies visibility and title from mIdentityBean; it runs at creation and again on each
     * identity change. User types 0 and 4 get the teacher section, whose statistics entry appears
     * only when has_classcheck is non-zero; all other types lose the section entirely. For
     * example, user_type 4 with has_classcheck 0 shows the teacher tiles but hides statistics.
     */
    private void updateLayout() {
        if (EduYunClientApp.isGaoxinshixiao()) {
            findViewById(R.id.attendance_moving).setVisibility(View.GONE);
            findViewById(R.id.attendance_edit).setVisibility(View.GONE);
        }
        int userType = mIdentityBean.user_type;
        if (userType == 0 || userType == 4) {
            mTeacherLayout.setVisibility(View.VISIBLE);
            if (EduYunClientApp.isGaoxinshixiao())
                findViewById(R.id.attendance_teacher_moving).setVisibility(View.GONE);
            if (mIdentityBean.has_classcheck != 0) {
                mStatisticalLayout.setVisibility(View.VISIBLE);
            } else {
                mStatisticalLayout.setVisibility(View.GONE);
            }
        } else {
            mTeacherLayout.setVisibility(View.GONE);
        }
        // The title is the identity's display name, or the app name string when that name is null
        // or empty.
        String name = mIdentityBean.getShowName();
        if (TextUtils.isEmpty(name)) {
            name = getResources().getString(R.string.my_app_name_str);
        }
        setTitleMiddle(name);
    }

    /**
     * Binds the tiles to this activity's click handling, wires the banner's unread counts to the
     * tile flags, and makes the temperature button draggable as well as clickable; the dorm tile
     * gets no click listener when it is hidden.
     */
    private void initLayout() {
        mBannerView = (NewMsgBannerView) findViewById(R.id.banner_new);
        mBannerView.setParam(2, this, this);
        mBannerView.setHasMessageListener(new NewMsgBannerView.HasMessageListener() {
            @Override
            public void hasMessage(IdentityMsgUtils.MsgCountResult result) {
                // INVISIBLE rather than GONE keeps each flag's space, so tiles do not shift as
                // counts change; a count of 0 or less hides the flag.
                usualMsgFlag.setVisibility(result.daily > 0 ? View.VISIBLE : View.INVISIBLE);
                dormMsgFlag.setVisibility(result.room > 0 ? View.VISIBLE : View.INVISIBLE);
                manualMsgFlag.setVisibility(result.manual > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void clearMessage() {
                usualMsgFlag.setVisibility(View.INVISIBLE);
                dormMsgFlag.setVisibility(View.INVISIBLE);
                manualMsgFlag.setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.attendance_usual).setOnClickListener(this);
        View dorm = findViewById(R.id.attendance_dorm);
        if (EduYunClientApp.isGaoxinshixiao()) {
            dorm.setVisibility(View.GONE);
        } else {
            dorm.setVisibility(View.VISIBLE);
            dorm.setOnClickListener(this);
        }
        findViewById(R.id.attendance_edit).setOnClickListener(this);
        findViewById(R.id.attendance_moving).setOnClickListener(this);
        findViewById(R.id.attendance_meetting).setOnClickListener(this);
        mTeacherLayout = findViewById(R.id.attendance_teacher_att_layout);
        findViewById(R.id.attendance_teacher_usual).setOnClickListener(this);
        findViewById(R.id.attendance_teacher_moving).setOnClickListener(this);
        mStatisticalLayout = findViewById(R.id.attendance_teacher_class_statistical);
        mStatisticalLayout.setOnClickListener(this);
        usualMsgFlag = findViewById(R.id.attendance_usual_msg_flag);
        dormMsgFlag = findViewById(R.id.attendance_dorm_msg_flag);
        manualMsgFlag = findViewById(R.id.attendance_edit_msg_flag);

        View suspensionView = findViewById(R.id.temperature_btn);
        suspensionView.setOnTouchListener(new DragViewTouchListener(suspensionView));
        suspensionView.setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
    }

    /**
     * Builds the bottom menu on first use and reuses it afterwards. Its single entry, position 0,
     * marks the banner's messages as read through mBannerView.watched().
     */
    @Override
    public void onClickRight() {
        if (operatorPanel == null) {
            operatorPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{getString(R.string.marked_as_read)});
            operatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    if (position == 0) {
                        mBannerView.watched();
                    }
                }
            });
        }
        operatorPanel.show(this);
    }

    /**
     * Click dispatch for the tiles; each case delegates to a helper that does its own user_type
     * routing. For the temperature button, teachers choose in TemperatureDialog between their own
     * record and student statistics, while others go through the class-service check before
     * temperature() runs.
     */
    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.attendance_usual:
                normalAtt(false);
                break;
            case R.id.attendance_dorm:
                dormAtt(false);
                break;
            case R.id.attendance_edit:
                manualAtt();
                break;
            case R.id.attendance_moving:
                movingAtt();
                break;
            case R.id.attendance_meetting:
                mettingAtt();
                break;
            case R.id.attendance_teacher_usual:
                teacherNomalAtt();
                break;
            case R.id.attendance_teacher_moving:
                teacherGoClassAtt();
                break;
            case R.id.attendance_teacher_class_statistical:
                classroomStatistical();
                break;
            case R.id.temperature_btn:
                if (mIdentityBean.isTeacher()) {
                    showTemperatureDialog();
                } else {
                    goAttendance(new Runnable() {
                        @Override
                        public void run() {
                            temperature();
                        }
                    }, false);
                }
                break;
        }
    }

    /**
     * Package-private so TemperatureDialog can call it. Fills the TemperatureSingleIntent by role:
     * a teacher gets their own uid and school with isTeacher and showAll set, and a student gets
     * their own uid. Anyone else is sent with uid 0 and the child's uid in uid_select. Teachers
     * and students get a name that falls back from realName to nick_name when empty, and
     * non-teachers also carry school_id and class_id.
     */
    void temperature() {
        TemperatureSingleIntent intent = new TemperatureSingleIntent();
        if (mIdentityBean.isTeacher()) {
            intent.uid = mIdentityBean.uid;
            intent.school_id = mIdentityBean.school_id;
            intent.isTeacher = true;
            intent.showAll = true;
            intent.name = BaseData.getInstance(this).realName;
            if (TextUtils.isEmpty(intent.name)) {
                intent.name = BaseData.getInstance(this).nick_name;
            }
        } else {
            if (mIdentityBean.isStudent()) {
                intent.uid = mIdentityBean.uid;
                intent.name = BaseData.getInstance(this).realName;
                if (TextUtils.isEmpty(intent.name)) {
                    intent.name = BaseData.getInstance(this).nick_name;
                }
            } else {
                intent.uid = 0;
                intent.uid_select = mIdentityBean.uid_child;
            }
            intent.school_id = mIdentityBean.school_id;
            intent.class_id = mIdentityBean.class_id;
        }
        Intent i = new Intent(this, TemperatureSingleActivity.class);
        i.putExtra("IntentData", intent);
        startActivity(i);
    }

    private void showTemperatureDialog() {
        if (tDialog == null) {
            tDialog = new TemperatureDialog(this);
        }
        tDialog.show();
    }

    /**
     * Meeting attendance has no user_type check and no service check; it only records the module
     * and opens the list.
     */
    private void mettingAtt() {
        NetworkRequest.recordUserModule(this, mIdentityBean, 37);
        Intent intent = new Intent(this, MeetingAttendanceListActivity.class);
        startActivity(intent);
    }

    /**
     * Type 0 goes straight to AttendanceAdminActivity with data value 1. Types 1 and 2 reach
     * AttendanceStudentActivity only after goAttendance confirms the class service. Any other type
     * gets the other-identity toast. isFinish is passed through so the caller decides whether this
     * screen closes afterwards.
     */
    private void normalAtt(boolean isFinish) {
        NetworkRequest.recordUserModule(this, mIdentityBean, 13);
        switch (mIdentityBean.user_type) {
            case 0:
                Intent intent = new Intent(this, AttendanceAdminActivity.class);
                intent.putExtra("IntentData", new AttendanceBaseIntentData(1));
                startActivity(intent);
                break;
            case 1:
            case 2:
                goAttendance(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AttendanceActivity.this, AttendanceStudentActivity.class);
                        intent.putExtra("IntentData", new AttendacneStuIntentData(1));
                        startActivity(intent);
                    }
                }, isFinish);
                break;
            default:
                toastOtherIdentity();
                break;
        }
    }

    /**
     * Same routing as normalAtt, differing only in the recorded module number and the value 2
     * passed to both target screens.
     */
    private void dormAtt(boolean isFinish) {
        NetworkRequest.recordUserModule(this, mIdentityBean, 1004);
        switch (mIdentityBean.user_type) {
            case 0:
                Intent intent = new Intent(this, AttendanceAdminActivity.class);
                intent.putExtra("IntentData", new AttendanceBaseIntentData(2));
                startActivity(intent);
                break;
            case 1:
            case 2:
                goAttendance(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AttendanceActivity.this, AttendanceStudentActivity.class);
                        intent.putExtra("IntentData", new AttendacneStuIntentData(2));
                        startActivity(intent);
                    }
                }, isFinish);
                break;
            default:
                toastOtherIdentity();
                break;
        }
    }

    /**
     * Unlike normalAtt and dormAtt, neither branch waits for the class-service check, which is why
     * onCreate can call this and finish() at once.
     */
    private void manualAtt() {
        NetworkRequest.recordUserModule(this, mIdentityBean, 10);
        switch (mIdentityBean.user_type) {
            case 0:
                startActivity(new Intent(this, AttendanceManualStatisticsActivity.class));
                break;
            case 1:
            case 2:
                startActivity(new Intent(this, AttendanceManualStudentActivity.class));
                break;
            default:
                toastOtherIdentity();
                break;
        }
    }

    /**
     * Type 0 opens MovingNewAttendanceActivity for the school with select_type STUDENT_GO_CLASS.
     * Types 1 and 2 open the parent screen after the service check, and this screen stays open
     * because isFinish is fixed at false.
     */
    private void movingAtt() {
        NetworkRequest.recordUserModule(this, mIdentityBean, 1003);
        switch (mIdentityBean.user_type) {
            case 0:
                Intent intent = new Intent(this, MovingNewAttendanceActivity.class);
                AttendanceAdminIntentData data = new AttendanceAdminIntentData(4, mIdentityBean.school_id);
                data.select_type = AttendanceAdminIntentData.STUDENT_GO_CLASS;
                intent.putExtra("IntentData", data);
                startActivity(intent);
                break;
            case 1:
            case 2:
                goAttendance(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AttendanceActivity.this, MovingAttendanceParentAdminActivity.class);
                        intent.putExtra("IntentData", new AttendacneStuIntentData(4));
                        startActivity(intent);
                    }
                }, false);
                break;
            default:
                toastOtherIdentity();
                break;
        }
    }

    /**
     * Types 0 and 4 open the same teacher screen with the uid from BaseData rather than from the
     * identity; only type 0 also gets the isfirst extra set to 1.
     */
    private void teacherNomalAtt() {
        NetworkRequest.recordUserModule(this, mIdentityBean, 1005);
        switch (mIdentityBean.user_type) {
            case 0:
                Intent intent = new Intent(this, TeacherNomalAttendanceActivity.class);
                intent.putExtra("isfirst", 1);
                intent.putExtra("IntentData", new AttendanceAdminIntentData(6, mIdentityBean.school_id, BaseData.getInstance(this).uid));
                startActivity(intent);
                break;
            case 4:
                Intent i = new Intent(this, TeacherNomalAttendanceActivity.class);
                i.putExtra("IntentData", new AttendanceAdminIntentData(6, mIdentityBean.school_id, BaseData.getInstance(this).uid));
                startActivity(i);
                break;
            default:
                toastOtherIdentity();
                break;
        }
    }

    /**
     * Type 0 opens MovingAttendanceAdminActivity for the school with select_type TEACHER_GO_CLASS
     * and no uid; type 4 opens TeacherMovingAttendanceActivity with the BaseData uid.
     */
    private void teacherGoClassAtt() {
        NetworkRequest.recordUserModule(this, mIdentityBean, 1016);
        switch (mIdentityBean.user_type) {
            case 0:
                Intent intent = new Intent(this, MovingAttendanceAdminActivity.class);
                AttendanceAdminIntentData data = new AttendanceAdminIntentData(7, mIdentityBean.school_id);
                data.select_type = AttendanceAdminIntentData.TEACHER_GO_CLASS;
                intent.putExtra("IntentData", data);
                startActivity(intent);
                break;
            case 4:
                Intent i = new Intent(this, TeacherMovingAttendanceActivity.class);
                i.putExtra("IntentData", new AttendanceAdminIntentData(7, mIdentityBean.school_id, BaseData.getInstance(this).uid));
                startActivity(i);
                break;
            default:
                toastOtherIdentity();
                break;
        }
    }

    private void classroomStatistical() {
        // When has_classcheck is 0, updateLayout also hides this tile; in that case no module
        // record or screen launch happens.
        if (mIdentityBean.has_classcheck == 0)
            return;
        NetworkRequest.recordUserModule(this, mIdentityBean, 1008);
        startActivity(new Intent(this, ClassroomStatisticsActivity.class));
    }

    @Override
    public void onIdentityChange(IdentityBean identity) {
        super.onIdentityChange(identity);
        mIdentityBean = identity;
        updateLayout();
    }

    /**
     * Action waiting for the service answer. It is set when a request is sent and cleared after it
     * runs, so a second request overwrites an earlier pending action.
     */
    private Runnable attRunnable;
    /**
     * Tag for the loading indicator shown while a user-triggered check is pending; the callback
     * acts only while this load is still showing.
     */
    private final static int CLASS_SERVER_LOAD = 2738;
    /**
     * Cached answer to the service check: null means not yet known or the last request failed,
     * true means opened, false means not opened.
     */
    private Boolean classServer;

    /**
     * 判断班级是否开通考勤服务
     *
     * @param attRunnable 开通服务后对应的操作
     * @param isFinish    操作完成后是否关闭考勤首页
     */
    private void goAttendance(Runnable attRunnable, boolean isFinish) {
        // With a cached answer no request is sent. A null action does nothing, true runs the
        // action and optionally finishes, and false shows the no-service dialog. Example: after a
        // reply of res 0, each later tap on the usual tile runs its action immediately; after any
        // other res, each tap shows the dialog without contacting the server.
        if (classServer != null) {
            if (attRunnable != null) {
                if (classServer) {
                    attRunnable.run();
                    if (isFinish) {
                        finish();
                    }
                } else {
                    noServer();
                }
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mes_get_id", 0);
            jsonObject.put("uid", mIdentityBean.uid);
            jsonObject.put("uid_child", mIdentityBean.uid_child);
            jsonObject.put("class_id", mIdentityBean.class_id);
            jsonObject.put("user_type", mIdentityBean.user_type);
            jsonObject.put("id", 0);
            jsonObject.put("attendance_type", 1);
            // Stored before sending so the callback can run it. The loader is shown only for a
            // real action, which leaves a null prefetch silent.
            this.attRunnable = attRunnable;
            if (attRunnable != null)
                showLoad(CLASS_SERVER_LOAD);
            mHostInterface.startTcp(this, 21, 22, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            int res = result.optInt("res");/*res 0表示开通*/
                            // The answer is cached whether or not anyone is waiting for it, so the
                            // prefetch from onCreate settles later taps.
                            classServer = res == 0;
                            // Only a check started with an action has its loader showing, so a
                            // lone prefetch stops here. Because the tag is shared, whichever reply
                            // arrives first while the loader is up, the prefetch's included, runs
                            // the stored action. On res 0 the stored action runs once and is
                            // cleared; otherwise the no-service dialog appears.
                            if (isloading(CLASS_SERVER_LOAD)) {
                                dismissLoad();
                                if (res == 0) {
                                    if (AttendanceActivity.this.attRunnable != null) {
                                        AttendanceActivity.this.attRunnable.run();
                                        AttendanceActivity.this.attRunnable = null;
                                        if (isFinish) {
                                            finish();
                                        }
                                    }
                                } else {
                                    noServer();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request classServer stays null, so the next tap asks the
                        // server again; the failure text is shown only if a user was waiting.
                        if (isloading(CLASS_SERVER_LOAD)) {
                            dismissLoad();
                            showMessage(tcpResult.getContent());
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown whenever the check says the class lacks the service, whether the answer came from the
     * cache or from a fresh reply.
     */
    private void noServer() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_no_class_service)).showclose();
    }


    /**
     * The banner callbacks required by onNewMsgBannerViewListenerEx are left empty; the tile flags
     * are driven by the HasMessageListener set in initLayout instead.
     */
    @Override
    public void onNewMsgBannerViewUnreadClear() {
    }

    @Override
    public void onNewMsgBannerViewReadAll() {
    }

    @Override
    public void onNewMsgBannerViewPublish() {
    }

    @Override
    public void onNewMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult result) {
    }
}
