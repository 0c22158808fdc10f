/*
 * Robolectric tests of the 教职工请假 module against a new StubServer for each test. A teacher files a
 * leave through the type picker and the form fields. An approver then passes a pending leave, and
 * in another test hands it to the head from the title button. Results are read back through
 * leaveOf, which finds a leave row by the uid of the person who filed it. The row filed by
 * 13800000001 is looked up as uid 10001. The pending leave 发烧就医 that 13800000001 approves is
 * looked up as uid 10002.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Staff leave (plugin_gaoxinshixiao), from its module 教职工请假 in 全部. */
@RunWith(RobolectricTestRunner.class)
public class TeacherLeaveJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /**
     * Logs in and asserts that the module opens straight onto the leave list, which is where the
     * add button and the approval tab are.
     */
    private static TeacherLeaveListActivity leaveList(String phone) throws Exception {
        Activity home = AppHost.home(phone, "teacher123");
        Activity list = AppHost.next(Screens.openModule(home, "教职工请假"), 2000);
        assertTrue(String.valueOf(list), list instanceof TeacherLeaveListActivity);
        return (TeacherLeaveListActivity) list;
    }

    /**
     * Scans the whole table without stopping, so the last row with that uid wins; the result is
     * null if no row matches.
     */
    private static JsonObject leaveOf(StubServer server, long uid) {
        JsonObject found = null;
        for (JsonElement e : server.store().table("oa_leaves"))
            if (e.getAsJsonObject().get("uid").getAsLong() == uid)
                found = e.getAsJsonObject();
        return found;
    }

    @Test
    public void teacherFilesAStaffLeave() throws Exception {
        TeacherLeaveListActivity list = leaveList("13800000001");
        list.findViewById(R.id.add_teacher_leave).performClick();
        Activity request = AppHost.next(list, 2000);
        assertTrue(String.valueOf(request), request instanceof TeacherLeaveRequestActivity);
        // the leave types the screen asks for when it opens
        assertTrue(Screens.waitFor(3000, () -> !((List<?>) ReflectionHelpers.getField(request, "list_type")).isEmpty()));

        // The tap opens a wheel dialog; its yes button takes the selection the wheel opens with,
        // which this test expects to be 事假 with type_id 1.
        Screens.tapView(request, R.id.choose_leave);
        Dialog wheel = ShadowDialog.getLatestDialog();
        wheel.findViewById(R.id.dialog_yes).performClick();
        assertEquals("事假", ((TextView) request.findViewById(R.id.choose_leave)).getText().toString());
        // what the date-time pickers write into their cells
        ((TextView) request.findViewById(R.id.choose_start_time)).setText("2026-12-21 08:00");
        ((TextView) request.findViewById(R.id.choose_end_time)).setText("2026-12-21 12:00");
        ((EditText) request.findViewById(R.id.leave_time_long)).setText("4");
        ((EditText) request.findViewById(R.id.writ_reson)).setText("家中有事");
        ((TeacherLeaveRequestActivity) request).onClickRight();

        // Filing finishes the request screen; after that the row filed by uid 10001 is read back.
        assertTrue(Screens.waitFor(3000, request::isFinishing));
        JsonObject leave = leaveOf(server, 10001);
        assertEquals("家中有事", leave.get("leave_reason").getAsString());
        assertEquals(1, leave.get("type_id").getAsInt());
    }

    @Test
    public void approverPassesAPendingLeave() throws Exception {
        TeacherLeaveListActivity list = leaveList("13800000001");
        // Switches the list to the leaves waiting for this account's approval.
        Screens.tap(list.getWindow().getDecorView(), list.getString(R.string.for_my_approval));
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(list, "发烧就医")));
        Screens.tap(list.getWindow().getDecorView(), "发烧就医");
        Activity detail = AppHost.next(list, 2000);
        assertTrue(String.valueOf(detail), detail instanceof TeacherLeaveDetailActivity);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(detail, "发烧就医")));

        // rb_pass is ticked and the title action submits it directly, with no dialog.
        detail.findViewById(R.id.rb_pass).performClick();
        ((TeacherLeaveDetailActivity) detail).onClickRight();

        assertTrue(Screens.waitFor(3000, detail::isFinishing));
        // The first audit on the leave filed by uid 10002 is expected to carry status 1 after the
        // pass.
        JsonObject audit = leaveOf(server, 10002).getAsJsonArray("audits").get(0).getAsJsonObject();
        assertEquals(1, audit.get("status").getAsInt());
    }

    @Test
    public void levelOneApproverHandsALeaveToTheHeadFromTheTitleButton() throws Exception {
        TeacherLeaveListActivity list = leaveList("13800000001");
        Screens.tap(list.getWindow().getDecorView(), list.getString(R.string.for_my_approval));
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(list, "发烧就医")));
        Screens.tap(list.getWindow().getDecorView(), "发烧就医");
        Activity detail = AppHost.next(list, 2000);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(detail, "发烧就医")));

        // rb_master is the choice that hands the leave to the head.
        detail.findViewById(R.id.rb_master).performClick();
        // Goes through Screens.tapRight on the title bar rather than calling onClickRight.
        Screens.tapRight((BaseTitleActivity) detail);

        assertTrue(Screens.waitFor(3000, detail::isFinishing));
        JsonArray audits = leaveOf(server, 10002).getAsJsonArray("audits");
        // The hand-off is checked on the last audit in the list, whose uid the test expects to be
        // 10002.
        assertEquals(10002, audits.get(audits.size() - 1).getAsJsonObject().get("uid").getAsLong());
    }
}
