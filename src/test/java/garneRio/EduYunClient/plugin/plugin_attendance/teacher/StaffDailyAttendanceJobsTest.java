/*
 * Walks a school admin from the admin's own clock-ins screen to the statistics of all staff, then
 * down through a group and a grade to one teacher's clock-ins, with a fresh stub server for each
 * test. The staffStatistics helper hands back the statistics screen only once a known counter
 * shows today's data. The answered helper waits for the screen's loading flag to drop after each
 * filter query. The filter tests use the shared screen helpers in order: open the filter, pick a
 * group or a day, then query back into the statistics, whose counters and lists are then read.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.app.Activity;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceScreens;
import host.AppHost;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import server.StubServer;

import java.time.LocalDate;

import static host.Screens.pass;
import static host.Screens.shows;
import static host.Screens.text;
import static host.Screens.tap;
import static host.Screens.tapRight;
import static host.Screens.tapView;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** All staff's clock-ins of the day: counts by state, then a group's grade, then its teachers. */
@RunWith(RobolectricTestRunner.class)
public class StaffDailyAttendanceJobsTest {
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
    public void staffCountsThenTheLateTeachersOfAGrade() throws Exception {
        // a school admin's own clock-ins, from the hub's "teacher usual" row, then its "all teachers" button
        Activity mine = AttendanceScreens.hub("13600000001", "admin123", "教师到校考勤");
        assertTrue(String.valueOf(mine), mine instanceof TeacherNomalAttendanceActivity);
        // The all-teachers button starts the staff statistics, which is taken as the next
        // activity.
        tap(mine.findViewById(R.id.all_teacher_button));
        Activity statistics = AppHost.next(mine, 3000);
        assertTrue(String.valueOf(statistics), statistics instanceof TeacherDailyAttendanceActivity);

        // today: 王老师 on time, 李老师 late
        assertTrue(waitFor(statistics, "应到", 5000));
        // Counter 2 is the late count and counter 5 the on-time count, as the group filter test
        // bears out: with only the on-time teacher's group, 2 falls to 0 and 5 stays 1.
        assertEquals("0", text(statistics, R.id.banner_number_1));
        assertEquals("1", text(statistics, R.id.banner_number_2));
        assertEquals("1", text(statistics, R.id.banner_number_5));

        pass(1000);
        // Choosing the late state narrows the grouped list to groups with a late teacher, so the
        // other group must be gone.
        statistics.findViewById(R.id.banner_radio_2).performClick();
        assertTrue(waitFor(statistics, "数学组", 5000));
        assertFalse(shows(statistics, "语文组"));
        ExpandableListView groups = statistics.findViewById(R.id.elv_attendance);
        groups.expandGroup(0);
        assertTrue(waitFor(statistics, "二年级", 2000));
        // With group 0 expanded, visible child 1 is its first grade, and flat position 1 names the
        // same row.
        groups.performItemClick(groups.getChildAt(1), 1, 0);
        Activity grade = AppHost.next(statistics, 3000);
        assertTrue(String.valueOf(grade), grade instanceof AttMoveTeaDailyGradeActivity);
        assertTrue(waitFor(grade, "李老师", 5000));
        // and the teacher's own clock-ins of the day
        tap(grade, "李老师");
        Activity teacher = AppHost.next(grade, 3000);
        assertTrue(String.valueOf(teacher), teacher instanceof TeacherNomalAttendanceActivity);
        assertTrue(waitFor(teacher, "08:12:30", 5000));
    }

    /** A school admin's statistics of all staff's clock-ins, from the hub's "teacher usual" row, once today's are in. */
    private static Activity staffStatistics() throws Exception {
        Activity mine = AttendanceScreens.hub("13600000001", "admin123", "教师到校考勤");
        tap(mine.findViewById(R.id.all_teacher_button));
        Activity statistics = AppHost.next(mine, 3000);
        assertTrue(String.valueOf(statistics), statistics instanceof TeacherDailyAttendanceActivity);
        // Waiting for counter 2 to read 1 means today's answer is in before a filter changes it,
        // so a later 0 really comes from the filter.
        assertTrue(waitFor(5000, () -> "1".equals(text(statistics, R.id.banner_number_2))));
        return statistics;
    }

