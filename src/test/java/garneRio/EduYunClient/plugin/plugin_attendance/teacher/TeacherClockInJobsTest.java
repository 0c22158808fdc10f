package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceScreens;
import host.AppHost;
import server.StubServer;

import static host.Screens.pass;
import static host.Screens.shown;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A teacher opens the attendance centre and checks their own clock-ins, day by day and the recent log. */
@RunWith(RobolectricTestRunner.class)
public class TeacherClockInJobsTest {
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
    public void teacherSeesOwnClockInsOfADayAndTheRecentLog() throws Exception {
        // 教师到校考勤 shows only in the hub's teacher section
        Activity mine = AttendanceScreens.hub("13800000001", "teacher123", "教师到校考勤");
        assertTrue(String.valueOf(mine), mine instanceof TeacherNomalAttendanceActivity);
        assertTrue(waitFor(mine, "上班签到", 5000));
        assertTrue(shows(mine, "07:45:10"));
        assertTrue(shows(mine, "已签到"));
        assertFalse(shows(mine, "下班签退"));
        // a teacher, not a school admin, gets no "all teachers" button
        assertFalse(mine.findViewById(R.id.all_teacher_button).isShown());

        pass(1000);
        mine.findViewById(R.id.time_left).performClick();
        assertTrue(waitFor(mine, "下班签退", 5000));
        assertTrue(shows(mine, "17:35:00"));

        ((TeacherNomalAttendanceActivity) mine).onClickRight(); // the title bar's "recent records"
        assertTrue(waitFor(5000, () -> ShadowDialog.getLatestDialog() != null
                && !shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "办公楼考勤机").isEmpty()));
    }

    @Test
    public void teacherTapsTheHeaderOfTheClockInList() throws Exception {
        Activity mine = AttendanceScreens.hub("13800000001", "teacher123", "教师到校考勤");
        assertTrue(waitFor(mine, "上班签到", 5000));
        // the header's photo column is a title, not a record
        tap(mine, "照片");
        assertTrue(shows(mine, "07:45:10"));
    }
}
