/*
 * Sends a video message in two steps: uploadvideo reports the start to upload listeners, uploads
 * the local file on a new thread, then posts back to the main looper, where send builds and sends
 * the XMPP message and the listeners hear the end. The outcome reaches
 * SendMessageUtil.notifyStateChange either way, so a failed upload and a failed send end in the
 * same state 3. The listener list is static and shared by every caller, so screens should remove
 * themselves when they go away.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ttd.chatdemo.MyExtensionElement;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.StrangerChatUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.xmpp.XmppUtils;

/**
 * Sends a chat video without blocking: the video and its first frame go up to OSS on a worker
 * thread, then the message goes out over XMPP like a picture (type 4, the video's address in the
 * "attachment" extension, the frame's in "preview"). The send state is reported as for every
 * message (2 sent, 3 failed); upload listeners hear when an upload starts and ends, so the list
 * can show it.
 */
public class Chat_Upload_nonblocking {

    public interface UploadListener {
        void onUploadState(ChatMsgInfo msg, boolean finished);
    }

    /**
     * Guarded by its own monitor, because listeners are added from the UI while notifications can
     * come from any thread.
     */
    private static final List<UploadListener> LISTENERS = new ArrayList<>();

    /**
     * A null or already registered listener is ignored, so registering twice still yields one
     * callback per event.
     */
    public static void addUploadListener(UploadListener listener) {
        synchronized (LISTENERS) {
            if (listener != null && !LISTENERS.contains(listener)) {
                LISTENERS.add(listener);
            }
        }
    }

    public static void removeUploadListener(UploadListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    /**
     * Snapshots the list under the lock and calls the listeners outside it, so a listener may
     * remove itself inside its callback without a ConcurrentModificationException and without
     * holding the lock.
     */
    private static void notifyListeners(ChatMsgInfo msg, boolean finished) {
        List<UploadListener> copy;
        synchronized (LISTENERS) {
            copy = new ArrayList<>(LISTENERS);
        }
        for (UploadListener listener : copy) {
            listener.onUploadState(msg, finished);
        }
    }

    public static void uploadvideo(final Context context, final ChatMsgInfo chatmsg, final boolean isStranger) {
        // The application context is kept because the upload can outlive the screen that started
        // it.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the caller's thread, before the worker starts, so the list can mark the message
        // as uploading at once.
        notifyListeners(chatmsg, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    // Any exception leaves url null, which send turns into state 3 instead of
                    // letting the worker thread die.
                    url = OSSUtil.getInstance(appContext).uploadvideo(chatmsg.file_local);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String videoUrl = url;
                // Both sending and the end notification run on the main looper, in that order, so
                // listeners see the final send state already set on chatmsg.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        send(appContext, chatmsg, videoUrl, isStranger);
                        notifyListeners(chatmsg, true);
                    }
                });
            }
        }).start();
    }

    private static void send(Context context, ChatMsgInfo chatmsg, String videoUrl, boolean isStranger) {
        XMPPConnection conn = ChatUtils.getXMPPConnection(context, new Handler());
        // An empty address (upload failed) or no connection ends here with state 3; no packet is
        // built and packetId stays unchanged.
        if (TextUtils.isEmpty(videoUrl) || conn == null) {
            SendMessageUtil.notifyStateChange(3, chatmsg);
            return;
        }
        // A non-empty groupName makes it a room message; otherwise senderName is the peer, e.g.
        // "123" gives "123@" plus the XMPP host.
        boolean isGroup = !TextUtils.isEmpty(chatmsg.groupName);
        String target = isGroup ? chatmsg.groupName + "@conference." + ChatUtils.getXMPPHost()
                : chatmsg.senderName + "@" + ChatUtils.getXMPPHost();
        Message message = new Message(target, isGroup ? Message.Type.groupchat : Message.Type.chat);
        // Stranger marks apply only to one-to-one chats; the teacher identity depends on
        // senderName being a numeric id, as parseLong needs.
        if (!isGroup && isStranger) {
            message.addExtension(new MyExtensionElement("tempchat", "1"));
            message.addExtension(XmppUtils.createUserExtensionElement(context));
            if (StrangerChatUtil.isNoForbidUser(Long.parseLong(chatmsg.senderName))) {
                message.addExtension(new MyExtensionElement("identity", "teacher"));
            }
        }
        message.setFrom(conn.getUser());
        // Older clients show the body, which says the message type is not supported.
        message.setBody(chatmsg.content);
        // Type 4 plus the attachment and preview extensions are what receivers read; the body is
        // only the fallback text.
        message.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(4)));
        message.addExtension(new MyExtensionElement("attachment", videoUrl));
        // The preview address is derived from the uploaded video's address, so no separate frame
        // upload is awaited here.
        String preview = OSSUtil.getVideoFirstFrameUrl(videoUrl);
        message.addExtension(new MyExtensionElement("preview", preview));
        try {
            conn.sendPacket(message);
            chatmsg.packetId = message.getPacketID();
            // content becomes the remote address only after a successful send; on failure it keeps
            // its old value.
            chatmsg.content = videoUrl;
            SendMessageUtil.notifyStateChange(2, chatmsg);
        } catch (SmackException.NotConnectedException e) {
            // The packet id is still recorded on failure, so the stored message can be matched to
            // this attempt.
            chatmsg.packetId = message.getPacketID();
            SendMessageUtil.notifyStateChange(3, chatmsg);
            e.printStackTrace();
        }
    }
}
