/*
 * Walks student journeys through the education plugin's home modules under Robolectric, with a
 * stub server started before each test and stopped after it. The journeys cover the movie list,
 * detail, share sheet and vote; the movie tabs and row layout; safety education tabs and search;
 * the resource centre's tip; and the film-review contest. The contest tests reach its detail vote,
 * paging, leaving while rows load, the entry form with cover picking and cutting, drafts and
 * recalling an entry. Each test logs in through module, moves between screens with Screens and
 * AppHost, and checks both what is shown and what lands in the server's tables movie_votes,
 * contest_votes and contest_entries. Some tests seed contest_entries first, and every contest
 * check reads that table's size or rows directly.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.CutPhotoActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.EntryListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FielReviewCompetedActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewDetailActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu.SafetyEduActviity;
import garneRio.EduYunClient.ui.common.CommonTipDialog;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Movie and safety education, the resource centre and the film-review contest (plugin_education_shanxi), from their home modules. */
@RunWith(RobolectricTestRunner.class)
public class MoviesEduJobsTest {
    /**
     * Set anew for each test; tests both seed its store tables before opening screens and read
     * them afterwards to see what the app sent.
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

    /** The student logs in and opens the home module named {@code module}. */
    private static Activity module(String module) throws Exception {
        // Every call logs in with the same student account; the home module is opened by its label
        // and the screen it starts is awaited for up to 2000 ms.
        Activity home = AppHost.home("13700000001", "student123");
        return AppHost.next(Screens.openModule(home, module), 2000);
    }

    @Test
    public void studentOpensAMovieFromTheListOffersItToShareAndVotesForIt() throws Exception {
        Activity movies = module("影视教育");
        assertTrue(String.valueOf(movies), movies instanceof MoviesEduActivity);
        // Waiting for the movie's title makes sure the list's rows have loaded before the title is
        // tapped.
        Screens.await(movies, "小小少年");

        Screens.tap(movies, "小小少年");
        Activity detail = AppHost.next(movies, 2000);
        assertTrue(String.valueOf(detail), detail instanceof VideoDateiledActivity);
        Screens.await(detail, "张导");
        // the share sheet opens; WeChat is not installed here, so nothing is shared
        Screens.tapView(detail, R.id.video_share);
        // The share sheet is read back as the latest dialog Robolectric has tracked, and must be
        // showing.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        Screens.tap(sheet.findViewById(R.id.share_wechat));
        // The toast is compared against the app's own string resource, so a change in its wording
        // alone does not break the test.
        assertEquals(detail.getString(R.string.tips_wx_not_support), ShadowToast.getTextOfLatestToast());
        // The sheet is closed before the like button on the detail screen beneath it is pressed.
        sheet.dismiss();
        Screens.tapView(detail, R.id.video_like);
        Activity vote = AppHost.next(detail, 2000);
        assertTrue(String.valueOf(vote), vote instanceof VideoVoteActivity);
        Screens.await(vote, "最佳影片");

        Screens.tapView(vote, R.id.vote_button);

        // Exactly one vote row must appear within 3000 ms, and the next line requires it to carry
        // show_id 1.
        assertTrue(Screens.waitFor(3000, () -> server.store().table("movie_votes").size() == 1));
        assertEquals(1, server.store().table("movie_votes").get(0).getAsJsonObject().get("show_id").getAsInt());
    }

