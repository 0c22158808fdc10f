/*
 * Exercises push handling: a received message and the notification it posts, the tap that routes
 * to a screen, chat notification broadcasts, and the task hint dialog. push builds a CPushMessage,
 * sets its fields by reflection, and hands it to AliCloudMessageReceiver.onMessage as the push
 * service would. The content is a JSON object with title t, body c and comma-separated fields e.
 * The assertions read Robolectric shadows: the notification manager for posted notifications, the
 * home activity for the next started intent, and the toast for the latest message.
 */
package garneRio.EduYunClient.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.receiver.MsgNotifyClickReceiver;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.pass;
import static host.Screens.tapInDialog;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Push, notifications and hints: J88 a pushed message and its tap, J89 a chat notification's tap, J90 a task hint. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** What the push service hands the app's receiver: the message {@code {t, c, e}}. */
    private static void push(Context context, String title, String body, String fields) {
        CPushMessage message = new CPushMessage();
        // System.nanoTime gives each call its own message id.
        ReflectionHelpers.setField(message, "messageId", "m" + System.nanoTime());
        ReflectionHelpers.setField(message, "title", title);
        // The arguments are inserted as they are, so they must contain no quotes or backslashes
        // for the content to stay valid JSON.
        ReflectionHelpers.setField(message, "content",
                "{\"t\":\"" + title + "\",\"c\":\"" + body + "\",\"e\":\"" + fields + "\"}");
        new AliCloudMessageReceiver().onMessage(context, message);
    }

    @Test
    public void aPushedSchoolNoticeIsShownAndItsTapOpensTheNotice() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        ShadowNotificationManager notices = Shadows.shadowOf(
                (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        // a message without its eight fields, and a chat message while the app runs, show nothing
        push(home, "学校通知", "明天停课", "2,1,1001,20001,30001,1,5");
        // After both pushes, the notification count is expected to still be 0.
        push(home, "新消息", "你好", "1,1,1001,20001,30001,1,5,2001");
        assertEquals(0, notices.size());

        // The same notice now carries all eight fields. The seventh field, 5, and the eighth,
        // 2001, come back below as the originalID and classID of the PushInfoEntity that the tap
        // carries.
        push(home, "学校通知", "明天停课一天", "2,1,1001,20001,30001,1,5,2001");
        assertEquals(1, notices.size());
        Notification shown = notices.getAllNotifications().get(0);
        assertEquals("学校通知", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // the person taps it: the transfer screen opens the notice over the screen on top
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        Activity transfer = AppHost.start(tap);
        // The transfer screen is expected to finish itself. The notice intent is then read from
        // home's shadow, not from the transfer screen's shadow.
        assertTrue(transfer.isFinishing());
        Intent notice = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(EduNoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
        PushInfoEntity about = (PushInfoEntity) notice.getSerializableExtra("intent_data_push");
        assertEquals("5", about.originalID);
        assertEquals(2001, about.classID);
    }

    @Test
    public void aChatNotificationOpensTheChatAndATaskHintOpensTheTasks() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        // A chat notification tap arrives as a broadcast carrying the target user id and the chat
        // type, and it is expected to start ChatActivity from home.
        Intent single = new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS);
        single.putExtra("targetId", "20001");
        single.putExtra("chat_type", ChatTypeUtils.ChatType.SINGLE);
        home.sendBroadcast(single);
        // pass(200) lets 200 ms go by so the broadcast is delivered before the started activity is
        // read.
        pass(200);
        Intent chat = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // targetId is sent as the string 20001 and is expected to arrive as the int uid_target
        // 20001.
        assertEquals(20001, ((ActivityChatIntentDataForSingle) chat.getSerializableExtra("IntentData")).uid_target);

        // a chat whose class or group is gone
        home.sendBroadcast(new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS));
        pass(200);
        // A broadcast with no targetId and no chat type is expected to give the dissolved class or
        // group toast instead of opening a chat.
        assertEquals(home.getString(R.string.tips_class_or_group_has_dissolution), ShadowToast.getTextOfLatestToast());

        // A task hint arrives as a broadcast with this action. Its content is the hint text, and
        // the dialog's do-task button must open the task page.
        Intent hint = new Intent("garneRio.EduYunClient.Action.GoTask");
        hint.putExtra("content", "完善个人资料可得10积分");
        home.sendBroadcast(hint);
        // tapInDialog is retried until a dialog with the do-task label exists and the tap goes
        // through.
        assertTrue(waitFor(5000, () -> tapInDialog(home.getString(R.string.str_do_task))));
        Intent tasks = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tasks.getComponent().getClassName());
        // 10001 is the logged-in teacher's uid, the same user that store().user(10001) holds.
        assertEquals("file:///android_asset/customer/mytask.html?uid=10001&type=0",
                ((ActivityWebIntentData) tasks.getSerializableExtra("IntentData")).url);
    }

    @Test
    public void aClassChatPushForAClassTheTeacherIsNotInOpensNoChat() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        // a class chat push (type 30) for 2999, none of the teacher's classes, circles or groups
        PushUtils.goPushDetailActivity(home, new PushInfoEntity(new String[]{"30", "1", "1001", "10001", "0", "4", "0", "2999"}));
        // getNextStartedActivity yields null when nothing was started, so this assertion shows
        // that no chat opened.
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }
}
