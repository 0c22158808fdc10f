/*
 * Runs a school admin's manual roll call end to end against the stub server. The statistics screen
 * opens on the seeded roll call, and its title menu starts a new one. A type, a grade and a class
 * are picked, two students are marked and the report is sent. The test then finds the stored
 * report in the server's table, waits for the statistics to move to the new roll call and opens
 * the admin's own list from the same menu. The public statistics helper is also where the student
 * roll-call test in the sibling package begins.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceScreens;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualListActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.AttendanceManualEditActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectStructActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.awaitFinish;
import static host.Screens.pass;
import static host.Screens.shown;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.tapInDialog;
import static host.Screens.text;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A teacher takes a manual roll call (手工签到) of a class, and the roll-call statistics show it. */
@RunWith(RobolectricTestRunner.class)
public class ManualAttendanceJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** A school admin's roll-call statistics: the attendance hub from 全部, then its "manual" row. */
    public static Activity statistics() throws Exception {
        Activity statistics = AttendanceScreens.hub("13600000001", "admin123", "手工考勤");
        // On a wrong screen, the assertion message prints the activity that did open.
        assertTrue(String.valueOf(statistics), statistics instanceof AttendanceManualStatisticsActivity);
        return statistics;
    }

    @Test
    public void adminTakesARollCallAndTheStatisticsShowIt() throws Exception {
        Activity statistics = statistics();
        // yesterday's seeded roll call: one of the class's two students absent
        assertTrue(waitFor(statistics, "早读点名", 5000));
        // Banner 1 counts the absent: 1 for the seeded call with one absent, and 0 later for the
        // new call with none.
        assertEquals("1", text(statistics, R.id.banner_number_1));

        ((AttendanceManualStatisticsActivity) statistics).onClickRight(); // the title bar's menu
        // The menu is a dialog, so the option is looked for in the latest dialog's window, not in
        // the activity's.
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新建考勤"));
        Activity types = AppHost.next(statistics, 3000);
        assertTrue(String.valueOf(types), types instanceof ManualSelectAttendanceActivity);
        assertTrue(waitFor(types, "晚自习点名", 5000));
        tap(types, "晚自习点名");
        Activity struct = AppHost.next(types, 3000);
        assertTrue(String.valueOf(struct), struct instanceof ManualSelectStructActivity);
        assertTrue(waitFor(struct, "一年级", 5000));
        tap(struct, "一年级");
        assertTrue(waitFor(struct, "一年级(1)班", 3000));
        // The class row is tapped only after a pause that follows the grade tap.
        pass(1000);
        tap(struct, "一年级(1)班");
        Activity edit = AppHost.next(struct, 3000);
        assertTrue(String.valueOf(edit), edit instanceof AttendanceManualEditActivity);

        // 张小明 late, 刘小红 on leave, then send
        assertTrue(waitFor(edit, "刘小红", 5000));
        // Radio 3 marks late and radio 1 marks leave, as the stored lists below confirm: the first
        // student's id lands in late and the second's in leave.
        row(edit, "张小明").findViewById(R.id.edit_radio_3).performClick();
        row(edit, "刘小红").findViewById(R.id.edit_radio_1).performClick();
        edit.findViewById(R.id.manual_edit_send).performClick();
        awaitFinish(edit);

        JsonObject report = null;
        // The loop keeps the report whose manual_attendance_id is 2. If several match, the last
        // one wins, and if none matches, report stays null for the check below.
        for (JsonElement e : server.store().table("attendance_manual_reports"))
            if (e.getAsJsonObject().get("manual_attendance_id").getAsLong() == 2)
                report = e.getAsJsonObject();
        assertNotNull(report);
        // The lists are compared as JSON text, so each must hold exactly that one id.
        assertEquals("[30001]", report.get("late").toString());
        assertEquals("[30002]", report.get("leave").toString());

        // the statistics screen refreshed to the new roll call: one late, one on leave, none absent
        assertTrue(waitFor(statistics, "晚自习点名", 5000));
        assertEquals("0", text(statistics, R.id.banner_number_1));
        assertEquals("1", text(statistics, R.id.banner_number_2));
        assertEquals("1", text(statistics, R.id.banner_number_3));

        // and among the roll calls the admin published: the morning's was 王老师's
        pass(1000);
        ((AttendanceManualStatisticsActivity) statistics).onClickRight();
        assertTrue(tapInDialog("我发布的"));
        Activity mine = AppHost.next(statistics, 3000);
        assertTrue(String.valueOf(mine), mine instanceof AttendanceManualListActivity);
        assertTrue(waitFor(mine, "晚自习点名", 5000));
        assertFalse(shows(mine, "早读点名"));
    }

    /** The roll-call row of a student. */
    private static View row(Activity activity, String name) {
        // Only the first view showing the name is used, so the name must not appear higher on
        // screen outside its row.
        View view = shown(activity.getWindow().getDecorView(), name).get(0);
        // Climbs through the parents until one holds the radio group, which makes that view the
        // student's whole row.
        while (view.findViewById(R.id.edit_radiogroup) == null)
            view = (View) view.getParent();
        return view;
    }
}
