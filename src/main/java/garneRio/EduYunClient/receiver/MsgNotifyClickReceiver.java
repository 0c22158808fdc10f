/*
 * Turns a clicked message-notification broadcast into the matching screen. The action string picks
 * coach, validation or chat. For chat, the serialized chat_type extra decides how the target is
 * handed over. Screens are started from the activity passed to the constructor, not from the
 * broadcast's context.
 */
package garneRio.EduYunClient.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.OnLineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ValidateCoreActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;

/*跳转到聊天Activity（点击消息通知）*/
public class MsgNotifyClickReceiver extends BroadcastReceiver {
	/**
	 * Action strings matched in onReceive; a broadcast with any other action starts nothing.
	 */
	public static final String NOTIFY_CHAT_INTENT_FLAGS="EduYunClient.XMPPMessage.Chat";
	public static final String NOTIFY_VALIDATE_INTENT_FLAGS="EduYunClient.XMPPMessage.Validate";
	public static final String NOTIFY_COACH_INTENT_FLAGS="EduYunClient.XMPPMessage.Coach";
	private Activity activity;
	public MsgNotifyClickReceiver(Activity activity){
		this.activity=activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		// A broadcast with no action is dropped before any extra is read.
		if (TextUtils.isEmpty(action)){
			return;
		}
		String targetId=intent.getStringExtra("targetId");
		ChatTypeUtils.ChatType chat_type=(ChatTypeUtils.ChatType) intent.getSerializableExtra("chat_type");
		String class_name=intent.getStringExtra("class_name");
		Intent screenIntent;
		switch (action){
			case NOTIFY_COACH_INTENT_FLAGS:
				screenIntent=new Intent(activity,OnLineCoachActivity.class);
				// If the host already tracks an OnLineCoachActivity, the flags bring that instance
				// forward instead of stacking a second copy; otherwise a new one starts with no
				// extra flags.
				for (Activity running : HostImpl.getHostInterface(context).getActivities()) {
					if (running instanceof OnLineCoachActivity){
						screenIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						screenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						break;
					}
				}
				activity.startActivity(screenIntent);
				break;
			case NOTIFY_VALIDATE_INTENT_FLAGS:
				screenIntent=new Intent(activity,ValidateCoreActivity.class);
				for (Activity running : HostImpl.getHostInterface(context).getActivities()) {
					if (running instanceof ValidateCoreActivity){
						screenIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						screenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						break;
					}
				}
				activity.startActivity(screenIntent);
				break;
			case NOTIFY_CHAT_INTENT_FLAGS:
				screenIntent=new Intent(activity,ChatActivity.class);
				// A missing chat_type is shown to the user as a dissolved class or group tip, and
				// no screen opens.
				if (chat_type==null){
					HostImpl.getHostInterface(activity).showMessage(R.string.tips_class_or_group_has_dissolution);
					return;
				}
				switch (chat_type){
					case SINGLE:
						ActivityChatIntentDataForSingle intentDataForSingle=new ActivityChatIntentDataForSingle();
						// Single chats need targetId to be a decimal long; Long.parseLong throws
						// NumberFormatException for null or non-numeric text.
						intentDataForSingle.uid_target= Long.parseLong(targetId);
						screenIntent.putExtra("IntentData",intentDataForSingle);
						break;
					// Class, family and group chats forward targetId, class_name and the chat type
					// as plain extras instead of the IntentData object used for single chats.
					case CLASS:
						screenIntent.putExtra("targetId",targetId);
						screenIntent.putExtra("chat_type",ChatTypeUtils.ChatType.CLASS);
						screenIntent.putExtra("class_name",class_name);
						break;
					case FAMILY:
						screenIntent.putExtra("targetId",targetId);
						screenIntent.putExtra("chat_type",ChatTypeUtils.ChatType.FAMILY);
						screenIntent.putExtra("class_name",class_name);
						break;
					case GROUP:
						screenIntent.putExtra("targetId",targetId);
						screenIntent.putExtra("chat_type",ChatTypeUtils.ChatType.GROUP);
						screenIntent.putExtra("class_name",class_name);
						break;
				}
				activity.startActivity(screenIntent);
				break;
		}
	}
}
