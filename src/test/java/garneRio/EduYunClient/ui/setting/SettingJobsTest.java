/*
 * Robolectric tests that drive the settings screens reached through the home screen's gear, each
 * against its own StubServer that AppHost starts before every test and stops after it. A test logs
 * in through AppHost, reaches settings with settings(), clicks views, then checks the activity or
 * intent that follows, or the rows and user records in server.store(). Because requests finish off
 * the test thread, results are polled with waitFor. open() and page() wrap the two common steps of
 * clicking and then taking what was started, and settings(Activity) is public so other tests can
 * reach settings from their own home.
 */
package garneRio.EduYunClient.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.password.PayPasswordActivity;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;
import garneRio.EduYunClient.update.UpdateNotification;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.find;
import static host.Screens.pass;
import static host.Screens.pause;
import static host.Screens.shown;
import static host.Screens.tap;
import static host.Screens.tapInDialog;
import static host.Screens.tapView;
import static host.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Settings from the "Me" tab's gear: J16 log out, J76 password, J77 pay password, J78 phone, J79 WeChat, J80 push,
 * J81 privacy, J82-J85 the school's pages, J86 version, J87 clear local data; J46 a partner's health page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * Set anew for each test; tests seed and read its store() to check what the app sent.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test keeps tables such as validate_codes empty at the start, so
        // codes.get(0) is the code this test asked for.
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** The teacher's settings screen, opened from the gear of the "Me" tab. */
    private static Activity settings() throws Exception {
        // The teacher account is uid 10001, the record the tests read back with
        // server.store().user(10001).
        return settings(AppHost.home("13800000001", "teacher123"));
    }

    /** 我 → the gear: the settings of the one logged in on home. */
    public static Activity settings(Activity home) throws Exception {
        pause();
        // The gear lives on the user_center tab, so that tab is opened before setting is clicked.
        home.findViewById(R.id.user_center).performClick();
        pause();
        home.findViewById(R.id.setting).performClick();
        // AppHost.next waits up to 3000 ms for the activity started from home; the assert message
        // prints whatever opened instead.
        Activity settings = AppHost.next(home, 3000);
        assertTrue(String.valueOf(settings), settings instanceof NewSettingActivity);
        return settings;
    }

    /**
     * Clicks item on from and returns the activity it started within 1000 ms; callers assert its
     * type themselves.
     */
    private static Activity open(Activity from, int item) throws Exception {
        pause();
        from.findViewById(item).performClick();
        return AppHost.next(from, 1000);
    }

    @Test
    public void logOutLeadsToLoginAndTheNextStartStaysThere() throws Exception {
        Activity settings = settings();
        pause();
        settings.findViewById(R.id.setting_exit_button).performClick();
        // tapInDialog reports whether a dialog button with that text was found and tapped.
        assertTrue(tapInDialog(settings.getString(R.string.exit_login)));
        Activity login = AppHost.next(settings, 1000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        // Settings must be finishing so it is not left behind the login screen.
        assertTrue(settings.isFinishing());

        // A fresh launch proves the log-out lasted: it must land on LoginActivity, not home.
        Activity again = AppHost.launch();
        assertTrue(String.valueOf(again), again instanceof LoginActivity);
    }

    @Test
    public void theLoginPasswordIsChangedWithACodeSentToTheOwnPhone() throws Exception {
        Activity safe = open(settings(), R.id.setting_safe_layout);
        Activity reset = open(safe, R.id.modify_pwd);
        assertTrue(String.valueOf(reset), reset instanceof PasswordActivity);
        // The phone is prefilled masked, keeping the first three and last four digits: 13800000001
        // shows as 138****0001.
        assertEquals("138****0001", ((EditText) reset.findViewById(R.id.tel_edit)).getText().toString());

        pause();
        reset.findViewById(R.id.code_button).performClick();
        // codes is the store's live array, so the waitFor lambda sees rows added after the request
        // lands.
        JsonArray codes = server.store().table("validate_codes");
        assertTrue(waitFor(5000, () -> codes.size() > 0));
        JsonObject sent = codes.get(0).getAsJsonObject();
        // The code went to the full, unmasked number.
        assertEquals("13800000001", sent.get("tel").getAsString());
        ((EditText) reset.findViewById(R.id.code_edit)).setText(sent.get("code").getAsString());
        pause();
        reset.findViewById(R.id.next).performClick();
        // password_layout shows only once the code is accepted, so the password fields are filled
        // after this wait.
        assertTrue(waitFor(5000, () -> reset.findViewById(R.id.password_layout).isShown()));
        ((EditText) reset.findViewById(R.id.first_password)).setText("teacher456");
        ((EditText) reset.findViewById(R.id.second_password)).setText("teacher456");
        pause();
        reset.findViewById(R.id.finish).performClick();
        Activity login = AppHost.next(reset, 5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        pause();
        // A non-null result from logging in with teacher456 is what proves the new password took
        // effect.
        assertTrue(AppHost.logIn(login, "13800000001", "teacher456") != null);
    }

    @Test
    public void pushOffIsKeptByTheServerAndGreysSoundAndVibration() throws Exception {
        Activity notices = open(settings(), R.id.setting_new_notice_layout);
        assertTrue(String.valueOf(notices), notices instanceof NewMessagActivity);
        Switch push = notices.findViewById(R.id.setting_new_msg_switch_button);
        Switch vibration = notices.findViewById(R.id.setting_vibration_switch_button);
        // The switches are filled in from the server, so the test waits until push is on and
        // vibration enabled before clicking.
        assertTrue(waitFor(3000, () -> push.isChecked() && vibration.isEnabled()));

        push.performClick();
        JsonObject user = server.store().user(10001);
        assertTrue(waitFor(3000, () -> !vibration.isEnabled()));
        // Push off is kept as push_getting 0, and sound and vibration end up both unchecked and
        // disabled.
        assertEquals(0, user.get("push_getting").getAsInt());
        assertFalse(vibration.isChecked());
        assertFalse(((Switch) notices.findViewById(R.id.setting_voice_switch_button)).isChecked());
    }

    @Test
    public void showingMyPhoneToContactsIsKeptByTheServer() throws Exception {
        Activity privacy = open(settings(), R.id.setting_privacy_layout);
        assertTrue(String.valueOf(privacy), privacy instanceof NotDisturbActivity);
        Switch tel = privacy.findViewById(R.id.setting_open_tel_phone_contact_button);
        assertFalse(tel.isChecked());

        tel.performClick();
        JsonObject user = server.store().user(10001);
        // is_tel_published is on the user only after the switch's request lands, so the wait is on
        // the key itself.
        assertTrue(waitFor(3000, () -> user.has("is_tel_published")));
        assertEquals(1, user.get("is_tel_published").getAsInt());
        assertTrue(tel.isChecked());
    }

    @Test
    public void thePayPasswordIsSetWithACodeSentToTheOwnPhone() throws Exception {
        Activity safe = open(settings(), R.id.setting_safe_layout);
        Activity pay = open(safe, R.id.modify_pwd_pay);
        assertTrue(String.valueOf(pay), pay instanceof PayPasswordActivity);

        pause();
        pay.findViewById(R.id.code_button).performClick();
        JsonArray codes = server.store().table("validate_codes");
        assertTrue(waitFor(5000, () -> codes.size() > 0));
        ((EditText) pay.findViewById(R.id.code_edit)).setText(codes.get(0).getAsJsonObject().get("code").getAsString());
        pause();
        pay.findViewById(R.id.next).performClick();
        assertTrue(waitFor(5000, () -> pay.findViewById(R.id.password_layout).isShown()));
        ((EditText) pay.findViewById(R.id.first_password)).setText("258036");
        ((EditText) pay.findViewById(R.id.second_password)).setText("258036");
        pause();
        pay.findViewById(R.id.finish).performClick();

        // On success the pay screen closes itself and shows the modify_success toast.
        assertTrue(waitFor(5000, pay::isFinishing));
        assertEquals(pay.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        // The server keeps the app's own MD5Encrypt hash of the pay password, so the check
        // compares that hash of 258036, not the digits.
        assertEquals(EduYunClientApp.MD5Encrypt("258036"), server.store().user(10001).get("pay_pwd_md5").getAsString());
    }

    @Test
    public void theAccountMovesToANewPhoneThatThenLogsIn() throws Exception {
        Activity safe = open(settings(), R.id.setting_safe_layout);
        Activity phone = open(safe, R.id.modify_tel);
        assertTrue(String.valueOf(phone), phone instanceof ResetphoneActivity);

        ((EditText) phone.findViewById(R.id.tel_edit)).setText("13655556666");
        pause();
        // The code is requested for the new number typed above, not the current one.
        phone.findViewById(R.id.code_button).performClick();
        JsonArray codes = server.store().table("validate_codes");
        assertTrue(waitFor(5000, () -> codes.size() > 0));
        ((EditText) phone.findViewById(R.id.code_edit)).setText(codes.get(0).getAsJsonObject().get("code").getAsString());
        pause();
        phone.findViewById(R.id.finish).performClick();
        // After the move the app sends the user back to login.
        Activity login = AppHost.next(phone, 5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        assertEquals("13655556666", server.store().user(10001).get("tel").getAsString());

        pause();
        // The password is unchanged; only the phone used to log in moves.
        assertTrue(AppHost.logIn(login, "13655556666", "teacher123") != null);
    }

    @Test
    public void theSchoolsPagesOpenFromSettings() throws Exception {
        Activity settings = settings();
        // The host comes from NetworkUtils, so expected URLs follow whatever web host the test
        // setup points at.
        String host = NetworkUtils.getWebHost();
        tapView(settings, R.id.setting_app_notice);
        // page() takes the next started intent, so each check must follow its own tap before the
        // next tap.
        assertEquals(host + "/home/updatelog.html?type=0", page(settings).url);
        tapView(settings, R.id.setting_app_help);
        assertEquals(host + "/help/help.html?uid=10001&type=0", page(settings).url);
        tapView(settings, R.id.setting_opinion_layout);
        String feedback = page(settings).url;
        // The areaVersion value is not fixed here, so only the prefix, including the "?&" the app
        // builds, is compared.
        assertTrue(feedback, feedback.startsWith(host + "/home/feedback.html?&uid=10001&type=0&areaVersion="));
        tapView(settings, R.id.setting_about_app);
        ActivityWebIntentData about = page(settings);
        // The about page carries the installed app's version name.
        assertEquals(host + "/home/about.html?version=" + EduYunClientApp.getInstance(settings).getAppVersionName(), about.url);
    }

    /**
     * Takes the next activity started from from, asserts it is WebViewActivity and returns its
     * serialized "IntentData" extra; with nothing started, getComponent fails on null.
     */
    private static ActivityWebIntentData page(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return (ActivityWebIntentData) intent.getSerializableExtra("IntentData");
    }

    @Test
    public void localDataIsClearedAfterTheWarning() throws Exception {
        Activity settings = settings();
        tapView(settings, R.id.setting_clear_data);
        // The warning dialog's button is matched by its label text.
        assertTrue(tapInDialog("清除本地数据"));
        // String.valueOf guards the comparison while no toast exists yet.
        assertTrue(waitFor(3000, () -> settings.getString(R.string.clear_local_data_success)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void theVersionScreenOffersANewerReleaseAndWeChatIsNotThereToLink() throws Exception {
        // A release with version 99999 is stored before settings opens, so the version screen
        // finds it newer; its empty download_url is never used here.
        JsonObject release = new JsonObject();
        release.addProperty("version", 99999);
        release.addProperty("version_name", "9.9.9");
        release.addProperty("download_url", "");
        release.addProperty("content", "修复已知问题");
        server.store().table("core_app_versions").add(release);
        Activity settings = settings();
        Activity version = open(settings, R.id.setting_version_layout);
        assertTrue(String.valueOf(version), version instanceof UpdateVersionActivity);
        await(version, "9.9.9");
        await(version, version.getString(R.string.sure_update_new_version));

        // Settings is still alive under the version screen, so it can open the safe screen next.
        Activity safe = open(settings, R.id.setting_safe_layout);
        tapView(safe, R.id.rl_weixin);
        // Tapping WeChat gives the weixin_no toast instead of a link flow.
        assertEquals(safe.getString(R.string.weixin_no), ShadowToast.getTextOfLatestToast());
    }

    /**
     * J86: the newer release's apk comes down from the server and is handed to the system's installer, once the
     * app may install packages.
     */
    @Test
    public void theNewReleaseIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Arbitrary bytes; the installer's file is compared to them byte for byte at the end.
        byte[] apk = "PK new release".getBytes("UTF-8");
        // server.oss is the object store's base URL; a PUT there stores the file the app will
        // download.
        String url = System.getProperty("server.oss") + "release/9.9.9.apk";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(apk);
        // A 200 confirms the file is stored before the release row points at it.
        assertEquals(200, put.getResponseCode());
        JsonObject release = new JsonObject();
        release.addProperty("version", 99999);
        release.addProperty("version_name", "9.9.9");
        release.addProperty("download_url", url);
        release.addProperty("content", "修复已知问题");
        server.store().table("core_app_versions").add(release);

        Activity version = open(settings(), R.id.setting_version_layout);
        await(version, "9.9.9");
        // refused the right to install: the update ends with no installer
        ShadowApplication app = Shadows.shadowOf(version.getApplication());
        // Install permission is denied before the first update is tapped.
        app.denyPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        tapView(version, R.id.btn_new_update);
        // The confirm dialog may come late, so tapInDialog is retried inside waitFor.
        assertTrue(waitFor(5000, () -> tapInDialog(version.getString(R.string.core_app_update_now))));
        // The download notification going away marks the update as over; with permission denied no
        // activity may have started.
        assertTrue(waitFor(8000, () -> !UpdateNotification.isShow(version)));
        assertNull(app.getNextStartedActivity());

        // Second round, with permission granted: the same taps must now start the installer.
        app.grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        tapView(version, R.id.btn_new_update);
        assertTrue(waitFor(5000, () -> tapInDialog(version.getString(R.string.core_app_update_now))));
        // A one-slot array lets the lambda keep the intent it polls for.
        Intent[] install = new Intent[1];
        assertTrue(waitFor(8000, () -> (install[0] = app.getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The intent's Uri is read back through the content resolver and must yield the uploaded
        // bytes.
        try (InputStream in = version.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    /**
     * A parent's 全部 with its top bar collapsed, as a swipe up leaves it: its tiles are drawn down to the list's
     * bottom edge, and swiped through to the end it holds each module once; J46: the partners' modules (health,
     * location) open their pages from their tiles, each posted the sealed identity.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aParentsModulesShowOnceAndThePartnersOpenTheirPages() throws Exception {
        // A parent account; its "全部" button opens the module screen.
        Activity home = AppHost.home("13900000001", "parent123");
        tap(home, home.getString(R.string.str_all));
        Activity all = AppHost.next(home, 2000);
        RecyclerView groups = all.findViewById(R.id.module_type_recycler);
        await(all, "资讯");
        ((AppBarLayout) all.findViewById(R.id.module_bar_layout)).setExpanded(false, false);
        Rect list = new Rect();
        // collapsed, the list's groups fill the screen below the tabs
        assertTrue(waitFor(3000, () -> groups.getGlobalVisibleRect(list) && list.height() == groups.getHeight()));
        // The lowest drawn row must reach the list's bottom edge.
        assertTrue(waitFor(3000, () -> lowestDrawn(groups) == list.bottom));
        // Maps each shown label to the adapter positions where it was seen; one module drawn in
        // two groups would give a set of size 2.
        Map<String, Set<Integer>> tiles = new HashMap<>();
        // Each pass scrolls half a list height and waits 200 ms; end is read before scanning, so
        // the final page, which cannot scroll further, is still scanned once, and a list that
        // never scrolls is scanned exactly once.
        for (boolean end = false; !end; groups.scrollBy(0, groups.getHeight() / 2), pass(200)) {
            end = !groups.canScrollVertically(1);
            for (int i = 0; i < groups.getChildCount(); i++)
                for (TextView name : shown(groups.getChildAt(i), ""))
                    tiles.computeIfAbsent(name.getText().toString(), k -> new HashSet<>())
                            .add(groups.getChildAdapterPosition(groups.getChildAt(i)));
        }
        // Each of these modules must be seen at exactly one adapter position.
        for (String name : new String[]{"附近家教", "安全定位", "健康服务", "位置服务"})
            assertEquals(name, 1, tiles.get(name).size());

        // Each partner module with the page URL its tile must open.
        String[][] partners = {{"健康服务", "https://keydom.example/h5/index"}, {"位置服务", "https://keydom.example/h5/location"}};
        for (String[] module : partners) {
            // a person swipes the groups up until the tile shows
            assertTrue(module[0], waitFor(8000, () -> {
                // Scrolls half a list height per try until the tile is found, up to 8000 ms.
                if (find(groups, module[0]) != null)
                    return true;
                groups.scrollBy(0, groups.getHeight() / 2);
                return false;
            }));
            tap(find(groups, module[0]));
            // The tile starts WebTestActivity with the URL as a string "IntentData" and a form
            // body in "intent_data_push".
            Intent partner = Shadows.shadowOf(all).getNextStartedActivity();
            assertEquals(WebTestActivity.class.getName(), partner.getComponent().getClassName());
            assertEquals(module[1], partner.getStringExtra("IntentData"));
            String post = partner.getStringExtra("intent_data_push");
            // Only the body's prefix and a length over 100 are checked; the keyValue content
            // itself is not compared.
            assertTrue(post, post.startsWith("channelId=YOUR_CHANNEL_ID&keyValue=") && post.length() > 100);
        }
    }

    /** The bottom edge, on screen, of the lowest row of {@code list} that is drawn. */
    private static int lowestDrawn(RecyclerView list) {
        // Stays 0 when no row is visible.
        int lowest = 0;
        Rect drawn = new Rect();
        // Rows off screen are skipped because getGlobalVisibleRect returns false for them.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getGlobalVisibleRect(drawn))
                lowest = Math.max(lowest, drawn.bottom);
        return lowest;
    }
}
