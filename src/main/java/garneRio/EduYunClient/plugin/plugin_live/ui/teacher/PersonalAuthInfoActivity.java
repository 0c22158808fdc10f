/*
 * Runs a five-step form for teacher certification: a RadioGroup of step buttons picks which of
 * five step fragments is shown, and the title's right action checks the current step and moves
 * forward. The left action and the system back key move one step back, or leave from step one. The
 * record in the intent under "IntentData" gives the status (1, 2 or 3) and is passed to every
 * fragment. Checks, local saves and the final request all read the shared Common.authEntity. At
 * the last step that entity is sent as JSON over TCP command 0x19/2; when the reply's res is
 * positive, the three local tables are emptied and PersonalAutherizedActivity is opened.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.AuthDBImpl;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationDBImpl;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationSpResult;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.RewardDBImpl;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.RewardResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnCheckedListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepFive;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepFour;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepOne;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepThree;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepTwo;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveListUtil;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.AuthTipDialog;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 描述：登记认证信息页面
 */

public class PersonalAuthInfoActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Step numbers 1 to 5. The same values are the step index shown in the title.
     */
    private static final int FIRST = 1;
    private static final int TWO = 2;
    private static final int Three = 3;
    private static final int Four = 4;
    private static final int Five = 5;
    /**
     * Current step, kept between 1 and 5: the step shown, set by selectTab whenever a step button
     * is checked, whether by a tap on an enabled step button or by onClickRight and back().
     */
    private int select = FIRST;
    private RadioButton mRadioButton_one;
    private RadioButton mRadioButton_two;
    private RadioButton mRadioButton_three;
    private RadioButton mRadioButton_four;
    private RadioButton mRadioButton_five;
    private RadioGroup mRg_step;
    /**
     * Record from the intent. onCreate finishes at once when it is null, so every other method
     * reads it without a check. Its status picks the branch in onClickRight, back, initView and
     * selectTab, and its fields are the baseline that compareChange tests Common.authEntity
     * against.
     */
    private TeacherDetailEntity mTeacher;
    /**
     * Each of the three local stores is opened for the current uid and used as a one-row or
     * one-list snapshot: every write first runs a delete on its table, then inserts, so only the
     * latest copy is kept.
     */
    private AuthDBImpl authDB;
    private RewardDBImpl rewardDB;
    private EducationDBImpl educationDB;
    /**
     * Kept only for the status 1 finish dialog; onClickRight creates a new one on each click at
     * step five.
     */
    private AuthTipDialog authDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        authDB = AuthDBImpl.getInstance(this, BaseData.getInstance(this).uid);
        rewardDB = RewardDBImpl.getInstance(this, BaseData.getInstance(this).uid);
        educationDB = EducationDBImpl.getInstance(this, BaseData.getInstance(this).uid);
        // Must be set before the fragment lookup below and before initView, because initView
        // checks step one and that reaches selectTab, which uses mFsm.
        mFsm = getSupportFragmentManager();
        // The extra must be a TeacherDetailEntity, or the cast throws; a missing extra gives null
        // and the activity ends.
        mTeacher = (TeacherDetailEntity) getIntent().getSerializableExtra("IntentData");
        if (mTeacher == null) {
            showMessage("data null");
            finish();
            return;
        }
        //如果状态在加载状态，--数据恢复说明状态已经恢复
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already re-added the step fragments.
            // Picking them up by the tags used in selectTab keeps selectTab from adding a second
            // copy, so these tags must match those strings. They get this activity and the protocol
            // listener again, as selectTab gives a new step.
            mFragmentStepOne = (FragmentStepOne) mFsm.findFragmentByTag("FragmentStepOne");
            mFragmentStepTwo = (FragmentStepTwo) mFsm.findFragmentByTag("FragmentStepTwo");
            mFragmentStepThree = (FragmentStepThree) mFsm.findFragmentByTag("FragmentStepThree");
            mFragmentStepFour = (FragmentStepFour) mFsm.findFragmentByTag("FragmentStepFour");
            mFragmentStepFive = (FragmentStepFive) mFsm.findFragmentByTag("FragmentStepFive");
            if (mFragmentStepOne != null) {
                mFragmentStepOne.setActivity(this);
            }
            if (mFragmentStepTwo != null) {
                mFragmentStepTwo.setActivity(this);
            }
            if (mFragmentStepThree != null) {
                mFragmentStepThree.setPersonalActivity(this);
            }
            if (mFragmentStepFour != null) {
                mFragmentStepFour.setActivity(this);
            }
            if (mFragmentStepFive != null) {
                mFragmentStepFive.setActivity(this);
                mFragmentStepFive.setProtocolListener(mProtocolListener);
            }
        }
        initView();
        LiveLocalDBUtils.queryLiveResource(this);
    }

    private void initView() {
        mRg_step = (RadioGroup) findViewById(R.id.rg_step);
        mRadioButton_one = (RadioButton) findViewById(R.id.step_one);
        mRadioButton_two = (RadioButton) findViewById(R.id.step_two);
        mRadioButton_three = (RadioButton) findViewById(R.id.step_three);
        mRadioButton_four = (RadioButton) findViewById(R.id.step_four);
        mRadioButton_five = (RadioButton) findViewById(R.id.step_five);
        mRg_step.setOnCheckedChangeListener(this);
        // With status 3 every step button is disabled, so steps change only through onClickRight
        // and back(); setChecked still works on a disabled button. Every child of rg_step is cast
        // to RadioButton, so the group must hold nothing else.
        if (mTeacher != null && mTeacher.status == 3) {//已开通的老师，步骤都不可以点击
            int childCount = mRg_step.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RadioButton childAt = (RadioButton) mRg_step.getChildAt(i);
                childAt.setEnabled(false);
            }
        }
        // Checking step one is what shows the first fragment and sets select, through
        // onCheckedChanged and selectTab(FIRST).
        mRadioButton_one.setChecked(true);
    }

    @Override
    public void initTitle() {
        // The format takes the current step and the total of 5; selectTab rewrites it on each step
        // change.
        setTitleMiddle(getString(R.string.personal_authentication_with_step, 1, 5));
        setDefaultBack();
        // Stays "next step" for steps one to four; selectTab switches it to "complete" on step
        // five and back again on other steps.
        setTitleRight(getString(R.string.str_next_step));
    }

    @Override
    public void onClickRight() {
        // Only statuses 1, 2 and 3 are handled; with any other status the right action does
        // nothing. Status 1 writes nothing to the local tables here. At step five it offers a
        // choice dialog instead of a plain confirm.
        if (mTeacher.status == 1) {//新申请
            if (select < Five) {//前四步
                hideKeyBoard();
                if (select == FIRST) {
                    // Each step must pass IsNull before moving on. setChecked switches the
                    // fragment and select at once through onCheckedChanged, so a failed check
                    // leaves both unchanged.
                    if (IsNull(select)) return;
                    mRadioButton_two.setChecked(true);
                } else if (select == TWO) {
                    if (IsNull(select)) return;
                    mRadioButton_three.setChecked(true);
                } else if (select == Three) {
                    if (IsNull(select)) return;
                    mRadioButton_four.setChecked(true);
                } else if (select == Four) {
                    if (IsNull(select)) return;
                    mRadioButton_five.setChecked(true);
                }
            } else {//点击完成，
                authDialog = new AuthTipDialog(this);
                authDialog.setOnAuthDialogListener(new AuthTipDialog.OnAuthDialogListener() {
                    @Override
                    public void onAuth(int which) {
                        // Choice 1 submits Common.authEntity. Choice 2 returns to
                        // LineCoachActivity through ActivityListUtil without submitting. Other
                        // values do nothing.
                        if (which == 1) {//申请直播大赛
                            applyForLive(Common.authEntity);
                        } else if (which == 2) {//进直播课堂
                            ActivityListUtil.BackActivity(PersonalAuthInfoActivity.this, LineCoachActivity.class);
                        }
                    }
                });
                authDialog.show();
            }
        } else if (mTeacher.status == 2) {//未通过
            // Status 2 and status 3 share the same flow: a snapshot of the education list at step
            // four, a snapshot of the reward list and a confirm dialog at step five.
            if (select < Five) {//前四步
                if (select == Four) {
                    // This runs before IsNull, so the education list is stored each time "next" is
                    // pressed on step four, even when the step then fails its check.
                    educationDB.execSql("delete from EducationSpResult", null);
                    educationDB.insert(Common.authEntity.esp);
                }
                hideKeyBoard();
                if (select == FIRST) {
                    if (IsNull(select)) return;
                    mRadioButton_two.setChecked(true);
                } else if (select == TWO) {
                    if (IsNull(select)) return;
                    mRadioButton_three.setChecked(true);
                } else if (select == Three) {
                    if (IsNull(select)) return;
                    mRadioButton_four.setChecked(true);
                } else if (select == Four) {
                    if (IsNull(select)) return;
                    mRadioButton_five.setChecked(true);
                }
            } else {//点击完成，
                // The reward list is saved before the dialog, so it is stored even if the user
                // cancels the confirm.
                rewardDB.execSql("delete from RewardResult", null);
                rewardDB.insert(Common.authEntity.rs);
                CommonDialog.Build(this)
                        .setTitle(getString(R.string.tips_confirm_submit))
                        .setMessage(getString(R.string.tips_submit_msg))
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirm submits Common.authEntity, not mTeacher, so edits made
                                // in the fragments are what get sent.
                                applyForLive(Common.authEntity);
                            }
                        })
                        .showconfirm();
            }
        } else if (mTeacher.status == 3) {//已开通
            if (select < Five) {//前四步
                // Same order as the status 2 branch: save the education list first, then check and
                // move on.
                if (select == Four) {
                    educationDB.execSql("delete from EducationSpResult", null);
                    educationDB.insert(Common.authEntity.esp);
                }
                hideKeyBoard();
                if (select == FIRST) {
                    if (IsNull(select)) return;
                    mRadioButton_two.setChecked(true);
                } else if (select == TWO) {
                    if (IsNull(select)) return;
                    mRadioButton_three.setChecked(true);
                } else if (select == Three) {
                    if (IsNull(select)) return;
                    mRadioButton_four.setChecked(true);
                } else if (select == Four) {
                    if (IsNull(select)) return;
                    mRadioButton_five.setChecked(true);
                }
            } else {//点击完成，
                rewardDB.execSql("delete from RewardResult", null);
                rewardDB.insert(Common.authEntity.rs);
                CommonDialog.Build(this)
                        .setTitle(getString(R.string.tips_confirm_submit))
                        .setMessage(getString(R.string.tips_submit_msg))
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                applyForLive(Common.authEntity);
                            }
                        })
                        .showconfirm();
            }
        }
    }

    /**
     * Sets the window's soft-input state flag rather than calling the input method manager;
     * onClickRight calls it before each forward step change.
     */
    private void hideKeyBoard() {
        //隐藏输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClickLeft() {
        // The title's back action and the system back key share one path, so both behave alike at
        // every step.
        back();
    }

    private void back() {
        // At step one, only status 1 asks before leaving, and only when compareChange finds an
        // edit; statuses 2 and 3 finish at once, because selectTab has already saved their data
        // locally on steps one to three.
        if (select == FIRST) {
            if (mTeacher.status == 1 && compareChange()) {//新申请，数据变动
                CommonDialog.Build(this)
                        .setMessage(getString(R.string.tips_give_up_this_edit))
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).showconfirm();
            } else {
                finish();
            }
        } else if (select == TWO) {
            // From steps two to five, checking the previous button moves back one step through
            // onCheckedChanged; no check runs going backward.
            mRadioButton_one.setChecked(true);
        } else if (select == Three) {
            mRadioButton_two.setChecked(true);
        } else if (select == Four) {
            mRadioButton_three.setChecked(true);
        } else if (select == Five) {
            mRadioButton_four.setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the system back key never closes the activity
        // directly; only finish() inside back() does.
        back();
    }

    /**
     * 对比数据有无改变
     *
     * @return 是否改变
     */
    private boolean compareChange() {
        // Returns true at the first field that differs. String fields use mTeacher's equals, so
        // those fields must be non-null on mTeacher, while a null value on Common.authEntity
        // counts as a change; for example, IDC_name "A" against null gives true.
        if (!mTeacher.IDC_name.equals(Common.authEntity.IDC_name)) {
            return true;
        }
        if (!mTeacher.card_num.equals(Common.authEntity.card_num)) {
            return true;
        }
        if (!mTeacher.card_pic.equals(Common.authEntity.card_pic)) {
            return true;
        }
        if (!mTeacher.grade_ids.equals(Common.authEntity.grade_ids)) {
            return true;
        }
        // subject_id and education are compared as numbers with !=, so an unchanged value of 0 on
        // both sides counts as equal.
        if (mTeacher.subject_id != Common.authEntity.subject_id) {
            return true;
        }
        if (mTeacher.education != Common.authEntity.education) {
            return true;
        }
        if (!mTeacher.school.equals(Common.authEntity.school)) {
            return true;
        }
        if (!mTeacher.in_school_begin.equals(Common.authEntity.in_school_begin)) {
            return true;
        }
        if (!mTeacher.in_school_end.equals(Common.authEntity.in_school_end)) {
            return true;
        }
        if (!mTeacher.education_pic.equals(Common.authEntity.education_pic)) {
            return true;
        }
        // The education and reward lists are compared through LiveListUtil helpers rather than
        // equals; the result is true when either list pair differs.
        if (!LiveListUtil.isEspEquals(mTeacher.esp, Common.authEntity.esp)) {
            return true;
        }
        return !LiveListUtil.isRewEquals(mTeacher.rs, Common.authEntity.rs);
    }

    //    IDC_name ：真实姓名 card_num：证件号码 card_pic：证件照片 phase_id：学龄段ID
    //    grade_ids：年级ID列表 subject_id：教学科目ID education ：学历 school：毕业院校
    //    in_school_begin：在校起始年份 in_school_end：在校终止年份 education_pic：学历证明照片
    //    esp：教育经历 rs：获奖证书
    private void applyForLive(TeacherDetailEntity teacherDetailEntity) {
        // Builds the request body from the given entity. The uid comes from BaseData, not from the
        // entity, and picture fields pass through MyTextUtil.spritPicName before being sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);//<tcp>.uid ：uid
            jsonObject.put("IDC_name", teacherDetailEntity.IDC_name);//真实姓名
            jsonObject.put("card_num", teacherDetailEntity.card_num);//证件号码
            jsonObject.put("card_pic", MyTextUtil.spritPicName(teacherDetailEntity.card_pic));//2	证件照片
            jsonObject.put("phase_id", teacherDetailEntity.phase_id);//3	学龄段ID(选择的时候保存)
            jsonObject.put("grade_ids", teacherDetailEntity.grade_ids);//4	年级ID列表(选择的时候保存)
            jsonObject.put("subject_id", teacherDetailEntity.subject_id);//	5教学科目ID(选择的时候保存)
            jsonObject.put("education", teacherDetailEntity.education);//6	最高学历
            jsonObject.put("school", teacherDetailEntity.school);//7	毕业院校
            jsonObject.put("in_school_begin", teacherDetailEntity.in_school_begin);//8	在校起始年份
            jsonObject.put("in_school_end", teacherDetailEntity.in_school_end);//9	在校终止年份
            jsonObject.put("education_pic", MyTextUtil.spritPicName(teacherDetailEntity.education_pic));//10	学历证明照片
            JSONArray jsonArray = new JSONArray();
            // esp is iterated with no empty or null check, so it must be a list here. Each entry
            // becomes an object with begin, end and desc.
            for (int i = 0; i < teacherDetailEntity.esp.size(); i++) {
                JSONObject js = new JSONObject();
                EducationSpResult epr = teacherDetailEntity.esp.get(i);
                js.put("begin", epr.begin);
                js.put("end", epr.end);
                js.put("desc", epr.desc);
                jsonArray.put(js);
            }
            jsonObject.put("esp", jsonArray);//11	教育经历 (数组)
            JSONArray jsonArray2 = new JSONArray();
            // rs is guarded by ListUtil.isEmpty, so when it has no entries the body still carries
            // an "rs" key, with an empty array.
            if (!ListUtil.isEmpty(teacherDetailEntity.rs)) {
                for (int i = 0; i < teacherDetailEntity.rs.size(); i++) {
                    JSONObject js = new JSONObject();
                    RewardResult reward = teacherDetailEntity.rs.get(i);
                    js.put("pic", MyTextUtil.spritPicName(reward.pic));
                    js.put("desc", reward.desc);
                    jsonArray2.put(js);
                }
            }
            jsonObject.put("rs", jsonArray2);//	获奖证书 (数组)
            // showLoad comes after the body is fully built, so a JSONException while building
            // never leaves a loader on screen. No request is sent then, and the error is only
            // logged.
            showLoad();
            // The listener checks that the reply carries the same main command 0x19 and sub
            // command 2 passed here and ignores other results. A null result returns before
            // dismissLoad.
            mHostInterface.startTcp(this, 0x19, 2, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result == null) {
                        return;
                    }
                    if (result.getMaincommond() == 0x19 && result.getSubcommond() == 2) {
                        dismissLoad();
                        if (result.isSuccessed()) {
                            try {
                                JSONObject js = new JSONObject(result.getContent());
                                // A missing res reads as 0 through optInt, so it takes the failure
                                // branch. On success the local tables are emptied before
                                // PersonalAutherizedActivity starts; this activity is not
                                // finished.
                                if (js.optInt("res") > 0) {
                                    clearDB();
                                    Intent intent = new Intent(PersonalAuthInfoActivity.this, PersonalAutherizedActivity.class);
                                    startActivity(intent);
                                } else {
                                    String reason = js.optString("reason");
                                    showMessage(reason);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When the transport reports failure, the result content itself is
                            // shown as the message.
                            showMessage(result.getContent());
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空本地认证数据库
     */
    private void clearDB() {
        // Empties all three local snapshot tables after a successful submit.
        authDB.execSql("delete from TeacherDetailEntity", null);
        educationDB.execSql("delete from EducationSpResult", null);
        rewardDB.execSql("delete from RewardResult", null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fires for clicks and for setChecked from the title actions. It switches the visible
        // fragment, and selectTab makes select follow it.
        switch (checkedId) {
            case R.id.step_one:
                selectTab(FIRST);
                break;
            case R.id.step_two:
                selectTab(TWO);
                break;
            case R.id.step_three:
                selectTab(Three);
                break;
            case R.id.step_four:
                selectTab(Four);
                break;
            case R.id.step_five:
                selectTab(Five);
                break;
        }
    }

    private FragmentManager mFsm;

    private void selectTab(int id) {
        // select is set before any fragment work, so it already names the new step by the time the
        // transaction commits.
        select = id;
        // One transaction hides every created step fragment, then adds or shows the chosen one.
        // The tags given in add must match the ones onCreate looks up after recreation.
        FragmentTransaction transaction = mFsm.beginTransaction();
        hideFragments(transaction);
        switch (id) {
            case FIRST:
                if (mFragmentStepOne == null) {
                    mFragmentStepOne = new FragmentStepOne();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("auth", mTeacher);
                    mFragmentStepOne.setArguments(bundle);
                    mFragmentStepOne.setActivity(this);
                    transaction.add(R.id.person_fl, mFragmentStepOne, "FragmentStepOne");
                } else {
                    transaction.show(mFragmentStepOne);
                }
                // For statuses 2 and 3, each entry to steps one, two or three replaces the local
                // TeacherDetailEntity row with Common.authEntity. This includes moving backward,
                // so the saved copy follows every step change.
                if (mTeacher.status != 1) {//非新申请时，保存当前数据到数据库
                    authDB.execSql("delete from TeacherDetailEntity", null);
                    authDB.insert(Common.authEntity);// 保存到数据库(直接插入，不必查询，因为这个表,和其它表都是一对一)
                }
                setTitleRight(getString(R.string.str_next_step));
                setTitleMiddle(getString(R.string.personal_authentication_with_step, 1, 5));
                break;
            case TWO:
                if (mFragmentStepTwo == null) {
                    mFragmentStepTwo = new FragmentStepTwo();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("auth", mTeacher);
                    mFragmentStepTwo.setArguments(bundle);
                    mFragmentStepTwo.setActivity(this);
                    transaction.add(R.id.person_fl, mFragmentStepTwo, "FragmentStepTwo");
                } else {
                    transaction.show(mFragmentStepTwo);
                }
                if (mTeacher.status != 1) {
                    authDB.execSql("delete from TeacherDetailEntity", null);
                    authDB.insert(Common.authEntity);// 保存到数据库(直接插入，不必查询，因为这个表,和其它表都是一对一)
                }
                setTitleRight(getString(R.string.str_next_step));
                setTitleMiddle(getString(R.string.personal_authentication_with_step, 2, 5));
                break;
            case Three:
                if (mFragmentStepThree == null) {
                    mFragmentStepThree = new FragmentStepThree();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("auth", mTeacher);
                    mFragmentStepThree.setArguments(bundle);
                    mFragmentStepThree.setPersonalActivity(this);
                    transaction.add(R.id.person_fl, mFragmentStepThree, "FragmentStepThree");
                } else {
                    transaction.show(mFragmentStepThree);
                }
                if (mTeacher.status != 1) {
                    authDB.execSql("delete from TeacherDetailEntity", null);
                    authDB.insert(Common.authEntity);// 保存到数据库(直接插入，不必查询，因为这个表,和其它表都是一对一)
                }
                setTitleRight(getString(R.string.str_next_step));
                setTitleMiddle(getString(R.string.personal_authentication_with_step, 3, 5));
                break;
            case Four:
                if (mFragmentStepFour == null) {
                    mFragmentStepFour = new FragmentStepFour();
                    Bundle bundle = new Bundle();
                    // Steps four and five get the package name as well as the record; steps one to
                    // three get only the record.
                    bundle.putString("package_name", getPackageName());
                    bundle.putSerializable("auth", mTeacher);
                    mFragmentStepFour.setArguments(bundle);
                    mFragmentStepFour.setActivity(this);
                    transaction.add(R.id.person_fl, mFragmentStepFour, "FragmentStepFour");
                } else {
                    transaction.show(mFragmentStepFour);
                }
                setTitleRight(getString(R.string.str_next_step));
                setTitleMiddle(getString(R.string.personal_authentication_with_step, 4, 5));
                break;
            case Five:
                if (mFragmentStepFive == null) {
                    mFragmentStepFive = new FragmentStepFive();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", getPackageName());
                    bundle.putSerializable("auth", mTeacher);
                    mFragmentStepFive.setArguments(bundle);
                    mFragmentStepFive.setActivity(this);
                    // Only step five reports its checked state to the activity, through
                    // mProtocolListener, to enable or disable the right action.
                    mFragmentStepFive.setProtocolListener(mProtocolListener);
                    transaction.add(R.id.person_fl, mFragmentStepFive, "FragmentStepFive");
                } else {
                    transaction.show(mFragmentStepFive);
                }
                setTitleMiddle(getString(R.string.personal_authentication_with_step, 5, 5));
                // "complete" replaces "next step" here; when onClickRight runs with select at
                // Five, it treats this as the finish action.
                setTitleRight(R.string.str_complete);
                break;
        }
        // commitAllowingStateLoss lets the switch commit even after the activity state has been
        // saved; such a switch may be missing if the activity is later recreated from that saved
        // state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns true, after showing a message for the first missing field, when the given step is
     * incomplete; false lets onClickRight move on. Step five and any other value always pass. The
     * parameter shadows the select field.
     */
    private boolean IsNull(int select) {
        // IDC_name ：真实姓名 card_num：证件号码 card_pic：证件照片 phase_id：学龄段ID
        // grade_ids：年级ID列表 subject_id：教学科目ID education ：学历 school：毕业院校
        // in_school_begin：在校起始年份 in_school_end：在校终止年份 education_pic：学历证明照片
        // esp：教育经历 rs：获奖证书
        if (select == FIRST) {//判断第一步，是否为空
            if (TextUtils.isEmpty(Common.authEntity.IDC_name)) {
                showMessage(R.string.hint_please_input_real_name);
                return true;
            } else if (TextUtils.isEmpty(Common.authEntity.card_num)) {
                showMessage(R.string.hint_please_input_id_num);
                return true;
            } else if (TextUtils.isEmpty(Common.authEntity.card_pic)) {
                showMessage(R.string.tips_select_id_photo);
                return true;
            }
        } else if (select == TWO) {//判断第二步，是否为空
            if (TextUtils.isEmpty(Common.authEntity.grade_name)) {
                showMessage(R.string.tips_please_select_grade);
                return true;
            } else if (TextUtils.isEmpty(Common.authEntity.subject_name) || Common.authEntity.subject_id == 0) {
                showMessage(R.string.select_subject_please);
                return true;
            }
        } else if (select == Three) {//判断第三步数据是否为空
            // An education value of 0 counts as not chosen.
            if (Common.authEntity.education == 0) {
                showMessage(R.string.auth_education_hint);
                return true;
            } else if (TextUtils.isEmpty(Common.authEntity.school)) {
                showMessage(R.string.auth_academy_hint);
                return true;
            } else if (TextUtils.isEmpty(Common.authEntity.in_school_begin)) {
                showMessage(R.string.auth_data_start_time);
                return true;
            } else if (TextUtils.isEmpty(Common.authEntity.in_school_end)) {
                showMessage(R.string.auth_data_end_time);
                return true;
            } else if (StringFormatUtil.getDateTime(Common.authEntity.in_school_begin) >= StringFormatUtil.getDateTime(Common.authEntity.in_school_end)) {
                showMessage(R.string.tips_date_in_school_error);
                return true;
            } else if (TextUtils.isEmpty(Common.authEntity.education_pic)) {
                showMessage(R.string.tips_select_edu_photo);
                return true;
            }
        } else if (select == Four) {
            // Step four needs at least one education entry. The reward list has no check on any
            // step.
            if (ListUtil.isEmpty(Common.authEntity.esp)) {
                showMessage(R.string.tips_add_one_edu_experience);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed only to the fragments of steps one, three, four and five; step two
        // never receives them.
        for (Fragment fragment : mFsm.getFragments()) {
            if (fragment.equals(mFragmentStepOne) || fragment.equals(mFragmentStepThree) ||
                    fragment.equals(mFragmentStepFour) || fragment.equals(mFragmentStepFive)) {//需要接收结果的fragment
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Each stays null until its step is first shown or until onCreate finds it after recreation;
     * hideFragments and onActivityResult rely on that.
     */
    private FragmentStepOne mFragmentStepOne;
    private FragmentStepTwo mFragmentStepTwo;
    private FragmentStepThree mFragmentStepThree;
    private FragmentStepFour mFragmentStepFour;
    private FragmentStepFive mFragmentStepFive;

    /**
     * A field initializer, so the listener exists before onCreate, when the restore step attaches
     * it to a recreated step five fragment.
     */
    private final OnCheckedListener mProtocolListener = new OnCheckedListener() {
        @Override
        public void onChecked(boolean isChecked) {
            // The right action's enabled state follows the last value step five reported;
            // selectTab does not reset it on other steps.
            setRightEnabled(isChecked);
        }
    };

    /**
     * Hides every step fragment created so far, skipping those still null, so selectTab can then
     * show just one.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mFragmentStepOne != null) {
            transaction.hide(mFragmentStepOne);
        }
        if (mFragmentStepTwo != null) {
            transaction.hide(mFragmentStepTwo);
        }
        if (mFragmentStepThree != null) {
            transaction.hide(mFragmentStepThree);
        }
        if (mFragmentStepFour != null) {
            transaction.hide(mFragmentStepFour);
        }
        if (mFragmentStepFive != null) {
            transaction.hide(mFragmentStepFive);
        }
    }
}
