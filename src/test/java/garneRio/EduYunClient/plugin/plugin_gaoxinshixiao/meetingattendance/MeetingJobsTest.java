/*
 * Robolectric tests of the 会议考勤 module against a new StubServer for each test. In the first test,
 * 13800000001 creates a meeting, is sent to the sign-in code screen, and then follows the meeting
 * from the list to its detail and its check-in list. The store is expected to hold one more
 * meeting than before, two in all. In the second test, 13800000002 opens the existing meeting
 * 教研组例会, adds a remark to an attendee, and then cancels the meeting. The store's sign and meeting
 * rows are checked after each step.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Meeting attendance (plugin_gaoxinshixiao), from its module 会议考勤 in 全部. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {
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
    public void teacherCreatesAMeetingAndGetsItsSignInCode() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Activity list = AppHost.next(Screens.openModule(home, "会议考勤"), 2000);
        assertTrue(String.valueOf(list), list instanceof MeetingAttendanceListActivity);
        // The add button is waited for until it is shown, since the list screen may show it late.
        assertTrue(Screens.waitFor(3000, () -> list.findViewById(R.id.add_teacher_leave).isShown()));
        Screens.pause();
        // performClick is called on the view directly instead of going through Screens.tapView.
        list.findViewById(R.id.add_teacher_leave).performClick();
        Activity add = AppHost.next(list, 2000);
        assertTrue(String.valueOf(add), add instanceof MeettingAttendanceAddActivity);

        ((EditText) add.findViewById(R.id.edt_meetting_name)).setText("期末工作会");
        ((EditText) add.findViewById(R.id.edt_meetting_place)).setText("三楼会议室");
        // what the date-time pickers write into their cells
        ((TextView) add.findViewById(R.id.txt_meetting_start_time)).setText("2026-12-22 14:00");
        ((TextView) add.findViewById(R.id.txt_meetting_end_time)).setText("2026-12-22 16:00");
        ((MeettingAttendanceAddActivity) add).onClickRight();
        // A longer wait than elsewhere, since creating the meeting has to finish before the code
        // screen opens.
        Activity qr = AppHost.next(add, 5000);

        assertTrue(String.valueOf(qr), qr instanceof SignInQuickMarkActivity);
        // Two meetings: the 教研组例会 row the other test uses, plus the one just created.
        assertEquals(2, server.store().table("oa_meetings").size());
        assertTrue(server.store().table("oa_meetings").toString().contains("期末工作会"));

        // the meeting is listed; its detail leads to who has signed in
        Screens.comeBack(list);
        Screens.await(list, "期末工作会");
        Screens.tap(list, "期末工作会");
        Activity detail = AppHost.next(list, 2000);
        assertTrue(String.valueOf(detail), detail instanceof MeetingAttendanceDatailyActivity);
        // The place is awaited to confirm that the detail has loaded the meeting it was opened
        // for.
        Screens.await(detail, "三楼会议室");
        // This button leads from the detail to the list of who has signed in.
        Screens.tapView(detail, R.id.button);
        assertTrue(AppHost.next(detail, 2000) instanceof MeetingAttendanceCheckinListActivity);
    }

    @Test
    public void theCreatorRemarksAnAttendeeOnlyWithTextAndCancelsTheMeeting() throws Exception {
        Activity home = AppHost.home("13800000002", "teacher123");
        Activity list = AppHost.next(Screens.openModule(home, "会议考勤"), 2000);
        Screens.await(list, "教研组例会");
        Screens.tap(list, "教研组例会");
        Activity detail = AppHost.next(list, 2000);
        assertTrue(String.valueOf(detail), detail instanceof MeetingAttendanceDatailyActivity);
        Screens.await(detail, "二楼会议室");
        Screens.tapView(detail, R.id.button);
        Activity roster = AppHost.next(detail, 2000);
        // 王老师 is an attendee row that this test never creates.
        Screens.await(roster, "王老师");

        Screens.tap(roster, "王老师");
        Activity remark = AppHost.next(roster, 2000);
        assertTrue(String.valueOf(remark), remark instanceof MeetingAttendanceRemarkActivity);
        // Gives the remark screen time to settle before the first empty submit.
        Screens.pass(500);
        // a first remark needs its text
        ((MeetingAttendanceRemarkActivity) remark).onClickRight();
        // An empty remark only shows this toast and keeps the screen open, so the same screen is
        // filled in and submitted again.
        assertEquals(remark.getString(R.string.tips_remark_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.tv_remark)).setText("请假半小时");
        ((MeetingAttendanceRemarkActivity) remark).onClickRight();
        Screens.awaitFinish(remark);
        // The remark is read from the first sign row, which is taken to be 王老师's.
        assertEquals("请假半小时", server.store().table("oa_meeting_signs").get(0).getAsJsonObject().get("remark_mes").getAsString());

        // the creator cancels the meeting from the detail's menu
        Screens.comeBack(detail);
        // The title button opens a menu dialog; the cancel item and then the yes button are each
        // tapped through tapInDialog, which returns false if the label is not found.
        Screens.tapRight((BaseTitleActivity) detail);
        assertTrue(Screens.tapInDialog(detail.getString(R.string.cancel_meeting_att)));
        assertTrue(Screens.tapInDialog(detail.getString(R.string.str_char_yes)));
        // A cancel is recognised only by the presence of a cancelled key on meeting id 1, whatever
        // its value.
        assertTrue(Screens.waitFor(3000, () -> server.store().find("oa_meetings", "id", 1).has("cancelled")));
    }
}
