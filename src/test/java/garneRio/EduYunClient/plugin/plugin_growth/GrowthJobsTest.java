/*
 * Drives the app's growth-feed screens under Robolectric against a StubServer that is started
 * before each test and stopped after it, and checks both what the screens show and the rows in the
 * server's store tables. Shared helpers open the module as the teacher account (open), scroll the
 * feed to the newest seeded post (feed), search the feed adapter (inFeed) and the store tables
 * (row), and PUT pictures into the server's object store (stored). Any change to seeded store rows
 * is made before the screen that reads them is opened, so that screen's first fetch already
 * returns the changed data. Each test then follows one user path from the feed into the publish,
 * detail, timeline, viewer, filter or share screens.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_growth.filter.GrowthFilterActivity;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthShowRangeActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthSomeoneDetailActivity;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.util.GrowthBroadcastAction;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The growth feed from the home screen's growth module: read it, publish to it, like and comment on a post. */
@RunWith(RobolectricTestRunner.class)
public class GrowthJobsTest {
    /**
     * Matched with contains rather than equals, both in the adapter scan of feed() and in inFeed,
     * so any post whose context includes this text counts as the newest post.
     */
    private static final String NEWEST_POST = "周末和孩子一起读完了一本书";
    /**
     * Assigned before every test and handed to AppHost.stop after it; row(), the seeding code and
     * the assertions all read and change its store.
     */
    private StubServer server;

    /**
     * JUnit runs this before each test, so every test can seed or edit the store before it opens
     * any screen.
     */
    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** Logs in as teacher 10001 and opens the growth module from home's 全部. */
    private static GrowthActivity open() throws Exception {
        // Logs in with the teacher account's phone and password; the publish and like assertions
        // later expect that account's uid, 10001, in uid_send and uid.
        Activity home = AppHost.home("13800000001", "teacher123");
        // openModule is given the home activity and the module's label; if anything other than a
        // GrowthActivity opens, the assertion message names it.
        Activity feed = AppHost.next(Screens.openModule(home, "成长足迹"), 3000);
        assertTrue(String.valueOf(feed), feed instanceof GrowthActivity);
        return (GrowthActivity) feed;
    }

