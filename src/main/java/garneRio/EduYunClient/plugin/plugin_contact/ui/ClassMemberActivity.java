/*
 * Shows the members of one class or circle, whose id arrives in the intent, by hosting a
 * member-list fragment under a search box. It also drives a title-bar right button whose meaning
 * depends on the shared contact selection held in ContactsSelectedUtils. onCreate reads the
 * extras, leaves at once when the id is 0, titles the screen from the cached group type, and then
 * initView adds the fragment and forwards search text into it. onResume and onItemChecked relabel
 * the right button from the selection count. onClickRight either returns the selection as a
 * result, opens a one-to-one chat, or shows a lazily built menu that launches chat, setting,
 * invite, info or batch-send screens.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfHostActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfOtherActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateSendNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.TeacherClassMemberFragment;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 查看班级成员
 */
public class ClassMemberActivity extends BaseTitleActivity {
    /**
     * Created in initView and then used by search, middle-title refresh and nothing else here; it
     * stays null if onCreate finishes early on a missing id.
     */
    private TeacherClassMemberFragment mClassMemberFragment;
    /**
     * Each menu is built on the first right-button click that needs it and then reused, so its
     * items reflect isCircle and the user's identity as they were at that first build.
     */
    private TitleRightMenu groupMenu, singleMenu;
    /**
     * Group id taken from the "IntentData" extra; 0 means no id was passed and closes the screen.
     */
    private int mClassId;
    private boolean isCircle = false;
    /**
     * Optional starting search text from the "searchKey" extra; onResume writes it into the search
     * box.
     */
    private String mNeedSearch;

    /**
     * The search key is only added when it is non-empty, so for null or "" the receiving screen
     * reads null and skips the initial search.
     */
    public static void go(Activity activity, int mClassId, boolean isCircle, String mNeedSearch) {
        Intent intent = new Intent(activity, ClassMemberActivity.class);
        intent.putExtra("IntentData", mClassId);
        intent.putExtra("isCircle", isCircle);
        if (!TextUtils.isEmpty(mNeedSearch)) {
            intent.putExtra("searchKey", mNeedSearch);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_class_member);
        // A missing id defaults to 0 and a missing circle flag to false, so an intent without
        // extras ends at the id check below.
        mClassId = getIntent().getIntExtra("IntentData", 0);
        isCircle = getIntent().getBooleanExtra("isCircle", false);
        mNeedSearch = getIntent().getStringExtra("searchKey");

        // Finishing and returning here skips both the title lookup and the fragment setup, so no
        // member list is ever built for id 0.
        if (mClassId == 0) {
            finish();
            return;
        }

        // The title comes from the cache matching class_type: 0 uses the class name, 1 the circle
        // name, 3 the student class name; any other type or an uncached group shows the raw id,
        // e.g. 1234 shows "1234".
        BaseClass mBaseClass = DBCacheImpl.getBaseClass(mClassId);
        if (mBaseClass != null && mBaseClass.class_type == 0) {
            setTitleMiddle(DBCacheImpl.getClassName(mClassId));
        } else if (mBaseClass != null && mBaseClass.class_type == 1) {
            setTitleMiddle(DBCacheImpl.getCircleName(mClassId));
        } else if (mBaseClass != null && mBaseClass.class_type == 3) {
            setTitleMiddle(DBCacheImpl.getStudentClassName(mClassId));
        } else {
            setTitleMiddle(String.valueOf(mClassId));
        }
        setMidEnabled(true);
        initView();
    }

