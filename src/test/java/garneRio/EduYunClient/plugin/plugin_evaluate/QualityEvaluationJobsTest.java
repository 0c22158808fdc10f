package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.Screens;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Quality evaluation (plugin_evaluate), from the home module QUALITY_EVALUATION. */
@RunWith(RobolectricTestRunner.class)
public class QualityEvaluationJobsTest {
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
    public void parentSeesTheChildsEvaluationReport() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        AppHost.next(home, 1000);
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.QUALITY_EVALUATION);
        Activity hub = AppHost.next(home, 2000);
        assertTrue(String.valueOf(hub), hub instanceof QualityEvaluationHomeActivity);
        Screens.pause();
        hub.findViewById(R.id.ll_student_report).performClick();
        Activity report = AppHost.next(hub, 2000);

        assertTrue(String.valueOf(report), report instanceof GradeListDetailsActivity);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(report, "张小明")));
        assertTrue(Screens.texts(report), Screens.shows(report, "思想品德"));
        assertTrue(Screens.shows(report, "2026上") || Screens.shows(report, "2026-2027学年第一学期"));
    }

    @Test
    public void studentWritesASelfEvaluation() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        AppHost.next(home, 1000);
        SkipActivityUtil.startModule(home, 2, SkipActivityUtil.QUALITY_EVALUATION);
        Activity hub = AppHost.next(home, 2000);
        assertTrue(String.valueOf(hub), hub instanceof QualityEvaluationHomeActivity);
        Screens.pause();
        hub.findViewById(R.id.ll_student_evaluating).performClick();
        Activity self = AppHost.next(hub, 2000);
        assertTrue(String.valueOf(self), self instanceof SelfEvaluationActivity);
        Screens.waitFor(2000, () -> false);

        ((EditText) self.findViewById(R.id.et_comment)).setText("本学期按时完成作业，积极参加活动。");
        ((SelfEvaluationActivity) self).onClickRight();

        assertTrue(Screens.texts(self), Screens.waitFor(3000, self::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().table("evaluate_reports").toString().contains("本学期按时完成作业"));
    }
}
