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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.YorkActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.AttentionTeacherActivity;
import garneRio.EduYunClient.support.util.Common;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.await;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.pass;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.tap;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.tapRight;
import static garneRio.EduYunClient.plugin.Screens.tapInDialog;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.coachHub;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.liveModule;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.row;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.tapRow;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.tapView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tutors: a tutor's page from the live module's one-to-one tab (profile, offer, following) and applying to be one. */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** From home, the live module's one-to-one tab, then the seeded tutor's row. */
    private static TeacherDetailAcitivty teacherPage(Activity home) throws Exception {
        Activity list = liveModule(home);
        tapView(list, R.id.radio_one);
        ListView tutors = null;
        for (int i = 0; i < 30 && tutors == null; i++) {
            pass(100);
            android.support.v4.app.Fragment oto = ((android.support.v4.app.FragmentActivity) list)
                    .getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("OneToOneFragment");
            tutors = oto == null || oto.getView() == null ? null : oto.getView().findViewById(R.id.lv_course);
        }
        int position = row(tutors, "王老师");
        assertTrue("the tutor is not listed", position >= 0);
        tapRow(tutors, position);
        Activity page = AppHost.next(list, 3000);
        assertTrue(String.valueOf(page), page instanceof TeacherDetailAcitivty);
        await(page, "王老师");
        return (TeacherDetailAcitivty) page;
    }

    @Test
    public void theTutorsPageShowsTheProfileAndTheOneToOneOffer() throws Exception {
        TeacherDetailAcitivty page = teacherPage(AppHost.home("13700000001", "student123"));

        await(page, page.getString(R.string.teaching_age, 8));
        await(page, "80.00");
        assertTrue(page.findViewById(R.id.btn_york_now).isShown());
    }

    @Test
    public void aFollowedTutorShowsInFollowedTeachers() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        TeacherDetailAcitivty page = teacherPage(home);

        tapView(page, R.id.rl_focus);
        boolean followed = false;
        for (int i = 0; i < 30 && !followed; i++) {
            pass(100);
            for (JsonElement f : server.store().table("live_follows"))
                followed |= f.getAsJsonObject().get("uid").getAsLong() == 30001
                        && f.getAsJsonObject().get("teacher_id").getAsLong() == 1;
        }
        assertTrue(followed);

        Activity hub = coachHub(home);
        tapView(hub, R.id.rl_attention_teacher);
        Activity followedList = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(followedList), followedList instanceof AttentionTeacherActivity);
        await(followedList, "王老师");
    }

    /** On a phone-sized screen, as the calendar fills the width and the lesson times need room below it. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void bookingATutorsLessonPlacesAnOrderAndOpensPayment() throws Exception {
        TeacherDetailAcitivty page = teacherPage(AppHost.home("13700000001", "student123"));
        tapView(page, R.id.btn_york_now);
        Activity york = AppHost.next(page, 3000);
        assertTrue(String.valueOf(york), york instanceof YorkActivity);
        RecyclerView slots = york.findViewById(R.id.course_recycleview);
        for (int i = 0; i < 50 && slots.getChildCount() == 0; i++)
            pass(100);
        assertTrue("no free lesson times show", slots.getChildCount() > 0);

        slots.getChildAt(0).performClick();
        tapView(york, R.id.york_pay_button);
        Activity pay = AppHost.next(york, 3000);

        assertTrue(String.valueOf(pay), pay instanceof PayActivity);
        await(pay, "80.00");
        JsonObject booked = null;
        for (JsonElement o : server.store().table("live_orders"))
            if (o.getAsJsonObject().get("uid").getAsLong() == 30001)
                booked = o.getAsJsonObject();
        assertEquals(2, booked.get("order_type").getAsInt());
        assertEquals(0, booked.get("order_status").getAsInt());
        assertEquals(1, booked.getAsJsonArray("to1_time_ids").size());
    }

    private static android.view.View step(PersonalAuthInfoActivity form, String tag) {
        return form.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the confirm button of the wheel picker that shows last, at the position it opened on. */
    private static void confirmWheel() throws InterruptedException {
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
        tapRight(form);
        assertEquals(form.getString(R.string.tips_select_id_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(one.isShown());

        // The ID photo is picked from the album; the picker (another app) hands back a picture file.
        tapView(form, R.id.iv_add);
        pass(300);
        assertTrue(tapInDialog(form.getString(R.string.select_from_the_album)));
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(form.getCacheDir(), "id_card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        for (int i = 0; i < 150 && !one.findViewById(R.id.iv_delete).isShown(); i++)
            pass(100);
        assertTrue(one.findViewById(R.id.iv_delete).isShown());
        // The photo is in the object store under the name the form keeps.
        String name = Common.authEntity.card_pic.substring(Common.authEntity.card_pic.lastIndexOf('/') + 1);
        HttpURLConnection stored = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("server.port")
                + "/eduyun/live/" + name).openConnection();
        assertEquals(name, 200, stored.getResponseCode());

        tapRight(form);
        pass(300);
        android.view.View two = step(form, "FragmentStepTwo");
        assertTrue(two.isShown());
        assertTrue(!one.isShown());
        tapRight(form);
        assertEquals(form.getString(R.string.tips_please_select_grade), ShadowToast.getTextOfLatestToast());

        tap(two.findViewById(R.id.teach_grade));
        confirmWheel();
        tap(two.findViewById(R.id.et_teach_subject));
        confirmWheel();
        assertEquals("一年级", ((TextView) two.findViewById(R.id.teach_grade)).getText().toString());
        assertEquals("语文", ((TextView) two.findViewById(R.id.et_teach_subject)).getText().toString());
        tapRight(form);
        pass(300);
        assertTrue(step(form, "FragmentStepThree").isShown());
        assertTrue(!two.isShown());
    }
}
