package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.openModule;
import static host.Screens.pass;
import static host.Screens.shown;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.tapInDialog;
import static host.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A parent checks the child's card-swipe attendance from the home tile "daily attendance". */
@RunWith(RobolectricTestRunner.class)
public class AttendanceStudentJobsTest {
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
    public void parentSeesTheChildsRecordsOfADayAndOpensOne() throws Exception {
        openClassService(server);
        Activity home = AppHost.home("13900000001", "parent123");
        assertTrue(waitFor(home, "每日考勤", 3000));
        tap(home, "每日考勤");
        Activity hub = AppHost.next(home, 3000);
        Activity records = AppHost.next(hub, 5000);
        assertTrue(String.valueOf(records), records instanceof AttendanceStudentActivity);
        assertTrue(hub.isFinishing());

        // today: one swipe of the morning item, not yet looked at, so "check" shows in place of its state
        assertTrue(waitFor(records, "早上到校", 5000));
        assertTrue(shows(records, "张小明的日常考勤"));
        tap(records, "查看");
        assertTrue(waitFor(records, "正常", 5000));
        assertTrue(shows(records, "07:41"));

        // the day before: a normal arrival and an early leave with the teacher's remark
        pass(1000);
        records.findViewById(R.id.attendance_date_left).performClick();
        assertTrue(waitFor(records, "下午离校", 5000));
        assertTrue(shows(records, "家长提前接走"));

        // the month calendar opens on that day and flags it abnormal (an early leave)
        pass(1000);
        records.findViewById(R.id.attendance_date_text).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(5000, () -> {
            View day = selectedDay(calendar.getWindow().getDecorView());
            return day != null && day.findViewById(R.id.attendance_calendar_day_flag).isShown();
        }));
        calendar.dismiss();

        // "recent records": the card's latest swipes at the gate, yesterday's early leave among them
        ((AttendanceStudentActivity) records).onClickRight(); // the title bar's "recent records"
        assertTrue(waitFor(5000, () -> ShadowDialog.getLatestDialog() != calendar
                && !shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "校门闸机").isEmpty()));
        assertFalse(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "15:52:40").isEmpty());
    }

    /** The class 2001 has bought the attendance service (the seed has it not bought). */
    public static void openClassService(StubServer server) {
        server.store().find("attendance_services", "class_id", 2001).addProperty("opened", 1);
    }

    @Test
    public void parentMarksAllAttendanceMessagesRead() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity hub = AppHost.next(openModule(home, "学校考勤"), 3000);
        assertTrue(String.valueOf(hub), hub instanceof AttendanceActivity);
        // three swipes of the child's daily attendance, one of the dorm's, one roll call: none looked at yet
        assertTrue(waitFor(hub, "5条新消息", 5000));
        assertTrue(hub.findViewById(R.id.attendance_usual_msg_flag).isShown());
        assertTrue(hub.findViewById(R.id.attendance_edit_msg_flag).isShown());

        ((AttendanceActivity) hub).onClickRight(); // the title bar's menu
        assertTrue(tapInDialog("标记为已读"));
        assertTrue(waitFor(hub, "暂无新消息", 3000));
        assertFalse(hub.findViewById(R.id.attendance_usual_msg_flag).isShown());

        // the server cleared them: the hub opened again counts none
        Activity again = AppHost.next(openModule(home, "学校考勤"), 3000);
        assertTrue(waitFor(again, "暂无新消息", 5000));
        assertFalse(again.findViewById(R.id.attendance_dorm_msg_flag).isShown());
    }

    /** The calendar cell of the selected day. */
    private static View selectedDay(View view) {
        if (view.getId() == R.id.attendance_calendar_day_select && view.isShown())
            return (View) view.getParent();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = selectedDay(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void parentOfAClassWithoutTheServiceIsToldSoAndStays() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        assertTrue(waitFor(home, "每日考勤", 3000));
        tap(home, "每日考勤");
        Activity hub = AppHost.next(home, 3000);
        assertNull(AppHost.next(hub, 3000));
        assertFalse(hub.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shown(dialog.getWindow().getDecorView(), "尚未开通班级服务").isEmpty());
    }
}
