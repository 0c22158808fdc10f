package garneRio.EduYunClient.ui.edunews;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import garneRio.EduYunClient.R;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J30: education news by category, from the home page's "more". */
@RunWith(RobolectricTestRunner.class)
public class EduNewsJobsTest {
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
    public void moreNewsShowsTheCategoriesAndAnArticleOpensItsPage() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        AppHost.next(home, 2000);
        pause();
        home.findViewById(R.id.home_edunews_more).performClick();
        Activity news = AppHost.next(home, 1000);
        assertTrue(String.valueOf(news), news instanceof EduNewsActivity);

        View screen = news.getWindow().getDecorView();
        assertTrue(waitFor(() -> shown(screen, "秋季运动会圆满结束") != null, 5000));
        assertNotNull(shown(screen, "教育资讯"));
        assertNotNull(shown(screen, "校园动态"));
        assertNull(shown(screen, "教师党支部开展主题学习"));
        TextView first = screen.findViewById(R.id.eduNewsAct_ListAdapter_Title);
        assertEquals("新学期家庭教育小贴士", first.getText().toString());

        pause();
        tap(first);
        Intent page = Shadows.shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = ((ActivityWebIntentData) page.getSerializableExtra("IntentData")).url;
        assertTrue(url, url.startsWith("file:///android_asset/news/detail.html?") && url.contains("article_id=1"));
    }
}
