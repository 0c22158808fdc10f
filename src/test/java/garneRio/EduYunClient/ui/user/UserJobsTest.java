package garneRio.EduYunClient.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.ui.Screens.comeBack;
import static garneRio.EduYunClient.ui.Screens.pause;
import static garneRio.EduYunClient.ui.Screens.shown;
import static garneRio.EduYunClient.ui.Screens.tap;
import static garneRio.EduYunClient.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The "Me" tab and the own profile: J48 profile card, J50 signature, J63 profile edit. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The teacher's home, on the "Me" tab, once it shows the profile card. */
    private static Activity meTab() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        pause();
        home.findViewById(R.id.user_center).performClick();
        assertTrue(waitFor(() -> "王老师(王老师)".equals(name(home)), 3000));
        return home;
    }

    private static String name(Activity home) {
        TextView name = home.findViewById(R.id.name);
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void theSignatureIsEditedFromMeAndShownAgainFromTheServer() throws Exception {
        Activity home = meTab();
        pause();
        home.findViewById(R.id.signature).performClick();
        Activity mood = AppHost.next(home, 1000);
        assertTrue(String.valueOf(mood), mood instanceof UserMoonActivity);
        ((EditText) mood.findViewById(R.id.please_msg)).setText("今天也要加油");
        pause();
        tap(shown(mood.getWindow().getDecorView(), mood.getString(R.string.str_save)));
        assertTrue(waitFor(mood::isFinishing, 5000));
        assertEquals("今天也要加油", server.store().user(10001).get("remark").getAsString());

        comeBack(home);
        TextView signature = home.findViewById(R.id.signature);
        assertTrue(waitFor(() -> "今天也要加油".contentEquals(signature.getText()), 3000));
    }

    @Test
    public void theNicknameIsEditedInTheProfileAndShownOnMe() throws Exception {
        Activity home = meTab();
        // the task page's "complete your profile" task (goTask 3) opens the profile screen so
        Activity profile = AppHost.start(new Intent(home, NewUserDataActivity.class));
        pause();
        tap(shown(profile.getWindow().getDecorView(), profile.getString(R.string.str_edit)));
        ((EditText) profile.findViewById(R.id.user_nick_name)).setText("王大明");
        pause();
        Thread.sleep(1000); // the screen's own double-tap guard reads the wall clock
        tap(shown(profile.getWindow().getDecorView(), profile.getString(R.string.str_save)));
        assertTrue(waitFor(profile::isFinishing, 5000));
        assertEquals("王大明", server.store().user(10001).get("nick_name").getAsString());

        comeBack(home);
        assertTrue(waitFor(() -> "王大明(王老师)".equals(name(home)), 3000));
    }
}
