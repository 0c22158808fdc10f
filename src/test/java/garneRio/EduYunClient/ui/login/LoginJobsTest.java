/*
 * Covers the launch path from the splash: the agreement dialog, password login and its refusals,
 * staying logged in, a second splash over a running app, the visitor flavour, the third-party
 * sign-in refusal, and the school launch advert. Each test gets its own stub server. AppHost
 * helpers launch the app, log in and wait for the next started activity, and return null when none
 * starts in time. Assertions read toasts, dialogs and started intents through Robolectric shadows.
 * The flavor system property that the visitor test sets is cleared in @After, so it cannot leak
 * into later tests.
 */
package garneRio.EduYunClient.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import host.AppHost;
import host.Screens;
import server.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The first jobs from the start: J01 the launch advert, J02 the agreement, J04 the login, J03 staying logged in, J13
 * the visitor of the globaltech flavour, J05-J08 WeChat sign-in, which ends where the WeChat stand-in is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // The property is cleared here and not inside the test, so a failing visitor test still
        // leaves later tests on the default flavour.
        System.clearProperty("flavor");
        AppHost.stop(server);
    }

    /** The launcher's splash, with no one logged in, shows the login screen. */
    private static Activity loginScreen() throws Exception {
        // Checking the type here makes every caller fail at once if a saved login or a flavour
        // sent the launcher somewhere else.
        Activity screen = AppHost.launch();
        assertTrue(String.valueOf(screen), screen instanceof LoginActivity);
        return screen;
    }

    @Test
    public void seededParentLogsInAndHomeShowsTheirModules() throws Exception {
        Activity home = AppHost.logIn(loginScreen(), "13900000001", "parent123");

        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        Screens.await(home, "家庭作业");
    }

    @Test
    public void wrongPasswordIsRefusedAndTheLoginScreenStays() throws Exception {
        Activity login = loginScreen();

        // A refused login shows up as logIn returning null, because no new screen follows the
        // attempt.
        assertNull(AppHost.logIn(login, "13900000001", "not-the-password"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
        Activity login = loginScreen();

        assertNull(AppHost.logIn(login, "", "parent123"));
        // The refusal text comes from the app's resources, so it is compared through getString and
        // not as a literal.
        assertEquals(login.getString(R.string.please_input_phone_or_id), ShadowToast.getTextOfLatestToast());
    }

    /** J05-J08: WeChat sign-in (and the linking after it) asks first, then finds no WeChat; the login screen stays. */
    @Test
    public void weChatSignInIsAskedForAndRefusedWithoutWeChat() throws Exception {
        Activity login = loginScreen();
        Screens.tapView(login, R.id.iv_weixin);
        // The confirm dialog can appear after a delay, so tapping its open button is retried for
        // up to 5000 ms until the tap succeeds.
        assertTrue(Screens.waitFor(5000, () -> Screens.tapInDialog(login.getString(R.string.open_weixin))));
        Screens.confirm();
        assertEquals(login.getString(R.string.weixin_no), ShadowToast.getTextOfLatestToast());
        // Nothing is started within 500 ms after the refusal toast, and the next line checks that
        // the login screen is not finishing.
        assertNull(AppHost.next(login, 500));
        assertFalse(login.isFinishing());
    }

    @Test
    public void refusingTheAgreementClosesTheAppAndItIsAskedAgain() throws Exception {
        AppHost.grantPermissions();
        // The splash is built directly once permissions are granted, and its agreement dialog is
        // awaited for up to 3000 ms.
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertTrue(Screens.waitFor(3000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.launcher_dialog_cancel).performClick();
        assertTrue(splash.isFinishing());

        Activity login = AppHost.launch();
        // A new launch shows a different dialog object, which shows that refusing the agreement
        // did not record consent.
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
    }

    @Test
    public void aLoggedInUserStartsStraightAtHome() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        // The app is closed: its screens go, the saved login stays.
        home.finish();
        // performDestroy is called by reflection to run the home's destroy callbacks, so the next
        // launch starts with no screens but with the saved login.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performDestroy");

        Activity again = AppHost.launch();
        assertTrue(String.valueOf(again), again instanceof HomeFragmentActivity);
        Screens.await(again, "通知中心");
    }

    /** The launcher's splash made again over the running app leaves, and the app's screens stay as they are. */
    @Test
    public void aSecondSplashOverTheRunningAppLeavesItsScreensAsTheyAre() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);

        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // A second splash over the running home starts nothing within 6000 ms and finishes itself.
        assertNull(AppHost.next(splash, 6000));
        assertTrue(splash.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aVisitorBrowsesHomeIsAskedToLogInAndLogsIn() throws Exception {
        // This property selects the visitor flavour, under which launch goes straight to home with
        // no login.
        System.setProperty("flavor", "globaltech");
        Activity home = AppHost.launch();
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        // the visitor's requests are answered: the visitor home stays open
        assertNull(AppHost.next(home, 2000));
        assertFalse(home.isFinishing());

        Screens.tapView(home, R.id.message);
        // Tapping the message entry as a visitor opens a dialog, and its go-to-login button starts
        // the login screen.
        assertTrue(Screens.tapInDialog(home.getString(R.string.str_go_login)));
        Activity login = AppHost.next(home, 1000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);

        Activity signedIn = AppHost.logIn(login, "13900000001", "parent123");
        assertTrue(String.valueOf(signedIn), signedIn instanceof HomeFragmentActivity);
        assertNull(AppHost.next(signedIn, 2000));
        assertFalse(signedIn.isFinishing());
    }

    @Test
    public void theSchoolsLaunchAdvertOpensItsPageAndIsSkipped() throws Exception {
        // The server.oss property gives the base URL of the stub server's file store; the picture
        // is uploaded there with PUT and must answer 200 before the advert points at it.
        String picture = System.getProperty("server.oss") + "launch.png";
        HttpURLConnection put = (HttpURLConnection) new URL(picture).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            // Flag 0 is Base64.DEFAULT; the decoded bytes become the body of the uploaded picture.
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
        }
        assertEquals(200, put.getResponseCode());
        JsonObject advert = new JsonObject();
        advert.addProperty("school_id", 1001);
        advert.addProperty("image_url", picture);
        advert.addProperty("web_url", "http://www.school.example/open-day");
        advert.addProperty("oper_type", 0);
        // The advert row for school 1001 links the uploaded picture to a web page, and oper_type 0
        // is the value this test expects to open that page with a view intent; loginScreen then
        // runs one launch before the splash that is checked.
        server.store().table("adverts").add(advert);
        loginScreen();

        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The skip text is shown once the advert is displayed, which is awaited for up to 4000 ms.
        assertTrue(Screens.waitFor(4000, () -> splash.findViewById(R.id.jump_text).isShown()));
        Screens.tapView(splash, R.id.load_layout);
        // Tapping the advert area starts an ACTION_VIEW intent on the advert's web_url.
        Intent page = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.school.example/open-day", page.getDataString());
        // Skipping the advert goes on to the login screen, because no one is logged in.
        Screens.tapView(splash, R.id.jump_text);
        Activity login = AppHost.next(splash, 1000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
    }
}
