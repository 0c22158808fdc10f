package garneRio.EduYunClient.plugin.plugin_attendance.temperature;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import server.StubServer;

import static host.Screens.pass;
import static host.Screens.shows;
import static host.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A teacher checks their own body-temperature readings from the attendance centre's floating button. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void teacherPicksMineAndSeesTodaysReading() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        SkipActivityUtil.startModule(home, 4, SkipActivityUtil.SCHOOL_ATTENDANCE);
        Activity hub = AppHost.next(home, 3000);
        assertTrue(String.valueOf(hub), hub instanceof AttendanceActivity);

        pass(1000);
        hub.findViewById(R.id.temperature_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.temperature_select_teacher).performClick();
        Activity readings = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(readings), readings instanceof TemperatureSingleActivity);
        assertTrue(waitFor(readings, "36.4", 5000));
        // 李老师's 37.6 is another teacher's
        assertFalse(shows(readings, "37.6"));
    }
}
