package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import host.Screens;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertTrue;

/** A parent opens the home module "附近家教" and lists the tutors and centres around the map's centre. */
@RunWith(RobolectricTestRunner.class)
public class NbEduJobsTest {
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
    public void parentListsNearbyTutors() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity map = AppHost.next(Screens.openModule(home, "附近家教"), 3000);
        assertTrue(String.valueOf(map), map instanceof NbEduMapActivity);

        // the stand-in map has no fix: the load runs around its centre, where one centre and two tutors teach
        Screens.await(map, "区域内机构1家，教师2位");
        Screens.pause();
        map.findViewById(R.id.neighboredu_map_list_btn).performClick();
        Activity list = AppHost.next(map, 3000);
        assertTrue(String.valueOf(list), list instanceof NbEdufilterActivity);
        Screens.await(list, "陈老师");
        assertTrue(Screens.shows(list, "周老师"));
        assertTrue(Screens.shows(list, "启航培训中心"));
    }
}
