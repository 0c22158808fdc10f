package garneRio.EduYunClient.plugin.plugin_chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ttd.chatdemo.MyExtensionElement;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.receiver.MsgNotifyClickReceiver;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * One-to-one chat over the chat server (prosody on 127.0.0.1:5222, started by stubs/xmpp/start.sh):
 * teacher 10001 uses the app, teacher 10002 a plain XMPP connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private StubServer server;
    private XMPPTCPConnection other;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        if (other != null)
            other.disconnect();
    }

    /** Signs in to the chat server as uid, as the app does; fails when no chat server runs. */
    private static XMPPTCPConnection signIn(String uid) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        connection.login(uid, "123456", "test");
        return connection;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown())
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aMessageFromAnotherUserIsListedAndTheChatScreenAnswersIt() throws Exception {
        other = signIn("10002");
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        other.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                if (((Message) packet).getBody() != null)
                    received.add((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        // the home screen signs the account in to the chat server in the background
        for (int i = 0; i < 100 && !ChatUtils.getXMPPConnection(home, null).isAuthenticated(); i++)
            idle();
        assertTrue(ChatUtils.getXMPPConnection(home, null).isAuthenticated());

        Message hello = new Message("10001@localhost", Message.Type.chat);
        hello.setBody("明天开家长会");
        hello.addExtension(new MyExtensionElement("cg_cmd_msg_type", "0"));
        other.sendPacket(hello);
        List<ChatMsgInfo> stored = null;
        for (int i = 0; i < 100 && (stored == null || stored.isEmpty()
                || !"明天开家长会".equals(stored.get(stored.size() - 1).content)); i++) {
            idle();
            stored = new ChatDBImpl(home, 10001).getSingleMessages("10002", "10001");
        }
        assertEquals("明天开家长会", stored.get(stored.size() - 1).content);

        // the message tab lists the conversation with its last message; tapping it opens the chat
        home.findViewById(R.id.message).performClick();
        View row = null;
        for (int i = 0; i < 30 && row == null; i++) {
            idle();
            row = find(home.getWindow().getDecorView(), "明天开家长会");
        }
        assertNotNull(row);
        ListView list = first(home.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity chat = AppHost.next(home, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        View shown = null;
        for (int i = 0; i < 30 && shown == null; i++) {
            idle();
            shown = find(chat.getWindow().getDecorView(), "明天开家长会");
        }
        assertNotNull(shown);

        EditText input = first(chat.findViewById(R.id.message_input_box), EditText.class);
        input.setText("收到，谢谢");
        first(chat.findViewById(R.id.message_input_box), Button.class).performClick();
        Message answer = null;
        for (int i = 0; i < 50 && answer == null; i++) {
            idle();
            answer = received.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(answer);
        assertEquals("收到，谢谢", answer.getBody());
        assertTrue(answer.getFrom(), answer.getFrom().startsWith("10001@localhost"));
        stored = new ChatDBImpl(chat, 10001).getSingleMessages("10002", "10001");
        assertEquals("收到，谢谢", stored.get(stored.size() - 1).content);
        assertEquals(2, stored.get(stored.size() - 1).status);

        // a message that comes while the chat is open shows on it
        Message more = new Message("10001@localhost", Message.Type.chat);
        more.setBody("请准时到");
        more.addExtension(new MyExtensionElement("cg_cmd_msg_type", "0"));
        other.sendPacket(more);
        shown = null;
        for (int i = 0; i < 50 && shown == null; i++) {
            idle();
            shown = find(chat.getWindow().getDecorView(), "请准时到");
        }
        assertNotNull(shown);
    }

    @Test
    public void theClassChatJoinsItsRoomAndTalksThere() throws Exception {
        other = signIn("10002");
        MultiUserChat room = new MultiUserChat(other, "2001@conference.localhost");
        room.join("10002");
        Activity home = AppHost.home("13800000001", "teacher123");
        // a chat notice of class 2001 opens its chat, as tapping the notice does
        Intent notice = new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS);
        notice.setPackage(home.getPackageName());
        notice.putExtra("targetId", "2001");
        notice.putExtra("chat_type", ChatTypeUtils.ChatType.CLASS);
        notice.putExtra("class_name", "一年级1班");
        home.sendBroadcast(notice);
        Activity chat = AppHost.next(home, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        // the chat screen joins the class room as the account's uid
        for (int i = 0; i < 100 && !room.getOccupants().contains("2001@conference.localhost/10001"); i++)
            idle();
        assertTrue(String.valueOf(room.getOccupants()), room.getOccupants().contains("2001@conference.localhost/10001"));

        room.sendMessage("下午大扫除");
        View shown = null;
        for (int i = 0; i < 50 && shown == null; i++) {
            idle();
            shown = find(chat.getWindow().getDecorView(), "下午大扫除");
        }
        assertNotNull(shown);
        List<ChatMsgInfo> stored = null;
        for (int i = 0; i < 20 && (stored == null || stored.isEmpty()); i++) {
            idle();
            stored = new ChatDBImpl(chat, 10001).getGroupMessages("2001", "10001");
        }
        assertEquals("10002", stored.get(stored.size() - 1).senderName);

        first(chat.findViewById(R.id.message_input_box), EditText.class).setText("好的");
        first(chat.findViewById(R.id.message_input_box), Button.class).performClick();
        Message answer = null;
        for (int i = 0; i < 50 && answer == null; i++) {
            idle();
            answer = room.nextMessage(50);
            if (answer != null && !"好的".equals(answer.getBody()))
                answer = null;
        }
        assertNotNull(answer);
        assertEquals("2001@conference.localhost/10001", answer.getFrom());
    }
}
