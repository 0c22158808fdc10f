package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.Screens;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Movie education (plugin_education_shanxi), from the home module MOVIES_EDUCATION. */
@RunWith(RobolectricTestRunner.class)
public class MoviesEduJobsTest {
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
    public void studentOpensAMovieFromTheListAndVotesForIt() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        AppHost.next(home, 1000);
        SkipActivityUtil.startModule(home, 2, SkipActivityUtil.MOVIES_EDUCATION);
        Activity movies = AppHost.next(home, 2000);
        assertTrue(String.valueOf(movies), movies instanceof MoviesEduActivity);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(movies, "小小少年")));

        Screens.tap(movies.getWindow().getDecorView(), "小小少年");
        Activity detail = AppHost.next(movies, 2000);
        assertTrue(String.valueOf(detail), detail instanceof VideoDateiledActivity);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(detail, "张导")));
        Screens.pause();
        detail.findViewById(R.id.video_like).performClick();
        Activity vote = AppHost.next(detail, 2000);
        assertTrue(String.valueOf(vote), vote instanceof VideoVoteActivity);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(vote, "最佳影片")));

        vote.findViewById(R.id.vote_button).performClick();

        assertTrue(Screens.waitFor(3000, () -> server.store().table("movie_votes").size() == 1));
        assertEquals(1, server.store().table("movie_votes").get(0).getAsJsonObject().get("show_id").getAsInt());
    }
}
