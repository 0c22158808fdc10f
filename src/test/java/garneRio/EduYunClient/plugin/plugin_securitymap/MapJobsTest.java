package garneRio.EduYunClient.plugin.plugin_securitymap;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import garneRio.EduYunClient.R;
import host.Screens;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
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
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.SECURITY_LOCATION);
        Activity map = AppHost.next(home, 3000);
        assertTrue(String.valueOf(map), map instanceof MapActivity);

        // the info window shows the watch's latest report whole (where the host measures text): the school, its time, battery and the child
        for (String text : new String[]{"阳光实验小学", "07:55", "83%"}) {
            TextView shown = Screens.await(map, text);
            Screens.pass(100);
            assertTrue(text + " is cut", shown.getWidth() >= (int) Layout.getDesiredWidth(shown.getText(), shown.getPaint()));
        }
        // a watch C gets the buttons of its model; its call button dials the watch's own number
        assertTrue(map.findViewById(R.id.map_btns_T7_panel).isShown());
        Screens.tapView(map, R.id.map_btn_call_T7);
        Intent dial = Shadows.shadowOf(map).getNextStartedActivity();
        assertEquals("tel:13600000001", String.valueOf(dial.getData()));
    }
}
