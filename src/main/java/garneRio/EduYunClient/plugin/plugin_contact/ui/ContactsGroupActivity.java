/*
 * Lists the user's groups from the in-memory group cache in a RecyclerView. Tapping a row shares
 * into the group, forwards a message to it, or opens its chat, depending on how the screen was
 * launched. onResume rebuilds the list each time. It also clears the shared selection unless the
 * screen is in result mode, and it finishes when a selection has completed elsewhere. The right
 * title action either returns the selection to the caller or opens a menu with join and create
 * entries.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.GroupAvatar;

public class ContactsGroupActivity extends BaseTitleActivity {
    private GroupListAdapter mAdapter;
    /**
     * Backing list that the adapter reads directly. initData clears and refills it.
     */
    private List<GroupData> mGroupDatas = new ArrayList<>();
    private View mNoGroupLayout;
    private View mClassContentLayout;
    private TitleRightMenu mGroupPopWindow;
    public ConsultingShareInfo mShareInfo;
    private ActivityChatIntentDataForForward mForwardData;

    public static void go(Activity activity ,Serializable forForward){
        Intent intent = new Intent(activity, ContactsGroupActivity.class);
        intent.putExtra("IntentData",forForward);
        activity.startActivity(intent);
    }

    public static void go(Activity activity , ConsultingShareInfo info){
        Intent intent = new Intent(activity,ContactsGroupActivity.class);
        intent.putExtra("share_info_data",info);
        activity.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_group_list);
        mShareInfo = (ConsultingShareInfo) getIntent().getSerializableExtra("share_info_data");
        // Only a forward payload is kept, and any other Serializable under this key is ignored.
        if (getIntent().getSerializableExtra("IntentData") != null && getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward) {
            mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
        }
        initView();
    }

    @Override
    public void onResume() {
        //每次进入时，重新获取本地数据
        initData();
        if (ContactsSelectedUtils.forResult()) {
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        }
        if (!ContactsSelectedUtils.forResult()) {
            //不是多选回调则退出，清理之前数据
            ContactsSelectedUtils.clear();
        }
        // There is no return after finish, so the send type and super.onResume below still run.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        // Overwrites the shared send type, which the friend screen sets to its own value.
        ContactsSelectedUtils.sSendType = 2;
        // Forward mode drops the right action on each resume.
        if (mForwardData != null)
            removeRight();
        super.onResume();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_group);
        setDefaultBack();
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
        // Growth mode with an empty selection still returns RESULT_OK with an empty map, and this
        // test comes before the result-mode test.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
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
        } else {
            showPopWindow();
        }
    }

    /**
     * Builds the menu once with a join item and a create item, then reuses it on later clicks.
     */
    private void showPopWindow() {
        if (mGroupPopWindow == null) {
            List<TitleRightMenu.MenuItem> menuItems = new ArrayList<>();
            TitleRightMenu.MenuItem joinItem = new TitleRightMenu.MenuItem();
            joinItem.mImageRes = R.drawable.joingroups;
            joinItem.mItemStrRes = R.string.join_group;
            joinItem.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ContactsGroupActivity.this, ClassUserEnterSearchActivity.class);
                    intent.putExtra("pageIdentity", 2);
                    startActivity(intent);
                }
            };
            menuItems.add(joinItem);
            TitleRightMenu.MenuItem createItem = new TitleRightMenu.MenuItem();
            createItem.mImageRes = R.drawable.creategroup;
            createItem.mItemStrRes = R.string.create_new_group;
            createItem.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.PAGE_TYPE = false;
                    Intent mintent = new Intent(ContactsGroupActivity.this, GroupCreateActivity.class);
                    startActivity(mintent);
                }
            };
            menuItems.add(createItem);
            mGroupPopWindow = new TitleRightMenu(this, menuItems);
        }
        mGroupPopWindow.show();
    }


    /**
     * Search is hidden only in growth or share mode. Unlike the friend screen, it stays visible in
     * forward mode, and getUnDoubleClickListener passes the forward payload on to the search.
     */
    private void initView() {
        View searchView = findViewById(R.id.class_contact_search);
        searchView.setOnClickListener(mUnDoubleClickListener);
        mClassContentLayout = findViewById(R.id.class_list_content);
        mNoGroupLayout = findViewById(R.id.layout_no_group);
        RecyclerView mClassRecyclerView = (RecyclerView) findViewById(R.id.classRecyclerView);
        mClassRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mClassRecyclerView.setHasFixedSize(true);
        mClassRecyclerView.setAdapter(mAdapter = new GroupListAdapter());
        if (ContactsSelectedUtils.forGrowth() || mShareInfo != null) {
            searchView.setVisibility(View.GONE);
        } else {
            searchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each cached entry is looked up by class_id, and entries whose lookup returns null are
     * skipped. The list can therefore be shorter than the cache while the content layout is still
     * shown. A null or empty cache shows the no-group layout instead. The adapter is notified in
     * every case.
     */
    private void initData() {
        if (DBCache.groupUserArray != null) {
            mGroupDatas.clear();
            if (DBCache.groupUserArray.size() > 0) {
                mClassContentLayout.setVisibility(View.VISIBLE);
                mNoGroupLayout.setVisibility(View.GONE);
                for (int i = 0; i < DBCache.groupUserArray.size(); i++) {
                    GroupData sinGroupData = DBCacheImpl.getGroupUserData(DBCache.groupUserArray.valueAt(i).class_id);
                    if (sinGroupData != null)
                        mGroupDatas.add(sinGroupData);
                }
            } else {
                mClassContentLayout.setVisibility(View.GONE);
                mNoGroupLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mClassContentLayout.setVisibility(View.GONE);
            mNoGroupLayout.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True only when the whole name is one or more ASCII letters. For example, "Math" gives true,
     * while "Math1", "" and non-Latin text give false.
     */
    public boolean CharIsLetter(String className) {
        return className.matches("^[A-Za-z]+$");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.class_contact_search:
                        SearchTypeActivity.go(ContactsGroupActivity.this,4,mForwardData);
                        break;
                }
            }
        };
    }


    /**
     * mGroupData is assigned in setContent and read by the click handler at click time, so a
     * recycled holder acts on the row it currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mClassNameText;
        private GroupAvatar mAvatar;
        private GroupData mGroupData;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Share mode takes priority over forward mode, and opening the group chat is
                    // the fallback.
                    if (mShareInfo != null) {
                        sendShareMessage(mGroupData.class_id);
                    } else if (mForwardData != null) {
                        // Passes the group id as text with the flag true, then returns to the
                        // activity stored in the payload.
                        ChatForwardUtil.sendForwardMessage(ContactsGroupActivity.this,mForwardData,String.valueOf(mGroupData.class_id),true);
                        ActivityListUtil.BackActivity(ContactsGroupActivity.this, mForwardData.activity);
                    } else {
                        ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
                        intentData.classID = mGroupData.class_id;
                        intentData.groupType = 2;
                        intentData.identityType = mGroupData.user_identity;
                        intentData.className = mGroupData.getGroupName();
                        Intent intent = new Intent(ContactsGroupActivity.this, ChatActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    }
                }
            });
            mAvatar = (GroupAvatar) itemView.findViewById(R.id.avatar);
            mAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.groupiconrounded_old), new ColorDrawable(0xFFDDDEDF));
            mAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.groupiconrounded_old));
            mClassNameText = (TextView) itemView.findViewById(R.id.class_name);
        }

        public void setContent(GroupData data) {
            mGroupData = data;
            String groupNameCount;
            // Letter-only names are cut to 20 characters with no ellipsis. Other names longer than
            // 12 characters keep 12 characters plus "...". For example, a 15-character mixed name
            // with 5 members becomes its first 12 characters, then "...", then "(5)".
            if (CharIsLetter(data.getGroupName())) {
                groupNameCount = (data.getGroupName().length() >= 20 ? data.getGroupName().substring(0, 20) : data.getGroupName()) + "(" + data.getBaseClass().chatroom_user_count + ")";
            } else {
                groupNameCount = (data.getGroupName().length() > 12 ? data.getGroupName().substring(0, 12) + "..." : data.getGroupName()) + "(" + data.getBaseClass().chatroom_user_count + ")";
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(groupNameCount);
            // lastIndexOf finds the "(" of the appended member count even when the name itself
            // contains "(". The span then colours the count from there to the end.
            int start = groupNameCount.lastIndexOf("(");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFFF9900), start, groupNameCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mClassNameText.setText(spannableStringBuilder);
            if (mGroupData != null)
            mAvatar.setGroupUrls(mGroupData.getBaseClass().getImgs());
        }
    }

    /**
     * Binds each holder to the group at the same position in mGroupDatas.
     */
    private class GroupListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_group, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setContent(mGroupDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return mGroupDatas.size();
        }
    }

    /**
     * The identity comes from the cached group. A missing group and a cached value of -1 both end
     * up as 3. The share info rides along in the chat intent, and the group's messages are marked
     * read after the chat is started.
     */
    private void sendShareMessage(int classID) {
        ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
        intentData.classID = classID;
        GroupData classUserData = DBCacheImpl.getGroupUserData(intentData.classID);
        if (classUserData != null) {
            intentData.identityType = classUserData.user_identity;
        } else {
            intentData.identityType = -1;
        }
        if (intentData.identityType == -1) {
            intentData.identityType = 3;
        }
        intentData.groupType = 2;
        intentData.sharInfo = mShareInfo;
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("IntentData", intentData);
        startActivity(intent);
        MessageUtil.updateGroupMsgRead(this, String.valueOf(classID));
    }
}
