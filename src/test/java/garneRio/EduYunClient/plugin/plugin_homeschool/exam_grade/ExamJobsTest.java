package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.await;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.confirm;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.pass;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.tap;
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

    @Test
    public void parentSeesTheChildsExamsAndIsSentToTheClassServiceBeforeTheScores() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        ExamGradeListActivity.go(home);
        Activity list = AppHost.next(home, 3000);
        assertTrue(String.valueOf(list), list instanceof ExamGradeListActivity);

        tap(await(list, "期中考试"));
        confirm();
        Activity service = AppHost.next(list, 3000);

        assertTrue(String.valueOf(service), service instanceof ClassServiceActivity);
    }

    @Test
    public void teacherPublishesAnExamsScores() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        home.startActivity(new Intent(home, ExamTeacherListActivity.class));
        Activity list = AppHost.next(home, 3000);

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
        Activity home = AppHost.home("13800000001", "teacher123");
        home.startActivity(new Intent(home, ExamTeacherListActivity.class));
        Activity list = AppHost.next(home, 3000);

        tap(await(list, "期中考试"));
        Activity statistics = AppHost.next(list, 3000);

        assertTrue(String.valueOf(statistics), statistics instanceof StatisticalGradeActivity);
        await(statistics, "期中考试");
        assertEquals("275", ((TextView) await(statistics, "275")).getText().toString());
        assertEquals("2", ((TextView) statistics.findViewById(R.id.actual_reference_number_tv)).getText().toString());
    }
}
