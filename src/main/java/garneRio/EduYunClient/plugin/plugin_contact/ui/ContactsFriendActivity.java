/*
 * Shows the user's friends through a hosted ContactFriendFragment and keeps the title bar's right
 * action in step with the selection held in ContactsSelectedUtils. The go overloads launch it in
 * forward mode (a forwarded chat payload) or share mode (ConsultingShareInfo). Either mode removes
 * the right action and hides search. onResume finishes the screen when a selection has already
 * completed, and otherwise refreshes the list, the search box and the right action. A DB cache
 * listener, registered in onCreate and removed in onDestroy, refreshes the list when matching
 * cache changes arrive. onClickRight either returns the selection to the caller or acts on it by
 * count.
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

import java.io.Serializable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.ContactFriendFragment;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

public class ContactsFriendActivity extends BaseTitleActivity {
    ContactFriendFragment mFriendFragment;
    private View mFriendContentLayout;
    private View mInviteFriendLayout;
    private TitleRightMenu singleMenu;
    private TitleRightMenu groupMenu;
    private EditText searchEditText;
    /**
     * Set only when the activity was started through the ConsultingShareInfo overload of go.
     * Otherwise it is null.
     */
    public ConsultingShareInfo mShareInfo;

    /**
     * Non-null only when the "IntentData" extra is an ActivityChatIntentDataForForward. Any other
     * Serializable passed to go leaves the screen in normal mode.
     */
    public ActivityChatIntentDataForForward mForwardData;

    public static void go(Activity activity ,Serializable forForward){
        Intent intent = new Intent(activity, ContactsFriendActivity.class);
        intent.putExtra("IntentData",forForward);
        activity.startActivity(intent);
    }

    public static void go(Activity activity , ConsultingShareInfo info){
        Intent intent = new Intent(activity,ContactsFriendActivity.class);
        intent.putExtra("share_info_data",info);
        activity.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_friend_list);
        mShareInfo = (ConsultingShareInfo) getIntent().getSerializableExtra("share_info_data");
        if (getIntent().getSerializableExtra("IntentData") != null && getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward) {
            mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
        }
        // Share and forward modes have no right title action.
        if (mShareInfo != null || mForwardData != null) {
            removeRight();
        }
        initView();
        // Paired with the removal in onDestroy so that change callbacks stop reaching this
        // activity once it is destroyed.
        DBCacheChange.addDBCacheChangeListener(listener);
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_my_friend);
        setDefaultBack();
        // In forward mode no right item is set at all.
        if (mForwardData == null) {
            if (ContactsSelectedUtils.forResult()) {
                MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
            } else {
                setTitleRightImage(R.drawable.add_black);
            }
        }
    }

    @Override
    public void onClickRight() {
        // The checks run in order: growth mode with an empty selection, then result mode, then a
        // choice by count. For example, 0 selected opens AddContactActivity, 1 opens the contact
        // menu and 3 opens the batch menu.
        int count = ContactsSelectedUtils.selectedData.size();
        // Growth mode with nothing selected still returns RESULT_OK carrying an empty map, and
        // this test runs before the forResult check.
        if (ContactsSelectedUtils.forGrowth() && count == 0) {
            // Marks the selection as complete so that contact screens resuming after this one see
            // completeChosed() and finish too.
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", file);
            setResult(RESULT_OK, intent);
            finish();
            return;
        } else if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", file);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        if (count == 0) {  //添加联系人
            Intent addIntent = new Intent(this, AddContactActivity.class);
            startActivity(addIntent);
        } else if (count == 1) {
            //单独操作
            if (singleMenu == null) {
                singleMenu = new TitleRightMenu.ContactMenu(this);
            }
            // Count is 1 here, so this loop only pulls the single value out of the map.
            for (PersonData personData : ContactsSelectedUtils.selectedData.values()) {
                ((TitleRightMenu.ContactMenu) singleMenu).show(personData, true);
            }
        } else {
            //批量操作
            if (groupMenu == null) {
                // Created once and reused, so the batch intent data is fresh only on the first
                // click.
                groupMenu = new TitleRightMenu.BatchMenu(this, new ActivityBatchSendingIntentData());
            }
            groupMenu.show();
        }
    }


    /**
     * Adds the fragment under its class name, then hides search in growth, share or forward mode.
     */
    private void initView() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mFriendFragment = new ContactFriendFragment();
        mFriendFragment.setParentActivity(this);
        ft.add(R.id.contact_container, mFriendFragment, mFriendFragment.getClass().getName());
        ft.show(mFriendFragment);
        ft.commit();
        mFriendContentLayout = findViewById(R.id.friend_list_content);
        mInviteFriendLayout = findViewById(R.id.action_add_friend);
        searchEditText = (EditText) findViewById(R.id.contact_search_et);
        if (ContactsSelectedUtils.forGrowth() || mShareInfo != null || mForwardData != null) {
            searchEditText.setVisibility(View.GONE);
        } else {
            searchEditText.setVisibility(View.VISIBLE);
        }
        // Searches on every edit, including when the text is cleared.
        searchEditText.addTextChangedListener(new MyTextWatcher());

        findViewById(R.id.add_friend).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                Intent intent = new Intent(ContactsFriendActivity.this, AddContactActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * After the fragment reloads, any trimmed, non-empty search text is applied again so that a
     * refresh keeps the filter. With no friends, the invite layout replaces the list.
     */
    private void updateList() {
        if (mFriendFragment != null) {
            mFriendFragment.updateList();
            if (searchEditText.getVisibility() == View.VISIBLE) {
                String searchText = searchEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(searchText))
                    mFriendFragment.search(searchText);
            }
            if (mFriendFragment.getFriendSize() > 0) {
                mFriendContentLayout.setVisibility(View.VISIBLE);
                mInviteFriendLayout.setVisibility(View.GONE);
            } else {
                mFriendContentLayout.setVisibility(View.GONE);
                mInviteFriendLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen finished the selection, so this one closes before doing any UI work.
        if(ContactsSelectedUtils.completeChosed()){
            finish();
            return;
        }
        if (ContactsSelectedUtils.forGrowth() || mShareInfo != null || mForwardData != null) {
            searchEditText.setVisibility(View.GONE);
        } else {
            searchEditText.setVisibility(View.VISIBLE);
        }
        updateList();
        DBCacheUtil.updateFriendData(this);
        // No selection leaves the add icon only when friends exist and otherwise removes the right
        // action. One selected person shows the contact label, and more than one shows the count.
        if (mShareInfo == null && mForwardData == null) {
            if (ContactsSelectedUtils.forResult()) {
                MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
            } else if (ContactsSelectedUtils.selectedData.size() > 0) {
                if (ContactsSelectedUtils.selectedData.size() == 1) {
                    setTitleRight(R.string.str_contact_ta);
                } else {
                    MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
                }
            } else {
                if (mFriendFragment.getFriendSize() > 0) {
                    setTitleRightImage(R.drawable.add_black);
                } else {
                    removeRight();
                }
            }
        }
        // Overwrites the shared send type on every resume, replacing whatever another contacts
        // screen set.
        ContactsSelectedUtils.sSendType = 4;
    }

    class MyTextWatcher extends MTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            mFriendFragment.search(s.toString());
        }
    }

    /**
     * Reacts only to type 1 changes with operate 16 and id 2, or to any type 8 change. All other
     * changes are ignored.
     */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int dbType, int operate, long id) {
            if (mFriendFragment != null) {
                if (dbType == 1) {
                    if (operate == 16 && id == 2) {
                        updateList();
                    }
                } else if (dbType == 8) {
                    updateList();
                }
            }
        }
    };

    /**
     * Uses the same title rules as onResume, except that an empty selection always shows the add
     * icon whatever the friend count.
     */
    public void onItemChecked() {
        if (ContactsSelectedUtils.forResult()) {
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        } else if (ContactsSelectedUtils.selectedData.size() > 0) {
            if (ContactsSelectedUtils.selectedData.size() == 1) {
                setTitleRight(R.string.str_contact_ta);
            } else {
                MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
            }
        } else {
            setTitleRightImage(R.drawable.add_black);
        }
    }

    /**
     * Needs mForwardData to be non-null. It forwards to the user id as text with the flag false,
     * where the group screen passes true, and then returns to the activity recorded in the
     * payload.
     */
    public void sendForwardMessage(long mUserID) {
        ChatForwardUtil.sendForwardMessage(getApplicationContext(),mForwardData,String.valueOf(mUserID),false);
        ActivityListUtil.BackActivity(this, mForwardData.activity);
    }
}
