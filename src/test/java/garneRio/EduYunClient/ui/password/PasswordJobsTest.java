/*
 * Covers password changes made with a code sent by the stub server. askCode opens the reset screen
 * from the login screen's forgot link, fills in the phone and requests a code. sentCode reads the
 * newest row of the server's validate_codes table. The tests move the reset screen from its phone
 * step to its password step, and check that a wrong code and an unknown phone are refused. They
 * also reach the same screen from account settings: for a student, the field is filled with the
 * account id, and for a parent, with the masked phone.
 */
package garneRio.EduYunClient.ui.password;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.setting.AccountSafeActivity;
import garneRio.EduYunClient.ui.setting.SettingJobsTest;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static host.Screens.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J12: a forgotten password is reset with the code sent to the phone, from the login screen; a student's own
 * account (J76, J77) is known by its id and has no pay password.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** The login screen's "forgot password" opens the reset screen, where the phone asks for a code. */
    private Activity askCode(String phone) throws Exception {
        // launch lands on the login screen, because each test starts with a fresh server and no
        // one logged in.
        Activity login = AppHost.launch();
        login.findViewById(R.id.Login_forgetpasswordbutton).performClick();
        Activity reset = AppHost.next(login, 1000);
        assertTrue(String.valueOf(reset), reset instanceof PasswordActivity);
        ((EditText) reset.findViewById(R.id.tel_edit)).setText(phone);
        // pause lets the text change settle before the code request is sent.
        pause();
        reset.findViewById(R.id.code_button).performClick();
        return reset;
    }

    private String sentCode() throws InterruptedException {
        JsonArray codes = server.store().table("validate_codes");
        // Waits up to 5000 ms for at least one code row, then takes the last one, so the newest
        // code wins when several were sent.
        assertTrue(Screens.waitFor(5000, () -> codes.size() > 0));
        return codes.get(codes.size() - 1).getAsJsonObject().get("code").getAsString();
    }

    @Test
    public void passwordIsResetWithTheSentCodeAndTheNewOneLogsIn() throws Exception {
        Activity reset = askCode("13900000001");
        ((EditText) reset.findViewById(R.id.code_edit)).setText(sentCode());
        pause();
        reset.findViewById(R.id.next).performClick();
        // The password step replaces the phone step within the same activity, so its layout
        // becoming shown marks an accepted code.
        assertTrue(Screens.waitFor(5000, () -> reset.findViewById(R.id.password_layout).isShown()));

        ((EditText) reset.findViewById(R.id.first_password)).setText("newpass789");
        ((EditText) reset.findViewById(R.id.second_password)).setText("newpass789");
        pause();
        reset.findViewById(R.id.finish).performClick();
        Activity login = AppHost.next(reset, 5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);

        // The old password is now refused, which shows the change reached the server.
        assertNull(AppHost.logIn(login, "13900000001", "parent123"));
        pause();
        Activity home = AppHost.logIn(login, "13900000001", "newpass789");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
    }

    @Test
    public void aWrongCodeKeepsThePhoneStep() throws Exception {
        Activity reset = askCode("13900000001");
        // If the sent code is 000000, then 111111 is used; otherwise 000000, so the entered code
        // never matches.
        String wrong = "000000".equals(sentCode()) ? "111111" : "000000";
        ((EditText) reset.findViewById(R.id.code_edit)).setText(wrong);
        pause();
        reset.findViewById(R.id.next).performClick();
        assertTrue(Screens.waitFor(5000, () -> reset.getString(R.string.tips_verification_code_error)
                .equals(ShadowToast.getTextOfLatestToast())));
        // After the error toast, the phone step is still the one shown.
        assertTrue(reset.findViewById(R.id.phone_layout).isShown());
    }

    @Test
    public void anUnknownPhoneGetsNoCode() throws Exception {
        Activity reset = askCode("13911112222");
        assertTrue(Screens.waitFor(5000, () -> reset.getString(R.string.tips_un_valid_phone_or_id)
                .equals(ShadowToast.getTextOfLatestToast())));
        // An unregistered phone adds no row to validate_codes.
        assertEquals(0, server.store().table("validate_codes").size());
    }

    @Test
    public void aStudentChangesThePasswordByIdAndHasNoPayPassword() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        Activity settings = SettingJobsTest.settings(home);
        Screens.tapView(settings, R.id.setting_safe_layout);
        Activity safe = AppHost.next(settings, 1000);
        assertTrue(String.valueOf(safe), safe instanceof AccountSafeActivity);
        // A student's account-safety screen hides the pay-password entry.
        assertFalse(safe.findViewById(R.id.modify_pwd_pay).isShown());

        Screens.tapView(safe, R.id.modify_pwd);
        Activity reset = AppHost.next(safe, 1000);
        assertTrue(String.valueOf(reset), reset instanceof PasswordActivity);
        // For a student, the field is prefilled with the account id 30001 and not with a phone
        // number.
        assertEquals("30001", ((EditText) reset.findViewById(R.id.tel_edit)).getText().toString());
        Screens.tapView(reset, R.id.code_button);
        ((EditText) reset.findViewById(R.id.code_edit)).setText(sentCode());
        JsonArray codes = server.store().table("validate_codes");
        // The code request is stored with the id 30001 as its tel.
        assertEquals("30001", codes.get(codes.size() - 1).getAsJsonObject().get("tel").getAsString());
        Screens.tapView(reset, R.id.next);
        assertTrue(Screens.waitFor(5000, () -> reset.findViewById(R.id.password_layout).isShown()));
        ((EditText) reset.findViewById(R.id.first_password)).setText("student456");
        ((EditText) reset.findViewById(R.id.second_password)).setText("student456");
        Screens.tapView(reset, R.id.finish);
        Activity login = AppHost.next(reset, 5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        pause();
        assertTrue(AppHost.logIn(login, "13700000001", "student456") instanceof HomeFragmentActivity);
    }

    @Test
    public void theChangeScreenHidesTheMiddleFourDigitsOfThePhone() throws Exception {
        // a phone whose middle four digits also begin it
        server.store().user(20001).addProperty("tel", "13913912345");
        Activity settings = SettingJobsTest.settings(AppHost.home("13913912345", "parent123"));
        Screens.tapView(settings, R.id.setting_safe_layout);
        Activity safe = AppHost.next(settings, 1000);
        Screens.tapView(safe, R.id.modify_pwd);
        Activity reset = AppHost.next(safe, 1000);
        assertTrue(String.valueOf(reset), reset instanceof PasswordActivity);
        // Masking by replacing the text 1391 would hit the start of the number instead, so this
        // value proves the masking works by position.
        assertEquals("139****2345", ((EditText) reset.findViewById(R.id.tel_edit)).getText().toString());
    }
}