    @Test
    public void movieEducationsTabsAreLabelledAndItsRowShowsTheCoverAndCounts() throws Exception {
        Activity movies = module("影视教育");
        assertTrue(String.valueOf(movies), movies instanceof MoviesEduActivity);
        View row = Screens.await(movies, "小小少年");
        // Climbs from the title's text view through its parents until one holds the cover view;
        // that ancestor is then used as the row for every later lookup.
        while (row.findViewById(R.id.cover) == null)
            row = (View) row.getParent();
        Rect seen = new Rect();
        View cover = row.findViewById(R.id.cover);
        // The cover counts as fully visible only when its visible rect is as tall as the view and
        // that height is above zero, so a clipped or collapsed cover fails.
        assertTrue(cover.getGlobalVisibleRect(seen) && seen.height() == cover.getHeight() && seen.height() > 0);
        // Both labels are built from the same format resources the row uses; the play count is
        // passed as the string "0", while the vote count is passed as the number 0.
        assertTrue(Screens.find(row, movies.getString(R.string.play_with_count_s, "0")).getGlobalVisibleRect(seen));
        assertTrue(Screens.find(row, movies.getString(R.string.vote_with_count, 0)).getGlobalVisibleRect(seen));

        // the tabs: 赛事, 赏析 and 微课, one checked at a time
        Screens.tap(movies, movies.getString(R.string.str_appreciation));
        ViewPager pages = movies.findViewById(R.id.home_mainPager);
        // Pages are numbered 0, 1 and 2 for the three tabs, so the middle tab must select page 1
        // and check only the middle radio button.
        assertEquals(1, pages.getCurrentItem());
        assertTrue(((RadioButton) movies.findViewById(R.id.rb_middle)).isChecked());
        assertFalse(((RadioButton) movies.findViewById(R.id.rb_left)).isChecked());
        Screens.tap(movies, movies.getString(R.string.str_micro_lesson));
        assertEquals(2, pages.getCurrentItem());
    }

    @Test
    public void safetyEducationShowsEachTabsContentAndFindsItBySearch() throws Exception {
        Activity safety = module("安全教育");
        assertTrue(String.valueOf(safety), safety instanceof SafetyEduActviity);
        // The first tab's item must be on screen before the second tab is tapped, and the second
        // tab's item after it.
        Screens.await(safety, "防溺水安全知识");
        Screens.tap(safety, safety.getString(R.string.str_small_school));
        Screens.await(safety, "交通安全小课堂");

        Screens.tap(safety.findViewById(R.id.search));
        Activity search = AppHost.next(safety, 2000);
        assertTrue(String.valueOf(search), search instanceof SearchEduActivity);
        EditText key = search.findViewById(R.id.search);
        key.setText("交通");
        // The search is started through the editor's search action, as a keyboard's search key
        // would start it, not by a button.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.await(search, "交通安全小课堂");
        // a key nothing holds: the no-result view
        key.setText("火星");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The no_info view must become shown within 3000 ms for a key that matches nothing.
        assertTrue(Screens.waitFor(3000, () -> search.findViewById(R.id.no_info).isShown()));
    }

