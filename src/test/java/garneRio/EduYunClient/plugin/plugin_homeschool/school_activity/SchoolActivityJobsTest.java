/*
 * Drives the school-activity screens under Robolectric against a stub server that is started
 * before each test and stopped after it. Each test logs in through AppHost, opens the module by
 * its home-screen label, and moves between screens with AppHost.next, which returns the screen
 * that follows the given one within the timeout. The tests check both what the screens show and
 * the rows that the app's requests left in the server's store, read directly through the activity
 * helper: who read an activity, how often a parent was reminded, and a newly published activity.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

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

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.awaitFinish;
import static host.Screens.comeBack;
import static host.Screens.find;
import static host.Screens.openModule;
import static host.Screens.pass;
import static host.Screens.row;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.tapRight;
import static host.Screens.tapRow;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** School activities from the home screen's activity module: a parent reads one, a teacher publishes one and reminds who has not read it. */
@RunWith(RobolectricTestRunner.class)
public class SchoolActivityJobsTest {
    /**
     * A fresh stub server for each test, so changes to its store never carry over from one test to
     * the next.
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

    /**
     * Logs in with the given phone and password, opens the module labelled 校园活动, and fails unless
     * the list screen appears within 3000 ms.
     */
    private static SchoolActivitiesActivity activityModule(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        Activity list = AppHost.next(openModule(home, "校园活动"), 3000);
        // The message is the screen that did appear, or "null" if none came, so a failure names
        // what opened instead.
        assertTrue(String.valueOf(list), list instanceof SchoolActivitiesActivity);
        return (SchoolActivitiesActivity) list;
    }

    /**
     * Scans the store's activity_list table in order and returns the first row whose title equals
     * the given one, or null if no row matches. It reads the live store, so rows written by the
     * app's requests are visible at once.
     */
    private JsonObject activity(String title) {
        for (JsonElement m : server.store().table("activity_list"))
            if (title.equals(m.getAsJsonObject().get("title").getAsString()))
                return m.getAsJsonObject();
        return null;
    }

    @Test
    public void parentOpensAnActivityFromTheListAndItIsMarkedRead() throws Exception {
        SchoolActivitiesActivity list = activityModule("13900000001", "parent123");

        // Waits until the seeded activity's title shows, then taps it.
        tap(await(list, "冬季亲子运动会"));
        Activity detail = AppHost.next(list, 3000);

        assertTrue(String.valueOf(detail), detail instanceof SchoolActivitiesDetailsActivity);
        await(detail, "欢迎家长报名参加");
        // only the publisher may change it
        assertFalse(shows(detail, "修改"));
        // String.valueOf lets a missing reads field become "null" rather than throw, and the
        // failure message prints the whole row.
        assertTrue(String.valueOf(activity("冬季亲子运动会")),
                String.valueOf(activity("冬季亲子运动会").get("reads")).contains("20001"));
    }

    @Test
    public void teacherSeesWhoHasNotReadTheirActivityAndRemindsAParent() throws Exception {
        SchoolActivitiesActivity list = activityModule("13800000001", "teacher123");
        tap(await(list, "冬季亲子运动会"));
        Activity detail = AppHost.next(list, 3000);
        await(detail, "欢迎家长报名参加");

        // The statistics screen opens from the detail page's iv_tongji view.
        tap(detail.findViewById(R.id.iv_tongji));
        Activity statistics = AppHost.next(detail, 3000);
        assertTrue(String.valueOf(statistics), statistics instanceof SchoolActivitiesStatisticsActivity);
        // no one has read it yet
        await(statistics, "已读0人");

        // the parents of a class: 张家长 is reminded from their row
        ExpandableListView grades = statistics.findViewById(R.id.Edu_Notice_Statistics_Parents_List);
        // The first tap expands the grade group; only then does the class row exist, and tapping
        // it opens that class's parents.
        tapRow(grades, row(grades, "一年级"));
        tapRow(grades, row(grades, "一年级(1)班"));
        Activity parents = AppHost.next(statistics, 3000);
        assertTrue(String.valueOf(parents), parents instanceof SchoolActivitiesParentDetailsActivity);
        // The remind button sits in the same row as the parent's name, so it is found through the
        // name view's parent.
        TextView remind = ((View) await(parents, "张家长").getParent()).findViewById(R.id.StatisticsAct_Teach_List_Btn);
        assertEquals(parents.getString(R.string.str_remind_see), remind.getText().toString());
        tap(remind);
        // The reminder is sent asynchronously, so the toast is polled for up to 5000 ms instead of
        // being read straight after the tap.
        assertTrue(waitFor(5000, () -> parents.getString(R.string.tips_remind_success).equals(ShadowToast.getTextOfLatestToast())));
        // A single tap should record exactly one reminder for 20001 in the activity's reminds
        // object.
        assertEquals(1, activity("冬季亲子运动会").getAsJsonObject("reminds").get("20001").getAsInt());
    }

    @Test
    public void teacherPublishesAnActivityFromTheListMenu() throws Exception {
        SchoolActivitiesActivity list = activityModule("13800000001", "teacher123");
        await(list, "冬季亲子运动会");

        // The title bar's right button opens a menu dialog, and 300 ms are given for it to show
        // before its publish entry is looked up by text in the dialog's decor view.
        tapRight(list);
        pass(300);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.str_publish)).performClick();
        IssueActivitiesActivity issue = (IssueActivitiesActivity) AppHost.next(list, 3000);
        ((EditText) issue.findViewById(R.id.Edu_Activity_Title)).setText("新年联欢会");
        ((EditText) issue.findViewById(R.id.Edu_Activity_Context)).setText("12月31日下午在礼堂举行。");
        // for both classes of the school
        tap(issue.findViewById(R.id.Edu_Activity_ChoseClass));
        BaseTitleActivity classes = (BaseTitleActivity) AppHost.next(issue, 3000);
        assertTrue(String.valueOf(classes), classes instanceof PublishSelectClassActivity);
        await(classes, "二年级");
        // Selects all classes. Confirming finishes the picker with a result, but Robolectric does
        // not hand that result back on its own, so receiveResult delivers the picker's result code
        // and intent to the publish screen.
        tap(classes.findViewById(R.id.publish_select_class_all));
        tapRight(classes);
        ShadowActivity picked = Shadows.shadowOf(classes);
        Shadows.shadowOf(issue).receiveResult(classes.getIntent(), picked.getResultCode(), picked.getResultIntent());
        // The chosen classes are written back onto the publish screen; waiting for one of them
        // confirms that the result arrived.
        await(issue, "二年级(1)班");
        tapRight(issue);
        awaitFinish(issue);

        // The toast text is put into the message so that a refused publish shows the app's reason.
        assertNotNull("toast " + ShadowToast.getTextOfLatestToast(), activity("新年联欢会"));
        // Both classes of the school, as ids 2001 and 2002, in this order.
        assertEquals("[2001,2002]", activity("新年联欢会").get("class_ids").toString());
        // no time chosen: it is planned for now
        assertTrue(activity("新年联欢会").get("plan_time").getAsString().matches("\\d{4}-\\d{2}-\\d{2} .*"));
        // back on the list, the new activity is listed above the older one
        comeBack(list);
        await(list, "新年联欢会");
    }
}
