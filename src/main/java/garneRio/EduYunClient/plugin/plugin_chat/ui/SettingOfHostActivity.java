/*
 * Chat settings screen for a group, opened with a serialized ActivityChatIntentDataForGroup under
 * the key "IntentData". onCreate reads that data and the cached CircleData for its classID before
 * inflating the layout, so initView can draw the do-not-disturb switch from mMessageAvoid. A
 * scanChatroomQrcode request and each onResume refresh the forbid-talk label from the cached
 * BaseClass. One UnDoubleClickListenerEx handles every row. It opens invite, member list, record
 * search or forbid settings, clears local history after a confirm, or flips do-not-disturb at once
 * and flips it back when the TCP request does not confirm it.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 管理员
 */

public class SettingOfHostActivity extends BaseTitleActivity {
    /**
     * Cached group record for the current user. It is null when the cache has no entry for
     * classID; then do-not-disturb starts off and setGagStatus leaves the label as inflated.
     */
    private CircleData circleUserData;
    RelativeLayout family_addMemberslayout, family_Memberslayout, family_select_chatContentlayout, family_clear_chat_contentlayout;
    /**
     * Launch data. Its classID keys every cache lookup, request and deletion on this screen.
     */
    private ActivityChatIntentDataForGroup intentData;
    private ImageView mAvoidSwitchView;
    /**
     * Do-not-disturb flag behind the switch, true when cached mode_type is 1. A tap flips it
     * before the request is sent, and a failed reply flips it back.
     */
    private boolean mMessageAvoid;
    private TextView mForbidStatusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads mMessageAvoid to choose the switch image.
        getIntentData();
        setContentView(R.layout.activity_family_seting);
        initView();

