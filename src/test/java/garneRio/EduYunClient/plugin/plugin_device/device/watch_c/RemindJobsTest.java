/*
 * Checks that a parent can replace the watch's single reminder by deleting it and adding one a
 * year ahead. Rows are counted through the RecyclerView's adapter by the RemindRows helper, which
 * looks the list up again on each call. The test deletes the seeded reminder by long press and the
 * dialog's confirm, opens the editor with add, moves the year wheel one step and saves. It then
 * checks the list's row count, the stored count and the stored remind_time's year.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import host.Screens;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListJobsTest;
import garneRio.EduYunClient.view.wheel.WheelView;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A parent replaces the timed reminder to the child's watch C from its settings. */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {
    /**
     * Started fresh for each test, so the reminder table holds only the seeded reminder at start.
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
    public void parentReplacesTheWatchsReminder() throws Exception {
        Activity settings = DeviceListJobsTest.openWatchSettings();
        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "定时提醒"));
        Activity reminds = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(reminds), reminds instanceof RemindActivity);
        RemindRows rows = new RemindRows(reminds);
        // Starts from exactly one reminder; the later counts of 0 and 1 rely on this.
        assertTrue(Screens.waitFor(8000, () -> rows.count() == 1));

        // watch C holds one reminder: a long press deletes the seeded one, then "add" opens the editor
        Screens.pause();
        android.support.v7.widget.RecyclerView list = reminds.findViewById(R.id.remind_recyclerview);
        // A long press on the first row opens the delete dialog, whose confirm button is clicked
        // directly.
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(Screens.waitFor(8000, () -> rows.count() == 0));
        Screens.pause();
        assertTrue(Screens.tap(reminds.getWindow().getDecorView(), "添加"));
        Activity edit = AppHost.next(reminds, 3000);
        assertTrue(String.valueOf(edit), edit instanceof RemindEditActivity);

        // the editor starts at now; a reminder must lie ahead, so the year wheel turns one on
        WheelView year = edit.findViewById(R.id.year);
        // Moves the wheel one item forward; the last assertion expects that to be the current year
        // plus one.
        year.setCurrentItem(year.getCurrentItem() + 1);
        Screens.pause();
        assertTrue(Screens.tap(edit.getWindow().getDecorView(), "保存"));
        assertTrue(Screens.waitFor(8000, edit::isFinishing));

        assertTrue(Screens.waitFor(8000, () -> rows.count() == 1));
        // One stored row shows the seeded reminder was removed on the server, not only in the
        // list.
        assertEquals(1, server.store().table("device_reminds").size());
        String time = server.store().table("device_reminds").get(0).getAsJsonObject().get("remind_time").getAsString();
        // The stored time must start with the current year plus one, read from the clock of the
        // machine running the test.
        assertTrue(time, time.startsWith(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1)));
    }

    /** The rows the reminder list shows. */
    private static final class RemindRows {
        /**
         * The reminder screen, kept so the list can be looked up again on each count.
         */
        private final Activity reminds;

        RemindRows(Activity reminds) {
            this.reminds = reminds;
        }

        /**
         * Returns the adapter's item count, which counts data rows and not the views laid out on
         * screen.
         */
        int count() {
            android.support.v7.widget.RecyclerView list = reminds.findViewById(R.id.remind_recyclerview);
            return list.getAdapter().getItemCount();
        }
    }
}
