package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ttd.chatdemo.MyExtensionElement;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.xmpp.XmppIMUtils;

/**
 * The chat connection and the message lists. The account signs in to the XMPP server as its uid;
 * the server's address comes from the settings xmpp.host (default: server.ip), xmpp.port (5222)
 * and xmpp.domain (the service name, default "localhost"). Each message received is stored, added
 * to its conversation's list and handed to ReceiveMessageUtil; handlers given to getXMPPConnection
 * hear of a finished sign-in as a message with what CONNECT_STATE and arg1 LOGIN_SUCCESS.
 */
public class ChatUtils {
    public static final int CONNECT_STATE = 983044;
    public static final int LOGIN_SUCCESS = 6;
    /** The password that every account signs in to the chat server with. */
    private static final String XMPP_PASSWORD = "123456";
    private static final String RESOURCE = "android";
    /** The names of the extensions that messages carry (see MyExtensionElement). */
    private static final String[] EXTENSIONS = {"cg_cmd_msg_type", "attachment", "preview", "tempchat", "identity",
            "user", "isShare", "cg_cmd_web_share_id", "cg_cmd_web_share_title", "cg_cmd_web_share_img", "ext"};

    private static XMPPTCPConnection connection;
    private static long connectionUid;
    private static boolean connecting;
    private static Context appContext;
    private static final List<Handler> HANDLERS = new ArrayList<>();

    private static final Map<String, List<ChatMsgInfo>> SINGLE_LISTS = new HashMap<>();
    private static final Map<String, List<ChatMsgInfo>> GROUP_LISTS = new HashMap<>();
    private static String targetId;
    private static boolean chatForeground;
    private static long lastMessageId;

    /** The chat server's service name, the domain part of every chat address. */
    public static String getXMPPHost() {
        return EduYunClientApp.getSetting("xmpp.domain", "localhost");
    }

    /** Signs in to the chat server in the background, when not signed in yet. */
    public static void initXMPPConnection(Context context) {
        getXMPPConnection(context, null);
    }

