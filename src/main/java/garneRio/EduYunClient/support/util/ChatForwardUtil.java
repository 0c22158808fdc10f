/*
 * Forwards a picture, video or text to a chat in two steps. forwardMessage packs the content into
 * intent data and opens the contacts screen. sendForwardMessage receives that data with the chosen
 * target and builds a ChatMsgInfo with status 1. It then sends the message on a background thread,
 * uploading the local file first when there is no address yet. The message is recorded through
 * ChatUtils.addSentMessage in every case, with status 2 when sent and 3 when not.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ttd.chatdemo.MyExtensionElement;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.io.File;
import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * Forwards a picture (messageType 1), a video (4) or a text (0) to a chat: forwardMessage lets the
 * user pick the chat in the contacts screen, which then calls sendForwardMessage.
 */
public class ChatForwardUtil {
    private static final String OSS_DIRECTORY = "ChatResources/";

    /**
     * Opens the contacts screen to pick the chat. url is the media's address (may be empty when
     * only the local file is known), localPath its file on the phone (may be empty).
     */
    public static void forwardMessage(Activity activity, String url, String localPath, int messageType) {
        ActivityChatIntentDataForForward data = new ActivityChatIntentDataForForward();
        data.messageType = messageType;
        data.content = url;
        data.lacalPath = localPath;
        data.activity = activity.getClass();
        Intent intent = new Intent(activity, ContactsActivity.class);
        intent.putExtra("IntentData", data);
        activity.startActivity(intent);
    }

    /**
     * Sends the forwarded content to the one-to-one chat with targetId, or to the group targetId,
     * in the background; a local file not yet uploaded is uploaded first.
     */
    public static void sendForwardMessage(Context context, final ActivityChatIntentDataForForward data, final String targetId, final boolean isGroup) {
        // Without data or a target nothing is built or recorded.
        if (data == null || TextUtils.isEmpty(targetId))
            return;
        final Context app = context.getApplicationContext();
        final ChatMsgInfo msg = new ChatMsgInfo();
        msg.messageId = ChatUtils.newMessageId();
        // The new message id is also used as the send time, which Date reads as milliseconds.
        msg.sendTimeLong = msg.messageId;
        msg.sendTime = new Date(msg.sendTimeLong);
        msg.getterName = String.valueOf(BaseData.getInstance(context).uid);
        msg.senderName = targetId;
        if (isGroup)
            msg.groupName = targetId;
        msg.bSelf = true;
        msg.status = 1;
        msg.messageType = data.messageType;
        msg.file_local = data.lacalPath;
        // The connection is looked up on the calling thread. A null one makes the send skip later,
        // and the message is recorded as failed.
        final XMPPConnection conn = ChatUtils.getXMPPConnection(context, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = data.content;
                // Upload happens only for media with no address and an existing local file. For a
                // picture with url "" and a file on the phone, the upload's result becomes the
                // url.
                if (data.messageType != 0 && TextUtils.isEmpty(url) && !TextUtils.isEmpty(data.lacalPath)
                        && new File(data.lacalPath).exists()) {
                    url = OSSUtil.getInstance(app).upload(OSS_DIRECTORY, OSSUtil.getOSSFileName(data.lacalPath), data.lacalPath);
                }
                // A text sends its own content; media sends the url. An empty url skips sending
                // below.
                msg.content = data.messageType == 0 ? data.content : url;
                boolean sent = false;
                // An unauthenticated connection or empty content leaves sent false, so the message
                // ends with status 3.
                if (conn != null && conn.isAuthenticated() && !TextUtils.isEmpty(msg.content)) {
                    // Group targets go to the conference service of the chat host; single targets
                    // go to the host itself.
                    String to = isGroup ? targetId + "@conference." + ChatUtils.getXMPPHost() : targetId + "@" + ChatUtils.getXMPPHost();
                    Message message = new Message(to, isGroup ? Message.Type.groupchat : Message.Type.chat);
                    message.setFrom(conn.getUser());
                    // Every message carries its type in the cg_cmd_msg_type extension, whatever
                    // its body.
                    message.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(data.messageType)));
                    switch (data.messageType) {
                        case 1:
                            message.setBody("image");
                            message.addExtension(new MyExtensionElement("attachment", url));
                            break;
                        case 4:
                            // A video's body is a fixed string resource; the video address and its
                            // first-frame preview go in extensions.
                            message.setBody(app.getString(R.string.tips_version_not_support));
                            message.addExtension(new MyExtensionElement("attachment", url));
                            msg.preview = OSSUtil.getVideoFirstFrameUrl(url);
                            message.addExtension(new MyExtensionElement("preview", msg.preview));
                            break;
                        default:
                            message.setBody(msg.content);
                            break;
                    }
                    try {
                        conn.sendPacket(message);
                        // packetId is set only after sendPacket returns without throwing.
                        msg.packetId = message.getPacketID();
                        sent = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                msg.status = sent ? 2 : 3;
                msg.msg_unread = 0;
                // The message is stored whether or not it was sent, so the chat shows a failed
                // forward too.
                ChatUtils.addSentMessage(app, msg);
            }
        }, "chat-forward").start();
    }
}
