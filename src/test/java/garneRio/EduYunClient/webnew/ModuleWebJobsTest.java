package garneRio.EduYunClient.webnew;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.ui.module.ModuleScreens.openModule;
import static host.Screens.awaitFinish;
import static host.Screens.tap;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The exam helper's pages: J43 exam results, J44 the wrong-question book. */
@RunWith(RobolectricTestRunner.class)
public class ModuleWebJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String loaded(Activity web) {
        return Shadows.shadowOf(((ModuleWebActivity) web).mWebView).getLastLoadedUrl();
    }

    @Test
    public void aParentSeesTheChildsResultsAndWrongQuestions() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        tap(home, "考试成绩");
        Activity results = AppHost.next(home, 2000);
        assertTrue(String.valueOf(results), results instanceof ModuleWebActivity);
        assertTrue(waitFor(5000, () -> loaded(results) != null));
        assertEquals(System.getProperty("exam.server").replace("/api/examhelper/UserRedirectForApp", "")
                + "/examhelper/report.html?school_id=1001&uid=30001&user_type=1", loaded(results));

        Activity search = openModule(home, "错题本");
        Activity wrong = AppHost.next(search, 2000);
        assertTrue(String.valueOf(wrong), wrong instanceof ModuleWebActivity);
        assertTrue(waitFor(5000, () -> loaded(wrong) != null));
        assertTrue(loaded(wrong), loaded(wrong).contains("/examhelper/wrongbook.html?school_id=1001&uid=30001"));
    }

    @Test
    public void aParentWithoutAChildHasNoResultsAndThePageCloses() throws Exception {
        JsonObject identity = server.store().user(20001).getAsJsonArray("identities").get(0).getAsJsonObject();
        identity.addProperty("uid_child", 0);
        Activity home = AppHost.home("13900000001", "parent123");
        tap(home, "考试成绩");
        Activity results = AppHost.next(home, 2000);
        assertTrue(String.valueOf(results), results instanceof ModuleWebActivity);
        awaitFinish(results);
        assertEquals("该用户暂无考试数据", ShadowToast.getTextOfLatestToast());
    }
}
