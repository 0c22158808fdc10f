/*
 * Checks that a clock added from an empty list on a second, seeded device reaches both the clock
 * list and the server. Setup adds a terminal row to the stub server's device_terminals table
 * before any screen opens, so the device list that openMyDevices loads already shows it. The test
 * goes from the list to settings, then to the clock list and its editor. It passes the finished
 * editor's result back to the clock list through Robolectric shadows, then checks that the list
 * reloads and that exactly one clock is stored for that IMEI.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.clock;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import garneRio.EduYunClient.R;
import host.Screens;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListJobsTest;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceSetActivity;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A parent sets an alarm clock on the child's student card (the watch C has no clocks) from its settings. */
@RunWith(RobolectricTestRunner.class)
public class ClockJobsTest {
    /**
     * Started fresh for each test; setup also writes straight into its store.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // the parent has also added the student card 860000000000002 for the child
        JsonObject user = new JsonObject();
        user.addProperty("uid", 20001);
        user.addProperty("main_user", 1);
        user.addProperty("is_default", 0);
        JsonArray users = new JsonArray();
        users.add(user);
        JsonObject card = new JsonObject();
        card.addProperty("imei", "860000000000002");
        card.addProperty("type", 1);
        card.addProperty("tel", "13600000002");
        card.addProperty("status", 1);
        card.addProperty("bat", 60);
        card.addProperty("bind_child_uid", 30001);
        card.add("users", users);
        // Added before the test opens any screen, so the first load of the device list includes
        // it.
        server.store().table("device_terminals").add(card);
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    @Test
    public void parentAddsAClockAndSeesItListed() throws Exception {
        Activity devices = DeviceListJobsTest.openMyDevices();
        // Waits for the seeded device's row, which it then taps to select before opening settings.
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(devices, "ID:860000000000002")));
        Screens.tap(devices.getWindow().getDecorView(), "ID:860000000000002");
        Screens.pause();
        assertTrue(Screens.tap(devices.getWindow().getDecorView(), "设置"));
        Activity settings = AppHost.next(devices, 3000);
        assertTrue(String.valueOf(settings), settings instanceof DeviceSetActivity);
        Screens.pause();
        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "闹钟"));
        Activity clocks = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(clocks), clocks instanceof ClockActivity);
        View empty = clocks.findViewById(R.id.clock_nodata);
        // The empty-state view must show first; the add button used next, nodata_add, is reached
        // through it.
        assertTrue(Screens.waitFor(8000, empty::isShown));

        Screens.pause();
        clocks.findViewById(R.id.nodata_add).performClick();
        Activity edit = AppHost.next(clocks, 3000);
        assertTrue(String.valueOf(edit), edit instanceof ClockEditActivity);
        ((CheckBox) edit.findViewById(R.id.check_week_1)).setChecked(true);
        Screens.pause();
        assertTrue(Screens.tap(edit.getWindow().getDecorView(), "保存"));
        assertTrue(Screens.waitFor(8000, edit::isFinishing));
        ShadowActivity done = Shadows.shadowOf(edit);
        // Replays the editor's result code and data into the clock list, with the editor's own
        // intent as the request, so the list's result handling runs.
        Shadows.shadowOf(clocks).receiveResult(edit.getIntent(), done.getResultCode(), done.getResultIntent());

        // the list reloads with the new clock; the server keeps it for the card
        assertTrue(Screens.waitFor(8000, () -> !empty.isShown()));
        int stored = 0;
        for (JsonElement e : server.store().table("device_clocks"))
            if ("860000000000002".equals(e.getAsJsonObject().get("imei").getAsString()))
                stored++;
        // Exactly one: no clock for this IMEI, or two, would fail here.
        assertEquals(1, stored);
    }
}
