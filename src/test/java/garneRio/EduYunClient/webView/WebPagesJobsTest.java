/*
 * Drives the app through Robolectric, from its launcher or home screen, to each screen that loads
 * a bundled web page. Each test then checks the URL that screen's WebView was last told to load
 * and that the named asset really exists. The shadow WebView runs no script, so the tests play the
 * page's part: they invoke the object registered as "_eduYunBridge" directly, then inspect what
 * the app did, such as the activity it started, the javascript: URL it loaded, or the toast or
 * dialog it showed. A stub server is started before each test and stopped after it. Tests that
 * need particular home-grid modules reorder the server's module table with upFront before logging
 * in.
 */
package garneRio.EduYunClient.webView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactJobsTest;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentDataDetailActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowPublishActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthShareData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.user.NewUserDataActivity;
import garneRio.EduYunClient.webView.mall.MallSelectClasslActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.awaitFinish;
import static host.Screens.comeBack;
import static host.Screens.first;
import static host.Screens.pass;
import static host.Screens.row;
import static host.Screens.tap;
import static host.Screens.tapRight;
import static host.Screens.tapInDialog;
import static host.Screens.tapRow;
import static host.Screens.tapView;
import static host.Screens.texts;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs that open the app's own web pages (assets): the agreement (J09), news (J23, J31), classroom tests and
 * ranking (J33, J40), timetable (J35), dictionary (J39), mall and orders (J42), my pages (J52-J56, J60), addresses
 * (J64), picking classes for a purchase (J98), a missing page (HtmlCopyUtil), tutors, wearables and gifts (plugins), the
 * bridge's actions (J94-J103),
 * started from the launcher as a person would. The
 * WebView here runs no script, so each test checks the page the web screen is asked to load exists in the
 * assets with the parameters the app passes, and calls the app's bridge handlers as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobsTest {
    /**
     * The stub server for the current test, replaced before each test; tests read and edit its
     * store tables (modules, growth_posts, device_tutors) while the app runs against it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so edits one test makes to the store are made on the server
        // returned here.
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // JUnit runs this after every test, including a failing one, so the server is always
        // stopped.
        AppHost.stop(server);
    }

    private static String loaded(WebViewActivity web) {
        // The last URL passed to the WebView's loadUrl, as the shadow recorded it, or null before
        // any load. The app's answers to bridge calls arrive as javascript: URLs through the same
        // channel, so the tests read those here too.
        return Shadows.shadowOf(web.mWebView).getLastLoadedUrl();
    }

    /** The web screen {@code from} opens once it loads its page: an asset page {@code path}, which exists. */
    private static WebViewActivity page(Activity from, String path) throws Exception {
        // The failure message names whatever screen did open, so a wrong screen is easy to spot.
        Activity next = AppHost.next(from, 3000);
        assertTrue(String.valueOf(next), next instanceof WebViewActivity);
        WebViewActivity web = (WebViewActivity) next;
        // The page loads after the activity starts, so this polls up to 3000 ms for a first load;
        // on failure it reports the URL the intent asked for.
        assertTrue(web.intentData.url, waitFor(3000, () -> loaded(web) != null));
        String url = loaded(web);
        // Accepts the bare asset URL or the asset URL with a query string. For path
        // "customer/myscore.html", ".../customer/myscore.html?uid=20001" passes, but
        // ".../customer/myscore.htmlx" fails because the next character must be '?'.
        assertTrue(url, url.equals("file:///android_asset/" + path) || url.startsWith("file:///android_asset/" + path + "?"));
        try {
            // Opening the asset proves the page ships with the app; the URL check alone would pass
            // for a page that isn't there. The stream is closed at once because only its existence
            // matters.
            web.getAssets().open(path).close();
        } catch (IOException e) {
            // Rethrown as an AssertionError so a missing page reads as a test failure rather than
            // an error.
            throw new AssertionError("no asset page " + path);
        }
        return web;
    }

    private static boolean shown(Activity screen, int id) {
        // Needs both checks: findViewById may return null, and isShown is false while the view or
        // any ancestor is hidden, for example before the user-centre tab is shown.
        return screen.findViewById(id) != null && screen.findViewById(id).isShown();
    }

    /** What the page's script does: calls the app's bridge handler {@code name} with {@code data}. */
    private static void js(WebViewActivity web, String name, String data) throws InterruptedException {
        // The object the app registered with the WebView under the name "_eduYunBridge".
        Object bridge = Shadows.shadowOf(web.mWebView).getJavascriptInterface("_eduYunBridge");
        // Calls its invoke method by reflection, with the handler name, the JSON data and an empty
        // third argument. The getScoreReminder loop passes a callback name in that third place and
        // reads it back.
        ReflectionHelpers.callInstanceMethod(bridge, "invoke", ClassParameter.from(String.class, name),
                ClassParameter.from(String.class, data), ClassParameter.from(String.class, ""));
        // Lets 200 ms pass so the handler's work has run before the caller checks what it started
        // or loaded.
        pass(200);
    }

    /** Puts the modules named first in the school's list, where the home screen's grid shows them. */
    private void upFront(String... names) {
        // The live array held by the store; it is reordered in place so the server serves the new
        // order.
        JsonArray table = server.store().table("modules");
        List<JsonElement> front = new ArrayList<>(), rest = new ArrayList<>();
        for (JsonElement e : table)
            (Arrays.asList(names).contains(e.getAsJsonObject().get("module_name").getAsString()) ? front : rest).add(e);
        // Emptied and refilled rather than replaced, so the very array object the store holds ends
        // up reordered.
        while (table.size() > 0)
            table.remove(0);
        front.forEach(table::add);
        rest.forEach(table::add);
    }

    /** Taps the module {@code name} on the home screen. */
    private static void module(Activity home, String name) throws Exception {
        // await finds the view showing that text on the home screen, and the tap goes to that
        // view.
        tap(await(home, name));
    }

    @Test
    public void theAgreementOpensFromRegistration() throws Exception {
        // Launching without a login leaves the app on its login screen.
        Activity login = AppHost.launch();
        tapView(login, R.id.Login_registerbutton);
        Activity register = AppHost.next(login, 2000);
        tapView(register, R.id.regester_text);
        // The agreement page carries no query, so page's exact-match branch is what accepts it.
        page(register, "protocol.html");
    }

    @Test
    public void aParentsOwnPagesOpenFromMe() throws Exception {
        // Logs in as a parent; the score page's URL below shows this login's uid is 20001.
        Activity home = AppHost.home("13900000001", "parent123");
        tapView(home, R.id.user_center);
        // The user centre's rows appear only after the tab switch, so this waits until the score
        // row is actually shown.
        assertTrue(waitFor(3000, () -> shown(home, R.id.integral_layout)));

        tapView(home, R.id.integral_layout);
        WebViewActivity score = page(home, "customer/myscore.html");
        // The app appends the logged-in user's id to the score page's URL.
        assertTrue(loaded(score).contains("uid=20001"));
        // The score screen's right title button leads on to the mall's product list.
        tapRight(score);
        page(score, "mall/productlist.html");

        tapView(home, R.id.gift_layout);
        page(home, "customer/mygift.html");
        tapView(home, R.id.user_publish);
        page(home, "customer/mypublished.html");
        tapView(home, R.id.user_intimacy);
        page(home, "customer/mycloseness.html");

        // today's tasks: "complete your profile" opens the profile, whose addresses are a page of their own
        tapView(home, R.id.task_layout);
        WebViewActivity tasks = page(home, "customer/mytask.html");
        // Task id 3 is the one that opens the profile screen.
        js(tasks, "goTask", "{\"id\":3}");
        Activity profile = AppHost.next(tasks, 2000);
        assertTrue(String.valueOf(profile), profile instanceof NewUserDataActivity);
        tapView(profile, R.id.user_addr_layout);
        WebViewActivity addresses = page(profile, "mall/addresslist.html");
        // The title comes from the web screen's intent data, not from the page.
        assertEquals("收货地址", addresses.intentData.title);
    }

    @Test
    public void aParentsModulesOpenTheirPages() throws Exception {
        // Moved to the front before login so these five modules are in the grid the home screen
        // builds.
        upFront("课堂测试", "班级排行榜", "新华字典", "商城", "课程表");
        Activity all = AppHost.home("13900000001", "parent123");
        module(all, "课程表");
        // The timetable page receives the class id from the app.
        assertTrue(loaded(page(all, "homeschoolcommunication/schedule/scheduledetail.html")).contains("class_id=2001"));
        module(all, "课堂测试");
        assertTrue(loaded(page(all, "homeclasstest/parentindex.html")).contains("class_id=2001"));
        module(all, "班级排行榜");
        // The ranking module opens the same parentindex page as the classroom tests; only
        // defaulttab=4 in its query tells them apart.
        assertTrue(loaded(page(all, "homeclasstest/parentindex.html")).contains("defaulttab=4"));
        module(all, "新华字典");
        page(all, "cidian/xinhuazidian/zidian_index.html");
        module(all, "商城");
        WebViewActivity mall = page(all, "mall/productlist.html");
        // On the mall, the right title button opens the order list.
        tapRight(mall);
        page(mall, "mall/orderlist.html");
    }

    /** A module the server names by a page the assets don't hold: the web screen closes at once. */
    @Test
    public void aTeachersWebModulesOpenAndAMissingPageCloses() throws Exception {
        // Builds a module whose request names a news page the assets don't hold; user_types lists
        // only 4.
        JsonObject missing = new JsonObject();
        missing.addProperty("module_id", 99);
        missing.addProperty("module_name", "缺页模块");
        missing.addProperty("module_type_id", 6);
        missing.addProperty("module_type_name", "资讯");
        missing.addProperty("request", "/news/nothing.html?type=0");
        JsonArray types = new JsonArray();
        types.add(4);
        missing.add("user_types", types);
        // Added to the live module table before login, then moved to the front with the two real
        // modules.
        server.store().table("modules").add(missing);
        upFront("缺页模块", "课堂测试", "教育资讯");
        Activity all = AppHost.home("13800000001", "teacher123");
        // A headline on the home screen opens that article's detail page with its id in the query.
        tap(await(all, "秋季运动会圆满结束"));
        assertTrue(loaded(page(all, "news/detail.html")).contains("article_id=3"));
        module(all, "课堂测试");
        // For a teacher the classroom-test module opens teacherindex rather than the parent's
        // parentindex.
        assertTrue(loaded(page(all, "homeclasstest/teacherindex.html")).contains("class_id=2001"));
        module(all, "教育资讯");
        Activity news = AppHost.next(all, 2000);
        // The news screen shows its right title view only once it is ready, so this polls until it
        // is non-null and shown before tapping it.
        assertTrue(waitFor(3000, () -> ((BaseTitleActivity) news).getTitleBar().getRightView() != null
                && ((BaseTitleActivity) news).getTitleBar().getRightView().isShown()));
        tapRight((BaseTitleActivity) news);
        // The publish page is told the module it publishes to through module_id.
        assertTrue(loaded(page(news, "news/publish.html")).contains("module_id=1"));

        // The screen for the missing page still starts as a WebViewActivity; awaitFinish checks
        // that it then finishes by itself.
        module(all, "缺页模块");
        Activity web = AppHost.next(all, 2000);
        assertTrue(String.valueOf(web), web instanceof WebViewActivity);
        awaitFinish(web);
    }

    /**
     * What the news page's share() hands to shareInformation for {@code article}: each name with its value as the
     * page's script computes it (the WebView here runs no script).
     */
    private static String shareOf(WebViewActivity news, JsonObject article) throws IOException {
        // Reads the page's source from the assets as UTF-8 so the test can compute what its
        // share() would send.
        String page = new String(news.getAssets().open("news/detail.html").readAllBytes(), StandardCharsets.UTF_8);
        // DOTALL lets the object literal span lines. The lazy group ends at the first "});" after
        // the call, so the literal must not contain that sequence itself.
        Matcher call = Pattern.compile("App\\.call\\('shareInformation', \\{(.*?)\\}\\);", Pattern.DOTALL).matcher(page);
        assertTrue(page, call.find());
        JsonObject data = new JsonObject();
        // Splits on every comma, so each value the page passes must be free of commas.
        for (String pair : call.group(1).split(",")) {
            // Splits only at the first colon, so a colon inside a value stays with the value.
            String name = pair.split(":", 2)[0].trim(), value = pair.split(":", 2)[1].trim();
            // Accepts three value shapes: article.x, then (article.x || [])[0], then ((article.x
            // || [])[0] || {}).y. Group 1 is x, group 2 marks the [0] index, and group 4 is y.
            // With the picture the share test adds, ((article.imgs || [])[0] || {}).img gives
            // "news/sports_day.jpg".
            Matcher field = Pattern.compile("\\(*article\\.(\\w+)( \\|\\| \\[\\]\\)\\[0\\])?( \\|\\| \\{\\}\\)\\.(\\w+))?").matcher(value);
            // location.href becomes the URL the WebView loaded, as the script would see it. A
            // literal true or false is kept as a boolean, and any other expression fails the test
            // rather than being guessed. A plain field is copied as is, and a missing one is
            // handed over as null. An indexed field is left out entirely when its array is absent
            // or empty.
            if (value.equals("location.href"))
                data.addProperty(name, loaded(news));
            else if (value.matches("true|false"))
                data.addProperty(name, Boolean.parseBoolean(value));
            else if (!field.matches())
                throw new AssertionError("the share hands over " + value);
            else if (field.group(2) == null)
                data.add(name, article.get(field.group(1)));
            else if (article.has(field.group(1)) && article.getAsJsonArray(field.group(1)).size() > 0)
                data.add(name, field.group(3) == null ? article.getAsJsonArray(field.group(1)).get(0)
                        : article.getAsJsonArray(field.group(1)).get(0).getAsJsonObject().get(field.group(4)));
        }
        // Returned as JSON text, ready to pass to js() as the bridge data.
        return data.toString();
    }

    /**
     * J23's share: an article shared to the growth record is published with its title, picture and id, as the news
     * page hands them over; a share the bridge can't read opens nothing.
     */
    @Test
    public void aNewsArticleSharedToGrowthIsPublishedWithItsTitlePictureAndId() throws Exception {
        JsonObject picture = new JsonObject();
        picture.addProperty("img", "news/sports_day.jpg");
        // Gives article 3 one picture so the share has one to hand over; the article's imgs array
        // must already exist in the store, or getAsJsonArray yields null.
        server.store().find("core_news_articles", "id", 3).getAsJsonArray("imgs").add(picture);
        Activity home = AppHost.home("13800000001", "teacher123");
        tap(await(home, "秋季运动会圆满结束"));
        WebViewActivity news = page(home, "news/detail.html");
        // Data the bridge can't parse as JSON opens no share dialog, so the growth option isn't
        // there to tap.
        js(news, "shareInformation", "{title:");
        assertFalse(tapInDialog(news.getString(R.string.core_app_share_growth)));

        // The well-formed share, computed by shareOf from the same stored article the page shows.
        js(news, "shareInformation", shareOf(news, server.store().find("core_news_articles", "id", 3)));
        assertTrue(tapInDialog(news.getString(R.string.core_app_share_growth)));
        Activity publish = AppHost.next(news, 2000);
        assertTrue(String.valueOf(publish), publish instanceof GrowthpublishActivity);
        await(publish, "秋季运动会圆满结束");
        // Reads the publish screen's private share card by reflection; its picture must be the one
        // added above.
        GrowthShareData card = ReflectionHelpers.getField(publish, "growthShareBean");
        assertEquals("news/sports_day.jpg", card.pic_url);
        ((GrowthpublishActivity) publish).onClickRight();
        JsonArray posts = server.store().table("growth_posts");
        assertTrue(waitFor(5000, () -> posts.toString().contains("\"web_share_id\":3")));
        // Takes the last element as the post just made, which relies on the store appending new
        // rows.
        JsonObject post = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals(3, post.get("web_share_id").getAsInt());
        // The post must carry the article-share type, not an ordinary growth type.
        assertEquals(GrowthData.Type.GROWTH_TYPE_ARTICLE_SHARE, post.get("grow_up_type").getAsInt());
    }

    /** The mall's class SMS package: the classes picked for it come back to the page. */
    @Test
    public void theClassesPickedForAnSmsPackageComeBackToThePage() throws Exception {
        upFront("商城");
        Activity home = AppHost.home("13800000001", "teacher123");
        module(home, "商城");
        WebViewActivity mall = page(home, "mall/productlist.html");

        // a tap on the SMS package: its own page, which asks the app for the classes
        js(mall, "jsredirect", "{\"url\":\"/mall/producttypedetail.html?product_type=6&uid=10001&class_ids=2001&type=0\",\"title\":\"购买短信包\"}");
        // The jsredirect above asks the app to open that asset page under the given title, and the
        // page check accepts its query.
        WebViewActivity buy = page(mall, "mall/producttypedetail.html");
        // The page names class 2001 only by "2001"; the assertion at the end shows the class comes
        // back under the name the app holds for it.
        js(buy, "selectClassForJS", "{\"param\":[{\"classid\":2001,\"classname\":\"2001\"}]}");
        // Peeks rather than takes, so the request stays recorded; Robolectric delivers no result
        // by itself, so the test hands it back later.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(buy).peekNextStartedActivityForResult();
        Activity pick = AppHost.next(buy, 2000);
        assertTrue(String.valueOf(pick), pick instanceof MallSelectClasslActivity);
        ListView list = pick.findViewById(R.id.mall_select_class_listview);
        assertTrue(texts(pick), waitFor(3000, () -> list.getCount() > 0));
        // Builds the first row's view straight from the adapter to read its check box; the class
        // the page sent arrives already ticked.
        CheckBox first = (CheckBox) list.getAdapter().getView(0, null, list);
        assertTrue("the page's class comes ticked", first.isChecked());

        // With the only class unticked, confirming must leave the pick screen open.
        first.setChecked(false);
        tap(pick, "确定");
        assertTrue("nothing picked: the screen stays", !pick.isFinishing());
        ((CheckBox) list.getAdapter().getView(0, null, list)).setChecked(true);
        // Re-ticked on a freshly built row view, confirming now finishes the screen.
        tap(pick, "确定");
        awaitFinish(pick);
        ShadowActivity shadow = Shadows.shadowOf(pick);
        // Passes the code and intent the pick screen set to the buying screen's onActivityResult,
        // as the system would.
        Shadows.shadowOf(buy).receiveResult(asked.intent, shadow.getResultCode(), shadow.getResultIntent());
        comeBack(buy);
        // The app answers the page by loading a javascript: URL that calls setClass with each
        // class's id and name.
        assertTrue(loaded(buy), loaded(buy).startsWith("javascript:setClass([{\"classid\":2001,\"classname\":\"一年级(1)班\"}"));
    }

    /** The screen the page's script asked to open last. */
    private static Intent opened(Activity web) {
        // The shadow's getNextStartedActivity removes the intent it returns, so each call consumes
        // one start. A handler that opened nothing fails here, with the screen named.
        Intent intent = Shadows.shadowOf(web).getNextStartedActivity();
        assertTrue("nothing opened from " + web, intent != null);
        return intent;
    }

    /**
     * J103 the task page's tasks; on the home-school page it leads to, J99 creating and joining a class, J100
     * contacting people and J98 picking contacts, each as the page's script asks; a profile of no one opens nothing.
     */
    @Test
    public void theTaskAndHomeSchoolPagesOpenWhatTheirScriptsAskFor() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        tapView(home, R.id.user_center);
        assertTrue(waitFor(3000, () -> shown(home, R.id.task_layout)));
        tapView(home, R.id.task_layout);
        WebViewActivity tasks = page(home, "customer/mytask.html");
        // Pairs each goTask id with the native screen it must start; each check consumes that
        // start, so the next id is judged on its own.
        Object[][] goTasks = {{8, GrowthpublishActivity.class}, {9, GrowthActivity.class}, {13, EduNewsActivity.class},
                {15, ClassListActivity.class}, {16, InviteActivity.class}, {19, ShowPublishActivity.class}, {20, ShowActivity.class}};
        for (Object[] task : goTasks) {
            js(tasks, "goTask", "{\"id\":" + task[0] + "}");
            assertEquals("task " + task[0], ((Class<?>) task[1]).getName(), opened(tasks).getComponent().getClassName());
        }
        // Task 11 opens the mall page and task 5 opens the home-school page, both inside the web
        // screen rather than as native screens.
        js(tasks, "goTask", "{\"id\":11}");
        page(tasks, "mall/productlist.html");
        js(tasks, "goTask", "{\"id\":5}");
        WebViewActivity school = page(tasks, "homeschoolcommunication/index.html");

        js(school, "goCreateClass", "{}");
        assertEquals(ClassCreateActivity.class.getName(), opened(school).getComponent().getClassName());
        js(school, "goEnterClass", "{}");
        assertEquals(ClassUserEnterSearchActivity.class.getName(), opened(school).getComponent().getClassName());
        js(school, "talkToFriendForJS", "{\"uid_to\":10001}");
        // One-to-one chat gets its target as a long inside the "IntentData" extra.
        assertEquals(10001L, ((ActivityChatIntentDataForSingle) opened(school).getSerializableExtra("IntentData")).uid_target);
        js(school, "talkForJS", "{\"class_id\":2001,\"user_type\":1,\"class_name\":\"一年级(1)班\"}");
        assertEquals(2001, ((ActivityChatIntentDataForGroup) opened(school).getSerializableExtra("IntentData")).classID);
        // A call opens a tel: URI; a message opens an smsto: URI with the text in the sms_body
        // extra.
        js(school, "telForJS", "{\"tel\":\"13800000001\"}");
        assertEquals("tel:13800000001", opened(school).getDataString());
        js(school, "sendMesForJS", "{\"tel\":\"13800000001\",\"context\":\"王老师您好\"}");
        Intent sms = opened(school);
        assertEquals("smsto:13800000001", sms.getDataString());
        assertEquals("王老师您好", sms.getStringExtra("sms_body"));
        js(school, "goStudentDetail", "{\"uid\":30001,\"class_id\":2001,\"student_name\":\"张小明\"}");
        assertEquals(StudentDataDetailActivity.class.getName(), opened(school).getComponent().getClassName());
        js(school, "goHisCenter", "{\"uid\":0}");
        // A uid of 0 starts nothing; this check relies on every earlier start having been consumed
        // by opened.
        assertNull(Shadows.shadowOf(school).getNextStartedActivity());
        js(school, "goHisCenter", "{\"uid\":10001}");
        assertEquals(HecenterActivity.class.getName(), opened(school).getComponent().getClassName());
        // The menu's items with no urlType run their url as script on the page, while urlType 1
        // items open an asset page.
        js(school, "showMenuForJS", "{\"jsonArray\":[{\"title\":\"发消息\",\"url\":\"sendMsg()\"},"
                + "{\"title\":\"我的发布\",\"urlType\":1,\"url\":\"/customer/mypublished.html\"}]}");
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        tapRow(menu, row(menu, "发消息"));
        assertEquals("javascript:sendMsg()", loaded(school));
        js(school, "showMenuForJS", "{\"jsonArray\":[{\"title\":\"我的发布\",\"urlType\":1,\"url\":\"/customer/mypublished.html\"}]}");
        // A second menu is requested, and the latest dialog is looked up again before tapping.
        ListView menu2 = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        tapRow(menu2, row(menu2, "我的发布"));
        page(school, "customer/mypublished.html");
        js(school, "selectContactsForJS", "{\"param\":[{\"uid\":10001}]}");
        Intent pick = opened(school);
        assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
        ActivityClassContactIntentData picked = (ActivityClassContactIntentData) pick.getSerializableExtra("IntentData");
        // The contacts screen is opened for the mall, with the page's uid already selected.
        assertTrue(picked.forMall && picked.selectedId.contains("10001"));
    }

    /**
     * On a mall page, as its script asks: J94 a new title with its own right action and back handled by the page,
     * J96 Alipay (unpaid here), J95 WeChat Pay (no WeChat: no result), J101 an address from the map and navigation
     * (not supported), J102 score reminders kept per module, J97 photos (no camera; the album).
     */
    @Test
    public void aMallPagesScriptUsesTheAppsTitlePaymentsMapRemindersAndPictures() throws Exception {
        upFront("商城");
        Activity home = AppHost.home("13900000001", "parent123");
        module(home, "商城");
        WebViewActivity mall = page(home, "mall/productlist.html");

        // resetTitle replaces the title and gives the right button the child's action; a urlType 1
        // child opens its asset page under the child's title.
        js(mall, "resetTitle", "{\"title\":\"确认订单\",\"children\":[{\"urlType\":1,\"title\":\"收货地址\",\"url\":\"/mall/addresslist.html?uid=20001\"}]}");
        await(mall, "确认订单");
        tapRight(mall);
        assertEquals("收货地址", page(mall, "mall/addresslist.html").intentData.title);
        // After registerClickBack, back calls the page's onClickBack instead of closing the
        // screen.
        js(mall, "registerClickBack", "productlist.html");
        mall.onBackPressed();
        assertEquals("javascript:onClickBack()", loaded(mall));
        assertTrue(!mall.isFinishing());

        js(mall, "startAlipay", "{\"payParameter\":\"out_trade_no=M1001&total_amount=6.00\"}");
        // The Alipay result comes back asynchronously as a GetAliPayResult call, so this polls;
        // here its resultStatus is 4000.
        assertTrue(waitFor(3000, () -> loaded(mall).startsWith("javascript: GetAliPayResult(")));
        assertTrue(loaded(mall), loaded(mall).contains("\"resultStatus\":\"4000\""));
        js(mall, "startWeiXinPay", "{\"prepay_id\":\"wx1001\",\"out_trade_no\":\"M1002\"}");
        // With no WeChat to answer, no GetWeiXinPayResult call arrives within 500 ms.
        pass(500);
        assertTrue(loaded(mall), !loaded(mall).contains("GetWeiXinPayResult"));

        js(mall, "goResetAddress", "{\"latitude\":34.26,\"longitude\":108.94,\"address\":\"西安市\"}");
        // The map is opened for a result, which the test hands back by hand with the new position.
        ShadowActivity.IntentForResult map = Shadows.shadowOf(mall).getNextStartedActivityForResult();
        assertEquals(MapSelectAddressActivity.class.getName(), map.intent.getComponent().getClassName());
        Shadows.shadowOf(mall).receiveResult(map.intent, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 34.25).putExtra("longitude", 108.95).putExtra("address", "雁塔区"));
        // The picked address is sent to the page through resetAddress.
        assertTrue(loaded(mall), loaded(mall).startsWith("javascript:resetAddress(") && loaded(mall).contains("雁塔区"));
        js(mall, "startBaiduNavigation", "{}");
        assertEquals(mall.getString(R.string.tips_bai_du_map_not_support), ShadowToast.getTextOfLatestToast());

        // Turns reminders off for module 18 only. Module 18 must then report is_remind 0 and
        // module 4 must still report 1.
        js(mall, "setScoreReminder", "{\"module\":18,\"is_remind\":0}");
        Object bridge = Shadows.shadowOf(mall.mWebView).getJavascriptInterface("_eduYunBridge");
        for (int module : new int[]{18, 4}) {
            ReflectionHelpers.callInstanceMethod(bridge, "invoke", ClassParameter.from(String.class, "getScoreReminder"),
                    ClassParameter.from(String.class, "{\"module\":" + module + "}"), ClassParameter.from(String.class, "cb_" + module));
            pass(200);
            // For module 18 the expected text is "cb_18","{\"is_remind\":0 — the data travels as a
            // JSON string escaped inside the call.
            assertTrue(Shadows.shadowOf(mall.mWebView).getLastEvaluatedJavascript(), Shadows.shadowOf(mall.mWebView)
                    .getLastEvaluatedJavascript().contains("\"cb_" + module + "\",\"{\\\"is_remind\\\":" + (module == 18 ? 0 : 1)));
        }

        js(mall, "takePhotoForJS", "{\"uploadUrl\":\"1001\"}");
        // With no camera, taking a photo only shows the not-supported toast.
        assertEquals(mall.getString(R.string.device_not_support_function), ShadowToast.getTextOfLatestToast());
        // Choosing the album from the dialog opens the picture picker, with the page's resultCount
        // passed on as maxCount.
        js(mall, "selectImgForJS", "{\"resultCount\":3,\"targetType\":1,\"folder\":\"mall\"}");
        assertTrue(tapInDialog(mall.getString(R.string.select_from_the_album)));
        Intent album = opened(mall);
        assertEquals(PictureSelectActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(3, album.getIntExtra("maxCount", 0));
    }

    /** Nearby tutors: a listing's page, applying to settle in, and the settled centre's own pages. */
    @Test
    public void theTutorPagesOpenFromTheMap() throws Exception {
        upFront("附近家教");
        Activity home = AppHost.home("13900000001", "parent123");
        module(home, "附近家教");
        // Cast so the title bar's right button can be tapped and its text awaited.
        BaseTitleActivity map = (BaseTitleActivity) AppHost.next(home, 3000);
        await(map, "区域内机构");
        tapView(map, R.id.neighboredu_map_list_btn);
        Activity list = AppHost.next(map, 3000);
        tap(await(list, "陈老师"));
        // A listing opens its centre's detail page with that centre's id.
        assertTrue(loaded(page(list, "training/trainingcenterdetail.html")).contains("training_center_id=1"));

        // The right button reads as "settle in" while this user has no centre of their own.
        await(map, map.getString(R.string.str_settled_in));
        tapRight(map);
        page(map, "training/trainingcenterchoose.html");
        // what the page's "settle in as a centre" stores; the map asks again when it shows
        JsonObject centre = server.store().find("device_tutors", "type", 1).deepCopy();
        centre.addProperty("id", 9);
        centre.addProperty("uid", 20001);
        centre.addProperty("status", 1);
        server.store().table("device_tutors").add(centre);
        comeBack(map);
        // comeBack lets the map show again and query anew; the pause gives that query time to land
        // before the menu is used.
        pass(1000);
        // Parallel arrays: menu item i is looked up by its string resource name at run time, and
        // page i must then open for centre 9.
        String[] items = {"str_mechanism_home", "str_mechanism_info", "str_course_arrange", "str_auth_info"};
        String[] pages = {"trainingcenterdetail", "trainingcentercomplete", "trainingplanlist", "trainingcenteradd"};
        for (int i = 0; i < items.length; i++) {
            tapRight(map);
            assertTrue(items[i], tapInDialog(map.getString(map.getResources().getIdentifier(items[i], "string", map.getPackageName()))));
            assertTrue(loaded(page(map, "training/" + pages[i] + ".html")).contains("training_center_id=9"));
        }
    }

    /** The family circle's "about smart wear" page, and the mall it leads to. */
    @Test
    public void theWearableIntroductionLeadsToTheMall() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        // Reaches the contacts screen from home through the contacts tests' own helper.
        Activity contacts = ContactJobsTest.contacts(home);
        tapView(contacts, R.id.item_select_family);
        Activity family = AppHost.next(contacts, 2000);
        tapView(family, R.id.understand_smart_wear);
        WebViewActivity intro = page(family, "customer/introduction.html");
        tapRight(intro);
        // The mall opens from the introduction with defaultsel=1 in its query.
        assertTrue(loaded(page(intro, "mall/productlist.html")).contains("defaultsel=1"));
    }

    /** A growth post's gift button: the gifts on one's own post, or the mall's gifts for another's. */
    @Test
    public void aGrowthPostsGiftOpensTheGiftsOrTheMall() throws Exception {
        upFront("成长足迹");
        Activity home = AppHost.home("13900000001", "parent123");
        module(home, "成长足迹");
        Activity feed = AppHost.next(home, 3000);
        String[] posts = {"周末和孩子一起读完了一本书", "开学第一天"};
        String[] pages = {"customer/mygift.html", "mall/productlist.html"};
        // Parallel arrays: the first post's gift opens the gifts page, and the second's opens the
        // mall with receive_uids added.
        String[] params = {"from_type=1&original_id=2", "from_type=1&original_id=1&receive_uids=10001"};
        ListView list = first(feed.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < posts.length; i++) {
            String post = posts[i];
            // Polls until the adapter holds the post, then scrolls to it so its row is laid out
            // and await can find its text; String.valueOf copes with a post whose text is null.
            assertTrue(post, waitFor(3000, () -> {
                for (int p = 0; p < list.getAdapter().getCount(); p++)
                    if (list.getAdapter().getItem(p) instanceof GrowthData
                            && String.valueOf(((GrowthData) list.getAdapter().getItem(p)).context).contains(post)) {
                        list.setSelection(p);
                        return true;
                    }
                return false;
            }));
            tap(await(feed, post));
            Activity detail = AppHost.next(feed, 2000);
            // The detail screen's gift button opens the page checked below.
            tapView(detail, R.id.growth_item_comment_gift);
            assertTrue(loaded(page(detail, pages[i])).contains(params[i]));
        }
    }
}
