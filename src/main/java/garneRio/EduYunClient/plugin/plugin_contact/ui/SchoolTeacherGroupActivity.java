/*
 * Shows a school's teacher groups by hosting SchoolTeacherGroupFragment, and acts on the static
 * selection map ContactsSelectedUtils.selectedData from the title's right button. The extra "type"
 * picks the mode: 0 submits the selected uids as a meeting attendance and opens the sign-in QR
 * screen. With any other type, a forResult session returns the selection to the caller, and
 * otherwise a chat menu opens. The header count is refreshed on each resume and through
 * updateSelectContacts, because other screens edit the same map. When completeChosed is set, each
 * screen in the chain finishes as it resumes.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherGroupFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 学校教师分组界面
 */
public class SchoolTeacherGroupActivity extends BaseTitleActivity {

    /**
     * Read from the "IntentData" extra; 0 means it is missing, and onCreate closes the screen.
     */
    int schoolid;

    /**
     * Search bar container, hidden whenever forGrowth() is true or type is 0.
     */
    private LinearLayout mSchoolTeacherLayout;

    private TitleRightMenu singleMenu;//单选进入通讯录的菜单
    private TitleRightMenu groupMenu;//多选进入通讯录的菜单

    /**
     * Read from the "type" extra with default 1, so the two-argument go always leaves it at 1 and
     * only the four-argument go can choose the sign-in path.
     */
    private int type;//这个type选择如何去建群，type==0时，属于通讯录用于发起签到
    public int getType() {
        return type;
    }

    /**
     * Null unless the four-argument go supplied it; onClickRight fills its uid before submitting
     * on the sign-in path.
     */
    private MeettingIntentBean meettingIntentBean;

    public MeettingIntentBean getMeettingIntentBean() {
        return meettingIntentBean;
    }

    /**
     * Starts the screen without type or meeting data, so type falls back to 1.
     */
    public static void go(Activity activity, int schoolid) {
        Intent intent = new Intent(activity, SchoolTeacherGroupActivity.class);
        intent.putExtra("IntentData", schoolid);
        activity.startActivity(intent);
    }

    /**
     * Passing type 0 together with a meeting bean opens the screen in sign-in mode.
     */
    public static void go(Activity activity, int schoolid, int type, MeettingIntentBean meettingIntentBean) {
        Intent intent = new Intent(activity, SchoolTeacherGroupActivity.class);
        intent.putExtra("IntentData", schoolid);
        intent.putExtra("type", type);
        intent.putExtra("meettingIntentBean", meettingIntentBean);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_teacher_group);
        type = getIntent().getIntExtra("type", 1);
        meettingIntentBean = (MeettingIntentBean) getIntent().getSerializableExtra("meettingIntentBean");

