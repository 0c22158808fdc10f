/*
 * A parent logs in after AttendanceStudentJobsTest.openClassService has been run against this
 * test's server, which is started before each test and stopped after it. The test checks that the
 * hub hides the teacher section, opens 走班考勤, sees today's lessons without results, and then taps
 * 查看 to load the first lesson's result.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceScreens;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentJobsTest;
import host.AppHost;
import server.StubServer;

import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A parent checks the child's per-lesson ("moving") attendance from the attendance centre. */
@RunWith(RobolectricTestRunner.class)
public class MovingAttendanceParentJobsTest {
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
    public void parentSeesTodaysLessonsAndOpensOne() throws Exception {
        // Called with this test's server before login, so whatever it arranges is in place when
        // the hub loads.
        AttendanceStudentJobsTest.openClassService(server);
        Activity hub = AttendanceScreens.hub("13900000001", "parent123");
        // a parent gets no teacher section
        assertFalse(hub.findViewById(R.id.attendance_teacher_att_layout).isShown());
        tap(hub, "走班考勤");
        Activity lessons = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(lessons), lessons instanceof MovingAttendanceParentAdminActivity);
        assertTrue(waitFor(lessons, "数学", 5000));
        assertTrue(shows(lessons, "第3节"));
        // The list shows lessons but no result until one is looked at. 正常 must therefore be absent
        // before 查看 is tapped.
        assertFalse(shows(lessons, "正常"));

        // the first lesson's result shows once looked at
        tap(lessons, "查看");
        assertTrue(waitFor(lessons, "正常", 5000));
    }
}
