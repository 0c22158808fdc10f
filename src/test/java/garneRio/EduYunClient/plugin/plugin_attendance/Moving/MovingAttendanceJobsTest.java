/*
 * Drives the app under Robolectric against a StubServer that is started before each test and
 * stopped after it. Each test logs in as a school admin through AttendanceScreens.hub and opens a
 * statistics screen from one of the hub's rows. Two tests check the banner counts and then drill
 * through the expandable list into a detail screen. Two open student search: one stops the server
 * mid-test to make the request fail, and one searches for a name the server does not know. Before
 * each tap that follows another tap, a one-second pass waits out the double-tap guard.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceScreens;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.AttNewMoveThredItem;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherMovingAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.view.SearchEdit;
import garneRio.EduYunClient.ui.base.BaseActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.pass;
import static host.Screens.shows;
import static host.Screens.text;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Teachers' lesson ("moving") attendance statistics, moving course against normal course, down to a teacher. */
@RunWith(RobolectricTestRunner.class)
public class MovingAttendanceJobsTest {
    /**
     * Kept in a field so that a test can stop the server itself while the app is still open.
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

    /** A school admin's attendance hub, from 全部. */
    private static Activity hub() throws Exception {
        Activity hub = AttendanceScreens.hub("13600000001", "admin123");
        pass(1000); // the shared double-tap guard still holds the search row's tap
        return hub;
    }

    @Test
    public void teachersLessonStatisticsByStateCourseAndTeacher() throws Exception {
        Activity hub = hub();
        // a school admin's "teacher moving" row
        hub.findViewById(R.id.attendance_teacher_moving).performClick();
        Activity statistics = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(statistics), statistics instanceof MovingAttendanceAdminActivity);

        // today's moving lessons: 李老师 signed in on time, 王老师 late for 英语
        assertTrue(waitFor(statistics, "应到", 5000));
        // For the seeded moving lessons, banner 1 reads 0 and banners 2 and 5 each read 1. Banners
        // 2 and 5 are read again after the switch to normal course.
        assertEquals("0", text(statistics, R.id.banner_number_1));
        assertEquals("1", text(statistics, R.id.banner_number_2));
        assertEquals("1", text(statistics, R.id.banner_number_5));

        // The row tap that opened this screen would otherwise still hold the guard and swallow the
        // radio click.
        pass(1000);
        statistics.findViewById(R.id.banner_radio_2).performClick();
        assertTrue(waitFor(statistics, "英语", 5000));
        ExpandableListView list = statistics.findViewById(R.id.attendance_recycle);
        // Child rows exist only once the group is expanded. Visible view 0 is then the group
        // header and view 1 its first child, so flat position 1 opens that lesson's teacher.
        list.expandGroup(0);
        assertTrue(waitFor(statistics, "王老师", 2000));
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity teacher = AppHost.next(statistics, 3000);
        assertTrue(String.valueOf(teacher), teacher instanceof TeacherMovingAttendanceActivity);
        assertTrue(waitFor(teacher, "301教室", 5000));

        // normal course: only 王老师's 语文, on time
        pass(1000);
        // change_right re-queries for normal course. The banner keeps its old text until the reply
        // lands, so the wait below polls for banner 2 to drop to 0. The assertEquals lines after
        // it are what fail if it never does.
        statistics.findViewById(R.id.change_right).performClick();
        waitFor(5000, () -> "0".equals(text(statistics, R.id.banner_number_2)));
        assertEquals("0", text(statistics, R.id.banner_number_2));
        assertEquals("1", text(statistics, R.id.banner_number_5));
    }

    @Test
    public void adminSeesTheStudentsOfALessonInAState() throws Exception {
        Activity hub = hub();
        // attendance_moving is the students' lesson row, unlike the teacher row in the test above.
        // The screen it opens counts four expected attendances.
        hub.findViewById(R.id.attendance_moving).performClick();
        Activity statistics = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(statistics), statistics instanceof MovingNewAttendanceActivity);
        // today's moving lessons: four attendances, one absent, one late
        assertTrue(waitFor(statistics, "应到人数：4", 5000));
        assertEquals("1", text(statistics, R.id.banner_number_1));
        assertEquals("1", text(statistics, R.id.banner_number_2));

        // the late: in 李老师's 数学, 刘小红
        pass(1000);
        statistics.findViewById(R.id.banner_radio_2).performClick();
        assertTrue(waitFor(statistics, "数学", 5000));
        ExpandableListView list = statistics.findViewById(R.id.attendance_recycle);
        list.expandGroup(0);
        assertTrue(waitFor(statistics, "李老师 第2节", 2000));
        // Same flat position as in the teacher test: group 0 is expanded, and view 1 is its first
        // lesson, 李老师 第2节.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity students = AppHost.next(statistics, 3000);
        assertTrue(String.valueOf(students), students instanceof AttNewMoveThredItem);
        assertTrue(waitFor(students, "刘小红", 5000));
        // Only the late students of that lesson are listed, so a student of another state must not
        // appear.
        assertFalse(shows(students, "张小明"));
    }

    @Test
    public void aStudentSearchThatCannotReachTheServerSaysSoAndFreesThePage() throws Exception {
        Activity hub = hub();
        hub.findViewById(R.id.attendance_moving).performClick();
        Activity statistics = AppHost.next(hub, 3000);
        assertTrue(waitFor(statistics, "应到人数：4", 5000));
        pass(1000);
        statistics.findViewById(R.id.search_text_label).performClick();
        Activity search = AppHost.next(statistics, 3000);
        assertTrue(String.valueOf(search), search instanceof MovingSearchStudentActivity);

        // the network is gone when the admin searches for 刘小红 from the keyboard
        server.stop();
        SearchEdit edit = search.findViewById(R.id.search_edit);
        edit.setText("刘");
        // Fires the keyboard's search action, which starts the query without any search button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(5000, () -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure toast, the page must no longer be in its loading state, or it would
        // stay blocked.
        assertFalse(((BaseActivity) search).isloading());
    }

    @Test
    public void aStudentSearchThatFindsNoneClearsTheLastResults() throws Exception {
        Activity hub = hub();
        hub.findViewById(R.id.attendance_moving).performClick();
        Activity statistics = AppHost.next(hub, 3000);
        assertTrue(waitFor(statistics, "应到人数：4", 5000));
        pass(1000);
        statistics.findViewById(R.id.search_text_label).performClick();
        Activity search = AppHost.next(statistics, 3000);
        SearchEdit edit = search.findViewById(R.id.search_edit);
        edit.setText("刘");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A first search that finds someone leaves results on screen, which the empty reply below
        // must clear.
        assertTrue(waitFor(search, "刘小红", 5000));

        // no student is called 钱: the server's reply has no list
        edit.setText("钱");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(5000, () -> "没有找到学生".equals(ShadowToast.getTextOfLatestToast())));
        // Waits rather than checks at once, since the list may be cleared after the toast appears.
        assertTrue(waitFor(5000, () -> !shows(search, "刘小红")));
    }
}
