/*
 * Drives the tutor screens under Robolectric against a stub server. It covers finding the seeded
 * tutor from the live module's one-to-one tab, following and booking, moving or dropping a booked
 * lesson, the tutor handling those requests after logging in, and the multi-step application to
 * become a tutor. Navigation goes through shared screen helpers and AppHost.next. The store is
 * read to check what the app sent and edited to set state the app then reads, such as a paid order
 * or an added request. teacherPage feeds book, which feeds bookedLesson; request and coachNotice
 * serve the tutor's side, step and confirmWheel the application form.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.YorkActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.plugin.plugin_chat.ui.OnLineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.ApplyDropOutClassActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.ChangeAndExitCouseActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseModifyDateActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.AttentionTeacherActivity;
import garneRio.EduYunClient.receiver.MsgNotifyClickReceiver;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.setting.SettingJobsTest;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.awaitFinish;
import static host.Screens.confirm;
import static host.Screens.find;
import static host.Screens.waitFor;
import static host.Screens.pass;
import static host.Screens.pause;
import static host.Screens.tap;
import static host.Screens.tapRight;
import static host.Screens.tapInDialog;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.coachHub;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.liveModule;
import static host.Screens.row;
import static host.Screens.tapRow;
import static host.Screens.tapView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tutors: a tutor's page from the live module's one-to-one tab (profile, offer, following) and applying to be one. */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {
    /**
     * Stub backend for the running test; the tests read and edit its live_orders, live_follows and
     * live_applies tables.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Started before each test and stopped after it in stopServer.
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** From home, the live module's one-to-one tab, then the seeded tutor's row. */
    private static TeacherDetailAcitivty teacherPage(Activity home) throws Exception {
        Activity list = liveModule(home);
        // radio_one switches the live module to its one-to-one tab.
        tapView(list, R.id.radio_one);
        // A one-element array lets the polling lambda hand the found list out, since a lambda can
        // only capture effectively final locals.
        ListView[] tutors = {null};
        // The tab's fragment and its view come up asynchronously, so this polls for 3000 ms: the
        // activity's first fragment, its child tagged OneToOneFragment, then that fragment's
        // lv_course list; any missing link yields null and the poll goes on.
        assertTrue(waitFor(3000, () -> {
            android.support.v4.app.Fragment oto = ((android.support.v4.app.FragmentActivity) list)
                    .getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("OneToOneFragment");
            return (tutors[0] = oto == null || oto.getView() == null ? null : oto.getView().findViewById(R.id.lv_course)) != null;
        }));
        int position = row(tutors[0], "王老师");
        assertTrue("the tutor is not listed", position >= 0);
        tapRow(tutors[0], position);
        Activity page = AppHost.next(list, 3000);
        assertTrue(String.valueOf(page), page instanceof TeacherDetailAcitivty);
        await(page, "王老师");
        return (TeacherDetailAcitivty) page;
    }

    @Test
    public void theTutorsPageShowsTheProfileAndTheOneToOneOffer() throws Exception {
        TeacherDetailAcitivty page = teacherPage(AppHost.home("13700000001", "student123"));

        // teaching_age formatted with 8 and the 80.00 price come from the seeded tutor; the
        // book-now button must be visible.
        await(page, page.getString(R.string.teaching_age, 8));
        await(page, "80.00");
        assertTrue(page.findViewById(R.id.btn_york_now).isShown());
    }

    @Test
    public void aFollowedTutorShowsInFollowedTeachers() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        TeacherDetailAcitivty page = teacherPage(home);

        tapView(page, R.id.rl_focus);
        // The follow is stored asynchronously: polls for a live_follows row linking uid 30001 to
        // teacher 1.
        assertTrue(waitFor(5000, () -> {
            for (JsonElement f : server.store().table("live_follows"))
                if (f.getAsJsonObject().get("uid").getAsLong() == 30001 && f.getAsJsonObject().get("teacher_id").getAsLong() == 1)
                    return true;
            return false;
        }));

        Activity hub = coachHub(home);
        tapView(hub, R.id.rl_attention_teacher);
        Activity followedList = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(followedList), followedList instanceof AttentionTeacherActivity);
        await(followedList, "王老师");

        // and unfollowed from there
        tapView(followedList, R.id.attent_cancel);
        // Expects the table empty afterwards, so the follow made above must be its only row.
        assertTrue(waitFor(5000, () -> server.store().table("live_follows").size() == 0));
    }

    @Test
    public void bookingATutorsLessonPlacesAnOrderAndOpensPayment() throws Exception {
        Activity pay = book(AppHost.home("13700000001", "student123"));
        await(pay, "80.00");
        JsonObject booked = null;
        // Keeps the last order of uid 30001, the lesson just booked.
        for (JsonElement o : server.store().table("live_orders"))
            if (o.getAsJsonObject().get("uid").getAsLong() == 30001)
                booked = o.getAsJsonObject();
        // The booked tutor lesson is order_type 2, still at order_status 0 before any payment,
        // with one time slot id in to1_time_ids.
        assertEquals(2, booked.get("order_type").getAsInt());
        assertEquals(0, booked.get("order_status").getAsInt());
        assertEquals(1, booked.getAsJsonArray("to1_time_ids").size());
    }

    /** Picks tomorrow on the booking screen's calendar (a lesson of today may have begun already). */
    private static void tomorrow(Activity york) {
        ((MyCalendarView) york.findViewById(R.id.york_calendar)).selectDate(new Date(System.currentTimeMillis() + 86400000L));
    }

    /** From home, books the tutor's first free lesson time; returns the payment screen it opens. */
    private static Activity book(Activity home) throws Exception {
        TeacherDetailAcitivty tutor = teacherPage(home);
        tapView(tutor, R.id.btn_york_now);
        Activity york = AppHost.next(tutor, 3000);
        assertTrue(String.valueOf(york), york instanceof YorkActivity);
        // Tomorrow is picked so every slot shown is still ahead; the helper adds 86400000 ms,
        // which is 24 hours.
        tomorrow(york);
        RecyclerView slots = york.findViewById(R.id.course_recycleview);
        // Slots load asynchronously: waits up to 5000 ms for at least one, then picks the first.
        assertTrue("no free lesson times show", waitFor(5000, () -> slots.getChildCount() > 0));
        slots.getChildAt(0).performClick();
        tapView(york, R.id.york_pay_button);
        Activity pay = AppHost.next(york, 3000);
        assertTrue(String.valueOf(pay), pay instanceof PayActivity);
        return pay;
    }

    /**
     * From home, books the tutor's first free lesson time; the payment, which no service here can take, is marked
     * made. Returns the booked lesson's page, opened from my courses, and the order.
     */
    private JsonObject bookedLesson(Activity home, Activity[] page) throws Exception {
        book(home);
        // The order just placed is read as the first row of live_orders, so the table must hold no
        // order before it.
        JsonObject booked = server.store().table("live_orders").get(0).getAsJsonObject();
        // order_status 1 marks the order paid, after which my courses lists the booked lesson.
        booked.addProperty("order_status", 1);

        // my courses list the booked lesson
        Activity hub = coachHub(home);
        tapView(hub, R.id.rl_my_course);
        Activity mine = AppHost.next(hub, 3000);
        ListView courses = mine.findViewById(R.id.Live_MyCourse_MainAct_List);
        int position = row(courses, "小学数学一对一");
        assertTrue(position >= 0);
        tapRow(courses, position);
        Activity lesson = AppHost.next(mine, 3000);
        assertTrue(String.valueOf(lesson), lesson instanceof CourseDetailsActivity);
        await(lesson, "王老师");
        assertFalse(lesson.isFinishing());
        // The lesson screen goes back through page[0] because the return value carries the order.
        page[0] = lesson;
        return booked;
    }

    @Test
    public void aBookedLessonIsMovedToAnotherFreeTimeOnRequest() throws Exception {
        Activity[] page = new Activity[1];
        JsonObject booked = bookedLesson(AppHost.home("13700000001", "student123"), page);
        tapView(page[0], R.id.MyCourseDetailAct_ChangeCourse);
        Activity change = AppHost.next(page[0], 3000);
        assertTrue(String.valueOf(change), change instanceof ChangeAndExitCouseActivity);
        tapView(change, R.id.ChangeClassAct_ChangeStatu_ChangeCourseBtn);
        Activity modify = AppHost.next(change, 3000);
        assertTrue(String.valueOf(modify), modify instanceof CourseModifyDateActivity);

        // the day's times: the booked one first, then another free one is picked
        RecyclerView slots = modify.findViewById(R.id.course_recycleview);
        // Waits for at least two slots: index 0 is the booked time and index 1 is the other free
        // one that gets picked.
        assertTrue(waitFor(5000, () -> slots.getChildCount() > 1));
        tap(slots.getChildAt(1));
        tapView(modify, R.id.modify_button);
        // The modify button opens a reason dialog; confirming it empty shows a toast and leaves
        // the request unsent.
        android.app.Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(modify.getString(R.string.tips_input_modify_course_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.dialog_edit)).setText("那天要考试");
        reason.findViewById(R.id.dialog_confirm).performClick();
        awaitFinish(modify);

        // The request is the first live_applies row: apply_type 1, the booked slot as time_id, a
        // different new_time_id, and the typed reason.
        JsonObject asked = server.store().table("live_applies").get(0).getAsJsonObject();
        assertEquals(1, asked.get("apply_type").getAsInt());
        assertEquals(booked.getAsJsonArray("to1_time_ids").get(0).getAsLong(), asked.get("time_id").getAsLong());
        assertTrue(asked.get("new_time_id").getAsLong() != asked.get("time_id").getAsLong());
        assertEquals("那天要考试", asked.get("reason").getAsString());
    }

    @Test
    public void aBookedLessonIsDroppedAndTheTutorAgreesToGiveItsPriceBack() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        Activity[] page = new Activity[1];
        JsonObject booked = bookedLesson(home, page);
        Activity lesson = page[0];
        tapView(lesson, R.id.MyCourseDetailAct_ChangeCourse);
        Activity change = AppHost.next(lesson, 3000);
        assertTrue(String.valueOf(change), change instanceof ChangeAndExitCouseActivity);
        tapView(change, R.id.ChangeClassAct_ChangeStatu_dropCourseBtn);
        Activity drop = AppHost.next(change, 3000);
        assertTrue(String.valueOf(drop), drop instanceof ApplyDropOutClassActivity);
        ((EditText) drop.findViewById(R.id.MyCourse_DropOneToOne_Reason)).setText("临时有事");
        tapView(drop, R.id.MyCourse_DropOneToOne_CompleteBtn);
        confirm();
        awaitFinish(drop);

        // the student also asked to move a lesson
        server.store().table("live_applies").add(JsonParser.parseString("{apply_id: 9, apply_type: 1, teacher_id: 1, from: 30001,"
                + " name: '张小明', course_name: '小学数学一对一', reason: '想换到周末', audit_status: 0, old_begin: '2026-12-20 09:00:00',"
                + " old_end: '2026-12-20 09:45:00', new_begin: '2026-12-26 09:00:00', new_end: '2026-12-26 09:45:00'}").getAsJsonObject());

        // the student logs out (the gear of the "Me" tab); the tutor logs in and opens the requests from the push's
        // notice, refuses the move and agrees to the drop; each handled request names what was done
        Activity settings = SettingJobsTest.settings(home);
        tapView(settings, R.id.setting_exit_button);
        // tapInDialog presses the dialog's exit-login button and reports whether it was found.
        assertTrue(tapInDialog(settings.getString(R.string.exit_login)));
        Activity tutorHome = AppHost.logIn(AppHost.next(settings, 3000), "13800000001", "teacher123");
        // the push comes once home has read the tutor's own page
        assertTrue(waitFor(5000, () -> FrameSharePreferenceUtil.getIntTosp(tutorHome, "teacher", "teacher_id") == 1));
        Activity requests = coachNotice(tutorHome);
        ListView list = requests.findViewById(R.id.coach_list);
        // Each request's buttons are found in its own row, which is located by its reason text.
        TextView refuse = request(list, "想换到周末").findViewById(R.id.btn_refuse);
        tap(refuse);
        assertTrue(waitFor(5000, () -> refuse.getText().toString().equals("已拒绝")));
        android.view.View asked = request(list, "临时有事");
        // The drop request shows the lesson's 80.00 price.
        assertTrue(find(asked, "80.00") != null);
        tap(asked.findViewById(R.id.btn_agree));
        confirm();
        // Agreeing updates the booked order: polled until it has refund, which must be 80, the
        // full price, and its time slot list must be empty.
        assertTrue(waitFor(5000, () -> booked.has("refund")));
        assertEquals(80, booked.get("refund").getAsInt());
        assertEquals(0, booked.getAsJsonArray("to1_time_ids").size());
        TextView agree = asked.findViewById(R.id.btn_agree);
        assertTrue(waitFor(5000, () -> agree.getText().toString().equals("已同意")));
        // and still do when their rows are drawn again, before any reload
        ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        assertTrue(waitFor(2000, () -> !list.isLayoutRequested()));
        assertEquals("已拒绝", ((TextView) request(list, "想换到周末").findViewById(R.id.btn_refuse)).getText().toString());
        assertEquals("已同意", ((TextView) request(list, "临时有事").findViewById(R.id.btn_agree)).getText().toString());
        // so they read when the requests open again
        ListView again = coachNotice(tutorHome).findViewById(R.id.coach_list);
        assertTrue(row(again, "已同意") >= 0);
        assertTrue(row(again, "已拒绝") >= 0);
    }

    /** Scrolls the requests to the one that shows {@code text}; returns its row. */
    private static android.view.View request(ListView list, String text) throws InterruptedException {
        int position = row(list, text);
        assertTrue(text + " is not among the requests", position >= 0);
        // setSelection scrolls the row into view; the wait covers the layout pass that makes it
        // visible.
        list.setSelection(position);
        assertTrue(waitFor(2000, () -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition()));
        // A ListView's children are only its visible rows, so the child index is the position
        // minus the first visible one: position 7 with row 5 shown first gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the notice of a tutor request's push, as it shows on {@code home}; returns the requests it opens. */
    private static Activity coachNotice(Activity home) throws Exception {
        // The broadcast carries the coach-notice action and is limited to the app's package, so
        // only the app's own receivers get it.
        Intent notice = new Intent(MsgNotifyClickReceiver.NOTIFY_COACH_INTENT_FLAGS).setPackage(home.getPackageName());
        home.sendBroadcast(notice);
        Activity requests = AppHost.next(home, 3000);
        assertTrue(String.valueOf(requests), requests instanceof OnLineCoachActivity);
        return requests;
    }

    private static android.view.View step(PersonalAuthInfoActivity form, String tag) {
        // Finds the form's step fragment by tag and returns its view; a tag with no fragment
        // throws a NullPointerException.
        return form.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the confirm button of the wheel picker that shows last, at the position it opened on. */
    private static void confirmWheel() throws InterruptedException {
        // pass(1000) lets the picker dialog appear before its confirm button is pressed, and
        // pass(300) lets the chosen value reach the form.
        pass(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_button).performClick();
        pass(300);
    }

    @Test
    public void theTutorApplicationMovesOnOnlyWhenEachStepIsFilledIn() throws Exception {
        Activity hub = coachHub(AppHost.home("13700000002", "student123"));
        tapView(hub, R.id.btn_be_teacher);
        Activity next = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(next), next instanceof PersonalAuthInfoActivity);
        PersonalAuthInfoActivity form = (PersonalAuthInfoActivity) next;
        pass(500);

        android.view.View one = step(form, "FragmentStepOne");
        ((EditText) one.findViewById(R.id.et_real_name)).setText("赵同学");
        ((EditText) one.findViewById(R.id.et_card_num)).setText("110101200001010022");
        // Step one has a name and an ID number but no photo, so next is refused with a toast and
        // step one stays shown.
        tapRight(form);
        assertEquals(form.getString(R.string.tips_select_id_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(one.isShown());

        // The ID photo is picked from the album; the picker (another app) hands back a picture file.
        tapView(form, R.id.iv_add);
        pass(300);
        assertTrue(tapInDialog(form.getString(R.string.select_from_the_album)));
        // The album choice starts an ACTION_PICK for a result, answered below as the picker app
        // would answer it.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(form.getCacheDir(), "id_card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8×8 ARGB bitmap written as a JPEG at quality 90 into the cache directory is the
            // picked photo.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload can take a while: waits up to 15000 ms for the delete icon to show beside the
        // photo.
        assertTrue(waitFor(15000, () -> one.findViewById(R.id.iv_delete).isShown()));
        // The photo is in the object store under the name the form keeps.
        String name = Common.authEntity.card_pic.substring(Common.authEntity.card_pic.lastIndexOf('/') + 1);
        // Fetched from the stub server, whose port is in the server.port system property; a 200
        // response shows the photo is stored.
        HttpURLConnection stored = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("server.port")
                + "/eduyun/live/" + name).openConnection();
        assertEquals(name, 200, stored.getResponseCode());

        tapRight(form);
        pass(300);
        android.view.View two = step(form, "FragmentStepTwo");
        assertTrue(two.isShown());
        // Only one step shows at a time.
        assertTrue(!one.isShown());
        tapRight(form);
        // Next on step two with no grade picked is refused with this toast.
        assertEquals(form.getString(R.string.tips_please_select_grade), ShadowToast.getTextOfLatestToast());

        tap(two.findViewById(R.id.teach_grade));
        confirmWheel();
        tap(two.findViewById(R.id.et_teach_subject));
        confirmWheel();
        // Each wheel was confirmed at the position it opened on, which gives 一年级 and 语文.
        assertEquals("一年级", ((TextView) two.findViewById(R.id.teach_grade)).getText().toString());
        assertEquals("语文", ((TextView) two.findViewById(R.id.et_teach_subject)).getText().toString());
        tapRight(form);
        pass(300);
        assertTrue(step(form, "FragmentStepThree").isShown());
        assertTrue(!two.isShown());
    }

    @Test
    public void aStepTappedDirectlyIsTheOneNextChecksAndBackGoesToTheStepBefore() throws Exception {
        Activity hub = coachHub(AppHost.home("13700000002", "student123"));
        tapView(hub, R.id.btn_be_teacher);
        Activity next = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(next), next instanceof PersonalAuthInfoActivity);
        PersonalAuthInfoActivity form = (PersonalAuthInfoActivity) next;
        pass(500);

        // the applicant taps the third step's button; next checks that step's fields
        tapView(form, R.id.step_three);
        pass(300);
        assertTrue(step(form, "FragmentStepThree").isShown());
        tapRight(form);
        assertEquals(form.getString(R.string.auth_education_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(step(form, "FragmentStepThree").isShown());

        // back goes to the step before it, and the form stays open
        form.onBackPressed();
        pass(300);
        assertFalse(form.isFinishing());
        assertTrue(step(form, "FragmentStepTwo").isShown());
    }

    @Test
    public void afterTurningTheScreenTheLastStepsFinishStillFollowsTheAgreementBox() throws Exception {
        Activity hub = coachHub(AppHost.home("13700000002", "student123"));
        tapView(hub, R.id.btn_be_teacher);
        Activity next = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(next), next instanceof PersonalAuthInfoActivity);
        PersonalAuthInfoActivity form = (PersonalAuthInfoActivity) next;
        pass(500);
        tapView(form, R.id.step_five);
        pass(300);
        // Next on the last step stays disabled until the agreement box is ticked.
        assertFalse(form.isRightEnabled());

        // the screen is turned: the form is made again with its steps
        form.recreate();
        pass(500);
        // The rebuilt form is a new instance, taken as the host's top activity.
        PersonalAuthInfoActivity again = (PersonalAuthInfoActivity) HostImpl.getHostInterface(form).getTopActivity();
        assertTrue(again != form && step(again, "FragmentStepFive").isShown());
        assertFalse(again.isRightEnabled());
        // Ticking the box on the new instance must still enable next.
        tap(step(again, "FragmentStepFive").findViewById(R.id.cb_protocol));
        assertTrue(again.isRightEnabled());
    }
}
