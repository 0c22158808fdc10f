/*
 * Takes a school admin from the attendance hub into the daily statistics screen, against a stub
 * server started before each test and stopped after it. The shared walk reads the five state
 * counters, taps the late state, expands the first grade, opens its first class and returns the
 * member list. The remark test in this package starts from that list.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceScreens;
import host.AppHost;
import server.StubServer;

import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The school's daily attendance statistics: counts by state, then a class, then its students. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceAdminJobsTest {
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
    public void todaysCountsByStateDownToTheLateStudentsOfAClass() throws Exception {
        Activity members = lateStudentsOfTheFirstClass();
        assertTrue(shows(members, "08:05"));
    }

    /** A school admin's way from the launcher to today's late students of class 2001 (刘小红). */
    static Activity lateStudentsOfTheFirstClass() throws Exception {
        // a school admin's hub: its "usual" row opens the school's statistics
        Activity statistics = AttendanceScreens.hub("13600000001", "admin123", "日常考勤");
        assertTrue(String.valueOf(statistics), statistics instanceof AttendanceAdminActivity);

        // today in class 2001: 张小明 on time, 刘小红 late
        ViewGroup counts = (ViewGroup) ((ViewGroup) statistics.findViewById(R.id.temperature_tab_view)).getChildAt(1);
        String[] shown = new String[5];
        // The lambda refills shown on each check, so if the wait gives up, the assertion below
        // reports the last counts read instead of nulls.
        waitFor(8000, () -> {
            for (int i = 0; i < 5; i++)
                shown[i] = ((TextView) counts.getChildAt(i)).getText().toString();
            return "[0, 1, 0, 0, 1]".equals(java.util.Arrays.toString(shown));
        });
        assertEquals("[0, 1, 0, 0, 1]", java.util.Arrays.toString(shown));

        tap(statistics, "迟到");
        assertTrue(waitFor(statistics, "一年级", 3000));
        // findList returns null when no direct child is an ExpandableListView, which would show up
        // here as a NullPointerException.
        ExpandableListView grades = findList((ViewGroup) statistics.findViewById(R.id.temperature_list_parent));
        grades.expandGroup(0);
        assertTrue(waitFor(statistics, "一年级(1)班", 2000));
        // With group 0 expanded, visible child 0 is the grade header and child 1 its first class,
        // the same row the flat position 1 names.
        grades.performItemClick(grades.getChildAt(1), 1, 0);
        Activity members = AppHost.next(statistics, 3000);
        assertTrue(String.valueOf(members), members instanceof AttendanceStatisticsListActivity);
        assertTrue(waitFor(members, "刘小红", 5000));
        return members;
    }

    private static ExpandableListView findList(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i) instanceof ExpandableListView)
                return (ExpandableListView) parent.getChildAt(i);
        return null;
    }
}
