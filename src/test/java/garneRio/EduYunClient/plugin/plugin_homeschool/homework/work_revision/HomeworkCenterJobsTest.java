package garneRio.EduYunClient.plugin.plugin_homeschool.homework.work_revision;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.openModule;
import static host.Screens.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The homework centre (module 56): a teacher opens the school homework from its list, and its practice tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkCenterJobsTest {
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
    public void teacherOpensHomeworkFromTheCentreAndItsPracticeTab() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Activity centre = AppHost.next(openModule(home, "作业中心"), 3000);
        assertTrue(String.valueOf(centre), centre instanceof HomeworkCenterActivity);

        // the school homework tab lists the class's homework; a row opens it
        tap(await(centre, "语文第五单元练习"));
        Activity detail = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(detail), detail instanceof HomeworkDetailActivity);
        await(detail, "完成练习册第五单元");

        // the practice tab swaps the list for the practice web page
        tap(centre.findViewById(R.id.r_right));
        assertFalse(centre.findViewById(R.id.homework_refresh).isShown());
        assertTrue(centre.findViewById(R.id.web_training).isShown());
    }
}
