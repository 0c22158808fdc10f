/*
 * Checks the news screens reached from the home page's more link and from the 党建 module, with a
 * fresh StubServer for each test. The tests assert which titles the category lists show and hide,
 * and that tapping an article starts WebViewActivity with a local detail page for that article's
 * id. They also check that a refresh after the server's articles change replaces the banner and
 * its title. The refresh test edits the rows of core_news_articles in place, so the app's next
 * request sees the new recommend values.
 */
package garneRio.EduYunClient.ui.edunews;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.edunews.beans.EduArticleBean;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.openModule;
import static host.Screens.await;
import static host.Screens.find;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.tapView;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J30: education news by category, from the home page's "more"; J32 party-building news. */
@RunWith(RobolectricTestRunner.class)
public class EduNewsJobsTest {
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
    public void moreNewsShowsTheCategoriesAndAnArticleOpensItsPage() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        // Waits until the more link is shown before tapping it.
        assertTrue(waitFor(3000, () -> home.findViewById(R.id.home_edunews_more).isShown()));
        tapView(home, R.id.home_edunews_more);
        Activity news = AppHost.next(home, 1000);
        assertTrue(String.valueOf(news), news instanceof EduNewsActivity);

        View screen = news.getWindow().getDecorView();
        // Waiting for one article title ensures the lists have loaded before the absence check
        // below, which would otherwise pass on an empty screen.
        await(news, "秋季运动会圆满结束");
        assertNotNull(find(screen, "教育资讯"));
        assertNotNull(find(screen, "校园动态"));
        // The party-building article must not appear among these categories; the third test checks
        // the reverse.
        assertNull(find(screen, "教师党支部开展主题学习"));
        // findViewById returns the first view with this id, which the test takes to be the first
        // list row.
        TextView first = screen.findViewById(R.id.eduNewsAct_ListAdapter_Title);
        assertEquals("新学期家庭教育小贴士", first.getText().toString());

        tap(first);
        // The page is started, not awaited, so its intent is read from the news activity's shadow.
        Intent page = Shadows.shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = ((ActivityWebIntentData) page.getSerializableExtra("IntentData")).url;
        // Only the prefix and the article id are fixed. Any other query parameters pass the check.
        assertTrue(url, url.startsWith("file:///android_asset/news/detail.html?") && url.contains("article_id=1"));
    }

    @Test
    public void aRefreshedBannerTitlesTheArticleItNowShows() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        assertTrue(waitFor(3000, () -> home.findViewById(R.id.home_edunews_more).isShown()));
        tapView(home, R.id.home_edunews_more);
        Activity news = AppHost.next(home, 1000);
        // the banner, with its title, comes with the list's first answer
        assertTrue(waitFor(3000, () -> news.findViewById(R.id.eduNewsAct_topTitleName) != null));
        TextView title = news.findViewById(R.id.eduNewsAct_topTitleName);
        assertTrue(waitFor(3000, () -> "新学期家庭教育小贴士".equals(title.getText().toString())));

        // the school now recommends another article of the category in place of the first one
        for (JsonElement e : server.store().table("core_news_articles")) {
            JsonObject article = e.getAsJsonObject();
            // Articles 1 and 2 get recommend set to their id minus one: article 1 gets 0 and
            // article 2 gets 1, so the second article takes the recommended place.
            if (article.get("id").getAsInt() <= 2)
                article.addProperty("recommend", article.get("id").getAsInt() - 1);
        }
        ((XRefreshView) news.findViewById(R.id.eduNewsAct_rfView)).startRefresh();
        // The refresh has landed once some banner page carries, as its tag, an EduArticleBean with
        // the new title. Only after that is the top title compared.
        ViewPager banner = news.findViewById(R.id.eduNewsAct_Banner_viewpager);
        assertTrue(waitFor(5000, () -> {
            for (int i = 0; i < banner.getChildCount(); i++)
                if (banner.getChildAt(i).getTag() instanceof EduArticleBean
                        && "如何培养孩子的阅读习惯".equals(((EduArticleBean) banner.getChildAt(i).getTag()).title))
                    return true;
            return false;
        }));
        // The title text must follow the banner and now name the second article instead of the
        // first.
        assertEquals("如何培养孩子的阅读习惯", title.getText().toString());
    }

    @Test
    public void thePartyBuildingModuleShowsOnlyItsOwnNews() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        // The screen that openModule returns is not the news list. The list is the screen started
        // after it.
        Activity search = openModule(home, "党建");
        Activity news = AppHost.next(search, 2000);
        assertTrue(String.valueOf(news), news instanceof EduNewsActivity);
        await(news, "教师党支部开展主题学习");
        // The general news title is checked as absent only after the party title was awaited, so
        // the list has already loaded.
        assertFalse(shows(news, "秋季运动会圆满结束"));
    }
}
