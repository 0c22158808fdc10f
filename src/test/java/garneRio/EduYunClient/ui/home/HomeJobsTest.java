package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_notice.SchoolNoticeActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.ui.Screens.pause;
import static garneRio.EduYunClient.ui.Screens.shown;
import static garneRio.EduYunClient.ui.Screens.tap;
import static garneRio.EduYunClient.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home tab's jobs: J17 switch identity, J19 open a module, J23 read a news article. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTeacherOfTwoClassesSwitchesToTheOther() throws Exception {
        JsonObject second = new JsonObject();
        second.addProperty("class_id", 2002);
        second.addProperty("user_type", 4);
        second.addProperty("uid_child", 0);
        server.store().user(10001).getAsJsonArray("identities").add(second);
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        AppHost.next(home, 2000);

        pause();
        home.findViewById(R.id.text_title).performClick();
        Activity choose = AppHost.next(home, 1000);
        assertTrue(String.valueOf(choose), choose instanceof SwitchIdentityActivity);
        RecyclerView list = choose.findViewById(R.id.identity_recycler);
        assertEquals(2, list.getChildCount());
        TextView other = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().contains("二年级(1)班"))
                other = (TextView) list.getChildAt(i);
        assertNotNull(other);
        other.performClick();

        assertTrue(choose.isFinishing());
        assertEquals(2002, BaseData.getInstance(home).getIdentity().class_id);
        assertTrue(waitFor(() -> shown(home.getWindow().getDecorView(), "家庭作业") != null, 3000));
    }

    @Test
    public void aModuleOfTheHomeGridOpensItsScreen() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(waitFor(() -> shown(home.getWindow().getDecorView(), "通知中心") != null, 3000));
        pause();
        tap(shown(home.getWindow().getDecorView(), "通知中心"));
        Activity opened = AppHost.next(home, 2000);
        assertTrue(String.valueOf(opened), opened instanceof SchoolNoticeActivity);
    }

    @Test
    public void aHomeNewsArticleOpensItsPageAndCountsTheRead() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(waitFor(() -> shown(home.getWindow().getDecorView(), "秋季运动会圆满结束") != null, 3000));
        pause();
        tap(shown(home.getWindow().getDecorView(), "秋季运动会圆满结束"));
        assertNotNull(shown(home.getWindow().getDecorView(), home.getString(R.string.read_person_with_count, 59)));

        Intent page = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = ((ActivityWebIntentData) page.getSerializableExtra("IntentData")).url;
        assertTrue(url, url.startsWith("file:///android_asset/news/detail.html?") && url.contains("article_id=3"));
    }
}
