package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayResultActivity;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.await;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.coachHub;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.order;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.row;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.tapRow;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.tapView;
import static org.junit.Assert.assertTrue;

/** My orders, from the online-coach hub: an unpaid order goes back to payment, a paid one opens its details. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** From home, my orders in the hub, then the order of {@code course}; returns the screen it opens. */
    private static Activity openOrder(Activity home, String course) throws Exception {
        Activity hub = coachHub(home);
        tapView(hub, R.id.rl_my_order);
        Activity orders = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(orders), orders instanceof MyOrderActivity);
        ListView list = orders.findViewById(R.id.order_list);
        int position = row(list, course);
        assertTrue(course + " is not among my orders", position >= 0);
        tapRow(list, position);
        return AppHost.next(orders, 3000);
    }

    @Test
    public void anUnpaidOrderOpensThePaymentScreenAgain() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        order(home, "英语自然拼读").finish();

        Activity pay = openOrder(home, "英语自然拼读");

        assertTrue(String.valueOf(pay), pay instanceof PayActivity);
        await(pay, "英语自然拼读");
        await(pay, "79.00");
    }

    @Test
    public void aPaidOrderOpensItsDetails() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        PayActivity pay = order(home, "小学数学思维班");
        tapView(pay, R.id.btn_pay_now);
        assertTrue(AppHost.next(pay, 3000) instanceof PayResultActivity);

        Activity details = openOrder(home, "小学数学思维班");

        assertTrue(String.valueOf(details), details instanceof OrderDetailsActivity);
        await(details, "小学数学思维班");
        await(details, "王老师");
    }
}
