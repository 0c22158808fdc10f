package garneRio.EduYunClient.plugin.plugin_securitymap;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.Screens;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertTrue;

/** A parent opens the home module "平安定位" and finds the child's watch at its last reported position. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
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
    public void parentSeesTheChildsLastPosition() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(home, "平安定位")));
        Screens.tap(home.getWindow().getDecorView(), "平安定位");
        Activity map = AppHost.next(home, 3000);
        assertTrue(String.valueOf(map), map instanceof MapActivity);

        // the info window shows the watch's latest report: the school, its battery and the child
        assertTrue(Screens.waitFor(60000, () -> Screens.shows(map, "阳光实验小学")));
        assertTrue(Screens.shows(map, "83%"));
        assertTrue(Screens.shows(map, "07:55"));
        // a watch C gets the buttons of its model
        assertTrue(map.findViewById(R.id.map_btns_T7_panel).isShown());
    }
}