        schoolid = getIntent().getIntExtra("IntentData", 0);
        // 0 is getIntExtra's default, so an absent school id ends here before initView runs.
        if (schoolid == 0) {
            showMessage("schoolid null");
            finish();
            return;
        }
        initView();
    }

    @Override
    public void onResume() {
        // The selection can change in screens opened from here, so the count is redrawn on every
        // resume rather than only in initTitle.
        if (ContactsSelectedUtils.forResult()||type==0) {
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        }
        if(ContactsSelectedUtils.forGrowth() || type == 0){
            mSchoolTeacherLayout.setVisibility(View.GONE);
        }else {
            mSchoolTeacherLayout.setVisibility(View.VISIBLE);
        }
        // completeChosed(true) is set when a forResult selection is confirmed, so every screen
        // still in the chain closes as it returns to the front.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        super.onResume();
    }

    private void initView() {
        mSchoolTeacherLayout = findViewById(R.id.contact_search_layout);
        // Same visibility rule as onResume, applied once at creation.
        if(ContactsSelectedUtils.forGrowth()|| type == 0){
            mSchoolTeacherLayout.setVisibility(View.GONE);
        }else {
            mSchoolTeacherLayout.setVisibility(View.VISIBLE);
        }
        // The search field acts as a button here: getUnDoubleClickListener maps its id to
        // SearchSchoolActivity for this school.
        findViewById(R.id.contact_search_et).setOnClickListener(mUnDoubleClickListener);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        SchoolTeacherGroupFragment fragment = new SchoolTeacherGroupFragment();
        // Hands the fragment this activity, whose public getType, getMeettingIntentBean and
        // updateSelectContacts it can reach.
        fragment.setParentActivity(this);
        transaction.add(R.id.contact_container, fragment, fragment.getClass().getName());
        transaction.show(fragment);
        // commit() only schedules the transaction, so setTeacherGroup is called on the instance
        // directly rather than after attachment.
        transaction.commit();
        fragment.setTeacherGroup(schoolid);

    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_teacher_grouping);
        setDefaultBack();
        // Selection-count header for forResult or sign-in mode; otherwise a fixed "contact" label,
        // which updateSelectContacts later swaps for a count once two or more people are chosen.
        if (ContactsSelectedUtils.forResult()||type==0) {
            //通讯录发送名片状态或者用于签到
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        } else {
            setTitleRight(R.string.str_contact_ta);
        }
    }

    @Override
    public void onClickRight() {
        int count = ContactsSelectedUtils.selectedData.size();
        // Nothing selected: a dialog asks for at least one contact and no action runs.
        if (count == 0) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_last_select_one_contact)).
                    showclose();
            return;
        }
        if (type==0) {
            // The builder and values are captured by the confirm listener, so the uid list is
            // built only when the user confirms the dialog.
            StringBuilder stringBuilder = new StringBuilder();
            Collection<PersonData> contactConnection = ContactsSelectedUtils.selectedData.values();
            CommonDialog.Build(this).setMessage(getString(R.string.tips_sure_person_and_create_qr))
                    .setConfirm(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Example: selected uids 12 and 34 give "12,34,", and the substring
                            // below drops the last comma to give "12,34".
                            for(PersonData personData : contactConnection){
                                stringBuilder.append(personData.uid).append(",");
                            }
                            String uid = stringBuilder.toString();
                            meettingIntentBean.uid = uid.substring(0,uid.length()-1);
                            // Submits with the signed-in identity from BaseData; the outcome
                            // arrives in onResult.
                            MeetingAttendanceAddResult.addMeetingAttendance(SchoolTeacherGroupActivity.this ,BaseData.getInstance(SchoolTeacherGroupActivity.this).getIdentity(),meettingIntentBean,new OnResultListener<MeetingAttendanceAddResult>(){
                                @Override
                                public void onResult(MeetingAttendanceAddResult meetingAttendanceAddResult, String resultTip) {
                                    // A null result means failure: resultTip is shown and the
                                    // selection and screen stay as they are.
                                    if (meetingAttendanceAddResult != null) {
                                        // Clearing the shared selection leaves later pickers
                                        // starting empty.
                                        ContactsSelectedUtils.selectedData.clear();
                                        showMessage(meetingAttendanceAddResult.reason);
                                        int res = (int) meetingAttendanceAddResult.res;
                                        // Closes the add-attendance and contact detail screens so
                                        // that Back from the QR screen does not return into the
                                        // finished flow.
                                        ActivityListUtil.finishActivity(SchoolTeacherGroupActivity.this,MeettingAttendanceAddActivity.class);
                                        ActivityListUtil.finishActivity(SchoolTeacherGroupActivity.this,SchoolContactsDetailActivity.class);
                                        // The result's res, cast to int, is passed as "IntentData"
                                        // with select_type 1.
                                        startActivity(new Intent(SchoolTeacherGroupActivity.this,SignInQuickMarkActivity.class).putExtra("IntentData",res).putExtra("select_type",1));
                                        finish();
                                    }else{
                                        showMessage(resultTip);
                                    }
                                }
                            });
                        }
                    }).showconfirm();
        }else {
            if(ContactsSelectedUtils.forResult()){
                // Raising the flag makes the other contact screens finish in onResume.
                ContactsSelectedUtils.completeChosed(true);
                Intent intent = new Intent();
                ContactsSelectedFile selectedFile = new ContactsSelectedFile();
                // The same map object is assigned, not a copy.
                selectedFile.selectedData = ContactsSelectedUtils.selectedData;
                intent.putExtra("result", selectedFile);
                setResult(RESULT_OK, intent);
                finish();
            }else {
                // With one person, the single-contact menu opens for that person; with two or
                // more, the batch-sending menu opens.
                if (count == 1) {
                    // Both menus are built lazily on first use and reused afterwards.
                    if (singleMenu == null) {
                        singleMenu = new TitleRightMenu.ContactMenu(this);
                    }
                    //进入单独聊天
                    PersonData personData = null;
                    // Takes the first value only; with count 1 it is the sole entry.
                    for (PersonData person : ContactsSelectedUtils.selectedData.values()) {
                        personData = person;
                        break;
                    }

                    ((TitleRightMenu.ContactMenu) singleMenu).show(personData);
                } else {
                    if (groupMenu == null) {
                        ActivityBatchSendingIntentData groupSendingChatData = new ActivityBatchSendingIntentData();
                        groupSendingChatData.school_id = schoolid;
                        // The batch menu keeps the school id from its first creation.
                        groupMenu = new TitleRightMenu.BatchMenu(this, groupSendingChatData);
                    }
                    //批量聊天
                    groupMenu.show();
                }
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A new listener object is returned on each call; only the search field id triggers an
        // action.
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.contact_search_et) {
                    SearchSchoolActivity.go(SchoolTeacherGroupActivity.this, schoolid);
                }

            }
        };
    }

    /**
     * Redraws the right title for the current selection size. In chat mode, 0 or 1 shows the
     * "contact" label and 2 or more shows the count, so with 3 selected the count 3 appears.
     */
    public void updateSelectContacts() {
        int count = ContactsSelectedUtils.selectedData.size();
        if (ContactsSelectedUtils.forResult()||type==0) {
            MyTextUtils.setTitleRightFinishPersonCount(this, count);
        } else {
            if (count <= 1) {
                setTitleRight(R.string.str_contact_ta);
            } else {
                MyTextUtils.setTitleRightFinishPersonCount(this, count);
            }
        }
    }

}