    @Test
    public void theResourceCentreShowsItsTipOnce() throws Exception {
        Activity centre = module("资源中心");
        assertTrue(String.valueOf(centre), centre instanceof ShanxiResourseCenterActivity);
        // The tip can appear after the screen opens, so the test polls for up to 3000 ms until the
        // latest dialog is a CommonTipDialog that is showing.
        assertTrue(Screens.waitFor(3000, () -> ShadowDialog.getLatestDialog() instanceof CommonTipDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog tip = ShadowDialog.getLatestDialog();
        Screens.tap(tip.findViewById(R.id.common_tip_layout));
        // A tap anywhere on the tip's layout must hide it at once, without any wait.
        assertFalse(tip.isShowing());
    }

    @Test
    public void studentReadsAContestEntryAndVotesForItOnce() throws Exception {
        Activity contest = module("电影评价");
        assertTrue(String.valueOf(contest), contest instanceof FilmReviewListActivity);
        Screens.await(contest, "2026年度影评大赛");
        Screens.await(contest, "《小小少年》观后感");
        Screens.tap(contest, "《小小少年》观后感");
        Activity entry = AppHost.next(contest, 2000);
        assertTrue(String.valueOf(entry), entry instanceof FilmReviewDetailActivity);
        Screens.await(entry, "李华");

        // Tapping the status image casts the vote, after which exactly one contest_votes row is
        // expected.
        Screens.tapView(entry, R.id.iv_status);
        assertTrue(Screens.waitFor(3000, () -> server.store().table("contest_votes").size() == 1));
        // a second vote is not offered: the button no longer votes
        assertTrue(Screens.waitFor(3000, () -> !entry.findViewById(R.id.iv_status).hasOnClickListeners()));
        // Read again once the listener is gone, to confirm that no second vote row was added
        // meanwhile.
        assertEquals(1, server.store().table("contest_votes").size());

        // entering the contest: an entry without its cover and fields is not sent
        Screens.comeBack(contest);
        Screens.tapView(contest, R.id.iv_join);
        Activity form = AppHost.next(contest, 2000);
        assertTrue(String.valueOf(form), form instanceof FielReviewCompetedActivity);
        ((EditText) form.findViewById(R.id.article_title)).setText("我的影评");
        ((FielReviewCompetedActivity) form).onClickRight();
        assertTrue(Screens.waitFor(5000, () -> Screens.tapInDialog(form.getString(R.string.tips_info_not_finished))));
        // The table still holds one row after the refused submit, the count it had before the form
        // was filled, so nothing was sent.
        assertEquals(1, server.store().table("contest_entries").size());
    }

    /** The contest's list holds more than a page; pulling up at its end adds the next page under the rows shown. */
    @Test
    public void pullingUpAddsTheContestsNextPageUnderTheRowsShown() throws Exception {
        // Seeds ids 2 to 25 as deep copies of the first entry, 25 entries in all. Each copy gets
        // its own id, order and four-digit article number, for example 7 giving "0007", plus a
        // title naming its index.
        JsonObject first = server.store().table("contest_entries").get(0).getAsJsonObject();
        for (int i = 2; i <= 25; i++) {
            JsonObject entry = first.deepCopy();
            entry.addProperty("id", i);
            entry.addProperty("order_id", i);
            entry.addProperty("article_num", String.format("%04d", i));
            entry.addProperty("article_title", "第" + i + "篇影评");
            server.store().table("contest_entries").add(entry);
        }
        Activity contest = module("电影评价");
        Screens.await(contest, "《小小少年》观后感");
        XRefreshView pull = Screens.first(contest.getWindow().getDecorView(), XRefreshView.class);
        RecyclerView rows = pull.findViewById(R.id.rv_list);
        // The first load shows 20 of the 25 entries, so five are left for the next page.
        assertTrue(Screens.waitFor(5000, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20));

        // at the end of the list the student pulls up
        rows.scrollToPosition(19);
        Screens.pass(500);
        Screens.await(contest, "第20篇影评");
        // The drag starts 20 px above the refresh view's bottom and moves up 30 px in each of ten
        // steps, 300 px in all. Event times are 10 ms apart, with the release at 110 ms.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 20;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++)
            pull.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, x, y - step * 30, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x, y - 300, 0));

        // The wait ends on any change from 20, then exactly 25 is required. The later scroll back
        // to the top shows the first rows stayed, so the five new rows were added under them
        // rather than replacing them.
        assertTrue(Screens.waitFor(5000, () -> rows.getAdapter().getItemCount() != 20));
        assertEquals(25, rows.getAdapter().getItemCount());
        rows.scrollToPosition(24);
        Screens.await(contest, "第25篇影评");
        rows.scrollToPosition(0);
        Screens.await(contest, "《小小少年》观后感");
    }

    /** Back on the contest's list, which reloads its rows, the student leaves at once; the rows come in after it is gone. */
    @Test
    public void leavingTheContestWhileItsRowsReloadLetsTheScreenGo() throws Exception {
        Activity contest = module("电影评价");
        Screens.await(contest, "《小小少年》观后感");
        Screens.comeBack(contest);
        // the system destroys the closed screen, which Robolectric leaves to the test
        contest.finish();
        // performDestroy is not public API, so it is called by reflection on the Activity class.
        ReflectionHelpers.callInstanceMethod(Activity.class, contest, "performDestroy");
        // the reloaded rows reach the closed screen's list without failing
        Screens.pass(2000);
    }

