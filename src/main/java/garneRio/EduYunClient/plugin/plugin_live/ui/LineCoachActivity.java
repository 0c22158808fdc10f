/*
 * A hub screen for the live-course plugin that shows student entry rows and, depending on the
 * teacher-review status fetched from the server, extra teacher rows. onCreate binds the views and
 * queries local video resources once. Each onResume refetches teacher detail and queries local
 * auth, education and reward records. The fetch callback keeps a copy of the result, caches its id
 * and status fields in the "teacher" shared preferences, and applies one of four visibility
 * layouts. All taps go through one switch, which fills the shared Common.authEntity from local
 * records or from the fetched entity before opening the authentication screens.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationSpResult;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.RewardResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.AttentionTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyOrderActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.CoursePublishSelectClassesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AuthFailureActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AutherizedPassActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAutherizedActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.AuditionVideoActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class LineCoachActivity extends BaseTitleActivity {
    /**
     * Rows whose visibility is switched by the status layout methods; each one's id has a case in
     * the click switch.
     */
    private RelativeLayout mRl_attention_teacher, mRl_my_course, mRl_my_order, mRl_publish_course,
            mRl_teach_center, mLl_authentication, mRl_audition_video, mRl_withdraw_deposit;
    private TextView mAuthent_tv;
    private Button mBtn_be_teacher;
    /**
     * auth_status keeps the last fetched status (0 in review, 1 passed, 2 failed, 3 ordinary user,
     * per the branches in initData) and picks the authentication-row route; mTeacher_id is reread
     * from shared preferences on each publish or teaching-centre tap.
     */
    private int auth_status, mTeacher_id;
    /**
     * Copy of the last successful fetch, null until one succeeds; the click branches that read its
     * fields assume a fetch has already filled it.
     */
    private TeacherDetailEntity entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only searches the content
        // view.
        setContentView(R.layout.activity_line_coach);
        initView();
        // Video resources are queried once per creation, while the auth-related queries repeat in
        // onResume.
        LiveLocalDBUtils.queryLiveResource(LineCoachActivity.this);//从数据库获取视频资源

    }

    /**
     * Shows a loading indicator and requests teacher detail for the current uid; the callback
     * dismisses the indicator before handling success or failure.
     */
    private void initData() {
        showLoad();
        TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, BaseData.getInstance(this).uid, 0, 0, 1, new OnResultListener<TeacherDetailEntity>() {
            @Override
            public void onResult(TeacherDetailEntity en, String failureMsg) {
                LineCoachActivity.this.dismissLoad();
                // On failure only the three student rows are re-enabled and the message shown;
                // entity, auth_status and the teacher rows keep whatever state an earlier fetch
                // left.
                if (en == null) {
                    mRl_attention_teacher.setEnabled(true);
                    mRl_my_course.setEnabled(true);
                    mRl_my_order.setEnabled(true);
                    showMessage(failureMsg);
                } else {
                    // The stored entity is what later clicks pass as IntentData and read flags
                    // from, so it must be set before the layout methods make rows clickable.
                    entity = new TeacherDetailEntity(en);
                    auth_status = en.status;
                    // teacher_id, popup_status and status are saved under the "teacher" preference
                    // file; the publish and teaching-centre taps read teacher_id back from there,
                    // not from entity.
                    FrameSharePreferenceUtil.saveToSp(LineCoachActivity.this, "teacher", "teacher_id", en.teacher_id);
                    FrameSharePreferenceUtil.saveToSp(LineCoachActivity.this, "teacher", "popup_status", en.popup_status);
                    FrameSharePreferenceUtil.saveToSp(LineCoachActivity.this, "teacher", "status", en.status);
                    // A status outside 0 to 3 matches no branch, so the row visibility is left as
                    // it was.
                    if (en.status == 0) {//审核中
                        inAuthentication(en);
                    } else if (en.status == 1) {//审核通过
                        passCertification();
                    } else if (en.status == 2) {//审核不通过
                        authenticationFailed(en);
                    } else if (en.status == 3) {//普通用户
                        commonRule();
                    }
                }
            }
        });
    }

    /**
     * Writes every authentication field of the given entity, including the esp and rs lists, into
     * the existing Common.authEntity object, taking uid from BaseData instead of the entity. It is
     * used before opening the info screen after a pass, and by InitFailData when no local record
     * exists.
     */
    private void initAuthEntity(TeacherDetailEntity entity) {
        Common.authEntity.uid = BaseData.getInstance(this).uid;
        Common.authEntity.teacher_id = entity.teacher_id;
        Common.authEntity.IDC_name = entity.IDC_name;
        Common.authEntity.card_num = entity.card_num;
        Common.authEntity.card_pic = entity.card_pic;
        Common.authEntity.education_pic = entity.education_pic;
        Common.authEntity.subject_id = entity.subject_id;
        Common.authEntity.phase_id = entity.phase_id;
        Common.authEntity.grade_ids = entity.grade_ids;
        Common.authEntity.grade_name = entity.grade_name;
        Common.authEntity.subject_name = entity.subject_name;
        Common.authEntity.education = entity.education;
        Common.authEntity.school = entity.school;
        Common.authEntity.in_school_begin = entity.in_school_begin;
        Common.authEntity.in_school_end = entity.in_school_end;
        Common.authEntity.education_audit_status = entity.education_audit_status;
        Common.authEntity.education_failure_reason = entity.education_failure_reason;
        Common.authEntity.education_audit_time = entity.education_audit_time;
        Common.authEntity.id_audit_status = entity.id_audit_status;
        Common.authEntity.id_audit_time = entity.id_audit_time;
        Common.authEntity.id_failure_reason = entity.id_failure_reason;
        Common.authEntity.agreement = entity.agreement;
        Common.authEntity.rs = entity.rs;
        Common.authEntity.esp = entity.esp;
    }

    //清空认证信息
    public void clearAuth() {
        // Blanks the shared Common.authEntity for the current uid: strings to empty, ids and
        // statuses to 0, the education and reward lists to null. Only the agreement is kept, taken
        // from the fetched entity, so entity must be set before this runs.
        Common.authEntity.uid = BaseData.getInstance(this).uid;
        Common.authEntity.teacher_id = 0;
        Common.authEntity.IDC_name = "";
        Common.authEntity.card_num = "";
        Common.authEntity.card_pic = "";
        Common.authEntity.education_pic = "";
        Common.authEntity.subject_id = 0;
        Common.authEntity.phase_id = 0;
        Common.authEntity.grade_ids = "";
        Common.authEntity.grade_name = "";
        Common.authEntity.subject_name = "";
        Common.authEntity.education = 0;
        Common.authEntity.school = "";
        Common.authEntity.in_school_begin = "";
        Common.authEntity.in_school_end = "";
        Common.authEntity.education_audit_status = 0;
        Common.authEntity.education_failure_reason = "";
        Common.authEntity.education_audit_time = "";
        Common.authEntity.id_audit_status = 0;
        Common.authEntity.id_audit_time = "";
        Common.authEntity.id_failure_reason = "";
        Common.authEntity.rs = null;
        Common.authEntity.esp = null;
        Common.authEntity.agreement = entity.agreement;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch and the three local queries run on every resume, so a status or draft changed
        // on another screen is shown when the user returns.
        initData();
        LiveLocalDBUtils.queryAuths(this, BaseData.getInstance(this).uid);
        LiveLocalDBUtils.queryEdus(this, BaseData.getInstance(this).uid);
        LiveLocalDBUtils.queryRewards(this, BaseData.getInstance(this).uid);
    }

    //审核失败
    private void authenticationFailed(TeacherDetailEntity en) {
        // Failed review: publishing is hidden and the authentication row shows the not-passed
        // text. Only popup_status 2 also shows the teaching-centre, audition-video and withdrawal
        // rows; the apply button is hidden in both branches.
        mRl_publish_course.setVisibility(View.GONE);
        mLl_authentication.setVisibility(View.VISIBLE);
        if (en.popup_status == 2) {
            mRl_teach_center.setVisibility(View.VISIBLE);
            mRl_audition_video.setVisibility(View.VISIBLE);
            mRl_withdraw_deposit.setVisibility(View.VISIBLE);
            mBtn_be_teacher.setVisibility(View.GONE);
        } else {
            mRl_teach_center.setVisibility(View.GONE);
            mRl_audition_video.setVisibility(View.GONE);
            mRl_withdraw_deposit.setVisibility(View.GONE);
            mBtn_be_teacher.setVisibility(View.GONE);
        }
        mAuthent_tv.setText(R.string.str_authentication_not_pass);
    }

    //审核通过
    private void passCertification() {
        // Passed review shows every teacher row and hides the apply button whatever popup_status
        // holds.
        mRl_publish_course.setVisibility(View.VISIBLE);
        mRl_teach_center.setVisibility(View.VISIBLE);
        mRl_audition_video.setVisibility(View.VISIBLE);
        mRl_withdraw_deposit.setVisibility(View.VISIBLE);

        mLl_authentication.setVisibility(View.VISIBLE);
        mBtn_be_teacher.setVisibility(View.GONE);
        mAuthent_tv.setText(R.string.str_authentication_pass);
    }

    //初始化视图
    private void initView() {
        // These ids must exist in activity_line_coach, or the setOnClickListener calls below fail
        // on a null view.
        mRl_attention_teacher = findViewById(R.id.rl_attention_teacher);
        mRl_my_course = findViewById(R.id.rl_my_course);
        mRl_my_order = findViewById(R.id.rl_my_order);
        mRl_publish_course = findViewById(R.id.rl_publish_course);
        mRl_teach_center = findViewById(R.id.rl_teach_center);
        mLl_authentication = findViewById(R.id.ll_authentication);
        mRl_audition_video = findViewById(R.id.rl_audition_video);
        mAuthent_tv = findViewById(R.id.authent_tv);
        mRl_withdraw_deposit = findViewById(R.id.rl_withdraw_deposit);
        mBtn_be_teacher = findViewById(R.id.btn_be_teacher);
        // Every row and the apply button get the same listener; the switch in
        // getUnDoubleClickListener tells them apart by view id.
        mRl_attention_teacher.setOnClickListener(mUnDoubleClickListener);
        mRl_my_course.setOnClickListener(mUnDoubleClickListener);
        mRl_my_order.setOnClickListener(mUnDoubleClickListener);
        mRl_publish_course.setOnClickListener(mUnDoubleClickListener);
        mRl_teach_center.setOnClickListener(mUnDoubleClickListener);
        mLl_authentication.setOnClickListener(mUnDoubleClickListener);
        mRl_audition_video.setOnClickListener(mUnDoubleClickListener);
        mRl_withdraw_deposit.setOnClickListener(mUnDoubleClickListener);
        mBtn_be_teacher.setOnClickListener(mUnDoubleClickListener);
        mRl_publish_course.setOnClickListener(mUnDoubleClickListener);
    }

    //正在审核
    private void inAuthentication(TeacherDetailEntity en) {
        // Same visibility rules as authenticationFailed, keyed on popup_status 2; only the status
        // text differs.
        mRl_publish_course.setVisibility(View.GONE);
        mLl_authentication.setVisibility(View.VISIBLE);
        if (en.popup_status == 2) {
            mRl_teach_center.setVisibility(View.VISIBLE);
            mRl_audition_video.setVisibility(View.VISIBLE);
            mRl_withdraw_deposit.setVisibility(View.VISIBLE);
            mBtn_be_teacher.setVisibility(View.GONE);
        } else {
            mRl_teach_center.setVisibility(View.GONE);
            mRl_audition_video.setVisibility(View.GONE);
            mRl_withdraw_deposit.setVisibility(View.GONE);
            mBtn_be_teacher.setVisibility(View.GONE);
        }
        mAuthent_tv.setText(R.string.str_authentication_ing);
    }

    //普通用户
    private void commonRule() {
        // Ordinary user: every teacher row and the authentication row are hidden and only the
        // apply button shows; the status text is not changed.
        mRl_publish_course.setVisibility(View.GONE);
        mRl_teach_center.setVisibility(View.GONE);
        mLl_authentication.setVisibility(View.GONE);
        mRl_audition_video.setVisibility(View.GONE);
        mRl_withdraw_deposit.setVisibility(View.GONE);
        mBtn_be_teacher.setVisibility(View.VISIBLE);
    }

    //初始化标题栏
    @Override
    public void initTitle() {
        // Title uses the online-module string, with the default back action.
        setTitleMiddle(R.string.app_module_online);
        setDefaultBack();
    }

    //添加点击事件
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                // Each case reads its id from the tapped view, so one listener instance serves
                // every row bound in initView.
                switch (view.getId()) {
                    case R.id.rl_attention_teacher://我关注的老师
                        Intent attentionIntent = new Intent(LineCoachActivity.this,AttentionTeacherActivity.class);
                        startActivity(attentionIntent);
                        break;
                    case R.id.rl_my_course://我的课程
                        Intent myCouseIntent = new Intent(LineCoachActivity.this, MyCouseMainActivity.class);
                        startActivity(myCouseIntent);
                        break;
                    case R.id.rl_my_order://我的订单
                        Intent myOrderIntent = new Intent(LineCoachActivity.this, MyOrderActivity.class);
                        startActivity(myOrderIntent);
                        break;
                    case R.id.rl_publish_course://发布课程
                        // The teacher id comes from the value initData saved in shared
                        // preferences, so it reflects the last successful fetch, even one from an
                        // earlier visit.
                        mTeacher_id = FrameSharePreferenceUtil.getIntTosp(LineCoachActivity.this, "teacher", "teacher_id");
                        Intent classesIntent = new Intent(LineCoachActivity.this, CoursePublishSelectClassesActivity.class);
                        classesIntent.putExtra("teacher_id", mTeacher_id);
                        startActivity(classesIntent);
                        break;
                    case R.id.rl_teach_center://教学中心
                        mTeacher_id = FrameSharePreferenceUtil.getIntTosp(LineCoachActivity.this, "teacher", "teacher_id");
                        Intent centerIntent = new Intent(LineCoachActivity.this, EduCenterMainActivity.class);
                        centerIntent.putExtra("teacher_id", mTeacher_id);
                        startActivity(centerIntent);
                        break;
                    case R.id.ll_authentication://认证状态
                        // Route by status and popup flags. Status 1 with popup_status 1 or 3 opens
                        // the pass screen with the teacher id, video and picture. Status 1 with
                        // any other popup_status copies entity into Common.authEntity and opens
                        // the info screen. Status 2 runs InitFailData, then opens the failure
                        // screen when popup_failed_status is 1, otherwise the info screen. Status
                        // 3 has no branch here; commonRule hides this row then anyway.
                        if (auth_status == 0) {//正在审核
                            Intent ingAuthIntent = new Intent(LineCoachActivity.this, PersonalAutherizedActivity.class);
                            ingAuthIntent.putExtra("IntentData", entity);
                            startActivity(ingAuthIntent);
                        } else if (auth_status == 1) {//认证通过
                            if (entity.popup_status == 1 || entity.popup_status == 3) {
                                Intent Intent = new Intent(LineCoachActivity.this, AutherizedPassActivity.class);
                                Intent.putExtra("popup_status", entity.popup_status);
                                Intent.putExtra("IntentData", entity.teacher_id);
                                Intent.putExtra("show_video", entity.show_video);
                                Intent.putExtra("pic", entity.show_pic);

                                startActivity(Intent);
                            } else {
                                initAuthEntity(entity);
                                Intent failureIntent = new Intent(LineCoachActivity.this, PersonalAuthInfoActivity.class);
                                failureIntent.putExtra("IntentData", entity);
                                startActivity(failureIntent);
                            }
                        } else if (auth_status == 2) {//认证失败
                            if (entity.popup_failed_status == 1) {
                                InitFailData();
                                Intent failureIntent = new Intent(LineCoachActivity.this, AuthFailureActivity.class);
                                failureIntent.putExtra("IntentData", entity);
                                startActivity(failureIntent);
                            } else {
                                InitFailData();
                                Intent failureIntent = new Intent(LineCoachActivity.this, PersonalAuthInfoActivity.class);
                                failureIntent.putExtra("IntentData", entity);
                                startActivity(failureIntent);
                            }
                        }
                        break;
                    case R.id.btn_be_teacher://申请认证
                        // Applying fills Common.authEntity from a local draft, or blanks it,
                        // before the info screen opens with the fetched entity as IntentData.
                        Intent intent = new Intent(LineCoachActivity.this, PersonalAuthInfoActivity.class);
                        InitLocalData();
                        intent.putExtra("IntentData", entity);
                        startActivity(intent);
                        break;
                    case R.id.rl_audition_video://试听视频
                        // The audition screen receives the teacher id and show_video flag from the
                        // fetched entity.
                        Intent Intent = new Intent(LineCoachActivity.this, AuditionVideoActivity.class);
                        Intent.putExtra("IntentData", entity.teacher_id);
                        Intent.putExtra("show_video", entity.show_video);

                        startActivity(Intent);
                        break;
                    case R.id.rl_withdraw_deposit://提现
                        // The withdrawal page opens in WebViewActivity with the entity's
                        // withdraw_url when an entity exists; otherwise url keeps
                        // ActivityWebIntentData's initial value, and the left title button is
                        // hidden.
                        ActivityWebIntentData ActivityWeb = new ActivityWebIntentData();
                        if (entity!=null)
                          ActivityWeb.url = entity.withdraw_url;
                        ActivityWeb.title = getString(R.string.str_cash_withdraw);
                        ActivityWeb.hide_left = true;
                        WebViewActivity.webActivity(LineCoachActivity.this, ActivityWeb);
                        break;
                }
            }
        };
    }

    private void InitLocalData() {
        // The three lists come from LiveLocalDBUtils getters; the first local auth record, if any,
        // is used as the draft.
        List<TeacherDetailEntity> tdes = LiveLocalDBUtils.getAuthEntities();
        List<EducationSpResult> edes = LiveLocalDBUtils.getEduEntities();
        List<RewardResult> res = LiveLocalDBUtils.getRewardEntities();
        if (!ListUtil.isEmpty(tdes)) {
            // Assigning replaces the shared object with the local record itself instead of copying
            // fields, so later edits to Common.authEntity change that record.
            Common.authEntity = tdes.get(0);
            Common.authEntity.agreement = entity.agreement;//从本地获取的信息+协议链接
            // Local education and reward lists are attached only when non-empty; otherwise the
            // record keeps its own esp and rs.
            if (!ListUtil.isEmpty(edes))
                Common.authEntity.esp = edes;
            if (!ListUtil.isEmpty(res))
                Common.authEntity.rs = res;
        } else {
            // With no local record the application starts from blank fields via clearAuth.
            clearAuth();
        }
    }

    private void InitFailData() {
        // Like InitLocalData, but built for reopening a failed application: local data wins, and
        // the server copy fills any gaps.
        List<TeacherDetailEntity> tdes = LiveLocalDBUtils.getAuthEntities();
        List<EducationSpResult> edes = LiveLocalDBUtils.getEduEntities();
        List<RewardResult> res = LiveLocalDBUtils.getRewardEntities();
        if (!ListUtil.isEmpty(tdes)) {
            Common.authEntity = tdes.get(0);
            // The agreement always comes from the fetched entity, even when the rest of the draft
            // is local.
            Common.authEntity.agreement = entity.agreement;
            // Example: a local record but no local education list gives Common.authEntity.esp =
            // entity.esp, so the education entries the server returned still show.
            if (!ListUtil.isEmpty(edes))
                Common.authEntity.esp = edes;
            else if (entity != null && entity.esp != null)
                Common.authEntity.esp = entity.esp;
            if (!ListUtil.isEmpty(res))
                Common.authEntity.rs = res;
            else if (entity != null && entity.rs != null)
                Common.authEntity.rs = entity.rs;
        } else {
            // With no local record, the fetched entity's fields are copied in rather than cleared,
            // so the failed submission is shown as the server holds it.
            initAuthEntity(entity);
        }
    }
}
