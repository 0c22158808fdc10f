/*
 * Lets a group's managers turn the server-side mute ("gag") of a class chat on or off. On open the
 * switch is disabled until the chatroom lookup returns. The lookup sets the switch from is_gag and
 * enables it only for users whose identity value is 2 or lower; otherwise it closes the screen
 * with the server message. Each user toggle sends TCP command 20/57 (on) or 20/58 (off). On
 * success the local state is flipped, cached in DBCacheImpl and logged as a local system notice.
 * On failure the switch is put back to the last confirmed state.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 群聊服务器屏蔽设置
 */
public class ChatForbidSettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Class whose chat is configured; it defaults to 0 when the intent carries no extra.
     */
    private int mClassId;
    private Switch mForbidSwitch;
    private View layout;
    /**
     * Last mute state the server confirmed (0 off, non-zero on). Failed toggles restore the switch
     * from it, and successful ones flip it.
     */
    private int mForbid;

    public static void chatForbid(BaseActivity activity, int classId){
        Intent intent = new Intent(activity, ChatForbidSettingActivity.class);
        intent.putExtra("IntentData", classId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activite_class_forbid_setting);
        // Read after setContentView but before the lookup below, which needs the class id.
        mClassId = getIntent().getIntExtra("IntentData", 0);
        layout = findViewById(R.id.class_setting_forbid_switch_layout);
        // Both the row and the switch stay disabled until the lookup confirms the user may change
        // the setting.
        layout.setEnabled(false);
        mForbidSwitch = findViewById(R.id.class_setting_forbid_switch);
        mForbidSwitch.setEnabled(false);

        showLoad();
        NetworkRequest.scanChatroomQrcode(this, mClassId, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String info, boolean state) {
                dismissLoad();
                if(state){
                    if(bean != null){
                        // setSwitch is used so that reflecting the server state does not fire
                        // onCheckedChanged and send a toggle request.
                        setSwitch(bean.baseClass.is_gag != 0);
                        // Only identities 2 or lower get an enabled switch, and only then is
                        // mForbid synced; other users see the state read-only.
                        if(bean.user_identity<=2){
                            layout.setEnabled(true);
                            mForbidSwitch.setEnabled(true);
                            mForbid = bean.baseClass.is_gag;
                        }else{
                            layout.setEnabled(false);
                            mForbidSwitch.setEnabled(false);
                        }
                    }else{
                        showMessage(info);
                        finish();
                    }
                }else{
                    showMessage(info);
                    finish();
                }
            }
        });
    }

    /**
     * Detaches the listener around setChecked so programmatic updates never trigger setChatForbid;
     * every code path that restores or sets the switch goes through here.
     */
    private void setSwitch(boolean isOn){
        mForbidSwitch.setOnCheckedChangeListener(null);
        mForbidSwitch.setChecked(isOn);
        mForbidSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_the_group_forbid_talk);
    }

    private void setChatForbid(final boolean open){
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", mClassId);
            showLoad();
            // Sub-command 57 turns the mute on and 58 turns it off. The request carries the
            // current user's uid and the class id.
            mHostInterface.startTcp(this, 20, open ? 57 : 58, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            // A res of 0 or below is a refusal. The switch goes back to mForbid
                            // and the server's reason is shown.
                            if (res <= 0) {
                                setSwitch(mForbid != 0);
                                showMessage(object.optString("reason"));
                            } else {
                                // The new state comes from flipping mForbid rather than from the
                                // requested value. For example, mForbid 0 plus an accepted toggle
                                // gives 1, and the "opened" notice is added.
                                if (mForbid == 0) {
                                    mForbid = 1;
                                } else {
                                    mForbid = 0;
                                }
                                // The new state is cached locally and then recorded in the chat
                                // history as a notice.
                                DBCacheImpl.setClassGagState(ChatForbidSettingActivity.this, mClassId, mForbid);
                                addCenterNoticeMessage(mForbid != 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                        setSwitch(mForbid != 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a system message for the group chat with the current user as sender and stores it
     * through ChatDBImpl for that user. The text depends on whether the mute was turned on or off.
     */
    private void addCenterNoticeMessage(boolean open){
        int textId = open ? R.string.tips_you_open_forbid : R.string.tips_you_close_forbid;
        ChatMsgInfo message = new ChatMsgInfo();
        message.getterName = String.valueOf(BaseData.getInstance(this).uid);
        message.groupName = String.valueOf(mClassId);
        message.bSelf = true;
        message.status = 2;
        message.messageType = 0;
        message.content = getString(textId);
        // The current time in milliseconds is used as the message id.
        message.messageId = System.currentTimeMillis();
        message.isSystem = 1;
        List<ChatMsgInfo> list = new ArrayList<ChatMsgInfo>();
        if (ChatUtils.getMessageGroupListForUser(this, message.groupName) == null) {
            ChatUtils.getMessageGroupListForUser(this, message.groupName);
        } else {
            list = ChatUtils.getMessageGroupListForUser(this, message.groupName);
        }
        list.add(message);
        ChatDBImpl chatDBImpl = new ChatDBImpl(this, BaseData.getInstance(this).uid);
        chatDBImpl.insert(message);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user toggles reach here, because setSwitch detaches this listener during
        // programmatic changes.
        setChatForbid(isChecked);
    }
}
