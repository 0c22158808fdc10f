/*
 * Drives the watch C phone-book screen end to end under Robolectric, with a stub server started
 * before the test and stopped after it. The test reaches the settings screen through
 * DeviceListJobsTest and taps the phone-number entry. It waits for the first family number loaded
 * from the server, types a second one and saves. It then reads the server's device_tels table and
 * expects exactly two rows of kind family, one of them the typed number.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import host.Screens;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListJobsTest;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A parent adds a family number to the watch C's phone book from its settings. */
@RunWith(RobolectricTestRunner.class)
public class TelSetCJobsTest {
    /**
     * A new stub server is set for each test by startServer and stopped by stopServer; the test
     * reads its store to see what the screen saved.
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
    public void parentAddsAFamilyNumber() throws Exception {
        Activity settings = DeviceListJobsTest.openWatchSettings();
        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "电话号码"));
        Activity tels = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(tels), tels instanceof TelSetCActivity);
        EditText first = tels.findViewById(R.id.family_tel_edit1);
        // The first field is filled only once the server's numbers arrive, so the test waits for
        // it, up to 8000 ms, before typing into the second field.
        assertTrue(Screens.waitFor(8000, () -> "13900000001".equals(first.getText().toString())));

        ((EditText) tels.findViewById(R.id.family_tel_edit2)).setText("13900000002");
        Screens.pause();
        assertTrue(Screens.tap(tels.getWindow().getDecorView(), "完成"));
        // The screen finishing within 8000 ms is taken as the end of the save, and the table is
        // read only after it.
        assertTrue(Screens.waitFor(8000, tels::isFinishing));

        List<String> family = new ArrayList<>();
        // Only rows of kind family are collected, so rows of other kinds in device_tels do not
        // count toward the expected two: the loaded first number plus the typed one.
        for (JsonElement e : server.store().table("device_tels")) {
            JsonObject t = e.getAsJsonObject();
            if ("family".equals(t.get("kind").getAsString()))
                family.add(t.get("tel").getAsString());
        }
        assertEquals(2, family.size());
        assertTrue(family.contains("13900000002"));
    }
}
