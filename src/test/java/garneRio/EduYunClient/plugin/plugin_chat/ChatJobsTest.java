package garneRio.EduYunClient.plugin.plugin_chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.receiver.MsgNotifyClickReceiver;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingChatDetailActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingStateDetailActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatForbidSettingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatSettingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.GroupSettingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SearchChatRecordActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolParentsDetailActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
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
        assertTrue(Screens.waitFor(8000, () -> ChatUtils.getXMPPConnection(home, null).isAuthenticated()));

        Message hello = new Message("10001@localhost", Message.Type.chat);
        hello.setBody("明天开家长会");
        hello.addExtension(new MyExtensionElement("cg_cmd_msg_type", "0"));
        other.sendPacket(hello);
        assertTrue(Screens.waitFor(8000, () -> "明天开家长会".equals(last(new ChatDBImpl(home, 10001)
                .getSingleMessages("10002", "10001")))));

        // the message tab lists the conversation, named as the contacts know the sender, with its last message;
        // tapping it opens the chat
        home.findViewById(R.id.message).performClick();
        Screens.await(home, "明天开家长会");
        Screens.await(home, "李老师");
        ListView list = Screens.first(home.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity chat = AppHost.next(home, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        Screens.await(chat, "明天开家长会");

        EditText input = Screens.first(chat.findViewById(R.id.message_input_box), EditText.class);
        input.setText("收到，谢谢");
        Screens.first(chat.findViewById(R.id.message_input_box), Button.class).performClick();
        assertTrue(Screens.waitFor(5000, () -> !received.isEmpty()));
        Message answer = received.poll();
        assertEquals("收到，谢谢", answer.getBody());
        assertTrue(answer.getFrom(), answer.getFrom().startsWith("10001@localhost"));
        List<ChatMsgInfo> stored = new ChatDBImpl(chat, 10001).getSingleMessages("10002", "10001");
        assertEquals("收到，谢谢", stored.get(stored.size() - 1).content);
        assertEquals(2, stored.get(stored.size() - 1).status);

        // a message that comes while the chat is open shows on it
        Message more = new Message("10001@localhost", Message.Type.chat);
        more.setBody("请准时到");
        more.addExtension(new MyExtensionElement("cg_cmd_msg_type", "0"));
        other.sendPacket(more);
        Screens.await(chat, "请准时到");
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
        assertTrue(String.valueOf(room.getOccupants()),
                Screens.waitFor(8000, () -> room.getOccupants().contains("2001@conference.localhost/10001")));

        room.sendMessage("下午大扫除");
        Screens.await(chat, "下午大扫除");
        List<ChatMsgInfo> stored = new ChatDBImpl(chat, 10001).getGroupMessages("2001", "10001");
        assertEquals("10002", stored.get(stored.size() - 1).senderName);

        Screens.first(chat.findViewById(R.id.message_input_box), EditText.class).setText("好的");
        Screens.first(chat.findViewById(R.id.message_input_box), Button.class).performClick();
        Message[] answer = {null};
        assertTrue(Screens.waitFor(5000, () -> (answer[0] = room.pollMessage()) != null && "好的".equals(answer[0].getBody())));
        assertEquals("2001@conference.localhost/10001", answer[0].getFrom());
    }

    private static String last(List<ChatMsgInfo> messages) {
        return messages == null || messages.isEmpty() ? null : messages.get(messages.size() - 1).content;
    }

    /** No-disturb for a friend, from the one-to-one chat's settings: on, then off again, as the server keeps it. */
    @Test
    public void teacherTurnsNoDisturbOnAndOffForAFriend() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        Intent notice = new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS);
        notice.setPackage(home.getPackageName());
        notice.putExtra("targetId", "20001");
        notice.putExtra("chat_type", ChatTypeUtils.ChatType.SINGLE);
        home.sendBroadcast(notice);
        Activity chat = AppHost.next(home, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        Screens.tapView(chat, R.id.setting);
        Activity settings = AppHost.next(chat, 2000);
        assertTrue(String.valueOf(settings), settings instanceof ChatSettingActivity);

        Screens.tapView(settings, R.id.message_avoid);
        assertTrue(Screens.waitFor(3000, () -> settings.getString(R.string.tips_msg_no_disturb_open)
                .equals(ShadowToast.getTextOfLatestToast())));
        JsonObject mode = server.store().table("contact_person_modes").get(0).getAsJsonObject();
        assertEquals(20001, mode.get("uid_to").getAsLong());
        assertEquals(0, mode.get("mode_type").getAsInt());
        Screens.tapView(settings, R.id.message_avoid);
        assertTrue(Screens.waitFor(3000, () -> settings.getString(R.string.tips_msg_no_disturb_close)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, mode.get("mode_type").getAsInt());
    }

    /**
     * The group-send assistant of the school directory's parents reaches them by their place in the class; its record is kept under the message tab,
     * where who has read it shows and the others are reminded.
     */
    @Test
    public void teacherGroupSendsToAClassAndRemindsWhoHasNotRead() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        ContactsActivity.startActivity(home);
        Activity contacts = AppHost.next(home, 2000);
        Screens.tapView(contacts, R.id.item_select_school);
        Activity schools = AppHost.next(contacts, 2000);
        Screens.tap(Screens.await(schools, "阳光实验小学"));
        Activity directory = AppHost.next(schools, 2000);
        assertTrue(String.valueOf(directory), directory instanceof SchoolContactsDetailActivity);
        Screens.tapView(directory, R.id.school_contact_parents);
        Screens.tap(Screens.await(directory, "一年级(1)班"));
        Activity parents = AppHost.next(directory, 2000);
        assertTrue(String.valueOf(parents), parents instanceof SchoolParentsDetailActivity);
        Screens.await(parents, "张小明");
        Screens.tapView(parents, R.id.all_check);
        Screens.tapRight((SchoolParentsDetailActivity) parents);
        assertTrue(Screens.tapInDialog(parents.getString(R.string.group_send_assistant)));
        Activity send = AppHost.next(parents, 2000);
        assertTrue(String.valueOf(send), send instanceof BatchSendingActivity);

        Screens.tapView(send, R.id.message_batch_send);
        assertEquals(send.getString(R.string.tips_please_input_batch_send_content), ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.text_batch_msg_send)).setText("周五下午提前放学");
        Screens.tapView(send, R.id.message_batch_send);
        assertTrue(Screens.waitFor(5000, () -> server.store().table("contact_mass_messages").size() == 1));
        String receivers = server.store().table("contact_mass_messages").get(0).getAsJsonObject().get("receivers").toString();
        assertTrue(receivers, receivers.contains("20001"));

        Screens.awaitFinish(send);
        home.findViewById(R.id.message).performClick();
        ListView conversations = Screens.first(home.getWindow().getDecorView(), ListView.class);
        Screens.tapRow(conversations, Screens.row(conversations, home.getString(R.string.group_send_assistant)));
        Activity history = AppHost.next(home, 2000);
        assertTrue(String.valueOf(history), history instanceof BatchSendingChatActivity);
        Screens.tap(Screens.await(history, "周五下午提前放学"));
        Activity detail = AppHost.next(history, 2000);
        assertTrue(String.valueOf(detail), detail instanceof BatchSendingChatDetailActivity);
        Screens.tapRight((BatchSendingChatDetailActivity) detail);
        Activity state = AppHost.next(detail, 2000);
        assertTrue(String.valueOf(state), state instanceof BatchSendingStateDetailActivity);
        Screens.await(state, "张家长");
        Screens.tapView(state, R.id.btn_remind);
        assertTrue(Screens.waitFor(3000, () -> state.getString(R.string.tips_send_remind_success)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.store().table("contact_mass_messages").toString().contains("reminded"));
    }
    /** A teacher of the same school, not a friend, is a stranger: their messages are shielded, then let through again. */
    @Test
    public void teacherShieldsAStrangerAndLetsThemThroughAgain() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        Intent notice = new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS);
        notice.setPackage(home.getPackageName());
        notice.putExtra("targetId", "10002");
        notice.putExtra("chat_type", ChatTypeUtils.ChatType.SINGLE);
        home.sendBroadcast(notice);
        Activity chat = AppHost.next(home, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);

        Screens.tap(Screens.await(chat, chat.getString(R.string.str_shield_msg)));
        Screens.await(chat, chat.getString(R.string.str_cancel_shield));
        assertEquals(chat.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        JsonObject shield = server.store().table("contact_shields").get(0).getAsJsonObject();
        assertEquals(10002, shield.get("uid2").getAsLong());
        assertEquals(1, shield.get("status").getAsInt());
        Screens.tap(chat, chat.getString(R.string.str_cancel_shield));
        Screens.await(chat, chat.getString(R.string.str_shield_msg));
        assertEquals(0, shield.get("status").getAsInt());
    }

    /** The class's admin forbids all members to talk from the class data, and lifts it; the class chat notes each. */
    @Test
    public void teacherForbidsTheClassToTalkAndLiftsIt() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        ContactsActivity.startActivity(home);
        Activity contacts = AppHost.next(home, 2000);
        Screens.tapView(contacts, R.id.item_select_class);
        Activity classes = AppHost.next(contacts, 2000);
        Screens.tap(Screens.await(classes, "一年级(1)班"));
        Activity members = AppHost.next(classes, 2000);
        Screens.tapRight((ClassMemberActivity) members);
        assertTrue(Screens.tapInDialog(members.getString(R.string.str_class_data)));
        Activity settings = AppHost.next(members, 2000);
        assertTrue(String.valueOf(settings), settings instanceof ClassSettingActivity);
        Screens.tapView(settings, R.id.class_setting_forbid_talk_panel);
        Activity forbid = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(forbid), forbid instanceof ChatForbidSettingActivity);
        View row = forbid.findViewById(R.id.class_setting_forbid_switch_layout);
        assertTrue(Screens.waitFor(3000, row::isEnabled));

        JsonObject room = server.store().find("classes", "id", 2001);
        Screens.tapView(forbid, R.id.class_setting_forbid_switch);
        assertTrue(Screens.waitFor(3000, () -> room.has("is_gag") && room.get("is_gag").getAsInt() == 1));
        assertTrue(Screens.waitFor(3000, () -> forbid.getString(R.string.tips_you_open_forbid)
                .equals(last(new ChatDBImpl(forbid, 10001).getGroupMessages("2001", "10001")))));
        Screens.tapView(forbid, R.id.class_setting_forbid_switch);
        assertTrue(Screens.waitFor(3000, () -> room.get("is_gag").getAsInt() == 0));
        assertTrue(Screens.waitFor(3000, () -> forbid.getString(R.string.tips_you_close_forbid)
                .equals(last(new ChatDBImpl(forbid, 10001).getGroupMessages("2001", "10001")))));
    }
    /** A member of a chat group mutes it from the group's settings, then leaves it: the chat closes and the server drops them. */
    @Test
    public void teacherMutesAChatGroupAndLeavesIt() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        // a chat notice of the group opens its chat, as tapping the notice does
        Intent notice = new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS);
        notice.setPackage(home.getPackageName());
        notice.putExtra("targetId", "5001");
        notice.putExtra("chat_type", ChatTypeUtils.ChatType.GROUP);
        home.sendBroadcast(notice);
        Activity chat = AppHost.next(home, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        Screens.tapView(chat, R.id.setting);
        Activity settings = AppHost.next(chat, 2000);
        assertTrue(String.valueOf(settings), settings instanceof GroupSettingActivity);

        Screens.tapView(settings, R.id.setting_my_message_switch);
        assertTrue(Screens.waitFor(3000, () -> settings.getString(R.string.tips_msg_no_disturb_open)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.store().table("contact_group_members").toString().contains("\"uid\":10001,\"user_identity\":4,\"nickname\":\"\",\"mode_type\":1"));
        Screens.tapView(settings, R.id.setting_class_exit);
        Screens.confirm();
        Screens.awaitFinish(settings);
        assertEquals(settings.getString(R.string.tips_out_group_success), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
        assertTrue(!server.store().table("contact_group_members").toString().contains("10001"));
    }
    /** The class chat's history search finds a message sent there, says when nothing matches, and jumps back to it. */
    @Test
    public void teacherSearchesTheClassChatHistory() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        Intent notice = new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS);
        notice.setPackage(home.getPackageName());
        notice.putExtra("targetId", "2001");
        notice.putExtra("chat_type", ChatTypeUtils.ChatType.CLASS);
        home.sendBroadcast(notice);
        Activity chat = AppHost.next(home, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        Screens.first(chat.findViewById(R.id.message_input_box), EditText.class).setText("下周三去春游");
        Screens.first(chat.findViewById(R.id.message_input_box), Button.class).performClick();
        Screens.await(chat, "下周三去春游");
        Screens.await(chat, "一年级(1)班"); // the title, once the class is known
        Screens.tapView(chat, R.id.setting);
        Activity settings = AppHost.next(chat, 2000);
        assertTrue(String.valueOf(settings), settings instanceof ClassSettingActivity);
        Screens.tapView(settings, R.id.setting_chat_record_search);
        Activity search = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(search), search instanceof SearchChatRecordActivity);

        EditText key = search.findViewById(R.id.text_search_chat_record);
        key.setText("秋游");
        assertTrue(Screens.waitFor(2000, search.findViewById(R.id.search_result_null_text)::isShown));
        key.setText("春游");
        Screens.tap(Screens.await(search, "下周三去春游"));
        Screens.awaitFinish(search);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(search).getResultCode());
    }
}
