package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttStudentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.pass;
import static host.Screens.shows;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A class teacher adds a remark to a student's attendance record. */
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

    /** A student's daily records, as the statistics member list opens them for a teacher. */
    private static Activity recordsOf(Activity from, long uid, String name) throws Exception {
        AttStudentBean student = new AttStudentBean();
        student.uid = uid;
        student.class_id = 2001;
        student.show_name = name;
        Intent intent = new Intent(from, AttendanceStudentActivity.class);
        intent.putExtra("IntentData", new AttendacneStuIntentData(1, student, 0));
        return AppHost.start(intent);
    }

    @Test
    public void classTeacherRemarksALateArrivalAndTheListShowsIt() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Activity records = recordsOf(home, 30002, "刘小红");
        assertTrue(waitFor(records, "迟到", 5000));

        records.findViewById(R.id.item_remark_icon).performClick();
        Activity remark = AppHost.next(records, 2000);
        assertTrue(String.valueOf(remark), remark instanceof AttendacneRemarkActivity);
        ((EditText) remark.findViewById(R.id.remark_edit)).setText("路上堵车");
        ((AttendacneRemarkActivity) remark).onClickRight(); // the title bar's "done"
        pass(3000);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(remark.isFinishing());
        assertEquals("路上堵车",
                server.store().find("attendance_records", "id", 2).get("remark").getAsString());
        ShadowActivity shadow = Shadows.shadowOf(records);
        ShadowActivity.IntentForResult asked = shadow.peekNextStartedActivityForResult();
        shadow.receiveResult(asked == null ? new Intent(records, AttendacneRemarkActivity.class) : asked.intent,
                Shadows.shadowOf(remark).getResultCode(), Shadows.shadowOf(remark).getResultIntent());
        pass(500);
        assertTrue(shows(records, "路上堵车"));
    }
}
