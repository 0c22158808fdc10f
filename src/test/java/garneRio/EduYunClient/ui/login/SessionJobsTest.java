/*
 * Covers a session that the server ends, and a login that the server sends through a code check.
 * Recording another login for an account in the store makes the phone's next request get refused.
 * The test triggers that request by tapping the user centre, then follows the stack of login
 * screens to the topmost one before logging in. In the second test, a flag on another account's
 * row makes its login stop at the code screen. The test reads the sent code from the store's
 * validate_codes table, tries a wrong code, then the right one.
 */
package garneRio.EduYunClient.ui.login;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.validate.ValidatecodeActivity;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static host.Screens.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J14: a session that ended because the account logged in elsewhere leads back to the login screen; J15: a
 * security check the server asks for is passed with the code sent to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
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
    public void loggingInElsewhereSendsThisPhoneBackToLogin() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        // A fresh login recorded for user 10001 in the store makes the session this phone holds
        // refused on its next request.
        server.store().login(10001);

        // pause lets pending work settle before the tap that sends the next request.
        pause();
        home.findViewById(R.id.user_center).performClick();
        Activity login = AppHost.next(home, 3000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        assertEquals(login.getString(R.string.error_login_status_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        // each refused request of the home asks for the login screen: a person logs in on the one on top
        for (Activity top = AppHost.next(login, 300); top instanceof LoginActivity; top = AppHost.next(top, 300))
            login = top;

        pause();
        Activity again = AppHost.logIn(login, "13800000001", "teacher123");
        assertTrue(String.valueOf(again), again instanceof HomeFragmentActivity);
    }

    /** After another account's session on this phone, the check names the phone of the account logging in. */
    @Test
    public void theServersSecurityCheckAtLoginIsPassedWithTheSentCode() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        server.store().login(10001);
        // The security_check flag on user 10002's row makes that account's next login go through
        // the code screen.
        server.store().user(10002).addProperty("security_check", true);
        pause();
        home.findViewById(R.id.user_center).performClick();
        Activity login = AppHost.next(home, 3000);
        for (Activity top = AppHost.next(login, 300); top instanceof LoginActivity; top = AppHost.next(top, 300))
            login = top;
        pause();
        Activity check = AppHost.logIn(login, "13800000002", "teacher123");
        assertTrue(String.valueOf(check), check instanceof ValidatecodeActivity);
        // The prompt names the phone with its middle four digits masked.
        Screens.await(check, "发送到 138****0002 的验证码");
        JsonArray codes = server.store().table("validate_codes");
        // The last row is the code just sent, and its tel must be the phone of the account logging
        // in.
        JsonObject sent = codes.get(codes.size() - 1).getAsJsonObject();
        assertEquals("13800000002", sent.get("tel").getAsString());
        String code = sent.get("code").getAsString();
        EditText box = ReflectionHelpers.getField(check, "mCodeEdit");

        // The wrong code is any six digits other than the sent one: if the sent code is 000000,
        // then 111111 is used; otherwise 000000.
        box.setText("000000".equals(code) ? "111111" : "000000");
        Screens.tap(check, "确定");
        assertTrue(Screens.waitFor(5000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!check.isFinishing());
        box.setText(code);
        Screens.tap(check, "确定");
        Screens.awaitFinish(check);
        // Once the code screen finishes, home starts from the login screen, awaited for up to 5000
        // ms.
        Activity again = AppHost.next(login, 5000);
        assertTrue(String.valueOf(again), again instanceof HomeFragmentActivity);
    }
}
