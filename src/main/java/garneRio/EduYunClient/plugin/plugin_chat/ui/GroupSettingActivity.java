/*
 * Shows and edits the settings of one group chat, identified by the serialized
 * ActivityClassSettingIntentData passed in under "IntentData". On start it loads the cached
 * GroupData synchronously and asks the server for the group's settings over TCP; the reply fills
 * shared fields (creator, checkType, names, notice, nickname) that later clicks read. Row clicks
 * go through one no-double-click listener that opens sub-pages, or runs confirm dialogs for
 * clearing history, quitting or dismissing the group. The mute switch and the quit and dismiss
 * actions send TCP requests, and on success update the local database and caches to match.
 * Quitting or dismissing also closes ChatActivity and this page.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingCheckActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingGroupCardActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNewsActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNewsEditActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberJoinActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 群聊界面右侧
 * **/
public class GroupSettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Shows the combined display name built in setClassName, not just the raw name field.
     */
    private TextView classCardText;//群名
    private Switch messageSwitch;//消息提示
    private TextView myCardText;//我的群名片
    /**
     * Null until the settings reply arrives, then never null: an empty or missing "nickname" is
     * stored as "".
     */
    private String nickName; //用户群名片
    private TextView classCheckText;//入群方式
    private TextView quitClassText; //退群text
    private TextView deleteClassText;//解散群text
    /**
     * Read in onCreate before any view is built; almost every handler reads classID or
     * identityType from it, so it must be present in the launching intent.
     */
    private ActivityClassSettingIntentData intentData;
    /**
     * Creator uid from the settings reply; holds 0 until that reply is parsed, so comparisons with
     * the current uid before then take the non-creator branch.
     */
    private int creator;
    /**
     * Join-validation mode from "validate_type"; setCheckType maps 0 to 3 to labels and leaves the
     * text unchanged for any other value.
     */
    private int checkType;
    private String className;
    private String noticeContent;
    /**
     * Normalized to "" when the reply has no value or a JSON null, so the name-joining code only
     * has to test for empty strings.
     */
    private String classCheckName;
    /**
     * Cached group row for this user, loaded in initData and reloaded on each restart; may be
     * null, and every reader checks for that before use.
     */
    private GroupData mGroupData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which reads intentData.identityType to choose between the
        // quit and dismiss labels.
        getIntentData();
        setContentView(R.layout.activity_group_chat_setting);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the talk-ban row each time the page comes back to the front; on first start
        // this repeats the call already made in initData.
        setGagStatus();
    }


    protected void getIntentData() {
        // A missing extra leaves intentData null, and initView would then fail at its first
        // identityType read.
        intentData = (ActivityClassSettingIntentData) getIntent().getSerializableExtra("IntentData");
    }


    private void initView() {
        // mUnDoubleClickListener is inherited; its handlers are the ones built in
        // getUnDoubleClickListener below.
        findViewById(R.id.group_chat_setting_card).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_notice).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_album).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_member).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_join_type).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_my_card).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_search_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_clear_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_class_exit).setOnClickListener(mUnDoubleClickListener);

        classCardText = (TextView) findViewById(R.id.setting_class_card_text);
        messageSwitch = (Switch) findViewById(R.id.setting_my_message_switch);
        myCardText = (TextView) findViewById(R.id.setting_my_card_text);
        classCheckText = (TextView) findViewById(R.id.text_setting_join_type);
        quitClassText = (TextView) findViewById(R.id.class_setting_quit_class_text);
        deleteClassText = (TextView) findViewById(R.id.class_setting_delect_class_text);
        // Identity type 0 is treated as the owner throughout: the same test picks the dismiss
        // message and requestDeleteGroup in the exit dialog.
        if (intentData.identityType == 0) {
            quitClassText.setVisibility(View.GONE);
            deleteClassText.setVisibility(View.VISIBLE);

        } else {
            quitClassText.setVisibility(View.VISIBLE);
            deleteClassText.setVisibility(View.GONE);
        }
        // These two views are stored in fields declared further down, next to setGagStatus, which
        // is their only reader.
        findViewById(R.id.group_setting_forbid_talk_panel).setOnClickListener(mUnDoubleClickListener);
        mForbidStatusText = findViewById(R.id.group_setting_forbid_talk_status);
        mForbidArrow = findViewById(R.id.icon_next_forbid);
    }


    private void initData() {
        // Asynchronous: the views that depend on the reply are filled in its callback, while the
        // cached row below is applied at once.
        requestClassSettingInfo();
        mGroupData = DBCacheImpl.getGroupUserData(intentData.classID);
        // Also attaches this activity as the switch listener; that happens here even when
        // mGroupData is null.
        resetMessageSwitch();
        setGagStatus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-runs the whole load, including a new server request, so changes made on the sub-pages
        // opened from here show up on return.
        initData();
    }

    private TextView mForbidStatusText;
    private View mForbidArrow;

    /**
     * Does nothing while mGroupData is null, leaving the layout's default text and arrow.
     */
    private void setGagStatus() {
        if (mGroupData != null) {
            BaseClass baseClass = mGroupData.getBaseClass();
            // Any non-zero is_gag counts as on, and a missing BaseClass counts as off.
            boolean has_forbid = baseClass != null && baseClass.is_gag != 0;
            mForbidStatusText.setText(has_forbid ? R.string.str_has_open : R.string.str_close);
            // Identity values up to 2 keep the arrow visible; the click handler uses the same
            // bound, e.g. identity 1 shows the arrow and opens the ban page, while 3 hides it and
            // the tap does nothing.
            mForbidArrow.setVisibility(mGroupData.user_identity > 2 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_group_setting);
        setDefaultBack();
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Each case matches a view id registered in initView; ids without a case are ignored.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.group_setting_forbid_talk_panel://群发言权
                        // Same limit as the arrow in setGagStatus, so only users with identity 2
                        // or lower can open the talk-ban page.
                        if (mGroupData != null && mGroupData.user_identity <= 2) {
                            ChatForbidSettingActivity.chatForbid(GroupSettingActivity.this, mGroupData.class_id);
                        }
                        break;
                    case R.id.group_chat_setting_card://公告
                        Intent intentNotice = new Intent(GroupSettingActivity.this, ClassSettingNoticeActivity.class);
                        intentNotice.putExtra("classId", intentData.classID);
                        intentNotice.putExtra("pageIdentify", 2);
                        startActivity(intentNotice);
                        break;
                    case R.id.group_chat_setting_notice://群动态
                        if (mGroupData == null) {
                            return;
                        }
                        // Uses the creator from the server reply, so until that reply arrives even
                        // the creator is sent to the plain ClassSettingNewsActivity.
                        if (creator == BaseData.getInstance(GroupSettingActivity.this).uid) {
                            Intent intentNewsEdit = new Intent(GroupSettingActivity.this, ClassSettingNewsEditActivity.class);
                            intentNewsEdit.putExtra("classID", intentData.classID);
                            intentNewsEdit.putExtra("classNews", noticeContent);
                            intentNewsEdit.putExtra("identityType", intentData.identityType);
                            intentNewsEdit.putExtra("pageIdentify", 2);
                            startActivity(intentNewsEdit);
                        } else {
                            Intent intentNews = new Intent(GroupSettingActivity.this, ClassSettingNewsActivity.class);
                            intentNews.putExtra("classID", intentData.classID);
                            intentNews.putExtra("classNews", noticeContent);
                            intentNews.putExtra("identityType", intentData.identityType);
                            intentNews.putExtra("pageIdentify", 2);
                            startActivity(intentNews);
                        }
                        break;

                    case R.id.group_chat_setting_album://群相册
                        // albumType, pageType and the identity are passed through unchanged for
                        // the album page to read.
                        IntentData_album_albumBrowseActivity data = new IntentData_album_albumBrowseActivity();
                        data.albumType = 1;
                        data.pageType = 2;
                        data.identity = intentData.identityType;
                        data.classId = intentData.classID;
                        data.targetUid = creator;

                        // This local shadows the field of the same name, so the field is reached
                        // through GroupSettingActivity.this.
                        String className = "";
                        // Same joining rule as setClassName: both parts give "check(name)", e.g.
                        // "Grade 3" and "Math" give "Grade 3(Math)"; otherwise whichever part is
                        // non-empty is used, or "".
                        if (!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(GroupSettingActivity.this.className)) {
                            className += classCheckName + "(" + GroupSettingActivity.this.className + ")";
                        } else if (!StringFormatUtil.isStringEmpty(classCheckName)) {
                            className += classCheckName;
                        } else if (!StringFormatUtil.isStringEmpty(GroupSettingActivity.this.className)) {
                            className += GroupSettingActivity.this.className;
                        }
                        data.className = className;
                        // Static flag on Utility, cleared before the album page is launched.
                        Utility.PAGE = false;
                        Intent intent = new Intent(GroupSettingActivity.this, Album_activity_albumBrowse.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                        break;
                    case R.id.group_chat_setting_member://群成员

                        if (mGroupData == null) {
                            return;
                        }
                        // Unlike the notice row, this reads the creator from the cached group row
                        // rather than from the server reply, so it works before the reply arrives.
                        if (mGroupData.getBaseClass().creator == BaseData.getInstance(GroupSettingActivity.this).uid) {
                            Intent intentCreate = new Intent(GroupSettingActivity.this, ClassMemberCreateActivity.class);
                            intentCreate.putExtra("classID", intentData.classID);
                            intentCreate.putExtra("identityType", intentData.identityType);
                            intentCreate.putExtra("groupType", intentData.groupType);
                            startActivity(intentCreate);
                        } else {
                            Intent intentJoin = new Intent(GroupSettingActivity.this, ClassMemberJoinActivity.class);
                            intentJoin.putExtra("classID", intentData.classID);
                            intentJoin.putExtra("identityType", intentData.identityType);
                            intentJoin.putExtra("groupType", intentData.groupType);
                            startActivity(intentJoin);
                        }

                        break;
                    case R.id.group_chat_setting_join_type://入群方式
                        if (mGroupData == null) {
                            return;
                        }
                        // Only the creator may open the join-type page; for anyone else the tap is
                        // silently ignored.
                        if (mGroupData.getBaseClass().creator != BaseData.getInstance(GroupSettingActivity.this).uid) {
                            return;
                        }
                        Intent intentGroupCheck = new Intent(GroupSettingActivity.this, ClassSettingCheckActivity.class);
                        intentGroupCheck.putExtra("classID", intentData.classID);
                        // Passes the mode from the last settings reply, which is 0 if no reply has
                        // been parsed yet.
                        intentGroupCheck.putExtra("checkType", checkType);
                        startActivity(intentGroupCheck);
                        break;
                    case R.id.group_chat_setting_my_card://我的群名片
                        Intent intentForGroupCheck = new Intent(GroupSettingActivity.this, ClassSettingGroupCardActivity.class);
                        intentForGroupCheck.putExtra("classID", intentData.classID);
                        intentForGroupCheck.putExtra("uidTarget", BaseData.getInstance(GroupSettingActivity.this).uid);
                        // nickName is null if the settings reply has not arrived yet.
                        intentForGroupCheck.putExtra("groupName", nickName);
                        intentForGroupCheck.putExtra("pageIdentify", 2);
                        startActivity(intentForGroupCheck);
                        break;
                    case R.id.group_chat_setting_clear_record://清空聊天记录
                        showDeleteDialog();
                        break;
                    case R.id.setting_class_exit:
                        CommonDialog dialog = CommonDialog.Build(GroupSettingActivity.this);
                        // One dialog serves both actions; identity type 0 gets the dismiss wording
                        // and request, any other value gets the quit ones.
                        dialog.setMessage(getString(intentData.identityType == 0?R.string.tips_dismiss_group:R.string.tips_out_group)).setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (intentData.identityType == 0)
                                    requestDeleteGroup();
                                else
                                    requestQuitGroup();
                            }
                        }).showconfirm();
                        break;
                    case R.id.group_chat_setting_search_record://查找聊天记录
                        ActivitySearchChatRecordIntentData chatData=new ActivitySearchChatRecordIntentData();
                        // The group is passed as its class id in string form with the GROUP chat
                        // type, which is how a group chat is addressed here.
                        chatData.uid_target=""+intentData.classID;
                        chatData.chat_type= ChatTypeUtils.ChatType.GROUP;
                        Intent intentSearch=new Intent(GroupSettingActivity.this, SearchChatRecordActivity.class);
                        intentSearch.putExtra("IntentData",chatData);
                        // Request code 48 is matched in onActivityResult, which passes the search
                        // result back to this page's caller.
                        startActivityForResult(intentSearch, 48);
                        break;
                }
            }
        };
    }


    private void showDeleteDialog() {
        // Clears only local data: the chat rows stored for this group and user, and the cached
        // message list entry; no request is sent to the server.
        CommonDialog dialog = CommonDialog.Build(GroupSettingActivity.this);
        dialog.setMessage(getString(R.string.tips_clear_msg_record)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The success toast is shown before the deletion runs, so it does not depend on
                // the result of the delete.
                showMessage(R.string.tips_msg_record_clear);
                ChatDBImpl chatDB = new ChatDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid);
                chatDB.deleteGroupInfo(intentData.classID + "",BaseData.getInstance(GroupSettingActivity.this).uid+"");
                //清空群消息列表缓存
                ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");
            }
        }).showconfirm();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the message switch is wired to this listener, through resetMessageSwitch.
        switch (buttonView.getId()) {
            case R.id.setting_my_message_switch:
                setMsgAvoid(isChecked);
                break;
        }
    }

    //设置消息免打扰
    private void setMsgAvoid(boolean isChecked) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.classID);
            // A checked switch asks for mode 1 (do not disturb) and an unchecked one for mode 0.
            object.put("mode_type", isChecked ? 1 : 0);
            showLoad();
            // Command 20/3 is the mute setting; the result comes back in the listener, which
            // closes the loading dialog first in every branch.
            mHostInterface.startTcp(this, 20, 3, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        int res = 0;
                        try {
                            // The reply body is expected to be a bare integer; any other text
                            // leaves res at 0 and takes the failure branch.
                            res = Integer.valueOf(result.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On success the cached mode is flipped, not set from isChecked; e.g.
                        // mode_type 1 becomes 0 and the "closed" message is shown. This assumes
                        // the cached value matched the switch before the tap.
                        if (res == 1) {
                            // With no cached row, a successful change shows no message and writes
                            // nothing locally.
                            if (mGroupData != null) {
                                if (mGroupData.mode_type == 1) {
                                    mGroupData.mode_type = 0;
                                    showMessage(R.string.tips_msg_no_disturb_close);
                                } else {
                                    mGroupData.mode_type = 1;
                                    showMessage(R.string.tips_msg_no_disturb_open);
                                }
                                // The database write runs on the shared DB thread and updates only
                                // the mode_type column of the cached row.
                                DBUtils.DB_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        new GroupDataDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid).update(mGroupData, new String[]{"mode_type"});
                                    }
                                });
                            }
                        } else {
                            toastSetFails();
                            // Puts the switch back to the cached mode so it matches the state the
                            // server kept.
                            resetMessageSwitch();
                        }
                    } else {
                        showMessage(result.getContent());
                        resetMessageSwitch();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void resetMessageSwitch() {
        if (mGroupData != null) {
            // The listener is detached first because setChecked would otherwise call
            // onCheckedChanged and send a new mute request.
            messageSwitch.setOnCheckedChangeListener(null);
            messageSwitch.setChecked(mGroupData.mode_type == 1);
        }
        // Reattached in every case, so later user taps reach setMsgAvoid again.
        messageSwitch.setOnCheckedChangeListener(this);
    }

    private void requestClassSettingInfo() {
        try {
            JSONObject object = new JSONObject();
            object.put("classid", intentData.classID);
            object.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            // Command 20/8 returns the group settings as a JSON object; the results are written
            // into the shared fields read by the click handlers.
            mHostInterface.startTcp(this, 20, 8, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // getInt throws if "creator" is missing or not a number, and the catch
                            // below then skips every later field and view update.
                            creator = object.getInt("creator");
                            checkType = object.optInt("validate_type");
                            className = object.optString("name");
                            if (StringFormatUtil.isStringEmpty(className)) {
                                className = "";
                            }
                            // isNull is checked first so that a JSON null is stored as "" and not
                            // as the text optString gives for it.
                            if (object.isNull("class_check_name")) {
                                classCheckName = "";
                            } else {
                                classCheckName = object.optString("class_check_name");
                            }

                            noticeContent = object.optString("topic");
                            if (StringFormatUtil.isStringEmpty(noticeContent)) {
                                noticeContent = "";
                            }
                            nickName = object.optString("nickname");
                            if (StringFormatUtil.isStringEmpty(nickName)) {
                                nickName = "";
                            }
                            int isGag = object.optInt("is_gag");
                            // The gag flag is saved to the cache before setGagStatus runs, so the
                            // cache holds the server's value.
                            DBCacheImpl.setClassGagState(GroupSettingActivity.this, intentData.classID, isGag);
                            // Still reads is_gag from mGroupData, so the panel shows the server
                            // flag only if the cached row reflects it.
                            setGagStatus();
                            setCheckType();
                            setClassName();
                            setNickName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNickName() {
        myCardText.setText(nickName);
    }

    private void setClassName() {
        String name = "";
        // Example: check name "Grade 3" and name "Math" show "Grade 3(Math)"; with no check name
        // only "Math" is shown.
        if (!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(className)) {
            name += classCheckName + "(" + className + ")";
        } else if (!StringFormatUtil.isStringEmpty(classCheckName)) {
            name += classCheckName;
        } else {
            // className is never null here, since the reply handler turns an empty value into "",
            // so this branch can show an empty label.
            name += className;
        }
        classCardText.setText(name);
    }

    private void setCheckType() {
        switch (checkType) {
            case 0:
                classCheckText.setText(getString(R.string.class_setting_check_noneed));
                break;
            case 1:
                classCheckText.setText(getString(R.string.class_setting_check_open));
                break;
            case 2:
                classCheckText.setText(getString(R.string.class_setting_check_refuse));
                break;
            case 3:
                classCheckText.setText(getString(R.string.group_setting_check_hide));
                break;
        }
    }

    private void requestDeleteGroup() {
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", intentData.classID);
            object.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            // Command 22/32 dismisses the group; success requires the reply JSON to carry "res"
            // equal to 1.
            mHostInterface.startTcp(this, 22, 32, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        int res = 0;
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // A missing "res" or a body that is not JSON leaves res at 0, which is
                            // reported as a failed operation.
                            res = object.optInt("res");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (res == 1) {
                            showMessage(R.string.tips_dismiss_group_success);
                            /**
                             * 刷新消息列表未读数
                             * 删除群组的数据库记录
                             * 更新群的群成员Map
                             * 删除消息列表缓存中的数据
                             * 关闭群聊天页面
                             */
                            MessageUtil.updateGroupMsgRead(GroupSettingActivity.this, String.valueOf(intentData.classID));
                            // The cached group row is only cleaned up when mGroupData is set.
                            if (mGroupData != null) {
                                // Removes the group from the in-memory cache, then deletes its
                                // database row, then drops its entry from the shared group-member
                                // array, keyed by class id.
                                DBCacheImpl.deleteUserGroup(GroupSettingActivity.this, mGroupData.class_id);
                                GroupDataDBImpl groupDataDBImpl = new GroupDataDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid);
                                groupDataDBImpl.delete(mGroupData);
                                DBCache.groupUserArray.delete(mGroupData.class_id);
                            }
                            ChatDBImpl db = new ChatDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid);
                            // Chat history and the message-list entry are removed by classID from
                            // the intent, so this also runs when mGroupData is null.
                            db.deleteGroupInfo(intentData.classID + "",BaseData.getInstance(GroupSettingActivity.this).uid+"");
                            ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");
                            // The open group chat screen is closed as well, then this page, so the
                            // user does not return to a group that no longer exists.
                            ActivityListUtil.finishActivity(GroupSettingActivity.this, ChatActivity.class);
                            finish();
                        } else {
                            showMessage(R.string.tips_operate_fail);
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // Closes the loading dialog if building or sending the request threw after showLoad.
            dismissLoad();
            e.printStackTrace();
        }
    }

    private void requestQuitGroup() {
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", intentData.classID);
            object.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            // Command 22/35 leaves the group; the reply is read the same way as in
            // requestDeleteGroup, with "res" equal to 1 meaning success.
            mHostInterface.startTcp(this, 22, 35, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        int res = 0;
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            res = object.optInt("res");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (res == 1) {
                            showMessage(R.string.tips_out_group_success);
                            /**
                             * 刷新消息列表未读数
                             * 删除群组的数据库记录
                             * 更新群的群成员Map
                             * 删除消息列表缓存中的数据
                             * 关闭群聊天页面
                             */
                            MessageUtil.updateGroupMsgRead(GroupSettingActivity.this, String.valueOf(intentData.classID));
                            // Same cleanup as dismissing, in a different order: cache entry, chat
                            // history, then database row and member array, each step that needs
                            // mGroupData being skipped when it is null.
                            if (mGroupData != null) {
                                DBCacheImpl.deleteUserGroup(GroupSettingActivity.this, mGroupData.class_id);
                            }
                            ChatDBImpl db = new ChatDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid);
                            db.deleteGroupInfo(intentData.classID + "",BaseData.getInstance(GroupSettingActivity.this).uid+"");
                            if (mGroupData != null) {
                                GroupDataDBImpl groupDataDBImpl = new GroupDataDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid);
                                groupDataDBImpl.delete(mGroupData);
                                DBCache.groupUserArray.delete(mGroupData.class_id);
                            }
                            // The message-list entry and the chat screen are cleared whether or
                            // not a cached row existed.
                            ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");
                            ActivityListUtil.finishActivity(GroupSettingActivity.this, ChatActivity.class);
                            // Finishing here makes the caller receive no result from this page.
                            finish();
                        } else {
                            showMessage(R.string.tips_operate_fail);
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the search-record request (code 48) is handled; other request codes are ignored.
        switch (requestCode){
            case 48:
                // A cancelled search or an empty result keeps this page open; a real result is
                // forwarded unchanged to this page's caller and the page closes.
                if(resultCode== Activity.RESULT_OK&&intent!=null){
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }
}
