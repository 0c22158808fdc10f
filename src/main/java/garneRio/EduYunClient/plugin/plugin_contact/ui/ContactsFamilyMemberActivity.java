/*
 * Shows the members of one class's group as a checkable list, adds or removes them in the shared
 * selection held by ContactsSelectedUtils, and opens chats, batch sending or group settings for
 * them. go passes a class index; onCreate uses it to look up the CircleData, registers a cache
 * listener and loads members from DBCacheImpl into mFamilyMemberList, which FamilyMemberAdapter
 * binds row by row. Each row tap or select-all change ends in onItemChecked, which refreshes the
 * select-all box and the right title from the size of the shared selection. The right menu is
 * built lazily on first tap, and the cache listener, removed in onDestroy, reloads the list
 * whenever event type 6 arrives.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfHostActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfOtherActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

public class ContactsFamilyMemberActivity extends BaseTitleActivity {
    /**
     * Looked up once in onCreate; every menu action and the member query read the class id and
     * identity from it.
     */
    private CircleData mClassData;
    /**
     * Backing list for the adapter; it is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private ArrayList<MemberData> mFamilyMemberList = new ArrayList<>();
    private FamilyMemberAdapter mAdapter;
    private Drawable defaultHead;
    private CheckBox mAllCheck;
    /**
     * Created on the first tap of the right title by initMenu and reused afterwards.
     */
    private TitleRightMenu rightMenu;

    /**
     * The class index travels as an int extra under "IntentData"; onCreate reads it back with 0 as
     * the default.
     */
    public static void go(Activity activity, int classIndex) {
        Intent intent = new Intent(activity, ContactsFamilyMemberActivity.class);
        intent.putExtra("IntentData", classIndex);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_family_member);

        defaultHead = getResources().getDrawable(R.drawable.default_head);
        int classIndex = getIntent().getIntExtra("IntentData", 0);
        // A missing entry ends the activity before the listener is registered or any view is set
        // up, so the later steps can assume mClassData is non-null.
        mClassData = DBCache.circleUserArray.get(classIndex);
        if (mClassData == null) {
            showMessage("circle null");
            finish();
            return;
        }
        // Registered only after the class lookup succeeds; onDestroy removes it so the cache no
        // longer calls back into a destroyed activity.
        DBCacheChange.addDBCacheChangeListener(listener);

        setTitleMiddle(mClassData.getClassName());
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_family_member);
        setDefaultBack();

        // In pick-for-result mode the right title shows the finish button with the current
        // selection size instead of the menu icon.
        if (ContactsSelectedUtils.forResult()) {
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        } else {
            setTitleRightImage(R.drawable.top_bar); //右菜单
        }
    }

    @Override
    public void onClickRight() {
        // The menu is built only once and then reused on later taps.
        if (rightMenu == null)
            initMenu();
        rightMenu.show();
        // Entries 1 and 2 are toggled from the size of the shared selection: 0 hides both, exactly
        // 1 shows only entry 1, and 2 or more shows only entry 2. The count is never negative, so
        // the second branch means exactly one.
        int count = ContactsSelectedUtils.selectedData.size();
        if (count == 0) {
            rightMenu.setVisibility(1, View.GONE);
            rightMenu.setVisibility(2, View.GONE);
        } else if (count <= 1) {
            rightMenu.setVisibility(1, View.VISIBLE);
            rightMenu.setVisibility(2, View.GONE);
        } else {
            rightMenu.setVisibility(1, View.GONE);
            rightMenu.setVisibility(2, View.VISIBLE);
        }
    }

    private void initMenu() {
        List<TitleRightMenu.MenuItem> menuItems = new ArrayList<>();
        TitleRightMenu.MenuItem menuItem = new TitleRightMenu.MenuItem();
        menuItem.mImageRes = R.drawable.menu_classsession;
        menuItem.mItemStrRes = R.string.family_conversation;
        menuItem.mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
                intentData.classID = mClassData.class_id;
                intentData.className = mClassData.getClassName();
                intentData.identityType = mClassData.user_identity;
                // The group chat is opened with groupType 1 plus the class id, name and the user's
                // identity in that class.
                intentData.groupType = 1;
                Intent intent = new Intent(ContactsFamilyMemberActivity.this, ChatActivity.class);
                intent.putExtra("IntentData", intentData);
                startActivity(intent);
            }
        };
        menuItems.add(menuItem);
        menuItem = new TitleRightMenu.MenuItem();
        menuItem.mImageRes = R.drawable.menu_contact;
        menuItem.mItemStrRes = R.string.str_contact_ta;
        menuItem.mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when exactly one person is selected; the loop takes that single value
                // and breaks at once, so at most one chat is opened.
                Collection<PersonData> personDataCollection = ContactsSelectedUtils.selectedData.values();
                if (personDataCollection.size() == 1) {
                    for (PersonData personData : personDataCollection) {
                        ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                        intentData.uid_target = personData.uid;
                        Intent intent = new Intent(ContactsFamilyMemberActivity.this, ChatActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                        break;
                    }
                }
            }
        };
        menuItems.add(menuItem);
        menuItem = new TitleRightMenu.MenuItem();
        menuItem.mImageRes = R.drawable.menu_moremesages;
        menuItem.mItemStrRes = R.string.group_send_assistant;
        menuItem.mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans the host's activity list for an existing BatchSendingActivity; if one is
                // found it returns to it through ActivityListUtil instead of stacking a second
                // copy.
                List<Activity> activities = mHostInterface.getActivities();
                boolean isContain = false;
                for (Activity activity : activities) {
                    if (activity instanceof BatchSendingActivity) {
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    ActivityListUtil.BackActivity(ContactsFamilyMemberActivity.this, BatchSendingActivity.class);
                } else {
                    ActivityBatchSendingIntentData intentData = new ActivityBatchSendingIntentData();
                    intentData.class_id = mClassData.class_id;
                    Intent intent = new Intent(ContactsFamilyMemberActivity.this, BatchSendingActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                }
            }
        };
        menuItems.add(menuItem);
        menuItem = new TitleRightMenu.MenuItem();
        menuItem.mImageRes = R.drawable.menu_classset;
        menuItem.mItemStrRes = R.string.str_chat_setting;
        menuItem.mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClassData != null) {
                    ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
                    intentData.className = mClassData.getClassName();
                    intentData.classID = mClassData.class_id;
                    intentData.identityType = mClassData.user_identity;
                    // The class creator's uid is compared with the signed-in user's uid to choose
                    // the host settings screen or the settings screen for other members.
                    if (mClassData.getBaseClass().creator == BaseData.getInstance(ContactsFamilyMemberActivity.this).uid) {
                        Intent intent = new Intent(ContactsFamilyMemberActivity.this, SettingOfHostActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ContactsFamilyMemberActivity.this, SettingOfOtherActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    }
                }
            }
        };
        menuItems.add(menuItem);

        rightMenu = new TitleRightMenu(ContactsFamilyMemberActivity.this, menuItems);
    }

    private void initView() {
        RecyclerView mMemberRecyclerView = (RecyclerView) findViewById(R.id.memberRecyclerView);
        mMemberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list size only changes through notifyDataSetChanged, so the fixed-size hint holds
        // for the RecyclerView itself.
        mMemberRecyclerView.setHasFixedSize(true);
        mAdapter = new FamilyMemberAdapter();
        mMemberRecyclerView.setAdapter(mAdapter);
        mAllCheck = (CheckBox) findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's new state decides whether every eligible member is added or removed;
                // the box is then re-synced from the real selection, because members who cannot be
                // selected can leave it unchecked even after a check.
                boolean checked = mAllCheck.isChecked();
                mAdapter.setAllCheck(checked);
                MyTextUtils.updateSelectAllState(mAdapter.isAllChecked(), mAllCheck);
                // Refreshes the right title, since select-all can change the selection count by
                // many at once.
                onItemChecked();
            }
        });
    }

    private void initData() {
        // Clearing first means that a reload triggered by the cache listener replaces the rows
        // instead of appending duplicates.
        mFamilyMemberList.clear();
        List<MemberData> memberDataList = DBCacheImpl.getGroupMembers(mClassData.class_id);
        mFamilyMemberList.addAll(memberDataList);
        mAdapter.notifyDataSetChanged();
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int event_type, int operation_type, long id) {
            // Only event type 6 causes a reload; the operation type and id are ignored, so any
            // change of that type re-reads the whole member list.
            switch (event_type) {
                case 6:
                    initData();
                    break;
            }
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAvatar;
        private TextView mMemberNameText;
        private TextView mRealNameText;
        private TextView mContactPhoneText;
        private CheckBox mCheckBox;
        private RelativeLayout mSelectLayout;
        /**
         * Set in setContent; the row click opens a single chat with whichever member was bound
         * last.
         */
        private MemberData mContactEntity;

        public ViewHolder(View itemView) {
            super(itemView);
            // An UnDoubleClickListener is used so rapid repeat taps on a row do not start the chat
            // screen twice.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                    intentData.uid_target = mContactEntity.uid;
                    Intent intent = new Intent(ContactsFamilyMemberActivity.this, ChatActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                }
            });
            mAvatar = (ImageView) itemView.findViewById(R.id.avatar);
            mMemberNameText = (TextView) itemView.findViewById(R.id.teacher_name);
            mContactPhoneText = (TextView) itemView.findViewById(R.id.teacher_tel);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.contact_checkbox);
            mSelectLayout = (RelativeLayout) itemView.findViewById(R.id.contact_checkbox_layout);
            mRealNameText = (TextView) itemView.findViewById(R.id.teacher_realname);
        }

        public void setContent(MemberData contactEntity) {
            mContactEntity = contactEntity;
            // A ViewHolder is reused for different members, so every field below is set on each
            // bind, including resets of the badge and phone views.
            mMemberNameText.setText(contactEntity.getShowNameNick());

            BaseData data = BaseData.getInstance(getApplicationContext());
            String headImage;
            // For the signed-in user the avatar comes from BaseData's img; for everyone else it
            // comes from the member's PersonData img. defaultHead is passed as the fallback image.
            if (data.uid == contactEntity.uid) {
                headImage = data.img;
            } else {
                headImage = contactEntity.getPersonData().img;
            }
            FileCacheForImage.setImageUrl(mAvatar, headImage, defaultHead);

            // Identity 0 gets the creator label with white text on the yellow badge background;
            // any other identity clears the text, background and padding so a recycled row loses
            // the badge.
            if (contactEntity.user_identity == 0) {
                mRealNameText.setText(R.string.str_creator);
                mRealNameText.setTextColor(getResources().getColor(android.R.color.white));
                mRealNameText.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
            } else {
                mRealNameText.setText("");
                mRealNameText.setBackgroundResource(0);
                mRealNameText.setPadding(0, 0, 0, 0);
                mRealNameText.setTextColor(getResources().getColor(android.R.color.black));
            }
            setChecked(mContactEntity);

            // The bound member is stored as the view's tag so the click handler reads the member
            // of the current bind rather than one captured from an earlier bind.
            mSelectLayout.setTag(mContactEntity);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In growth mode selection uses addOrRemoveTarget keyed by uid alone;
                    // otherwise it uses the overload with uid, 0 and class_id. Both paths refuse
                    // the signed-in user.
                    if(ContactsSelectedUtils.forGrowth()){
                        //成长档案时，不能选择自己
                        MemberData contactEntity = (MemberData)v.getTag();

                        if (contactEntity.uid == BaseData.getInstance(getApplicationContext()).uid){
                            return; //若是自己直接退出
                        }
                        // The box is flipped at once for feedback and then overwritten with what
                        // the shared selection actually holds after the toggle, so the two cannot
                        // drift apart.
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if(contactEntity.uid == (BaseData.getInstance(getApplicationContext()).uid)){
                            mCheckBox.setChecked(false);
                            return;
                        }else if(contactEntity.user_identity == 3){
                            ContactsSelectedUtils.addOrRemoveTarget(contactEntity.uid, contactEntity.getPersonData());
                            mCheckBox.setChecked(ContactsSelectedUtils.contains(contactEntity.uid));

                        }else{
                            ContactsSelectedUtils.addOrRemoveTarget(contactEntity.uid, contactEntity.getPersonData());
                            mCheckBox.setChecked(ContactsSelectedUtils.contains(contactEntity.uid));
                        }
                        // Passes the person so onItemChecked also refreshes the right title, not
                        // only the select-all box.
                        onItemChecked(contactEntity.getPersonData());
                    }else {
                        MemberData contactEntity = (MemberData) v.getTag();
                        if(contactEntity.uid == (BaseData.getInstance(getApplicationContext()).uid)){
                            return;//自己的不能被选中
                        }
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if(contactEntity.uid == (BaseData.getInstance(getApplicationContext()).uid)) { //不能选中自己
                            mCheckBox.setChecked(false);
                            return;
                        }else{
                            // Toggles this member in the shared selection under uid, 0 and the
                            // member's class id, the same key used by setChecked and isAllChecked.
                            ContactsSelectedUtils.addOrRemoveTarget(contactEntity.uid,0,contactEntity.class_id, contactEntity.getPersonData()); //family
                            mCheckBox.setChecked(ContactsSelectedUtils.contains(contactEntity.uid,0,contactEntity.class_id));
                        }
                        onItemChecked(contactEntity.getPersonData());
                    }
                }
            });

            // The phone line is shown only when tel is non-empty and not the string "0"; otherwise
            // the view is hidden.
            if (!TextUtils.isEmpty(contactEntity.getPersonData().tel) && !contactEntity.getPersonData().tel.equals("0")) {
                mContactPhoneText.setVisibility(View.VISIBLE);
                String tel = contactEntity.getPersonData().tel;
                // Numbers of 6 or more characters keep a head of (length-4)/2 characters, then
                // four asterisks, then everything after the hidden four. Length 11 gives (11-4)/2
                // = 3, so the first 3 characters are kept, characters 3 to 6 are masked and the
                // last 4 are kept; length 6 keeps 1 character, masks 4 and keeps the last 1.
                // Shorter numbers are shown unmasked.
                if (contactEntity.getPersonData().tel.length() >= 6) {
                    tel = contactEntity.getPersonData().tel.substring(0, (contactEntity.getPersonData().tel.length() - 4) / 2) + "****"
                            + contactEntity.getPersonData().tel.substring(((contactEntity.getPersonData().tel.length() - 4) / 2) + 4);
                }
                // The number, masked or not, is shown only when tel_published is 1; any other
                // value shows the do-not-disturb text instead.
                if (contactEntity.getPersonData().tel_published == 1) {
                    mContactPhoneText.setText(tel);
                } else {
                    mContactPhoneText.setText(R.string.str_not_disturb);
                    mContactPhoneText.setClickable(false);
                }
            } else {
                mContactPhoneText.setVisibility(View.GONE);
            }
        }

        private void setChecked(MemberData contactEntity) {
            // Called on every bind so a recycled checkbox shows the current member's state in the
            // shared selection, not the state of the member it showed before.
            mCheckBox.setChecked(ContactsSelectedUtils.contains(contactEntity.uid, 0, contactEntity.class_id));
        }
    }

    private class FamilyMemberAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return mFamilyMemberList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setContent(mFamilyMemberList.get(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_member, parent, false);
            return new ViewHolder(itemLayout);
        }

        /**
         * Returns false as soon as one eligible member is unselected. Members whose uid is 111111
         * and the signed-in user are not counted. It returns true only if at least one eligible
         * member exists and every one of them is selected. For example, with members self, A and B
         * where only A is selected, the result is false; a list holding only self gives realItem 0
         * and so false.
         */
        public boolean isAllChecked() {
            boolean isAllChecked = false;
            if (mFamilyMemberList != null && mFamilyMemberList.size() != 0) {
                //不是占位布局时
                int realItem = 0;
                for (int i = 0; i < mFamilyMemberList.size(); i++) {
                    MemberData contactEntity = mFamilyMemberList.get(i);
                    long uid = mFamilyMemberList.get(i).uid;
                    if (uid != 111111 && uid != BaseData.getInstance(getApplicationContext()).uid) {
                        realItem++;
                        if(!ContactsSelectedUtils.contains(uid, 0, contactEntity.class_id)) {
                            return false;
                        }
                    }
                }
                if(realItem != 0){
                    isAllChecked = true;
                }
            }
            return isAllChecked;
        }

        public void setAllCheck(boolean isChecked) {
            for (int i = 0; mFamilyMemberList != null && i < mFamilyMemberList.size(); i++) {
                MemberData entity = mFamilyMemberList.get(i);
                // Members whose uid is 111111, members without PersonData and the signed-in user
                // are left untouched. The selection key matches the one used by setChecked.
                if (entity.uid != 111111 && entity.getPersonData() != null) {
                    if (entity.uid != BaseData.getInstance(getApplicationContext()).uid) {
                        if (isChecked) {
                            ContactsSelectedUtils.addSelected(entity.uid, 0,entity.class_id, entity.getPersonData());
                        } else {
                            ContactsSelectedUtils.removeSelected(entity.uid, 0,entity.class_id);
                        }
                    }
                }
            }
            // Rebinds every row so each checkbox picks up the new selection through setChecked.
            notifyDataSetChanged();
        }
    }

    /**
     * The select-all box is always recomputed; the right title is refreshed only when a person is
     * given.
     */
    public void onItemChecked(PersonData personData) {
        MyTextUtils.updateSelectAllState(isAllChecked(), mAllCheck);
        if (personData != null) {
            onItemChecked();
        }
    }

    public boolean isAllChecked() {
        return this.mAdapter.isAllChecked();
    }

    public void onItemChecked() {
        // Counts the whole shared selection, which can include entries that are not in this
        // class's list. 0 restores the menu icon, 1 shows the contact label, and more shows the
        // finish button with the count.
        int count = ContactsSelectedUtils.selectedData.size();
        if (count == 0) {
            setTitleRightImage(R.drawable.top_bar); //右菜单
        } else if (count == 1) {
            setTitleRight(R.string.str_contact_ta);
        } else {
            MyTextUtils.setTitleRightFinishPersonCount(this, count);
        }
    }
}
