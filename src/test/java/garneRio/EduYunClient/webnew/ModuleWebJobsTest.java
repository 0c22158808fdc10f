/*
 * Robolectric tests sign in a parent or a teacher through AppHost, open the exam-results or
 * wrong-question module, and check that the ModuleWebActivity's web view loaded the expected
 * exam-helper page. They then act as the page's script by posting JSON messages keyed by an action
 * name to its MyWebView. Robolectric shadows show what the app did in reply: which activity it
 * started, what it loaded into the web view, or which toast it showed. Each test gets the server
 * started before it and stopped after it. The stored helper puts a file on the server's object
 * store, so a PDF message has a real address to download.
 */
package garneRio.EduYunClient.webnew;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportAndAnalysisIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade.ExamTeacherListActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalPaperActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalStudentAnswerActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ReportAndAnalysisActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.openModule;
import static host.Screens.await;
import static host.Screens.awaitFinish;
import static host.Screens.tap;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The exam helper's pages: J43 exam results, J44 the wrong-question book, J104 the app's screens they open (for a parent
 * and a teacher), J105 a PDF. */
@RunWith(RobolectricTestRunner.class)
public class ModuleWebJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** A file kept in the stand-in's object store, as an upload keeps it; its address. */
    private static String stored(String key, byte[] data) throws Exception {
        // The address is the server.oss system property followed directly by the key. For example,
        // the key report/501.pdf is appended to that base, and the same address is returned so a
        // page message can name it as filePath.
        String url = System.getProperty("server.oss") + key;
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(data);
        // Reading the response code completes the request. Asserting 200 stops the test here if
        // the upload was refused, instead of failing later as a puzzling download error.
        assertEquals(200, put.getResponseCode());
        return url;
    }

    private static String loaded(Activity web) {
        // Reads the last address loaded into the activity's web view through Robolectric's WebView
        // shadow. It stays null until the activity loads something, which is why the tests poll it
        // with waitFor before comparing. The cast assumes a ModuleWebActivity.
        return Shadows.shadowOf(((ModuleWebActivity) web).mWebView).getLastLoadedUrl();
    }

    @Test
    public void aParentSeesTheChildsResultsAndWrongQuestions() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        tap(await(home, "考试成绩"));
        Activity results = AppHost.next(home, 2000);
        assertTrue(String.valueOf(results), results instanceof ModuleWebActivity);
        assertTrue(waitFor(5000, () -> loaded(results) != null));
        // The expected address is the exam.server property with its redirect path removed, so the
        // app loads the report page on that host directly. For example, a base of
        // H/api/examhelper/UserRedirectForApp gives
        // H/examhelper/report.html?school_id=1001&uid=30001&user_type=1.
        assertEquals(System.getProperty("exam.server").replace("/api/examhelper/UserRedirectForApp", "")
                + "/examhelper/report.html?school_id=1001&uid=30001&user_type=1", loaded(results));

        // the results page's script opens the app's own report, answer sheet and paper screens
        MyWebView page = ((ModuleWebActivity) results).mWebView;
        page.postMessage("{\"studentReport\":{\"class_id\":2001,\"exam_subject_id\":501,\"student_uid\":30001}}");
        // getNextStartedActivity takes the intent off Robolectric's queue, so each later call sees
        // only the next start, and it gives null when nothing was started.
        Intent report = Shadows.shadowOf(results).getNextStartedActivity();
        assertEquals(ReportAndAnalysisActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets its ids in a serializable IntentData extra: the message's
        // exam_subject_id 501 and student_uid 30001 are expected in exam_subject_id and studentId.
        ActivityReportAndAnalysisIntentData about = (ActivityReportAndAnalysisIntentData) report.getSerializableExtra("IntentData");
        assertEquals(501, about.exam_subject_id);
        assertEquals(30001, about.studentId);
        page.postMessage("{\"examAnswerPicList\":{\"class_id\":2001,\"exam_subject_id\":501,\"student_uid\":30001}}");
        assertEquals(OriginalStudentAnswerActivity.class.getName(),
                Shadows.shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        page.postMessage("{\"examSubjectPicList\":{\"class_id\":2001,\"exam_subject_id\":501,\"student_uid\":30001}}");
        assertEquals(OriginalPaperActivity.class.getName(),
                Shadows.shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        // J105: a PDF the page names downloads and opens in a viewer; a name leading out of the download folder doesn't
        String pdf = stored("report/501.pdf", "%PDF-1.4 成绩单".getBytes("UTF-8"));
        // The file name climbs out of the download folder with "../", so the app is expected to
        // show tips_download_fail instead of a viewer. The toast is polled because it arrives only
        // after the download attempt.
        page.postMessage("{\"openPdf\":{\"filePath\":\"" + pdf + "\",\"fileName\":\"../成绩单.pdf\"}}");
        assertTrue(waitFor(5000, () -> results.getString(R.string.tips_download_fail)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        page.postMessage("{\"openPdf\":{\"filePath\":\"" + pdf + "\",\"fileName\":\"成绩单.pdf\"}}");
        Intent[] viewer = new Intent[1];
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        assertTrue(waitFor(5000, () -> (viewer[0] = Shadows.shadowOf(results).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        // The viewer's data URI ends with the file name percent-encoded as UTF-8:
        // %E6%88%90%E7%BB%A9%E5%8D%95 is 成绩单. This shows that the safe name was kept as given.
        assertTrue(String.valueOf(viewer[0].getData()), viewer[0].getData().toString().endsWith("%E6%88%90%E7%BB%A9%E5%8D%95.pdf"));

        // a page whose sign-in has lapsed goes back to home
        page.postMessage("{\"loginInvalid\":\"\"}");
        // isFinishing is checked without waiting, so the screen must start finishing within
        // postMessage itself.
        assertTrue(results.isFinishing());

        // The wrong-question book is reached through openModule rather than a home tile, and its
        // web screen is the activity started after the one openModule returns.
        Activity search = openModule(home, "错题本");
        Activity wrong = AppHost.next(search, 2000);
        assertTrue(String.valueOf(wrong), wrong instanceof ModuleWebActivity);
        assertTrue(waitFor(5000, () -> loaded(wrong) != null));
        // Only containment is checked, so the host and any parameters after uid may vary.
        assertTrue(loaded(wrong), loaded(wrong).contains("/examhelper/wrongbook.html?school_id=1001&uid=30001"));
    }

    /** J104 for a teacher: the results page opens the class report, a paper to mark and the score entry; a report
     * asked for with nothing about it opens nothing. */
    @Test
    public void aTeachersResultsPageOpensTheClassReportMarkingAndScoreEntry() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Activity search = openModule(home, "考试成绩");
        Activity results = AppHost.next(search, 2000);
        assertTrue(String.valueOf(results), results instanceof ModuleWebActivity);
        assertTrue(waitFor(5000, () -> loaded(results) != null));
        assertTrue(loaded(results), loaded(results).contains("/examhelper/report.html?school_id=1001&uid=10001"));

        MyWebView page = ((ModuleWebActivity) results).mWebView;
        // classReport with an empty string in place of an object must start nothing, which is why
        // assertNull checks the queue before the real request is sent.
        page.postMessage("{\"classReport\":\"\"}");
        assertNull(Shadows.shadowOf(results).getNextStartedActivity());
        page.postMessage("{\"classReport\":{\"class_id\":2001,\"exam_subject_id\":501}}");
        assertEquals(ClassReportActivity.class.getName(), Shadows.shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        page.postMessage("{\"markPaper\":{\"exam_subject_id\":501,\"name\":\"期中数学\",\"finished_count\":1,\"total_count\":2,\"status\":1}}");
        assertEquals(MarkPaperDetailActivity.class.getName(), Shadows.shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        page.postMessage("{\"examScoreList\":\"\"}");
        assertEquals(ExamTeacherListActivity.class.getName(), Shadows.shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aParentWithoutAChildHasNoResultsAndThePageCloses() throws Exception {
        // The server's store is edited before sign-in: the first identity of user 20001 gets
        // uid_child 0, so the parent account has no child to fetch results for.
        JsonObject identity = server.store().user(20001).getAsJsonArray("identities").get(0).getAsJsonObject();
        identity.addProperty("uid_child", 0);
        Activity home = AppHost.home("13900000001", "parent123");
        tap(await(home, "考试成绩"));
        Activity results = AppHost.next(home, 2000);
        assertTrue(String.valueOf(results), results instanceof ModuleWebActivity);
        // The results screen closes on its own, and only after that is the toast text compared.
        awaitFinish(results);
        assertEquals("该用户暂无考试数据", ShadowToast.getTextOfLatestToast());
    }

    /** A parent whose phone is set to Arabic, which writes other digits, gets the results page all the same. */
    @Test
    public void aParentWithThePhoneInArabicSeesTheResults() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Locale was = Locale.getDefault();
        // The JVM-wide default locale is switched after sign-in but before the tap, so the report
        // address is built under Arabic. The ids must still come out as the ASCII digits 1001 and
        // 30001.
        Locale.setDefault(new Locale("ar"));
        try {
            tap(await(home, "考试成绩"));
            Activity results = AppHost.next(home, 2000);
            assertTrue(waitFor(5000, () -> loaded(results) != null));
            assertTrue(loaded(results), loaded(results).contains("/examhelper/report.html?school_id=1001&uid=30001"));
        } finally {
            // Restored in finally, because the default locale would otherwise stay Arabic for
            // every test that runs after this one in the JVM.
            Locale.setDefault(was);
        }
    }

    /** A page's script that loads an address and names no open type has it loaded in the same screen. */
    @Test
    public void aRedirectWithoutAnOpenTypeLoadsInTheSameScreen() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        tap(await(home, "考试成绩"));
        Activity results = AppHost.next(home, 2000);
        assertTrue(waitFor(5000, () -> loaded(results) != null));
        // The target is the loaded report address with only the page name changed, so a
        // same-screen load is easy to tell from the first load.
        String wrong = loaded(results).replace("report.html", "wrongbook.html");
        ((ModuleWebActivity) results).mWebView.postMessage("{\"jsRedirect\":{\"urlType\":1,\"url\":\"" + wrong + "\"}}");
        // urlType 1 must start no new activity; the web view's last load must be exactly the
        // posted address.
        assertNull(Shadows.shadowOf(results).getNextStartedActivity());
        assertEquals(wrong, loaded(results));
    }

    /** An address picked for the page is handed to its script, and the page is not loaded again, which loses it. */
    @Test
    public void anAddressPickedForThePageReachesItsScript() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        tap(await(home, "考试成绩"));
        Activity results = AppHost.next(home, 2000);
        assertTrue(waitFor(5000, () -> loaded(results) != null));
        MyWebView page = ((ModuleWebActivity) results).mWebView;
        // goResetAddress must open the map picker, whose result is then fed back by hand.
        page.postMessage("{\"goResetAddress\":{\"latitude\":30.25,\"longitude\":120.17,\"address\":\"\"}}");
        Intent map = Shadows.shadowOf(results).getNextStartedActivity();
        assertEquals(MapSelectAddressActivity.class.getName(), map.getComponent().getClassName());
        // The map has no tiles here: the picker answers as it does when a person picks a place.
        Shadows.shadowOf(results).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("address", "人民路18号"));
        // The app hands the address to the page by loading a javascript: URL that calls
        // resetAddress with it.
        assertTrue(loaded(results), loaded(results).startsWith("javascript:resetAddress(") && loaded(results).contains("人民路18号"));
        assertEquals(0, Shadows.shadowOf(page).getReloadInvocations());
    }
}
