package garneRio.EduYunClient.plugin.plugin_mark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalPaperActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalStudentAnswerActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ReportAndAnalysisActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.view.patinView.PaintView;
import garneRio.EduYunClient.webnew.MyWebView;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The marking centre (module 31): a teacher logs in to the marking server, and the exam centre opens the native screens. */
@RunWith(RobolectricTestRunner.class)
public class MarkJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    private JsonObject sheet(long pic, long student) {
        for (JsonElement e : server.store().table("mark_sheets"))
            if (e.getAsJsonObject().get("exam_pager_pic_id").getAsLong() == pic
                    && e.getAsJsonObject().get("student_uid").getAsLong() == student)
                return e.getAsJsonObject();
        return null;
    }

    /** Opens the marking centre from home's 全部; returns its web view once the exam centre's page is asked for. */
    private static MyWebView examCentre(Activity home) throws Exception {
        Activity centre = AppHost.next(Screens.openModule(home, "作业批改"), 3000);
        assertTrue(String.valueOf(centre), centre instanceof MarkWorkHomeActivity);
        MyWebView web = centre.findViewById(R.id.elephant_web_view);
        assertTrue(Screens.waitFor(5000, () -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).contains("login_key=")));
        return web;
    }

    @Test
    public void teacherMarksASheetOfTheExamCentresPaper() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        MyWebView web = examCentre(home);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl(), Shadows.shadowOf(web).getLastLoadedUrl()
                .startsWith(System.getProperty("mark.server") + "examcenter/index.html#/?uid=10001&school_id=1001&login_key="));

        // the exam centre's page (an outside site) opens a paper to mark through the app's bridge
        web.postMessage("{\"markPaper\":{\"exam_subject_id\":501,\"name\":\"十二月月考 语文\",\"finished_count\":1,\"total_count\":4,\"status\":1}}");
        Activity mark = AppHost.next((Activity) web.getContext(), 3000);
        assertTrue(String.valueOf(mark), mark instanceof MarkPaperDetailActivity);
        Screens.await(mark, "已阅1/2");
        // the student's scanned sheet is fetched and shown beside the score panel
        PaintView paper = mark.findViewById(R.id.img_problem_paper_small);
        assertTrue(Screens.waitFor(5000, () -> paper.isShown() && paper.getBitmap(true) != null));
        // 好 marks it a good answer, which the sheet's picture then carries
        Screens.tapView(mark, R.id.img_good_paper);
        assertTrue(Screens.waitFor(5000, () -> sheet(9001, 30001) != null && sheet(9001, 30001).get("isgood").getAsInt() == 1));

        // a stroke drawn on the answer with the pen, then the panel's score buttons (0 to the question's 6 marks):
        // a tap uploads the marked picture and gives the sheet its score
        Screens.tapView(mark, R.id.img_note_paint);
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 70, 0));
        Screens.tap(Screens.await(mark, "4"));
        assertTrue(Screens.waitFor(5000, () -> sheet(9001, 30001) != null && sheet(9001, 30001).get("status").getAsInt() == 1));
        assertEquals(4, sheet(9001, 30001).get("score").getAsInt());
        String marked = sheet(9001, 30001).get("mark_pic_addr").getAsString();
        assertTrue(marked, marked.startsWith("answercard/"));
        HttpURLConnection stored = (HttpURLConnection) new URL(System.getProperty("server.oss") + marked).openConnection();
        assertEquals(200, stored.getResponseCode());
        // question 13 is marked through; the next one is shown, and its first sheet is flagged as a problem paper
        Screens.await(mark, "第14-15题");
        Screens.tapView(mark, R.id.img_issue_paper);
        assertTrue(Screens.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertTrue(Screens.waitFor(5000, () -> sheet(9002, 30001) != null && sheet(9002, 30001).get("status").getAsInt() == 2));
        assertEquals(1, sheet(9002, 30001).get("issue_type_id").getAsInt());
        assertTrue(Screens.waitFor(5000, () -> "问题卷设置成功".equals(ShadowToast.getTextOfLatestToast())));
        Screens.await(mark, "已阅1/2");
    }

    @Test
    public void teacherFollowsTheExamCentresReportsToTheOriginalPapers() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        MyWebView web = examCentre(home);
        Activity centre = (Activity) web.getContext();

        // the class report's pages are the marking site's own
        web.postMessage("{\"classReport\":{\"class_id\":2001,\"exam_subject_id\":501}}");
        Activity report = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(report), report instanceof ClassReportActivity);
        WebView browse = report.findViewById(R.id.webview_result_browse);
        assertTrue(Shadows.shadowOf(browse).getLastLoadedUrl(), Shadows.shadowOf(browse).getLastLoadedUrl()
                .startsWith(System.getProperty("mark.web") + "exam_report.html?uid=10001&class_id=2001&exam_subject_id=501"));

        // a student's score report is the marking site's own too
        web.postMessage("{\"studentReport\":{\"class_id\":2001,\"exam_subject_id\":501,\"student_uid\":30002}}");
        Activity student = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(student), student instanceof ReportAndAnalysisActivity);
        WebView scores = student.findViewById(R.id.webview_score_report);
        assertTrue(Shadows.shadowOf(scores).getLastLoadedUrl().startsWith(
                System.getProperty("mark.web") + "exam_score_student_report.html?student_uid=30002&exam_subject_id=501"));

        // a student's scanned sheets: every student of the class, opened at the chosen one
        web.postMessage("{\"examSubjectPicList\":{\"class_id\":2001,\"exam_subject_id\":501,\"student_uid\":30002}}");
        Activity papers = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(papers), papers instanceof OriginalPaperActivity);
        Screens.await(papers, "刘小红");

        // the answers to question 13 in the band of 60% to 85% of its marks: only the sheet marked 5 of 6
        web.postMessage("{\"examAnswerPicList\":{\"class_id\":2001,\"exam_subject_id\":501,\"student_uid\":30002,"
                + "\"score_level\":2,\"question_no\":13,\"question_no_des\":\"13\"}}");
        Activity answers = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(answers), answers instanceof OriginalStudentAnswerActivity);
        Screens.await(answers, "刘小红的第13题");
        assertTrue(Screens.shows(answers, "1/1"));
    }

    /** The score report tab's page opens a student's scanned sheets, whichever title the paper analysis tab was left on. */
    @Test
    public void theScoreReportOpensTheOriginalPapersAfterAnotherAnalysisTitleWasPicked() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        MyWebView web = examCentre(home);
        web.postMessage("{\"classReport\":{\"class_id\":2001,\"exam_subject_id\":501}}");
        Activity report = AppHost.next((Activity) web.getContext(), 3000);
        assertTrue(String.valueOf(report), report instanceof ClassReportActivity);
        AnalyticsWebInterface pages = EduYunClientApp.getInstance(report).getWebInterface();

        // the paper analysis tab's page lists its titles; the second is picked from the title's menu
        Screens.tapView(report, R.id.radio_class_report_center);
        Screens.pass(300);
        pages.postMessage("{\"resetTitle\":{\"children\":[{\"title\":\"总体分析\"},{\"title\":\"小题分析\"}]}}");
        Screens.await(report, "总体分析");
        Screens.tapView(report, R.id.menu_title);
        // the drawer slides open over the frames the phone draws
        View screen = report.getWindow().getDecorView();
        for (int frame = 0; frame < 20; frame++) {
            Screens.pass(50);
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        Screens.tap(Screens.await(report, "小题分析"));
        Screens.pass(1000);

        // on the score report tab its page asks for a student's sheets: they open, once
        Screens.tapView(report, R.id.radio_class_report_right);
        Screens.pass(300);
        while (Shadows.shadowOf(report).getNextStartedActivity() != null)
            continue;
        pages.postMessage("{\"examSubjectPicList\":{\"class_id\":2001,\"exam_subject_id\":501,\"student_uid\":30002}}");
        Activity papers = AppHost.next(report, 3000);
        assertTrue(String.valueOf(papers), papers instanceof OriginalPaperActivity);
        assertEquals(null, Shadows.shadowOf(report).getNextStartedActivity());
    }

    @Test
    public void aProblemPaperCanNeitherBeMarkedGoodNorUnflagged() throws Exception {
        // 刘小红's sheet of question 13 (the class's second) was flagged as a problem paper
        JsonObject flagged = sheet(9001, 30002);
        flagged.addProperty("status", 2);
        flagged.addProperty("isgood", 0);
        flagged.addProperty("issue_type_id", 1);
        Activity home = AppHost.home("13800000001", "teacher123");
        MyWebView web = examCentre(home);
        web.postMessage("{\"markPaper\":{\"exam_subject_id\":501,\"name\":\"十二月月考 语文\",\"finished_count\":1,\"total_count\":4,\"status\":1}}");
        Activity mark = AppHost.next((Activity) web.getContext(), 3000);
        assertTrue(String.valueOf(mark), mark instanceof MarkPaperDetailActivity);
        Screens.await(mark, "已阅1/2");
        // the marking record opens the sheets already marked: the second, scored 5, is the problem paper
        Screens.tap(mark, "记录");
        Screens.tap(Screens.await(mark, "2\n5"));

        Screens.tapView(mark, R.id.img_good_paper);
        assertEquals(mark.getString(R.string.tips_mark_have_set_question_paper), ShadowToast.getTextOfLatestToast());
        Screens.tapView(mark, R.id.img_issue_paper);
        assertEquals(mark.getString(R.string.tips_mark_have_set_not_cancel), ShadowToast.getTextOfLatestToast());
        Screens.pass(300);
        assertEquals(2, sheet(9001, 30002).get("status").getAsInt());
        assertEquals(0, sheet(9001, 30002).get("isgood").getAsInt());
    }
}
