/*
 * Runs one conversation screen, either a one-to-one chat or a family, group or class chat, chosen
 * from the launching Intent. onCreate reads the target id and chat type, registers the new-message
 * broadcast receiver and the send-state and receive listeners, and looks up titles. onResume
 * builds the RecyclerView on the first pass, then reloads the cached message list sorted by send
 * time. Every text, image, video, voice and share send first checks mCenterNoticeFlag: a value
 * other than -1 or 0 turns the send into a local system notice, while other values hand the work
 * to SendMessageUtil, whose state callback appends or updates rows in mMessageList and the chat
 * database. Server replies and incoming messages rewrite that flag, the title and the stranger
 * menus, and group chats join an XMPP multi-user room on a background thread.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.adapter.ChatListAdapter;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatSettingIntentData;
import garneRio.EduYunClient.plugin.plugin_chat.utils.CameraUtil;
import garneRio.EduYunClient.plugin.plugin_chat.utils.SendMessageUtil;
import garneRio.EduYunClient.plugin.plugin_chat.view.AppChatInputBox;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatCallOperatorPanel;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.data.Constant_Broadcast;
import garneRio.EduYunClient.support.db.dbdata.chat.data.ReceiveMessageListenerData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ClassInformationUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ReceiveMessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.IMEI_Impl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.AlbumUtils;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.StrangerChatUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatBaseIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ActivityWatchChatIntentData;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;

/**
 * Relies on inherited members not declared here, such as mHostInterface, showMessage,
 * setStatusBarColor and setViewFitStatusBar.
 */
