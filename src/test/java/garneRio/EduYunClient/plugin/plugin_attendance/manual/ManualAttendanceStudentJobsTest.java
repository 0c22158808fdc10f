package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.ManualAttendanceJobsTest;
import host.AppHost;
import server.StubServer;

import static host.Screens.openModule;
import static host.Screens.pass;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A roll call's result for one student: the parent reads it, the teacher sends it to the parent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // a phone's screen: the class's student list sits below its summary
public class ManualAttendanceStudentJobsTest {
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
    public void parentReadsTheChildsRollCallsOfADay() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        // the roll-call module opens the hub, which opens the child's roll calls and finishes in onCreate
        Activity hub = AppHost.next(openModule(home, "手工签到"), 3000);
        assertTrue(String.valueOf(hub), hub instanceof AttendanceActivity);
        Activity records = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(records), records instanceof AttendanceManualStudentActivity);
        assertTrue(hub.isFinishing());

        // no roll call today; yesterday's morning roll call found 张小明 there
        assertTrue(waitFor(records, "暂无数据", 5000));
        assertFalse(shows(records, "早读点名"));
        ((AttendanceManualStudentActivity) records).comfirm(new Date(System.currentTimeMillis() - 86400000L));
        assertTrue(waitFor(records, "早读点名", 5000));
        assertTrue(shows(records, "正常"));
        assertTrue(shows(records, "王老师"));
    }

    @Test
    public void adminSendsARollCallResultToTheParent() throws Exception {
        // yesterday evening a second roll call of the class, after the morning's: everyone there
        String day = LocalDate.now().minusDays(1).toString();
        JsonObject evening = JsonParser.parseString("{report_id: 2, manual_attendance_id: 2, class_id: 2001, room_id: 0,"
                + " create_uid: 10001, remark: '', absent: [], leave: [], late: []}").getAsJsonObject();
        evening.addProperty("date", day);
        evening.addProperty("check_time", day + "T19:00:00");
        evening.addProperty("create_time", day + "T19:02:00");
        server.store().table("attendance_manual_reports").add(evening);
        Activity statistics = ManualAttendanceJobsTest.statistics();
        // yesterday's latest roll call, "normal" tab: the grade, its class, then the class's students who were there
        assertTrue(waitFor(statistics, "晚自习点名", 5000));
        statistics.findViewById(R.id.banner_radio_4).performClick();
        assertTrue(waitFor(statistics, "一年级(1)班", 3000));
        tap(statistics, "一年级(1)班");
        Activity ofClass = AppHost.next(statistics, 3000);
        assertTrue(waitFor(ofClass, "张小明", 5000));
        pass(1000);
        tap(ofClass, "张小明");
        Activity student = AppHost.next(ofClass, 3000);
        assertTrue(String.valueOf(student), student instanceof AttendanceManualStudentActivity);
        // the student's screen opens on the roll call's day, both of its roll calls listed, the one tapped preselected
        assertTrue(waitFor(student, "晚自习点名", 5000));
        assertTrue(shows(student, "早读点名"));

        pass(1000);
        student.findViewById(R.id.manual_push).performClick();
        assertTrue(waitFor(5000, () -> "推送发送成功".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject push = server.store().table("attendance_pushes").get(0).getAsJsonObject();
        assertEquals(20001, push.get("uid").getAsLong());
        assertTrue(push.get("message").getAsString(), push.get("message").getAsString().contains("张小明在晚自习点名"));
    }
}
