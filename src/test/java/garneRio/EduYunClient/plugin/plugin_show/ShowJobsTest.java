package garneRio.EduYunClient.plugin.plugin_show;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertTrue;

/** The talent show: its channels and shows from the home screen's module (following an author), and one show from its push message. */
@RunWith(RobolectricTestRunner.class)
public class ShowJobsTest {
    private static final String SHOW_TITLE = "我的书法作品";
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
    public void parentOpensTheShowModuleAndSeesTheChannelsAndTheShow() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.CENTURY_SHOW);
        Activity shows = AppHost.next(home, 3000);
        assertTrue(String.valueOf(shows), shows instanceof ShowActivity);

        assertTrue(Screens.waitFor(3000, () -> Screens.shows(shows, "推荐") && Screens.shows(shows, "最新")
                && Screens.shows(shows, "关注")));
        Screens.await(shows, SHOW_TITLE);
        // the row shows its author, and the follow button for another's show
        assertTrue(Screens.texts(shows), Screens.shows(shows, "小明") && Screens.shows(shows, "+关注"));

        Screens.tap(shows, "+关注");
        Screens.await(shows, "取消关注");
        assertTrue(server.store().table("show_follows").toString().contains("30001"));
    }

    @Test
    public void aShowPushOpensTheShowsDetail() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        // type 40, message, school, uid, child, identity, the show's id, class
        PushUtils.goPushDetailActivity(home, new PushInfoEntity(new String[]{"40", "1", "1001", "20001", "30001", "1", "1", "2001"}));
        Activity detail = AppHost.next(home, 3000);

        assertTrue(String.valueOf(detail), detail instanceof ShowDetailActivity);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(detail, SHOW_TITLE)));
    }
}
