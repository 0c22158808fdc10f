/*
 * Settings screen for a one-to-one chat with the user whose id arrives in the intent. It offers
 * four actions: searching the chat history, toggling do-not-disturb, clearing the local history
 * and reporting the user. The do-not-disturb state comes from the cached relation record. A toggle
 * first flips the icon and flag, then sends TCP command 20/43, and rolls both back if the server
 * does not confirm. Confirmed changes are written back to the relation table on the database
 * thread. The screen is started for a result with request code 48 and passes an OK result from a
 * child started with that code back to its caller.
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

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.HostInterfaceImpl;

/**
 * 私聊 聊天信息设置
 *
 */
public class ChatSettingActivity extends BaseTitleActivity {

    /**
     * Uid of the other chat participant. Every action on this screen works against this id.
     */
    private long mTargetID;
    /**
     * Cached relation for the target. It may be null, in which case the switch starts off and
     * confirmed changes are not stored locally.
     */
    private RelationData mContactEntity;
    private ImageView mAvoidSwitchView;
    /**
     * True when the cached mode_type is 0. It is flipped before the request and flipped back if
     * the request fails.
     */
    private boolean mMessageAvoid;

    public static void go(Activity activity, Serializable data) {
        Intent intent = new Intent(activity, ChatSettingActivity.class);
        intent.putExtra("IntentData", data);
        // Request code 48 is the same code onActivityResult checks before passing a child's result
        // on.
        activity.startActivityForResult(intent, 48);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_chat_setting);
        initView();
    }

    public void getIntentData(){
        ActivityChatSettingIntentData bean = (ActivityChatSettingIntentData) getIntent().getSerializableExtra("IntentData");
        mTargetID = bean.uid_target;
        mContactEntity = DBCacheImpl.getRelationData(mTargetID);
        if(mContactEntity != null){
            // The cached mode_type 0 is shown as do-not-disturb on; any other value is shown as
            // off.
            mMessageAvoid = mContactEntity.mode_type == 0;
        }
    }

    private void initView(){
        findViewById(R.id.setting_search_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_broom_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_report_layout).setOnClickListener(mUnDoubleClickListener);
        RelativeLayout messageAvoid = findViewById(R.id.message_avoid);//消息免打扰
        messageAvoid.setOnClickListener(mUnDoubleClickListener);
        mAvoidSwitchView = messageAvoid.findViewById(R.id.checkbox_img);
        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
        ((TextView)messageAvoid.findViewById(R.id.preference_title)).setText(R.string.str_msg_no_disturb);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.str_chat_setting));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.setting_search_layout:{//搜索记录
                        ActivitySearchChatRecordIntentData data = new ActivitySearchChatRecordIntentData();
                        // The search screen takes the target as a string and is told this is a
                        // single (private) chat.
                        data.uid_target = String.valueOf(mTargetID);
                        data.chat_type = ChatTypeUtils.ChatType.SINGLE;
                        SearchChatRecordActivity.go(ChatSettingActivity.this, data);
                    }
                        break;
                    case R.id.message_avoid:
                        // The icon and flag change optimistically before the request. The failure
                        // branches in setAvoidDisturb undo both.
                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.down : R.drawable.open);
                        mMessageAvoid = !mMessageAvoid;
                        setAvoidDisturb(mMessageAvoid);
                        break;
                    case R.id.setting_broom_layout:
                        showDeleteDialog();
                        break;
                    case R.id.setting_report_layout: {
                        HostInterfaceImpl hostInterface = HostImpl.getHostInterface(ChatSettingActivity.this);
                        hostInterface.goReportActivity(ChatSettingActivity.this, mTargetID);
                    }
                        break;
                }
            }
        };
    }

    private void setAvoidDisturb(final boolean open){
        try {
            JSONObject object = new JSONObject();
            object.put("uid_from", BaseData.getInstance(this).uid);
            object.put("uid_to", mTargetID);
            object.put("mode_type", open ? 1 : 0);
            // Command 20/43 carries both uids and mode_type 1 when the switch is now on, 0 when
            // off. The reply arrives off the UI thread, so all view work below is posted with
            // runOnUiThread.
            HostImpl.getHostInterface(getApplicationContext()).startTcp(20, 43, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult tcpResult) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A successful reply that carries another command pair leaves the
                            // switch as it was already flipped.
                            if (!tcpResult.isSuccessed()
                                    || (tcpResult.getMaincommond() == 20 && tcpResult.getSubcommond() == 43)) {
                                if (tcpResult.isSuccessed()) {
                                    int res = 0;
                                    try {
                                        // The reply body must be a plain integer. Anything else
                                        // leaves res at 0 and is handled as a failure.
                                        res = Integer.valueOf(tcpResult.getContent());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Only a reply of exactly 1 counts as a confirmed change;
                                    // every other value reverts the switch.
                                    if (res == 1) {//变更成功
                                        if (mContactEntity != null) {
                                            // The cached mode_type is toggled between 0 and 1
                                            // rather than set from the requested value.
                                            if (mContactEntity.mode_type == 1) {
                                                mContactEntity.mode_type = 0;
                                            } else {
                                                mContactEntity.mode_type = 1;
                                            }
                                            // The write runs on the shared database thread and
                                            // updates only the mode_type column of the relation
                                            // row with this uid.
                                            DBUtils.DB_THREAD.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RelationData update = new RelationData();
                                                    update.uid = mContactEntity.uid;
                                                    update.mode_type = mContactEntity.mode_type;
                                                    new RelationDBImpl(ChatSettingActivity.this, BaseData.getInstance(ChatSettingActivity.this).uid).update(update, new String[]{"mode_type"});
                                                }
                                            });
                                        }
                                        showMessage(open ? R.string.tips_msg_no_disturb_open : R.string.tips_msg_no_disturb_close);
                                    } else {
                                        // Flipping mMessageAvoid back and redrawing from it
                                        // returns the icon to its state before the tap.
                                        toastSetFails();
                                        mMessageAvoid = !mMessageAvoid;
                                        mAvoidSwitchView.setImageResource(!mMessageAvoid ? R.drawable.down : R.drawable.open);
                                    }
                                } else {
                                    toastSetFails();
                                    mMessageAvoid = !mMessageAvoid;
                                    mAvoidSwitchView.setImageResource(!mMessageAvoid ? R.drawable.down : R.drawable.open);
                                }
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDeleteDialog(){
        CommonDialog.Build(this).setMessage(getString(R.string.tips_clear_msg_record)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatDBImpl chatDBimp = new ChatDBImpl(ChatSettingActivity.this, BaseData.getInstance(ChatSettingActivity.this).uid);
                // Only runs after the user confirms. It deletes the stored messages between the
                // target and the current user, then the in-memory message list for the target. No
                // server call is made.
                chatDBimp.deleteInfo(String.valueOf(mTargetID), "" + BaseData.getInstance(ChatSettingActivity.this).uid);
                ChatUtils.deleteMessageListForUser(String.valueOf(mTargetID));
                showMessage(R.string.tips_msg_record_clear);
            }
        }).showconfirm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from a request-code-48 child that carries data is passed on. The
        // screen then closes so that the result reaches the activity that opened this one.
        if(resultCode == RESULT_OK && requestCode == 48 && data != null){
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
