package garneRio.EduYunClient.plugin.plugin_homeschool.homework.work_revision;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The homework centre (module 56): the school homework list a teacher sees. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkCenterJobsTest {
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
    public void teacherSeesTheSchoolHomeworkList() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        SkipActivityUtil.startModule(home, BaseData.getInstance(home).getIdentity().user_type,
                SkipActivityUtil.HOMEWORK_CENTER);
        Activity centre = AppHost.next(home, 3000);
        assertTrue(String.valueOf(centre), centre instanceof HomeworkCenterActivity);

        TextView row = await(centre, "语文第五单元练习");
        View refresh = centre.findViewById(R.id.homework_refresh);
        View parent = row;
        while (parent != null && parent != refresh)
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        assertTrue("the list is not inside its pull-to-refresh", parent == refresh);
        assertTrue(centre.findViewById(R.id.title_layout).isShown());
        assertFalse(centre.findViewById(R.id.elephant_web_view).isShown());
        assertFalse(centre.findViewById(R.id.web_training).isShown());
    }
}
