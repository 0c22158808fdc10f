package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import java.time.LocalDate;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.AuditionVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.PurchaseDetailsActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.shows;
import static host.Screens.tap;
import static host.Screens.waitFor;
import static garneRio.EduYunClient.plugin.plugin_live.LiveScreens.coachHub;
import static host.Screens.tapView;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A certified tutor's teaching centre, from the online-coach hub. */
@RunWith(RobolectricTestRunner.class)
public class TeachingCentreJobsTest {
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
    public void theTutorSeesTheTimetableWhoBoughtAndTheFinishedLessons() throws Exception {
        // the course's first lesson was yesterday evening, its second is late tonight; 张小明 bought it
        String today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
        JsonArray lessons = server.store().find("live_courses", "course_id", 1).getAsJsonArray("sections");
        lessons.get(0).getAsJsonObject().addProperty("begintime", yesterday + " 19:00:00");
        lessons.get(0).getAsJsonObject().addProperty("endtime", yesterday + " 19:45:00");
        lessons.get(1).getAsJsonObject().addProperty("begintime", today + " 23:00:00");
        lessons.get(1).getAsJsonObject().addProperty("endtime", today + " 23:45:00");
        server.store().table("live_orders").add(JsonParser.parseString("{id: 1, order_number: 'LV00000001', uid: 30001,"
                + " order_type: 1, course_id: 1, teacher_id: 1, dis_total: 0, order_status: 1}").getAsJsonObject());
        Activity hub = coachHub(AppHost.home("13800000001", "teacher123"));
        tapView(hub, R.id.rl_teach_center);
        Activity centre = AppHost.next(hub, 3000);

        // today's timetable: tonight's lesson, then its page and who bought the course
        tapView(centre, R.id.Live_EduCenter_MainAct_GoCalendar);
        Activity timetable = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(timetable), timetable instanceof TeachingCalendarActivity);
        await(timetable, "23:00");
        RecyclerView list = timetable.findViewById(R.id.course_recycleview);
        tap(list.getChildAt(0));
        Activity lesson = AppHost.next(timetable, 3000);
        assertTrue(String.valueOf(lesson), lesson instanceof EduCenterCourseDetailActivity);
        await(lesson, "小学数学思维班");
        tapView(lesson, R.id.EduCenter_CourseDetailAct_BuyInfo);
        Activity buyers = AppHost.next(lesson, 3000);
        assertTrue(String.valueOf(buyers), buyers instanceof PurchaseDetailsActivity);
        await(buyers, "张小明");

        // the finished lessons: yesterday's, not tonight's
        tapView(centre, R.id.Live_EduCenter_MainAct_DownClass);
        Activity finished = AppHost.next(centre, 3000);
        assertTrue(String.valueOf(finished), finished instanceof CompleteCourseActivity);
        await(finished, "认识数字的朋友");
        assertFalse(shows(finished, "凑十法"));
    }

    @Test
    public void theTutorPutsAnAuditionVideoOnThePageAndTakesItOff() throws Exception {
        Activity hub = coachHub(AppHost.home("13800000001", "teacher123"));
        tapView(hub, R.id.rl_audition_video);
        Activity audition = AppHost.next(hub, 3000);
        assertTrue(String.valueOf(audition), audition instanceof AuditionVideoActivity);

        // the video picker (the app's own list of the phone's videos) hands back one video
        tapView(audition, R.id.btn_add_video);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(audition).getNextStartedActivityForResult();
        File file = new File(audition.getCacheDir(), "show.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoBean video = new VideoBean();
        video.setPath(file.getPath());
        ArrayList<VideoBean> videos = new ArrayList<>();
        videos.add(video);
        Shadows.shadowOf(audition).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("videos", videos));
        JsonObject tutor = server.store().find("live_teachers", "teacher_id", 1);
        assertTrue(waitFor(8000, () -> tutor.get("show_video").getAsString().length() > 0));

        tapView(audition, R.id.iv_delete);
        assertTrue(waitFor(5000, () -> tutor.get("show_video").getAsString().isEmpty()));
    }

    @Test
    public void theTeachingCentreListsTheTutorsOwnCourses() throws Exception {
        Activity hub = coachHub(AppHost.home("13800000001", "teacher123"));
        tapView(hub, R.id.rl_teach_center);
        Activity centre = AppHost.next(hub, 3000);

        assertTrue(String.valueOf(centre), centre instanceof EduCenterMainActivity);
        await(centre, "小学数学思维班");
    }
}
