/*
 * Shows one school's contacts in two tabs, staff and parents, and lets the user pick people from
 * them for a message, for a result returned to the caller, or as the attendees of a meeting.
 * Onecreate loads the school, builds both fragments hidden in one container, and switchTab then
 * shows one and hides the other. The picked people live in the static
 * ContactsSelectedUtils.selectedData map, which the fragments fill and this activity reads. The
 * title's right button acts on that map. The static flags forResult(), forGrowth() and
 * completeChosed() and the int type (0 for a meeting, 1 otherwise) choose the mode.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsFragment;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 学校通讯录详情 tab教职工 或 家长，
 */
public class SchoolContactsDetailActivity extends BaseTitleActivity{
    /**
     * School row loaded in onCreate from the "IntentData" extra. onCreate finishes the activity
     * when it is null, so the code after that point may use it without a check.
     */
    private t_school mSchoolInfo;
    /**
     * Tab fragments in tab order, teacher at index 0 and parents at index 1. This matches the
     * order of mCheckedTvs, so one index selects both the fragment and its tab label.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private Fragment currentFragment;
    /**
     * Index of the tab last shown. switchTab compares it with the new index and clears the
     * selection only on a real change. It starts at 0, so the first switchTab(0) from onCreate
     * keeps any selection that already exists.
     */
    private int currentFragmentIndex = 0;
    private SchoolParentsFragment mSchoolParentsFragment = new SchoolParentsFragment();
    private SchoolTeacherFragment mSchoolTeacherFragment = new SchoolTeacherFragment();
    private FragmentManager mFragmentManager;
    private CheckedTextView[] mCheckedTvs;

    private TitleRightMenu singleMenu, groupMenu;// 点击标题右侧 联系Ta
    // 消息会议考勤
    private int type;//0 会议,1 普通
    /**
     * Non-null only when the four-argument go() was used. When it is set, initView hides the tab
     * bar.
     */
    private MeettingIntentBean meettingIntentBean;
    public int getType() {
        return type;
    }
    public MeettingIntentBean getMeettingIntentBean() {
        return meettingIntentBean;
    }

