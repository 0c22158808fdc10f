/*
 * Tests a certified tutor's online-coach hub under Robolectric against a stub server restarted for
 * each test: the timetable, the buyer list, finished lessons, the audition video, publishing a
 * class course or a one-to-one course, the withdraw page and the tutor's own course list. Each
 * test signs in as the tutor, reaches the hub through LiveScreens.coachHub and walks on with
 * AppHost.next. Some tests first rewrite the store, giving lessons dates relative to today or
 * adding an order, before the app loads them. Publishing uses the publish helper to fill the first
 * step through its dialogs, then checks the new course in the store under course_id 4.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.CoursePublishSelectClassesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.EdirSyllabusActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.EditCourseActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.IssuePassActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.OneSecondActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.OneThirdActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.AuditionVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.PurchaseDetailsActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.confirm;
import static host.Screens.pass;
import static host.Screens.tapInDialog;
import static host.Screens.tapRight;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.waitFor;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.coachHub;
import static host.Screens.tapView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A certified tutor's teaching centre, from the online-coach hub. */
@RunWith(RobolectricTestRunner.class)
public class TeachingCentreJobsTest {
    /**
     * Restarted for each test, so reschedulings and published courses do not leak into other
     * tests.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    @Test
    public void theTutorSeesTheTimetableWhoBoughtAndTheFinishedLessons() throws Exception {
        // the course's first lesson was yesterday evening, its second is late tonight; 张小明 bought it
        String today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
        // Lesson times are rewritten relative to the current date, so the checks hold on any day.
        // Lesson 0 ends yesterday at 19:45, and lesson 1 runs today from 23:00 to 23:45.
        JsonArray lessons = server.store().find("live_courses", "course_id", 1).getAsJsonArray("sections");
        lessons.get(0).getAsJsonObject().addProperty("begintime", yesterday + " 19:00:00");
        lessons.get(0).getAsJsonObject().addProperty("endtime", yesterday + " 19:45:00");
        lessons.get(1).getAsJsonObject().addProperty("begintime", today + " 23:00:00");
        lessons.get(1).getAsJsonObject().addProperty("endtime", today + " 23:45:00");
        // Adds a paid order (order_status 1) from uid 30001 for course 1, so the buyer list has
        // someone to show.
        server.store().table("live_orders").add(JsonParser.parseString("{id: 1, order_number: 'LV00000001', uid: 30001,"
                + " order_type: 1, course_id: 1, teacher_id: 1, dis_total: 0, order_status: 1}").getAsJsonObject());
        Activity hub = coachHub(AppHost.home("13800000001", "teacher123"));
        tapView(hub, R.id.rl_teach_center);
        Activity centre = AppHost.next(hub, 3000);

        // today's timetable: tonight's lesson, then its page and who bought the course
        tapView(centre, R.id.Live_EduCenter_MainAct_GoCalendar);
        Activity timetable = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(timetable), timetable instanceof TeachingCalendarActivity);
        // Only tonight's 23:00 lesson is due today; the first child of the list below is that
        // lesson.
        await(timetable, "23:00");
        RecyclerView list = timetable.findViewById(R.id.course_recycleview);
        tap(list.getChildAt(0));
        Activity lesson = AppHost.next(timetable, 3000);
        assertTrue(String.valueOf(lesson), lesson instanceof EduCenterCourseDetailActivity);
        await(lesson, "小学数学思维班");
        tapView(lesson, R.id.EduCenter_CourseDetailAct_BuyInfo);
        Activity buyers = AppHost.next(lesson, 3000);
        assertTrue(String.valueOf(buyers), buyers instanceof PurchaseDetailsActivity);
        await(buyers, "张小明");

        // the finished lessons: yesterday's, not tonight's
        tapView(centre, R.id.Live_EduCenter_MainAct_DownClass);
        Activity finished = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(finished), finished instanceof CompleteCourseActivity);
        // Yesterday's lesson has ended and shows; tonight's, 凑十法, has not ended and must not show.
        await(finished, "认识数字的朋友");
        assertFalse(shows(finished, "凑十法"));
    }

    @Test
    public void theTutorPutsAnAuditionVideoOnThePageAndTakesItOff() throws Exception {
        Activity hub = coachHub(AppHost.home("13800000001", "teacher123"));
        tapView(hub, R.id.rl_audition_video);
        Activity audition = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(audition), audition instanceof AuditionVideoActivity);

        // the video picker (the app's own list of the phone's videos) hands back one video
        tapView(audition, R.id.btn_add_video);
        // The picker is not run: its start request is taken from Robolectric and answered directly
        // with a result.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(audition).getNextStartedActivityForResult();
        File file = new File(audition.getCacheDir(), "show.mp4");
        // A few bytes are written so that a file exists at the path the result points to.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // the phone's decoder gives the video's first frame
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        VideoBean video = new VideoBean();
        video.setPath(file.getPath());
        ArrayList<VideoBean> videos = new ArrayList<>();
        videos.add(video);
        // The result carries the chosen videos as an ArrayList under the "videos" extra, answering
        // the captured request.
        Shadows.shadowOf(audition).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("videos", videos));
        JsonObject tutor = server.store().find("live_teachers", "teacher_id", 1);
        // The upload runs asynchronously, and the tutor's show_video field becomes non-empty once
        // the store has it; this waits for up to 8000 ms.
        assertTrue(waitFor(8000, () -> tutor.get("show_video").getAsString().length() > 0));

        tapView(audition, R.id.iv_delete);
        // Deleting should clear show_video back to an empty string.
        assertTrue(waitFor(5000, () -> tutor.get("show_video").getAsString().isEmpty()));
    }

    /**
     * From the hub, starts publishing a course of the {@code model} (班课 or 一对一) for the {@code grades} picked in
     * its list (none: the class course's wheel, at its first grade) and the first subject of the wheel; returns the
     * next step.
     */
    private static Activity publish(Activity hub, String model, String... grades) throws Exception {
        // Steps run in a fixed order: course model, then phase, then subject, then the title bar's
        // right button to go on.
        tapView(hub, R.id.rl_publish_course);
        Activity select = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(select), select instanceof CoursePublishSelectClassesActivity);
        tapView(select, R.id.et_course_model);
        assertTrue(tapInDialog(model));
        tapView(select, R.id.et_course_phase);
        // With no grades, the phase wheel is confirmed at its opening position, its first grade.
        // Otherwise each named grade is tapped in the list dialog, which is confirmed once at the
        // end.
        if (grades.length == 0)
            confirmWheel();
        else {
            // Gives the grade list 300 ms to show before its rows are tapped.
            pass(300);
            for (String grade : grades)
                assertTrue(tapInDialog(grade));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_button));
        }
        tapView(select, R.id.et_course_subject);
        confirmWheel();
        tapRight((BaseTitleActivity) select);
        return AppHost.next(select, 3000);
    }

    @Test
    public void theTutorPublishesAClassCourseWhoseLessonEndsAfterItBegins() throws Exception {
        // No grades are passed, so the class course takes the wheel's first grade.
        Activity describe = publish(coachHub(AppHost.home("13800000001", "teacher123")), "班课");
        assertTrue(String.valueOf(describe), describe instanceof EditCourseActivity);
        ((EditText) describe.findViewById(R.id.et_name)).setText("寒假口算营");
        ((EditText) describe.findViewById(R.id.et_introduce)).setText("每天十分钟口算。");
        ((EditText) describe.findViewById(R.id.et_target)).setText("口算又快又准。");
        // Each step's right button leads to the next: the description, then the price, then the
        // syllabus.
        tapRight((BaseTitleActivity) describe);
        Activity price = AppHost.next(describe, 3000);
        ((EditText) price.findViewById(R.id.et_price)).setText("50");
        tapRight((BaseTitleActivity) price);
        Activity syllabus = AppHost.next(price, 3000);
        assertTrue(String.valueOf(syllabus), syllabus instanceof EdirSyllabusActivity);

        // a lesson that ends before it begins is refused
        String day = LocalDate.now().plusDays(7).toString();
        ((EditText) syllabus.findViewById(R.id.et_name)).setText("十以内加法");
        ((EditText) syllabus.findViewById(R.id.et_start_time)).setText(day + " 19:00");
        ((EditText) syllabus.findViewById(R.id.et_end_time)).setText(day + " 18:00");
        // Each attempt to save must be confirmed in a dialog before the times are checked.
        tapRight((BaseTitleActivity) syllabus);
        confirm();
        // An end time of 18:00, before the 19:00 start, brings the error toast, and the syllabus
        // screen stays open for a second try.
        assertTrue(waitFor(5000, () -> "课时名称或时间有误".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) syllabus.findViewById(R.id.et_end_time)).setText(day + " 19:40");
        tapRight((BaseTitleActivity) syllabus);
        confirm();
        Activity published = AppHost.next(syllabus, 3000);
        assertTrue(String.valueOf(published), published instanceof IssuePassActivity);
        // The published course is expected under course_id 4, with one section and a price of 50.
        JsonObject course = server.store().find("live_courses", "course_id", 4);
        assertEquals("寒假口算营", course.get("name").getAsString());
        assertEquals(50, course.get("price").getAsInt());
        assertEquals(1, course.getAsJsonArray("sections").size());
    }

    @Test
    public void theTutorPublishesAOneToOneCourseAtATimePickedUnderTheCalendar() throws Exception {
        // one-to-one, for the first and second grades
        Activity hub = coachHub(AppHost.home("13800000001", "teacher123"));
        // Picks 一年级 and 二年级 in the grade list, which makes this a one-to-one offer.
        Activity offer = publish(hub, "一对一", "一年级", "二年级");
        assertTrue(String.valueOf(offer), offer instanceof OneSecondActivity);
        ((EditText) offer.findViewById(R.id.publish_edit)).setText("一年级数学答疑");
        ((EditText) offer.findViewById(R.id.publish_edit_prise)).setText("60");
        ((EditText) offer.findViewById(R.id.publish_edit_class_length)).setText("45");
        ((EditText) offer.findViewById(R.id.publish_edit_rest_length)).setText("15");
        tapRight((BaseTitleActivity) offer);
        Activity times = AppHost.next(offer, 3000);
        assertTrue(String.valueOf(times), times instanceof OneThirdActivity);

        // nothing picked yet; then tomorrow's first time (09:00 to 09:45) in the grid under the calendar
        tapRight((BaseTitleActivity) times);
        assertEquals(times.getString(R.string.tips_please_select_courses), ShadowToast.getTextOfLatestToast());
        // Tomorrow at noon in the system zone becomes a Date that falls on tomorrow's local date,
        // and that day is selected in the calendar.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        ((MyCalendarView) times.findViewById(R.id.york_calendar)).selectDate(
                Date.from(tomorrow.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant()));
        RecyclerView grid = times.findViewById(R.id.course_recycler);
        // The time grid fills after the day is picked, so the test waits up to 3000 ms for its
        // cells.
        assertTrue("no lesson times show", waitFor(3000, () -> grid.getChildCount() > 0));
        // The first cell is tomorrow's first slot.
        tap(grid.getChildAt(0));
        tapRight((BaseTitleActivity) times);
        confirm();
        Activity published = AppHost.next(times, 3000);
        assertTrue(String.valueOf(published), published instanceof IssuePassActivity);
        JsonObject course = server.store().find("live_courses", "course_id", 4);
        assertEquals("一年级数学答疑", course.get("name").getAsString());
        // The store records one-to-one as coursetype 3 and keeps one chosen time, stored as a full
        // date-time string.
        assertEquals(3, course.get("coursetype").getAsInt());
        assertEquals(1, course.getAsJsonArray("times").size());
        assertEquals(tomorrow + " 09:00:00", course.getAsJsonArray("times").get(0).getAsJsonObject().get("begin").getAsString());
        // the teaching centre lists it for both grades
        tapView(hub, R.id.rl_teach_center);
        // The centre lists the new course with both grades joined by a slash.
        await(AppHost.next(hub, 3000), "一年级/二年级");
    }

    /** Taps the confirm button of the wheel picker that shows last, at the position it opened on. */
    private static void confirmWheel() throws InterruptedException {
        // Waits 1000 ms for the wheel dialog to show before confirming, then 300 ms for the
        // confirm to take effect.
        pass(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_button).performClick();
        pass(300);
    }

    @Test
    public void theWithdrawPageOpensForACertifiedTutor() throws Exception {
        Activity hub = coachHub(AppHost.home("13800000001", "teacher123"));
        tapView(hub, R.id.rl_withdraw_deposit);
        Activity page = AppHost.next(hub, 3000);
        // The withdraw page opens as a web page, and the test waits for its 提现 text.
        assertTrue(String.valueOf(page), page instanceof WebViewActivity);
        await(page, "提现");
    }

    @Test
    public void theTeachingCentreListsTheTutorsOwnCourses() throws Exception {
        Activity hub = coachHub(AppHost.home("13800000001", "teacher123"));
        tapView(hub, R.id.rl_teach_center);
        Activity centre = AppHost.next(hub, 3000);

        // The centre opens straight from the hub and lists the tutor's seeded course.
        assertTrue(String.valueOf(centre), centre instanceof EduCenterMainActivity);
        await(centre, "小学数学思维班");
    }
}