    /** The growth module, scrolled to the newest seeded class post. */
    private static GrowthActivity feed() throws Exception {
        GrowthActivity feed = open();
        // The feed fills from the server after it opens, so the adapter must hold the post before
        // the list is searched; inFeed looks at adapter items, not at visible rows.
        assertTrue(Screens.waitFor(3000, () -> inFeed(feed, NEWEST_POST)));
        // Posts still being sent from the device stand above it; it is scrolled to as a person would.
        ListView list = Screens.first(feed.getWindow().getDecorView(), ListView.class);
        // Every position is checked rather than stopping at the first match, so the list ends up
        // selecting the last item whose text contains the post; items that are not GrowthData are
        // skipped by the instanceof test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // String.valueOf turns a null context into the text "null" instead of throwing, so
            // posts without text are simply not matched.
            if (item instanceof GrowthData && String.valueOf(((GrowthData) item).context).contains(NEWEST_POST))
                list.setSelection(i);
        }
        // This is a separate check from inFeed: after setSelection the post must also be shown on
        // screen, not merely listed.
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(feed, NEWEST_POST)));
        return feed;
    }

    /** Whether the feed lists a post (shown or scrolled off) holding this text. */
    private static boolean inFeed(GrowthActivity feed, String text) {
        // Reads growthAdapter directly, so posts scrolled off screen still count; as above, a null
        // context is compared as "null".
        for (int i = 0; i < feed.growthAdapter.getCount(); i++)
            if (String.valueOf(feed.growthAdapter.getItem(i).context).contains(text))
                return true;
        return false;
    }

    /**
     * Linear search of one store table for the first row whose key, read as a string, equals
     * value; rows without the key are skipped. A null result means no match, which the tests use
     * both to wait for a row to appear and to confirm that one is gone. Numbers are compared
     * through getAsString, so an id stored as 1 matches "1".
     */
    private static JsonObject row(StubServer server, String table, String key, String value) {
        for (JsonElement e : server.store().table(table))
            if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString()))
                return e.getAsJsonObject();
        return null;
    }

    @Test
    public void teacherPublishesATextPostAndTheFeedShowsIt() throws Exception {
        GrowthActivity feed = feed();
        // The title bar's right action must start the publish screen, which AppHost.next then
        // returns.
        feed.onClickRight();
        Activity publish = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(publish), publish instanceof GrowthpublishActivity);

        ((EditText) publish.findViewById(R.id.growth_publish_content_edit)).setText("今天带孩子们去植物园写生。");
        ((GrowthpublishActivity) publish).onClickRight();

        // Publishing finishes the screen straight away, before the server holds the row, so the
        // row is waited for instead of being read at once.
        assertTrue(publish.isFinishing());
        assertTrue(Screens.waitFor(5000, () -> row(server, "growth_posts", "context", "今天带孩子们去植物园写生。") != null));
        // The stored post must be sent by the logged-in teacher, uid 10001.
        assertEquals(10001, row(server, "growth_posts", "context", "今天带孩子们去植物园写生。").get("uid_send").getAsInt());
        // The feed lists the new post without the test asking it to refresh.
        assertTrue(Screens.waitFor(3000, () -> inFeed(feed, "今天带孩子们去植物园写生。")));
    }

    @Test
    public void teacherPublishesAPictureAndItIsUploadedToTheObjectStore() throws Exception {
        GrowthActivity feed = feed();
        feed.onClickRight();
        GrowthpublishActivity publish = (GrowthpublishActivity) AppHost.next(feed, 2000);
        GridView pictures = publish.findViewById(R.id.growth_publish_pictrue_show_gridview);
        // The last cell of the picture grid is the add cell, so its index is the count minus one.
        int add = pictures.getAdapter().getCount() - 1;
        // performItemClick is passed the cell's view, its position and an id equal to that
        // position.
        pictures.performItemClick(pictures.getChildAt(add), add, add);
        // The add cell opens a choice dialog. Tapping the album option must start
        // PictureSelectActivity, and Robolectric records that intent without running the picker.
        assertTrue(Screens.tapInDialog(publish.getString(R.string.select_from_the_album)));
        Intent picker = Shadows.shadowOf(publish).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), picker.getComponent().getClassName());

        // The picker lists the phone's pictures, which this host has none of: it answers with one written here.
        File photo = new File(publish.getCacheDir(), "drawing.jpg");
        // A 40 by 30 bitmap compressed as JPEG at quality 90 gives a real, decodable file for the
        // upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(new PhotoBean(photo.getAbsolutePath()));
        // receiveResult delivers the picker's reply to the publish screen's onActivityResult as if
        // the picker had returned; the extra key must be the one the publish screen reads.
        Shadows.shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("input_picture_select_extra", picked));
        ((EditText) publish.findViewById(R.id.growth_publish_content_edit)).setText("植物园写生作品");
        publish.onClickRight();

        // Uploading the picture and then creating the post gets a longer wait than text-only
        // publishing.
        assertTrue(Screens.waitFor(8000, () -> row(server, "growth_posts", "context", "植物园写生作品") != null));
        String url = row(server, "growth_posts", "context", "植物园写生作品").get("pic_url").getAsString();
        // pic_url must lie under growup_img/ at the object-store base address taken from the
        // server.oss system property.
        assertTrue(url, url.startsWith(System.getProperty("server.oss") + "growup_img/"));
        HttpURLConnection stored = (HttpURLConnection) new URL(url).openConnection();
        // A 200 on the GET shows the picture bytes were actually stored, not only referenced.
        assertEquals(200, stored.getResponseCode());
        stored.disconnect();
    }

    /** A video recorded for a post is published; its cover in the feed plays it full screen, whose long press forwards it. */
    @Test
    public void teacherPublishesAVideoAndForwardsItFromItsPreview() throws Exception {
        GrowthActivity feed = feed();
        feed.onClickRight();
        GrowthpublishActivity publish = (GrowthpublishActivity) AppHost.next(feed, 2000);
        // Registers camera 0 with Robolectric's camera shadow before the add cell is tapped, so
        // camera queries from the video path find one camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        GridView pictures = publish.findViewById(R.id.growth_publish_pictrue_show_gridview);
        int add = pictures.getAdapter().getCount() - 1;
        pictures.performItemClick(pictures.getChildAt(add), add, add);
        // Choosing the small-video option must start MediaRecorderActivity, which Robolectric only
        // records.
        assertTrue(Screens.tapInDialog(publish.getString(R.string.str_small_video)));
        Intent recorder = Shadows.shadowOf(publish).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        // The recorder films with the camera, which this host has none of: it answers with a video written here,
        // whose first frame the host's decoder is told.
        File video = new File(publish.getCacheDir(), "sports.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 2048 zero bytes: the file only has to exist, because its cover frame is supplied
            // through the retriever shadow below instead of being decoded.
            out.write(new byte[2048]);
        }
        // ShadowMediaMetadataRetriever returns this 32 by 24 bitmap for time 0 of this path, which
        // gives the publish screen a cover frame.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        Shadows.shadowOf(publish).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("videoPath", video.getPath()));
        publish.onClickRight();
        // The post is found by grow_up_type "1" alone, so the first row of type 1 is taken as the
        // published video.
        assertTrue(Screens.waitFor(8000, () -> row(server, "growth_posts", "grow_up_type", "1") != null));
        // The id from the stored row is then looked for among the adapter items; matching on id
        // rather than text is what ties the feed item to the server's post.
        int id = row(server, "growth_posts", "grow_up_type", "1").get("id").getAsInt();
        // the feed's draft becomes the published post
        assertTrue(Screens.waitFor(5000, () -> {
            for (int i = 0; i < feed.growthAdapter.getCount(); i++)
                if (feed.growthAdapter.getItem(i).id == id)
                    return true;
            return false;
        }));

        ListView list = Screens.first(feed.getWindow().getDecorView(), ListView.class);
        // A one-element array lets the lambda keep the found view, because locals captured by a
        // lambda must be effectively final.
        View[] cover = {null};
        assertTrue(Screens.waitFor(5000, () -> {
            // Each poll scrolls back to the top and scans the rows that are laid out; if several
            // covers are shown, the last one found is kept.
            list.setSelection(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i).findViewById(R.id.growth_item_video);
                if (v != null && v.isShown())
                    cover[0] = v;
            }
            return cover[0] != null;
        }));
        Screens.tap(cover[0]);
        Activity preview = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(preview), preview instanceof VideoPreviewActivity);
        // A long press on the preview's main layout opens a menu, and its forward option must
        // start ContactsActivity.
        preview.findViewById(R.id.main_layout).performLongClick();
        assertTrue(Screens.tapInDialog(preview.getString(R.string.str_forward)));
        Activity forward = AppHost.next(preview, 2000);
        assertTrue(String.valueOf(forward), forward instanceof ContactsActivity);
    }

    /**
     * 35 parents have liked the newest post: the detail shows all of them. The teacher's like makes 36, which the
     * screen counts once the server agrees; the grid then ends in "more", which lists everyone who liked it.
     * A comment is counted too.
     */
    @Test
    public void teacherLikesAPostSeesWhoLikedItAndComments() throws Exception {
        // Adds 35 users with uids 60001 to 60035, each with a like on post 2, the post whose
        // detail is opened below.
        for (int i = 1; i <= 35; i++) {
            JsonObject parent = new JsonObject();
            parent.addProperty("uid", 60000 + i);
            parent.addProperty("real_name", "家长" + i);
            server.store().table("users").add(parent);
            JsonObject like = new JsonObject();
            like.addProperty("grow_up_id", 2);
            like.addProperty("uid", 60000 + i);
            server.store().table("growth_likes").add(like);
        }
        GrowthActivity feed = feed();
        // the detail refreshes its post from the server as it opens; a person likes it once it has
        List<Intent> updates = new CopyOnWriteArrayList<>();
        // The receiver adds into a CopyOnWriteArrayList, so the list can be read by the waiting
        // lambda while the receiver adds to it.
        LocalBroadcastManager.getInstance(feed).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter(GrowthBroadcastAction.ACTION_UPDATE));
        assertTrue(Screens.tap(feed.getWindow().getDecorView(), NEWEST_POST));
        Activity detail = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(detail), detail instanceof GrowthDetailActivity);
        // At least one ACTION_UPDATE broadcast marks the detail's refresh from the server, and the
        // counts are read only after it.
        assertTrue(Screens.waitFor(3000, () -> !updates.isEmpty()));
        TextView likes = detail.findViewById(R.id.growth_item_likes_count);
        // The label must match zan_witch_count formatted with 35 exactly, and all 35 likers must
        // fit in the grid with no more cell.
        assertEquals(detail.getString(R.string.zan_witch_count, 35), likes.getText().toString());
        GridView likers = detail.findViewById(R.id.growth_item_zan_avatars);
        assertEquals(35, likers.getAdapter().getCount());
        assertTrue(moreOf(likers) == null);

        // Clicking the like panel sends the teacher's like; the stored like must carry uid 10001
        // and grow_up_id 2.
        detail.findViewById(R.id.growth_item_like_panel).performClick();
        assertTrue(Screens.waitFor(3000, () -> row(server, "growth_likes", "uid", "10001") != null));
        assertEquals(2, row(server, "growth_likes", "uid", "10001").get("grow_up_id").getAsInt());
        String liked = detail.getString(R.string.zan_witch_count, 36);
        // The label reading 36 and the more cell appearing are checked in one poll, since the grid
        // is only cut off once the count has grown.
        assertTrue(Screens.waitFor(3000, () -> liked.contentEquals(likes.getText()) && moreOf(likers) != null));
        Screens.tap(moreOf(likers));
        Activity list = AppHost.next(detail, 2000);
        assertTrue(String.valueOf(list), list instanceof GrowthLikeListActivity);
        RecyclerView everyone = Screens.first(list.getWindow().getDecorView(), RecyclerView.class);
        // The full list holds 36 likers: the 35 seeded parents plus the teacher.
        assertEquals(36, everyone.getAdapter().getItemCount());
        Screens.await(list, "王老师");
        // Waiting for the teacher's name and then tapping the last seeded parent checks both ends
        // of the list; the profile intent must carry that parent's uid, 60035, as a long extra.
        Screens.tap(Screens.await(list, "家长35"));
        Intent profile = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(HecenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(60035, profile.getLongExtra("uid", 0));

        Screens.pause();
        detail.findViewById(R.id.growth_item_comment_panel).performClick();
        // The comment panel is a dialog, and getLatestDialog returns the one it just showed.
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.comment_edittext)).setText("孩子们很开心");
        panel.findViewById(R.id.comment_send).performClick();

        assertTrue(Screens.waitFor(3000, () -> row(server, "growth_comments", "comment", "孩子们很开心") != null));
        assertEquals(2, row(server, "growth_comments", "comment", "孩子们很开心").get("grow_up_id").getAsInt());
        String one = detail.getString(R.string.comment_witch_count, 1);
        // After this comment is sent, the comment count must read comment_witch_count formatted
        // with 1.
        assertTrue(Screens.waitFor(3000, () -> one.contentEquals(
                ((TextView) detail.findViewById(R.id.growth_item_comment_count)).getText())));
    }

    /** The "more" cell that ends a cut-off grid of likers, if it shows. */
    private static View moreOf(GridView likers) {
        // Scans only the grid's laid-out children and skips any whose item_more is missing or
        // hidden, so null means no visible more cell.
        for (int i = 0; i < likers.getChildCount(); i++) {
            View more = likers.getChildAt(i).findViewById(R.id.item_more);
            if (more != null && more.isShown())
                return more;
        }
        return null;
    }

    /** The unread bar counts the seeded comment on the teacher's post; it opens the messages, which show the comment. */
    @Test
    public void teacherReadsTheUnreadCommentOfTheirPost() throws Exception {
        GrowthActivity feed = open();
        // have_count_unread_msg is formatted with the string "1", not an int, and the unread bar
        // must show exactly that text.
        TextView bar = Screens.await(feed, feed.getString(R.string.have_count_unread_msg, "1"));
        Screens.tap(bar);
        Activity messages = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(messages), messages instanceof GrowthMessageActivity);
        Screens.await(messages, "辛苦了，老师！");
        // Once the messages have opened, the same bar view must no longer be shown.
        assertTrue(!bar.isShown());
    }

    /** The teacher opens their own seeded post and deletes it; the server drops it and the feed no longer lists it. */
    @Test
    public void teacherDeletesTheirOwnPost() throws Exception {
        GrowthActivity feed = feed();
        ListView list = Screens.first(feed.getWindow().getDecorView(), ListView.class);
        // Screens.row gives the list position of the post's text, and setSelection brings that
        // post into view before it is tapped.
        list.setSelection(Screens.row(list, "开学第一天"));
        Screens.tap(Screens.await(feed, "开学第一天"));
        Activity detail = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(detail), detail instanceof GrowthDetailActivity);
        Screens.tapView(detail, R.id.growth_item_delete);
        Screens.confirm();
        // Post id 1 is the post being deleted, so its row leaving growth_posts confirms the
        // server-side delete.
        assertTrue(Screens.waitFor(3000, () -> row(server, "growth_posts", "id", "1") == null));
        assertTrue(Screens.waitFor(3000, () -> !inFeed(feed, "开学第一天")));
    }

    /** A message's post, deleted since, opens by its id alone: the detail says it is gone, and its like panel does nothing. */
    @Test
    public void teacherOpensADeletedPostByItsIdAndTapsLike() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        // Removes post 1 after login, so the detail that is opened by id gets a refusal from the
        // server.
        server.store().table("growth_posts").remove(row(server, "growth_posts", "id", "1"));
        // The toast count is taken before the detail starts, so only a new toast ends the wait.
        int toasts = ShadowToast.shownToastCount();
        Activity detail = AppHost.start(new Intent(home, GrowthDetailActivity.class).putExtra("id", 1));
        // the server refuses the gone post, which the screen says
        assertTrue(Screens.waitFor(3000, () -> ShadowToast.shownToastCount() > toasts));
        Screens.tapView(detail, R.id.growth_item_like_panel);
        // The like tap must neither close the detail nor store a like for uid 10001.
        assertTrue(!detail.isFinishing() && row(server, "growth_likes", "uid", "10001") == null);
    }

    /** Keeps a picture of width by height in the stand-in's object store, as an upload would; its address. */
    private static String stored(String key, int width, int height) throws Exception {
        // Encodes a blank ARGB bitmap as PNG, so tests can tell the stored pictures apart by their
        // width and height after decoding.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return stored(key, png.toByteArray());
    }

    private static String stored(String key, byte[] bytes) throws Exception {
        // The key is appended to the server.oss base, so keys under growup_img/ sit where uploaded
        // post pictures go.
        String url = System.getProperty("server.oss") + key;
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(bytes);
        // A PUT that does not return 200 fails the test here, before any screen depends on the
        // picture.
        assertEquals(200, put.getResponseCode());
        put.disconnect();
        return url;
    }

    /** Posts sharing a web page (the seeded web share) and an article with a picture show the shared page's title in the feed. */
    @Test
    public void teacherSeesTheTitlesOfSharedPagesInTheFeed() throws Exception {
        // Makes post 1 a web share of web_share_id 1 and post 2 an article share of article 2, so
        // the feed shows each shared page's title.
        server.store().find("growth_posts", "id", 1).addProperty("grow_up_type", GrowthData.Type.GROWTH_TYPE_WEB_SHARE);
        server.store().find("growth_posts", "id", 1).addProperty("web_share_id", 1);
        server.store().find("growth_posts", "id", 2).addProperty("grow_up_type", GrowthData.Type.GROWTH_TYPE_ARTICLE_SHARE);
        server.store().find("growth_posts", "id", 2).addProperty("web_share_id", 2);
        JsonObject picture = new JsonObject();
        picture.addProperty("img", System.getProperty("server.oss") + "news/reading.png");
        // The seeded article must already hold an imgs array, which gets one picture entry.
        server.store().find("core_news_articles", "id", 2).getAsJsonArray("imgs").add(picture);
        GrowthActivity feed = feed();
        Screens.await(feed, "如何培养孩子的阅读习惯");
        ListView list = Screens.first(feed.getWindow().getDecorView(), ListView.class);
        // The other title belongs to post 1, further down the list, so the list is scrolled to it
        // first.
        list.setSelection(Screens.row(list, "开学第一天"));
        Screens.await(feed, "秋季运动会");
    }

    /** The parent's video post: once its cover in the teacher's feed has fetched it, the cover plays it full screen. */
    @Test
    public void teacherPlaysAParentsVideoPost() throws Exception {
        // Stores 4096 zero bytes as the video; the same length is checked later on the file the
        // preview receives.
        String video = stored("growup_img/reading.mp4", new byte[4096]);
        server.store().find("growth_posts", "id", 2).addProperty("grow_up_type", 1);
        server.store().find("growth_posts", "id", 2).addProperty("pic_url", video);
        GrowthActivity feed = feed();
        View post = Screens.await(feed, NEWEST_POST);
        // Walks up from the text view through its parents until it reaches the view that contains
        // the video cover, which is the post's row.
        while (post.findViewById(R.id.growth_item_video) == null)
            post = (View) post.getParent();
        // The tap waits until FileCacheUtil reports a download path for the video's address.
        assertTrue(Screens.waitFor(5000, () -> FileCacheUtil.getDownloadFilePath(feed, video) != null));
        Screens.tap(post.findViewById(R.id.growth_item_video));
        Activity preview = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(preview), preview instanceof VideoPreviewActivity);
        String path = preview.getIntent().getStringExtra("intent_data_path");
        assertEquals(4096, new File(path).length());
    }

    /**
     * The teacher's post with two pictures opens from their timeline as a picture viewer; the second one is saved
     * from its menu. From the feed, its first picture opens full screen and is saved too.
     */
    @Test
    public void teacherFlipsThroughTheirPostsPicturesAndSavesOne() throws Exception {
        // A 40 by 30 and a 30 by 40 picture differ in shape, so a height of 40 identifies the
        // second page and a width of 30 identifies the saved second picture.
        String[] pictures = {stored("growup_img/flag.png", 40, 30), stored("growup_img/hall.png", 30, 40)};
        // Both addresses go into one pic_url, joined by a comma.
        server.store().find("growth_posts", "id", 1).addProperty("pic_url", pictures[0] + "," + pictures[1]);
        GrowthActivity feed = feed();
        Screens.tap(feed, "王老师");
        Activity timeline = AppHost.next(feed, 2000);
        Screens.tap(Screens.await(timeline, "开学第一天"));
        Activity viewer = AppHost.next(timeline, 2000);
        assertTrue(String.valueOf(viewer), viewer instanceof GrowthSomeoneDetailActivity);
        ViewPager pager = viewer.findViewById(R.id.growth_detail_for_pictures_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Turns to the second page, then polls until an ImageView in the pager holds a bitmap 40
        // tall, meaning the second picture has loaded.
        pager.setCurrentItem(1);
        assertTrue(Screens.waitFor(5000, () -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i) instanceof ImageView && ((ImageView) pager.getChildAt(i)).getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getHeight() == 40)
                    return true;
            return false;
        }));

        Screens.tapView(viewer, R.id.fl_title_right);
        assertTrue(Screens.tapInDialog(viewer.getString(R.string.str_save_picture)));
        String toast = ShadowToast.getTextOfLatestToast();
        // picture_save_in_path formatted with an empty path gives the toast's fixed prefix; the
        // rest of the toast is the saved file's path.
        String prefix = viewer.getString(R.string.picture_save_in_path, "");
        assertTrue(toast, toast != null && toast.startsWith(prefix));
        // A width of 30 shows that the saved file is the second picture, the one on screen.
        assertEquals(30, BitmapFactory.decodeFile(toast.substring(prefix.length())).getWidth());

        // in the feed, a tap on the post's first picture shows it full screen, whose long press saves it
        ListView list = Screens.first(feed.getWindow().getDecorView(), ListView.class);
        list.setSelection(Screens.row(list, "开学第一天"));
        View post = Screens.await(feed, "开学第一天");
        while (post.findViewById(R.id.growth_item_pics) == null)
            post = (View) post.getParent();
        View grid = post.findViewById(R.id.growth_item_pics);
        // Raw touch events at (5,5), inside the grid's first cell, with the up event 10 ms after
        // the down, are sent so the grid reads them as a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Activity full = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(full), full instanceof ImageDetailActivity);
        assertTrue(Screens.waitFor(5000, () -> {
            PhotoView shown = Screens.first(full.getWindow().getDecorView(), PhotoView.class);
            return shown != null && shown.getDrawable() instanceof BitmapDrawable;
        }));
        Screens.first(full.getWindow().getDecorView(), PhotoView.class).performLongClick();
        assertTrue(Screens.tapInDialog(full.getString(R.string.str_save_picture)));
        String saved = ShadowToast.getTextOfLatestToast();
        // The second save must give a toast that differs from the first one and a file that
        // decodes.
        assertTrue(saved, saved != null && saved.startsWith(prefix) && !saved.equals(toast));
        assertTrue(BitmapFactory.decodeFile(saved.substring(prefix.length())) != null);
    }

    /** Eleven posts with a picture each: the viewer opened on the first page of ten fetches the eleventh at the last, once. */
    @Test
    public void teacherFlipsToTheNextPageOfTheirPictures() throws Exception {
        String picture = stored("growup_img/flag.png", 40, 30);
        // Post 1 gets one picture; ten copies with ids 101 to 110 follow, which makes eleven posts
        // with a picture each.
        server.store().find("growth_posts", "id", 1).addProperty("pic_url", picture);
        for (int i = 101; i <= 110; i++) {
            JsonObject post = server.store().find("growth_posts", "id", 1).deepCopy();
            post.addProperty("id", i);
            // The hour is i minus 90, so the copies run from hour 11 for post 101 to hour 20 for
            // post 110.
            post.addProperty("create_time", "2026-09-02 " + (i - 90) + ":00:00");
            post.addProperty("context", "第" + i + "篇");
            server.store().table("growth_posts").add(post);
        }
        GrowthActivity feed = open();
        Screens.tap(Screens.await(feed, "王老师"));
        Activity timeline = AppHost.next(feed, 2000);
        Screens.tap(Screens.await(timeline, "第110篇"));
        Activity viewer = AppHost.next(timeline, 2000);
        assertTrue(String.valueOf(viewer), viewer instanceof GrowthSomeoneDetailActivity);
        ViewPager pager = viewer.findViewById(R.id.growth_detail_for_pictures_view_pager);
        // The viewer opens on the first page of posts, ten pictures.
        assertEquals(10, pager.getAdapter().getCount());
        // Turning to index 9, the last of the ten, must fetch the next page; the wait ends on any
        // change in the count, which must then be exactly 11.
        pager.setCurrentItem(9);
        assertTrue(Screens.waitFor(3000, () -> pager.getAdapter().getCount() != 10));
        assertEquals(11, pager.getAdapter().getCount());
    }

    /** Tapping one's own name in the feed's head opens one's timeline with one's own posts only. */
    @Test
    public void teacherOpensTheirOwnTimeline() throws Exception {
        GrowthActivity feed = feed();
        Screens.tap(feed, "王老师");
        Activity timeline = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(timeline), timeline instanceof GrowthPublishedBySomebodyActivity);
        Screens.await(timeline, "开学第一天");
        // The parent's newest post must not appear on the teacher's own timeline.
        assertTrue(!Screens.shows(timeline, NEWEST_POST));
    }
    /**
     * The feed's filter keeps at least one identity; set to the teacher's own posts only, the feed lists theirs
     * and no longer the parent's.
     */
    @Test
    public void teacherFiltersTheFeedToTheirOwnPosts() throws Exception {
        GrowthActivity feed = feed();
        Screens.tap(feed, feed.getString(R.string.str_screening_scope));
        Activity filter = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(filter), filter instanceof GrowthFilterActivity);
        // Tapping all three identity boxes tries to clear every one; the filter refuses the last
        // one with the tips_at_last_select_one_section toast.
        Screens.tapView(filter, R.id.filter_check_teacher);
        Screens.tapView(filter, R.id.filter_check_student);
        Screens.tapView(filter, R.id.filter_check_parent);
        assertEquals(filter.getString(R.string.tips_at_last_select_one_section), ShadowToast.getTextOfLatestToast());

        // Picks the self range, and confirming must finish the filter.
        Screens.tapView(filter, R.id.growth_range_self);
        ((GrowthFilterActivity) filter).onClickRight();
        Screens.awaitFinish(filter);
        // The filter's result is handed to the feed by hand, with the filter's intent, its result
        // code and no data, so the feed reloads with the filter applied.
        Shadows.shadowOf(feed).receiveResult(filter.getIntent(), Shadows.shadowOf(filter).getResultCode(), null);
        assertTrue(Screens.waitFor(5000, () -> !inFeed(feed, NEWEST_POST) && inFeed(feed, "开学第一天")));
    }

    /** The parent's post seen in part says so in the feed; it opens who may see it: the class it was posted to. */
    @Test
    public void parentSeesWhoTheirPostIsVisibleTo() throws Exception {
        // Logs in with the parent account instead of calling open(), which always logs in as the
        // teacher.
        Activity home = AppHost.home("13900000001", "parent123");
        Activity feed = AppHost.next(Screens.openModule(home, "成长足迹"), 3000);
        assertTrue(String.valueOf(feed), feed instanceof GrowthActivity);
        ListView list = Screens.first(feed.getWindow().getDecorView(), ListView.class);
        list.setSelection(Screens.row(list, NEWEST_POST));
        // see_in_part is the label shown on a post that is visible only to some; tapping it must
        // open GrowthShowRangeActivity listing the class.
        Screens.tap(Screens.await(feed, feed.getString(R.string.see_in_part)));
        Activity range = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(range), range instanceof GrowthShowRangeActivity);
        Screens.await(range, "一年级(1)班");
    }
    /** A post's share button opens the share sheet; WeChat is not installed here, so the share is refused. */
    @Test
    public void teacherSharesAPostAndWeChatIsNotThere() throws Exception {
        GrowthActivity feed = feed();
        Screens.tap(feed, NEWEST_POST);
        Activity detail = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(detail), detail instanceof GrowthDetailActivity);
        Screens.pass(1000);
        Screens.tapRight((GrowthDetailActivity) detail);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        Screens.tap(sheet.findViewById(R.id.share_wechat));
        // With the share app missing, tapping its share target must end in the tips_wx_not_support
        // toast.
        assertEquals(detail.getString(R.string.tips_wx_not_support), ShadowToast.getTextOfLatestToast());
    }
}
