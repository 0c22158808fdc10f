/*
 * Checks that turning vibration off in the ring-mode screen updates both the settings row's
 * summary and the stored pattern. The summary is read from set_item_extend_text inside the
 * set_model row: first waiting for ring plus vibration, then again after the mode screen's result
 * is handed back to settings through Robolectric shadows. The stored check reads the first row of
 * device_settings, so that table's index 0 must hold this watch's settings.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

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

/** A parent turns the watch C's vibration off, leaving the ring, from its settings. */
@RunWith(RobolectricTestRunner.class)
public class ModelJobsTest {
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
    public void parentSetsRingOnly() throws Exception {
        Activity settings = DeviceListJobsTest.openWatchSettings();
        // Kept so the same view is read before the change and again after the result returns.
        TextView mode = settings.findViewById(R.id.set_model).findViewById(R.id.set_item_extend_text);
        assertTrue(Screens.waitFor(8000, () -> "铃声+振动".equals(mode.getText().toString())));

        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "手表铃声类型"));
        Activity model = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(model), model instanceof ModelActivity);
        CheckBox vibration = model.findViewById(R.id.check_vibra);
        // Vibration starts checked, matching the summary of ring plus vibration.
        assertTrue(vibration.isChecked());
        vibration.setChecked(false);
        Screens.pause();
        assertTrue(Screens.tap(model.getWindow().getDecorView(), "完成"));
        assertTrue(Screens.waitFor(8000, model::isFinishing));
        ShadowActivity done = Shadows.shadowOf(model);
        // Settings updates its summary only through its result handling, so the result is replayed
        // here.
        Shadows.shadowOf(settings).receiveResult(model.getIntent(), done.getResultCode(), done.getResultIntent());

        // Read at once without waiting, so settings must update the summary while it handles that
        // result.
        assertEquals("铃声", mode.getText().toString());
        // Read with getAsString, so the check passes whether the stored pattern is a number or a
        // string.
        assertEquals("1", server.store().table("device_settings").get(0).getAsJsonObject().get("pattern").getAsString());
    }
}
