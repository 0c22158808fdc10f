package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.webnew.MyWebView;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.confirm;
import static host.Screens.pass;
import static host.Screens.tap;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Exam results: a parent's exam list and its class-service gate, and a teacher publishing an exam's scores. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private JsonObject exam(long id) {
        for (JsonElement e : server.store().table("exam_list"))
            if (e.getAsJsonObject().get("exam_id").getAsLong() == id)
                return e.getAsJsonObject();
        return null;
    }

    /** A teacher opens the exam centre (module 31), whose page opens the native score entry. */
    private static Activity scoreEntry() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        SkipActivityUtil.startModule(home, 4, SkipActivityUtil.MARKING_ONLINE);
        Activity centre = AppHost.next(home, 3000);
        MyWebView web = centre.findViewById(R.id.elephant_web_view);
        assertTrue(waitFor(5000, () -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).contains("login_key=")));
        web.postMessage("{\"examScoreList\":{}}");
        Activity list = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(list), list instanceof ExamTeacherListActivity);
        return list;
    }

    @Test
    public void parentSeesTheChildsExamsAndIsSentToTheClassServiceBeforeTheScores() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.HOME_CHAT);
        Activity hub = AppHost.next(home, 3000);
        tap(hub.findViewById(R.id.home_school_exam));
        Activity list = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(list), list instanceof ExamGradeListActivity);

        tap(await(list, "期中考试"));
        confirm();
        Activity service = AppHost.next(list, 3000);

        assertTrue(String.valueOf(service), service instanceof ClassServiceActivity);
    }

    @Test
    public void teacherPublishesAnExamsScores() throws Exception {
        Activity list = scoreEntry();

        TextView name = await(list, "十二月月考");
        tap(name);
        pass(300);
        tap(((View) name.getParent().getParent()).findViewById(R.id.btn_publish_grade));
        for (int i = 0; i < 30 && exam(2).get("result_published").getAsInt() == 0; i++)
            pass(100);

        assertEquals(1, exam(2).get("result_published").getAsInt());
    }

    @Test
    public void teacherOpensAPublishedExamsStatistics() throws Exception {
        Activity list = scoreEntry();

        tap(await(list, "期中考试"));
        Activity statistics = AppHost.next(list, 3000);

        assertTrue(String.valueOf(statistics), statistics instanceof StatisticalGradeActivity);
        await(statistics, "期中考试");
        assertEquals("275", ((TextView) await(statistics, "275")).getText().toString());
        assertEquals("2", ((TextView) statistics.findViewById(R.id.actual_reference_number_tv)).getText().toString());
    }
}
