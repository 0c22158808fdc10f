package garneRio.EduYunClient.plugin.plugin_live;

import android.app.Activity;
import android.widget.ListView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import host.AppHost;

import org.robolectric.util.ReflectionHelpers;

import static host.Screens.await;
import static host.Screens.openModule;
import static host.Screens.pass;
import static host.Screens.row;
import static host.Screens.tapRow;
import static host.Screens.tapView;
import static host.Screens.waitFor;
import static org.junit.Assert.assertTrue;

/** How the live-area job tests reach the live screens from home (the generic taps and waits are host.Screens). */
public final class LiveScreens {
    private LiveScreens() {
    }

    /** Logs in and opens the live module (27) from 全部. */
    public static Activity liveModule(String phone, String password) throws Exception {
        return liveModule(AppHost.home(phone, password));
    }

    /** From home, opens the live module (27) from 全部. */
    public static Activity liveModule(Activity home) throws Exception {
        Activity list = AppHost.next(openModule(home, "在线直播"), 3000);
        assertTrue(String.valueOf(list), list instanceof CourseListActivity);
        return list;
    }

    /** Logs in and opens the online-coach hub from the "Me" tab. */
    public static Activity coachHub(String phone, String password) throws Exception {
        return coachHub(AppHost.home(phone, password));
    }

    /** From home, opens the online-coach hub from the "Me" tab. */
    public static Activity coachHub(Activity home) throws Exception {
        pass(1000);
        home.findViewById(R.id.user_center).performClick();
        pass(1000);
        home.findViewById(R.id.online_coach).performClick();
        Activity hub = AppHost.next(home, 3000);
        assertTrue(String.valueOf(hub), hub instanceof LineCoachActivity);
        // its rows act on the user's tutor page, which comes in its own answer
        waitFor(8000, () -> ReflectionHelpers.getField(hub, "entity") != null);
        return hub;
    }

    /** From the live module's class-course list, opens the course named {@code name}. */
    public static CourseDetailActivity openCourse(Activity list, String name) throws Exception {
        ListView courses = list.findViewById(R.id.lv_course);
        int position = row(courses, name);
        assertTrue(name + " is not listed", position >= 0);
        tapRow(courses, position);
        Activity detail = AppHost.next(list, 3000);
        assertTrue(String.valueOf(detail), detail instanceof CourseDetailActivity);
        await(detail, name);
        return (CourseDetailActivity) detail;
    }

    /** From home, opens the course named {@code name} in the live module and taps "buy"; returns the payment screen. */
    public static PayActivity order(Activity home, String name) throws Exception {
        CourseDetailActivity detail = openCourse(liveModule(home), name);
        tapView(detail, R.id.btn_buy_now);
        Activity pay = AppHost.next(detail, 3000);
        assertTrue(String.valueOf(pay), pay instanceof PayActivity);
        await(pay, name);
        return (PayActivity) pay;
    }
}
