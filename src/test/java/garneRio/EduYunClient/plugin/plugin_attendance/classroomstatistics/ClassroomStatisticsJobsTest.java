/*
 * Checks the classroom statistics of a teacher on a phone-sized screen: the day's lessons by
 * classroom, one lesson's counters and its absent and late tabs, and remarks written from a
 * lesson. The lessons helper opens the hub row and checks the screen type. The test without
 * classroom checks instead edits the stored user and then opens the hub with no row named. The
 * remark tests read the toast and the stored lesson record, and the last one returns to the lesson
 * to find the remark on the late tab.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceScreens;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingWritMassageActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.awaitFinish;
import static host.Screens.comeBack;
import static host.Screens.text;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Classroom checks: today's lessons by classroom, one lesson's students by state, a remark on one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ClassroomStatisticsJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** The hub's "classroom statistics" row, which a teacher of a school with classroom checks sees. */
    private static Activity lessons() throws Exception {
        Activity lessons = AttendanceScreens.hub("13800000001", "teacher123", "教室使用统计");
        assertTrue(String.valueOf(lessons), lessons instanceof ClassroomStatisticsActivity);
        return lessons;
    }

    @Test
    public void todaysLessonsThenTheStudentsOfOne() throws Exception {
        Activity lessons = lessons();
        // Waiting for one classroom lets the list load, and the two shows checks after it rely on
        // that load.
        assertTrue(waitFor(lessons, "教室：实验室A", 5000));
        assertTrue(shows(lessons, "教室：301教室"));
        assertTrue(shows(lessons, "教室：一(1)班教室"));

        tap(lessons, "教室：实验室A");
        Activity lesson = AppHost.next(lessons, 3000);
        assertTrue(String.valueOf(lesson), lesson instanceof ClassroomDetailActivity);
        // The teacher's name marks the detail as loaded, so the banners are read only after it.
        assertTrue(waitFor(lesson, "李老师", 5000));
        // 张小明 on time, 刘小红 late
        assertEquals("0", text(lesson, R.id.banner_number_absent));
        assertEquals("1", text(lesson, R.id.banner_number_late));
        assertEquals("1", text(lesson, R.id.banner_number_normal));
    }

    @Test
    public void aTeacherWithoutClassroomChecksGetsNoStatisticsRow() throws Exception {
        // The flag is removed from the user's first identity before the hub is opened, so the
        // login below starts from the edited user.
        server.store().user(10001).getAsJsonArray("identities").get(0).getAsJsonObject().remove("has_classcheck");
        Activity hub = AttendanceScreens.hub("13800000001", "teacher123");
        // A row that stays visible proves the hub has loaded, so the missing classroom row is not
        // just slow to appear.
        assertTrue(shows(hub, "教师到校考勤"));
        assertFalse(shows(hub, "教室使用统计"));
    }

    @Test
    public void teacherRemarksAnAbsentStudentOfALesson() throws Exception {
        Activity lessons = lessons();
        assertTrue(waitFor(lessons, "教室：301教室", 5000));
        tap(lessons, "教室：301教室");
        Activity lesson = AppHost.next(lessons, 3000);
        // the absent tab first: 张小明 missed 王老师's English
        assertTrue(waitFor(lesson, "张小明", 5000));

        // The note icon is the first with that id on screen, so it belongs to the first row of the
        // tab shown.
        lesson.findViewById(R.id.iv_note).performClick();
        Activity remark = AppHost.next(lesson, 3000);
        assertTrue(String.valueOf(remark), remark instanceof MovingWritMassageActivity);
        ((EditText) remark.findViewById(R.id.getmassage)).setText("去医务室");
        ((MovingWritMassageActivity) remark).onClickRight(); // the title bar's "submit"
        awaitFinish(remark);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("去医务室",
                server.store().find("attendance_lesson_records", "id", 3).get("remark").getAsString());
    }

    @Test
    public void teacherRemarksALateStudentAndComesBackToTheLateTab() throws Exception {
        Activity lessons = lessons();
        assertTrue(waitFor(lessons, "教室：实验室A", 5000));
        tap(lessons, "教室：实验室A");
        Activity lesson = AppHost.next(lessons, 3000);
        assertTrue(waitFor(lesson, "李老师", 5000));
        // Switching to the late tab first makes the first note icon belong to the late student.
        tap(lesson.findViewById(R.id.banner_radio_late));
        assertTrue(waitFor(lesson, "刘小红", 5000));

        lesson.findViewById(R.id.iv_note).performClick();
        Activity remark = AppHost.next(lesson, 3000);
        ((EditText) remark.findViewById(R.id.getmassage)).setText("公交晚点");
        ((MovingWritMassageActivity) remark).onClickRight();
        awaitFinish(remark);
        // The remark is looked for only after the lesson screen is back on top.
        comeBack(lesson);
        // the reload keeps the late tab, now with the remark
        assertTrue(waitFor(lesson, "公交晚点", 5000));
        assertTrue(shows(lesson, "刘小红"));
    }
}
