package garneRio.EduYunClient.ui.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first jobs from the start: the splash leads to the login screen, and a login leads home. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The launcher's splash, with no one logged in, shows the login screen. */
    private static Activity loginScreen() throws Exception {
        Activity screen = AppHost.launch();
        assertTrue(String.valueOf(screen), screen instanceof LoginActivity);
        return screen;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.isShown();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void seededParentLogsInAndHomeShowsTheirModules() throws Exception {
        Activity home = AppHost.logIn(loginScreen(), "13900000001", "parent123");

        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        AppHost.next(home, 3000);
        assertTrue(shows(home.getWindow().getDecorView(), "家庭作业"));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheLoginScreenStays() throws Exception {
        Activity login = loginScreen();

        assertNull(AppHost.logIn(login, "13900000001", "not-the-password"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
        Activity login = loginScreen();

        assertNull(AppHost.logIn(login, "", "parent123"));
        assertEquals(login.getString(R.string.please_input_phone_or_id), ShadowToast.getTextOfLatestToast());
    }
}
