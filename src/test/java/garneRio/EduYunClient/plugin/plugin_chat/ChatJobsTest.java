/*
 * Runs the app's chat screens end to end under Robolectric. Each test starts a stub HTTP server
 * and logs teacher 10001 in to the home screen. Where real chat traffic is needed, teacher 10002
 * signs in to a local XMPP server through Smack to send messages or to join a class room. Screens
 * are reached through chat notices, push details, contacts or the message tab, and each new
 * activity is taken with AppHost.next. Results are checked on screen, in toasts, in the app's
 * ChatDBImpl store and in the server's JSON tables. The other connection is shared between the
 * tests and the viewer helper, and the After method disconnects it.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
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
import garneRio.EduYunClient.plugin.plugin_chat.ui.ImgVideoActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SearchChatRecordActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfHostActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfOtherActivity;
import garneRio.EduYunClient.plugin.plugin_chat.view.SendMoreTypeView;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactJobsTest;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolParentsDetailActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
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
    /**
     * Started anew before each test; its store() tables are both seeded and inspected by the
     * tests.
     */
    private StubServer server;
    /**
     * The second user's XMPP session; it stays null in tests that never sign one in, which is why
     * stop checks it.
     */
    private XMPPTCPConnection other;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stop() throws Exception {
        AppHost.stop(server);
        // Only tests that call signIn set this, and the server is stopped first either way.
        if (other != null)
            other.disconnect();
    }

    /** Signs in to the chat server as uid, as the app does; fails when no chat server runs. */
    private static XMPPTCPConnection signIn(String uid) throws Exception {
        // The service name localhost matches the JIDs used below, such as 10001@localhost, and TLS
        // is turned off for the local server.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        // Every test account logs in with the same fixed password and the resource "test".
        connection.login(uid, "123456", "test");
        return connection;
    }

    @Test
    public void aMessageFromAnotherUserIsListedAndTheChatScreenAnswersIt() throws Exception {
        other = signIn("10002");
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        // Only Message packets pass the filter, so the cast is sound; packets without a body, such
        // as ones carrying only extensions, are left out of the queue.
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
        // The cg_cmd_msg_type extension carries the message kind; these tests send 0 with text, 1
        // with pictures and 4 with videos.
        hello.addExtension(new MyExtensionElement("cg_cmd_msg_type", "0"));
        other.sendPacket(hello);
        // The message counts as received only once it is the last one stored in the app's database
        // for the pair 10002 and 10001.
        assertTrue(Screens.waitFor(8000, () -> "明天开家长会".equals(last(new ChatDBImpl(home, 10001)
                .getSingleMessages("10002", "10001")))));

        // the message tab lists the conversation, named as the contacts know the sender, with its last message;
        // tapping it opens the chat
        home.findViewById(R.id.message).performClick();
        Screens.await(home, "明天开家长会");
        Screens.await(home, "李老师");
        ListView list = Screens.first(home.getWindow().getDecorView(), ListView.class);
        // getView builds the row for position 0 so that performItemClick gets a real view for the
        // first conversation.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity chat = AppHost.next(home, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        Screens.await(chat, "明天开家长会");

        // The input box holds both the text field and the send button, and first picks out each of
        // them by class.
        EditText input = Screens.first(chat.findViewById(R.id.message_input_box), EditText.class);
        input.setText("收到，谢谢");
        Screens.first(chat.findViewById(R.id.message_input_box), Button.class).performClick();
        assertTrue(Screens.waitFor(5000, () -> !received.isEmpty()));
        Message answer = received.poll();
        assertEquals("收到，谢谢", answer.getBody());
        // getFrom carries the full JID with the app's resource, so only the bare-JID prefix is
        // compared.
        assertTrue(answer.getFrom(), answer.getFrom().startsWith("10001@localhost"));
        List<ChatMsgInfo> stored = new ChatDBImpl(chat, 10001).getSingleMessages("10002", "10001");
        assertEquals("收到，谢谢", stored.get(stored.size() - 1).content);
        // The app's own reply is now the newest stored message, and its status is checked together
        // with its content.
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
        // The room JID is the class id 2001 under the conference service, and 10002 joins it under
        // its uid as nickname.
        MultiUserChat room = new MultiUserChat(other, "2001@conference.localhost");
        room.join("10002");
        Activity home = AppHost.home("13800000001", "teacher123");
        // a chat notice of class 2001 opens its chat, as tapping the notice does
        Intent notice = new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS);
        // setPackage limits the broadcast to the app's own receiver, which opens the chat named by
        // targetId, chat_type and class_name.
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
        // A room message is stored with the sender's room nickname as senderName, here 10002.
        assertEquals("10002", stored.get(stored.size() - 1).senderName);

        Screens.first(chat.findViewById(R.id.message_input_box), EditText.class).setText("好的");
        Screens.first(chat.findViewById(R.id.message_input_box), Button.class).performClick();
        Message[] answer = {null};
        // Each pollMessage removes one message or returns null; non-matching messages are
        // discarded, and the array keeps the match so that its sender can be checked.
        assertTrue(Screens.waitFor(5000, () -> (answer[0] = room.pollMessage()) != null && "好的".equals(answer[0].getBody())));
        assertEquals("2001@conference.localhost/10001", answer[0].getFrom());
    }

    /**
     * A teacher leaves another teacher's family circle; in their own, which the parent has joined, they mute it from
     * its settings and unmute it, and remove the parent from its members (not themself).
     */
    @Test
    public void teacherLeavesACircleAndMutesAndKicksFromTheirOwn() throws Exception {
        // the teacher's family circle, whose invite the parent has accepted, and the other teacher's, which the
        // teacher has joined
        long[][] circles = {{9001, 10001, 20001}, {9002, 10002, 10001}};
        for (long[] c : circles) {
            JsonObject circle = new JsonObject();
            circle.addProperty("id", c[0]);
            // The name prefix depends on whether the creator is 10001, which lets the screens tell
            // the two circles apart.
            circle.addProperty("name", (c[1] == 10001 ? "王" : "李") + "老师的家庭圈");
            circle.addProperty("creator", c[1]);
            circle.addProperty("create_date", "2026-09-01 10:00:00");
            server.store().table("contact_circles").add(circle);
            for (int i = 1; i < c.length; i++) {
                JsonObject member = new JsonObject();
                member.addProperty("class_id", c[0]);
                member.addProperty("uid", c[i]);
                // The creator at index 1 gets identity 0 and every other member gets identity 4.
                member.addProperty("user_identity", i == 1 ? 0 : 4);
                member.addProperty("nickname", "");
                // mode_type starts at 0; the two no-disturb taps below flip it to 1 and back
                // again.
                member.addProperty("mode_type", 0);
                server.store().table("contact_circle_members").add(member);
            }
        }
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        Activity contacts = ContactJobsTest.contacts(home);
        Screens.tapView(contacts, R.id.item_select_family);
        Activity family = AppHost.next(contacts, 2000);

        // the other teacher's circle: its settings leave it
        Screens.tap(Screens.await(family, "李老师的家庭圈"));
        Activity other = AppHost.next(family, 2000);
        Screens.tapRight((ClassMemberActivity) other);
        assertTrue(Screens.tapInDialog(other.getString(R.string.str_chat_setting)));
        Activity otherSettings = AppHost.next(other, 2000);
        Screens.tapView(otherSettings, R.id.leave_family_layout);
        // Leaving waits on a confirmation dialog, and the settings screen finishes only after it
        // is confirmed.
        Screens.confirm();
        Screens.awaitFinish(otherSettings);
        assertEquals(otherSettings.getString(R.string.tips_out_success), ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
        // After leaving, only the creator 10002 remains in circle 9002.
        assertEquals("[10002]", circleMembers(9002));
        Screens.comeBack(family);
        // Once back on it, the family list reloads and drops the circle that was left.
        assertTrue(Screens.waitFor(3000, () -> !Screens.shows(family, "李老师的家庭圈")));

        Screens.tap(Screens.await(family, "王老师的家庭圈"));
        Activity members = AppHost.next(family, 2000);
        Screens.tapRight((ClassMemberActivity) members);
        assertTrue(Screens.tapInDialog(members.getString(R.string.str_chat_setting)));
        Activity settings = AppHost.next(members, 2000);
        assertTrue(String.valueOf(settings), settings instanceof SettingOfHostActivity);

        Screens.tapView(settings, R.id.message_avoid);
        // Row 0 of the members table is the first one seeded: circle 9001, uid 10001, which is the
        // teacher's own membership.
        assertTrue(Screens.waitFor(3000, () -> server.store().table("contact_circle_members").get(0)
                .getAsJsonObject().get("mode_type").getAsInt() == 1));
        Screens.tapView(settings, R.id.message_avoid);
        assertTrue(Screens.waitFor(3000, () -> server.store().table("contact_circle_members").get(0)
                .getAsJsonObject().get("mode_type").getAsInt() == 0));

        // the members: a long press on one's own row offers nothing; on the parent's it removes them
        Screens.tapView(settings, R.id.family_members_layout);
        Activity circleMembers = AppHost.next(settings, 2000);
        Screens.await(circleMembers, "张家长");
        // A long press on the user's own row must open no dialog, so the latest dialog stays the
        // same object as before.
        Dialog before = ShadowDialog.getLatestDialog();
        circleRow(circleMembers, "王老师").performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        circleRow(circleMembers, "张家长").performLongClick();
        assertTrue(Screens.tapInDialog(circleMembers.getString(R.string.str_kick_circle)));
        Screens.confirm();
        assertTrue(Screens.waitFor(3000, () -> !Screens.shows(circleMembers, "张家长")));
        assertEquals(circleMembers.getString(R.string.tips_delete_success), ShadowToast.getTextOfLatestToast());
        // Removing the parent leaves only the creator 10001 in circle 9001.
        assertEquals("[10001]", circleMembers(9001));
    }

    /** The uids the stand-in keeps in the circle. */
    private String circleMembers(long id) {
        // Returns the uids in table order, so the seeded {9002, 10002, 10001} prints as [10002,
        // 10001] until someone leaves.
        List<Long> uids = new ArrayList<>();
        for (JsonElement e : server.store().table("contact_circle_members"))
            if (e.getAsJsonObject().get("class_id").getAsLong() == id)
                uids.add(e.getAsJsonObject().get("uid").getAsLong());
        return uids.toString();
    }

    /** The row of the circle's member list that shows name. */
    private static View circleRow(Activity members, String name) throws InterruptedException {
        // Climbs from the label up to the ListView's direct child, because the list handles long
        // clicks on whole rows.
        View row = Screens.await(members, name);
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        return row;
    }

    /** A teacher accepts another teacher's family-circle invite, which opens the circle's chat, and leaves the circle from its settings. */
    @Test
    public void teacherJoinsAFamilyCircleByInviteAndLeavesItFromItsChat() throws Exception {
        // Circle 9002 starts with only its creator 10002, so joining it through the invite adds
        // 10001 after the creator.
        JsonObject circle = new JsonObject();
        circle.addProperty("id", 9002);
        circle.addProperty("name", "李老师的家庭圈");
        circle.addProperty("creator", 10002);
        circle.addProperty("create_date", "2026-09-01 10:00:00");
        server.store().table("contact_circles").add(circle);
        JsonObject member = new JsonObject();
        member.addProperty("class_id", 9002);
        member.addProperty("uid", 10002);
        member.addProperty("user_identity", 0);
        member.addProperty("nickname", "");
        member.addProperty("mode_type", 0);
        server.store().table("contact_circle_members").add(member);
        // This apply row is the invite: it goes to 10001 from 10002 and names the circle 9002
        // through circle_id.
        JsonObject invite = new JsonObject();
        invite.addProperty("id", 9902);
        invite.addProperty("to", 10001);
        invite.addProperty("mess_type", 3);
        invite.addProperty("from", 10002);
        invite.addProperty("from_name", "李老师");
        invite.addProperty("class_id", 0);
        invite.addProperty("class_name", "");
        invite.addProperty("message", "");
        invite.addProperty("child_ids", "0");
        invite.addProperty("childs_name", "");
        invite.addProperty("status", 0);
        invite.addProperty("head_type", 1);
        invite.addProperty("is_from_admin", 0);
        invite.addProperty("img", "");
        invite.addProperty("img_thumbnail", "");
        invite.addProperty("time", "2026-09-01 10:00:00");
        invite.addProperty("circle_id", 9002);
        server.store().table("contact_applies").add(invite);
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(Screens.waitFor(8000, () -> ChatUtils.getXMPPConnection(home, null).isAuthenticated()));
        // Opens the screen that a push with these fields leads to, which AppHost.next then takes
        // as the invite's validation screen.
        PushUtils.goPushDetailActivity(home, new PushInfoEntity(new String[]{"19", "0", "1001", "10001", "0", "4", "0", "0"}));
        Activity validate = AppHost.next(home, 2000);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(validate, "李老师")));
        Screens.pause();
        assertTrue(Screens.tap(validate.getWindow().getDecorView(), validate.getString(R.string.str_go_join)));
        assertTrue(Screens.waitFor(3000, () -> validate.getString(R.string.tips_you_join_family).equals(ShadowToast.getTextOfLatestToast())));
        Activity chat = AppHost.next(validate, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        // Accepting the invite appends 10001 after the creator in the circle's member rows.
        assertEquals("[10002, 10001]", circleMembers(9002));

        // The settings button opens the screen that matches the user's identity, so the chat must
        // know it (a nonzero value) before the tap.
        assertTrue(Screens.waitFor(5000, () -> (int) ReflectionHelpers.getField(chat, "identityType") != 0));
        Screens.tapView(chat, R.id.setting);
        Activity settings = AppHost.next(chat, 2000);
        assertTrue(String.valueOf(settings), settings instanceof SettingOfOtherActivity);
        Screens.tapView(settings, R.id.leave_family_layout);
        Screens.confirm();
        Screens.awaitFinish(settings);
        assertEquals(settings.getString(R.string.tips_out_success), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
        assertEquals("[10002]", circleMembers(9002));
    }

    /** The friend's chat offers to call or text them from its phone button; a phone without a SIM card only says so. */
    @Test
    public void teacherCallsAndTextsAFriendFromTheChat() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        Activity chat = chatFromNotice(home, "20001", ChatTypeUtils.ChatType.SINGLE);
        TelephonyManager phone = (TelephonyManager) chat.getSystemService(Context.TELEPHONY_SERVICE);
        // The loop runs three times: pass 0 has no SIM and only shows a toast, pass 1 dials with a
        // tel: URI, and pass 2 texts with an smsto: URI.
        int[] actions = {R.id.call, R.id.call, R.id.send_message};
        for (int i = 0; i < actions.length; i++) {
            // the first time the phone has no SIM card, then it has one
            Shadows.shadowOf(phone).setSimState(i == 0 ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
            Screens.tapView(chat, R.id.call);
            // The phone button's panel is a PopupWindow, so it is found through the application's
            // shadow and not in the view tree.
            PopupWindow panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(panel.isShowing());
            Screens.tap(panel.getContentView().findViewById(actions[i]));
            assertTrue(!panel.isShowing());
            // The started intent is read on every pass so that each check sees only that pass's
            // launch; on pass 0 it is left unchecked.
            Intent started = Shadows.shadowOf(chat).getNextStartedActivity();
            if (i == 0)
                assertEquals(chat.getString(R.string.tips_no_sim_card), ShadowToast.getTextOfLatestToast());
            else
                assertEquals(i == 1 ? "tel:13900000001" : "smsto:13900000001", started.getDataString());
        }
    }

    /** The chat's + panel: its picture item, tapped on its icon, opens the picture picker. */
    @Test
    public void theChatsMorePanelOpensThePicturePicker() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        Activity chat = chatFromNotice(home, "20001", ChatTypeUtils.ChatType.SINGLE);
        Screens.tap(chat, chat.getString(R.string.chat_input_more));
        View panel = Screens.first(chat.getWindow().getDecorView(), SendMoreTypeView.class);
        assertTrue(Screens.waitFor(5000, () -> Screens.find(panel, chat.getString(R.string.str_picture)) != null));
        // The label's parent is the whole panel item, and the tap goes to its icon, as the javadoc
        // says.
        Screens.tap(((View) Screens.find(panel, chat.getString(R.string.str_picture)).getParent()).findViewById(R.id.type_icon));
        Intent picker = Shadows.shadowOf(chat).getNextStartedActivity();
        // String.valueOf avoids a NullPointerException when nothing started, so the assertion
        // reports null instead.
        assertEquals(PictureSelectActivity.class.getName(), String.valueOf(picker == null ? null : picker.getComponent().getClassName()));
    }

    /** Keeps a picture of width by height in the stand-in's object store, as an upload would; its address. */
    private static String stored(String key, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An empty ARGB bitmap of the given size is encoded as PNG; only its dimensions matter,
        // because later checks recognise pictures by their height.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The key is appended to the base URL given in the server.oss system property, and that
        // full URL is returned.
        String url = System.getProperty("server.oss") + key;
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(png.toByteArray());
        // The upload must succeed, because the chat later loads the media from this same URL.
        assertEquals(200, put.getResponseCode());
        put.disconnect();
        return url;
    }

    /**
     * Two pictures and a video another teacher sends open full screen from the chat, one page each, at the one
     * tapped; a long press saves the picture shown.
     */
    @Test
    public void picturesSentInAChatOpenFullScreenAndOneIsSaved() throws Exception {
        // The media are a picture, a video and a picture, and the viewer opens at the last one,
        // index 2.
        Activity viewer = viewer(stored("ChatResources/garden.png", 40, 30), stored("ChatResources/sports.mp4", 8, 8),
                stored("ChatResources/class.png", 30, 40));
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        PhotoView[] shown = {null};
        assertTrue(Screens.waitFor(5000, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // the video's page shows its preview in a plain picture view
                View page = pager.getChildAt(i).findViewById(R.id.photoView);
                PhotoView photo = page instanceof PhotoView ? (PhotoView) page : null;
                // A height of 40 picks out the 30 by 40 picture that was tapped; the 40 by 30 one
                // has a height of 30.
                if (photo != null && photo.isShown() && photo.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == 40)
                    shown[0] = photo;
            }
            return shown[0] != null;
        }));

        shown[0].performLongClick();
        assertTrue(Screens.tapInDialog(viewer.getString(R.string.str_save_picture)));
        String toast = ShadowToast.getTextOfLatestToast();
        String prefix = viewer.getString(R.string.picture_save_in_path, "");
        assertTrue(toast, toast != null && toast.startsWith(prefix));
        // Formatting the string with an empty path gives the toast's prefix, and whatever follows
        // the prefix is the folder the picture was saved in.
        File[] saved = new File(toast.substring(prefix.length())).listFiles();
        assertEquals(1, saved.length);
        // A width of 30 shows that the saved file is the shown 30 by 30-wide, 40-high picture and
        // not the other one.
        assertEquals(30, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

        // flipped back to the video, its page shows its preview
        pager.setCurrentItem(1);
        assertTrue(Screens.waitFor(5000, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i).findViewById(R.id.photoView);
                if (!(page instanceof PhotoView) && page.isShown() && ((ImageView) page).getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getHeight() == 30)
                    return true;
            }
            return false;
        }));
    }

    /** A video page swiped far enough away is dropped, and stops listening for the downloads it waited on. */
    @Test
    public void aVideoPageSwipedAwayLetsGoOfItsDownloads() throws Exception {
        ViewPager pager = viewer(stored("ChatResources/run.mp4", 8, 8), stored("ChatResources/garden.png", 40, 30),
                stored("ChatResources/class.png", 30, 40)).findViewById(R.id.pager);
        // With the video at 0 and three items, last is 2, so last - 2 puts the video on screen.
        int last = pager.getAdapter().getCount() - 1;
        // The static LISTENERS list is read once, and later size calls see how it changes.
        List<?> listeners = ReflectionHelpers.getStaticField(FileCacheUtil.class, "LISTENERS");
        pager.setCurrentItem(last - 2);
        Screens.pass(300);
        int onTheVideo = listeners.size();
        pager.setCurrentItem(last);
        Screens.pass(300);
        // Moving two pages away drops the video's page, which removes exactly one listener.
        assertEquals(onTheVideo - 1, listeners.size());
    }

    /** A video whose file can no longer be had fails to download; its page keeps showing its preview to tap again. */
    @Test
    public void aVideoThatFailsToDownloadKeepsItsPreview() throws Exception {
        // Nothing was ever stored under this key, so the video's download fails, while the stored
        // picture still serves as its preview.
        ViewPager pager = viewer(System.getProperty("server.oss") + "ChatResources/gone.mp4",
                stored("ChatResources/class.png", 30, 40)).findViewById(R.id.pager);
        // With two items, count - 2 is 0, the video's page.
        int video = pager.getAdapter().getCount() - 2;
        pager.setCurrentItem(video);
        Screens.pass(300);
        // instantiateItem hands back the page's existing fragment, whose view holds the preview to
        // tap.
        View preview = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, video))
                .getView().findViewById(R.id.photoView);
        Screens.tap(preview);
        Screens.pass(2000);
        assertTrue(preview.isShown());
    }

    /**
     * Logs teacher 10001 in, has teacher 10002 send {@code media} (videos end in .mp4; the first picture is
     * their preview), and opens the last, a picture, full screen from the chat.
     */
    private Activity viewer(String... media) throws Exception {
        // The preview is the first non-.mp4 URL, so media must contain at least one picture or
        // get() throws.
        String preview = Arrays.stream(media).filter(url -> !url.endsWith(".mp4")).findFirst().get();
        other = signIn("10002");
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(Screens.waitFor(8000, () -> ChatUtils.getXMPPConnection(home, null).isAuthenticated()));
        for (String url : media) {
            Message message = new Message("10001@localhost", Message.Type.chat);
            boolean video = url.endsWith(".mp4");
            message.setBody(video ? "[视频]" : "[图片]");
            message.addExtension(new MyExtensionElement("cg_cmd_msg_type", video ? "4" : "1"));
            message.addExtension(new MyExtensionElement("attachment", url));
            if (video)
                message.addExtension(new MyExtensionElement("preview", preview));
            other.sendPacket(message);
        }
        // A media message is stored with its URL as its content, so finding the last URL stored
        // means every message has arrived.
        assertTrue(Screens.waitFor(8000, () -> media[media.length - 1].equals(last(new ChatDBImpl(home, 10001)
                .getSingleMessages("10002", "10001")))));
        Activity chat = chatFromNotice(home, "10002", ChatTypeUtils.ChatType.SINGLE);
        RecyclerView rows = Screens.first(chat.getWindow().getDecorView(), RecyclerView.class);
        View[] tapped = {null};
        assertTrue(Screens.waitFor(3000, () -> {
            // Only rows that are laid out are children, so the loop looks for the one whose
            // adapter position is the last item and takes its picture view.
            for (int i = 0; i < rows.getChildCount(); i++)
                if (rows.getChildAdapterPosition(rows.getChildAt(i)) == rows.getAdapter().getItemCount() - 1)
                    tapped[0] = rows.getChildAt(i).findViewById(R.id.iv_sendPicture);
            return tapped[0] != null;
        }));
        Screens.tap(tapped[0]);
        Activity viewer = AppHost.next(chat, 2000);
        assertTrue(String.valueOf(viewer), viewer instanceof ImgVideoActivity);
        return viewer;
    }

    /** Opens the chat of {@code targetId} from home through its chat notice, as tapping the notice does. */
    private static Activity chatFromNotice(Activity home, String targetId, ChatTypeUtils.ChatType type) throws Exception {
        Intent notice = new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS);
        // As in the class-chat test, the broadcast stays within the app and its receiver opens the
        // chat for targetId and type.
        notice.setPackage(home.getPackageName());
        notice.putExtra("targetId", targetId);
        notice.putExtra("chat_type", type);
        home.sendBroadcast(notice);
        Activity chat = AppHost.next(home, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        return chat;
    }

    private static String last(List<ChatMsgInfo> messages) {
        // Returns null for a null or empty list, and otherwise the content of the newest message.
        return messages == null || messages.isEmpty() ? null : messages.get(messages.size() - 1).content;
    }

    /** No-disturb for a friend, from the one-to-one chat's settings: on, then off again, as the server keeps it. */
    @Test
    public void teacherTurnsNoDisturbOnAndOffForAFriend() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        Activity chat = chatFromNotice(home, "20001", ChatTypeUtils.ChatType.SINGLE);
        Screens.tapView(chat, R.id.setting);
        Activity settings = AppHost.next(chat, 2000);
        assertTrue(String.valueOf(settings), settings instanceof ChatSettingActivity);

        Screens.tapView(settings, R.id.message_avoid);
        assertTrue(Screens.waitFor(3000, () -> settings.getString(R.string.tips_msg_no_disturb_open)
                .equals(ShadowToast.getTextOfLatestToast())));
        // The row is read once and checked again after the second tap, so the server must update
        // this same object in place.
        JsonObject mode = server.store().table("contact_person_modes").get(0).getAsJsonObject();
        assertEquals(20001, mode.get("uid_to").getAsLong());
        assertEquals(0, mode.get("mode_type").getAsInt());
        Screens.tapView(settings, R.id.message_avoid);
        assertTrue(Screens.waitFor(3000, () -> settings.getString(R.string.tips_msg_no_disturb_close)
                .equals(ShadowToast.getTextOfLatestToast())));
        // Turning no-disturb off stores mode_type 1, while turning it on had stored 0.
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
        Activity contacts = ContactJobsTest.contacts(home);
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
        // all_check selects every parent of the class before the title bar's menu is opened.
        Screens.tapView(parents, R.id.all_check);
        Screens.tapRight((SchoolParentsDetailActivity) parents);
        assertTrue(Screens.tapInDialog(parents.getString(R.string.group_send_assistant)));
        Activity send = AppHost.next(parents, 2000);
        assertTrue(String.valueOf(send), send instanceof BatchSendingActivity);

        // Sending with no text only shows the empty-content toast; the text is set after that and
        // the message sent again.
        Screens.tapView(send, R.id.message_batch_send);
        assertEquals(send.getString(R.string.tips_please_input_batch_send_content), ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.text_batch_msg_send)).setText("周五下午提前放学");
        Screens.tapView(send, R.id.message_batch_send);
        // Exactly one mass message must be kept, and its receivers' JSON must include the parent
        // uid 20001.
        assertTrue(Screens.waitFor(5000, () -> server.store().table("contact_mass_messages").size() == 1));
        String receivers = server.store().table("contact_mass_messages").get(0).getAsJsonObject().get("receivers").toString();
        assertTrue(receivers, receivers.contains("20001"));

        Screens.awaitFinish(send);
        Screens.comeBack(home);
        ListView conversations = Screens.first(home.getWindow().getDecorView(), ListView.class);
        // The conversation row is found by the assistant's label instead of by its position.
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
        // The reminder leaves a "reminded" mark in the mass message's stored JSON.
        assertTrue(server.store().table("contact_mass_messages").toString().contains("reminded"));
    }
    /** A teacher of the same school, not a friend, is a stranger: their messages are shielded, then let through again. */
    @Test
    public void teacherShieldsAStrangerAndLetsThemThroughAgain() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        Activity chat = chatFromNotice(home, "10002", ChatTypeUtils.ChatType.SINGLE);

        Screens.tap(Screens.await(chat, chat.getString(R.string.str_shield_msg)));
        Screens.await(chat, chat.getString(R.string.str_cancel_shield));
        assertEquals(chat.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        // The shield row is a live object: uid2 names the shielded teacher 10002, and status goes
        // from 1 to 0 when the shield is lifted.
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
        Activity contacts = ContactJobsTest.contacts(home);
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
        // The switch row becomes enabled only after the forbid state has loaded, so tapping it
        // earlier would do nothing.
        assertTrue(Screens.waitFor(3000, row::isEnabled));

        // The class row 2001 is held as a live object, so the is_gag checks see the server's
        // updates to it.
        JsonObject room = server.store().find("classes", "id", 2001);
        Screens.tapView(forbid, R.id.class_setting_forbid_switch);
        // has() is checked first because the field may not exist until the first change is made.
        assertTrue(Screens.waitFor(3000, () -> room.has("is_gag") && room.get("is_gag").getAsInt() == 1));
        // Each change also adds a notice to the class chat, and it must be the newest stored group
        // message.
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
        Activity chat = chatFromNotice(home, "5001", ChatTypeUtils.ChatType.GROUP);
        // the chat learns the user's place in the group (member, not creator) before its settings open
        assertTrue(Screens.waitFor(5000, () -> (int) ReflectionHelpers.getField(chat, "identityType") == 4));
        Screens.tapView(chat, R.id.setting);
        Activity settings = AppHost.next(chat, 2000);
        assertTrue(String.valueOf(settings), settings instanceof GroupSettingActivity);

        Screens.tapView(settings, R.id.setting_my_message_switch);
        assertTrue(Screens.waitFor(3000, () -> settings.getString(R.string.tips_msg_no_disturb_open)
                .equals(ShadowToast.getTextOfLatestToast())));
        // The member row is matched on its serialized text, in which mode_type 1 shows that
        // no-disturb is on.
        assertTrue(server.store().table("contact_group_members").toString().contains("\"uid\":10001,\"user_identity\":4,\"nickname\":\"\",\"mode_type\":1"));
        Screens.tapView(settings, R.id.setting_class_exit);
        Screens.confirm();
        Screens.awaitFinish(settings);
        assertEquals(settings.getString(R.string.tips_out_group_success), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
        // After leaving, no member row of the group mentions uid 10001.
        assertTrue(!server.store().table("contact_group_members").toString().contains("10001"));
    }
    /** The class chat's history search finds a message sent there, says when nothing matches, and jumps back to it. */
    @Test
    public void teacherSearchesTheClassChatHistory() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 3000);
        Activity chat = chatFromNotice(home, "2001", ChatTypeUtils.ChatType.CLASS);
        Screens.first(chat.findViewById(R.id.message_input_box), EditText.class).setText("下周三去春游");
        Screens.first(chat.findViewById(R.id.message_input_box), Button.class).performClick();
        Screens.await(chat, "下周三去春游");
        // The title shows the class name only once the class has loaded, and that is waited for
        // before settings is opened.
        Screens.await(chat, "一年级(1)班"); // the title, once the class is known
        Screens.tapView(chat, R.id.setting);
        Activity settings = AppHost.next(chat, 2000);
        assertTrue(String.valueOf(settings), settings instanceof ClassSettingActivity);
        Screens.tapView(settings, R.id.setting_chat_record_search);
        Activity search = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(search), search instanceof SearchChatRecordActivity);

        EditText key = search.findViewById(R.id.text_search_chat_record);
        key.setText("秋游");
        // A key that matches nothing shows the empty-result text.
        assertTrue(Screens.waitFor(5000, search.findViewById(R.id.search_result_null_text)::isShown));
        key.setText("春游");
        Screens.tap(Screens.await(search, "下周三去春游"));
        Screens.awaitFinish(search);
        // Picking a result finishes the search with RESULT_OK, which sends the chat back to that
        // message.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(search).getResultCode());
    }
}
