/*
 * Checks that renaming a fence from the watch's fence list is saved on the server and shown in the
 * list. The test opens the watch settings through DeviceListJobsTest.openWatchSettings, waits for
 * the listed fence with its radius, opens its editor and waits for the name field to be filled
 * before changing it. After saving, it hands the editor's result back to the fence list through
 * Robolectric shadows, then reads the fence with id 2 from the server's device_fences table.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonElement;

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
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A parent keeps the watch's electronic fences from its settings. The map stand-in has no fix and no
 * geocoder, so a new fence can get no centre here; renaming a listed fence runs the same save (7/30).
 */
@RunWith(RobolectricTestRunner.class)
public class FenceJobsTest {
    /**
     * Started fresh for each test; the fence data comes from what it holds at start.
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
    public void parentRenamesAFenceAndSeesItListed() throws Exception {
        Activity settings = DeviceListJobsTest.openWatchSettings();
        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "电子围栏"));
        Activity fences = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(fences), fences instanceof FenceActivity);
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(fences, "东城区和平里小区")));
        assertTrue(Screens.shows(fences, "半径300米"));

        Screens.pause();
        assertTrue(Screens.tap(fences.getWindow().getDecorView(), "东城区和平里小区"));
        Activity edit = AppHost.next(fences, 3000);
        assertTrue(String.valueOf(edit), edit instanceof FenceEditActivity);
        EditText name = edit.findViewById(R.id.fence_name);
        // Waiting for the loaded name 家 makes sure the fence's data has reached the editor before
        // the new name is typed.
        assertTrue(Screens.waitFor(5000, () -> "家".equals(name.getText().toString())));
        name.setText("外婆家");
        Screens.pause();
        assertTrue(Screens.tap(edit.getWindow().getDecorView(), "保存"));
        assertTrue(Screens.waitFor(8000, edit::isFinishing));
        ShadowActivity done = Shadows.shadowOf(edit);
        // The fence list only reloads through its result handling, so the editor's result is
        // replayed into it here.
        Shadows.shadowOf(fences).receiveResult(edit.getIntent(), done.getResultCode(), done.getResultIntent());

        // the list reloads with the new name; the server keeps it
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(fences, "外婆家")));
        String stored = null;
        for (JsonElement e : server.store().table("device_fences"))
            if (e.getAsJsonObject().get("id").getAsInt() == 2)
                stored = e.getAsJsonObject().get("name").getAsString();
        assertEquals("外婆家", stored);
    }
}
