/*
 * Drives the home tab and the me tab under Robolectric, with a StubServer from AppHost for each
 * test. Tests log in by phone and password and edit the server's store to set up data the app will
 * fetch. They act on views through the Screens helpers and then check the screen started next, the
 * intent a tap saved on a shadow, or what the server stored. The layout tests fix screen sizes
 * with @Config and measure views with whole and top. link resolves a view URI through the package
 * manager, so the shared-link tests start the app as a browser hand-off would.
 */
package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.andview.refreshview.XRefreshView;

import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.plugin.plugin_notice.SchoolNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.module.ModuleClassifyActivity;
import garneRio.EduYunClient.ui.module.SearchModuleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home tab's jobs: J17 switch identity, J18 pull to refresh with J25 a banner (and home without one), J19 open a
 * module, J20 my modules with the groups under 全部, J21 search modules (J45 the synchronous classroom), J22 a recent
 * message, J23 a news article, J48 the me tab's card, counters and entries, and J91/J92 a shared link into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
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
    public void aTeacherOfTwoClassesSwitchesToTheOther() throws Exception {
        // A second identity, for class 2002, is added to user 10001 before login, so the switch
        // list below is expected to show two rows.
        JsonObject second = new JsonObject();
        second.addProperty("class_id", 2002);
        second.addProperty("user_type", 4);
        second.addProperty("uid_child", 0);
        server.store().user(10001).getAsJsonArray("identities").add(second);
        Activity home = AppHost.home("13800000001", "teacher123");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        AppHost.next(home, 2000);

        // Tapping the home title opens the identity switch screen.
        Screens.tapView(home, R.id.text_title);
        Activity choose = AppHost.next(home, 1000);
        assertTrue(String.valueOf(choose), choose instanceof SwitchIdentityActivity);
        RecyclerView list = choose.findViewById(R.id.identity_recycler);
        // getChildCount counts laid-out rows, so it equals the number of identities only while
        // every row fits on screen.
        assertEquals(2, list.getChildCount());
        Screens.find(list, "二年级(1)班").performClick();

        // Choosing a row is expected to finish the switch screen and store class 2002 as the
        // identity. After that, 家庭作业 should show on home.
        assertTrue(choose.isFinishing());
        assertEquals(2002, BaseData.getInstance(home).getIdentity().class_id);
        Screens.await(home, "家庭作业");
    }

    @Test
    public void aModuleOfTheHomeGridOpensItsScreen() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Screens.tap(Screens.await(home, "通知中心"));
        Activity opened = AppHost.next(home, 2000);
        assertTrue(String.valueOf(opened), opened instanceof SchoolNoticeActivity);
    }

    @Test
    public void aHomeNewsArticleOpensItsPageAndCountsTheRead() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Screens.tap(Screens.await(home, "秋季运动会圆满结束"));
        // Right after the tap, home is expected to show read_person_with_count formatted with 59.
        assertTrue(Screens.shows(home, home.getString(R.string.read_person_with_count, 59)));

        // The article opens in WebViewActivity, and its intent is read from home's shadow.
        Intent page = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = ((ActivityWebIntentData) page.getSerializableExtra("IntentData")).url;
        assertTrue(url, url.startsWith("file:///android_asset/news/detail.html?") && url.contains("article_id=3"));
    }

    @Test
    public void aRecentMessageOfTheFlipperOpensItsNotice() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Screens.tap(Screens.await(home, "开学通知"));
        Activity notice = AppHost.next(home, 2000);
        assertTrue(String.valueOf(notice), notice instanceof EduNoticeDetailActivity);
        Screens.await(notice, "下周一正式开学");
    }

    /** Whether all of {@code view} shows on the screen, none of it clipped. */
    private static boolean whole(View view) {
        Rect shown = new Rect();
        // All three conditions must hold. A false getGlobalVisibleRect means no part is visible,
        // and a smaller visible height means clipping. Without the last condition, a view of zero
        // height would count as wholly shown. Only vertical clipping is checked, so a view cut at
        // its side still passes.
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && view.getHeight() > 0;
    }

    /** The top of {@code view} on the screen. */
    private static int top(View view) {
        int[] at = new int[2];
        // Index 1 of the location array is the y coordinate.
        view.getLocationOnScreen(at);
        return at[1];
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void homeWithoutBannersShowsItsTitleScanModulesAndMessagesOnAPhonesScreen() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Screens.await(home, "开学通知");
        // With no banners, the pager holds no child pages.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.banner_viewpager)).getChildCount());

        int[] title = new int[2];
        home.findViewById(R.id.text_title).getLocationOnScreen(title);
        // A positive x means the title starts to the right of the screen's left edge, not at or
        // past it.
        assertTrue(title[0] > 0);
        assertTrue(whole(home.findViewById(R.id.scan)));
        // the modules start in the upper half, and the messages above the tab bar
        View modules = home.findViewById(R.id.home_module_viewpager_layout);
        assertTrue(modules.isShown());
        // With the 640dp height qualifier, the modules must start above the middle of the window,
        // which is 320dp.
        assertTrue(top(modules) < home.getWindow().getDecorView().getHeight() / 2);
        // homepage is taken as the tab bar, and new_msg must begin above it.
        assertTrue(top(home.findViewById(R.id.new_msg)) < top(home.findViewById(R.id.homepage)));
    }

    @Test
    public void pullingToRefreshBringsTheSchoolsNewBannerWhichOpensItsPage() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Screens.await(home, "通知中心");
        ViewPager banners = home.findViewById(R.id.banner_viewpager);
        assertEquals(0, banners.getChildCount());
        // The banner for school 1001 is added after home has loaded, so only the refresh can bring
        // it in. Only website_url is checked after the tap.
        JsonObject banner = new JsonObject();
        banner.addProperty("school_id", 1001);
        banner.addProperty("pic", "http://127.0.0.1:1/banner.png");
        banner.addProperty("website_url", "http://www.school.example/sports-day");
        banner.addProperty("title", "运动会");
        server.store().table("core_home_banners").add(banner);

        ((XRefreshView) home.findViewById(R.id.home_rf)).startRefresh();
        // The pager gains a child once the refreshed banner list arrives.
        assertTrue(Screens.waitFor(5000, () -> banners.getChildCount() > 0));
        Screens.tap(banners.getChildAt(0));
        Intent page = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.school.example/sports-day",
                ((ActivityWebIntentData) page.getSerializableExtra("IntentData")).url);
    }

    @Test
    public void aStudentsPullToRefreshKeepsTheNewestNewsAndClosesItsHeader() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        Screens.await(home, "秋季运动会圆满结束");
        XRefreshView refresh = home.findViewById(R.id.home_rf);
        refresh.startRefresh();
        // The refresh header is the first child. Its height returning to 0 shows that the refresh
        // finished and the header closed.
        View header = refresh.getChildAt(0);
        assertTrue(Screens.waitFor(6000, () -> header.getLayoutParams().height == 0));
        // The newest article must still show after the refresh has replaced the list.
        assertTrue(Screens.texts(home), Screens.shows(home, "秋季运动会圆满结束"));
    }

    /** The tile of {@code name} under {@code root}: its add or remove mark while editing. */
    private static View mark(Activity screen, int root, String name) {
        TextView tile = Screens.find(screen.findViewById(root), name);
        // When the tile is missing, the assertion fails with the screen's texts in its message.
        assertNotNull(name + " not on " + Screens.texts(screen), tile);
        // The mark is found through the parent that the tile's text shares with it.
        return ((View) tile.getParent()).findViewById(R.id.module_extend_image);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void myModulesAreEditedUnderAllAndHomeShowsThem() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Screens.tap(Screens.await(home, home.getString(R.string.str_all)));
        Activity all = AppHost.next(home, 2000);
        assertTrue(String.valueOf(all), all instanceof ModuleClassifyActivity);
        Screens.await(all, "校务");

        // The right title button enters edit mode. Screens.pause comes before the marks are looked
        // up.
        Screens.tapRight((BaseTitleActivity) all);
        Screens.pause();
        Screens.tap(mark(all, R.id.module_edit_type_recycler, "课堂测试"));
        // Adding a module while nine are chosen is refused with a toast naming the limit of 9.
        // 课堂测试 can only be added after 请假 is removed to free a place.
        assertEquals(all.getString(R.string.tips_max_add_modules, 9), ShadowToast.getTextOfLatestToast());
        Screens.tap(mark(all, R.id.module_my_layout_edit, "请假"));
        Screens.tap(mark(all, R.id.module_edit_type_recycler, "课堂测试"));
        // The second tap on the right button saves the edit.
        Screens.tapRight((BaseTitleActivity) all);

        assertTrue(Screens.waitFor(5000, () ->
                all.getString(R.string.str_save_success).equals(ShadowToast.getTextOfLatestToast())));
        // The stored order rows are only checked as text, for the sequence ,4" in their JSON.
        assertTrue(server.store().table("module_orders").toString().contains(",4\""));
        // Home is expected to update its grid, so the added module shows and the removed one does
        // not.
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(home, "课堂测试")));
        assertFalse(Screens.shows(home, "请假"));
    }

    @Test
    public void eachGroupUnderAllHasATitleRowAboveItsModules() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Screens.tap(Screens.await(home, home.getString(R.string.str_all)));
        Activity all = AppHost.next(home, 2000);
        Screens.await(all, "校务");
        RecyclerView groups = all.findViewById(R.id.module_type_recycler);
        // titleRow matches the exact text only, so the 学习 group's title row is found even when
        // tile names also contain 学习.
        TextView title = titleRow(groups, "学习");
        assertNotNull(Screens.texts(all), title);
        // The title's bottom must lie within the list's padded area, so the row is not clipped at
        // the bottom edge.
        assertTrue(title.getBottom() <= groups.getHeight() - groups.getPaddingBottom());

        Screens.tapRight((BaseTitleActivity) all);
        Screens.pause();
        // Edit mode uses a separate list, and that list must carry the same group title.
        assertNotNull(titleRow(all.findViewById(R.id.module_edit_type_recycler), "学习"));
    }

    /** The shown row of {@code list} that reads {@code name} and nothing else (a tile of 在线学习 does not count). */
    private static TextView titleRow(View list, String name) {
        for (TextView text : Screens.shown(list, name))
            if (text.getText().toString().equals(name))
                return text;
        // Returns null when no row matches, which callers turn into an assertion failure.
        return null;
    }

    @Test
    public void theAdminSearchesAllModulesAndOpensTheSynchronousClassroom() throws Exception {
        Activity home = AppHost.home("13600000001", "admin123");
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        Screens.tap(Screens.await(home, home.getString(R.string.str_all)));
        Activity all = AppHost.next(home, 2000);
        Screens.await(all, "校务");
        Screens.tapView(all, R.id.text_search_new);
        Activity search = AppHost.next(all, 2000);
        assertTrue(String.valueOf(search), search instanceof SearchModuleActivity);
        EditText box = search.findViewById(R.id.search_content);

        box.setText("作文");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for 作文 finds nothing, so the empty state shows.
        assertTrue(search.findViewById(R.id.no_info).isShown());
        // The clear button empties the box and is expected to hide both the empty state and
        // itself.
        Screens.tapView(search, R.id.iv_search_empty);
        assertEquals("", box.getText().toString());
        assertFalse(search.findViewById(R.id.no_info).isShown());
        assertFalse(search.findViewById(R.id.iv_search_empty).isShown());
        box.setText("同步");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The 同步 query must show the synchronous classroom module and not the empty-state text.
        TextView found = Screens.await(search, "同步课堂");
        assertFalse(Screens.texts(search), Screens.shows(search, "没有找到相关应用"));
        Screens.tap(found);
        Activity page = AppHost.next(search, 3000);
        assertTrue(String.valueOf(page), page instanceof WebViewActivity);
        String url = ((ActivityWebIntentData) page.getIntent().getSerializableExtra("IntentData")).url;
        // The expected URL carries the logged-in admin's uid, 40001, and the identity fields as
        // query parameters.
        assertEquals("http://sync.school.example/login?uid=40001&user_type=0&class_id=2001", url);
    }

    @Test
    public void theMeTabScrollsToItsLastEntriesAndShowsItsCountsLabelled() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Screens.tapView(home, R.id.user_center);
        // The points layout is polled until it exists before whole is checked, because the me
        // tab's views may only appear after the tap.
        assertTrue(Screens.waitFor(3000, () -> home.findViewById(R.id.integral_layout) != null
                && whole(home.findViewById(R.id.integral_layout))));
        View points = home.findViewById(R.id.integral_layout);
        assertNotNull(Screens.find(points, home.getString(R.string.core_app_integral)));
        assertNotNull(Screens.find(home.findViewById(R.id.task_layout), home.getString(R.string.str_today_task)));

        View devices = home.findViewById(R.id.user_device);
        // Asks the scroll parents to bring the whole devices entry on screen. Passing true for
        // immediate asks for the scroll without animation.
        devices.requestRectangleOnScreen(new Rect(0, 0, devices.getWidth(), devices.getHeight()), true);
        assertTrue(Screens.waitFor(5000, () -> whole(devices)));
    }

    /** A link into the app, as a browser hands it to the system: it resolves to the launcher. */
    private static Intent link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Resolves the ACTION_VIEW intent through the package manager and pins it to the matching
        // activity, as the system does for a browser hand-off.
        view.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // Each link used in these tests must resolve to LoadingActivity.
        assertEquals(LoadingActivity.class.getName(), view.getComponent().getClassName());
        return view;
    }

    @Test
    public void aSharedLinkOpensItsScreenOnStartAndOverTheRunningApp() throws Exception {
        Activity first = AppHost.home("13800000001", "teacher123");
        first.finish();
        // Finishing the first home and calling performDestroy by reflection tears it down, so the
        // next link starts the app again from the launcher.
        ReflectionHelpers.callInstanceMethod(Activity.class, first, "performDestroy");

        Activity start = AppHost.start(link("eduyunclient://open?start_type=6"));
        // With start_type=6, the launcher is expected to go on to home, and home then opens
        // ShowActivity.
        Activity home = AppHost.next(start, 6000);
        assertTrue(String.valueOf(home), home instanceof HomeFragmentActivity);
        Activity show = AppHost.next(home, 2000);
        assertTrue(String.valueOf(show), show instanceof ShowActivity);

        Activity again = AppHost.start(link("eduyunclient://open?start_type=4&id=1"));
        // With home running, the launcher is expected to finish at once and restart itself without
        // the link data. The article page is then started from the same activity. The link's id=1
        // is expected to end in the detail page for article_id=3.
        assertTrue(again.isFinishing());
        Intent brought = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), brought.getComponent().getClassName());
        assertNull(brought.getData());
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity that
        // follows returns it.
        assertTrue(Screens.waitFor(5000, () -> Shadows.shadowOf(again).peekNextStartedActivity() != null));
        Intent page = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        ActivityWebIntentData data = (ActivityWebIntentData) page.getSerializableExtra("IntentData");
        assertEquals("file:///android_asset/news/detail.html?article_id=3&type=0", data.url);
        assertEquals("秋季运动会", data.title);
        assertEquals(1, data.rights.size());
    }

    @Test
    public void aSharedLinkWithoutItsTypeOnlyBringsTheRunningAppForward() throws Exception {
        AppHost.home("13800000001", "teacher123");
        Activity again = AppHost.start(link("eduyunclient://open?id=1"));
        // Without start_type, only the launcher's restart is expected, and only the first started
        // intent is read.
        assertTrue(again.isFinishing());
        assertEquals(LoadingActivity.class.getName(),
                Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