    /** Waits for the statistics screen's loading to end, that is for the answer to its latest request. */
    private static void answered(Activity statistics) throws InterruptedException {
        // Counters are read right after a query and could still hold the previous answer without
        // this wait. isloading belongs to the app's base activity, hence the cast.
        assertTrue(waitFor(5000, () -> !((BaseActivity) statistics).isloading()));
    }

    @Test
    public void aGroupChosenInTheFilterStaysWhenTheFilterIsQueriedAgain() throws Exception {
        Activity statistics = staffStatistics();

        // only 语文组: its 王老师 was on time, so no one is late
        Activity filter = AttendanceScreens.filter(statistics);
        assertTrue(String.valueOf(filter), filter instanceof SelectDailyAttendanceActivity);
        pass(1000);
        tapView(filter, R.id.select_usergroup);
        Activity groups = AppHost.next(filter, 3000);
        assertTrue(String.valueOf(groups), groups instanceof SelectAttMoveDailyTimeActivity);
        tap(groups, "语文组");
        // The title bar's right action confirms the chosen group.
        tapRight((BaseTitleActivity) groups);
        // picked passes the group screen's choice into the filter, and query then passes the
        // filter into the statistics, following the screen stack from top to bottom.
        AttendanceScreens.picked(filter, groups);
        AttendanceScreens.query(statistics, filter);
        answered(statistics);
        assertEquals("0", text(statistics, R.id.banner_number_2));

        // the filter again, which shows 语文组, and query as it stands
        filter = AttendanceScreens.filter(statistics);
        // Reopening the filter must keep the group, and querying it unchanged must give the same
        // one-teacher counts, counter 1 included.
        assertTrue(shows(filter, "语文组"));
        AttendanceScreens.query(statistics, filter);
        answered(statistics);
        assertEquals("0", text(statistics, R.id.banner_number_2));
        assertEquals("0", text(statistics, R.id.banner_number_1));
        assertEquals("1", text(statistics, R.id.banner_number_5));
    }

    @Test
    public void aTeachersClockInsOfAnEarlierDayStepToTheNextDay() throws Exception {
        Activity statistics = staffStatistics();

        // yesterday 李老师 of the maths group never signed in
        Activity filter = AttendanceScreens.filter(statistics);
        AttendanceScreens.pickDay(filter, LocalDate.now().minusDays(1));
        // The date is set before querying, so the grouped list and the screens opened from it show
        // yesterday.
        AttendanceScreens.query(statistics, filter);
        assertTrue(waitFor(statistics, "数学组", 5000));
        ExpandableListView groups = statistics.findViewById(R.id.elv_attendance);
        groups.expandGroup(0);
        assertTrue(waitFor(statistics, "二年级", 2000));
        groups.performItemClick(groups.getChildAt(1), 1, 0);
        Activity grade = AppHost.next(statistics, 3000);
        assertTrue(String.valueOf(grade), grade instanceof AttMoveTeaDailyGradeActivity);
        assertTrue(waitFor(grade, "李老师", 5000));
        tap(grade, "李老师");
        Activity teacher = AppHost.next(grade, 3000);
        assertTrue(String.valueOf(teacher), teacher instanceof TeacherNomalAttendanceActivity);
        assertTrue(waitFor(teacher, "未签到", 5000));
        // The date label is compared with LocalDate's ISO text, yyyy-MM-dd.
        assertEquals(LocalDate.now().minusDays(1).toString(), text(teacher, R.id.time_now));

        // the next day is today, when he came at 08:12:30
        pass(1000);
        teacher.findViewById(R.id.time_right).performClick();
        // The label is checked at once, while the clock-in is found only after a wait.
        assertEquals(LocalDate.now().toString(), text(teacher, R.id.time_now));
        assertTrue(waitFor(teacher, "08:12:30", 5000));
    }
}
