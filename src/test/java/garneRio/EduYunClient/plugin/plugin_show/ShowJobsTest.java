package garneRio.EduYunClient.plugin.plugin_show;

import android.app.Activity;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The talent show: its channels and shows from the home screen's module (following an author), and one show from its push message. */
@RunWith(RobolectricTestRunner.class)
public class ShowJobsTest {
    private static final String SHOW_TITLE = "我的书法作品";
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
    public void parentOpensTheShowModuleAndSeesTheChannelsAndTheShow() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.CENTURY_SHOW);
        Activity shows = AppHost.next(home, 3000);
        assertTrue(String.valueOf(shows), shows instanceof ShowActivity);

        assertTrue(Screens.waitFor(3000, () -> Screens.shows(shows, "推荐") && Screens.shows(shows, "最新")
                && Screens.shows(shows, "关注")));
        Screens.await(shows, SHOW_TITLE);
        // the row shows its author, and the follow button for another's show
        assertTrue(Screens.texts(shows), Screens.shows(shows, "小明") && Screens.shows(shows, "+关注"));

        Screens.tap(shows, "+关注");
        Screens.await(shows, "取消关注");
        assertTrue(server.store().table("show_follows").toString().contains("30001"));

        // the filter offers the seeded types and stages
        Screens.tapRight((BaseTitleActivity) shows);
        Activity filter = AppHost.next(shows, 2000);
        assertTrue(String.valueOf(filter), filter instanceof ShowFilterActivity);
        Screens.await(filter, "书画");
        Screens.await(filter, "小学");
    }

    @Test
    public void aShowIsStartedWithPicturesFromTheGalleryForThereIsNoCamera() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.CENTURY_SHOW);
        Activity shows = AppHost.next(home, 3000);
        Screens.tapView(shows, R.id.show_add);
        Activity publish = AppHost.next(shows, 2000);
        assertTrue(String.valueOf(publish), publish instanceof ShowPublishActivity);
        GridView pictures = publish.findViewById(R.id.show_publish_pictrue_gridview);

        // a short video needs the camera, which this device lacks (the recorder is never started)
        Screens.tapRow(pictures, pictures.getCount() - 1);
        assertTrue(Screens.tapInDialog(publish.getString(R.string.str_small_video)));
        assertEquals(publish.getString(R.string.device_not_support_function), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(publish).getNextStartedActivity());
        Screens.tapRow(pictures, pictures.getCount() - 1);
        assertTrue(Screens.tapInDialog(publish.getString(R.string.select_from_the_album)));
        assertTrue(AppHost.next(publish, 2000) instanceof PictureSelectActivity);
    }

    @Test
    public void aShowPushOpensTheShowsDetail() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        // type 40, message, school, uid, child, identity, the show's id, class
        PushUtils.goPushDetailActivity(home, new PushInfoEntity(new String[]{"40", "1", "1001", "20001", "30001", "1", "1", "2001"}));
        Activity detail = AppHost.next(home, 3000);

        assertTrue(String.valueOf(detail), detail instanceof ShowDetailActivity);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(detail, SHOW_TITLE)));

        // the parent had liked it: the like button takes the like back
        Screens.tapView(detail, R.id.show_item_zan);
        assertTrue(Screens.waitFor(3000, () -> server.store().table("show_likes").size() == 0));
    }
}
