/*
 * Runs the exam-result screens under Robolectric against a StubServer that is started before each
 * test and stopped after it. The teacher tests reach native score entry through a web page:
 * scoreEntry waits for the web view to load a URL carrying login_key, then posts a message that
 * names examScoreList, which must start ExamTeacherListActivity. From that list the tests open an
 * exam's class score sheet, fill cells through enter, and check the store through score and exam.
 * The parent test instead goes through the home-school hub to the exam list.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.app.Activity;
import android.view.View;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.webnew.MyWebView;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.awaitFinish;
import static host.Screens.confirm;
import static host.Screens.find;
import static host.Screens.openModule;
import static host.Screens.pass;
import static host.Screens.tap;
import static host.Screens.tapRight;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Exam results: a parent's exam list and its class-service gate, and a teacher entering and publishing an exam's scores. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {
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
     * Returns the exam_list row whose exam_id equals id, or null; the tests change fields on the
     * returned row directly.
     */
    private JsonObject exam(long id) {
        for (JsonElement e : server.store().table("exam_list"))
            if (e.getAsJsonObject().get("exam_id").getAsLong() == id)
                return e.getAsJsonObject();
        return null;
    }

    /** A teacher opens the exam centre (作业批改 in 全部), whose page opens the native score entry. */
    private static Activity scoreEntry() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Activity centre = AppHost.next(openModule(home, "作业批改"), 3000);
        MyWebView web = centre.findViewById(R.id.elephant_web_view);
        // Waits for a loaded URL that carries login_key before posting the message that opens
        // score entry.
        assertTrue(waitFor(5000, () -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).contains("login_key=")));
        // The message is JSON whose examScoreList key asks for the native list; its value is an
        // empty object.
        web.postMessage("{\"examScoreList\":{}}");
        Activity list = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(list), list instanceof ExamTeacherListActivity);
        return list;
    }

    @Test
    public void parentSeesTheChildsExamsAndIsSentToTheClassServiceBeforeTheScores() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity hub = AppHost.next(openModule(home, "家校互动"), 3000);
        tap(hub.findViewById(R.id.home_school_exam));
        Activity list = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(list), list instanceof ExamGradeListActivity);

        tap(await(list, "期中考试"));
        // Tapping the exam shows a confirmation, and accepting it must lead to
        // ClassServiceActivity rather than to the scores.
        confirm();
        Activity service = AppHost.next(list, 3000);

        assertTrue(String.valueOf(service), service instanceof ClassServiceActivity);
    }

    /** Types {@code score} into the score sheet's cell of {@code student} and {@code subject}, and leaves it. */
    private static void enter(Activity sheet, String student, String subject, String score) {
        // The score cells form a grid: the first row holds header TextViews naming subjects, and
        // each later row belongs to the student at the same position in the names list.
        RecyclerView names = sheet.findViewById(R.id.grade_record_rv);
        RecyclerView cells = sheet.findViewById(R.id.grade_score_rv);
        int columns = 0, row = -1, column = -1;
        // Counts the leading children whose class is exactly TextView as the columns, noting the
        // subject's column; the exact-class test stops at the first EditText cell, though EditText
        // extends TextView.
        for (int i = 0; i < cells.getChildCount() && cells.getChildAt(i).getClass() == TextView.class; i++, columns++)
            if (subject.equals(((TextView) cells.getChildAt(i)).getText().toString()))
                column = i;
        for (int i = 0; i < names.getChildCount(); i++)
            if (find(names.getChildAt(i), student) != null)
                row = i;
        assertTrue(student + " " + subject, row >= 0 && column >= 0);
        // Row r's cell for column c is child (r + 1) * columns + c, skipping the header row; with
        // 3 columns, the second student's third subject is child 2 * 3 + 2 = 8. Only laid-out
        // children are indexed.
        EditText cell = (EditText) cells.getChildAt((row + 1) * columns + column);
        // The cell is focused, filled and then unfocused, as a person leaving the cell would.
        cell.requestFocus();
        cell.setText(score);
        cell.clearFocus();
    }

    /**
     * Looks only at exam 2 and matches the student's uid and the subject's study_id.
     */
    private JsonObject score(long student, long study) {
        for (JsonElement e : server.store().table("exam_scores"))
            if (e.getAsJsonObject().get("exam_id").getAsLong() == 2 && e.getAsJsonObject().get("student_uid").getAsLong() == student
                    && e.getAsJsonObject().get("study_id").getAsLong() == study)
                return e.getAsJsonObject();
        return null;
    }

    @Test
    public void teacherEntersAnExamsScoresAndPublishesThem() throws Exception {
        Activity list = scoreEntry();

        TextView name = await(list, "十二月月考");
        tap(name);
        pass(300);
        // the exam is of two classes: the teacher picks theirs, then types the scores into the sheet
        tap(((View) name.getParent().getParent()).findViewById(R.id.btn_school_grade));
        Activity classes = AppHost.next(list, 3000);
        tap(await(classes, "一年级(1)班"));
        ExamGradeRecordActivity sheet = (ExamGradeRecordActivity) AppHost.next(classes, 3000);
        await(sheet, "刘小红");
        // a score over the exam's 100 marks is refused, and nothing is kept
        enter(sheet, "张小明", "语文", "120");
        // 120 is over the exam's 100 marks, so saving must show the range toast and leave the
        // sheet open.
        tapRight(sheet);
        assertTrue(waitFor(5000, () -> "分数要在0到100之间".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(sheet.isFinishing());
        enter(sheet, "张小明", "语文", "92");
        enter(sheet, "刘小红", "数学", "87.5");
        tapRight(sheet);
        awaitFinish(sheet);
        // Student 30001 in subject 1 and student 30002 in subject 2 must hold the two scores that
        // were typed.
        assertEquals("92", score(30001, 1).get("score").getAsString());
        assertEquals("87.5", score(30002, 2).get("score").getAsString());

        // The publish button sits in the same list item as the exam name, two parents up from the
        // name view.
        tap(((View) name.getParent().getParent()).findViewById(R.id.btn_publish_grade));
        // result_published turning to 1 on exam 2 confirms the publish.
        assertTrue(waitFor(8000, () -> exam(2).get("result_published").getAsInt() == 1));
    }

    @Test
    public void teacherFindsAStudentOnTheScoreSheetAndShowsTheClassRank() throws Exception {
        Activity list = scoreEntry();
        TextView name = await(list, "十二月月考");
        tap(name);
        pass(300);
        tap(((View) name.getParent().getParent()).findViewById(R.id.btn_school_grade));
        Activity classes = AppHost.next(list, 3000);
        tap(await(classes, "一年级(1)班"));
        ExamGradeRecordActivity sheet = (ExamGradeRecordActivity) AppHost.next(classes, 3000);
        await(sheet, "刘小红");

        ((EditText) sheet.findViewById(R.id.et_find)).setText("刘小红");
        tap(sheet.findViewById(R.id.cb_rank_class));
        pass(300);
        // one header row, ending in the rank, and the found student's row
        RecyclerView cells = sheet.findViewById(R.id.grade_score_rv);
        // The span count is the column count. With class rank on, the header's last cell is the
        // rank, and the name filter leaves the header plus the found student's row, so 2 * columns
        // items.
        int columns = ((GridLayoutManager) cells.getLayoutManager()).getSpanCount();
        assertEquals("班级排名", ((TextView) cells.getChildAt(columns - 1)).getText().toString());
        assertEquals(2 * columns, cells.getAdapter().getItemCount());
    }

    @Test
    public void teacherOpensAPublishedExamsStatisticsAndRemindsAParentWhoHasNotRead() throws Exception {
        // 张家长 has not looked at the published scores yet
        exam(1).add("reads", new com.google.gson.JsonArray());
        // An empty reads array on exam 1 means no parent has read the scores, so the readers list
        // offers a remind button.
        Activity list = scoreEntry();

        tap(await(list, "期中考试"));
        Activity statistics = AppHost.next(list, 3000);

        assertTrue(String.valueOf(statistics), statistics instanceof StatisticalGradeActivity);
        await(statistics, "期中考试");
        assertEquals("275", await(statistics, "275").getText().toString());
        // The number of students taking part must read 2.
        assertEquals("2", ((TextView) statistics.findViewById(R.id.actual_reference_number_tv)).getText().toString());

        // the class's chart, then who has read the scores: the parent is reminded from their row
        tap(statistics.findViewById(R.id.check_details_view));
        Activity chart = AppHost.next(statistics, 3000);
        tapRight((StatusticalGradePicActivity) chart);
        Activity readers = AppHost.next(chart, 3000);
        assertTrue(String.valueOf(readers), readers instanceof StatisticalDetailActivity);
        // The remind button is looked up in the parent's row, which is the parent view of the
        // name's text.
        View row = (View) await(readers, "张家长").getParent();
        TextView remind = row.findViewById(R.id.StatisticsAct_Teach_List_Btn);
        assertEquals(readers.getString(R.string.str_remind_see), remind.getText().toString());
        tap(remind);
        assertTrue(waitFor(5000, () -> "提醒成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server records the reminder under reminds, keyed "20001", with a count of 1.
        assertEquals(1, exam(1).getAsJsonObject("reminds").get("20001").getAsInt());
    }
}