    /**
     * The account's chat connection, made when there is none; while it is not signed in, a sign-in
     * is started in the background. handler (may be null) hears of the sign-in.
     */
    public static synchronized XMPPConnection getXMPPConnection(Context context, Handler handler) {
        appContext = context.getApplicationContext();
        if (handler != null && !HANDLERS.contains(handler))
            HANDLERS.add(handler);
        long uid = BaseData.getInstance(context).uid;
        if (uid == 0)
            return connection;
        if (connection == null || connectionUid != uid) {
            if (connection != null) {
                final XMPPTCPConnection old = connection;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            old.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            for (String name : EXTENSIONS)
                ProviderManager.addExtensionProvider(name, MyExtensionElement.NAMESPACE, new MyExtensionElement.Provider());
            String host = EduYunClientApp.getSetting("xmpp.host", EduYunClientApp.getSetting("server.ip", "127.0.0.1"));
            int port;
            try {
                port = Integer.parseInt(EduYunClientApp.getSetting("xmpp.port", "5222"));
            } catch (NumberFormatException e) {
                port = 5222;
            }
            ConnectionConfiguration config = new ConnectionConfiguration(host, port, getXMPPHost());
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setReconnectionAllowed(true);
            connection = new XMPPTCPConnection(config);
            connectionUid = uid;
            connection.addPacketListener(new MessageListener(uid), new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
        }
        if (!connection.isAuthenticated() && !connecting)
            login(connection, uid);
        return connection;
    }

    private static void login(final XMPPTCPConnection conn, final long uid) {
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!conn.isConnected())
                        conn.connect();
                    if (!conn.isAuthenticated())
                        conn.login(String.valueOf(uid), XMPP_PASSWORD, RESOURCE);
                    conn.sendPacket(new Presence(Presence.Type.available));
                    List<Handler> copy;
                    synchronized (ChatUtils.class) {
                        copy = new ArrayList<>(HANDLERS);
                    }
                    for (Handler h : copy) {
                        Message msg = h.obtainMessage(CONNECT_STATE);
                        msg.arg1 = LOGIN_SUCCESS;
                        h.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (ChatUtils.class) {
                        connecting = false;
                    }
                }
            }
        }, "xmpp-login").start();
    }

    /** The conversation the chat screen shows, and whether it is in front. */
    public static void setTargetId(String id) {
        targetId = id;
    }

    public static void setChatForeground(boolean foreground) {
        chatForeground = foreground;
    }

    /**
     * The messages of the one-to-one chat with id: the list in memory, else the stored one (then
     * kept in memory); null when there are none.
     */
    public static List<ChatMsgInfo> getMessageListForUser(Context context, String id) {
        return getList(context, id, false);
    }

    /**
     * The messages of the group chat with id, as getMessageListForUser; a group with none yet gets an
     * empty list, kept in memory, that its messages are added to (its callers register no list).
     */
    public static List<ChatMsgInfo> getMessageGroupListForUser(Context context, String id) {
        return getList(context, id, true);
    }

    private static List<ChatMsgInfo> getList(Context context, String id, boolean group) {
        if (id == null)
            return null;
        Map<String, List<ChatMsgInfo>> lists = group ? GROUP_LISTS : SINGLE_LISTS;
        synchronized (lists) {
            List<ChatMsgInfo> list = lists.get(id);
            if (list != null)
                return list;
        }
        String uid = String.valueOf(BaseData.getInstance(context).uid);
        ChatDBImpl db = new ChatDBImpl(context, BaseData.getInstance(context).uid);
        List<ChatMsgInfo> stored = group ? db.getGroupMessages(id, uid) : db.getSingleMessages(id, uid);
        if (stored.isEmpty() && !group)
            return null;
        synchronized (lists) {
            lists.put(id, stored);
        }
        return stored;
    }

    public static void setMessageListForUser(String id, List<ChatMsgInfo> list) {
        synchronized (SINGLE_LISTS) {
            SINGLE_LISTS.put(id, list);
        }
    }

    /** Forgets the one-to-one chat with id (its stored messages are deleted by ChatDBImpl). */
    public static void deleteMessageListForUser(String id) {
        synchronized (SINGLE_LISTS) {
            SINGLE_LISTS.remove(id);
        }
        MessageUtil.setUnread(id, 0);
    }

    public static void deleteGroupMessageListForUser(String id) {
        synchronized (GROUP_LISTS) {
            GROUP_LISTS.remove(id);
        }
        MessageUtil.setUnread(MessageUtil.groupKey(id), 0);
    }

    /**
     * Keeps a message this account sent outside the chat screen: stores it, adds it to its
     * conversation's list in memory and tells the registered screens.
     */
    public static void addSentMessage(final Context context, final ChatMsgInfo msg) {
        boolean group = !TextUtils.isEmpty(msg.groupName);
        Map<String, List<ChatMsgInfo>> lists = group ? GROUP_LISTS : SINGLE_LISTS;
        synchronized (lists) {
            List<ChatMsgInfo> list = lists.get(group ? msg.groupName : msg.senderName);
            if (list != null)
                list.add(msg);
        }
        final long uid = BaseData.getInstance(context).uid;
        final Context app = context.getApplicationContext();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new ChatDBImpl(app, uid).insert(msg);
            }
        });
        ReceiveMessageUtil.notifyReceive(msg, true, false);
    }

    /** A new id for a message made now. */
    public static long newMessageId() {
        return nextMessageId();
    }

    /** Forgets every list in memory and the unread counts, as on sign-out. */
    public static void clearOccasionMessage() {
        synchronized (SINGLE_LISTS) {
            SINGLE_LISTS.clear();
        }
        synchronized (GROUP_LISTS) {
            GROUP_LISTS.clear();
        }
        targetId = null;
        chatForeground = false;
        if (DBCache.unreadCount != null)
            DBCache.unreadCount.clear();
        DBCacheChange.dataChange(12);
    }

    private static synchronized long nextMessageId() {
        long id = System.currentTimeMillis();
        if (id <= lastMessageId)
            id = lastMessageId + 1;
        lastMessageId = id;
        return id;
    }

    private static String localPart(String jid) {
        if (jid == null)
            return "";
        int at = jid.indexOf('@');
        return at >= 0 ? jid.substring(0, at) : jid;
    }

    private static String resourcePart(String jid) {
        if (jid == null)
            return "";
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(slash + 1) : "";
    }

    /**
     * Turns each chat message into a ChatMsgInfo, stores it and hands it on.
     */
    private static class MessageListener implements PacketListener {
        private final long uid;

        MessageListener(long uid) {
            this.uid = uid;
        }

        @Override
        public void processPacket(Packet packet) {
            org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
            org.jivesoftware.smack.packet.Message.Type type = message.getType();
            boolean group = type == org.jivesoftware.smack.packet.Message.Type.groupchat;
            if (!group && type != org.jivesoftware.smack.packet.Message.Type.chat && type != org.jivesoftware.smack.packet.Message.Type.normal)
                return;
            if (message.getBody() == null)
                return;
            ChatMsgInfo msg = new ChatMsgInfo();
            if (group) {
                msg.groupName = localPart(message.getFrom());
                msg.senderName = resourcePart(message.getFrom());
                if (msg.senderName.equals(String.valueOf(uid)))
                    return;
            } else {
                msg.senderName = localPart(message.getFrom());
            }
            msg.getterName = String.valueOf(uid);
            msg.packetId = message.getPacketID();
            msg.bSelf = false;
            msg.status = 2;
            msg.messageId = nextMessageId();
            msg.sendTimeLong = msg.messageId;
            msg.sendTime = new java.util.Date(msg.sendTimeLong);
            String msgType = MyExtensionElement.getContent(message.getExtensions(), "cg_cmd_msg_type");
            try {
                msg.messageType = TextUtils.isEmpty(msgType) ? 0 : Integer.parseInt(msgType.trim());
            } catch (NumberFormatException e) {
                msg.messageType = 0;
            }
            String attachment = MyExtensionElement.getContent(message.getExtensions(), "attachment");
            switch (msg.messageType) {
                case 1:
                    msg.content = attachment;
                    break;
                case 2:
                    msg.content = attachment;
                    String body = message.getBody();
                    msg.audioLength = body.startsWith("audio:") ? body.substring(6) : "0";
                    break;
                case 3:
                    msg.content = message.getBody();
                    msg.shareId = MyExtensionElement.getContent(message.getExtensions(), "isShare");
                    msg.shareImg = attachment;
                    msg.shareTitle = message.getSubject();
                    break;
                case 4:
                    msg.content = attachment;
                    msg.preview = MyExtensionElement.getContent(message.getExtensions(), "preview");
                    break;
                case 9:
                    msg.content = message.getBody();
                    msg.shareId = MyExtensionElement.getContent(message.getExtensions(), "cg_cmd_web_share_id");
                    msg.shareTitle = MyExtensionElement.getContent(message.getExtensions(), "cg_cmd_web_share_title");
                    msg.shareImg = MyExtensionElement.getContent(message.getExtensions(), "cg_cmd_web_share_img");
                    break;
                case 11:
                    msg.content = message.getBody();
                    Context context = appContext;
                    if (context != null) {
                        Object im = EduYunClientApp.getInstance(context).getAppCache(XmppIMUtils.class);
                        if (im instanceof XmppIMUtils)
                            ((XmppIMUtils) im).handleMsg(msg, message);
                    }
                    return;
                default:
                    msg.content = message.getBody();
                    break;
            }
            boolean stranger = "1".equals(MyExtensionElement.getContent(message.getExtensions(), "tempchat"));
            String conversation = group ? msg.groupName : msg.senderName;
            boolean showing = chatForeground && conversation.equals(targetId);
            msg.msg_unread = showing ? 0 : 1;
            Map<String, List<ChatMsgInfo>> lists = group ? GROUP_LISTS : SINGLE_LISTS;
            synchronized (lists) {
                List<ChatMsgInfo> list = lists.get(conversation);
                if (list != null)
                    list.add(msg);
            }
            if (!showing) {
                String key = group ? MessageUtil.groupKey(conversation) : conversation;
                Integer count = DBCache.unreadCount == null ? null : DBCache.unreadCount.get(key);
                MessageUtil.setUnread(key, count == null ? 1 : count + 1);
            }
            final Context context = appContext;
            if (context != null) {
                final ChatMsgInfo stored = msg;
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        new ChatDBImpl(context, uid).insert(stored);
                    }
                });
            }
            ReceiveMessageUtil.notifyReceive(msg, false, stranger);
        }
    }
}
