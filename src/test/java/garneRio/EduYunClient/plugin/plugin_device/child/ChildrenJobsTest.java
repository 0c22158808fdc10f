/*
 * Drives the app under Robolectric against a stub server. A parent logs in, opens the
 * cared-persons list from the user centre and adds a child. The child's names are typed on the add
 * screen and the password on a separate screen, then the child is saved. The test checks the
 * server's users table and a second opening of the list. The password screen's result is handed
 * back by hand, because Robolectric does not deliver activity results between activities itself.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import garneRio.EduYunClient.R;
import host.Screens;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertTrue;

/** A parent adds a cared-for child from the user centre's "cared persons". */
@RunWith(RobolectricTestRunner.class)
public class ChildrenJobsTest {
    /**
     * Assigned before each test and stopped after it; the store lookup at the end reads the rows
     * the app sent to it.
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

    /**
     * Clicks the cared-persons entry on home and checks that the next activity is the children
     * list, with that activity's string form as the failure message. It is called twice, so the
     * second call shows the list again after the add.
     */
    private static Activity openCaredPersons(Activity home) throws Exception {
        Screens.pause();
        home.findViewById(R.id.user_care).performClick();
        Activity children = AppHost.next(home, 3000);
        assertTrue(String.valueOf(children), children instanceof ChildrenActivity);
        return children;
    }

    @Test
    public void parentAddsACaredChild() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        home.findViewById(R.id.user_center).performClick();
        Activity children = openCaredPersons(home);
        // The list is only used once the existing child's name appears on it, since its rows
        // arrive from the server after the screen opens.
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(children, "张小明")));

        Screens.pause();
        // The add entry is found by its visible text in the whole window, and the tap must
        // succeed.
        assertTrue(Screens.tap(children.getWindow().getDecorView(), "添加关爱人"));
        Activity add = AppHost.next(children, 3000);
        assertTrue(String.valueOf(add), add instanceof ChildOprateActivity);
        ((EditText) add.findViewById(R.id.user_real_name)).setText("张小红");
        ((EditText) add.findViewById(R.id.user_nick_name)).setText("小红");

        // the new child's login password comes back from its own screen
        Screens.pause();
        // The password row opens its own screen and gets the password back as an activity result.
        add.findViewById(R.id.child_pwd_layout).performClick();
        Activity pwd = AppHost.next(add, 3000);
        assertTrue(String.valueOf(pwd), pwd instanceof SetPwdActivity);
        ((EditText) pwd.findViewById(R.id.pwd_edit)).setText("xh2026abc");
        ((EditText) pwd.findViewById(R.id.pwd_edit_too)).setText("xh2026abc");
        Screens.pause();
        pwd.findViewById(R.id.pwd_finish).performClick();
        // The screen must be finishing after the click before its result code and data are read
        // from its shadow.
        assertTrue(pwd.isFinishing());
        ShadowActivity done = Shadows.shadowOf(pwd);
        // Calls the add screen's onActivityResult with the password screen's result, matched by
        // the intent it was started with.
        Shadows.shadowOf(add).receiveResult(pwd.getIntent(), done.getResultCode(), done.getResultIntent());

        Screens.pause();
        assertTrue(Screens.tap(add.getWindow().getDecorView(), "保存"));
        assertTrue(Screens.waitFor(8000, add::isFinishing));
        boolean stored = false;
        // Scans every users row and ORs the matches, so one row with the new real name anywhere in
        // the table is enough.
        for (JsonElement e : server.store().table("users"))
            stored |= "张小红".equals(e.getAsJsonObject().get("real_name").getAsString());
        assertTrue(stored);

        // the cared persons, opened again, list the new child
        Activity again = openCaredPersons(home);
        // A fresh list screen, so the new child must come from a reload rather than from the
        // screen that was open before.
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(again, "张小红")));
    }
}
