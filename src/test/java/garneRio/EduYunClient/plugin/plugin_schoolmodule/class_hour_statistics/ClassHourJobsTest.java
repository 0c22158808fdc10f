/*
 * Robolectric tests that drive the class-hour statistics module against a stub server, which is
 * started before each test and stopped after it. Each test signs in as the same teacher, opens the
 * module and then a sheet in the list. One test types into a cell of the September sheet and
 * submits it. The other confirms the August sheet, whose cell is locked. Both then check the list
 * label and the server's stored sheet, so they rely on the seeded sheets with ids 1 and 2.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import garneRio.EduYunClient.R;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Class-hour statistics from its module (课时统计 in 全部): a teacher fills in a sheet and submits it; the list shows it submitted. */
@RunWith(RobolectricTestRunner.class)
public class ClassHourJobsTest {
    /**
     * Kept between the hooks and the tests so assertions can read the store of the server this
     * test started.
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
    public void teacherFillsInACellOfTheOpenSheetAndSubmitsIt() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Activity list = AppHost.next(Screens.openModule(home, "课时统计"), 3000);
        assertTrue(String.valueOf(list), list instanceof ClassStatisticsListActivity);
        // Waiting for both months' rows means the later tap does not race the list load.
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(list, "2026年9月课时统计")
                && Screens.shows(list, "2026年8月课时统计")));

        Screens.tap(list, "2026年9月课时统计");
        Activity detail = AppHost.next(list, 3000);
        assertTrue(String.valueOf(detail), detail instanceof ClassStatisticsDetailActivity);
        RecyclerView table = detail.findViewById(R.id.detail_recycler);
        // Table rows bind after layout, so the cell is polled for; findViewById returns the first
        // match, the first row's m cell, which is the table1 entry at index 0 checked below.
        assertTrue(Screens.waitFor(3000, () -> table.findViewById(R.id.table_text_m) != null));
        EditText cell = table.findViewById(R.id.table_text_m);
        cell.requestFocus();
        // Robolectric's activity reports as focused only what it is told, where a device reports the focused field.
        Shadows.shadowOf(detail).setCurrentFocus(cell);
        cell.setText("12");
        ((ClassStatisticsDetailActivity) detail).onClickRight();

        Screens.awaitFinish(detail);
        Screens.comeBack(list);
        RecyclerView rows = list.findViewById(R.id.class_statistics_list);
        // The September row is expected at child index 1 of the list, and it must show the
        // submitted label, not just the title.
        assertTrue(Screens.texts(list), Screens.waitFor(3000, () -> Screens.find(rows.getChildAt(1), "2026年9月课时统计") != null
                && Screens.find(rows.getChildAt(1), list.getString(R.string.str_has_submit)) != null));
        JsonObject sheet = server.store().find("hour_sheets", "id", 1);
        // Submitting moves the stored sheet to status 1.
        assertEquals(1, sheet.get("status").getAsInt());
        assertEquals("12", sheet.getAsJsonArray("table1").get(0).getAsJsonObject().get("m").getAsString());
    }

    @Test
    public void teacherConfirmsTheSheetReturnedToThemWhoseCellsAreNoLongerEditable() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Activity list = AppHost.next(Screens.openModule(home, "课时统计"), 3000);
        Screens.await(list, list.getString(R.string.str_to_be_confirm));
        Screens.tap(list, "2026年8月课时统计");
        Activity detail = AppHost.next(list, 3000);
        assertTrue(String.valueOf(detail), detail instanceof ClassStatisticsDetailActivity);
        RecyclerView table = detail.findViewById(R.id.detail_recycler);
        assertTrue(Screens.waitFor(3000, () -> table.findViewById(R.id.table_text_m) != null));
        assertEquals("12", ((EditText) table.findViewById(R.id.table_text_m)).getText().toString());
        // A sheet returned for confirmation shows its saved value but keeps the cell disabled.
        assertTrue(!table.findViewById(R.id.table_text_m).isEnabled());
        // The title bar's right action reads as confirm, so onClickRight confirms the sheet here
        // rather than submitting it.
        assertEquals(detail.getString(R.string.str_confirm_1), ((TextView) ((ClassStatisticsDetailActivity) detail).getTitleBar().getRightView()).getText().toString());

        ((ClassStatisticsDetailActivity) detail).onClickRight();
        Screens.awaitFinish(detail);
        // Confirming moves sheet 2 to status 3, which the list then shows as complete.
        assertEquals(3, server.store().find("hour_sheets", "id", 2).get("status").getAsInt());
        Screens.comeBack(list);
        Screens.await(list, list.getString(R.string.str_has_complete));
    }
}