        // Only a successful reply refreshes the forbid-talk label; the returned bean and error
        // text are not used here.
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, false, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean data, String error, boolean isSuccess) {
                if (isSuccess) {
                    setGagStatus();
                }
            }
        });
    }

    /**
     * 显示
     *
     * @param chathost  活动
     * @param classData
     */
    public static void go(Activity chathost, Serializable classData) {
        // Starts this screen for a result with request code 48, the same code onActivityResult
        // forwards.
        Intent it = new Intent(chathost, SettingOfHostActivity.class);
        it.putExtra("IntentData", classData);
        chathost.startActivityForResult(it, 48);
    }

    protected void getIntentData() {

        intentData = (ActivityChatIntentDataForGroup) getIntent().getSerializableExtra("IntentData");
        // The classID from the launch data selects the cached CircleData. A mode_type of 1 turns
        // the flag on; any other value, for example 0 or 2, leaves it false.
        circleUserData = DBCacheImpl.getCircleUserData(intentData.classID);
        if (circleUserData != null) {
            mMessageAvoid = circleUserData.mode_type == 1;
        }
    }

    private void initView() {
        family_addMemberslayout = (RelativeLayout) findViewById(R.id.family_add_members_layout);
        family_Memberslayout = (RelativeLayout) findViewById(R.id.family_members_layout);
        family_select_chatContentlayout = (RelativeLayout) findViewById(R.id.family_select_chat_content_layout);
        family_clear_chat_contentlayout = (RelativeLayout) findViewById(R.id.family_clearn_chat_content_layout);

        RelativeLayout msgAvoidLayout = (RelativeLayout) findViewById(R.id.message_avoid);
        msgAvoidLayout.setOnClickListener(mUnDoubleClickListener);
        mAvoidSwitchView = (ImageView) msgAvoidLayout.findViewById(R.id.checkbox_img);
        // The open image means on and the down image means off. The click handler and both
        // rollback paths use this same mapping.
        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
        ((TextView) msgAvoidLayout.findViewById(R.id.preference_title)).setText(R.string.str_msg_no_disturb);

        family_addMemberslayout.setOnClickListener(mUnDoubleClickListener);
        family_Memberslayout.setOnClickListener(mUnDoubleClickListener);
        family_select_chatContentlayout.setOnClickListener(mUnDoubleClickListener);
        family_clear_chat_contentlayout.setOnClickListener(mUnDoubleClickListener);

        // The forbid panel gets the shared listener but no field; only its status text is kept.
        findViewById(R.id.family_setting_forbid_talk_panel).setOnClickListener(mUnDoubleClickListener);
        mForbidStatusText = (TextView) findViewById(R.id.family_setting_forbid_talk_status);
    }

    /**
     * Shows the "opened" string when the cached BaseClass has a nonzero is_gag, otherwise
     * "closed"; for example, is_gag 2 reads as opened and a null BaseClass reads as closed.
     */
    private void setGagStatus() {
        if (circleUserData != null) {
            BaseClass baseClass = circleUserData.getBaseClass();
            mForbidStatusText.setText((baseClass != null && baseClass.is_gag != 0) ? R.string.str_has_open : R.string.str_close);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cached BaseClass every time the screen returns to the front.
        setGagStatus();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_chat_setting);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One handler for every row registered in initView, dispatched by view id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.family_add_members_layout:
                        Intent inviteIntent = new Intent(SettingOfHostActivity.this, InviteActivity.class);
                        startActivity(inviteIntent);
                        break;
                    case R.id.family_members_layout:
                        CircleMembersActivity.go(SettingOfHostActivity.this, intentData.classID);
                        break;
                    case R.id.family_select_chat_content_layout:

                        ActivitySearchChatRecordIntentData data = new ActivitySearchChatRecordIntentData();
                        // Searches this group's records: target is classID as text and the type is
                        // FAMILY, so classID 105 becomes "105".
                        data.uid_target = "" + intentData.classID;
                        data.chat_type = ChatTypeUtils.ChatType.FAMILY;
                        SearchChatRecordActivity.go(SettingOfHostActivity.this, data);
                        break;
                    case R.id.family_clearn_chat_content_layout:
                        showClearnDialog();
                        break;
                    case R.id.family_setting_forbid_talk_panel:
                        // The forbid screen opens only when the cached identity value is at most
                        // 2. With no cached data, or a value such as 3, the tap does nothing.
                        if (circleUserData != null && circleUserData.user_identity <= 2) {
                            ChatForbidSettingActivity.chatForbid(SettingOfHostActivity.this, circleUserData.class_id);
                        }
                        break;
                    case R.id.message_avoid:
                        // Image and flag change before the request is sent; setMsgAvoid receives
                        // the new state.
                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.down : R.drawable.open);//这里先改变试图显示
                        mMessageAvoid = !mMessageAvoid;
                        setMsgAvoid(mMessageAvoid);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 免打扰设置，mode_type 1为免打扰
     */
    private void setMsgAvoid(final boolean state) {

        // Sends uid, class_id and mode_type (1 for on, 0 for off) over TCP. The change stands only
        // when the reply succeeds and its content parses to 1.
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.classID);
            object.put("mode_type", state ? 1 : 0);
            mHostInterface.startTcp(this, 20, 3, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {

                    // Request-level failure: restore the flag, redraw the switch from the restored
                    // value, and show the server text.
                    if (!result.isSuccessed()) {//返回失败
                        mMessageAvoid = !mMessageAvoid;
                        mAvoidSwitchView.setImageResource(!mMessageAvoid ? R.drawable.down : R.drawable.open);
                        showMessage(result.getContent());
                        return;
                    }
                    // Content that does not parse as an integer leaves status at 0, which takes
                    // the rollback branch below.
                    int status = 0;
                    try {
                        status = Integer.valueOf(result.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (status == 1) {//成功
                        toastSetSuccess();
                        if (circleUserData != null) {
                            // The cached mode_type is toggled (1 becomes 0, anything else becomes
                            // 1). Only that column is then written, on DB_THREAD.
                            if (circleUserData.mode_type == 1) {
                                circleUserData.mode_type = 0;
                            } else {
                                circleUserData.mode_type = 1;
                            }
                            DBUtils.DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    new CircleDataDBImpl(SettingOfHostActivity.this, BaseData.getInstance(SettingOfHostActivity.this).uid).update(circleUserData, new String[]{"mode_type"});

                                }
                            });
                        }
                    } else {//失败，客户端设置状态回退
                        // Server answered with something other than 1: undo the earlier flip so
                        // the switch matches the flag again.
                        toastSetFails();
                        mMessageAvoid = !mMessageAvoid;
                        mAvoidSwitchView.setImageResource(!mMessageAvoid ? R.drawable.down : R.drawable.open);
                    }
                }
            });
        } catch (Exception e) {
            // If building the JSON throws, no request is sent and only the stack trace is logged.
            e.printStackTrace();
        }

    }

    private void showClearnDialog() {

        // Nothing is deleted until the dialog is confirmed. The toast shows first, then this
        // user's chat info and the group's message list are removed locally.
        CommonDialog.Build(this).setMessage(getString(R.string.tips_clear_msg_record)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(R.string.tips_msg_record_clear);
                new ChatDBImpl(getApplicationContext(), BaseData.getInstance(SettingOfHostActivity.this).uid).deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(SettingOfHostActivity.this).uid);
                ChatUtils.deleteGroupMessageListForUser("" + intentData.classID);
            }
        }).showconfirm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 48 that carries data is passed to this screen's caller as
        // RESULT_OK, and this screen closes.
        if (resultCode == Activity.RESULT_OK && requestCode == 48 && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