    /**
     * Search box, assigned in initView; onResume posts the saved search key into it.
     */
    EditText editText = null;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_class);
        setMidEnabled(true);
        setDefaultBack();
        // When the screen was opened to pick contacts for a result, the right side shows a finish
        // label with the selected count instead of the menu icon.
        if (ContactsSelectedUtils.forResult()) {
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        } else {
            setTitleRightImage(R.drawable.top_bar);
        }
    }

    @Override
    public void onClickRight() {
        // The order of checks matters: growth mode with nothing selected returns an empty result
        // first, then result mode returns the selection at any count, and only otherwise does the
        // count pick a menu, e.g. three people selected outside result mode show the group menu.
        int count = ContactsSelectedUtils.selectedData.size();

        if (ContactsSelectedUtils.forGrowth() && count == 0) {
            // Marks the selection as complete; onResume of this screen finishes as soon as that
            // flag reads true.
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            // The shared selection map is wrapped in a ContactsSelectedFile and returned under the
            // "result" key with RESULT_OK.
            file.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", file);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", file);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        if (count == 0) {
            if (singleMenu == null) {
                initSingleMenu();
            }
            singleMenu.show();
            //进入班级聊天，班级数据
        } else if (count == 1) {
            // Exactly one person is selected, so the button goes straight to a private chat
            // instead of showing a menu.
            contact();
        } else {
            if (groupMenu == null) {
                initGroupMenu();
            }
            groupMenu.show();
        }
    }


    /**
     * 发起聊天菜单
     *
     */
    private void initSingleMenu() {
        // Builds the menu for an empty selection; group chat is always first, a circle adds chat
        // settings plus an invite item for identity below 3, and a class adds class info plus
        // either contact-teacher or add/invite.
        List<TitleRightMenu.MenuItem> items = new ArrayList<>();

        TitleRightMenu.MenuItem item = new TitleRightMenu.MenuItem();
        item.mImageRes = R.drawable.menu_classsession;
        item.mItemStrRes = isCircle ? R.string.family_conversation : R.string.class_conversation;
        item.mClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classChat();
            }
        };
        items.add(item);

        // Looked up once per build for the current user; only the circle branch compares it,
        // against 3.
        int identity = DBCacheImpl.getUser_identity(mClassId, BaseData.getInstance(this).uid);
        if (isCircle) {
            TitleRightMenu.MenuItem item1 = new TitleRightMenu.MenuItem();
            item1.mImageRes = R.drawable.menu_classset;
            item1.mItemStrRes = R.string.str_chat_setting;
            item1.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goSetting();
                }
            };
            items.add(item1);
            if (identity < 3) {
                TitleRightMenu.MenuItem classAddItem = new TitleRightMenu.MenuItem();
                classAddItem.mImageRes = R.drawable.menu_add;
                classAddItem.mItemStrRes = R.string.str_invite_family_member;
                classAddItem.mClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        classAdd();
                    }
                };
                items.add(classAddItem);
            }
        } else {
            TitleRightMenu.MenuItem item1 = new TitleRightMenu.MenuItem();
            item1.mImageRes = R.drawable.classinfor;
            item1.mItemStrRes = R.string.str_class_data;
            item1.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    classInfo();
                }
            };
            items.add(item1);

            BaseClass baseClass = DBCacheImpl.getBaseClass(mClassId);
            // A class_type other than 0 gets a contact-teacher item, while type 0 or a group with
            // no cached record gets add/invite instead.
            if (baseClass != null && baseClass.class_type != 0) {
                TitleRightMenu.MenuItem item2 = new TitleRightMenu.MenuItem();
                item2.mImageRes = R.drawable.teacharcall;
                item2.mItemStrRes = R.string.contact_teacher;
                item2.mClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ClassMemberActivity.this, ContactTeacherActivity.class);
                        // ContactTeacherActivity receives the plain id under "class_id", not a
                        // wrapped intent-data object.
                        intent.putExtra("class_id", mClassId);
                        startActivity(intent);
                    }
                };
                items.add(item2);
            } else {
                TitleRightMenu.MenuItem classAddItem = new TitleRightMenu.MenuItem();
                classAddItem.mImageRes = R.drawable.menu_add;
                classAddItem.mItemStrRes = R.string.add_or_invite;
                classAddItem.mClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        classAdd();
                    }
                };
                items.add(classAddItem);
            }
        }
        singleMenu = new TitleRightMenu(this, items);
    }

    /**
     * 批量发送通知菜单
     *
     */
    private void initGroupMenu() {
        // Builds the menu for two or more selected people: group chat, batch sending, then for a
        // circle chat settings plus invite when identity is below 3, and for a class info plus
        // add/invite without any class_type check.
        List<TitleRightMenu.MenuItem> items = new ArrayList<>();
        TitleRightMenu.MenuItem item = new TitleRightMenu.MenuItem();
        item.mImageRes = R.drawable.menu_classsession;
        item.mItemStrRes = isCircle ? R.string.family_conversation : R.string.class_conversation;
        item.mClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classChat();
            }
        };
        items.add(item);

        TitleRightMenu.MenuItem item2 = new TitleRightMenu.MenuItem();
        item2.mImageRes = R.drawable.menu_moremesages;
        item2.mItemStrRes = R.string.group_send_assistant;
        item2.mClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scans the host's open activities so that an already open batch-sending screen is
                // returned to instead of opening a second one.
                boolean isHaving = false;
                for (Activity act : mHostInterface.getActivities()) {
                    if (act instanceof BatchSendingActivity) {
                        isHaving = true;
                        break;
                    }
                }
                if (isHaving) {
                    ActivityListUtil.BackActivity(ClassMemberActivity.this, BatchSendingActivity.class);
                } else {
                    // A new batch-sending screen only gets the group id.
                    ActivityBatchSendingIntentData data = new ActivityBatchSendingIntentData();
                    data.class_id = mClassId;
                    Intent intent = new Intent(ClassMemberActivity.this, BatchSendingActivity.class);
                    intent.putExtra("IntentData", data);
                    startActivity(intent);
                }

            }
        };
        items.add(item2);

        if (isCircle) {
            TitleRightMenu.MenuItem item1 = new TitleRightMenu.MenuItem();
            item1.mImageRes = R.drawable.menu_classset;
            item1.mItemStrRes = R.string.str_chat_setting;
            item1.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goSetting();
                }
            };
            items.add(item1);
            // Unlike the single menu, identity is read here only in the circle branch.
            int identity = DBCacheImpl.getUser_identity(mClassId, BaseData.getInstance(this).uid);
            if (identity < 3) {
                TitleRightMenu.MenuItem item3 = new TitleRightMenu.MenuItem();
                item3.mImageRes = R.drawable.menu_add;
                item3.mItemStrRes = R.string.str_invite_family_member;
                item3.mClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        classAdd();
                    }
                };
                items.add(item3);
            }
        } else {
            TitleRightMenu.MenuItem item4 = new TitleRightMenu.MenuItem();
            item4.mImageRes = R.drawable.classinfor;
            item4.mItemStrRes = R.string.str_class_data;
            item4.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    classInfo();
                }
            };
            items.add(item4);
            TitleRightMenu.MenuItem item3 = new TitleRightMenu.MenuItem();
            item3.mImageRes = R.drawable.menu_add;
            item3.mItemStrRes = R.string.add_or_invite;
            item3.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    classAdd();
                }
            };
            items.add(item3);
        }
        groupMenu = new TitleRightMenu(this, items);
    }

    /**
     * Only circles with cached CircleData open settings; otherwise the click does nothing. A
     * creator uid equal to the current uid opens the host settings screen, any other opens the
     * member one.
     */
    private void goSetting() {
        if (!isCircle) {
            return;
        }
        CircleData classData = DBCache.circleUserArray.get(mClassId);
        if (classData == null) {
            return;
        }
        ActivityChatIntentDataForGroup mChatIntentDataForGroup = new ActivityChatIntentDataForGroup();
        mChatIntentDataForGroup.className = classData.getClassName();
        mChatIntentDataForGroup.classID = classData.class_id;
        mChatIntentDataForGroup.identityType = classData.user_identity;
        Intent intent;
        if (classData.getBaseClass().creator == BaseData.getInstance(this).uid) {
            intent = new Intent(this, SettingOfHostActivity.class);
        } else {
            intent = new Intent(this, SettingOfOtherActivity.class);
        }
        intent.putExtra("IntentData", mChatIntentDataForGroup);
        startActivity(intent);
    }

    /**
     * Tries the class, circle and student-class caches in that order and fills the chat data from
     * the first hit; groupType follows isCircle, not which cache matched. If none matches,
     * ChatActivity still starts with default field values.
     */
    private void classChat() {
        ActivityChatIntentDataForGroup mChatIntentDataForGroup = new ActivityChatIntentDataForGroup();
        if (DBCache.classUserArray.get(mClassId) != null) {
            ClassData mClassData = DBCache.classUserArray.get(mClassId);
            mChatIntentDataForGroup.classID = mClassId;
            mChatIntentDataForGroup.groupType = isCircle ? 1 : 0;
            mChatIntentDataForGroup.className = mClassData.getClassName();
            mChatIntentDataForGroup.identityType = mClassData.user_identity;
        } else if (DBCache.circleUserArray.get(mClassId) != null) {
            CircleData circledata = DBCache.circleUserArray.get(mClassId);
            mChatIntentDataForGroup.classID = mClassId;
            mChatIntentDataForGroup.groupType = isCircle ? 1 : 0;
            mChatIntentDataForGroup.className = circledata.getClassName();
            mChatIntentDataForGroup.identityType = circledata.user_identity;
        } else if (DBCache.classStudentArray.get(mClassId) != null) {
            ClassData classDataStudent = DBCache.classStudentArray.get(mClassId);
            mChatIntentDataForGroup.classID = mClassId;
            mChatIntentDataForGroup.groupType = isCircle ? 1 : 0;
            mChatIntentDataForGroup.className = classDataStudent.getClassName();
            mChatIntentDataForGroup.identityType = classDataStudent.user_identity;
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("IntentData", mChatIntentDataForGroup);
        startActivity(intent);
    }

    /**
     * Reached from onClickRight when one person is selected; an empty selection only shows a hint
     * dialog.
     */
    private void contact() {
        int count = ContactsSelectedUtils.selectedData.size();
        if (count == 0) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_last_select_one_contact)).showclose();
            return;
        }
        // The loop body ends in break, so exactly one chat opens, for the first person the map's
        // values iterator yields.
        for (PersonData data : ContactsSelectedUtils.selectedData.values()) {
            ActivityChatIntentDataForSingle mChatIntentDataForSingle = new ActivityChatIntentDataForSingle();
            mChatIntentDataForSingle.uid_target = data.uid;
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("IntentData", mChatIntentDataForSingle);
            startActivity(intent);
            break;
        }

    }

    /**
     * A circle opens InviteActivity with no extras, while a class opens the notice-creation screen
     * carrying the class id.
     */
    private void classAdd() {
        if (isCircle) {
            Intent intent = new Intent(this, InviteActivity.class);
            this.startActivity(intent);
        } else {
            ActivityClassCreateSendNoticeIntentData mInviteClassIntentData = new ActivityClassCreateSendNoticeIntentData();
            mInviteClassIntentData.ClassID = mClassId;
            Intent intent = new Intent(this, ClassCreateSendNoticeActivity.class);
            intent.putExtra("IntentData", mInviteClassIntentData);
            this.startActivity(intent);
        }
    }

    private void classInfo() {
        ActivityClassSettingIntentData mClassSettingIntentDataForClassSetting = new ActivityClassSettingIntentData();
        mClassSettingIntentDataForClassSetting.classID = mClassId;
        // Identity is read fresh for each click, using the uid from the application context.
        mClassSettingIntentDataForClassSetting.identityType = DBCacheImpl.getUser_identity(mClassId, BaseData.getInstance(getApplicationContext()).uid);
        Intent intent = new Intent(this, ClassSettingActivity.class);
        intent.putExtra("IntentData", mClassSettingIntentDataForClassSetting);
        startActivity(intent);
    }

    private void initView() {
        // The fragment needs the parent, id and circle flag before it is committed; its class name
        // is the tag it is added under.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mClassMemberFragment = new TeacherClassMemberFragment();
        mClassMemberFragment.setParentActivity(this);
        mClassMemberFragment.setClassID(mClassId);
        mClassMemberFragment.setIsCircle(isCircle);
        transaction.add(R.id.contact_container, mClassMemberFragment, mClassMemberFragment.getClass().getName());
        transaction.show(mClassMemberFragment);
        transaction.commit();
        editText = (EditText) findViewById(R.id.contact_search_et);
        // Every text change, including the one onResume posts, is passed to the fragment's search.
        editText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mClassMemberFragment.search(s.toString());
            }
        });

        LinearLayout member_search_layout = (LinearLayout) findViewById(R.id.member_search_layout);
        // The search row is hidden while picking in growth mode and shown otherwise.
        if (ContactsSelectedUtils.forGrowth()) {
            member_search_layout.setVisibility(View.GONE);
        } else {
            member_search_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClickMiddle() {
        super.onClickMiddle();
        // onCreate enables the middle title, so tapping it reloads the member list.
        mClassMemberFragment.refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a selection is marked complete, this screen finishes on return so the picking flow
        // unwinds; otherwise the right button is relabeled because the selection may have changed
        // while away.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        } else {
            onItemChecked();

            // The saved key is set on every resume, replacing any text typed since; posting defers
            // setText until the queued view work runs, and the watcher then triggers the search.
            if (!TextUtils.isEmpty(mNeedSearch))
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setText(mNeedSearch);
                    }
                });
        }
    }

    /**
     * Mirrors the branches of onClickRight: in result mode the label always shows the count;
     * otherwise 0 shows the menu icon, 1 the contact text, and 2 or more the count label.
     */
    public void onItemChecked() {
        final int count = ContactsSelectedUtils.selectedData.size();
        if (ContactsSelectedUtils.forResult()) {
            MyTextUtils.setTitleRightFinishPersonCount(ClassMemberActivity.this, count);
        } else {
            if (count == 0) {
                setTitleRightImage(R.drawable.top_bar);
            } else if (count == 1) {
                setTitleRight(R.string.str_contact_ta);
            } else {
                MyTextUtils.setTitleRightFinishPersonCount(ClassMemberActivity.this, count);
            }
        }
    }
}
