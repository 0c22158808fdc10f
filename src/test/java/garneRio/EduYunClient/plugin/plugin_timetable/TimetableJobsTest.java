/*
 * Checks the 我的课表 and 课表详情 modules under Robolectric, with a fresh StubServer for each test.
 * myTimetable logs in and returns the screen that the 我的课表 module opens. The tests assert its
 * class, because the account decides whether the student or the teacher timetable appears. week
 * reads the number in the week label, so the step to the next week can be checked as that number
 * plus one. The last test reaches a student's timetable through 课表详情 and a list of students.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.openModule;
import static host.Screens.tap;
import static org.junit.Assert.assertTrue;

/** The weekly timetable from its modules 我的课表 and 课表详情 in 全部. */
@RunWith(RobolectricTestRunner.class)
public class TimetableJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    private static Activity myTimetable(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        // Returns the screen that AppHost.next gives after the module tile, allowing 3000 ms.
        return AppHost.next(openModule(home, "我的课表"), 3000);
    }

    private static int week(Activity table) {
        String label = ((TextView) table.findViewById(R.id.week_rb)).getText().toString();
        // Deletes every non-digit and parses the rest, so a label of 第3周 gives 3. A label with no
        // digits makes parseInt throw NumberFormatException, and a label with two numbers would
        // run them together into one.
        return Integer.parseInt(label.replaceAll("\\D", ""));
    }

    @Test
    public void studentSeesTheWeekOfLessonsAndStepsToTheNextWeek() throws Exception {
        Activity table = myTimetable("13700000001", "student123");
        assertTrue(String.valueOf(table), table instanceof StudentTimeTableActivity);

        await(table, "第1节");
        await(table, "语文");
        await(table, "数学");
        // The week is read before the tap, so the expected label comes from the week actually
        // shown and not from a fixed number.
        int shown = week(table);
        // table_switch_right is expected to advance exactly one week: from 第3周 the screen should
        // then read 第4周.
        tap(table.findViewById(R.id.table_switch_right));
        await(table, "第" + (shown + 1) + "周");
    }

    @Test
    public void teacherSeesTheirOwnTimetable() throws Exception {
        Activity table = myTimetable("13800000001", "teacher123");
        assertTrue(String.valueOf(table), table instanceof TeacherTimeTableActivity);

        await(table, "第1节");
        await(table, "语文");
    }

    @Test
    public void teacherLooksUpAStudentsTimetable() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Activity lookUp = AppHost.next(openModule(home, "课表详情"), 3000);
        // In the lookup screen, class_online_moving opens the list of students.
        tap(lookUp.findViewById(R.id.class_online_moving));
        Activity students = AppHost.next(lookUp, 3000);

        tap(await(students, "张小明"));
        Activity table = AppHost.next(students, 3000);

        assertTrue(String.valueOf(table), table instanceof StudentTimeTableActivity);
        // The student's name on the timetable shows that it is the chosen student's table and not
        // the teacher's own.
        await(table, "张小明");
        await(table, "数学");
    }
}
