/*
 * Tests the live module's class courses under Robolectric against a stub server that is restarted
 * for each test: the course list and its filter, a course's page, and ordering a free course and a
 * paid one. The screens are reached through the LiveScreens helpers, which log in, open the module
 * or the online-coach hub and follow each screen with AppHost.next. Some tests first edit a seeded
 * course in the server's store, so the app loads the changed row. Orders are checked in the store
 * through storedOrder, which picks the row for a course and uid 30001.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyOrderActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.shows;
import static host.Screens.find;
import static host.Screens.pass;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.coachHub;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.liveModule;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.openCourse;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.order;
import static host.Screens.row;
import static host.Screens.tapView;
import static host.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Online class courses from the home screen's live module: the list, a course's page, and buying it. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {
    /**
     * Restarted for each test, so store edits such as a renamed course or a changed price stay
     * within one test.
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

    /** The student's order for a course in the server's store, or null. */
    private JsonObject storedOrder(long courseId) {
        // Linear scan of live_orders; the first row matching both the course and uid 30001 wins,
        // and null means no order was written.
        for (JsonElement e : server.store().table("live_orders"))
            if (e.getAsJsonObject().get("course_id").getAsLong() == courseId
                    && e.getAsJsonObject().get("uid").getAsLong() == 30001)
                return e.getAsJsonObject();
        return null;
    }

    @Test
    public void theCourseListShowsTheSeededClassCoursesButNoOneToOne() throws Exception {
        // Signs in as 13700000001, the same account used for the ordering tests below.
        Activity list = liveModule("13700000001", "student123");
        ListView courses = list.findViewById(R.id.lv_course);

        // both class courses show, the free one too, one below the other under the banner
        await(list, "英语自然拼读");
        await(list, "小学数学思维班");
        // Exactly two rows means that only the two class courses are listed, with no one-to-one
        // course added.
        assertEquals(2, courses.getAdapter().getCount());
    }

    @Test
    public void aTaggedCoursesNameShowsAsWritten() throws Exception {
        // a system course, which the list tags, named with a less-than sign
        JsonObject course = server.store().find("live_courses", "course_id", 1);
        // Sets coursemode 2 and a name containing "<" on course 1 before the list is loaded, so
        // the app receives the changed row.
        course.addProperty("coursemode", 2);
        course.addProperty("name", "不等式 a<b 的解法");
        Activity list = liveModule("13700000001", "student123");

        // The name must show character for character, including the less-than sign.
        await(list, "不等式 a<b 的解法");
    }

    @Test
    public void theFilterFindsCoursesByAWordOfTheirName() throws Exception {
        Activity list = liveModule("13900000001", "parent123");
        tapView(list, R.id.iv_filter);
        Activity filter = AppHost.next(list, 3000);
        assertTrue(String.valueOf(filter), filter instanceof CourseFilterActivity);
        EditText key = filter.findViewById(R.id.search_et);
        // Searching with an empty box shows a toast asking for input and does not search.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(filter.getString(R.string.please_enter_search_content), ShadowToast.getTextOfLatestToast());
        key.setText("数学");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(filter, "小学数学思维班");
        // "数学" matches only the maths course, so the English course must not show.
        assertFalse(shows(filter, "英语自然拼读"));
    }

    @Test
    public void aCoursePageShowsItsPriceItsTeacherAndTheBuyButtonOnScreen() throws Exception {
        CourseDetailActivity detail = openCourse(liveModule("13700000001", "student123"), "英语自然拼读");

        // The page shows 79.00 for 英语自然拼读, which is the price due on the payment screen too.
        await(detail, "79.00");
        // 立即购买 lies within the screen
        View buy = detail.findViewById(R.id.btn_buy_now);
        int[] at = new int[2];
        buy.getLocationInWindow(at);
        assertTrue(buy.isShown());
        // Compares the button's bottom edge, its top y in the window plus its height, with the
        // decor view's height. The message shows both numbers when the button runs off the screen.
        assertTrue(at[1] + " + " + buy.getHeight(), at[1] + buy.getHeight() <= detail.getWindow().getDecorView().getHeight());
        // The teacher's name shows only after switching to the teacher tab.
        tapView(detail, R.id.course_teacher_rb);
        await(detail, "王老师");
    }

    @Test
    public void aFreeCourseIsBoughtAndShowsInMyCoursesAndMyOrders() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        // Course 1 is free, so paying completes at once and opens the result screen.
        PayActivity pay = order(home, "小学数学思维班");

        tapView(pay, R.id.btn_pay_now);
        Activity result = AppHost.next(pay, 3000);
        assertTrue(String.valueOf(result), result instanceof PayResultActivity);
        // order_status 1 marks the stored order as paid.
        assertEquals(1, storedOrder(1).get("order_status").getAsInt());

        Activity hub = coachHub(home);
        tapView(hub, R.id.rl_my_course);
        Activity mine = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(mine), mine instanceof MyCouseMainActivity);
        await(mine, "小学数学思维班");
        // The hub is still open under My courses, so its next row is tapped on the hub, and
        // AppHost.next(hub) then returns the orders screen.
        tapView(hub, R.id.rl_my_order);
        Activity orders = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(orders), orders instanceof MyOrderActivity);
        await(orders, "小学数学思维班");
    }

    @Test
    public void aPaidCourseIsNotBoughtWhenThePaymentIsNotMade() throws Exception {
        PayActivity pay = order(AppHost.home("13700000001", "student123"), "英语自然拼读");
        // what is due is the discounted price
        assertEquals("79.00", text(pay, R.id.price_tv_to));
        // the ten minutes to pay count down
        assertTrue(text(pay, R.id.count_down_tv), text(pay, R.id.count_down_tv).matches("剩余支付时间[0-9]+分[0-9]+秒"));

        pass(1000);
        // Waits 1000 ms, then picks Alipay inside the payment radio group by the option's text.
        find(pay.findViewById(R.id.ali_pay_rg), pay.getString(R.string.live_pay_alipay)).performClick();
        tapView(pay, R.id.btn_pay_now);

        // A null from AppHost.next means that no screen followed within 3000 ms, so the result
        // screen never opened.
        assertNull(AppHost.next(pay, 3000));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // order_status 0: the order for course 2 exists but was not paid.
        assertEquals(0, storedOrder(2).get("order_status").getAsInt());
    }

    /** A price whose third decimal is 5 shows rounded up to the cent. */
    @Test
    public void aPriceOfHalfACentShowsRoundedUp() throws Exception {
        // 2.675 cannot be held exactly in a double and is stored just below it, so expecting 2.68
        // requires half-up rounding of the written decimal rather than of the nearest double.
        server.store().find("live_courses", "course_id", 2).addProperty("disprice", 2.675);
        CourseDetailActivity detail = openCourse(liveModule("13700000001", "student123"), "英语自然拼读");

        // The shown price is checked as exact text, with two decimals.
        assertEquals("2.68", text(detail, R.id.price_tv));
    }
}
