/*
 * Robolectric tests of the lesson-change module, run against a StubServer started fresh for each
 * test. A teacher opens the module's list from home, and the list's right button opens a screen of
 * kinds whose chosen view opens the application form. Each row of the form opens a picker
 * activity, and picked hands the picker's result back to the form. Submissions are checked in the
 * store's lesson_changes table and on the list. The test helper applied seeds rows straight into
 * that table, and one test changes account through the settings screen to approve an application.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.SubjectAndClassRoomListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.TipsaySwitchingClassActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.setting.SettingJobsTest;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.awaitFinish;
import static host.Screens.find;
import static host.Screens.openModule;
import static host.Screens.pass;
import static host.Screens.tap;
import static host.Screens.tapRight;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Lesson changes from the substitute-teaching module (代课管理 in 全部): substitutes, moves and swaps, and their list. */
@RunWith(RobolectricTestRunner.class)
public class SwitchClassJobsTest {
    /**
     * Tests both read lesson_changes and add rows to it directly through server.store().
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

    /** Lets {@code picker} finish and hands its result back to {@code form}. */
    private static void picked(Activity form, Activity picker) throws InterruptedException {
        // awaitFinish waits for the picker to close. Its result code and intent are then read from
        // its shadow and delivered to the form under the picker's own intent, and the 300 ms pause
        // gives the form time to handle them.
        awaitFinish(picker);
        ShadowActivity shadow = Shadows.shadowOf(picker);
        Shadows.shadowOf(form).receiveResult(picker.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        pass(300);
    }

    /** Teacher 10001 opens the lesson-change module from home: the list of their applications. */
    private static SwitchClassHomeActivity teachersList() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        // The cast fails if the module opens anything other than the list screen.
        return (SwitchClassHomeActivity) AppHost.next(openModule(home, "代课管理"), 3000);
    }

    /** From the list, the right button's kind {@code kind} opens its application form. */
    private static Activity form(SwitchClassHomeActivity list, int kind) throws Exception {
        tapRight(list);
        Activity kinds = AppHost.next(list, 3000);
        // kind is the id of a view on the kinds screen, e.g. R.id.layout_teacher_change_class for
        // a substitute.
        tap(kinds.findViewById(kind));
        Activity form = AppHost.next(kinds, 3000);
        // The pause gives the new form time to load before its rows are tapped.
        pass(1000);
        return form;
    }

    @Test
    public void teacherAppliesForASubstituteAndAnotherTeacherApprovesIt() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        SwitchClassHomeActivity list = (SwitchClassHomeActivity) AppHost.next(openModule(home, "代课管理"), 3000);
        TipsaySwitchingClassActivity form = (TipsaySwitchingClassActivity) form(list, R.id.layout_teacher_change_class);

        tap(form.findViewById(R.id.layout_startdata));
        Activity date = AppHost.next(form, 3000);
        View wheel = date.findViewById(R.id.loopView);
        // This is the same down-and-up at (10, 10) on the wheel that firstDate sends, followed by
        // the confirm button.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        tap(date.findViewById(R.id.btn_confirm));
        picked(form, date);
        tap(form.findViewById(R.id.layout_former_classroom));
        Activity former = AppHost.next(form, 3000);
        tap(await(former, "王老师"));
        picked(form, former);
        tap(form.findViewById(R.id.layout_former_course));
        SubjectAndClassRoomListActivity lessons = (SubjectAndClassRoomListActivity) AppHost.next(form, 3000);
        tap(await(lessons, "音乐"));
        pass(300);
        // Tapping the lesson opens a dialog of rooms, and the room is looked for in that latest
        // dialog's window.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "多功能教室"));
        tapRight(lessons);
        picked(form, lessons);
        tap(form.findViewById(R.id.layout_tipsay_teacher));
        Activity substitute = AppHost.next(form, 3000);
        tap(await(substitute, "李老师"));
        picked(form, substitute);
        ((EditText) form.findViewById(R.id.tv_tipsay_remark)).setText("外出培训");
        tapRight(form);
        awaitFinish(form);

        // The toast text is part of the message, so a failed submission shows why it was refused.
        assertEquals("toast " + ShadowToast.getTextOfLatestToast(), 1, server.store().table("lesson_changes").size());
        await(list, "王老师");

