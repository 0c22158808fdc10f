package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.AttentionTeacherActivity;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.await;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.pass;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.coachHub;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.liveModule;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.row;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.tapRow;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.tapView;
import static org.junit.Assert.assertTrue;

/** A tutor's page from the live module's one-to-one tab: the profile, the one-to-one offer, and following. */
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
}
