package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.Screens;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertTrue;

/** School live from the home screen's module: the tags and the recording, and who may go live. */
@RunWith(RobolectricTestRunner.class)
public class SchoolLiveJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static SchoolLiveHomeActivity liveHome(String phone, String password, int userType) throws Exception {
        Activity home = AppHost.home(phone, password);
        SkipActivityUtil.startModule(home, userType, SkipActivityUtil.SCHOOL_LIVE);
        Activity live = AppHost.next(home, 3000);
        assertTrue(String.valueOf(live), live instanceof SchoolLiveHomeActivity);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(live, "推荐") && Screens.shows(live, "精彩回放")));
        return (SchoolLiveHomeActivity) live;
    }

    @Test
    public void theLiveHomeShowsTheTagsAndTheRecording() throws Exception {
        SchoolLiveHomeActivity live = liveHome("13900000001", "parent123", 1);

        assertTrue(Screens.waitFor(3000, () -> Screens.shows(live, "开学第一课")));
    }

    @Test
    public void anApprovedAnchorIsLetGoLive() throws Exception {
        SchoolLiveHomeActivity anchor = liveHome("13800000001", "teacher123", 4);
        anchor.findViewById(R.id.home_select_live).performClick();
        Activity select = AppHost.next(anchor, 3000);
        assertTrue(String.valueOf(select), select instanceof SelectLiveActivity);
    }

    @Test
    public void aParentWithoutAnchorRightsIsSentToApply() throws Exception {
        SchoolLiveHomeActivity parent = liveHome("13900000001", "parent123", 1);
        parent.findViewById(R.id.home_select_live).performClick();
        Activity apply = AppHost.next(parent, 3000);
        assertTrue(String.valueOf(apply), apply instanceof ApplyForLiveAvtivity);
    }
}
