/*
 * Opens the verification centre the way a push of that type does, approves the pending join
 * application it shows, and checks the result three ways: the row's agreed label, the toast, and
 * the server store, where user 10002's identities must now name class 2001.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The verification centre (plugin_chat), opened as a verification push (msgType 19) opens it. */
@RunWith(RobolectricTestRunner.class)
public class ValidateJobsTest {
    /**
     * A fresh stub server is started before each test and stopped after it, and the test reads its
     * store directly to see what the app sent.
     */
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
    public void classAdminApprovesATeachersJoinApplication() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        // The activity this returns is not used; later steps act on the home activity itself.
        AppHost.next(home, 3000);
        PushInfoEntity push = new PushInfoEntity(new String[]{"19", "0", "1001", "10001", "0", "4", "0", "0"});
        // The push entity alone decides which screen opens, so the next started activity must be
        // the verification centre and not a generic detail screen.
        PushUtils.goPushDetailActivity(home, push);
        Activity validate = AppHost.next(home, 2000);
        assertTrue(String.valueOf(validate), validate instanceof ValidateCoreActivity);
        // The application's details come from the server, so the test waits until the applicant's
        // seeded name appears before tapping anything.
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(validate, "李老师")));

        Screens.pause();
        // The agree button is found by its localized label anywhere in the window's view tree, so
        // the test does not depend on a view id.
        assertTrue(Screens.tap(validate.getWindow().getDecorView(), validate.getString(R.string.str_agree)));

        assertTrue(Screens.waitFor(3000, () -> Screens.shows(validate, validate.getString(R.string.str_agreed))));
        assertEquals(validate.getString(R.string.tips_agree_other_join_class), ShadowToast.getTextOfLatestToast());
        // The identities field is matched as JSON text, so any identity entry that mentions 2001
        // satisfies the check.
        assertTrue(server.store().user(10002).get("identities").toString().contains("2001"));
    }
}
