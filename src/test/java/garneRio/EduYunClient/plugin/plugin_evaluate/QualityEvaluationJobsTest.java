/*
 * Checks the quality-evaluation plugin for parents, teachers and students under Robolectric, with
 * a stub server started before each test and stopped after it. Each test logs in through entry,
 * which opens the evaluation hub from home and taps one of its tiles by view id. Tests then check
 * what the opened screen shows, such as reports, class lists and filters, searches, and college
 * and major data. Other tests check what a submitted form leaves in the server's tables
 * evaluate_reports and evaluate_test_reports. The helper evaluated adds a teacher comment for a
 * student before the screens load, so that the evaluated filter and the report pages have data to
 * show.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.BatchActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.BatchDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.SearchFractionallineActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestProcessPageActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestReportListActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import host.AppHost;
import host.Screens;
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
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** Logs in, opens the evaluation hub from home and taps the entry {@code entry}; returns the screen it opens. */
    static Activity entry(String phone, String password, int entry) throws Exception {
        Activity home = AppHost.home(phone, password);
        // openModule returns an intermediate screen, and the hub is the next screen started from
        // it, awaited for up to 2000 ms.
        Activity search = Screens.openModule(home, "素质评价");
        Activity hub = AppHost.next(search, 2000);
        assertTrue(String.valueOf(hub), hub instanceof QualityEvaluationHomeActivity);
        // entry is a view id on the hub, such as R.id.ll_student_report, and the screen that tap
        // opens is returned for the caller to check.
        Screens.tapView(hub, entry);
        return AppHost.next(hub, 2000);
    }

    @Test
    public void parentSeesTheChildsEvaluationReport() throws Exception {
        Activity report = entry("13900000001", "parent123", R.id.ll_student_report);

        assertTrue(String.valueOf(report), report instanceof GradeListDetailsActivity);
        Screens.await(report, "张小明");
        assertTrue(Screens.texts(report), Screens.shows(report, "思想品德"));
        // the term heads the page, and the overall level not yet given reads dark on white
        TextView term = Screens.await(report, "2026-2027学年第一学期");
        // The term label counts as heading the page when its top, measured from its parent, is
        // less than its own height.
        assertTrue(String.valueOf(term.getTop()), term.getTop() < term.getHeight());
        TextView level = report.findViewById(R.id.tv_all_result);
        assertEquals(report.getString(R.string.str_now_no), level.getText().toString());
        // A luminance under 0.5 means dark text, whatever the exact colour.
        assertTrue(Color.luminance(level.getCurrentTextColor()) < 0.5f);
    }

    /** The student (of the current term and first report type) has the teacher's comment: evaluated. */
    private void evaluated(long student) {
        JsonObject report = new JsonObject();
        report.addProperty("stu_uid", student);
        report.addProperty("report_id", 2);
        report.addProperty("type_id", 1);
        // Scores stay empty; the comment alone marks the student as evaluated, and its text is
        // what the report test later waits for.
        report.add("scores", new JsonArray());
        report.addProperty("teacher_appraise_context", "学习认真");
        server.store().table("evaluate_reports").add(report);
    }

    @Test
    public void teacherFiltersTheStudentsByEvaluationGradeAndClass() throws Exception {
        // One of the class's two students gets a comment, so the evaluated filter must shrink the
        // count label from 2 to 1.
        evaluated(30001);
        Activity classes = entry("13800000001", "teacher123", R.id.ll_quality_evaluation);
        ExpandableListView list = classes.findViewById(R.id.rec_class);
        assertTrue(Screens.row(list, "2人") >= 0);
        // the dialogs list the options by name; a pick reloads the list
        // (the options come beside the list: a tap before them does nothing)
        assertTrue(Screens.waitFor(3000, () -> {
            // Each poll first tries to answer the filter dialog. If it is not up yet, the
            // not-evaluated label is tapped to open it, repeating until the dialog tap succeeds
            // within 3000 ms.
            if (Screens.tapInDialog("已评价"))
                return true;
            Screens.tap(classes, classes.getString(R.string.not_evaluation));
            return false;
        }));
        assertTrue(Screens.row(list, "1人") >= 0);
        // a class is picked within a grade
        Screens.tap(classes, classes.getString(R.string.str_all_classes));
        // A class pick with no grade chosen only shows the please-select-grade toast.
        assertEquals(classes.getString(R.string.tips_please_select_grade), ShadowToast.getTextOfLatestToast());
        Screens.tap(classes, classes.getString(R.string.str_all_grade));
        assertTrue(Screens.waitFor(5000, () -> Screens.tapInDialog("一年级")));
        Screens.tap(classes, classes.getString(R.string.str_all_classes));
        assertTrue(Screens.waitFor(5000, () -> Screens.tapInDialog("一年级(1)班")));
        // one class: its evaluated students as a plain list, each row's arrow opening the score form
        RecyclerView students = classes.findViewById(R.id.rec_student);
        // Once a class is chosen, the rec_student list shows the evaluated student, and the next
        // line requires the other student to be absent.
        assertTrue(Screens.waitFor(3000, () -> students.isShown() && Screens.find(students, "张小明") != null));
        assertTrue(Screens.find(students, "刘小红") == null);
        // The arrow is looked up in the name view's parent, the row, so the tap hits that row's
        // arrow and not its text.
        Screens.tap(((View) Screens.find(students, "张小明").getParent()).findViewById(R.id.select_arrow));
        Activity form = AppHost.next(classes, 2000);
        assertTrue(String.valueOf(form), form instanceof GradeListActivity);
    }

    @Test
    public void teacherOpensAnEvaluatedStudentsReportFromTheClassList() throws Exception {
        evaluated(30001);
        Activity reports = entry("13800000001", "teacher123", R.id.ll_student_report);
        ExpandableListView list = reports.findViewById(R.id.rec_class);
        // Expands the class group first, so the student's row exists before it is awaited and
        // tapped.
        Screens.tapRow(list, Screens.row(list, "一年级(1)班"));
        Screens.tap(Screens.await(reports, "张小明"));
        Activity report = AppHost.next(reports, 2000);
        assertTrue(String.valueOf(report), report instanceof GradeListDetailsActivity);
        Screens.await(report, "学习认真");
    }

    @Test
    public void teacherFindsAStudentsReportByName() throws Exception {
        Activity reports = entry("13800000001", "teacher123", R.id.ll_student_report);
        assertTrue(String.valueOf(reports), reports instanceof StudentReportActivity);
        Screens.pass(500);
        ((StudentReportActivity) reports).onClickRight();
        Activity search = AppHost.next(reports, 2000);
        assertTrue(String.valueOf(search), search instanceof StudentReportSearchActivity);
        // a search needs a name
        Screens.tapView(search, R.id.iv_find);
        assertEquals(search.getString(R.string.tips_input_student_name_search), ShadowToast.getTextOfLatestToast());
        EditText name = search.findViewById(R.id.Edu_NoticeSearchAct_Ed);
        name.setText("小明");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.await(search, "张小明");
        // a name no student has: the no-data view alone, the earlier rows gone
        name.setText("火星");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both must hold: the no-data view is shown and the earlier match is gone, so rows from
        // the previous search do not linger beside it.
        assertTrue(Screens.waitFor(3000, () -> search.findViewById(R.id.nodata_layout).isShown() && !Screens.shows(search, "张小明")));
        name.setText("小明");
        // Searching the name again brings the row back, and that row then opens the report.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.await(search, "张小明");
        Screens.tap(search, "张小明");
        Activity report = AppHost.next(search, 2000);
        assertTrue(String.valueOf(report), report instanceof GradeListDetailsActivity);
        Screens.await(report, "思想品德");
    }

    @Test
    public void studentWritesASelfEvaluation() throws Exception {
        Activity self = entry("13700000001", "student123", R.id.ll_student_evaluating);
        assertTrue(String.valueOf(self), self instanceof SelfEvaluationActivity);
        Screens.pass(1000);

        ((EditText) self.findViewById(R.id.et_comment)).setText("本学期按时完成作业，积极参加活动。");
        ((SelfEvaluationActivity) self).onClickRight();

        // awaitFinish returns once the screen has closed; then the toast and the stored comment
        // are checked.
        Screens.awaitFinish(self);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The whole table is searched as JSON text, so the test passes when any row holds the
        // comment.
        assertTrue(server.store().table("evaluate_reports").toString().contains("本学期按时完成作业"));
    }

    @Test
    public void teacherScoresAStudentAndTheTypedScoresAreStored() throws Exception {
        Activity classes = entry("13800000001", "teacher123", R.id.ll_quality_evaluation);
        assertTrue(String.valueOf(classes), classes instanceof QualityEvaluationActivity);
        ExpandableListView list = classes.findViewById(R.id.rec_class);
        Screens.tapRow(list, Screens.row(list, "一年级(1)班"));
        int row = Screens.row(list, "张小明");
        assertTrue(Screens.texts(classes), row >= 0);
        Screens.tapRow(list, row);
        Activity form = AppHost.next(classes, 2000);
        assertTrue(String.valueOf(form), form instanceof GradeListActivity);
        Screens.await(form, "行为习惯");

        EditText habits = form.findViewById(R.id.et_result_child);
        habits.setText("60");        // above the item's 50 points: refused and emptied
        assertEquals("", habits.getText().toString());
        assertEquals(form.getString(R.string.tips_input_score_limit), ShadowToast.getTextOfLatestToast());
        // 45 is within the item's 50-point limit that 60 went over, so it is kept.
        habits.setText("45");
        // the indicator's second item lies below the first: the form scrolls to its field
        View item = Screens.find(form.getWindow().getDecorView(), "集体意识");
        // Climbs from the second item's label to the first ancestor holding a score field, which
        // is that item's row.
        while (item.findViewById(R.id.et_result_child) == null)
            item = (View) item.getParent();
        EditText collective = item.findViewById(R.id.et_result_child);
        collective.requestRectangleOnScreen(new Rect(0, 0, collective.getWidth(), collective.getHeight()), true);
        Screens.pass(200);
        Rect seen = new Rect();
        // The field counts as fully on screen when its visible height equals its own height after
        // the scroll request.
        assertTrue(collective.getGlobalVisibleRect(seen) && seen.height() == collective.getHeight());
        Screens.tap(collective);
        collective.setText("40");
        RecyclerView kpis = form.findViewById(R.id.elv_firstlist);
        // RecyclerView returns no view holder for a position that is not laid out, so the second
        // indicator is scrolled to and given 200 ms first.
        kpis.scrollToPosition(1);
        Screens.pass(200);
        ((EditText) kpis.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.et_result)).setText("35");
        // Each right title button leads on: scores to the teacher comment, the comment to awards,
        // and the awards' button saves it all.
        Screens.tapRight((BaseTitleActivity) form);
        Activity comment = AppHost.next(form, 2000);
        assertTrue(String.valueOf(comment), comment instanceof TeacherCommentActivity);
        ((EditText) comment.findViewById(R.id.et_comment)).setText("学习认真");
        Screens.tapRight((BaseTitleActivity) comment);
        Activity awards = AppHost.next(comment, 2000);
        assertTrue(String.valueOf(awards), awards instanceof AwardsActivity);
        ((EditText) awards.findViewById(R.id.et_comment)).setText("三好学生");
        Screens.tapRight((BaseTitleActivity) awards);

        assertTrue(Screens.waitFor(5000, () -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        String stored = server.store().table("evaluate_reports").toString();
        // The three typed scores must all be stored as strings: 45 and 35 as indicator scores, and
        // 40 next to kpi_child_id 12.
        assertTrue(stored, stored.contains("\"kpi_score\":\"45\"") && stored.contains("\"kpi_score\":\"35\"")
                && stored.contains("\"kpi_child_id\":12,\"kpi_score\":\"40\""));
        assertTrue(stored, stored.contains("学习认真") && stored.contains("三好学生"));
    }

    @Test
    public void studentTakesTheCareerTestAndItsAnswersMakeAReport() throws Exception {
        Activity plan = entry("13700000001", "student123", R.id.ll_work_life_plan);
        assertTrue(String.valueOf(plan), plan instanceof WorkLifePlanActivity);
        Screens.tapView(plan, R.id.assessment_work_plan);
        Activity reports = AppHost.next(plan, 2000);
        assertTrue(String.valueOf(reports), reports instanceof TestReportListActivity);
        Screens.tapRight((BaseTitleActivity) reports);
        Activity page = AppHost.next(reports, 2000);
        // one page a question: the first option of each, and the last submits the answers
        for (String question : new String[]{"周末你更愿意做什么", "你最喜欢哪类课"}) {
            assertTrue(String.valueOf(page), page instanceof TestProcessPageActivity);
            Screens.await(page, question);
            Screens.tapView(page, R.id.test_process_question_a_layout);
            Activity next = AppHost.next(page, 2000);
            // When AppHost.next returns null no new page opened, so the current one is kept; after
            // the last question this leaves page as the screen that submitted.
            page = next == null ? page : next;
        }
        Activity last = page;
        // Success is read from the latest toast; the same page must then offer to see the report,
        // and exactly one test report must be stored.
        assertTrue(Screens.waitFor(3000, () -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        Screens.await(last, last.getString(R.string.str_see_report));
        assertEquals(1, server.store().table("evaluate_test_reports").size());
    }

    @Test
    public void studentLooksUpBatchLinesAndACollegesScoreLines() throws Exception {
        Activity plan = entry("13700000001", "student123", R.id.ll_work_life_plan);
        Screens.tapView(plan, R.id.layout_batch);
        Activity batch = AppHost.next(plan, 2000);
        assertTrue(String.valueOf(batch), batch instanceof BatchActivity);
        Screens.await(batch, "文科");
        Screens.tap(batch, "文科");
        Screens.tapView(batch, R.id.select_content_button);
        Activity lines = AppHost.next(batch, 2000);
        assertTrue(String.valueOf(lines), lines instanceof BatchDetailsActivity);
        // Choosing the arts option and pressing select opens the lines screen, and 510 must be
        // shown there.
        Screens.await(lines, "510");

        // The score-line search is opened from the plan screen returned by entry, not from the
        // batch screens opened since.
        Screens.tapView(plan, R.id.layout_Fractionalline);
        Activity search = AppHost.next(plan, 2000);
        assertTrue(String.valueOf(search), search instanceof SearchFractionallineActivity);
        EditText name = search.findViewById(R.id.search_school_name);
        name.setText("交通");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.await(search, "西安交通大学");
        // a name no college has: the no-result view
        name.setText("火星");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A name no college has must bring up the no_info view within 3000 ms.
        assertTrue(Screens.waitFor(3000, () -> search.findViewById(R.id.no_info).isShown()));
    }

    @Test
    public void teacherOpensAStudentsSubjectAssessmentByGrade() throws Exception {
        Activity assessment = entry("13800000001", "teacher123", R.id.ll_subject_assessment);
        assertTrue(String.valueOf(assessment), assessment instanceof SubjectAssessmentActivity);
        Screens.await(assessment, "一年级(1)班");
        // a class is picked within a grade: none picked yet
        Screens.tap(assessment, assessment.getString(R.string.str_all_classes));
        // Classes are chosen within a grade, so a tap with no grade chosen only shows the toast.
        assertEquals(assessment.getString(R.string.tips_please_first_select_grade), ShadowToast.getTextOfLatestToast());

        ExpandableListView list = assessment.findViewById(R.id.assessment_ex_list);
        Screens.tapRow(list, Screens.row(list, "一年级(1)班"));
        Screens.tapRow(list, Screens.row(list, "张小明"));
        Activity data = AppHost.next(assessment, 2000);
        assertTrue(String.valueOf(data), data instanceof SubjectAssessmentDataActivity);
        // another student picked from the head: the tabs show his data, not the first one's
        String questions = "(" + data.getString(R.string.count_ti, 17) + ")";
        Screens.await(data, questions);
        Screens.tapView(data, R.id.imageView_head);
        // The head image opens a popup window, taken as the latest one Robolectric has recorded
        // for the application.
        PopupWindow students = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(Screens.waitFor(3000, () -> Screens.find(students.getContentView(), "刘小红") != null));
        Screens.tap(((View) Screens.find(students.getContentView(), "刘小红").getParent()).findViewById(R.id.child_liner_layout));
        // The switch counts as done once the first student's count label is no longer shown
        // anywhere on the screen.
        assertTrue(Screens.texts(data), Screens.waitFor(3000, () -> !Screens.shows(data, questions)));
    }

    @Test
    public void parentLeavesAMessageForTheChild() throws Exception {
        Activity message = entry("13900000001", "parent123", R.id.ll_parents_message);
        assertTrue(String.valueOf(message), message instanceof ParentsMessageActivity);
        Screens.pass(1000);

        ((EditText) message.findViewById(R.id.et_comment)).setText("孩子在家主动做家务。");
        ((ParentsMessageActivity) message).onClickRight();

        // The message is found by searching the evaluate_reports table as text, up to 3000 ms
        // after sending.
        assertTrue(Screens.waitFor(3000, () -> server.store().table("evaluate_reports").toString().contains("孩子在家主动做家务")));
    }

    @Test
    public void studentBrowsesTheCollegeAndMajorLibraries() throws Exception {
        Activity plan = entry("13700000001", "student123", R.id.ll_work_life_plan);
        Screens.tapView(plan, R.id.layout_academy);
        Activity colleges = AppHost.next(plan, 2000);
        assertTrue(String.valueOf(colleges), colleges instanceof CollegeLibraryActivity);
        Screens.await(colleges, "西安交通大学");
        Screens.tap(colleges, "西安交通大学");
        Activity college = AppHost.next(colleges, 2000);
        assertTrue(String.valueOf(college), college instanceof CollegeDetailsActivity);

        // The majors library is opened from the same plan screen that opened the colleges.
        Screens.tapView(plan, R.id.layout_major);
        Activity majors = AppHost.next(plan, 2000);
        assertTrue(String.valueOf(majors), majors instanceof MajorLibraryActivity);
        Screens.await(majors, "计算机科学与技术");
    }

    @Test
    public void parentSeesTheChildsAttendanceEvaluation() throws Exception {
        Activity attendance = entry("13900000001", "parent123", R.id.ll_att_evaluation);
        assertTrue(String.valueOf(attendance), attendance instanceof AttendanceEvaluationDetailsActivity);
        // Awaiting the child's name shows that the attendance data for the parent's child has
        // loaded.
        Screens.await(attendance, "张小明");
    }
}