    /**
     * Starts the screen with a school id and a mode but no meeting data, so meettingIntentBean
     * stays null.
     */
    public static void go(Activity activity, int SchoolID, int type) {
        Intent intent = new Intent(activity, SchoolContactsDetailActivity.class);
        intent.putExtra("IntentData", SchoolID);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void go(Activity activity, int SchoolID,MeettingIntentBean meettingIntentBean, int type) {
        Intent intent = new Intent(activity, SchoolContactsDetailActivity.class);
        intent.putExtra("IntentData", SchoolID);
        intent.putExtra("meetting_attendance", meettingIntentBean);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView runs, because initView uses it to decide whether to show the tab
        // bar.
        meettingIntentBean = (MeettingIntentBean) getIntent().getSerializableExtra("meetting_attendance");
        type = getIntent().getIntExtra("type",1);
        setContentView(R.layout.activity_school_teacher);
        // A missing extra gives id 0 here. When no school is found, the activity shows a message
        // and closes at once.
        mSchoolInfo = DBCacheImpl.get_school(getIntent().getIntExtra("IntentData", 0));
        if (mSchoolInfo == null) {
            showMessage("school null");
            finish();
            return;
        }
        if(type == 0){//会议 选择参会人
            setTitleMiddle(R.string.str_select_attendees);
        }else{
            setTitleMiddle(mSchoolInfo.school_name);
        }
        // Registered here and removed in onDestroy. The two calls must stay paired so the static
        // listener list does not keep a destroyed activity.
        DBCacheChange.addDBCacheChangeListener(listener);
        // initView must run first, because it creates mFragmentManager and the fragment list that
        // switchTab(0) reads.
        initView();
        switchTab(0);
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    private void initView() {
        if(meettingIntentBean!=null){//会议选择成员 隐藏tab
            findViewById(R.id.contact_title).setVisibility(View.GONE);
        }else{
            findViewById(R.id.contact_title).setVisibility(View.VISIBLE);
        }
        View view = findViewById(R.id.contact_search_et);
        // The search field is hidden in growth mode and in meeting mode, but it still gets the
        // click listener, which opens SearchSchoolActivity.
        if (ContactsSelectedUtils.forGrowth()||type == 0)
            view.setVisibility(View.GONE);
        view.setOnClickListener(mUnDoubleClickListener);
        final int resIds[] = {R.id.school_contact_teacher, R.id.school_contact_parents};
        mCheckedTvs = new CheckedTextView[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            mCheckedTvs[i] = findViewById(resIds[i]);
            // Each tab's listener finds its own index by comparing view identity with mCheckedTvs,
            // so one listener body serves both tabs.
            mCheckedTvs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < mCheckedTvs.length; i++) {
                        if (mCheckedTvs[i] == view) {
                            switchTab(i);
                            break;
                        }
                    }
                }
            });
        }
        initFragments();
        if (mSchoolParentsFragment != null)
            mSchoolParentsFragment.setData(mSchoolInfo);
        if (mSchoolTeacherFragment != null)
            mSchoolTeacherFragment.setTeacherData(mSchoolInfo);
    }

    private void initFragments() {
        mSchoolParentsFragment.setParentActivity(this);
        mSchoolTeacherFragment.setParentActivity(this);
        fragments.add(mSchoolTeacherFragment);
        fragments.add(mSchoolParentsFragment);

        mFragmentManager = getSupportFragmentManager();
        // Both fragments are added and hidden in one transaction, so visibility is decided only by
        // switchTab.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            ft.add(R.id.contact_container, fragment, fragment.getClass().getName());
            ft.hide(fragment);
        }
        ft.commit();
    }

    /**
     * Hides the previous fragment, shows the one at index and checks only its label. When the tab
     * really changed, it clears the selection (unless the selection must be returned to a caller)
     * and refreshes the new fragment's checks. Index 0 or 1 only, since fragments has two entries.
     */
    private void switchTab(int index) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (currentFragment != null)
            ft.hide(currentFragment);
        currentFragment = fragments.get(index);
        ft.show(currentFragment);
        ft.commit();
        for (int i = 0; i < mCheckedTvs.length; i++) {
            if (i == index)
                mCheckedTvs[i].setChecked(true);
            else
                mCheckedTvs[i].setChecked(false);
        }
        switch (index) {
            case 0: {
                if (currentFragmentIndex != 0) {
                    if (!ContactsSelectedUtils.forResult())
                        ContactsSelectedUtils.clear();
                    // Passing null lets the teacher fragment redraw its checks after a clear. The
                    // title count is then updated to match.
                    mSchoolTeacherFragment.onItemChecked(null);
                    updateSelectContacts();
                }
                // The shared send type follows the visible tab: 1 for the teacher tab and 5 for
                // the parents tab.
                ContactsSelectedUtils.sSendType = 1;
                break;
            }
            case 1: {
                if (currentFragmentIndex != 1) {
                    if (!ContactsSelectedUtils.forResult())
                        ContactsSelectedUtils.clear();
                    mSchoolParentsFragment.updateSelectCheck();
                }
                ContactsSelectedUtils.sSendType = 5;
                break;
            }
        }
        currentFragmentIndex = index;
    }

    @Override
    public void initTitle() {
        setMidEnabled(true);
        setDefaultBack();
        // In result mode the right button shows the count of selected people. Otherwise it shows a
        // fixed label for the mode.
        if (ContactsSelectedUtils.forResult())
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        else  {
            if(type==0){
                setTitleRight(R.string.str_select_attendees);
            }else{
                setTitleRight(R.string.str_contact_ta);
            }
        }
    }

    @Override
    public void onClickMiddle() {
        super.onClickMiddle();
        mSchoolTeacherFragment.refreshList();
    }

    /**
     * In meeting mode, backing out empties the static selection so it does not carry into a later
     * screen.
     */
    @Override
    public void onClickLeft() {
        if(type == 0){
            ContactsSelectedUtils.selectedData.clear();
        }
        finish();
    }

    @Override
    public void onClickRight() {
        // The right button acts on the shared selection. Meeting mode asks for confirmation and
        // creates the attendance. Result mode returns the map. Otherwise it opens a single-contact
        // menu or a batch menu, depending on the count.
        int size = ContactsSelectedUtils.selectedData.size();
        if (type == 0) {
            final StringBuilder stringBuilder = new StringBuilder();
            final Collection<PersonData> selected = ContactsSelectedUtils.selectedData.values();
            if (size == 0) {
                CommonDialog.Build(this).setMessage(getString(R.string.select_teachers_please)).showclose();//请至少选择一位老师
            } else {
                CommonDialog.Build(this).setMessage(getString(R.string.tips_sure_person_and_create_qr))
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The uids are joined with commas and the trailing one is cut off.
                                // For example, uids 7 and 9 give "7,9," and then "7,9". The size
                                // check above guarantees at least one uid, so the cut never runs
                                // on an empty string.
                                for (PersonData personData : selected) {
                                    stringBuilder.append(personData.uid).append(",");
                                }
                                String string = stringBuilder.toString();
                                String substring = string.substring(0, string.length() - 1);
                                meettingIntentBean.uid = substring;
                                BaseData baseData = BaseData.getInstance(SchoolContactsDetailActivity.this);
                                MeetingAttendanceAddResult.addMeetingAttendance(SchoolContactsDetailActivity.this, baseData.getIdentity(), meettingIntentBean, new OnResultListener<MeetingAttendanceAddResult>() {
                                    @Override
                                    public void onResult(MeetingAttendanceAddResult result, String reason) {
                                        if (result != null) {
                                            ContactsSelectedUtils.selectedData.clear();
                                            showMessage(result.reason);
                                            // The numeric res of the result is cast to int and
                                            // passed to the sign-in screen as its "IntentData".
                                            // The add-attendance screen is also closed, so back
                                            // does not return there.
                                            int res = (int) result.res;
                                            ActivityListUtil.finishActivity(SchoolContactsDetailActivity.this, MeettingAttendanceAddActivity.class);
                                            startActivity(new Intent(SchoolContactsDetailActivity.this, SignInQuickMarkActivity.class).putExtra("IntentData", res).putExtra("select_type", 1));
                                            finish();
                                        } else {
                                            showMessage(reason);
                                        }
                                    }
                                });
                            }
                        }).showconfirm();//请确认所选人员是否正确，后台完成自动创建群组并生成签到页面！！
            }
        } else {
            if (ContactsSelectedUtils.forResult()) {
                // Sets the static completion flag so that other picker screens close themselves in
                // onResume. The selection map is then handed back through the result intent.
                ContactsSelectedUtils.completeChosed(true);
                Intent intent = new Intent();
                ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
                contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
                intent.putExtra("result", contactsSelectedFile);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (size == 0) {
                    CommonDialog.Build(this).setMessage(getString(R.string.tips_last_select_one_contact)).showclose();//请至少选择一位联系人。
                } else if (size == 1) {
                    if (singleMenu == null)
                        singleMenu = new TitleRightMenu.ContactMenu(this);
                    // Only one entry exists here, so the loop shows the menu for it and stops.
                    for (PersonData personData : ContactsSelectedUtils.selectedData.values()) {//只有一个
                        ((TitleRightMenu.ContactMenu) singleMenu).show(personData, true);
                        break;
                    }
                } else {
                    // The batch menu is built on first use with this school's id and reused after
                    // that.
                    if (groupMenu == null) {
                        ActivityBatchSendingIntentData data = new ActivityBatchSendingIntentData();
                        data.school_id = mSchoolInfo.school_id;
                        groupMenu = new TitleRightMenu.BatchMenu(this, data);
                    }
                    groupMenu.show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-zero "index_page" extra opens that tab on resume. currentFragmentIndex is set
        // first, so switchTab sees no change and keeps the selection. For example, index_page 1
        // shows the parents tab with send type 5.
        if (getIntent().getIntExtra("index_page", 0) != 0) {
            currentFragmentIndex = getIntent().getIntExtra("index_page", 0);
            switchTab(getIntent().getIntExtra("index_page", 0));
        }
        if (ContactsSelectedUtils.forResult() || type == 0)
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        // Once any screen has flagged the selection as complete, this screen also closes when it
        // comes back to the foreground.
        if (ContactsSelectedUtils.completeChosed())
            finish();
    }

    /**
     * 根据已选联系人数量更新标题右侧按钮
     */
    public void updateSelectContacts() {
        // A count of 0 or 1 shows the "contact" label when not in result or meeting mode. For
        // example, 3 selected shows the finish button with 3.
        int size = ContactsSelectedUtils.selectedData.size();
        if (ContactsSelectedUtils.forResult() ||  type == 0) {
            MyTextUtils.setTitleRightFinishPersonCount(this, size);
        } else {
            if (size <= 1) {
                setTitleRight(R.string.str_contact_ta);
            } else {
                MyTextUtils.setTitleRightFinishPersonCount(this, size);
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A new listener is returned on each call. Only the search field's id is handled.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.contact_search_et:
                        SearchSchoolActivity.go(SchoolContactsDetailActivity.this, mSchoolInfo.school_id);
                        break;
                }
            }
        };
    }

    /**
     * A cache change of type 11 reloads the teacher list for the same school row. Other change
     * types are ignored.
     */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int id, long outId) {
            if (type == 11) {
                if (mSchoolTeacherFragment != null)
                    mSchoolTeacherFragment.setTeacherData(mSchoolInfo);
            }
        }
    };




}
