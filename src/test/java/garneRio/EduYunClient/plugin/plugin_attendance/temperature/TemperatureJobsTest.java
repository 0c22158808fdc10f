/*
 * Drives the attendance hub's temperature button under Robolectric against a stub server that is
 * started before and stopped after each test. Each test logs in through AttendanceScreens.hub with
 * a teacher's or an admin's account, opens the temperature dialog, picks its teacher or student
 * entry, and takes each screen that follows with AppHost.next. The tests cover a teacher's own
 * readings, an admin's staff figures by group down to one teacher, the students' figures by state
 * down to a class, and a change of day through the shared daily filter. Assertions wait on texts
 * that the server's data yields, and pass lets time go by before clicks on freshly opened screens.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.temperature;

import android.app.Activity;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceScreens;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.SelectDailyAttendanceActivity;
import host.AppHost;
import server.StubServer;

import java.time.LocalDate;

import static host.Screens.first;
import static host.Screens.pass;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.text;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A teacher checks their own body-temperature readings from the attendance centre's floating button. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureJobsTest {
    /**
     * Set anew by startServer before each test and handed to AppHost.stop after it.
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
    public void teacherPicksMineAndSeesTodaysReading() throws Exception {
        Activity hub = AttendanceScreens.hub("13800000001", "teacher123");

        pass(1000);
        hub.findViewById(R.id.temperature_btn).performClick();
        // The dialog exists only after the button click, so getLatestDialog must come after it and
        // returns the temperature picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.temperature_select_teacher).performClick();
        Activity readings = AppHost.next(hub, 3000);
        // String.valueOf turns the assertion message into the activity actually reached, or null
        // if none came within 3000 ms.
        assertTrue(String.valueOf(readings), readings instanceof TemperatureSingleActivity);
        // The reading arrives after the screen opens, so waitFor polls for it for up to 5000 ms
        // instead of checking once.
        assertTrue(waitFor(readings, "36.4", 5000));
        // 李老师's 37.6 is another teacher's
        assertFalse(shows(readings, "37.6"));
    }

    @Test
    public void adminSeesTheStaffsTemperaturesByGroup() throws Exception {
        Activity hub = AttendanceScreens.hub("13600000001", "admin123");
        pass(1000);
        hub.findViewById(R.id.temperature_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.temperature_select_teacher).performClick();
        Activity mine = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(mine), mine instanceof TemperatureSingleActivity);
        pass(1000);
        // This button is reached here with the admin's account; the teacher tests never click it.
        mine.findViewById(R.id.all_teacher_button).performClick();
        Activity staff = AppHost.next(mine, 3000);
        assertTrue(String.valueOf(staff), staff instanceof TemperatureStatisticsTeacherActivity);
        // this morning one of the two teachers was abnormal: 李老师 of the maths group, at 37.6
        assertTrue(waitFor(staff, "应测人数：2", 5000));
        ExpandableListView groups = first(staff.getWindow().getDecorView(), ExpandableListView.class);
        // Child views are laid out only once the group is expanded, so expandGroup must come
        // before the click.
        groups.expandGroup(0);
        pass(1000);
        // After expanding, view 0 is the group header and view 1 is its first child, so flat
        // position 1 opens that child's group list.
        groups.performItemClick(groups.getChildAt(1), 1, 0);
        Activity group = AppHost.next(staff, 3000);
        assertTrue(waitFor(group, "李老师", 5000));
        // The group list holds only the members of the group that was clicked, so the teacher from
        // the other group must be absent.
        assertFalse(shows(group, "王老师"));
        pass(1000);
        tap(group, "李老师");
        Activity readings = AppHost.next(group, 3000);
        assertTrue(String.valueOf(readings), readings instanceof TemperatureSingleActivity);
        assertTrue(waitFor(readings, "37.6", 5000));
    }

    @Test
    public void teacherSeesTheStudentsTemperaturesByStateDownToAClass() throws Exception {
        Activity hub = AttendanceScreens.hub("13800000001", "teacher123");
        pass(1000);
        hub.findViewById(R.id.temperature_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.temperature_select_student).performClick();
        Activity statistics = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(statistics), statistics instanceof TemperatureStatisticsStudentActivity);
        // today's morning check: of the class's two students one is abnormal, one normal
        assertTrue(waitFor(statistics, "应测人数：2", 5000));
        ExpandableListView grades = first(statistics.getWindow().getDecorView(), ExpandableListView.class);
        grades.expandGroup(0);
        // Waiting for the class label makes sure the expanded child rows exist before child view 1
        // is clicked.
        assertTrue(waitFor(statistics, "(1)班", 3000));
        grades.performItemClick(grades.getChildAt(1), 1, 0);
        Activity ofClass = AppHost.next(statistics, 3000);
        assertTrue(waitFor(ofClass, "刘小红", 5000));
        assertTrue(waitFor(ofClass, "37.8", 3000));
        // The clicked row belongs to one temperature state, so only the abnormal student shows and
        // the normal one is left out.
        assertFalse(shows(ofClass, "张小明"));
    }

    @Test
    public void adminPicksAnotherDayForTheStaffsTemperatures() throws Exception {
        Activity hub = AttendanceScreens.hub("13600000001", "admin123");
        pass(1000);
        hub.findViewById(R.id.temperature_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.temperature_select_teacher).performClick();
        Activity mine = AppHost.next(hub, 3000);
        pass(1000);
        mine.findViewById(R.id.all_teacher_button).performClick();
        Activity staff = AppHost.next(mine, 3000);
        assertTrue(String.valueOf(staff), staff instanceof TemperatureStatisticsTeacherActivity);
        assertTrue(waitFor(staff, "应测人数：2", 5000));

        // the filter: yesterday, when no one's temperature was taken
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The filter screen is a SelectDailyAttendanceActivity; pickDay sets the day on it and
        // query returns its choice to the staff screen.
        Activity filter = AttendanceScreens.filter(staff);
        assertTrue(String.valueOf(filter), filter instanceof SelectDailyAttendanceActivity);
        AttendanceScreens.pickDay(filter, yesterday);
        AttendanceScreens.query(staff, filter);
        // The waitFor result is ignored here so that, on a timeout, the assertEquals below fails
        // with the text actually shown; LocalDate prints as yyyy-MM-dd.
        waitFor(5000, () -> ("日期：" + yesterday).equals(text(staff, R.id.summary_attendance_time)));
        assertEquals("日期：" + yesterday, text(staff, R.id.summary_attendance_time));
    }
}
