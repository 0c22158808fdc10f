package garneRio.EduYunClient.plugin.plugin_attendance;

import android.app.Activity;

import host.AppHost;

import static host.Screens.openModule;
import static host.Screens.tap;
import static org.junit.Assert.assertTrue;

/** How the attendance job tests reach the attendance hub from home (the generic taps and waits are host.Screens). */
public final class AttendanceScreens {
    private AttendanceScreens() {
    }

    /** Logs in and opens the attendance hub (学校考勤) from 全部, as that user sees it. */
    public static Activity hub(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        Activity hub = AppHost.next(openModule(home, "学校考勤"), 3000);
        assertTrue(String.valueOf(hub), hub instanceof AttendanceActivity);
        return hub;
    }

    /** As {@link #hub(String, String)}, then taps the hub's row {@code row}; returns the screen it opens. */
    public static Activity hub(String phone, String password, String row) throws Exception {
        Activity hub = hub(phone, password);
        tap(hub, row);
        return AppHost.next(hub, 3000);
    }
}
