package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import host.AppHost;
import server.StubServer;

import static host.Screens.pass;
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
        Activity home = AppHost.home("13800000001", "teacher123");
        // as the hub's "usual" row opens it for a school admin
        Intent intent = new Intent(home, AttendanceAdminActivity.class);
        intent.putExtra("IntentData", new AttendanceBaseIntentData(1));
        Activity statistics = AppHost.start(intent);

        // today in class 2001: 张小明 on time, 刘小红 late
        pass(3000);
        ViewGroup counts = (ViewGroup) ((ViewGroup) statistics.findViewById(R.id.temperature_tab_view)).getChildAt(1);
        String[] shown = new String[5];
        for (int i = 0; i < 5; i++)
            shown[i] = ((TextView) counts.getChildAt(i)).getText().toString();
        assertEquals("[0, 1, 0, 0, 1]", java.util.Arrays.toString(shown));

        tap(statistics, "迟到");
        assertTrue(waitFor(statistics, "一年级", 3000));
        ExpandableListView grades = findList((ViewGroup) statistics.findViewById(R.id.temperature_list_parent));
        grades.expandGroup(0);
        assertTrue(waitFor(statistics, "一年级(1)班", 2000));
        grades.performItemClick(grades.getChildAt(1), 1, 0);
        Activity members = AppHost.next(statistics, 3000);
        assertTrue(String.valueOf(members), members instanceof AttendanceStatisticsListActivity);
        assertTrue(waitFor(members, "刘小红", 5000));
        assertTrue(shows(members, "08:05"));
    }

    private static ExpandableListView findList(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i) instanceof ExpandableListView)
                return (ExpandableListView) parent.getChildAt(i);
        return null;
    }
}
