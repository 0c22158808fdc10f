package garneRio.EduYunClient.ui.login;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.ui.Screens.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J14: a session that ended because the account logged in elsewhere leads back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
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
    public void loggingInElsewhereSendsThisPhoneBackToLogin() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        server.store().login(10001);

        pause();
        home.findViewById(R.id.user_center).performClick();
        Activity login = AppHost.next(home, 3000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        assertEquals(login.getString(R.string.error_login_status_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());

        pause();
        Activity again = AppHost.logIn(login, "13800000001", "teacher123");
        assertTrue(String.valueOf(again), again instanceof HomeFragmentActivity);
    }
}
