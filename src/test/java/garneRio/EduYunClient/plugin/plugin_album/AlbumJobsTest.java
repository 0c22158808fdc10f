/*
 * Robolectric tests that drive the album screens end to end against a StubServer, then check both
 * what the screens show and the rows the server stored. The checks rely on the server's seed: the
 * teacher's class album 班级活动 holding one photo with one like and one comment, and the parent's
 * family album. The helpers chain: classAlbums logs in and reaches the class albums, open and
 * tapAlbum enter an album, classPhoto reaches the single photo's preview, and find looks rows up
 * in the server's tables.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.setting.SettingJobsTest;
import garneRio.EduYunClient.view.photoview.PhotoView;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Albums from the home screen's album module: the class album and its photos, a new album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
    /**
     * Replaced before every test, so rows one test writes never reach another.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // Runs after each test, including those that stop and restart the server part-way.
        AppHost.stop(server);
    }

    /** Logs in as teacher 10001, opens "my album" from home's 全部, and switches to the class album with the title's right button. */
    private static Album_activity_albumBrowse classAlbums() throws Exception {
        // The default login is the teacher whose uid the uploads and likes are checked against.
        return classAlbums("13800000001", "teacher123");
    }

    private static Album_activity_albumBrowse classAlbums(String phone, String password) throws Exception {
        return classAlbums(AppHost.home(phone, password));
    }

    private static Album_activity_albumBrowse classAlbums(Activity home) throws Exception {
        // The module tile opens the user's own albums first; only the title's right button leads
        // on to the class albums.
        Activity mine = AppHost.next(Screens.openModule(home, "相册"), 3000);
        assertTrue(String.valueOf(mine), mine instanceof Album_activity_albumBrowse);
        ((Album_activity_albumBrowse) mine).onClickRight();
        Activity classAlbums = AppHost.next(mine, 3000);
        assertTrue(String.valueOf(classAlbums), classAlbums instanceof Album_activity_albumBrowse);
        // The list fills in after the screen opens; waiting for the class album's name keeps later
        // taps from landing on an empty grid.
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(classAlbums, "班级活动")));
        return (Album_activity_albumBrowse) classAlbums;
    }

    /** Opens the album named {@code name} in the browse grid. */
    private static Album_activity_photoBrowse open(Album_activity_albumBrowse albums, String name) throws Exception {
        tapAlbum(albums, name);
        Activity photos = AppHost.next(albums, 3000);
        assertTrue(String.valueOf(photos), photos instanceof Album_activity_photoBrowse);
        return (Album_activity_photoBrowse) photos;
    }

    /** Taps the album named {@code name} in the browse grid. */
    private static void tapAlbum(Activity albums, String name) throws InterruptedException {
        // Waits until the name is on screen, since the grid has no tiles before its data arrive.
        Screens.await(albums, name);
        GridView grid = albums.findViewById(R.id.gv_photoalbum);
        // The child index is used as the adapter position, so the album must be among the tiles
        // laid out from the top; every tile showing the name is tapped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (Screens.find(grid.getChildAt(i), name) != null)
                grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
    }

    /** A teacher of two classes picks one for the class albums; the picker's add button joins a class, its create button makes one. */
    @Test
    public void teacherOfTwoClassesAddsOrCreatesAClassFromTheClassPicker() throws Exception {
        // A second class identity (class 2002) for user 10001 makes the right button open the
        // class picker instead of going straight to the class albums, which is why classAlbums
        // cannot be used here.
        JsonObject second = new JsonObject();
        second.addProperty("class_id", 2002);
        second.addProperty("user_type", 4);
        second.addProperty("uid_child", 0);
        server.store().user(10001).getAsJsonArray("identities").add(second);
        Activity mine = AppHost.next(Screens.openModule(AppHost.home("13800000001", "teacher123"), "相册"), 3000);
        assertTrue(String.valueOf(mine), mine instanceof Album_activity_albumBrowse);
        ((Album_activity_albumBrowse) mine).onClickRight();
        Activity pick = AppHost.next(mine, 3000);
        assertTrue(String.valueOf(pick), pick instanceof Album_activity_selectClass);
        // The picker must have listed the teacher's classes before its buttons are tried.
        Screens.await(pick, "二年级(1)班");

        Screens.tapView(pick, R.id.add_class);
        Activity join = AppHost.next(pick, 2000);
        assertTrue(String.valueOf(join), join instanceof ClassUserEnterSearchActivity);
        // Both buttons belong to the picker, so the second tap is made on pick again, not on the
        // join screen the first one opened.
        Screens.tapView(pick, R.id.create_class);
        Activity create = AppHost.next(pick, 2000);
        assertTrue(String.valueOf(create), create instanceof ClassCreateActivity);
    }

    @Test
    public void teacherOpensTheClassAlbumAndSeesItsPhoto() throws Exception {
        Album_activity_photoBrowse photos = open(classAlbums(), "班级活动");

        RecyclerView grid = photos.findViewById(R.id.photo_show_recyclerView);
        // The count of 1 is the seeded photo; the adapter may be attached before its data, so both
        // are polled.
        assertTrue(Screens.waitFor(3000, () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1));
        TextView name = photos.findViewById(R.id.album_name);
        assertTrue(Screens.waitFor(3000, () -> "班级活动".contentEquals(name.getText())));
    }

    @Test
    public void teacherUploadsAPictureToTheClassAlbum() throws Exception {
        Album_activity_photoBrowse photos = open(classAlbums(), "班级活动");
        View add = photos.findViewById(R.id.btn_addPhoto);
        assertTrue(Screens.waitFor(3000, add::isShown));
        add.performClick();
        // The add button starts the picture picker for a result; the test answers that result
        // itself.
        Intent picker = Shadows.shadowOf(photos).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), picker.getComponent().getClassName());

        // The picker lists the phone's pictures, which this host has none of: it answers with one written here.
        File picture = new File(photos.getCacheDir(), "sports_day.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 x 30 bitmap saved as JPEG gives the upload a real image file to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(new PhotoBean(picture.getAbsolutePath()));
        // The album screen reads the picked photos from the "SendPhotos" extra of the result.
        Shadows.shadowOf(photos).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SendPhotos", picked));

        // Two rows means the seeded photo plus the uploaded one; the upload can take a while,
        // hence 8 s.
        assertTrue(Screens.waitFor(8000, () -> server.store().table("album_photos").size() == 2));
        JsonObject added = server.store().table("album_photos").get(1).getAsJsonObject();
        // Album 1 is the class album and 10001 the teacher who sent the picture.
        assertEquals(1, added.get("album_id").getAsInt());
        assertEquals(10001, added.get("create_uid").getAsInt());

        // the stored picture shows in the album and, full size, in its preview
        RecyclerView grid = photos.findViewById(R.id.photo_show_recyclerView);
        String url = added.get("photo_url").getAsString();
        // The last segment of the stored address, so .../x/abc.jpg gives abc.jpg, which identifies
        // the new photo's view by its tag.
        String file = url.substring(url.lastIndexOf('/') + 1);
        // A one-element array lets the lambda hand the started intent back out.
        Intent[] opened = {null};
        assertTrue(Screens.waitFor(8000, () -> {
            // a picture still being sent opens nothing; once stored (shown from its address), it opens its preview
            for (int i = 0; i < grid.getChildCount(); i++) {
                View photo = grid.getChildAt(i).findViewById(R.id.main_gridView_item_photo);
                if (String.valueOf(photo.getTag()).contains(file))
                    Screens.tap(photo);
            }
            // Each poll taps and then takes the next started activity; null keeps waitFor polling
            // until a tap opens the preview.
            return (opened[0] = Shadows.shadowOf(photos).getNextStartedActivity()) != null;
        }));
        // The captured intent is started by hand, since Robolectric only records it.
        Activity preview = AppHost.start(opened[0]);
        assertTrue(String.valueOf(preview), preview instanceof Album_activity_photoPreview);
        View pager = preview.findViewById(R.id.id_pager);
        // The pager needs a height and the PhotoView a drawable before the full-size picture
        // counts as shown.
        assertTrue(Screens.waitFor(8000, () -> {
            PhotoView shown = Screens.first(pager, PhotoView.class);
            return pager.getHeight() > 0 && shown != null && shown.getDrawable() != null;
        }));
    }

    /**
     * A picture the teacher adds while the phone is offline fails to upload; back online and after the app starts
     * again, the class albums offer the failed upload, which goes up with "upload all".
     */
    @Test
    public void teacherRetriesAnUploadThatFailedOffline() throws Exception {
        Album_activity_albumBrowse albums = classAlbums();
        Album_activity_photoBrowse photos = open(albums, "班级活动");
        View add = photos.findViewById(R.id.btn_addPhoto);
        assertTrue(Screens.waitFor(3000, add::isShown));
        add.performClick();
        Intent picker = Shadows.shadowOf(photos).getNextStartedActivity();
        File picture = new File(photos.getCacheDir(), "picnic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(new PhotoBean(picture.getAbsolutePath()));
        // With the server down, the upload triggered by the result below fails and is kept as a
        // failed upload.
        server.stop();
        Shadows.shadowOf(photos).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SendPhotos", picked));
        photos.finish();
        // the system destroys the closed screen, which Robolectric leaves to the test: else its timer, which restarts
        // the album's pending uploads 10 s after it opened, sends the photo again once the server is back
        ReflectionHelpers.callInstanceMethod(Activity.class, photos, "performDestroy");
        // The failed-upload button of the class albums; comeBack brings that screen back on each
        // poll so it can refresh and show the button.
        View failed = albums.findViewById(R.id.btn_upload);
        assertTrue(Screens.waitFor(8000, () -> {
            Screens.comeBack(albums);
            return failed.isShown();
        }));
        // the app starts again, signed in, in a new process without the old screens, and is back online: the stored
        // failed upload is still offered
        ((EduYunClientApp) RuntimeEnvironment.getApplication()).mAppActivities.clear();
        Activity home = AppHost.launch();
        // The same port as before, from the system property, so the app's server address reaches
        // the restarted server.
        server.start(Integer.parseInt(System.getProperty("server.port")));
        // Only the seeded photo: nothing reached the server while it was down.
        assertEquals(1, server.store().table("album_photos").size());
        Album_activity_albumBrowse again = classAlbums(home);
        View stillFailed = again.findViewById(R.id.btn_upload);
        assertTrue(Screens.waitFor(8000, () -> {
            Screens.comeBack(again);
            return stillFailed.isShown();
        }));
        Screens.tap(stillFailed);
        Activity retry = AppHost.next(again, 2000);
        // The button leads to the screen listing failed uploads by album.
        assertTrue(String.valueOf(retry), retry instanceof Album_activity_uploadFailed);
        Screens.await(retry, "班级活动");
        // The right button of the failed-upload screen is "upload all".
        Screens.tapRight((Album_activity_uploadFailed) retry);
        // The retried photo is now stored, created by the teacher.
        assertTrue(Screens.waitFor(8000, () -> server.store().table("album_photos").size() == 2));
        assertEquals(10001, server.store().table("album_photos").get(1).getAsJsonObject().get("create_uid").getAsInt());
    }

    /**
     * The failed upload is still stored after a start whose album store was slow to load: the class album opened
     * before the stored photos were read, and its photo list was saved on top of them.
     */
    @Test
    public void aFailedUploadIsKeptWhenItsAlbumOpensBeforeTheStoredPhotosAreRead() throws Exception {
        // a picture added offline fails to upload; the teacher logs out
        Activity home = AppHost.home("13800000001", "teacher123");
        Album_activity_albumBrowse albums = classAlbums(home);
        Album_activity_photoBrowse photos = open(albums, "班级活动");
        View add = photos.findViewById(R.id.btn_addPhoto);
        assertTrue(Screens.waitFor(3000, add::isShown));
        add.performClick();
        Intent picker = Shadows.shadowOf(photos).getNextStartedActivity();
        File picture = new File(photos.getCacheDir(), "picnic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(new PhotoBean(picture.getAbsolutePath()));
        // Offline again, so this upload fails like the one in the previous test.
        server.stop();
        Shadows.shadowOf(photos).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SendPhotos", picked));
        photos.finish();
        // Destroyed for the same reason as in the previous test: its timer would resend the photo
        // once the server is back.
        ReflectionHelpers.callInstanceMethod(Activity.class, photos, "performDestroy");
        View failed = albums.findViewById(R.id.btn_upload);
        assertTrue(Screens.waitFor(8000, () -> {
            Screens.comeBack(albums);
            return failed.isShown();
        }));
        // The server is back before logout, so logging out and the later login can reach it.
        server.start(Integer.parseInt(System.getProperty("server.port")));
        Activity settings = SettingJobsTest.settings(home);
        Screens.tapView(settings, R.id.setting_exit_button);
        assertTrue(Screens.tapInDialog(settings.getString(R.string.exit_login)));
        // Logging out must end on the login screen.
        assertTrue(AppHost.next(settings, 1000) instanceof LoginActivity);

        // a new start on a slow phone: the album store's thread is busy until the class album has shown its photos
        // (at most 10 s)
        ((EduYunClientApp) RuntimeEnvironment.getApplication()).mAppActivities.clear();
        // The new start opens on the login screen, because the teacher logged out.
        Activity login = AppHost.launch();
        // Released once the class album shows its name, or after 10 s at most.
        CountDownLatch shown = new CountDownLatch(1);
        // Queued on AlbumDBDataCenter.SEXEC, this task keeps the album store busy until the latch
        // opens, so the class album opens and saves its photo list before the stored photos are
        // read.
        AlbumDBDataCenter.SEXEC.execute(() -> {
            try {
                shown.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        });
        Album_activity_photoBrowse again = open(classAlbums(AppHost.logIn(login, "13800000001", "teacher123")), "班级活动");
        TextView name = again.findViewById(R.id.album_name);
        assertTrue(Screens.waitFor(5000, () -> "班级活动".contentEquals(name.getText())));
        // Lets the album store go on with its queued work now that the album has shown its photos.
        shown.countDown();
        again.finish();
        // Destroyed so its timer does not resend the failed photo.
        ReflectionHelpers.callInstanceMethod(Activity.class, again, "performDestroy");

        // the next start still offers the failed upload
        ((EduYunClientApp) RuntimeEnvironment.getApplication()).mAppActivities.clear();
        // A third start: the failed upload must still be offered, not overwritten by the list the
        // album saved.
        Album_activity_albumBrowse later = classAlbums(AppHost.launch());
        View stillFailed = later.findViewById(R.id.btn_upload);
        assertTrue(Screens.waitFor(8000, () -> {
            Screens.comeBack(later);
            return stillFailed.isShown();
        }));
    }

    @Test
    public void teacherCreatesAClassAlbumAndItOpens() throws Exception {
        Album_activity_albumBrowse albums = classAlbums();
        Screens.tapView(albums, R.id.add_album);
        Activity create = AppHost.next(albums, 2000);
        assertTrue(String.valueOf(create), create instanceof Album_activity_new);

        ((EditText) create.findViewById(R.id.et_album_name)).setText("春游");
        ((Album_activity_new) create).onClickRight();
        // Saving a new album opens it straight away.
        Activity opened = AppHost.next(create, 3000);

        assertTrue(String.valueOf(opened), opened instanceof Album_activity_photoBrowse);
        JsonObject album = find(server, "album_albums", "album_name", "春游");
        assertNotNull(album);
        // 2001 is the teacher's class, so the new album belongs to that class.
        assertEquals(2001, album.get("class_id").getAsInt());
        TextView name = opened.findViewById(R.id.album_name);
        assertTrue(Screens.waitFor(3000, () -> "春游".contentEquals(name.getText())));
    }

    @Test
    public void teacherLikesCommentsAndDescribesTheClassPhoto() throws Exception {
        Album_activity_photoBrowse photos = open(classAlbums(), "班级活动");
        RecyclerView grid = photos.findViewById(R.id.photo_show_recyclerView);
        // The one seeded photo must be laid out before it can be tapped.
        assertTrue(Screens.waitFor(10000, () -> grid.getChildCount() == 1));
        grid.getChildAt(0).findViewById(R.id.main_gridView_item_photo).performClick();
        Activity preview = AppHost.next(photos, 2000);
        assertTrue(String.valueOf(preview), preview instanceof Album_activity_photoPreview);

        preview.findViewById(R.id.id_my_photo_dianzan_layout).performClick();
        TextView likes = preview.findViewById(R.id.id_photo_zan_count);
        // "2" is the seeded like plus the teacher's own.
        assertTrue(Screens.waitFor(3000, () -> likes.getText().toString().equals("2")));
        // find compares text, so "10001" matches the numeric uid.
        assertNotNull(find(server, "album_likes", "uid", "10001"));

        Screens.pause();
        preview.findViewById(R.id.id_my_photo_pinglun_layout).performClick();
        // The comment panel is a PopupWindow, not an activity, so it is taken from the
        // application's shadow.
        PopupWindow panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) panel.getContentView().findViewById(R.id.comment_edittext)).setText("照片拍得真好");
        panel.getContentView().findViewById(R.id.popwindow_growth_detail_for_pictures_comment_send).performClick();
        TextView comments = preview.findViewById(R.id.id_photo_comment_count);
        // "2" is the seeded comment plus the new one.
        assertTrue(Screens.waitFor(3000, () -> comments.getText().toString().equals("2")));
        // The comment is stored against photo 1, the seeded class photo.
        assertEquals(1, find(server, "album_comments", "comment_context", "照片拍得真好").get("album_photo_id").getAsInt());

        // the photo's menu edits its description
        Screens.tapView(preview, R.id.preview_title_right);
        assertTrue(Screens.tapInDialog(preview.getString(R.string.edit_description)));
        Activity describe = AppHost.next(preview, 2000);
        assertTrue(String.valueOf(describe), describe instanceof Album_activity_editPhotoDescription);
        ((EditText) describe.findViewById(R.id.et_editinfo)).setText("升旗仪式");
        Screens.tapRight((Album_activity_editPhotoDescription) describe);
        // Saving closes the description screen; the server is checked only after that.
        Screens.awaitFinish(describe);
        // The new description is stored as the remark of photo 1.
        assertEquals("升旗仪式", find(server, "album_photos", "album_photo_id", "1").get("photo_remark").getAsString());
    }

    /** The class photo's preview, opened from the class album of the user logged in with phone and password. */
    private static Activity classPhoto(String phone, String password) throws Exception {
        Album_activity_photoBrowse photos = open(classAlbums(phone, password), "班级活动");
        RecyclerView grid = photos.findViewById(R.id.photo_show_recyclerView);
        assertTrue(Screens.waitFor(10000, () -> grid.getChildCount() == 1));
        Screens.tap(grid.getChildAt(0).findViewById(R.id.main_gridView_item_photo));
        Activity preview = AppHost.next(photos, 2000);
        assertTrue(String.valueOf(preview), preview instanceof Album_activity_photoPreview);
        // Lets 1000 ms pass before the caller uses the preview's menu.
        Screens.pass(1000);
        return preview;
    }

    /** From the photo's menu the teacher makes it the album's cover. */
    @Test
    public void teacherSetsThePhotoAsTheAlbumsCover() throws Exception {
        Activity preview = classPhoto("13800000001", "teacher123");
        Screens.tapView(preview, R.id.preview_title_right);
        assertTrue(Screens.tapInDialog(preview.getString(R.string.set_as_cover)));
        assertTrue(Screens.waitFor(3000, () -> preview.getString(R.string.tips_set_as_cover_success)
                .equals(ShadowToast.getTextOfLatestToast())));
        // The class album's cover is now photo 1.
        assertEquals(1, find(server, "album_albums", "album_name", "班级活动").get("cover_photo_id").getAsInt());
    }

    /** A parent reports the teacher's class photo, first without a reason, then with one; the school gets it. */
    @Test
    public void parentReportsTheClassPhoto() throws Exception {
        // Logged in as the parent, who does not own the photo.
        Activity preview = classPhoto("13900000001", "parent123");
        Screens.tapView(preview, R.id.preview_title_right);
        assertTrue(Screens.tapInDialog(preview.getString(R.string.str_tip_off)));
        Activity report = AppHost.next(preview, 2000);
        assertTrue(String.valueOf(report), report instanceof AlbumTipsOffActivity);
        // The first attempt, with no reason chosen, must be refused with a toast.
        Screens.tapRight((AlbumTipsOffActivity) report);
        assertEquals(report.getString(R.string.please_select_tip_off_reason), ShadowToast.getTextOfLatestToast());
        ListView reasons = report.findViewById(R.id.tips_off_list);
        // Picking a reason row makes the second attempt go through.
        Screens.tapRow(reasons, Screens.row(reasons, "广告骚扰"));
        Screens.tapRight((AlbumTipsOffActivity) report);
        Activity done = AppHost.next(report, 3000);
        assertTrue(String.valueOf(done), done instanceof ReportSucceedActivity);
        JsonObject stored = server.store().table("album_reports").get(0).getAsJsonObject();
        assertEquals(1, stored.get("album_photo_id").getAsInt());
        // 20001 is the parent who made the report.
        assertEquals(20001, stored.get("uid").getAsInt());
        assertEquals("广告骚扰", stored.get("reason").getAsString());
    }

    /** The parent reprints the teacher's class photo into their own family album; the copy is theirs. */
    @Test
    public void parentReprintsTheClassPhotoIntoTheirAlbum() throws Exception {
        Activity preview = classPhoto("13900000001", "parent123");
        Screens.tapView(preview, R.id.preview_title_right);
        assertTrue(Screens.tapInDialog(preview.getString(R.string.reprint_photo)));
        Activity albums = AppHost.next(preview, 2000);
        assertTrue(String.valueOf(albums), albums instanceof Album_activity_albumBrowse);
        tapAlbum(albums, "家庭相册");
        assertTrue(Screens.waitFor(3000, () -> albums.getString(R.string.reprint_success)
                .equals(ShadowToast.getTextOfLatestToast())));
        // Album 2 is the parent's family album; the copy keeps the original's remark but is
        // created by the parent.
        JsonObject copy = find(server, "album_photos", "album_id", "2");
        assertEquals(20001, copy.get("create_uid").getAsInt());
        assertEquals("开学典礼", copy.get("photo_remark").getAsString());
    }

    /** The unread bar of the class albums counts the parent's comment on the teacher's photo; it opens the messages, and one opens the photo. */
    @Test
    public void teacherReadsTheClassAlbumsMessages() throws Exception {
        Album_activity_albumBrowse albums = classAlbums();
        // One unread message: the parent's seeded comment on the teacher's photo.
        Screens.tap(Screens.await(albums, albums.getString(R.string.have_count_unread_msg, 1)));
        Activity messages = AppHost.next(albums, 2000);
        assertTrue(String.valueOf(messages), messages instanceof AlbumMessageActivity);
        Screens.tap(Screens.await(messages, "孩子们真精神！"));
        Activity detail = AppHost.next(messages, 2000);
        assertTrue(String.valueOf(detail), detail instanceof Album_activity_photoDetail);
        // The message opens the photo it is about, whose remark is shown.
        Screens.await(detail, "开学典礼");
    }

    /** The class album's menu edits it: a blank name is refused; a new name is what the server keeps. */
    @Test
    public void teacherRenamesTheClassAlbum() throws Exception {
        Album_activity_photoBrowse photos = open(classAlbums(), "班级活动");
        RecyclerView grid = photos.findViewById(R.id.photo_show_recyclerView);
        assertTrue(Screens.waitFor(10000, () -> grid.getChildCount() == 1));
        Screens.tapView(photos, R.id.ibtn_more);
        assertTrue(Screens.tapInDialog(photos.getString(R.string.edit_album)));
        Activity edit = AppHost.next(photos, 2000);
        assertTrue(String.valueOf(edit), edit instanceof Album_activity_new);
        EditText name = edit.findViewById(R.id.et_album_name);
        assertEquals("班级活动", name.getText().toString());

        // A name of spaces only must be refused like an empty one.
        name.setText("  ");
        ((Album_activity_new) edit).onClickRight();
        assertEquals(edit.getString(R.string.tips_album_name_not_null), ShadowToast.getTextOfLatestToast());
        name.setText("运动会");
        ((Album_activity_new) edit).onClickRight();
        Screens.awaitFinish(edit);
        // The server keeps the new name for album 1.
        assertEquals("运动会", find(server, "album_albums", "album_id", "1").get("album_name").getAsString());
    }

    /** The teacher deletes their class photo from its preview's menu, once confirmed; with no photo left, the preview closes. */
    @Test
    public void teacherDeletesTheirClassPhoto() throws Exception {
        Activity preview = classPhoto("13800000001", "teacher123");
        Screens.tapView(preview, R.id.preview_title_right);
        assertTrue(Screens.tapInDialog(preview.getString(R.string.str_delete)));
        Screens.confirm();
        Screens.awaitFinish(preview);
        // Deleting the only photo empties the photo table but keeps the album.
        assertEquals(0, server.store().table("album_photos").size());
        assertNotNull(find(server, "album_albums", "album_name", "班级活动"));
    }

    /** The parent deletes their own album from its tile in "my album", once confirmed; the server and the grid drop it. */
    @Test
    public void parentDeletesTheirAlbum() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        Activity albums = AppHost.next(Screens.openModule(home, "相册"), 3000);
        assertTrue(String.valueOf(albums), albums instanceof Album_activity_albumBrowse);
        GridView tiles = albums.findViewById(R.id.gv_photoalbum);
        int tile = Screens.row(tiles, "家庭相册");
        // An album the user owns shows a delete control on its tile; it must be visible before it
        // is tapped.
        View delete = tiles.getChildAt(tile).findViewById(R.id.tv_delete);
        assertTrue(delete.isShown());
        Screens.tap(delete);
        Screens.confirm();
        // Both the server row and the tile must go; each is polled, as neither happens at once.
        assertTrue(Screens.waitFor(3000, () -> find(server, "album_albums", "album_name", "家庭相册") == null));
        assertTrue(Screens.waitFor(3000, () -> !Screens.shows(albums, "家庭相册")));
    }

    /**
     * Compares with getAsString, so numbers match their decimal text: "1" finds a row whose key
     * holds 1. Rows lacking the key are skipped; the first match is returned, or null when none
     * matches.
     */
    private static JsonObject find(StubServer server, String table, String key, String value) {
        for (JsonElement row : server.store().table(table))
            if (row.getAsJsonObject().has(key) && value.equals(row.getAsJsonObject().get(key).getAsString()))
                return row.getAsJsonObject();
        return null;
    }
}
