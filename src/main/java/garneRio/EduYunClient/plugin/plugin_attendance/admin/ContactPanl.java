/*
 * Wraps a three-item bottom dialog for reaching the account linked to an attendance member: start
 * a chat with gen_uid, or send an SMS to or dial gen_tel. show stores the member and sets the
 * dialog title from its name, and OnClick reads that stored member, so show must run before any
 * item is picked. One panel and one dialog are reused across members.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.app.Activity;
import android.content.Intent;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttTypeMemberBean;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.util.TelUtils;

public class ContactPanl implements OperateDialog.OnOperateListener {
    private Activity mActivity;
    private OperateDialog mDialog;

    ContactPanl(Activity activity) {
        mActivity = activity;
        // The option order (chat, SMS, call) must match the switch positions 0, 1 and 2 in
        // OnClick.
        mDialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(mActivity, new String[]{mActivity.getString(R.string.initiation_session)
                , mActivity.getString(R.string.sending_sms), mActivity.getString(R.string.call_up)});
        mDialog.setOnClickListener(this);
    }

    /**
     * The member from the latest show call. OnClick acts on it.
     */
    private AttTypeMemberBean memberBean;

    @Override
    public void OnClick(int position) {
        switch (position) {
            case 0:
                ActivityChatIntentDataForSingle chatIntentData = new ActivityChatIntentDataForSingle();
                chatIntentData.uid_target = memberBean.gen_uid;
                Intent intent = new Intent(mActivity, ChatActivity.class);
                intent.putExtra("IntentData", chatIntentData);
                mActivity.startActivity(intent);
                break;
            case 1:
                // A gen_tel of 0 shows a hint instead of starting the SMS or the call. Case 2 uses
                // the same check.
                if (memberBean.gen_tel == 0) {
                    EduYunClientApp.getInstance(mActivity).showMessage(R.string.tips_no_parent_tel);
                } else {
                    TelUtils.startSendto(mActivity, memberBean.gen_tel);
                }
                break;
            case 2:
                if (memberBean.gen_tel == 0) {
                    EduYunClientApp.getInstance(mActivity).showMessage(R.string.tips_no_parent_tel);
                } else {
                    TelUtils.startDial(mActivity, memberBean.gen_tel);
                }
                break;
        }
    }

    public void show(AttTypeMemberBean bean) {
        this.memberBean = bean;
        mDialog.setTitle(mActivity.getString(R.string.some_one_parent, memberBean.real_name));
        mDialog.show(mActivity);
    }
}
