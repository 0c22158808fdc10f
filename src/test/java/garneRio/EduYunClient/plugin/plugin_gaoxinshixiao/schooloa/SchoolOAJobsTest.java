/*
 * Robolectric tests of the 校务办公 module against a new StubServer for each test. One account fills
 * in the 外出培训申请 form and picks 王老师 as approver. The new row in oa_applies must carry the typed
 * text, and its first audit must have uid 10001. The other account opens 待我审批 and passes the
 * pending application. A last test shows that unticking agree leaves no choice and blocks the
 * submit. Every wait polls the screen text, because the home list, the form fields and the
 * approver list all fill in after their screens open.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** School OA (plugin_gaoxinshixiao), from its module 校务办公 in 全部. */
@RunWith(RobolectricTestRunner.class)
public class SchoolOAJobsTest {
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
     * Both accounts log in with the same password; the phone number decides which entries and rows
     * they see.
     */
    private static SchoolOAHomeActivity oaHome(String phone) throws Exception {
        Activity home = AppHost.home(phone, "teacher123");
        Activity oa = AppHost.next(Screens.openModule(home, "校务办公"), 2000);
        assertTrue(String.valueOf(oa), oa instanceof SchoolOAHomeActivity);
        return (SchoolOAHomeActivity) oa;
    }

    @Test
    public void teacherFillsAnOAFormAndSendsItToTheApproverTheyPick() throws Exception {
        SchoolOAHomeActivity oa = oaHome("13800000002");
        // The form names arrive from the server, so the entry is polled for before it is tapped.
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(oa, "外出培训申请")));
        Screens.tap(oa.getWindow().getDecorView(), "外出培训申请");
        Activity form = AppHost.next(oa, 2000);
        assertTrue(String.valueOf(form), form instanceof SchoolOARequestActivity);
        // The form's input views are built after the form loads; ctl_type_1_edit stays null until
        // then, so its existence is awaited rather than asserted.
        assertTrue(Screens.texts(form), Screens.waitFor(3000, () -> form.findViewById(R.id.ctl_type_1_edit) != null));
        ((EditText) form.findViewById(R.id.ctl_type_1_edit)).setText("市级教研培训");
        ((SchoolOARequestActivity) form).onClickRight();
        // Submitting the form does not send it; it opens the approver picker first.
        Activity auditors = AppHost.next(form, 2000);
        assertTrue(String.valueOf(auditors), auditors instanceof SchoolOARequestAuditorActivity);
        // The longest wait in this file, because the approver list has to load.
        assertTrue(Screens.texts(auditors), Screens.waitFor(5000, () -> Screens.shows(auditors, "王老师")));
        Screens.tap(auditors.getWindow().getDecorView(), "王老师");
        ((SchoolOARequestAuditorActivity) auditors).onClickRight();

        // Only after the picker finishes is the application expected to be in the store.
        assertTrue(Screens.waitFor(3000, auditors::isFinishing));
        JsonArray applies = server.store().table("oa_applies");
        // The newest application is taken as the table's last row.
        JsonObject apply = applies.get(applies.size() - 1).getAsJsonObject();
        assertTrue(apply.toString(), apply.get("form").toString().contains("市级教研培训"));
        // The first audit's uid is expected to be 10001, the uid of the approver 王老师 who was
        // picked.
        assertEquals(10001, apply.getAsJsonArray("audits").get(0).getAsJsonObject().get("uid").getAsLong());
    }

    @Test
    public void approverPassesAPendingOAApplication() throws Exception {
        SchoolOAHomeActivity oa = oaHome("13800000001");
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(oa, "待我审批")));
        Screens.tap(oa.getWindow().getDecorView(), "待我审批");
        Activity todo = AppHost.next(oa, 2000);
        assertTrue(String.valueOf(todo), todo instanceof SchoolOAApplyListActivity);
        assertTrue(Screens.texts(todo), Screens.waitFor(3000, () -> Screens.shows(todo, "外出培训申请")));
        Screens.tap(todo.getWindow().getDecorView(), "外出培训申请");
        Activity detail = AppHost.next(todo, 2000);
        assertTrue(String.valueOf(detail), detail instanceof SchoolOADatailyActivity);
        assertTrue(Screens.texts(detail), Screens.waitFor(3000, () -> Screens.shows(detail, "省级骨干教师培训")));

        // Agree is ticked by clicking it once; the title action then asks for confirmation in a
        // dialog.
        detail.findViewById(R.id.school_oa_examine_agree).performClick();
        ((SchoolOADatailyActivity) detail).onClickRight();
        assertTrue(Screens.tapInDialog(detail.getString(R.string.str_confirm_1)));

        assertTrue(Screens.waitFor(3000, detail::isFinishing));
        // Row 0 is the application that was already pending, and 1 is the status the test expects
        // after a pass.
        assertEquals(1, server.store().table("oa_applies").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void anApproverWhoUnticksTheirChoiceIsAskedToPickOne() throws Exception {
        SchoolOAHomeActivity oa = oaHome("13800000001");
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(oa, "待我审批")));
        Screens.tap(oa.getWindow().getDecorView(), "待我审批");
        Activity todo = AppHost.next(oa, 2000);
        assertTrue(Screens.texts(todo), Screens.waitFor(3000, () -> Screens.shows(todo, "外出培训申请")));
        Screens.tap(todo.getWindow().getDecorView(), "外出培训申请");
        Activity detail = AppHost.next(todo, 2000);
        assertTrue(Screens.texts(detail), Screens.waitFor(3000, () -> Screens.shows(detail, "省级骨干教师培训")));

        // agree is ticked, then unticked again: no choice is left
        detail.findViewById(R.id.school_oa_examine_agree).performClick();
        // The second click unticks agree, so neither choice is selected when the title action
        // runs.
        detail.findViewById(R.id.school_oa_examine_agree).performClick();
        ((SchoolOADatailyActivity) detail).onClickRight();

        // Submitting with no choice only shows this toast.
        assertEquals(detail.getString(R.string.tips_select_audit_type), ShadowToast.getTextOfLatestToast());
    }
}