        // 李老师 logs in on this phone and approves the application from their pending list
        Activity settings = SettingJobsTest.settings(home);
        // Logging out goes through the settings exit button and then the exit entry of the
        // confirmation dialog.
        tap(settings.findViewById(R.id.setting_exit_button));
        pass(300);
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.exit_login)));
        // The screen that follows the logout is the login screen, where the second teacher signs
        // in.
        Activity reviewerHome = AppHost.logIn(AppHost.next(settings, 3000), "13800000002", "teacher123");
        Activity pending = AppHost.next(openModule(reviewerHome, "代课管理"), 3000);
        View row = await(pending, "王老师");
        // The climb goes up to the list row whose parent is the AdapterView, and performItemClick
        // then opens it with its real position, as a tap on the list would.
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        AdapterView<?> rows = (AdapterView<?>) row.getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        Activity detail = AppHost.next(pending, 3000);
        await(detail, "外出培训");
        ((EditText) detail.findViewById(R.id.eidt_switchingclass_examine)).setText("同意");
        tap(detail.findViewById(R.id.switchclass_detail_agree));
        // The status is read again on each check from the object fetched here, so the wait
        // succeeds only when the store updates that same object.
        JsonObject change = server.store().table("lesson_changes").get(0).getAsJsonObject();
        assertTrue("toast " + ShadowToast.getTextOfLatestToast(), waitFor(8000, () -> change.get("status").getAsInt() == 1));
        // The approver's uid is stored as audit_uid, which is 10002 for the second teacher.
        assertEquals(10002, change.get("audit_uid").getAsLong());
    }

    /** A lesson picked, then another week looked at from the title's week list: the pick is still what completing hands back. */
    @Test
    public void aLessonPickedBeforeLookingAtAnotherWeekIsStillApplied() throws Exception {
        SwitchClassHomeActivity list = teachersList();
        TipsaySwitchingClassActivity form = (TipsaySwitchingClassActivity) form(list, R.id.layout_teacher_change_class);
        firstDate(form);
        tap(form.findViewById(R.id.layout_former_classroom));
        Activity former = AppHost.next(form, 3000);
        tap(await(former, "王老师"));
        picked(form, former);
        tap(form.findViewById(R.id.layout_former_course));
        SubjectAndClassRoomListActivity lessons = (SubjectAndClassRoomListActivity) AppHost.next(form, 3000);
        tap(await(lessons, "音乐"));
        pass(300);
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "多功能教室"));
        pass(300);

        // The 本周 label in the title opens the popup list of weeks.
        tap(await(lessons, "本周"));
        pass(300);
        // The popup comes from the application's shadow, because a PopupWindow is not an activity
        // or a dialog.
        PopupWindow weeks = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(String.valueOf(weeks), weeks != null && weeks.isShowing());
        // the week's row: its name and the area under it that takes the tap
        tap(((View) find(weeks.getContentView(), "第2周").getParent()).findViewById(R.id.child_liner_layout));
        await(lessons, "第2周");
        pass(1000);
        // the screen is drawn, as the phone does on its next frame
        View screen = lessons.getWindow().getDecorView();
        // The whole decor view is drawn onto a bitmap of its own size before completing, so
        // anything done while drawing has run.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        tapRight(lessons);
        picked(form, lessons);
        tap(form.findViewById(R.id.layout_tipsay_teacher));
        Activity substitute = AppHost.next(form, 3000);
        tap(await(substitute, "李老师"));
        picked(form, substitute);
        ((EditText) form.findViewById(R.id.tv_tipsay_remark)).setText("外出培训");
        tapRight(form);
        awaitFinish(form);

        assertEquals("toast " + ShadowToast.getTextOfLatestToast(), 1, server.store().table("lesson_changes").size());
        // original holds one lesson, the one picked before the other week was shown.
        assertEquals(1, server.store().table("lesson_changes").get(0).getAsJsonObject().getAsJsonArray("original").size());
    }

    /** A lesson change of 王老师's (status 0 pending, 1 agreed): their 语文 of a Monday, class hour 1, to 李老师. */
    private void applied(long id, int status) {
        // The original slot: class hour 1 of class 2001, subject 1, taught by 10001.
        JsonObject lesson = new JsonObject();
        lesson.addProperty("date", "2026-12-21");
        lesson.addProperty("class_hour", 1);
        lesson.addProperty("class_id", 2001);
        lesson.addProperty("study_id", 1);
        lesson.addProperty("teacher_uid", 10001);
        JsonArray original = new JsonArray();
        original.add(lesson);
        JsonObject change = new JsonObject();
        change.addProperty("request_id", id);
        // request_type 1 is the kind the list shows as 代课 with the substitute's name.
        change.addProperty("request_type", 1);
        change.addProperty("uid_apply", 10001);
        change.addProperty("class_id", 2001);
        change.addProperty("now_teacher_uid", 10002);
        change.addProperty("apply_reason", "外出培训");
        change.addProperty("apply_time", "2026-12-16T09:00:00");
        change.addProperty("status", status);
        change.add("original", original);
        change.add("now", new JsonArray());
        // The row is added to the store before the list opens, so the list's first load includes
        // it.
        server.store().table("lesson_changes").add(change);
    }

    @Test
    public void teacherDeletesAPendingApplicationButNotAnAgreedOne() throws Exception {
        // Id 1 is pending (status 0) and id 2 is agreed (status 1).
        applied(1, 0);
        applied(2, 1);
        SwitchClassHomeActivity list = teachersList();
        View pending = list.findViewById(R.id.fl_container);
        await(list, "代课：李老师");
        // On the pending tab only id 1 is listed, so the first delete button in the container
        // belongs to it.
        tap(pending, list.getString(R.string.str_delete));
        host.Screens.confirm();
        // Deleting the pending row leaves only the agreed row in the store.
        assertTrue(host.Screens.waitFor(5000, () -> server.store().table("lesson_changes").size() == 1));
        assertTrue(host.Screens.waitFor(5000, () -> !host.Screens.shows(list, "代课：李老师")));

        // the agreed one is on the processed tab; the server keeps it
        tap(list.findViewById(R.id.rb_checked));
        await(list, "已同意");
        tap(pending, list.getString(R.string.str_delete));
        host.Screens.confirm();
        // The server refuses to delete a reviewed application, and its message reaches the toast.
        assertTrue(host.Screens.waitFor(5000, () -> "已审核的申请不能删除".equals(ShadowToast.getTextOfLatestToast())));
        // The agreed row is still in the store.
        assertEquals(1, server.store().table("lesson_changes").size());
        assertTrue(host.Screens.shows(list, "已同意"));
    }

    /** Picks the first date the wheel of {@code form}'s date row offers. */
    private static void firstDate(Activity form) throws Exception {
        tap(form.findViewById(R.id.layout_startdata));
        Activity date = AppHost.next(form, 3000);
        View wheel = date.findViewById(R.id.loopView);
        // Touch times of 0 are only event stamps, and the point (10, 10) is near the wheel's
        // top-left corner.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        tap(date.findViewById(R.id.btn_confirm));
        picked(form, date);
    }

    /** Taps the first lesson showing {@code subject} in the timetable {@code row} of {@code form} opens, and takes it. */
    private static SubjectAndClassRoomListActivity lesson(Activity form, int row, String subject) throws Exception {
        tap(form.findViewById(row));
        SubjectAndClassRoomListActivity lessons = (SubjectAndClassRoomListActivity) AppHost.next(form, 3000);
        // If no timetable opens, for example because the form lacks a classroom, the message shows
        // the latest toast and the form's text.
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + host.Screens.texts(form), lessons != null);
        cell(lessons, subject);
        return lessons;
    }

    /** Taps the first lesson showing {@code subject}, and its class's room where the timetable asks for one. */
    private static void cell(Activity lessons, String subject) throws Exception {
        tap(await(lessons, subject));
        pass(300);
        // Only some timetables ask for a room, so the room is tapped only when a dialog is
        // showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "一(1)班教室"));
    }

    @Test
    public void teacherMovesALessonToAnotherSlot() throws Exception {
        SwitchClassHomeActivity list = teachersList();
        // The form is cast only to BaseTitleActivity, because its right button is all the test
        // needs.
        BaseTitleActivity form = (BaseTitleActivity) form(list, R.id.layout_nomal_change_class);

        firstDate(form);
        tap(form.findViewById(R.id.layout_former_classroom));
        Activity classes = AppHost.next(form, 3000);
        tap(await(classes, "一年级(1)班"));
        picked(form, classes);
        SubjectAndClassRoomListActivity from = lesson(form, R.id.layout_former_course, "语文");
        tapRight(from);
        picked(form, from);

        // the lesson can't move onto itself: the clashing pick is not taken, and the form still asks for a slot
        SubjectAndClassRoomListActivity clash = lesson(form, R.id.layout_switchingclass_date, "语文");
        // Picking the lesson already chosen as the source raises the conflict toast.
        assertEquals(form.getString(R.string.tips_select_course_conflict), ShadowToast.getTextOfLatestToast());
        tapRight(clash);
        picked(form, clash);
        tapRight(form);
        // Submitting with no target slot is refused with the prompt to choose a lesson.
        assertEquals(form.getString(R.string.tips_select_change_course), ShadowToast.getTextOfLatestToast());
        SubjectAndClassRoomListActivity to = lesson(form, R.id.layout_switchingclass_date, "数学");
        tapRight(to);
        picked(form, to);
        tapRight(form);
        awaitFinish(form);

        assertEquals("toast " + ShadowToast.getTextOfLatestToast(), 1, server.store().table("lesson_changes").size());
        // A move is stored as request_type 2.
        assertEquals(2, server.store().table("lesson_changes").get(0).getAsJsonObject().get("request_type").getAsInt());
        // The list marks a move with an arrow.
        await(list, "→");
    }

    @Test
    public void teacherSwapsTwoLessonsOfAClassroom() throws Exception {
        SwitchClassHomeActivity list = teachersList();
        BaseTitleActivity form = (BaseTitleActivity) form(list, R.id.layout_moving_change_class);

        // the lessons come from a classroom's timetable, so one must be chosen first
        tap(form.findViewById(R.id.layout_former_course));
        // Tapping the lesson row before a classroom is chosen only raises a prompt and opens
        // nothing.
        assertEquals(form.getString(R.string.tips_select_old_classroom), ShadowToast.getTextOfLatestToast());
        firstDate(form);
        tap(form.findViewById(R.id.layout_former_classroom));
        Activity rooms = AppHost.next(form, 3000);
        tap(await(rooms, "一(1)班教室"));
        picked(form, rooms);
        SubjectAndClassRoomListActivity from = lesson(form, R.id.layout_former_course, "语文");
        tapRight(from);
        picked(form, from);
        SubjectAndClassRoomListActivity to = lesson(form, R.id.layout_switchingclass_date, "数学");
        tapRight(to);
        picked(form, to);
        tapRight(form);
        awaitFinish(form);

        assertEquals("toast " + ShadowToast.getTextOfLatestToast(), 1, server.store().table("lesson_changes").size());
        // A swap is stored as request_type 3.
        assertEquals(3, server.store().table("lesson_changes").get(0).getAsJsonObject().get("request_type").getAsInt());
        // The list marks a swap with a two-way arrow.
        await(list, "⇄");
    }

    @Test
    public void teacherConfirmsTheStartDateTheWheelOpensOn() throws Exception {
        Activity form = form(teachersList(), R.id.layout_teacher_change_class);
        tap(form.findViewById(R.id.layout_startdata));
        Activity date = AppHost.next(form, 3000);
        // Confirming without touching the wheel keeps the date it opened on.
        tap(date.findViewById(R.id.btn_confirm));
        picked(form, date);
        // The chosen date's text includes its weekday, which contains 周, and the text is also the
        // failure message.
        assertTrue(host.Screens.text(form, R.id.tv_startdata), host.Screens.text(form, R.id.tv_startdata).contains("周"));
    }

    @Test
    public void teacherSearchFindingNobodyDropsTheEarlierResults() throws Exception {
        Activity form = form(teachersList(), R.id.layout_teacher_change_class);
        tap(form.findViewById(R.id.layout_former_classroom));
        BaseTitleActivity teachers = (BaseTitleActivity) AppHost.next(form, 3000);
        // The teacher list's right button opens the search screen.
        tapRight(teachers);
        Activity search = AppHost.next(teachers, 3000);
        EditText box = search.findViewById(R.id.search);
        box.setText("李");
        // The search runs through the editor action, as the keyboard's search key would send it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(search, "李老师");
        box.setText("无此人");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows the no_info view.
        assertTrue(waitFor(5000, () -> search.findViewById(R.id.no_info).isShown()));
        // After a short pause, the earlier match 李老师 must no longer be on the screen.
        pass(300);
        assertTrue(host.Screens.texts(search), !host.Screens.shows(search, "李老师"));
    }
}
