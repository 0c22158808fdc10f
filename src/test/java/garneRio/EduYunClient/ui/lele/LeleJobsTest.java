/*
 * Drives the study hub end to end under Robolectric: each test gets a fresh stub server, logs a
 * seeded parent in, and reaches the hub through the home screen's module search. It then taps each
 * hub button and checks either the URL the embedded page loads or the screen that gets started.
 * The daily-practice URL is built from a token produced by calling the app's own encrypt method
 * through reflection, so the expected value always follows that method's output for the parent's
 * uid.
 */
package garneRio.EduYunClient.ui.lele;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLEncoder;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduMapActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.openModule;
import static host.Screens.page;
import static host.Screens.tapView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The online-study hub (J41) and the pages it opens: J34 daily practice, J36 compositions, J37 idioms, J38 dictionary. */
@RunWith(RobolectricTestRunner.class)
public class LeleJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test keeps stored data from carrying over between tests; the @After
        // method stops it again.
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    @Test
    public void theStudyHubOpensItsPagesAndDailyPracticeCarriesTheUsersToken() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity search = openModule(home, "在线学习");
        // The module search leads on to the hub, and next waits up to 2000 ms for the activity it
        // starts.
        Activity hub = AppHost.next(search, 2000);
        assertTrue(String.valueOf(hub), hub instanceof LeleActivity);

        tapView(hub, R.id.button_article);
        // The first three buttons load a fixed address into the hub's page, so page(hub).url is
        // read right after each tap.
        assertEquals("http://a.leleketang.com/zuowen/?track_id=YOUR_TRACK_ID", page(hub).url);
        tapView(hub, R.id.button_idiom);
        assertEquals("http://a.leleketang.com/chengyu/?track_id=YOUR_TRACK_ID", page(hub).url);
        tapView(hub, R.id.button_dictionary);
        assertEquals("http://a.leleketang.com/zidian/?track_id=YOUR_TRACK_ID", page(hub).url);
        // the token is the parent's uid as the app's DESUtils seals it
        tapView(hub, R.id.button_practise);
        // The expected token is computed by the app's own encrypt method for uid 20001, not
        // written out as a literal, so the test needs no change if that method's output changes.
        String token = ReflectionHelpers.callStaticMethod(Class.forName("garneRio.EduYunClient.util.DESUtils"),
                "encrypt", ClassParameter.from(String.class, "20001"));
        // The token is URL-encoded as UTF-8 before comparing, so any reserved characters in it
        // must appear percent-encoded in the page URL.
        assertEquals("http://m.leleketang.com/sjsh/cr/go.php?token=" + URLEncoder.encode(token, "UTF-8"), page(hub).url);
        tapView(hub, R.id.button_recentreducation);
        // Unlike the other buttons, this one starts a new activity, so the started intent is read
        // from the hub's shadow.
        Intent tutors = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(NbEduMapActivity.class.getName(), tutors.getComponent().getClassName());
    }
}
