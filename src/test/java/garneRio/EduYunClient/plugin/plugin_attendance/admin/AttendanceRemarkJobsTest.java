/*
 * Continues the admin's walk into the late student's own records and writes a remark through the
 * remark screen. It checks the remark three ways: the toast, the record in the server's store, and
 * the records screen once the result reaches it. Robolectric does not pass a finished activity's
 * result back by itself, so the test delivers it to the records screen by hand.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.awaitFinish;
import static host.Screens.first;
import static host.Screens.row;
import static host.Screens.tapRow;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A school admin adds a remark to a student's attendance record. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRemarkJobsTest {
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
    public void schoolAdminRemarksALateArrivalAndTheListShowsIt() throws Exception {
        Activity members = AttendanceAdminJobsTest.lateStudentsOfTheFirstClass();
        ExpandableListView list = first(members.getWindow().getDecorView(), ExpandableListView.class);
        // The row is found by the student's name rather than by position, so the list's order does
        // not matter.
        tapRow(list, row(list, "刘小红"));
        Activity records = AppHost.next(members, 3000);
        assertTrue(String.valueOf(records), records instanceof AttendanceStudentActivity);
        assertTrue(waitFor(records, "迟到", 5000));

        // findViewById returns the first match in the screen, so this is the remark icon of the
        // first record row.
        records.findViewById(R.id.item_remark_icon).performClick();
        Activity remark = AppHost.next(records, 2000);
        assertTrue(String.valueOf(remark), remark instanceof AttendacneRemarkActivity);
        ((EditText) remark.findViewById(R.id.remark_edit)).setText("路上堵车");
        ((AttendacneRemarkActivity) remark).onClickRight(); // the title bar's "done"
        // Waiting for the finish lets the save answer arrive before the toast and the store are
        // read.
        awaitFinish(remark);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("路上堵车",
                server.store().find("attendance_records", "id", 2).get("remark").getAsString());
        ShadowActivity shadow = Shadows.shadowOf(records);
        // When no start-for-result was recorded, a new intent for the remark class is used as the
        // request being answered.
        ShadowActivity.IntentForResult asked = shadow.peekNextStartedActivityForResult();
        shadow.receiveResult(asked == null ? new Intent(records, AttendacneRemarkActivity.class) : asked.intent,
                Shadows.shadowOf(remark).getResultCode(), Shadows.shadowOf(remark).getResultIntent());
        assertTrue(waitFor(records, "路上堵车", 3000));
    }
}
