/*
 * Robolectric tests that drive the talent-show module through its real screens against a
 * StubServer started before each test and stopped after it, checking both the text on screen and
 * the rows in the server's store tables. Each test logs in as a parent and reaches the show
 * screens from the home module or from a push message. AppHost.next hands over the activity that
 * the previous step opened. Where a screen returns a result, such as the gallery picker, the test
 * starts the picker itself and passes its result intent back to the publishing form by hand.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.fragment.FuncItem;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.image.ImageViewMult;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The talent show: its channels and shows from the home screen's module (following an author, publishing one with pictures of the gallery), and one show from its push message. */
@RunWith(RobolectricTestRunner.class)
public class ShowJobsTest {
    /**
     * Title of the seeded show that the list, detail and share tests look for, so it has to match
     * the server's seed data.
     */
    private static final String SHOW_TITLE = "我的书法作品";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    @Test
    public void parentOpensTheShowModuleAndSeesTheChannelsAndTheShow() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity shows = AppHost.next(Screens.openModule(home, "世纪秀"), 3000);
        assertTrue(String.valueOf(shows), shows instanceof ShowActivity);

        // Each call of the lambda checks all three channel tabs again, so they may appear in any
        // order within the 3000 ms.
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(shows, "推荐") && Screens.shows(shows, "最新")
                && Screens.shows(shows, "关注")));
        Screens.await(shows, SHOW_TITLE);
        // 推荐 and 最新 have loaded to their end: a page made before the follow but answered after it would put +关注 back
        assertTrue(Screens.waitFor(5000, () -> ShowUtil.funcComplete(1) && ShowUtil.funcComplete(2)));
        // the row shows its author, and the follow button for another's show
        assertTrue(Screens.texts(shows), Screens.shows(shows, "小明") && Screens.shows(shows, "+关注"));
        // the page in view hides the pages the pager keeps under it (the empty 我的 page among them)
        ViewPager pages = shows.findViewById(R.id.func_viewpager);
        // Starting at the view that shows the title, this climbs until the view is a direct child
        // of the pager, which is the page itself, and then checks that its background is opaque.
        View page = Screens.find(pages, SHOW_TITLE);
        while (page.getParent() != pages)
            page = (View) page.getParent();
        assertTrue(page.getBackground() != null && page.getBackground().getOpacity() == PixelFormat.OPAQUE);

        Screens.tap(shows, "+关注");
        Screens.await(shows, "取消关注");
        // The follow counts as stored when the server's show_follows table, read as text, contains
        // the author's uid 30001.
        assertTrue(server.store().table("show_follows").toString().contains("30001"));

        // the filter offers the seeded types and stages
        Screens.tapRight((BaseTitleActivity) shows);
        // The title bar's right button is the filter entry, and the filter screen gets 2000 ms to
        // open.
        Activity filter = AppHost.next(shows, 2000);
        assertTrue(String.valueOf(filter), filter instanceof ShowFilterActivity);
        Screens.await(filter, "书画");
        Screens.await(filter, "小学");
    }

    @Test
    public void aShowsShortVideoIsRefusedForThereIsNoCamera() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity shows = AppHost.next(Screens.openModule(home, "世纪秀"), 3000);
        Screens.tapView(shows, R.id.show_add);
        Activity publish = AppHost.next(shows, 2000);
        assertTrue(String.valueOf(publish), publish instanceof ShowPublishActivity);
        GridView pictures = publish.findViewById(R.id.show_publish_pictrue_gridview);

        // a short video needs the camera, which this device lacks (the recorder is never started)
        Screens.tapRow(pictures, pictures.getCount() - 1);
        // The dialog entry is matched by the app's own string resource, so the text follows the
        // test's locale, and tapInDialog reports whether that entry was found.
        assertTrue(Screens.tapInDialog(publish.getString(R.string.str_small_video)));
        assertEquals(publish.getString(R.string.device_not_support_function), ShadowToast.getTextOfLatestToast());
        // The refusal leaves no started activity behind, so the recorder never opens.
        assertNull(Shadows.shadowOf(publish).getNextStartedActivity());
    }

    @Test
    public void parentPicksTwoPicturesOfTheGalleryAndPublishesThemAsAShow() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity shows = AppHost.next(Screens.openModule(home, "世纪秀"), 3000);
        // the phone's gallery holds two pictures
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "drawing" + i + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
            values.put(MediaStore.Images.Media.SIZE, 100);
            // The insert only returns a content Uri, so the DATA column is queried for the file
            // path the media store gave it, and a real 40×30 PNG is written there so the picker
            // has a picture it can decode.
            Uri added = shows.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor c = shows.getContentResolver().query(added, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File picture = new File(c.getString(0));
                // The Pictures/ folder under that path may not exist yet, and FileOutputStream
                // cannot create it.
                picture.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(picture)) {
                    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        Screens.tapView(shows, R.id.show_add);
        Activity publish = AppHost.next(shows, 2000);
        GridView pictures = publish.findViewById(R.id.show_publish_pictrue_gridview);
        // The last cell of the grid is the add button: with no pictures yet, the count is 1 and
        // the tap goes to row 0.
        Screens.tapRow(pictures, pictures.getCount() - 1);
        assertTrue(Screens.tapInDialog(publish.getString(R.string.select_from_the_album)));
        // The album choice only records a start-for-result, so its intent is taken from the shadow
        // and the picker is started from it here.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        Activity picker = AppHost.start(pick.intent);
        RecyclerView grid = picker.findViewById(R.id.picture_recyclerView);
        // The two gallery pictures should give exactly two children in the picker grid.
        assertTrue(Screens.waitFor(3000, () -> grid.getChildCount() == 2));
        // nothing picked yet: the picker says so
        Screens.tapView(picker, R.id.select_confirm);
        assertEquals(picker.getString(R.string.tips_please_at_least_select_one), ShadowToast.getTextOfLatestToast());
        Screens.tap(grid.getChildAt(0).findViewById(R.id.select_picture_checkbox));
        Screens.tap(grid.getChildAt(1).findViewById(R.id.select_picture_checkbox));
        Screens.tapView(picker, R.id.select_confirm);
        assertTrue(picker.isFinishing());
        // The picker's result intent is delivered to the form under the original request intent,
        // and the grid then counts 3: two pictures plus the add cell.
        Shadows.shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        assertEquals(3, pictures.getCount());

        // a show needs its type
        ((ShowPublishActivity) publish).onClickRight();
        assertEquals(publish.getString(R.string.tips_show_select_one_type), ShadowToast.getTextOfLatestToast());
        GridView types = publish.findViewById(R.id.show_type_gridview);
        // The row of 書画 is looked up by its text, so the tap does not depend on the order the
        // types arrive in.
        Screens.tapRow(types, Screens.row(types, "书画"));
        Screens.tap(publish.findViewById(R.id.show_phase_gridview), "小学");
        ((EditText) publish.findViewById(R.id.growth_publish_content_edit)).setText("我的第一幅画");
        // The row count before publishing is both the baseline for the wait and the index where
        // the new show lands (e.g. 1 seeded row makes it index 1).
        int before = server.store().table("show_shows").size();
        ((ShowPublishActivity) publish).onClickRight();
        assertTrue(publish.isFinishing());
        // Publishing uploads in the background after the form finishes, so the test waits up to
        // 8000 ms for the new row.
        assertTrue(Screens.waitFor(8000, () -> server.store().table("show_shows").size() == before + 1));
        assertEquals(2, server.store().table("show_shows").get(before).getAsJsonObject().getAsJsonArray("pics").size());

        // it is among my shows
        Screens.comeBack(shows);
        // The 我的 tab is found through its string resource str_mine.
        Screens.tap(shows, shows.getString(R.string.str_mine));
        Screens.await(shows, "我的第一幅画");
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
        // The seed already holds this parent's like of the show, so tapping the button empties
        // show_likes.
        assertTrue(Screens.waitFor(3000, () -> server.store().table("show_likes").size() == 0));
    }

    @Test
    public void parentSharesAShowAndRewardsItsAuthorFromTheRowAndFromThePicture() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity shows = AppHost.next(Screens.openModule(home, "世纪秀"), 3000);
        // The view that await returns only shows the title, so the test climbs to the enclosing
        // FuncItem so that the share, gift and picture buttons come from this row.
        View row = Screens.await(shows, SHOW_TITLE);
        while (!(row instanceof FuncItem))
            row = (View) row.getParent();

        // the share sheet opens; WeChat is not installed here, so nothing is shared and the count stays
        Screens.tap(row.findViewById(R.id.show_item_share));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        Screens.tap(sheet.findViewById(R.id.share_wechat));
        assertEquals(shows.getString(R.string.tips_wx_not_support), ShadowToast.getTextOfLatestToast());
        // Show 1's share_count in the store is still 0 because nothing was shared.
        assertEquals(0, server.store().find("show_shows", "show_id", 1).get("share_count").getAsInt());
        // The sheet is closed before the row's other buttons are tapped.
        sheet.dismiss();

        // the gift button opens the mall's product list, addressed to the show's author
        Screens.tap(row.findViewById(R.id.show_item_gift));
        // The gift button's page is the mall product list, addressed to the author's uid 30001.
        assertPage(Screens.page(shows), "mall/productlist.html", "receive_uids=30001");

        // the picture opens full-screen; its menu rewards the author too
        ImageViewMult picture = row.findViewById(R.id.show_item_pics);
        // A down and an up at the same point stand for a finger tap on the picture view, sent as
        // raw touch events instead of performClick.
        touch(picture, MotionEvent.ACTION_DOWN);
        touch(picture, MotionEvent.ACTION_UP);
        Activity full = AppHost.next(shows, 2000);
        assertTrue(String.valueOf(full), full instanceof ShowPictureActivity);
        Screens.tapView(full, R.id.show_picture_btn);
        assertTrue(Screens.tapInDialog(full.getString(R.string.str_reward)));
        // From the full-screen picture, the reward page carries the show's own id as
        // original_id=1.
        assertPage(Screens.page(full), "mall/productlist.html", "original_id=1");
    }

    private static void touch(View view, int action) {
        // Both the down time and the event time are now. The point is a quarter of the way across
        // and down the view, e.g. (100, 75) for a 400×300 view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 4f, view.getHeight() / 4f, 0));
    }

    /** The page is one of the app's own, and it lies in its assets. */
    private static void assertPage(ActivityWebIntentData page, String name, String parameter) {
        assertTrue(page.url, page.url.startsWith("file:///android_asset/" + name) && page.url.contains(parameter));
        // The page must also exist as a file under src/main/assets, resolved from the directory
        // the tests run in.
        assertTrue(new File("src/main/assets/" + name).isFile());
    }
}
