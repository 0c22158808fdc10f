/*
 * Covers the register screen, reached from the login screen's register link. A new phone gets a
 * code, sets a password, accepts the terms and goes on to the profile screen. The nick name and
 * gender chosen there land on the server's user row before home opens. A phone that already has an
 * account gets a dialog and no code. The cooperation screen opened from register stores its form
 * in the server's core_agent_messages table and closes.
 */
package garneRio.EduYunClient.ui.register;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static host.Screens.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J09, J10 and J11: a new phone registers from the login screen and completes its profile; cooperation. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
    /**
     * The phone the registration test signs up with; the server's user row is later looked up by
     * this account.
     */
    private static final String PHONE = "13612345678";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    private Activity registerScreen() throws Exception {
        Activity login = AppHost.launch();
        login.findViewById(R.id.Login_registerbutton).performClick();
        Activity register = AppHost.next(login, 1000);
        assertTrue(String.valueOf(register), register instanceof RegisterActivity);
        return register;
    }

    @Test
    public void aNewPhoneRegistersAndCompletesItsProfile() throws Exception {
        Activity register = registerScreen();
        ((EditText) register.findViewById(R.id.register_phone)).setText(PHONE);
        pause();
        register.findViewById(R.id.register_next_step).performClick();
        JsonArray codes = server.store().table("validate_codes");
        // Waits up to 5000 ms for a code row; the first row is used because each test starts with
        // a fresh store.
        assertTrue(Screens.waitFor(5000, () -> codes.size() > 0));
        ((EditText) register.findViewById(R.id.please_enter_checkcode))
                .setText(codes.get(0).getAsJsonObject().get("code").getAsString());
        ((EditText) register.findViewById(R.id.setting_password)).setText("abc12345");
        ((EditText) register.findViewById(R.id.please_confrim)).setText("abc12345");
        ((CheckBox) register.findViewById(R.id.regester_img_check)).setChecked(true);
        pause();
        // The terms box was ticked above before completing, together with the matching password
        // pair.
        register.findViewById(R.id.register_complete).performClick();
        Activity info = AppHost.next(register, 5000);
        assertTrue(String.valueOf(info), info instanceof PerfectInfoActivity);
        // The row is fetched once here and read again after the profile is saved, so the later
        // asserts expect the store to update this same object in place.
        JsonObject user = server.store().userByAccount(PHONE);
        assertNotNull(user);

        ((EditText) info.findViewById(R.id.info_nick)).setText("新同学");
        pause();
        info.findViewById(R.id.register_info_gender).performClick();
        // The gender choice is shown in a dialog, and its man option is found by text in the
        // dialog's decor view.
        Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getString(R.string.str_gender_man))
                .performClick();
        pause();
        info.findViewById(R.id.register_complete).performClick();
        Activity home = AppHost.next(info, 8000);
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        assertEquals("新同学", user.get("nick_name").getAsString());
        // Choosing the man option stores gender as 1.
        assertEquals(1, user.get("gender").getAsInt());
    }

    @Test
    public void aPhoneWithAnAccountGetsNoCode() throws Exception {
        Activity register = registerScreen();
        ((EditText) register.findViewById(R.id.register_phone)).setText("13900000001");
        pause();
        register.findViewById(R.id.register_next_step).performClick();
        // Success here is a showing dialog whose text says the phone is already in the system, not
        // a toast.
        assertTrue(Screens.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertNotNull(Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                register.getString(R.string.tips_phone_number_has_in_system)));
        // No code row is written for a phone that already has an account.
        assertEquals(0, server.store().table("validate_codes").size());
    }

    @Test
    public void aBusinessCooperationRequestIsSubmittedFromRegister() throws Exception {
        Activity register = registerScreen();
        pause();
        register.findViewById(R.id.register_cooperation).performClick();
        Activity cooperation = AppHost.next(register, 1000);
        assertTrue(String.valueOf(cooperation), cooperation instanceof RegestercptionActivity);
        ((EditText) cooperation.findViewById(R.id.register_truename)).setText("赵经理");
        ((EditText) cooperation.findViewById(R.id.please_enter_contact)).setText("13511112222");
        ((EditText) cooperation.findViewById(R.id.please_enter_company)).setText("城南教育公司");
        ((EditText) cooperation.findViewById(R.id.please_msg)).setText("希望合作推广");
        pause();
        cooperation.findViewById(R.id.info_complete).performClick();

        // A successful submit finishes the screen within 5000 ms and shows the success toast; the
        // name and company fields are stored as real_name and addr.
        assertTrue(Screens.waitFor(5000, cooperation::isFinishing));
        assertEquals(cooperation.getString(R.string.submit_to_success), ShadowToast.getTextOfLatestToast());
        JsonObject kept = server.store().table("core_agent_messages").get(0).getAsJsonObject();
        assertEquals("赵经理", kept.get("real_name").getAsString());
        assertEquals("城南教育公司", kept.get("addr").getAsString());
    }
}
