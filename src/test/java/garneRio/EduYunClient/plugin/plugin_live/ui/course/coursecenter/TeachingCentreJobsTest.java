package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.await;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.coachHub;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.tapView;
import static org.junit.Assert.assertTrue;

/** A certified tutor's teaching centre, from the online-coach hub. */
@RunWith(RobolectricTestRunner.class)
public class TeachingCentreJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTeachingCentreListsTheTutorsOwnCourses() throws Exception {
        Activity hub = coachHub(AppHost.home("13800000001", "teacher123"));
        tapView(hub, R.id.rl_teach_center);
        Activity centre = AppHost.next(hub, 3000);

        assertTrue(String.valueOf(centre), centre instanceof EduCenterMainActivity);
        await(centre, "小学数学思维班");
    }
}
