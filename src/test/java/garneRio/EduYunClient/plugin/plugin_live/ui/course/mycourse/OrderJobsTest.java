/*
 * Drives the student's order and course screens under Robolectric against a stub server. Each test
 * logs in from home and reaches the online-coach hub through shared screen helpers. It moves
 * between activities with AppHost.next and edits the server's store directly to set lesson times,
 * paid amounts or rooms before the app reads them. openOrder and boughtLesson chain the common
 * navigation, and storedOrder finds an order row so a test can change or check it. The server is
 * started before each test and stopped after it.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.PlayVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.entity.ChatRoomMemberEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayResultActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseDetailBean;
import garneRio.EduYunClient.webView.WebViewActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.comeBack;
import static host.Screens.awaitFinish;
import static host.Screens.confirm;
import static host.Screens.find;
import static host.Screens.pass;
import static host.Screens.shows;
import static host.Screens.waitFor;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.coachHub;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.order;
import static host.Screens.row;
import static host.Screens.tapRow;
import static host.Screens.tapView;
import static host.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * My orders and my courses, from the online-coach hub: an unpaid order goes back to payment, a paid one opens its
 * details; a bought course's lesson is attended, and the course dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Stub backend for the running test; its store holds the tables (live_orders, live_courses,
     * live_comments, live_rooms) that the app reads and the tests edit or check.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // Runs after every test, whether it passed or failed, so the server started in startServer
        // is always stopped.
        AppHost.stop(server);
    }

    /** From home, my orders in the hub, then the order of {@code course}; returns the screen it opens. */
    private static Activity openOrder(Activity home, String course) throws Exception {
        Activity hub = coachHub(home);
        tapView(hub, R.id.rl_my_order);
        // AppHost.next waits up to 3000 ms for the screen the tap starts; the instanceof check
        // puts the screen actually opened into the failure message.
        Activity orders = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(orders), orders instanceof MyOrderActivity);
        ListView list = orders.findViewById(R.id.order_list);
        // row gives the position of the list row showing the course name, or a negative value when
        // none does; the assertion turns that into a readable failure.
        int position = row(list, course);
        assertTrue(course + " is not among my orders", position >= 0);
        tapRow(list, position);
        // The screen that opens depends on the order's state, so it is returned untyped and each
        // caller checks its class: PayActivity for an unpaid order, OrderDetailsActivity for a
        // paid one.
        return AppHost.next(orders, 3000);
    }

    /** From home, buys the free course, then opens my courses, the course and its lesson on now, or to come ({@code title}). */
    private static CourseDetailsActivity boughtLesson(Activity home, String title) throws Exception {
        // The course is ordered and paid first; the PayResultActivity check confirms payment
        // finished before my courses is opened.
        PayActivity pay = order(home, "小学数学思维班");
        tapView(pay, R.id.btn_pay_now);
        assertTrue(AppHost.next(pay, 3000) instanceof PayResultActivity);
        Activity hub = coachHub(home);
        tapView(hub, R.id.rl_my_course);
        Activity mine = AppHost.next(hub, 3000);
        ListView courses = mine.findViewById(R.id.Live_MyCourse_MainAct_List);
        int position = row(courses, "小学数学思维班");
        assertTrue(position >= 0);
        tapRow(courses, position);
        Activity course = AppHost.next(mine, 3000);
        assertTrue(String.valueOf(course), course instanceof CourseHomeActivity);
        // A null title means the lesson that is on now: after a 2000 ms pause for the course home
        // to load, its go-live button opens it. Otherwise the title is looked for in the upcoming
        // list and, if absent there, in the recorded list.
        if (title == null) {
            pass(2000);
            tapView(course, R.id.CourseHomeAct_LiveLayout_GoLiveBtn);
        } else {
            ListView lessons = course.findViewById(R.id.CourseHomeAct_willLiveList);
            if (row(lessons, title) < 0)
                lessons = course.findViewById(R.id.CourseHomeAct__recordList);
            position = row(lessons, title);
            assertTrue(title + " is not listed", position >= 0);
            tapRow(lessons, position);
        }
        Activity lesson = AppHost.next(course, 3000);
        assertTrue(String.valueOf(lesson), lesson instanceof CourseDetailsActivity);
        await(lesson, "王老师");
        // The details screen must still be open once the tutor's name shows, rather than closing
        // itself after loading.
        assertFalse(lesson.isFinishing());
        return (CourseDetailsActivity) lesson;
    }

    /**
     * Returns the first stored order whose course_id matches, or null when none does; the drop
     * test edits the returned row to set the amount paid.
     */
    private JsonObject storedOrder(long courseId) {
        for (JsonElement e : server.store().table("live_orders"))
            if (e.getAsJsonObject().get("course_id").getAsLong() == courseId)
                return e.getAsJsonObject();
        return null;
    }

    @Test
    public void aClassCoursesHelpOpensAndTheCourseIsDroppedForTheLessonsNotBegun() throws Exception {
        CourseDetailsActivity lesson = boughtLesson(AppHost.home("13700000001", "student123"), "凑十法");

        // how to take a lesson: the page 如何上课, one of the app's own
        tapView(lesson, R.id.MyCourseDetailAct_Question);
        WebViewActivity help = (WebViewActivity) AppHost.next(lesson, 3000);
        // The WebView loads asynchronously, so its last loaded URL is polled for up to 3000 ms
        // before it is read.
        assertTrue(waitFor(3000, () -> Shadows.shadowOf(help.mWebView).getLastLoadedUrl() != null));
        String page = Shadows.shadowOf(help.mWebView).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file:///android_asset/"));
        try (InputStream in = help.getAssets().open(page.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>如何上课</title>"));
        }

        // both lessons are still to come: all is given back, so the drop form opens at once, titled 退课
        tapView(lesson, R.id.MyCourseDetailAct_ChangeCourse);
        Activity drop = AppHost.next(lesson, 3000);
        assertTrue(String.valueOf(drop), drop instanceof ApplyDropOutClassActivity);
        assertTrue(find(((ApplyDropOutClassActivity) drop).getTitleBar(), "退课") != null);
        // Nothing has been dropped yet, so no dropped mark shows.
        assertFalse(shows(drop, "已退课"));
        await(drop, "小学数学思维班");
        // Closed so the next tap starts again from the lesson screen.
        drop.finish();

        // once the first lesson is over, the screen of what is given back comes first, then the form for this course
        // with half of what was paid (as if 20.00 had been paid)
        storedOrder(1).addProperty("dis_total", 20.0);
        // Moving the first of the two sections to yesterday 19:00 to 19:45 makes it a finished
        // lesson, leaving one still to come.
        JsonObject first = server.store().find("live_courses", "course_id", 1).getAsJsonArray("sections").get(0).getAsJsonObject();
        first.addProperty("begintime", LocalDate.now().minusDays(1) + " 19:00:00");
        first.addProperty("endtime", LocalDate.now().minusDays(1) + " 19:45:00");
        tapView(lesson, R.id.MyCourseDetailAct_ChangeCourse);
        Activity back = AppHost.next(lesson, 3000);
        assertTrue(String.valueOf(back), back instanceof NeedDropOutClassActivity);
        // Two lessons in total and one to give back read 2.0 and 1.0.
        assertEquals("2.0", text(back, R.id.Live_EduCenter_DropClassCrouse_TotalScore));
        assertEquals("1.0", text(back, R.id.Live_EduCenter_DropClassCrouse_BackScore));
        tapView(back, R.id.Live_EduCenter_DropClassCrouse_CompleteBtn);
        drop = AppHost.next(back, 3000);
        assertTrue(String.valueOf(drop), drop instanceof ApplyDropOutClassActivity);
        await(drop, "小学数学思维班");
        await(drop, "一年级 数学");
        // One remaining lesson of two gives back half the 20.00 paid: 20.00 × 1/2 = 10.00.
        await(drop, drop.getString(R.string.refund_money_count_s, "10.00"));
        tapView(drop, R.id.MyCourse_DropOneToOne_CompleteBtn);
        // Submitting with an empty reason is refused with this toast.
        assertEquals(drop.getString(R.string.tips_input_drop_course_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) drop.findViewById(R.id.MyCourse_DropOneToOne_Reason)).setText("时间冲突");
        tapView(drop, R.id.MyCourse_DropOneToOne_CompleteBtn);
        // confirm accepts the dialog that the submit raises.
        confirm();
        awaitFinish(drop);
        assertEquals("退课成功", ShadowToast.getTextOfLatestToast());
        // After the drop the stored order's status reads 2.
        assertEquals(2, storedOrder(1).get("order_status").getAsInt());
    }

    @Test
    public void aGivenLessonIsRatedAndItsPageOffersHelpButNoDownloadWithoutARecording() throws Exception {
        // the course's first lesson was yesterday evening
        String yesterday = LocalDate.now().minusDays(1).toString();
        // Section 0 moved to yesterday evening is a finished lesson, which is what the rating and
        // recording checks need.
        JsonObject first = server.store().find("live_courses", "course_id", 1).getAsJsonArray("sections").get(0).getAsJsonObject();
        first.addProperty("begintime", yesterday + " 19:00:00");
        first.addProperty("endtime", yesterday + " 19:45:00");
        CourseDetailsActivity lesson = boughtLesson(AppHost.home("13700000001", "student123"), "认识数字的朋友");

        // no recording is kept to download
        tapView(lesson, R.id.MyCourseDetailAct_OfflineViewing);
        assertEquals("暂无回放", ShadowToast.getTextOfLatestToast());
        // help: homework and report only once the tutor opens them
        tapView(lesson, R.id.MyCourseDetailAct_HomeWorkrReport);
        assertEquals(lesson.getString(R.string.tips_teacher_not_open_function), ShadowToast.getTextOfLatestToast());

        // a rating needs a star first
        tapView(lesson, R.id.MyCourseDetailAct_Comment);
        Activity rate = AppHost.next(lesson, 3000);
        assertTrue(String.valueOf(rate), rate instanceof CommentActivity);
        // The submit button stays disabled until a star is picked.
        assertFalse(rate.findViewById(R.id.btn_comment).isEnabled());
        tapView(rate, R.id.four_star);
        tapView(rate, R.id.btn_comment);
        // The rating reaches the server asynchronously: waits up to 5000 ms for exactly one
        // comment row, then checks that it stored four stars.
        assertTrue(waitFor(5000, () -> server.store().table("live_comments").size() == 1));
        assertEquals(4, server.store().table("live_comments").get(0).getAsJsonObject().get("appraise_star").getAsInt());
        // Once rated, the submit button is hidden.
        assertTrue(waitFor(3000, () -> !rate.findViewById(R.id.btn_comment).isShown()));

        // the tutor opens homework and report (in the admin system): the student's classroom tests, an asset page
        server.store().find("live_courses", "course_id", 1).addProperty("undo_course", 1);
        // comeBack brings the lesson screen to the front again; the next line polls its private
        // mDetialBean through reflection until the reloaded details carry undo_course = 1.
        comeBack(lesson);
        assertTrue(waitFor(5000, () -> ((MyCourseDetailBean) ReflectionHelpers.getField(lesson, "mDetialBean")).undo_course == 1));
        tapView(lesson, R.id.MyCourseDetailAct_HomeWorkrReport);
        WebViewActivity web = (WebViewActivity) AppHost.next(lesson, 3000);
        assertTrue(waitFor(3000, () -> Shadows.shadowOf(web.mWebView).getLastLoadedUrl() != null));
        assertEquals("file:///android_asset/homeclasstest/parentindex.html?uid=30001&class_id=2001&type=0&user_type=2",
                Shadows.shadowOf(web.mWebView).getLastLoadedUrl());
        // Opening the asset throws if the page is not bundled; it is closed at once since only its
        // presence matters.
        web.getAssets().open("homeclasstest/parentindex.html").close();
    }

    @Test
    public void myLessonsShowInTheCalendarAndTheFinishedOnesAmongRecorded() throws Exception {
        // the course's first lesson was yesterday evening, its second is late tonight
        String today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
        // Section 0 goes to yesterday 19:00 to 19:45 (finished) and section 1 to today 23:00 to
        // 23:45 (not yet begun), so one lesson is recorded and one is today's.
        JsonArray lessons = server.store().find("live_courses", "course_id", 1).getAsJsonArray("sections");
        lessons.get(0).getAsJsonObject().addProperty("begintime", yesterday + " 19:00:00");
        lessons.get(0).getAsJsonObject().addProperty("endtime", yesterday + " 19:45:00");
        lessons.get(1).getAsJsonObject().addProperty("begintime", today + " 23:00:00");
        lessons.get(1).getAsJsonObject().addProperty("endtime", today + " 23:45:00");
        Activity home = AppHost.home("13700000001", "student123");
        PayActivity pay = order(home, "小学数学思维班");
        tapView(pay, R.id.btn_pay_now);
        assertTrue(AppHost.next(pay, 3000) instanceof PayResultActivity);
        Activity hub = coachHub(home);
        tapView(hub, R.id.rl_my_course);
        Activity mine = AppHost.next(hub, 3000);

        // today in the calendar: tonight's lesson
        tapView(mine, R.id.Live_MyCourse_MainAct_GoCalendar);
        Activity calendar = AppHost.next(mine, 3000);
        assertTrue(String.valueOf(calendar), calendar instanceof CourseCalendarActivity);
        await(calendar, "凑十法");

        // recorded: yesterday's lesson, which the search finds by a word of it, and not by another
        tapView(mine, R.id.Live_MyCourse_MainAct_GoRecordingCourse);
        Activity recorded = AppHost.next(mine, 3000);
        assertTrue(String.valueOf(recorded), recorded instanceof RecordCourseActivity);
        await(recorded, "认识数字的朋友");
        // Tonight's lesson has not finished, so it is not among the recorded ones.
        assertFalse(shows(recorded, "凑十法"));
        ((RecordCourseActivity) recorded).onClickRight(); // the title bar's search
        Activity search = AppHost.next(recorded, 3000);
        EditText key = search.findViewById(R.id.record_Search);
        key.setText("朋友");
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(search, "认识数字的朋友");
        key.setText("凑十");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A word found only in the other lesson's title must take the recorded lesson out of the
        // results; polled because the results reload asynchronously.
        assertTrue(waitFor(5000, () -> !shows(search, "认识数字的朋友")));
    }

    @Test
    public void aStudentEntersTheRoomOfALessonThatIsOn() throws Exception {
        // the course's first lesson began ten minutes ago
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JsonObject first = server.store().find("live_courses", "course_id", 1).getAsJsonArray("sections").get(0).getAsJsonObject();
        // Began 600000 ms (10 minutes) ago and ends 2100000 ms (35 minutes) from now: a 45-minute
        // lesson that is on.
        first.addProperty("begintime", format.format(new Date(System.currentTimeMillis() - 600000)));
        first.addProperty("endtime", format.format(new Date(System.currentTimeMillis() + 2100000)));
        // the tutor is in the room already
        JsonObject tutorIn = new JsonObject();
        // Room 101 already holds member 10001, the uid later expected first in the room's member
        // list.
        tutorIn.addProperty("live_id", 101);
        tutorIn.add("members", new JsonArray());
        tutorIn.getAsJsonArray("members").add(10001);
        server.store().table("live_rooms").add(tutorIn);
        // null opens the lesson that is on through the course home's go-live button.
        CourseDetailsActivity lesson = boughtLesson(AppHost.home("13700000001", "student123"), null);

        tapView(lesson, R.id.MyCourseDetailAct_GoLiveBtn);
        Activity room = AppHost.next(lesson, 3000);
        assertTrue(String.valueOf(room), room instanceof PlayVideoActivity);
        // Entering adds the student's uid 30001 to the stored room's members, polled for up to
        // 5000 ms.
        assertTrue(waitFor(5000, () -> tutorIn.getAsJsonArray("members").contains(new JsonPrimitive(30001))));
        // the room's members, the tutor first, and their count in the title
        List<ChatRoomMemberEntity> members = ReflectionHelpers.getField(room, "members");
        assertTrue(waitFor(5000, () -> !members.isEmpty()));
        assertEquals(10001, members.get(0).uid);
        assertEquals(0, members.get(0).user_identity);
        // The title ends with the member count in full-width brackets, for example （2人） for two
        // members.
        assertTrue(text(room, R.id.file_name), text(room, R.id.file_name).endsWith("（" + members.size() + "人）"));
    }

    @Test
    public void anUnpaidOrderOpensThePaymentScreenAgain() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        // Ordered and then closed without paying, which leaves an unpaid order.
        order(home, "英语自然拼读").finish();

        Activity pay = openOrder(home, "英语自然拼读");

        assertTrue(String.valueOf(pay), pay instanceof PayActivity);
        await(pay, "英语自然拼读");
        await(pay, "79.00");
    }

    @Test
    public void aPaymentScreenWhoseOrderIsGoneIsLeftWithBack() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        order(home, "英语自然拼读").finish();
        Activity hub = coachHub(home);
        tapView(hub, R.id.rl_my_order);
        Activity orders = AppHost.next(hub, 3000);
        ListView list = orders.findViewById(R.id.order_list);
        int position = row(list, "英语自然拼读");
        assertTrue(position >= 0);
        // the order is cancelled on another phone before it is tapped here
        server.store().table("live_orders").remove(storedOrder(2));

        tapRow(list, position);
        Activity pay = AppHost.next(orders, 3000);
        assertTrue(String.valueOf(pay), pay instanceof PayActivity);
        // Gives the payment screen 1000 ms to try loading the missing order before back is
        // pressed.
        pass(1000);
        pay.onBackPressed();
        awaitFinish(pay);
    }

    @Test
    public void aPaidOrderOpensItsDetails() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        PayActivity pay = order(home, "小学数学思维班");
        // Paid this time, so the order's row leads to its details rather than to payment.
        tapView(pay, R.id.btn_pay_now);
        assertTrue(AppHost.next(pay, 3000) instanceof PayResultActivity);

        Activity details = openOrder(home, "小学数学思维班");

        assertTrue(String.valueOf(details), details instanceof OrderDetailsActivity);
        await(details, "小学数学思维班");
        await(details, "王老师");
    }
}
