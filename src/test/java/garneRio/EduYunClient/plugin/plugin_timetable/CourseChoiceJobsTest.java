/*
 * Drives the online course choice flow under Robolectric, with a StubServer started before each
 * test and stopped after it. Each test logs in with the parent account, opens the 在线选课 module,
 * taps 走班选课, and takes each following screen from AppHost.next. One test checks that a search that
 * finds nothing removes the earlier hits. The other picks 機器人-free path aside, picks 机器人, checks
 * the server's course_choices table for the choice and its finished flag, and then reopens the
 * arrangement to reach the result screen. lastChoice reads the server's store directly, so those
 * checks cover what the app sent, not just what it shows.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.app.Activity;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_timetable.home.ChangeClassOnlineHomeActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.comeBack;
import static host.Screens.openModule;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.tapRight;
import static host.Screens.texts;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Online course choice from its module (在线选课 in 全部): a parent chooses a course for the child. */
@RunWith(RobolectricTestRunner.class)
public class CourseChoiceJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** The last course choice the server keeps, or null before any. */
    private JsonObject lastChoice() {
        // Takes the last row of the table as the latest choice. An empty table yields null, so any
        // wait built on this must check for null before reading a field.
        JsonArray choices = server.store().table("course_choices");
        return choices.size() == 0 ? null : choices.get(choices.size() - 1).getAsJsonObject();
    }

    @Test
    public void aSearchThatFindsNothingNoLongerShowsTheEarlierHits() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity modules = AppHost.next(openModule(home, "在线选课"), 3000);
        tap(await(modules, "走班选课"));
        Activity arranges = AppHost.next(modules, 3000);
        await(arranges, "第二学期兴趣课选课");
        // The course list's right title button opens the search screen, which is the screen taken
        // next.
        tapRight((OnlineCourseListAcivity) arranges);
        Activity search = AppHost.next(arranges, 3000);
        EditText box = search.findViewById(R.id.search);
        box.setText("兴趣");
        // Sends the editor action the keyboard's search key would send, which is what starts the
        // query here.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(search, "第二学期兴趣课选课");

        // A second query for 足球 is expected to match nothing.
        box.setText("足球");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both checks are needed. Seeing the no_info view alone would also pass if the old hit
        // stayed on screen. texts(search) is the failure message and lists what the screen still
        // shows.
        assertTrue(waitFor(5000, () -> search.findViewById(R.id.no_info).isShown()));
        assertTrue(texts(search), waitFor(3000, () -> !shows(search, "第二学期兴趣课选课")));
    }

    @Test
    public void parentChoosesACourseForTheChildAndFinishes() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity modules = AppHost.next(openModule(home, "在线选课"), 3000);
        // String.valueOf puts the actual activity in the failure message when the module opens a
        // different screen.
        assertTrue(String.valueOf(modules), modules instanceof ChangeClassOnlineHomeActivity);

        tap(await(modules, "走班选课"));
        Activity arranges = AppHost.next(modules, 3000);
        tap(await(arranges, "第二学期兴趣课选课"));
        Activity choose = AppHost.next(arranges, 3000);
        assertTrue(String.valueOf(choose), choose instanceof MovingCourseAcitivity);
        tap(await(choose, "机器人"));
        // Tapping a course is expected to post the choice at once. The wait polls the store until
        // the latest row's study_ids contains 11. The null check comes first because lastChoice is
        // null until the first row arrives.
        assertTrue(waitFor(5000, () -> lastChoice() != null && String.valueOf(lastChoice().get("study_ids")).contains("11")));
        // The right title button finishes the choice, and the stored row's finished field is then
        // expected to become 1.
        tapRight((MovingCourseAcitivity) choose);
        // The result of this wait is not asserted. The assertions that follow read the same row
        // again.
        waitFor(5000, () -> lastChoice().get("finished").getAsInt() == 1);
        JsonObject choice = lastChoice();
        assertTrue(String.valueOf(choice), String.valueOf(choice.get("study_ids")).contains("11"));
        assertEquals(1, choice.get("finished").getAsInt());
        // The latest dialog is polled until it has a cancel view, because it may not be shown yet
        // when the wait starts.
        assertTrue(waitFor(5000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.cancel) != null));
        // Dismisses the dialog through its cancel view before the flow goes back to the modules
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        // opened again, the finished choice shows what was chosen
        arranges.finish();
        // Returns to the modules screen after the arrangement list has been finished, so tapping
        // 走班选课 opens a new list.
        comeBack(modules);
        tap(await(modules, "走班选课"));
        Activity again = AppHost.next(modules, 3000);
        tap(await(again, "第二学期兴趣课选课"));
        Activity result = AppHost.next(again, 3000);
        // Once the choice is finished, the same arrangement is expected to open
        // CheckChooseResultActivity instead of MovingCourseAcitivity.
        assertTrue(String.valueOf(result), result instanceof CheckChooseResultActivity);
        // The test recognises the chosen course by its white text colour on the result screen.
        assertEquals(Color.WHITE, await(result, "机器人").getCurrentTextColor());
    }
}
