package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.Screens;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertTrue;

/** Jobs of plugin_class, from the home screen's class module. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static ClassListActivity classList(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        AppHost.next(home, 3000);
        SkipActivityUtil.startModule(home, 4, SkipActivityUtil.CALSS);
        Activity list = AppHost.next(home, 2000);
        assertTrue(String.valueOf(list), list instanceof ClassListActivity);
        return (ClassListActivity) list;
    }

    /** The seeded school class is its head teacher's (the server names 10001 its creator); the parent joined it. */
    @Test
    public void parentSeesTheSeededClassInTheJoinedTab() throws Exception {
        ClassListActivity list = classList("13900000001", "parent123");

        list.findViewById(R.id.radio_create_by_others).performClick();
        assertTrue(Screens.texts(list), Screens.waitFor(2000, () -> Screens.shows(list, "一年级(1)班")));
    }

    @Test
    public void teacherCreatesAClassAndItShowsInTheListAsTheirs() throws Exception {
        ClassListActivity list = classList("13800000001", "teacher123");
        list.onClickRight();
        assertTrue(Screens.tapInDialog(list.getString(R.string.create_new_class)));
        Activity create = AppHost.next(list, 1000);
        assertTrue(String.valueOf(create), create instanceof ClassCreateActivity);

        ((EditText) create.findViewById(R.id.class_create_name)).setText("三年级(2)班");
        create.findViewById(R.id.class_create_comfirm).performClick();
        Activity card = AppHost.next(create, 5000);

        assertTrue(String.valueOf(card), card instanceof ClassSettingNoticeActivity);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(card, "三年级(2)班")));
        list.findViewById(R.id.radio_create_by_others).performClick();
        list.findViewById(R.id.radio_create_by_me).performClick();
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(list, "三年级(2)班")));
    }
}
