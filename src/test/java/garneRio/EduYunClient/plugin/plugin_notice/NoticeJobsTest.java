/*
 * Drives the school notice module end to end under Robolectric. Each test logs in through AppHost,
 * opens the module from the home screen, acts on the screens with the Screens helpers and then
 * checks both the UI and the stub server's notice_list table. The server is started before and
 * stopped after every test. Several tests edit or add rows in that table before logging in, so the
 * app loads the changed data. Because Robolectric does not run whole activity transitions, results
 * and returns to a screen are fed in by hand with receiveResult and comeBack.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.comeBack;
import static host.Screens.awaitFinish;
import static host.Screens.confirm;
import static host.Screens.openModule;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.tapInDialog;
import static host.Screens.tapRight;
import static host.Screens.text;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** School notices from the home screen's notice module: a teacher publishes one, a parent finds and reads one. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
    private StubServer server;

    /**
     * A new StubServer is started before each test, and the store edits below are made on that
     * test's own instance.
     */
    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // AppHost.stop shuts down the instance held in the field; a test that stops and restarts
        // the server on its own still leaves it here to be stopped.
        AppHost.stop(server);
    }

    /** Logs in and opens the notice module from 全部, as a person would. */
    private static SchoolNoticeActivity noticeModule(String phone, String password) throws Exception {
        // AppHost.home logs in with the given credentials and returns the home screen that the
        // module is opened from.
        Activity home = AppHost.home(phone, password);
        // openModule taps the module's entry and returns the activity it was started from;
        // AppHost.next then waits up to 3000 ms for the next activity to start.
        Activity list = AppHost.next(openModule(home, "通知中心"), 3000);
        // The activity itself is the assertion message, so a failure names the screen that
        // actually opened.
        assertTrue(String.valueOf(list), list instanceof SchoolNoticeActivity);
        return (SchoolNoticeActivity) list;
    }

    /**
     * Scans notice_list for the first row whose title equals the given one, and returns null if
     * there is none. Callers that chain get(...) on the result therefore fail with a
     * NullPointerException when the title is missing. The returned object is the table's element,
     * since getAsJsonObject casts without copying, so properties added through it change the
     * stored row.
     */
    private static JsonObject notice(StubServer server, String title) {
        for (JsonElement m : server.store().table("notice_list"))
            if (title.equals(m.getAsJsonObject().get("title").getAsString()))
                return m.getAsJsonObject();
        return null;
    }

    @Test
    public void teacherPublishesANoticeAndTheListShowsIt() throws Exception {
        SchoolNoticeActivity list = noticeModule("13800000001", "teacher123");
        await(list, "期末考试安排");

        // The release button opens the publish screen; its title and content fields are filled
        // directly instead of being typed.
        tap(list.findViewById(R.id.notice_release_btn));
        EduNoticePublishActivity publish = (EduNoticePublishActivity) AppHost.next(list, 3000);
        ((EditText) publish.findViewById(R.id.Edu_NoticePublishAct_Title)).setText("元旦放假通知");
        ((EditText) publish.findViewById(R.id.Edu_NoticePublishAct_Context)).setText("1月1日放假一天。");
        // The title bar's right button sends the notice, and awaitFinish waits for the publish
        // screen to close itself.
        tapRight(publish);
        awaitFinish(publish);

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = notice(server, "元旦放假通知");
        // Checks the content the server stored under the new title, not just the success toast.
        assertEquals("1月1日放假一天。", sent.get("context").getAsString());
        ShadowActivity publishShadow = Shadows.shadowOf(publish);
        // Robolectric does not hand the publish screen's result to the list by itself, so the
        // result code and result intent are passed to the list as its activity result before the
        // new title is expected there.
        Shadows.shadowOf(list).receiveResult(publish.getIntent(), publishShadow.getResultCode(),
                publishShadow.getResultIntent());
        await(list, "元旦放假通知");
    }

    /** A notice that could not go out for want of the network goes out at once when the teacher taps publish again. */
    @Test
    public void aNoticeThatFailedOfflineGoesOutAtOnceWhenSentAgain() throws Exception {
        SchoolNoticeActivity list = noticeModule("13800000001", "teacher123");
        await(list, "期末考试安排");
        tap(list.findViewById(R.id.notice_release_btn));
        EduNoticePublishActivity publish = (EduNoticePublishActivity) AppHost.next(list, 3000);
        ((EditText) publish.findViewById(R.id.Edu_NoticePublishAct_Title)).setText("元旦放假通知");
        ((EditText) publish.findViewById(R.id.Edu_NoticePublishAct_Context)).setText("1月1日放假一天。");
        // Stopping the server makes the first publish attempt fail, and the failure is seen only
        // as the network error toast.
        server.stop();
        tapRight(publish);
        assertTrue(waitFor(5000, () -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));

        // back online a moment later
        Thread.sleep(1000);
        // The server restarts on the port read from the server.port property, so the app reaches
        // it again at its configured address.
        server.start(Integer.parseInt(System.getProperty("server.port")));
        // Uses the same yyyy-MM-dd HH:mm:ss layout as plan_time, so comparing the strings orders
        // the times: for example, a plan time ending 10:00:05 is at or after a retry at 10:00:04.
        // The check therefore shows that the plan time was taken at the retry and not kept from
        // the failed attempt.
        String retried = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        tapRight(publish);
        awaitFinish(publish);
        String sentAt = notice(server, "元旦放假通知").get("plan_time").getAsString();
        assertTrue(sentAt + " before " + retried, sentAt.compareTo(retried) >= 0);
    }

    @Test
    public void teacherChangesTheirScheduledNotice() throws Exception {
        // a notice the teacher has planned for next month
        JsonObject planned = notice(server, "期末考试安排").deepCopy();
        planned.addProperty("id", 5);
        planned.addProperty("title", "寒假安排");
        planned.addProperty("context", "寒假自1月25日开始。");
        // LocalDate's toString gives yyyy-MM-dd, so appending the time matches plan_time's layout
        // and puts the notice a month ahead of today.
        planned.addProperty("plan_time", LocalDate.now().plusMonths(1) + " 09:00:00");
        // sent to the parents and to the school's two teacher groups
        planned.addProperty("group_ids", "-1,1,2");
        server.store().table("notice_list").add(planned);
        SchoolNoticeActivity list = noticeModule("13800000001", "teacher123");
        tap(await(list, "寒假安排"));
        Activity detail = AppHost.next(list, 3000);
        tap(await(detail, "修改"));
        EduNoticePublishActivity publish = (EduNoticePublishActivity) AppHost.next(detail, 3000);
        EditText text = publish.findViewById(R.id.Edu_NoticePublishAct_Context);
        assertEquals("寒假自1月25日开始。", text.getText().toString());
        // The target field lists the chosen groups' names joined by commas, in the order of
        // group_ids.
        assertEquals("家长,语文教研组,数学教研组", text(publish, R.id.Edu_NoticePublishAct_ChoseTarget_Tx));
        text.setText("寒假自1月24日开始。");
        tapRight(publish);

        // Waits for the stored content to change, since the edit is sent without a screen the test
        // can wait on.
        assertTrue(waitFor(5000, () -> "寒假自1月24日开始。".equals(notice(server, "寒假安排").get("context").getAsString())));
    }

    @Test
    public void parentFindsANoticeBySearchAndItIsMarkedRead() throws Exception {
        SchoolNoticeActivity list = noticeModule("13900000001", "parent123");
        await(list, "期末考试安排");
        tap(list.findViewById(R.id.text_search));
        Activity search = AppHost.next(list, 3000);
        EditText key = search.findViewById(R.id.Edu_NoticeSearchAct_Ed);
        // no notice is about a sports day
        key.setText("运动会");
        // onEditorAction with IME_ACTION_SEARCH stands in for the keyboard's search key, which is
        // how this screen starts a search.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(search, search.getString(R.string.str_no_data));
        key.setText("开学");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(search, "开学通知");
        // a second search with results on screen replaces them
        key.setText("期末");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap(await(search, "期末考试安排"));
        // Checked after the tap on the second result, so the earlier result must be gone from the
        // search screen and not merely scrolled away.
        assertFalse(shows(search, "开学通知"));
        Activity detail = AppHost.next(search, 3000);

        assertTrue(String.valueOf(detail), detail instanceof EduNoticeDetailActivity);
        await(detail, "请家长督促孩子认真复习");
        // only the publisher may change it
        assertFalse(shows(detail, "修改"));
        // The stored reads field must list 20001 once the parent has opened the detail, so opening
        // it records the reading on the server.
        assertTrue(String.valueOf(notice(server, "期末考试安排")),
                notice(server, "期末考试安排").get("reads").toString().contains("20001"));
    }

    @Test
    public void teacherSeesWhoReadTheirNoticeAndRemindsTheOthers() throws Exception {
        SchoolNoticeActivity list = noticeModule("13800000001", "teacher123");
        tap(await(list, "期末考试安排"));
        Activity detail = AppHost.next(list, 3000);
        await(detail, "请家长督促孩子认真复习");
        // only the publisher may change it
        assertFalse(shows(detail, "修改"));

        // The statistics icon opens the read statistics, and the title's right button there sends
        // the reminder.
        tap(detail.findViewById(R.id.iv_tongji));
        EduNoticeStatisticsActivity statistics = (EduNoticeStatisticsActivity) AppHost.next(detail, 3000);
        await(statistics, "张家长");
        tapRight(statistics);

        assertTrue(waitFor(5000, () -> "提醒成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(String.valueOf(notice(server, "期末考试安排")),
                String.valueOf(notice(server, "期末考试安排").get("reminds")).contains("20001"));
    }

    @Test
    public void parentMarksAllReadDeletesANoticeAndClearsTheRest() throws Exception {
        SchoolNoticeActivity list = noticeModule("13900000001", "parent123");
        // The row's text view is kept so that its parent can be long-pressed later for deletion.
        TextView row = await(list, "期末考试安排");
        tapRight(list);
        // tapInDialog returns whether the option was found and tapped in the dialog the right
        // button opened.
        assertTrue(tapInDialog(list.getString(R.string.marked_as_read)));
        assertTrue(waitFor(5000, () -> String.valueOf(notice(server, "期末考试安排").get("reads")).contains("20001")
                && String.valueOf(notice(server, "开学通知").get("reads")).contains("20001")));

        ((View) row.getParent()).performLongClick();
        // confirm accepts the deletion prompt that the long press shows.
        confirm();
        assertTrue(waitFor(5000, () -> !shows(list, "期末考试安排")));
        // Deleting only adds the parent's uid to the notice's deleted field, so the row stays in
        // the server's table.
        assertTrue(String.valueOf(notice(server, "期末考试安排").get("deleted")).contains("20001"));
        await(list, "开学通知");

        // clearing asks first, then empties the parent's list
        tapRight(list);
        assertTrue(tapInDialog(list.getString(R.string.str_clean_up)));
        confirm();
        assertTrue(waitFor(5000, () -> !shows(list, "开学通知")));
        assertTrue(String.valueOf(notice(server, "开学通知").get("deleted")).contains("20001"));
    }

    @Test
    @Config(qualifiers = "h1000dp") // a tall screen: all three notices show at once
    public void parentDeletesTheTopNoticeAndOpensTheLast() throws Exception {
        // The copy gets its own id, title, content and plan time, so the list holds three notices
        // that this taller screen shows at once.
        JsonObject oldest = notice(server, "开学通知").deepCopy();
        oldest.addProperty("id", 6);
        oldest.addProperty("title", "家长会通知");
        oldest.addProperty("context", "周五下午召开家长会。");
        oldest.addProperty("plan_time", "2026-08-25 08:00:00");
        server.store().table("notice_list").add(oldest);
        SchoolNoticeActivity list = noticeModule("13900000001", "parent123");
        await(list, "家长会通知");
        TextView row = await(list, "期末考试安排");
        ((View) row.getParent()).performLongClick();
        confirm();
        assertTrue(waitFor(5000, () -> !shows(list, "期末考试安排")));

        // the last row moved up; tapping it opens that notice
        tap(await(list, "家长会通知"));
        Activity detail = AppHost.next(list, 3000);
        assertTrue(String.valueOf(detail), detail instanceof EduNoticeDetailActivity);
        await(detail, "周五下午召开家长会");
    }

    @Test
    public void parentComesBackToANoticeWhosePictureWasTakenOff() throws Exception {
        // Points mes_pic at an image path under the OSS base from the server.oss property, or
        // under the fallback base when that property is unset, so the detail shows its picture.
        notice(server, "期末考试安排").addProperty("mes_pic", System.getProperty("server.oss", "http://127.0.0.1:8090/eduyun/") + "upload_mes_img/1/timetable.jpg");
        SchoolNoticeActivity list = noticeModule("13900000001", "parent123");
        tap(await(list, "期末考试安排"));
        Activity detail = AppHost.next(list, 3000);
        await(detail, "请家长督促孩子认真复习");
        View picture = detail.findViewById(R.id.edu_notice_messageDetail_Image1);
        assertTrue(picture.isShown());

        // the teacher takes the picture off while the parent looks at another screen
        notice(server, "期末考试安排").addProperty("mes_pic", "");
        // comeBack returns the detail to the foreground, where it must load the notice again. The
        // picture view captured before is the same instance, so it is expected to be hidden rather
        // than replaced.
        comeBack(detail);
        assertTrue(waitFor(5000, () -> !picture.isShown()));
    }
}
