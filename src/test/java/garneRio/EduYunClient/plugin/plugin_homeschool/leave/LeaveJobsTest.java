/*
 * Drives the leave module and the home-school hub under Robolectric, against a stub server started
 * before and stopped after each test. Tests log in as a parent, a teacher or the school admin,
 * walk the screens with the Screens helpers, and then check the server's tables. leave() finds a
 * leave_list row by its remark; other tests read users, classes and contact_school_applies
 * directly. Several tests change stored rows before logging in so the app loads that state. The
 * liveness tests first wait for DBCache's school data, which the home screen syncs, before opening
 * that screen.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.plugin.plugin_homeschool.HomeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.LivelyDataActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.awaitFinish;
import static host.Screens.confirm;
import static host.Screens.find;
import static host.Screens.openModule;
import static host.Screens.pass;
import static host.Screens.row;
import static host.Screens.tap;
import static host.Screens.tapInDialog;
import static host.Screens.tapRight;
import static host.Screens.tapRow;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Student leave from the home screen's leave module (a parent or the school admin asks, the class teacher approves), and the hub's liveness ranking and menu. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {
    /**
     * Recreated for every test, so rows changed by one test do not reach the next.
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

    /**
     * Logs in, taps the home tile labelled 请假, and requires the first screen to be
     * LeaveStudentActicity.
     */
    private static LeaveStudentActicity leaveModule(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        Activity list = AppHost.next(openModule(home, "请假"), 3000);
        assertTrue(String.valueOf(list), list instanceof LeaveStudentActicity);
        return (LeaveStudentActicity) list;
    }

    /**
     * Scans the leave_list table for an exact remark and returns the stored object, so tests can
     * change it. Returns null when no row matches, including after a revoke has removed the row.
     */
    private JsonObject leave(String remark) {
        for (JsonElement l : server.store().table("leave_list"))
            if (remark.equals(l.getAsJsonObject().get("remark").getAsString()))
                return l.getAsJsonObject();
        return null;
    }

    @Test
    public void parentAsksForLeaveForTheirChild() throws Exception {
        LeaveStudentActicity list = leaveModule("13900000001", "parent123");
        // Gives the list time to load before the add button is tapped.
        pass(1000);

        tap(list.findViewById(R.id.bottom_button));
        AddRequestActivity add = (AddRequestActivity) AppHost.next(list, 3000);
        // For this parent account, the form prefills the person, so no picker is opened.
        assertTrue(((TextView) add.findViewById(R.id.choose_person)).getText().length() > 0);
        // the date-time picker writes the chosen times into these fields in this form
        ((TextView) add.findViewById(R.id.choose_start_time)).setText("2026-12-21 08:00");
        ((TextView) add.findViewById(R.id.choose_end_time)).setText("2026-12-21 12:00");
        ((EditText) add.findViewById(R.id.writ_reson)).setText("上午看牙医");
        tapRight(add);
        awaitFinish(add);

        JsonObject asked = leave("上午看牙医");
        assertNotNull("toast " + ShadowToast.getTextOfLatestToast(), asked);
        // The saved row must name 30001 as the leaver and 20001 as the creator, with status 0, the
        // pending value that the approve test expects to become 1.
        assertEquals(30001, asked.get("uid_leave").getAsLong());
        assertEquals(20001, asked.get("uid_create").getAsLong());
        assertEquals(0, asked.get("status").getAsInt());
    }

    @Test
    public void schoolAdminAsksForLeaveOnAStudentsBehalf() throws Exception {
        LeaveStudentActicity list = leaveModule("13600000001", "admin123");
        pass(1000);
        tap(list.findViewById(R.id.bottom_button));
        AddRequestActivity add = (AddRequestActivity) AppHost.next(list, 3000);
        ((TextView) add.findViewById(R.id.choose_start_time)).setText("2026-12-22 08:00");
        ((TextView) add.findViewById(R.id.choose_end_time)).setText("2026-12-22 17:00");
        ((EditText) add.findViewById(R.id.writ_reson)).setText("参加市少儿合唱比赛");
        // no student chosen yet
        tapRight(add);
        // Submitting without a person is refused with this toast, and the form stays open for the
        // steps below.
        assertEquals("请选择请假人", ShadowToast.getTextOfLatestToast());

        // the admin picks the class, then the student
        tap(add.findViewById(R.id.choose_person));
        Activity classes = AppHost.next(add, 3000);
        ExpandableListView grades = classes.findViewById(R.id.student_list);
        // Taps the grade row and then the class row under it; the class row opens that class's
        // student list.
        tapRow(grades, row(grades, "一年级"));
        tapRow(grades, row(grades, "一年级(1)班"));
        Activity students = AppHost.next(classes, 3000);
        tap(await(students, "刘小红"));
        // the form is singleTask: the system hands the choice to the open one
        Intent chosen = Shadows.shadowOf(students).getNextStartedActivity();
        assertEquals(AddRequestActivity.class.getName(), chosen.getComponent().getClassName());
        // The shadow only records the intent, so the test delivers it to the open form by calling
        // onNewIntent through reflection.
        ReflectionHelpers.callInstanceMethod(add, "onNewIntent", ClassParameter.from(Intent.class, chosen));
        assertEquals("刘小红", ((TextView) add.findViewById(R.id.choose_person)).getText().toString());
        tapRight(add);
        awaitFinish(add);

        JsonObject asked = leave("参加市少儿合唱比赛");
        assertNotNull("toast " + ShadowToast.getTextOfLatestToast(), asked);
        // The row must name 30002 as the leaver, the admin's id 40001 as the creator, and class
        // 2001.
        assertEquals(30002, asked.get("uid_leave").getAsLong());
        assertEquals(40001, asked.get("uid_create").getAsLong());
        assertEquals(2001, asked.get("class_id").getAsLong());
    }

    @Test
    public void schoolAdminSeesAClassesLivenessFromTheHub() throws Exception {
        Activity home = AppHost.home("13600000001", "admin123");
        // the liveness screen lists the school's grades from what home has synced: a person opens it after that
        assertTrue(waitFor(8000, () -> DBCache.schoolGradeArray != null && DBCache.schoolGradeClassLists != null
                && DBCache.schoolclassData != null));
        Activity hub = AppHost.next(openModule(home, "家校互动"), 3000);
        tap(hub.findViewById(R.id.home_school_lively));
        Activity classes = AppHost.next(hub, 3000);
        ExpandableListView grades = classes.findViewById(R.id.student_list);
        tapRow(grades, row(grades, "一年级"));
        tapRow(grades, row(grades, "一年级(1)班"));
        Activity ranking = AppHost.next(classes, 3000);
        assertTrue(String.valueOf(ranking), ranking instanceof LivelyDataActivity);

        // the class's teachers and parents, each with the children they are parents of
        await(ranking, "王老师");
        await(ranking, "张家长");
        await(ranking, "学生：张小明");
    }

    @Test
    public void schoolAdminSeesTheParentsOfAClassWithNoTeachers() throws Exception {
        Activity home = AppHost.home("13600000001", "admin123");
        assertTrue(waitFor(8000, () -> DBCache.schoolGradeArray != null && DBCache.schoolGradeClassLists != null
                && DBCache.schoolclassData != null));
        // the class's teachers have moved to the other class: it keeps its students' parents
        for (JsonElement user : server.store().table("users"))
            for (JsonElement id : user.getAsJsonObject().getAsJsonArray("identities")) {
                JsonObject identity = id.getAsJsonObject();
                int type = identity.get("user_type").getAsInt();
                if (identity.get("class_id").getAsLong() == 2001 && (type == 0 || type == 4))
                    identity.addProperty("class_id", 2002);
            }
        Activity hub = AppHost.next(openModule(home, "家校互动"), 3000);
        tap(hub.findViewById(R.id.home_school_lively));
        Activity classes = AppHost.next(hub, 3000);
        ExpandableListView grades = classes.findViewById(R.id.student_list);
        tapRow(grades, row(grades, "一年级"));
        tapRow(grades, row(grades, "一年级(1)班"));
        Activity ranking = AppHost.next(classes, 3000);

        await(ranking, "张家长");
        // The teacher must be absent while the parent still appears.
        assertNull(find(ranking.getWindow().getDecorView(), "王老师"));
    }

    @Test
    public void teacherAsksTheSchoolToTakeTheirClassFromTheHubsMenu() throws Exception {
        // a class 王老师 made themselves, in no school yet
        JsonObject own = server.store().find("classes", "id", 2001).deepCopy();
        // Copied from class 2001, then given id 2003, creator 10001 and school_id 0.
        own.addProperty("id", 2003);
        own.addProperty("name", "兴趣小组");
        own.addProperty("creator", 10001);
        own.addProperty("school_id", 0);
        server.store().table("classes").add(own);
        Activity home = AppHost.home("13800000001", "teacher123");
        HomeSchoolActivity hub = (HomeSchoolActivity) AppHost.next(openModule(home, "家校互动"), 3000);
        // Opens the hub's menu, and the assertion requires the join-school item to be tapped.
        tapRight(hub);
        assertTrue(tapInDialog(hub.getString(R.string.join_school)));
        Activity search = AppHost.next(hub, 3000);
        EditText key = search.findViewById(R.id.class_enter_school_search_content);
        key.setText("1001");
        // Sends the keyboard's search action to start the search for 1001.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap(await(search, "阳光实验小学"));
        Activity school = AppHost.next(search, 3000);
        tap(school.findViewById(R.id.class_school_search_result_comfirm));
        Activity classes = AppHost.next(school, 3000);
        await(classes, "兴趣小组");
        // no class chosen yet
        tap(classes.findViewById(R.id.class_enter_school_select_class_comfirm));
        // Confirming with no class selected is refused with this toast.
        assertEquals(classes.getString(R.string.select_class_please), ShadowToast.getTextOfLatestToast());
        tap(classes.findViewById(R.id.class_enter_school_select_class_all_panel));
        tap(classes.findViewById(R.id.class_enter_school_select_class_comfirm));
        Activity apply = AppHost.next(classes, 3000);
        ((EditText) apply.findViewById(R.id.class_enter_school_apply_content)).setText("兴趣小组申请加入学校");
        tap(apply.findViewById(R.id.class_enter_school_apply_confirm));

        // Waits for exactly one application, which also rules out a duplicate.
        assertTrue(waitFor(5000, () -> server.store().table("contact_school_applies").size() == 1));
        JsonObject asked = server.store().table("contact_school_applies").get(0).getAsJsonObject();
        assertEquals(2003, asked.get("class_id").getAsLong());
        assertEquals(1001, asked.get("school_id").getAsLong());
        assertEquals("兴趣小组申请加入学校", asked.get("reason").getAsString());
    }

    @Test
    public void teacherApprovesAPendingLeave() throws Exception {
        LeaveStudentActicity list = leaveModule("13800000001", "teacher123");

        tap(await(list, "发烧去医院复查"));
        Activity detail = AppHost.next(list, 3000);
        assertTrue(String.valueOf(detail), detail instanceof LeaveExamainActivity);
        await(detail, "发烧去医院复查");
        tap(detail.findViewById(R.id.examain_yes));
        // Approving must change the stored status from 0 to 1; the detail screen then closes.
        assertTrue(waitFor(8000, () -> leave("发烧去医院复查").get("status").getAsInt() == 1));
        awaitFinish(detail);
    }

    @Test
    public void parentRevokesTheirPendingLeaveFromTheList() throws Exception {
        LeaveStudentActicity list = leaveModule("13900000001", "parent123");
        TextView row = await(list, "发烧去医院复查");

        ((View) row.getParent()).performLongClick();
        confirm();
        assertTrue(waitFor(8000, () -> "已撤销".equals(ShadowToast.getTextOfLatestToast())));
        // Revoking removes the row from the server and from the list.
        assertNull(leave("发烧去医院复查"));
        assertNull(find(list.getWindow().getDecorView(), "发烧去医院复查"));
    }

    @Test
    public void parentKeepsTheLeaveTheTeacherApprovedMeanwhileWhenRevokingIt() throws Exception {
        LeaveStudentActicity list = leaveModule("13900000001", "parent123");
        TextView row = await(list, "发烧去医院复查");
        // The status is changed after the list has loaded, so the screen still shows the leave as
        // pending while the server has it approved.
        leave("发烧去医院复查").addProperty("status", 1);

        ((View) row.getParent()).performLongClick();
        confirm();
        // The server refuses with this toast, and both the stored row and the on-screen row must
        // remain.
        assertTrue(waitFor(8000, () -> "已审批的请假不能撤销".equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(leave("发烧去医院复查"));
        assertNotNull(find(list.getWindow().getDecorView(), "发烧去医院复查"));
    }
}