public class ChatActivity extends BaseActivity {
    public ChatActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window gets the hardware-acceleration flag before setContentView inflates the chat
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // needShut is static and shared by every instance, so it is cleared here; otherwise a
        // request left over from an earlier chat would make onResume finish this new screen at
        // once.
        needShut = false;
        // This must run first, because every later step reads the mTargetID and mChatType it fills
        // in.
        getIntentData();
        // Depends on isBackMsgCenter, which getIntentData has just set from the Intent.
        checkChatActivityOpen();
        setContentView(R.layout.activity_chat);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant_Broadcast.ACTION_OF_NEW_MSG);
        // Paired with unregisterReceiver in onDestroy; the receiver reads mLinearLayoutManager,
        // which initView creates in the first onResume.
        registerReceiver(broadcastReceiver, filter);
        initTitle();
        initData();
        // The t_ check comes before Long.parseLong, so a watch id never reaches the parse.
        if (mChatType == ChatTypeUtils.ChatType.SINGLE && !mTargetID.contains("t_") && !DBCacheImpl.isFriend(Long.parseLong(mTargetID))) {
            if (personData != null && personData.isService == 1) {
                mTitleLayout.findViewById(R.id.fl_title_right).setVisibility(View.GONE);
            }
        }
        // Has to run before anything that shows or hides the stranger layouts, such as
        // updateTopOperationMenu in onResume or the receive listener.
        initTopOperationMenu();
        mTopNotifyLayout = (RelativeLayout) findViewById(R.id.layout_top_notify);
        mTopNotifyText = (TextView) findViewById(R.id.text_top_notify);
        // The answer arrives asynchronously in mIsIpCallOpen, which the call panel reads only when
        // it is first built.
        checkIpCallOpen();
        // Hands this instance's listener to SendMessageUtil, so every send made from this screen
        // reports back through onSendMsgStateChangeListener.
        SendMessageUtil.setMsgStateChangeListener(onSendMsgStateChangeListener);
        // listenerData is kept in a field because onDestroy removes this same object from
        // ReceiveMessageUtil.
        listenerData = new ReceiveMessageListenerData();
        listenerData.listener = onReceiveMessageListener;
        ReceiveMessageUtil.addMsgReceiveListener(listenerData);
    }

    /**
     * Shows a banner at the top of a group chat. An album update takes priority over class
     * information, and when neither notify type is 1 the method returns without changing the
     * banner's visibility. It is called from onResume and after every received message, and each
     * call replaces the earlier click listeners.
     */
    private void initTopNotify() {
        if (DBCacheImpl.getClassAlbumNotifyType(classID) == 1) {
            mTopNotifyText.setText(R.string.tips_album_has_update);
        } else if (DBCacheImpl.getClassInfoNotifyType(classID) == 1) {
            mTopNotifyText.setText(R.string.tips_class_information_has_update);
        } else {
            return;
        }
        mTopNotifyLayout.setVisibility(View.VISIBLE);
        mTopNotifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notify type is read again at click time, so the banner opens whichever
                // update is pending at that moment, not the one that set its text.
                if (DBCacheImpl.getClassAlbumNotifyType(classID) == 1) {
                    mTopNotifyLayout.setVisibility(View.GONE);
                    // Resets the album notify type to 0 before opening the album, so the next
                    // onResume no longer brings the banner back.
                    AlbumUtils.updateNotifyType(ChatActivity.this, classID, 0);
                    IntentData_album_albumBrowseActivity data = new IntentData_album_albumBrowseActivity();
                    data.albumType = 1;
                    data.identity = identityType;
                    data.classId = classID;
                    data.className = DBCacheImpl.getClassName(classID);
                    Intent intent = new Intent(ChatActivity.this, Album_activity_albumBrowse.class);
                    intent.putExtra("IntentData", data);
                    startActivity(intent);
                } else {
                    // Any other case clears the class-information notify type and opens the news
                    // screen with argument 3.
                    ClassInformationUtils.updateNotifyType(ChatActivity.this, classID, 0);
                    EduNewsActivity.goEduNewsActivity(ChatActivity.this, 3);
                }
            }

        });
        // The close button only fades the banner out; neither notify type is reset, so the banner
        // shows again on the next onResume or incoming message.
        findViewById(R.id.cancel_album_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades from fully opaque to transparent over 500 ms; the view is set to GONE only
                // in onAnimationEnd, so it stays in the layout until the fade completes.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTopNotifyLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mTopNotifyLayout.startAnimation(alphaAnimation);
            }
        });
    }

    /**
     * Replaces the default change animation with an immediate finish. notifyItemChanged calls,
     * such as status updates and voice-play resets, then redraw a row in place without a
     * cross-fade.
     */
    private class ChatItemAnimator extends DefaultItemAnimator {

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
            // Both holders must be reported as finished, or the RecyclerView would keep waiting on
            // a change animation that never runs.
            if (oldHolder != null) {
                dispatchChangeFinished(oldHolder, true);
            }
            if (newHolder != null) {
                dispatchChangeFinished(newHolder, false);
            }
            // Returning false tells the animator that no pending animation is queued for
            // runPendingAnimations.
            return false;
        }
    }


    /**
     * Announces a message that has already been appended to mMessageList. The list scrolls only
     * when the user was reading at the bottom. It returns quietly before the first onResume has
     * built the adapter and view.
     */
    public void refreshListView() {
        if (mAdapter == null || mChatRecyclerView == null)
            return;
        // Because the new row is already in the list, size - 2 is the row that was last before it.
        // Example: 10 rows are shown with row 9 visible; a new message makes size 11, and 9 == 11
        // - 2, so the list scrolls down.
        if (mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 1 || mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 2) {
            mAdapter.notifyItemInserted(mMessageList.size());
            mChatRecyclerView.smoothScrollToPosition(mMessageList.size());
            // Restores the standard 20 dp bottom padding that setChatListPadding may have
            // enlarged.
            mChatRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_dp_20));
        } else {
            mAdapter.notifyItemInserted(mMessageList.size());
        }
    }


    /**
     * Fills mTargetID, mChatType and the group fields from one of three IntentData kinds, or from
     * plain extras when no IntentData is present. It ends by recording the target in ChatUtils.
     */
    protected void getIntentData() {
        ActivityChatBaseIntentData intentData = (ActivityChatBaseIntentData) getIntent().getSerializableExtra("IntentData");

        // Without IntentData, isBackMsgCenter keeps its default of true.
        if (intentData != null) {
            isBackMsgCenter = intentData.backMessageCenter;
        }
        if (intentData instanceof ActivityChatIntentDataForSingle) {
            mChatType = ChatTypeUtils.ChatType.SINGLE;
            mTargetID = String.valueOf(((ActivityChatIntentDataForSingle) intentData).uid_target);
            mShareInfo = ((ActivityChatIntentDataForSingle) intentData).sharInfo;
            // Opening a single chat reports the message status to the server for the pair of this
            // user and the target.
            NetworkRequest.ChangeMSGStatus(ChatActivity.this, BaseData.getInstance(this).uid, Long.parseLong(mTargetID));
        } else if (intentData instanceof ActivityChatIntentDataForGroup) {
            // groupType 1 maps to FAMILY and 2 to GROUP; any other value, including 0, is treated
            // as a CLASS chat.
            switch (((ActivityChatIntentDataForGroup) intentData).groupType) {
                case 1:
                    mChatType = ChatTypeUtils.ChatType.FAMILY;
                    break;
                case 2:
                    mChatType = ChatTypeUtils.ChatType.GROUP;
                    break;
                default:
                    mChatType = ChatTypeUtils.ChatType.CLASS;
                    break;
            }
            mTargetID = String.valueOf(((ActivityChatIntentDataForGroup) intentData).classID);
            classID = ((ActivityChatIntentDataForGroup) intentData).classID;
            groupType = ((ActivityChatIntentDataForGroup) intentData).groupType;
            className = ((ActivityChatIntentDataForGroup) intentData).className;
            identityType = ((ActivityChatIntentDataForGroup) intentData).identityType;
            mShareInfo = ((ActivityChatIntentDataForGroup) intentData).sharInfo;
        } else if (intentData instanceof ActivityWatchChatIntentData) {
            mChatType = ChatTypeUtils.ChatType.SINGLE;
            // A watch target is already a string id and is stored unchanged; the t_ prefix checks
            // elsewhere depend on that form.
            mTargetID = ((ActivityWatchChatIntentData) intentData).uid_target;
        }
        if (intentData == null) {
            mTargetID = getIntent().getStringExtra("targetId");
            // Fallback path for callers that pass targetId and chat_type extras. A missing
            // chat_type is null, which is not SINGLE, so the target is then parsed as a class id.
            mChatType = (ChatTypeUtils.ChatType) getIntent().getSerializableExtra("chat_type");
            if (mChatType != ChatTypeUtils.ChatType.SINGLE) {
                // Integer.parseInt throws NumberFormatException here if targetId is not numeric,
                // because this parse is not wrapped in a try.
                classID = Integer.parseInt(mTargetID);
                className = getIntent().getStringExtra("class_name");
            } else {
                NetworkRequest.ChangeMSGStatus(ChatActivity.this, BaseData.getInstance(this).uid, Long.parseLong(mTargetID));
            }
        }
        // Runs on every path so ChatUtils knows which conversation is open.
        ChatUtils.setTargetId(mTargetID);
    }

    /**
     * Shared by the join thread in initData and the rejoin thread that mHandler starts after a
     * reconnect.
     */
    private XMPPConnection connection;

    /**
     * Sets up the connection, the title and read state for the target. For group chats it starts
     * the chatroom lookup and joins the XMPP room; for single chats it resolves the name of a
     * watch, the system sender or a person, and loads personData.
     */
    private void initData() {
        // Passing mHandler lets ChatUtils post connection-state messages back to handleMessage.
        connection = ChatUtils.getXMPPConnection(ChatActivity.this, mHandler);
        if (connection == null) {
            // A missing connection only shows a toast; titles and read state are still set, and
            // only the room join is skipped.
            showMessage(R.string.tips_chat_disconnect);
        }
        if (mChatType != ChatTypeUtils.ChatType.SINGLE) {
            int classID = 0;
            try {
                // A non-numeric id leaves classID at 0, which skips the chatroom lookup and shows
                // the raw id as the title.
                classID = Integer.parseInt(mTargetID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (classID != 0) {
                // The answer comes to classListener, which sets mGetClassInfo, identityType,
                // mCenterNoticeFlag and the input box forbid state.
                NetworkRequest.scanChatroomQrcode(ChatActivity.this, classID, true, classListener);
                String groupName;
                switch (mChatType) {
                    case FAMILY:
                        groupName = DBCacheImpl.getCircleName(classID);
                        break;
                    case GROUP:
                        groupName = DBCacheImpl.getGroupName(classID);
                        break;
                    default:
                        groupName = DBCacheImpl.getClassName(classID);
                        break;
                }
                // The cached name can be empty before the group has been synced, so the raw id is
                // shown instead.
                if (TextUtils.isEmpty(groupName)) {
                    setTitleMiddle(mTargetID);
                } else {
                    setTitleMiddle(groupName);
                }
                MessageUtil.updateGroupMsgRead(ChatActivity.this, mTargetID);
            } else {
                setTitleMiddle(mTargetID);
            }
            if (connection != null) {
                // The room join is a blocking network call, so it runs on its own thread. Failures
                // are only printed, but mHandler joins again after the next LOGIN_SUCCESS.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The room address is the target id at conference. plus the XMPP host, and
                        // this user's uid is the nickname.
                        MultiUserChat userChat = new MultiUserChat(connection, mTargetID + "@conference." + ChatUtils.getXMPPHost());
                        try {
                            userChat.join("" + BaseData.getInstance(ChatActivity.this).uid);
                        } catch (SmackException.NoResponseException e) {
                            e.printStackTrace();
                        } catch (XMPPException.XMPPErrorException e) {
                            e.printStackTrace();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            if (mTargetID.contains("t_")) {
                // The two-character t_ prefix is dropped and the rest is upper-cased to form the
                // key for the watch cache. Example: t_ab12 gives AB12.
                String imei = mTargetID.substring(2).toUpperCase(Locale.getDefault());
                IMEIChild watch = DBCacheImpl.getWatchUser(imei);
                if (watch == null) {
                    // The IMEI stays as the title until imeiListener replaces it with the watch's
                    // show name.
                    setTitleMiddle(imei);
                    IMEI_Impl imeiImpl = new IMEI_Impl(this, BaseData.getInstance(this).uid);
                    imeiImpl.requestIMEIChildInfo(imeiListener, imei);
                } else {
                    setTitleMiddle(watch.getShowName());
                }
            } else {
                long id = 0;
                try {
                    id = Long.parseLong(mTargetID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContactBean = DBCacheImpl.getRelationData(id);
                // Id 10000 gets the system_sender title and no read update or person request. The
                // same id hides the input box and the right title controls elsewhere.
                if (id == 10000) {
                    setTitleMiddle(getResources().getString(R.string.system_sender));
                } else {
                    if (id != 0) {
                        MessageUtil.updateSingleMsgRead(ChatActivity.this, mTargetID);
                        if (personData != null && personData.isService == 1) {
                            setTitleMiddle(getString(R.string.app_server));
                        } else {
                            String userName = DBCacheImpl.getUserName(id);
                            setTitleMiddle(userName);
                        }
                        // No cached relation means this target is not a known contact, so flag 0
                        // lets sends go through while still marking them as to a non-friend.
                        if (mContactBean == null) {
                            mCenterNoticeFlag = 0;
                        }
                    }
                    // personListener answers only for a matching uid in a SINGLE chat; it
                    // refreshes the title, mCenterNoticeFlag and the stranger menu.
                    FriendImpl.requestPersonInfo(ChatActivity.this, personListener, id);
                }
                // The outer runnable only re-posts to the UI thread. The database read and all
                // view changes therefore happen there, after onCreate has returned.
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                personData = new PersonDBImpl(ChatActivity.this).get(Long.parseLong(mTargetID));
                                if (personData != null && personData.isService == 1) {
                                    setTitleMiddle(getString(R.string.app_server));
                                }
                                // A service account never shows the stranger menus, so both
                                // layouts are hidden once it is known.
                                if (personData != null && personData.isService == 1) {
                                    if (mStrangerForbidLayout != null) {
                                        mStrangerForbidLayout.setVisibility(View.GONE);
                                    }
                                    if (mStrangerLayout != null) {
                                        mStrangerLayout.setVisibility(View.GONE);
                                    }
                                }
                                // The adapter was built with the service flag of that moment, so a
                                // redraw is needed once personData arrives.
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    private TextView mTitleText;
    private RelativeLayout mTitleLayout;

    /**
     * Sets up the title bar: status bar handling, the back button, and the right-hand call and
     * settings buttons, which depend on the chat type.
     */
    private void initTitle() {
        mTitleLayout = (RelativeLayout) findViewById(R.id.chat_title);
        // On API 23 and above the status bar colour is set. On API 19 to 22 the title bar is
        // fitted under the status bar instead. Below 19 nothing is changed.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor();
            } else {
                setViewFitStatusBar(getWindow(), mTitleLayout);
            }
        }
        mTitleText = (TextView) mTitleLayout.findViewById(R.id.title_middle);
        // A placeholder title until initData or a server reply supplies the real name.
        setTitleMiddle(getString(R.string.str_chat));
        mTitleLayout.findViewById(R.id.fl_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed, so the on-screen back button follows the same
                // isBackMsgCenter navigation as the hardware key.
                onBackPressed();
            }
        });
        LinearLayout settingLayout = (LinearLayout) mTitleLayout.findViewById(R.id.fl_title_right);
        // Id 10000 and watch ids get no right-hand controls. Keeping t_ ids out of this branch
        // also keeps them from the Long.parseLong at the relation lookup below.
        if (mTargetID.equals("10000") || mTargetID.contains("t_")) {
            settingLayout.setVisibility(View.GONE);
        } else {
            settingLayout.setVisibility(View.VISIBLE);
            settingLayout.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is built on first tap and reads mIsIpCallOpen only at that moment;
                    // later changes to that flag do not reach a panel that already exists.
                    if (operatorPanel == null) {
                        CreateOperatorPanel();
                    }
                    operatorPanel.showAtLocation((View) findViewById(R.id.layout_chat_content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
            settingLayout.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags 1 to 6 show the matching notice instead of opening settings. Flags -1,
                    // 0 and 7 fall through to the default case, so a muted member can still open
                    // settings.
                    switch (mCenterNoticeFlag) {
                        case 1:
                            showMessage(R.string.tips_not_in_class);
                            break;
                        case 2:
                            showMessage(R.string.tips_class_or_group_dismiss);
                            break;
                        case 3:
                            showMessage(R.string.tips_not_in_family);
                            break;
                        case 4:
                            showMessage(R.string.tips_family_dismiss);
                            break;
                        case 5:
                            showMessage(R.string.tips_not_in_group);
                            break;
                        case 6:
                            showMessage(R.string.tips_class_or_group_dismiss);
                            break;
                        default:
                            if (mChatType == ChatTypeUtils.ChatType.CLASS) {
                                // Class and family settings need mGetClassInfo, which
                                // classListener sets to false while the chatroom lookup keeps
                                // failing.
                                if (mGetClassInfo) {
                                    ActivityClassSettingIntentData intentData = new ActivityClassSettingIntentData();
                                    intentData.classID = classID;
                                    intentData.identityType = identityType;
                                    Intent intent = new Intent(ChatActivity.this, ClassSettingActivity.class);
                                    intent.putExtra("IntentData", intentData);
                                    // Started for a result so that onActivityResult can scroll to
                                    // the position returned under SHOW_RECORD_EXTRA.
                                    startActivityForResult(intent, SHOW_RECORD_REQUEST_CODE);
                                }
                            } else if (mChatType == ChatTypeUtils.ChatType.FAMILY) {
                                if (mGetClassInfo) {
                                    ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
                                    data.className = className;
                                    data.classID = classID;
                                    data.identityType = identityType;
                                    // identityType 0 opens the host settings screen; every other
                                    // identity opens the member settings.
                                    if (data.identityType == 0) {
                                        SettingOfHostActivity.go(ChatActivity.this, data);
                                    } else {
                                        SettingOfOtherActivity.go(ChatActivity.this, data);
                                    }
                                }
                            } else if (mChatType == ChatTypeUtils.ChatType.GROUP) {
                                ActivityClassSettingIntentData intentData = new ActivityClassSettingIntentData();
                                intentData.classID = classID;
                                intentData.identityType = identityType;
                                intentData.groupType = groupType;
                                Intent intent = new Intent(ChatActivity.this, GroupSettingActivity.class);
                                intent.putExtra("IntentData", intentData);
                                startActivityForResult(intent, SHOW_RECORD_REQUEST_CODE);
                            } else {
                                ActivityChatSettingIntentData intentData = new ActivityChatSettingIntentData();
                                intentData.uid_target = Long.parseLong(mTargetID);
                                ChatSettingActivity.go(ChatActivity.this, intentData);
                            }
                            break;
                    }
                }
            });

            // The lookup is made for every chat type, but its result only controls the call button
            // in SINGLE chats with a cached relation.
            RelationData data = DBCacheImpl.getRelationData(Long.parseLong(mTargetID));
            if (mChatType == ChatTypeUtils.ChatType.SINGLE && data != null) {
                // Users on the no-forbid list always show the call button; for others it shows
                // only when tel_published is 1.
                if (StrangerChatUtil.isNoForbidUser(data.uid)) {
                    settingLayout.findViewById(R.id.call).setVisibility(View.VISIBLE);
                } else {
                    if (data.getPersonData().tel_published == 1) {
                        settingLayout.findViewById(R.id.call).setVisibility(View.VISIBLE);
                    } else {
                        settingLayout.findViewById(R.id.call).setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * Sizes the title by length: more than 8 characters uses medium_text_size, otherwise
     * title_text_size. Example: a 12-character class name gets the smaller size. COMPLEX_UNIT_PX
     * is used because the dimension is already converted to pixels, so it is not scaled a second
     * time.
     */
    private void setTitleMiddle(String title) {
        if (title.length() > 8) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_text_size));
        } else {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.title_text_size));
        }
        mTitleText.setText(title);
    }

    private ChatListAdapter mAdapter;

    /**
     * Builds the input box, the message RecyclerView and pull-to-refresh. onResume calls it only
     * while mChatRecyclerView is still null, so it runs once per activity.
     */
    private void initView() {
        FrameLayout inputBoxLayout = (FrameLayout) findViewById(R.id.message_input_box);
        // The conversation with id 10000 gets no input box, and mInputBox stays null for it.
        if (!mTargetID.equals(String.valueOf(10000))) {
            inputBoxLayout.setVisibility(View.VISIBLE);
            if (mChatType == ChatTypeUtils.ChatType.SINGLE) {
                // The flags tell the input box whether the target is a watch, a service account,
                // or a group chat; group chats pass false for the service flag.
                mInputBox = new AppChatInputBox(this, this, mTargetID.contains("t_"), (personData != null && personData.isService == 1), false);
            } else {
                mInputBox = new AppChatInputBox(this, this, mTargetID.contains("t_"), false, true);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            inputBoxLayout.addView(mInputBox, params);
            // Starts unmuted; classListener and incoming mute messages may switch this later.
            mInputBox.setForbidType(false);
        } else {
            inputBoxLayout.setVisibility(View.GONE);
        }
        mChatRecyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mChatRecyclerView.setLayoutManager(mLinearLayoutManager);
        mChatRecyclerView.setItemAnimator(new ChatItemAnimator());
        mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        // The adapter receives the current mMessageList object, so onResume must pass any
        // replacement list through notifyDataChange.
        mAdapter = new ChatListAdapter(this, this, mTargetID, mChatRecyclerView, mMessageList, mChatType, (personData != null && personData.isService == 1) ? true : false, identityType, classID);
        // These listeners are removed again in onDestroy.
        mAdapter.addUploadListener();
        mAdapter.addDownloadListener();
        mChatRecyclerView.setAdapter(mAdapter);
        mChatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true consumes ACTION_DOWN. hideInputBox only closes the box
                        // when the last message is in view.
                        hideInputBox();
                        mAdapter.setSendLoadImg(false);
                        return true;
                }
                return false;
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color
                .darker_gray);

        // 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 1000 ms delay, the full list for this target is reloaded and sorted. Any
                // exception stops the spinner and leaves the current list in place.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mChatType == ChatTypeUtils.ChatType.SINGLE) {
                                mMessageList = ChatUtils.getMessageListForUser(ChatActivity.this, mTargetID);
                            } else {
                                mMessageList = ChatUtils.getMessageGroupListForUser(ChatActivity.this, mTargetID);
                            }
                            Collections.sort(mMessageList, new Comparator<ChatMsgInfo>() {
                                @Override
                                public int compare(ChatMsgInfo lhs, ChatMsgInfo rhs) {
                                    // Orders by sendTimeLong, earliest first, without subtraction
                                    // overflow. Example: 100 against 200 gives -1, so the message
                                    // sent at 100 stays above.
                                    return lhs.sendTimeLong < rhs.sendTimeLong ? -1 : (lhs.sendTimeLong == rhs.sendTimeLong ? 0 : 1);
                                }
                            });
                        } catch (Exception e) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        if (mMessageList.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                            mMessageList.size();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }

    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mChatRecyclerView;
    /**
     * Replaced by cached lists in onResume and on refresh; the send and receive callbacks append
     * to whatever object it holds at that moment.
     */
    private List<ChatMsgInfo> mMessageList = new ArrayList<ChatMsgInfo>();
    //分页大小
    private final int PAGE_SIZE = 20;
    /**
     * Filled by getIntentData for group chats and stays 0 in single chats, which initTopNotify
     * then uses as its key.
     */
    private int classID;
    private int groupType;
    private String className;
    /**
     * Set from IntentData and overwritten by classListener with the user's identity from the
     * server.
     */
    private int identityType;

    /**
     * Assumes initView has already created mAdapter.
     */
    public void stopPlayVoice() {
        mAdapter.stopPlayVoice();
    }


    /**
     * Closes the input box only when the last message is the last visible row, so scrolling back
     * through history leaves it open.
     */
    public void hideInputBox() {
        if (mInputBox != null) {
            if (mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 1) {
                mInputBox.hideInputBox();
            }
        }
    }

    /**
     * Bound to the main looper, so connection-state messages from ChatUtils are handled on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ChatUtils.CONNECT_STATE) {
                // After a successful login, group chats join their room again on a new thread,
                // because the earlier join belonged to the old connection state.
                if (msg.arg1 == ChatUtils.LOGIN_SUCCESS) {
                    if (mChatType != ChatTypeUtils.ChatType.SINGLE) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MultiUserChat multiUserChat = new MultiUserChat(connection, mTargetID + "@conference." + ChatUtils.getXMPPHost());
                                try {
                                    multiUserChat.join("" + BaseData.getInstance(ChatActivity.this).uid);
                                } catch (SmackException.NoResponseException e) {
                                    e.printStackTrace();
                                } catch (XMPPException.XMPPErrorException e) {
                                    e.printStackTrace();
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } else if (msg.arg1 == 6) {
                    showMessage(R.string.tips_chat_connect);
                }
            }
        }
    };

    /**
     * Handles results only for RESULT_OK. The picker, camera, video recorder and settings screens
     * each have their own request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INPUT_PICTURE_SELECT_REQUEST_CODE) {
                if (data != null) {
                    ArrayList<PhotoBean> list = data.getParcelableArrayListExtra(INPUT_PICTURE_SELECT_EXTRA);
                    int type = data.getIntExtra("input_picture_type_extra", 0);
                    // The picker's type extra is remapped before sending: 0 becomes 1, 1 becomes
                    // 2, and anything else becomes 0. Example: a picker result of 1 is sent as
                    // type 2, while camera shots use 0.
                    switch (type) {
                        case 0:
                            type = 1;
                            break;
                        case 1:
                            type = 2;
                            break;
                        default:
                            type = 0;
                            break;
                    }
                    // Each chosen photo is sent as its own message, in the order the picker
                    // returned them.
                    for (PhotoBean photoBean : list) {
                        showPicture(photoBean.getPath(), type);
                    }
                    mAdapter.setSendLoadImg(true);
                }
            } else if (requestCode == PHOTO_PICKED_WITH_CAMERA) {
                // The camera writes to a fixed path, so the file is checked to be an image before
                // it is sent.
                if (PictureCompress.isImage(CameraUtil.getCameraPath())) {
                    showPicture(CameraUtil.getCameraPath(), 0);
                    mAdapter.setSendLoadImg(true);
                }
            } else if (requestCode == SELECT_VIDEO_RESULT && data != null) {
                String videoPath = data.getStringExtra("videoPath");
                String thumbPath = data.getStringExtra("videoThumbPath");
                sendVideoMessage(videoPath, thumbPath, System.currentTimeMillis(), null);
            } else if (requestCode == SHOW_RECORD_REQUEST_CODE && data != null) {
                // onResume runs after this method and would normally scroll to the bottom;
                // mShowRecord makes it skip that once, so the scroll to pos stands.
                mShowRecord = true;
                int pos = data.getIntExtra(SHOW_RECORD_EXTRA, -1);
                if (pos > -1) {
                    mChatRecyclerView.smoothScrollToPosition(pos);
                }
            }
        }
    }

    private void showPicture(String picturePath, int type) {
        sendImageMessage(picturePath, null, type);
    }

    /**
     * Resends reuse the stored local file and pass the old record as oldMsgInfo.
     */
    public void resendImageMessage(ChatMsgInfo oldMsgInfo, int type) {
        sendImageMessage(oldMsgInfo.file_local, oldMsgInfo, type);
    }

    /**
     * Shared gate and hand-off for image sends. A flag other than -1 or 0 adds a local notice
     * instead. Otherwise the group flag is true for any non-SINGLE chat, and the last argument is
     * true only when the flag is 0 and the target is not a service account. Example: a non-friend
     * with flag 0 gives true, a friend with flag -1 gives false.
     */
    private void sendImageMessage(String picturePath, ChatMsgInfo oldMsgInfo, int type) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
            return;
        }
        SendMessageUtil.sendImageMessage(ChatActivity.this, picturePath, mTargetID, mChatType == ChatTypeUtils.ChatType.SINGLE ? false : true,
                mGetClassInfo, oldMsgInfo, mCenterNoticeFlag == 0 ? (personData != null && personData.isService == 1 ? false : true) : false, type);
    }

    /***
     * 转发
     */
    public void sendShareMessage(ChatMsgInfo oldMsgInfo) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
            return;
        }
        SendMessageUtil.sendShareMessageInfo(ChatActivity.this,
                mShareInfo, mTargetID, mChatType == ChatTypeUtils.ChatType.SINGLE ? false : true, mGetClassInfo, oldMsgInfo, mCenterNoticeFlag == 0 ? (personData != null && personData.isService == 1 ? false : true) : false);
        // Cleared after sending because onResume sends again whenever mShareInfo is set. If the
        // gate returns early, the info is kept and the next onResume tries again.
        mShareInfo = null;
    }

    public void resendTextMessage(ChatMsgInfo oldMsgInfo) {
        // A text resend takes its content from the old record's file_local field.
        sendTextMessage(oldMsgInfo.file_local, oldMsgInfo);
    }

    public void sendTextMessage(String content, ChatMsgInfo oldMsgInfo) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
            return;
        }
        SendMessageUtil.sendTextMessage(ChatActivity.this, content, mTargetID, mChatType == ChatTypeUtils.ChatType.SINGLE ? false : true, mGetClassInfo, oldMsgInfo, mCenterNoticeFlag == 0 ? (personData != null && personData.isService == 1 ? false : true) : false);
    }

    public void resendVideoMessage(ChatMsgInfo oldMsgInfo) {
        sendVideoMessage(oldMsgInfo.file_local, oldMsgInfo.preview, oldMsgInfo.messageId, oldMsgInfo);
    }

    /**
     * Uses the same flag gate and argument rules as sendImageMessage.
     */
    public void sendVideoMessage(String videoPath, String thumbPath, long time, ChatMsgInfo oldMsgInfo) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
            return;
        }
        SendMessageUtil.sendVideoMessage(ChatActivity.this, videoPath, thumbPath, mTargetID, mChatType == ChatTypeUtils.ChatType.SINGLE ? false : true, mGetClassInfo, oldMsgInfo, mCenterNoticeFlag == 0 ? (personData != null && personData.isService == 1 ? false : true) : false);
    }

    /**
     * Scrolls to the last message and sets the bottom padding to the given value plus 20 dp.
     * Example: with 300 px passed and common_dp_20 at 60 px, the padding becomes 360 px.
     * refreshListView later restores plain 20 dp.
     */
    public void setChatListPadding(int padding) {
        mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        mChatRecyclerView.setPadding(0, 0, 0, padding + getResources().getDimensionPixelSize(R.dimen.common_dp_20));
    }

    public void resendVoiceMessage(ChatMsgInfo oldMsgInfo) {
        // audioLength is stored as a string and parsed to a long here; a non-numeric value throws
        // NumberFormatException.
        sendVoiceMessage(oldMsgInfo.file_local, Long.parseLong(oldMsgInfo.audioLength), oldMsgInfo);
    }

    /**
     * Uses the same flag gate and argument rules as sendImageMessage.
     */
    public void sendVoiceMessage(String nativeUrl, long playTime, ChatMsgInfo oldMsgInfo) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
            return;
        }
        SendMessageUtil.sendVoiceMessage(ChatActivity.this, nativeUrl, playTime, mTargetID,
                mChatType == ChatTypeUtils.ChatType.SINGLE ? false : true, mGetClassInfo, oldMsgInfo,
                mCenterNoticeFlag == 0 ? (personData != null && personData.isService == 1 ? false : true) : false);
    }

    /**
     * Clears the playing mark on every row that has isAudioPlay 1, saves the change keyed by
     * messageId, and redraws that row. onPause calls it so no row stays marked as playing.
     */
    public void stoPlay() {
        for (int i = 0; i < mMessageList.size(); i++) {
            ChatMsgInfo msgInfo = mMessageList.get(i);
            if (msgInfo.isAudioPlay == 1) {
                msgInfo.isAudioPlay = 0;
                ChatDBImpl chatDBImpl = new ChatDBImpl(this, BaseData.getInstance(this).uid);
                chatDBImpl.update(msgInfo, new String[]{"messageId"});
                mAdapter.notifyItemChanged(i);
            }
        }
    }


    /**
     * Set by a settings result in onActivityResult and consumed by the next onResume.
     */
    private boolean mShowRecord;

    /**
     * A true needShut finishes the screen. Otherwise this builds the views once, reloads and sorts
     * the cached message list for the target, refreshes notices, read state and menus, sends any
     * pending share, and scrolls to the end. setChatForeground(true) runs in both cases.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (needShut){
            needShut = false;
            finish();
        } else {
            if (mChatRecyclerView == null) {
                initView();
            }

            int classID;
            if (mChatType != ChatTypeUtils.ChatType.SINGLE) {
                // Shows the top banner when either notify type is pending; otherwise it is hidden,
                // because an earlier resume may have shown it.
                if (DBCacheImpl.getClassAlbumNotifyType(this.classID) == 1 || DBCacheImpl.getClassInfoNotifyType(this.classID) == 1) {
                    initTopNotify();
                } else {
                    mTopNotifyLayout.setVisibility(View.GONE);
                }
                classID = 0;
                try {
                    classID = Integer.parseInt(mTargetID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (classID != 0) {
                    // The chatroom lookup is repeated on each resume, so membership or mute
                    // changes made in the settings screens reach mCenterNoticeFlag.
                    NetworkRequest.scanChatroomQrcode(ChatActivity.this, classID, true, classListener);

                    if (ChatUtils.getMessageGroupListForUser(this, mTargetID) == null) {
                        ChatUtils.getMessageGroupListForUser(this, mTargetID);
                    } else {
                        mMessageList = ChatUtils.getMessageGroupListForUser(ChatActivity.this, mTargetID);
                    }
                    Collections.sort(mMessageList, new Comparator<ChatMsgInfo>() {
                        @Override
                        public int compare(ChatMsgInfo lhs, ChatMsgInfo rhs) {
                            return lhs.sendTimeLong < rhs.sendTimeLong ? -1 : (lhs.sendTimeLong == rhs.sendTimeLong ? 0 : 1);
                        }
                    });
                    MessageUtil.updateGroupMsgRead(ChatActivity.this, mTargetID);
                }
            } else {
                if (!mTargetID.contains("t_")) {
                    long id = 0;
                    try {
                        id = Long.parseLong(mTargetID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A friend clears any restriction: mCenterNoticeFlag becomes -1 and the cached
                    // friend record replaces mContactBean.
                    if (DBCacheImpl.isFriend(id)) {
                        mContactBean = DBCacheImpl.getfriend(id);
                        mCenterNoticeFlag = -1;
                    }
                }
                MessageUtil.updateSingleMsgRead(ChatActivity.this, mTargetID);
                // When ChatUtils has no list for this target yet, this activity's list is handed
                // to it; otherwise the cached list is adopted.
                if (ChatUtils.getMessageListForUser(this, mTargetID) == null) {
                    ChatUtils.setMessageListForUser(mTargetID, mMessageList);
                } else {
                    mMessageList = ChatUtils.getMessageListForUser(ChatActivity.this, mTargetID);
                }
                Collections.sort(mMessageList, new Comparator<ChatMsgInfo>() {
                    @Override
                    public int compare(ChatMsgInfo lhs, ChatMsgInfo rhs) {
                        return lhs.sendTimeLong < rhs.sendTimeLong ? -1 : (lhs.sendTimeLong == rhs.sendTimeLong ? 0 : 1);
                    }
                });
                // Runs after mContactBean may have changed above, so the stranger menus match the
                // current friend state.
                updateTopOperationMenu();
            }
            if (mShareInfo != null) {
                sendShareMessage(null);
            }
            // Needed because mMessageList may now be a different object from the one given to the
            // adapter's constructor.
            mAdapter.notifyDataChange(mMessageList);
            if (mShowRecord) {
                mShowRecord = false;
            } else {
                mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
            }
        }
        ChatUtils.setChatForeground(true);
    }


    /**
     * Stops any voice playback and clears play marks before the screen leaves the foreground.
     * mAdapter is always built by then, because onResume creates it first.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mInputBox != null)
            mInputBox.onPause();
        mAdapter.stopPlayVoice();
        stoPlay();
        ChatUtils.setChatForeground(false);
    }

    @Override
    public void onDestroy() {
        // Clears the static shut flag so it cannot finish the next chat screen that opens.
        needShut = false;
        super.onDestroy();
        if (mInputBox != null)
            mInputBox.onDestroy();
        // Undoes the registrations from onCreate and initView, removing the receive listener with
        // the same listenerData object.
        unregisterReceiver(broadcastReceiver);
        ReceiveMessageUtil.removeMsgReceiveListener(listenerData);
        if (mAdapter != null) {
            mAdapter.removeUploadListener();
            mAdapter.removeDownloadListener();
        }
    }

    ReceiveMessageListenerData listenerData;

    /**
     * -1 means sending is unrestricted and 0 means sending is allowed but the target is a
     * non-friend. The values 1 to 7 block sending, and addCenterNoticeMessage maps each to a
     * notice: 1 tips_not_in_class, 2 and 6 tips_class_or_group_dismiss, 3 tips_not_in_family, 4
     * tips_family_dismiss, 5 tips_not_in_group, 7 tips_group_all_forbid.
     */
    private int mCenterNoticeFlag = -1;
    /**
     * Set to false while the chatroom lookup reports no chatroom; it gates the class and family
     * settings and is passed with every send.
     */
    private boolean mGetClassInfo = true;

    /**
     * Appends a local system row that explains why a send was blocked, and saves it to the chat
     * database. Example: with flag 5, a row reading tips_not_in_group appears as the user's own
     * message. Flag -1 and unknown values return without adding anything.
     */
    private void addCenterNoticeMessage() {

        int resid;
        switch (mCenterNoticeFlag) {
            case 1:
                resid = R.string.tips_not_in_class;
                break;
            case 2:
            case 6:
                resid = R.string.tips_class_or_group_dismiss;
                break;
            case 3:
                resid = R.string.tips_not_in_family;
                break;
            case 4:
                resid = R.string.tips_family_dismiss;
                break;
            case 5:
                resid = R.string.tips_not_in_group;
                break;
            case 7:
                resid = R.string.tips_group_all_forbid;
                break;
            // Flag 0 has a notice text, but the send methods never call here with 0, because they
            // let that case through.
            case 0:
                resid = R.string.tips_you_friend_off;
                break;
            default:
                return;
        }
        ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
        chatMsgInfo.getterName = "" + BaseData.getInstance(this).uid;
        chatMsgInfo.senderName = mTargetID;
        if (mChatType != ChatTypeUtils.ChatType.SINGLE) {
            chatMsgInfo.groupName = mTargetID;
        }
        chatMsgInfo.bSelf = true;
        // The notice is stored as a self-sent text row with status 2 and isSystem 1; its messageId
        // is the current time in milliseconds.
        chatMsgInfo.status = 2;
        chatMsgInfo.messageType = 0;
        chatMsgInfo.content = getString(resid);
        chatMsgInfo.messageId = System.currentTimeMillis();
        chatMsgInfo.isSystem = 1;
        mMessageList.add(chatMsgInfo);

        ChatDBImpl chatDBImpl = new ChatDBImpl(this, BaseData.getInstance(this).uid);
        chatDBImpl.insert(chatMsgInfo);
        refreshListView();
    }

    /**
     * Builds the call panel once. Dialling and SMS need mContactBean for the phone number and do
     * nothing without it, callnet only closes the panel, and every option dismisses the panel.
     */
    private void CreateOperatorPanel() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.call:
                        if (mContactBean != null) {
                            TelUtils.startDial(ChatActivity.this, mContactBean.getPersonData().tel);
                        }
                        operatorPanel.dismiss();
                        break;
                    case R.id.callnet:
                        operatorPanel.dismiss();
                        break;
                    case R.id.send_message:
                        if (mContactBean != null) {
                            TelUtils.startSendto(ChatActivity.this, mContactBean.getPersonData().tel);
                        }
                        operatorPanel.dismiss();
                        break;
                }
            }
        };
        operatorPanel = new ChatCallOperatorPanel(this, listener, mIsIpCallOpen);
    }

    private ChatCallOperatorPanel operatorPanel;
    /**
     * Public request codes and extra keys shared with the picker, camera and recorder screens;
     * each must be distinct, because onActivityResult tells the results apart by these values.
     */
    public static final int INPUT_PICTURE_SELECT_REQUEST_CODE = 34;
    public static final String INPUT_PICTURE_SELECT_EXTRA = "input_picture_select_extra";
    public static final int PERMISSION_REQUEST_CODE = 1;
    public static final int PHOTO_PICKED_WITH_CAMERA = 3302;
    public static final int REQUEST_TAKE_PHOTO_PERMISSION = 17;
    public static final int SHOW_RECORD_REQUEST_CODE = 0x30;
    public static final String SHOW_RECORD_EXTRA = "show_record_extra";
    public static final int SELECT_VIDEO_RESULT = 1222;
    private AppChatInputBox mInputBox;
    private RelationData mContactBean;
    private ConsultingShareInfo mShareInfo;

    private LinearLayout mStrangerForbidLayout;
    private RelativeLayout mTopNotifyLayout;
    private TextView mTopNotifyText;
    private RelativeLayout mStrangerLayout;
    /**
     * Boxed on purpose: null means the forbid state has not been fetched yet, which makes
     * updateTopOperationMenuState request it.
     */
    private Boolean mStrangerForbid;
    private TextView mForbidText;
    private boolean mIsIpCallOpen = false;

    /**
     * Looks up the two stranger menus and wires their buttons. Both add-friend buttons parse
     * mTargetID as a uid.
     */
    private void initTopOperationMenu() {
        mStrangerForbidLayout = (LinearLayout) findViewById(R.id.layout_stranger_parent_setting);
        mForbidText = (TextView) mStrangerForbidLayout.findViewById(R.id.chat_forbid_message);
        mForbidText.findViewById(R.id.chat_forbid_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable when the forbid layout is shown, which
                // updateTopOperationMenuState does only after mStrangerForbid is non-null, so the
                // unboxing has a value.
                changeForbidState(!mStrangerForbid);
            }
        });
        mStrangerForbidLayout.findViewById(R.id.chat_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostInterface.goApplyFriendActivity(ChatActivity.this, Long.parseLong(mTargetID));
            }
        });
        mStrangerLayout = (RelativeLayout) findViewById(R.id.layout_stranger_teacher_setting);
        mStrangerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostInterface.goApplyFriendActivity(ChatActivity.this, Long.parseLong(mTargetID));
            }
        });
    }

    /**
     * A SINGLE chat counts as a stranger chat when it is not with id 10000 and the cached relation
     * has friend 0. The result goes to the input box and decides whether the menus show.
     */
    private void updateTopOperationMenu() {
        boolean stranger = !mTargetID.equals(String.valueOf(10000));
        if (stranger) {
            stranger = mChatType == ChatTypeUtils.ChatType.SINGLE && mContactBean != null;
            if (stranger) {
                stranger = mContactBean.friend != 0 ? false : true;
            }
        }
        if (mInputBox != null) {
            mInputBox.updateStranger(stranger);
        }
        if (stranger) {
            // The plain stranger layout is made visible first, because updateTopOperationMenuState
            // returns at once while both layouts are GONE.
            mStrangerLayout.setVisibility(View.VISIBLE);
            updateTopOperationMenuState();
        } else {
            mStrangerForbidLayout.setVisibility(View.GONE);
            mStrangerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the two stranger menus. While the forbid state is unknown, the plain layout
     * shows and a fetch starts; the fetch calls back here with the value, which swaps in the
     * forbid layout with str_cancel_shield when forbidden or str_shield_msg when not.
     */
    private void updateTopOperationMenuState() {
        if (mStrangerForbidLayout.getVisibility() == View.GONE && mStrangerLayout.getVisibility() == View.GONE) {
            return;
        }
        if (mStrangerForbid == null) {
            mStrangerForbidLayout.setVisibility(View.GONE);
            mStrangerLayout.setVisibility(View.VISIBLE);
            getForbidState();
        } else {
            mStrangerForbidLayout.setVisibility(View.VISIBLE);
            mStrangerLayout.setVisibility(View.GONE);
            mForbidText.setText(mStrangerForbid ? R.string.str_cancel_shield : R.string.str_shield_msg);
        }
    }

    /**
     * Sends the new forbid state as a TCP request with main command 20 and sub command 51,
     * carrying this user, the target, and 1 or 0. Once the call succeeds, mStrangerForbid takes
     * the requested value and the label follows; the toast reads setting_success only when the
     * reply content is 1.
     */
    private void changeForbidState(final boolean forbid) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("uid1", BaseData.getInstance(this).uid);
            jso.put("uid2", Long.parseLong(mTargetID));
            jso.put("status", forbid ? 1 : 0);

            mHostInterface.startTcp(this, 20, 51, jso.toString(), new onTcpListener() {
                @Override
                public void onResult(Context paramContext, TcpResult tcpText) {
                    if (tcpText.isSuccessed()) {
                        int result = Integer.parseInt(tcpText.getContent());
                        showMessage(result == 1 ? R.string.setting_success : R.string.setting_fail);
                        mStrangerForbid = forbid;
                        mForbidText.setText(mStrangerForbid ? R.string.str_cancel_shield : R.string.str_shield_msg);
                    } else {
                        showMessage(tcpText.getContent());
                    }
                }

            });
        } catch (Exception e) {
            // Catches the JSONException from put and a NumberFormatException from parsing
            // mTargetID while the request is built.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the forbid state for this user and the target with main command 20 and sub command
     * 50. Content 1 means forbidden, and a failed call leaves mStrangerForbid null.
     */
    private void getForbidState() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("uid1", BaseData.getInstance(this).uid);
            jso.put("uid2", Long.parseLong(mTargetID));

            mHostInterface.startTcp(this, 20, 50, jso.toString(), new onTcpListener() {
                @Override
                public void onResult(Context paramContext, TcpResult tcpText) {
                    if (tcpText.isSuccessed()) {
                        int result = Integer.parseInt(tcpText.getContent());
                        mStrangerForbid = result == 1 ? true : false;
                        updateTopOperationMenuState();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives the chatroom lookup result. When the chatroom is found, it sets mCenterNoticeFlag,
     * the mute state and the title for the current chat type. When it is not found, the same
     * request is issued again with this listener for a numeric target, so it repeats until the
     * server reports the chatroom as existing.
     */
    NetworkRequest.onScanChatroomQrcodeListener classListener = new NetworkRequest.onScanChatroomQrcodeListener() {

        @Override
        public void result(NetworkRequest.ScanChatroomQrcodeBean chatroomBean, String error, boolean exist) {
            if (exist) {
                mGetClassInfo = true;
                if (chatroomBean != null) {
                    // A chat opened without IntentData (a notice) learns the user's place here, for its settings.
                    identityType = chatroomBean.user_identity;
                    if (mChatType == ChatTypeUtils.ChatType.CLASS) {
                        // A bean flag of 0 marks the user as outside this class; the type-specific
                        // not-member notice (1, 3 or 5) then blocks sending.
                        if (chatroomBean.flag == 0) {
                            mCenterNoticeFlag = 1;
                        } else {
                            // The chat is muted for this user only when is_gag is 1 and their
                            // identity is above 2; the input box is switched in both directions,
                            // so lifting a mute takes effect here as well.
                            if (chatroomBean.baseClass.is_gag == 1 && chatroomBean.user_identity > 2) {
                                mCenterNoticeFlag = 7;
                                mInputBox.setForbidType(true);
                            } else {
                                mCenterNoticeFlag = 0;
                                mInputBox.setForbidType(false);
                            }
                            setTitleMiddle(DBCacheImpl.getClassName(chatroomBean.baseClass.class_id));
                        }
                    } else if (mChatType == ChatTypeUtils.ChatType.FAMILY) {
                        if (chatroomBean.flag == 0) {
                            mCenterNoticeFlag = 3;
                        } else {
                            if (chatroomBean.baseClass.is_gag == 1 && chatroomBean.user_identity > 2) {
                                mCenterNoticeFlag = 7;
                                mInputBox.setForbidType(true);
                            } else {
                                mCenterNoticeFlag = 0;
                                mInputBox.setForbidType(false);
                            }
                            setTitleMiddle(DBCacheImpl.getCircleName(chatroomBean.baseClass.class_id));
                        }
                    } else if (mChatType == ChatTypeUtils.ChatType.GROUP) {
                        if (chatroomBean.flag == 0) {
                            mCenterNoticeFlag = 5;
                        } else {
                            if (chatroomBean.baseClass.is_gag == 1 && chatroomBean.user_identity > 2) {
                                mCenterNoticeFlag = 7;
                                mInputBox.setForbidType(true);
                            } else {
                                mCenterNoticeFlag = 0;
                                mInputBox.setForbidType(false);
                            }
                            setTitleMiddle(DBCacheImpl.getGroupName(chatroomBean.baseClass.class_id));
                        }
                    }
                } else {
                    // The chatroom exists but no detail came back, so each type gets its dismissed
                    // notice: 2, 4 or 6.
                    if (mChatType == ChatTypeUtils.ChatType.CLASS) {
                        mCenterNoticeFlag = 2;
                    } else if (mChatType == ChatTypeUtils.ChatType.FAMILY) {
                        mCenterNoticeFlag = 4;
                    } else if (mChatType == ChatTypeUtils.ChatType.GROUP) {
                        mCenterNoticeFlag = 6;
                    }
                }
            } else {
                mGetClassInfo = false;
                int targetId = 0;
                try {
                    targetId = Integer.parseInt(mTargetID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (targetId != 0) {
                    NetworkRequest.scanChatroomQrcode(ChatActivity.this, targetId, true, classListener);
                }
            }
        }
    };

    /**
     * Reacts to each incoming message. For single chats it updates the relation and stranger
     * menus, then applies the effect of any system type on mCenterNoticeFlag and mute. It ends by
     * refreshing the top banner and the list. A null message only triggers a list refresh.
     */
    private ReceiveMessageUtil.OnReceiveMessageListener onReceiveMessageListener = new ReceiveMessageUtil.OnReceiveMessageListener() {

        @Override
        public void onReceiveMessage(ChatMsgInfo msgInfo, boolean isUpdate, boolean isStranger) {
            if (isUpdate) {
                mAdapter.notifyDataSetChanged();
            }
            if (msgInfo == null) {
                refreshListView();
                return;
            }
            // Messages with no groupName and a sender without the t_ prefix are single-chat
            // messages; the sender's id is parsed and its relation replaces mContactBean.
            if (StringFormatUtil.isStringEmpty(msgInfo.groupName) && !msgInfo.senderName.contains("t_")) {
                long uid = 0;
                try {
                    uid = Long.parseLong(msgInfo.senderName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContactBean = DBCacheImpl.getRelationData(uid);
                if (isStranger) {
                    mStrangerLayout.setVisibility(View.VISIBLE);
                    mStrangerForbidLayout.setVisibility(View.GONE);
                } else if (mContactBean != null) {
                    if (!DBCacheImpl.isFriend(mContactBean.uid)) {
                        // A known non-friend sets flag 0 so sends continue with the non-friend
                        // mark; service accounts skip the stranger menu refresh.
                        mCenterNoticeFlag = 0;
                        if (personData == null || personData.isService != 1) {
                            updateTopOperationMenuState();
                        }
                    }
                } else {
                    if (personData == null || personData.isService != 1) {
                        updateTopOperationMenuState();
                    }
                }
            }
            // For types 19, 20, 34, 35, 38 and 41, the flag changes only when senderName is this
            // user's uid. Types 19, 35 and 38 then return before the banner and list refresh.
            // Types 32 and 39 apply whoever sent them, and 15 clears all restrictions and hides
            // both stranger menus.
            switch (msgInfo.isSystem) {
                case 19:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 1;
                        return;
                    }
                    break;
                case 41:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 3;
                    }
                    break;
                case 34:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 5;
                    }
                    break;
                case 38:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 3;
                        return;
                    }
                    break;
                case 35:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 5;
                        return;
                    }
                    break;
                case 39:
                    mCenterNoticeFlag = 2;
                    break;
                case 24:
                    mCenterNoticeFlag = 0;
                    if (personData == null || personData.isService != 1) {
                        updateTopOperationMenuState();
                    }
                    break;
                case 20:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 1;
                    }
                    break;
                case 32:
                    mCenterNoticeFlag = 6;
                    break;
                case 15:
                    mCenterNoticeFlag = -1;
                    mStrangerLayout.setVisibility(View.GONE);
                    mStrangerForbidLayout.setVisibility(View.GONE);
                    break;
                case 57:
                    // groupName holds the class id; members above identity 2 are muted
                    if (DBCache.groupUserArray != null
                            && DBCache.groupUserArray.get(Integer.parseInt(msgInfo.groupName)) != null
                            && DBCache.groupUserArray.get(Integer.parseInt(msgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }
                    if (DBCache.classUserArray != null
                            && DBCache.classUserArray.get(Integer.parseInt(msgInfo.groupName)) != null
                            && DBCache.classUserArray.get(Integer.parseInt(msgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }
                    if (DBCache.classStudentArray != null
                            && DBCache.classStudentArray.get(Integer.parseInt(msgInfo.groupName)) != null
                            && DBCache.classStudentArray.get(Integer.parseInt(msgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }
                    if (DBCache.circleUserArray != null
                            && DBCache.circleUserArray.get(Integer.parseInt(msgInfo.groupName)) != null
                            && DBCache.circleUserArray.get(Integer.parseInt(msgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }
                    break;
                case 58:
                    // Any cache that holds this id restores flag 0 and unmutes the input box.
                    if (DBCache.groupUserArray != null
                            && DBCache.groupUserArray.get(Integer.parseInt(msgInfo.groupName)) != null) {
                        mCenterNoticeFlag = 0;
                        mInputBox.setForbidType(false);
                    }
                    if (DBCache.classUserArray != null
                            && DBCache.classUserArray.get(Integer.parseInt(msgInfo.groupName)) != null) {
                        mCenterNoticeFlag = 0;
                        mInputBox.setForbidType(false);
                    }
                    if (DBCache.classStudentArray != null
                            && DBCache.classStudentArray.get(Integer.parseInt(msgInfo.groupName)) != null) {
                        mCenterNoticeFlag = 0;
                        mInputBox.setForbidType(false);
                    }
                    if (DBCache.circleUserArray != null
                            && DBCache.circleUserArray.get(Integer.parseInt(msgInfo.groupName)) != null) {
                        mCenterNoticeFlag = 0;
                        mInputBox.setForbidType(false);
                    }
                    break;
            }
            // Runs for single chats too, where classID is normally 0.
            initTopNotify();
            refreshListView();
        }
    };
    /**
     * State 0 reports a new outgoing message, which is appended, saved and announced through
     * refreshListView. Any other state is copied, with packetId and content, onto every row with
     * the same messageId, which is then redrawn and saved column by column. A state for an unknown
     * messageId changes nothing.
     */
    private SendMessageUtil.OnSendMsgStateChangeListener onSendMsgStateChangeListener = new SendMessageUtil.OnSendMsgStateChangeListener() {
        @Override
        public void onStateChange(int state, ChatMsgInfo msgInfo) {
            if (state == 0) {
                mMessageList.add(msgInfo);
                ChatDBImpl chatDBImpl = new ChatDBImpl(ChatActivity.this, BaseData.getInstance(ChatActivity.this).uid);
                chatDBImpl.insert(msgInfo);
                refreshListView();
            } else {
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (mMessageList.get(i).messageId == msgInfo.messageId) {
                        mMessageList.get(i).status = state;
                        mMessageList.get(i).packetId = msgInfo.packetId;
                        mMessageList.get(i).content = msgInfo.content;
                        mAdapter.notifyItemChanged(i);
                        ChatDBImpl chatDBImpl = new ChatDBImpl(ChatActivity.this, BaseData.getInstance(ChatActivity.this).uid);
                        chatDBImpl.update(mMessageList.get(i), new String[]{"status", "packetId", "content"});
                    }
                }
            }
        }
    };
    /**
     * The broadcast only announces a row appended elsewhere. Away from the bottom the row is just
     * inserted; near the bottom refreshListView also scrolls to it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant_Broadcast.ACTION_OF_NEW_MSG.equals(intent.getAction())) {
                if (mLinearLayoutManager.findLastVisibleItemPosition() != mMessageList.size() - 2
                        && mLinearLayoutManager.findLastVisibleItemPosition() != mMessageList.size() - 1) {
                    mAdapter.notifyItemInserted(mMessageList.size());
                } else {
                    refreshListView();
                }
            }
        }
    };

    /**
     * Replaces the IMEI title with the watch's show name; a null answer leaves the IMEI in place.
     */
    IMEI_Impl.onIMEIChildInfoListener imeiListener = new IMEI_Impl.onIMEIChildInfoListener() {
        @Override
        public void result(IMEIChild imeiChild, String error) {
            if (imeiChild != null) {
                setTitleMiddle(imeiChild.getShowName());
            }
        }
    };

    /**
     * Asks the server with main command 7 and sub command 79 whether IP calling is on for this
     * user. The reply counts only when those commands match, content 1 turns it on, and unparsable
     * content leaves it off.
     */
    private void checkIpCallOpen() {
        try {
            JSONObject senddata = new JSONObject();
            senddata.put("uid", BaseData.getInstance(this).uid);
            HostImpl.getHostInterface(this).startTcp(7, 79, senddata.toString(), new onTcpListener() {
                @Override
                public void onResult(Context arg0, TcpResult tcpText) {
                    if (tcpText.isSuccessed() && tcpText.getMaincommond() == 7 && tcpText.getSubcommond() == 79) {
                        if (tcpText.isSuccessed()) {
                            int callstr = 0;
                            try {
                                callstr = Integer.valueOf(tcpText.getContent());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mIsIpCallOpen = callstr == 1 ? true : false;
                        }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays null until the database lookup in initData runs; isService == 1 marks a service
     * account across the title, the input box, the adapter and the send flags.
     */
    PersonData personData;
    onPersonListener personListener = new onPersonListener() {

        @Override
        public void result(RelationData relationData, PersonEx personEx) {
            // Replies for other uids, or that arrive in a group chat, are ignored, so a late
            // answer cannot overwrite the current target.
            if (relationData != null && mTargetID.equals(relationData.uid + "") && mChatType == ChatTypeUtils.ChatType.SINGLE) {
                mContactBean = relationData;
                // friend 0 means not a friend: the title shows the show name, or app_server for a
                // service account, and flag 0 keeps sending open with the non-friend mark. Any
                // other value clears restrictions with -1.
                if (relationData.friend == 0) {
                    if (personData == null || personData.isService != 1) {
                        setTitleMiddle(mContactBean.getShowName());
                    } else {
                        setTitleMiddle(getString(R.string.app_server));
                    }
                    mCenterNoticeFlag = 0;
                } else {
                    mCenterNoticeFlag = -1;
                }
                updateTopOperationMenu();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    public RelationData getRelation() {
        return mContactBean;
    }

    /**
     * Defaults to true, so screens opened without IntentData return to the home screen on back.
     */
    private boolean isBackMsgCenter = true;
    /**
     * Static, so setNeedShut on any instance affects the next onResume of whichever chat screen
     * resumes; that onResume finishes the screen and clears the flag.
     */
    private static boolean needShut;

    @Override
    public void onBackPressed() {
        if (isBackMsgCenter) {
            // Returns to HomeFragmentActivity and selects its page 3 instead of finishing straight
            // to the previous screen.
            ActivityListUtil.BackActivity(this, HomeFragmentActivity.class);
            HomeFragmentActivity.setHomePage(this, 3);
        } else {
            this.finish();
        }

    }

    /**
     * When back leads to the home screen, older chat screens in the host's activity list are
     * finished. The loop stops before the last entry, so that entry is never finished here.
     */
    private void checkChatActivityOpen() {
        if (isBackMsgCenter) {
            if (mHostInterface.getActivities().size() > 0) {
                for (int i = 0; i < mHostInterface.getActivities().size() - 1; i++) {
                    Activity activity = mHostInterface.getActivities().get(i);
                    if (activity instanceof ChatActivity) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Starts a chat with the IntentData that getIntentData reads back under the IntentData key.
     */
    public static void go(Activity context, ActivityChatBaseIntentData intentData) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("IntentData", intentData);
        context.startActivity(intent);
    }

    public static void setNeedShut(boolean needShut) {
        ChatActivity.needShut = needShut;
    }

    public String getTargetID() {
        return mTargetID;
    }

    /**
     * Holds a numeric uid, a t_-prefixed watch id, or a group id as text; many checks depend on
     * the t_ prefix and on the value 10000.
     */
    private String mTargetID;
    private ChatTypeUtils.ChatType mChatType;


    /**
     * A camera-permission result launches the photo capture, whose result onActivityResult checks
     * with PictureCompress.isImage. A result for PERMISSION_REQUEST_CODE starts the video recorder
     * for each granted CAMERA entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_TAKE_PHOTO_PERMISSION) {
            CameraUtil.takePhoto(this, ChatActivity.PHOTO_PICKED_WITH_CAMERA);
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED && Manifest.permission.CAMERA.equals(permissions[i])) {
                    startActivityForResult(new Intent(this, MediaRecorderActivity.class), SELECT_VIDEO_RESULT);
                }
            }
        }
    }

}
