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
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.ui.Screens.pause;
import static garneRio.EduYunClient.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J12: a forgotten password is reset with the code sent to the phone, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The login screen's "forgot password" opens the reset screen, where the phone asks for a code. */
    private Activity askCode(String phone) throws Exception {
        Activity login = AppHost.launch();
        login.findViewById(R.id.Login_forgetpasswordbutton).performClick();
        Activity reset = AppHost.next(login, 1000);
        assertTrue(String.valueOf(reset), reset instanceof PasswordActivity);
        ((EditText) reset.findViewById(R.id.tel_edit)).setText(phone);
        pause();
        reset.findViewById(R.id.code_button).performClick();
        return reset;
    }

    private String sentCode() throws InterruptedException {
        JsonArray codes = server.store().table("validate_codes");
        assertTrue(waitFor(() -> codes.size() > 0, 5000));
        return codes.get(codes.size() - 1).getAsJsonObject().get("code").getAsString();
    }

    @Test
    public void passwordIsResetWithTheSentCodeAndTheNewOneLogsIn() throws Exception {
        Activity reset = askCode("13900000001");
        ((EditText) reset.findViewById(R.id.code_edit)).setText(sentCode());
        pause();
        reset.findViewById(R.id.next).performClick();
        assertTrue(waitFor(() -> reset.findViewById(R.id.password_layout).isShown(), 5000));

        ((EditText) reset.findViewById(R.id.first_password)).setText("newpass789");
        ((EditText) reset.findViewById(R.id.second_password)).setText("newpass789");
        pause();
        reset.findViewById(R.id.finish).performClick();
        Activity login = AppHost.next(reset, 5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);

        assertNull(AppHost.logIn(login, "13900000001", "parent123"));
        pause();
        Activity home = AppHost.logIn(login, "13900000001", "newpass789");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
    }

    @Test
    public void aWrongCodeKeepsThePhoneStep() throws Exception {
        Activity reset = askCode("13900000001");
        String wrong = "000000".equals(sentCode()) ? "111111" : "000000";
        ((EditText) reset.findViewById(R.id.code_edit)).setText(wrong);
        pause();
        reset.findViewById(R.id.next).performClick();
        assertTrue(waitFor(() -> reset.getString(R.string.tips_verification_code_error)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(reset.findViewById(R.id.phone_layout).isShown());
    }

    @Test
    public void anUnknownPhoneGetsNoCode() throws Exception {
        Activity reset = askCode("13911112222");
        assertTrue(waitFor(() -> reset.getString(R.string.tips_un_valid_phone_or_id)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, server.store().table("validate_codes").size());
    }
}