    @Test
    public void studentEntersTheContestWithACoverPictureThenRecallsAndEditsTheEntry() throws Exception {
        Activity contest = module("电影评价");
        Screens.await(contest, "2026年度影评大赛");
        Screens.tapView(contest, R.id.iv_join);
        Activity form = AppHost.next(contest, 2000);
        assertTrue(String.valueOf(form), form instanceof FielReviewCompetedActivity);
        // The table's size is recorded before anything is sent, so later checks count from it
        // instead of from a fixed number.
        int entries = server.store().table("contest_entries").size();

        // the cover: a picture from the album, cut to its 4:3 middle
        Screens.tapView(form, R.id.article_img);
        ShadowActivity screen = Shadows.shadowOf(form);
        // Tapping the cover slot starts a picker for a result; the test captures that intent and
        // answers it with a file URI itself.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        File picture = new File(form.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The source picture is 80 by 40 pixels. A 4:3 cut keeping its 40 pixel height is 40 ×
            // 4 / 3 = 53.3 wide, and a name ending _40_53.jpg is what the final check expects.
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The cut step arrives as the next intent started for a result; the test starts that
        // screen itself and later hands its result intent back to the form.
        ShadowActivity.IntentForResult cutting = screen.getNextStartedActivityForResult();
        Activity cut = AppHost.start(cutting.intent);
        assertTrue(String.valueOf(cut), cut instanceof CutPhotoActivity && !cut.isFinishing());
        ((CutPhotoActivity) cut).onClickRight();
        screen.receiveResult(cutting.intent, Activity.RESULT_OK, Shadows.shadowOf(cut).getResultIntent());

        // without its type and area the entry is not sent
        for (int[] field : new int[][]{{R.id.author_name}, {R.id.grade_class}, {R.id.tutor}, {R.id.school_name},
                {R.id.article_title}, {R.id.article_subtitle}, {R.id.article_details}})
            ((EditText) form.findViewById(field[0])).setText("三年级二班的影评");
        ((FielReviewCompetedActivity) form).onClickRight();
        // The continue-input dialog must appear and be tapped within 5000 ms; the table size is
        // then still the recorded one.
        assertTrue(Screens.waitFor(5000, () -> Screens.tapInDialog(form.getString(R.string.str_continue_input))));
        assertEquals(entries, server.store().table("contest_entries").size());

        awaitPickers(form);
        Screens.tapView(form, R.id.competed_type);
        assertTrue(Screens.tapInDialog("小学组"));
        Screens.tapView(form, R.id.city_county);
        // The area is picked in two dialogs in turn: item 0 of the first list, then item 1 of the
        // dialog that opens after it. The stored entry must then show county 12.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((FielReviewCompetedActivity) form).onClickRight();
        assertTrue(Screens.waitFor(5000, () -> server.store().table("contest_entries").size() == entries + 1));
        // The new entry sits at index entries, the first row after those counted before the form
        // was filled, and is checked as raw JSON text.
        String entry = server.store().table("contest_entries").get(entries).toString();
        // the cover went up first, and the entry names it
        assertTrue(entry, entry.contains("\"county\":12") && entry.contains("\"competed_type\":1") && entry.contains("_40_53.jpg\""));

        // joining again lists my entries; the one under review opens read-only, to be recalled, edited and sent again
        Screens.comeBack(contest);
        // the screens already seen (the cut picture's) are not what joining opens
        while (Shadows.shadowOf(contest).getNextStartedActivity() != null)
            continue;
        // Joining again now opens the list of the student's entries, not a blank form.
        Screens.tapView(contest, R.id.iv_join);
        Activity mine = AppHost.next(contest, 3000);
        assertTrue(String.valueOf(mine), mine instanceof EntryListActivity);
        Screens.await(mine, "三年级二班的影评");
        Screens.tap(mine, "三年级二班的影评");
        Activity opened = AppHost.next(mine, 2000);
        assertTrue(String.valueOf(opened), opened instanceof FielReviewCompetedActivity);
        EditText title = opened.findViewById(R.id.article_title);
        // The title is filled from the stored entry after the screen loads, hence the wait; a
        // disabled title shows the form is read-only.
        assertTrue(Screens.waitFor(3000, () -> "三年级二班的影评".equals(title.getText().toString())));
        assertFalse(title.isEnabled());
        JsonObject sent = server.store().table("contest_entries").get(entries).getAsJsonObject();
        // The stored entry starts at statues 0. The first right-button tap recalls it, setting 3
        // and enabling the fields, and the second, after the title edit, sends it back with
        // statues 0.
        assertEquals(0, sent.get("statues").getAsInt());
        ((FielReviewCompetedActivity) opened).onClickRight();
        assertTrue(Screens.waitFor(3000, title::isEnabled));
        assertEquals(3, sent.get("statues").getAsInt());
        title.setText("三年级二班的新影评");
        ((FielReviewCompetedActivity) opened).onClickRight();
        assertTrue(Screens.waitFor(5000, () -> sent.get("statues").getAsInt() == 0));
        assertEquals("三年级二班的新影评", sent.get("article_title").getAsString());
        // The count is still entries + 1, and the changes were read through sent, the object taken
        // from the table earlier, so the resend updated that row instead of adding one.
        assertEquals(entries + 1, server.store().table("contest_entries").size());
    }

    @Test
    public void aDraftedEntryIsSentLaterWithItsCoverUploaded() throws Exception {
        Activity contest = module("电影评价");
        Screens.await(contest, "2026年度影评大赛");
        Screens.tapView(contest, R.id.iv_join);
        Activity form = AppHost.next(contest, 2000);
        assertTrue(String.valueOf(form), form instanceof FielReviewCompetedActivity);
        // Counted before the draft is made, so the later send can be checked as exactly one new
        // row.
        int entries = server.store().table("contest_entries").size();
        Screens.tapView(form, R.id.article_img);
        ShadowActivity screen = Shadows.shadowOf(form);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        File picture = new File(form.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult cutting = screen.getNextStartedActivityForResult();
        Activity cut = AppHost.start(cutting.intent);
        ((CutPhotoActivity) cut).onClickRight();
        screen.receiveResult(cutting.intent, Activity.RESULT_OK, Shadows.shadowOf(cut).getResultIntent());
        for (int field : new int[]{R.id.author_name, R.id.grade_class, R.id.tutor, R.id.school_name,
                R.id.article_title, R.id.article_subtitle, R.id.article_details})
            ((EditText) form.findViewById(field)).setText("三年级二班的影评");
        awaitPickers(form);
        Screens.tapView(form, R.id.competed_type);
        assertTrue(Screens.tapInDialog("小学组"));
        Screens.tapView(form, R.id.city_county);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // leaving keeps the form as a draft; joining again restores it and sends it
        form.onBackPressed();
        Screens.comeBack(contest);
        // Empties the intents the contest screen has started, the picker and cut screens among
        // them, so the join tap's screen is the one AppHost.next returns.
        while (Shadows.shadowOf(contest).getNextStartedActivity() != null)
            continue;
        Screens.tapView(contest, R.id.iv_join);
        Activity again = AppHost.next(contest, 2000);
        assertTrue(String.valueOf(again), again instanceof FielReviewCompetedActivity);
        EditText title = again.findViewById(R.id.article_title);
        // The restored title appearing within 3000 ms shows that the draft was loaded before
        // submitting.
        assertTrue(Screens.waitFor(3000, () -> "三年级二班的影评".equals(title.getText().toString())));
        ((FielReviewCompetedActivity) again).onClickRight();
        assertTrue(Screens.waitFor(5000, () -> server.store().table("contest_entries").size() == entries + 1));
        // the drafted cover went up first, and the entry names it, not the picture's path on the phone
        String cover = server.store().table("contest_entries").get(entries).getAsJsonObject().get("article_img").getAsString();
        // The cover must be a stored name ending _40_53.jpg; a value starting with "/" would be a
        // path on the device.
        assertTrue(cover, cover.endsWith("_40_53.jpg") && !cover.startsWith("/"));
    }

    /** Waits for the contest's types and areas, which the form's pickers copy when they first open. */
    private static void awaitPickers(Activity form) throws InterruptedException {
        // sdEnumList is a field of the form read by reflection; the wait, up to 5000 ms, ends once
        // it is non-empty.
        assertTrue(Screens.waitFor(5000, () -> !((List<?>) ReflectionHelpers.getField(form, "sdEnumList")).isEmpty()));
    }
}
