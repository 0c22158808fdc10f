/*
 * Drives the school live module under Robolectric against the stub server. Small helpers open the
 * live home, open a card by its title, wait for a live's detail and read a view's position on
 * screen. The tests then act on replays, lives, search, the viewer's live space, the anchor
 * application and video upload. Each check is made against a toast, a dialog, a started activity
 * or rows in the server store's slive tables. Some tests edit a store row before logging in so the
 * app loads the changed data, and several hold a row object so they can watch it change as the app
 * calls the server.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.GiftDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.PayDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAnchorActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingEndActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.RecordEndUploadActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.WebViewActivity;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** School live from the home screen's module: the tags, a replay and its gifts, a live's talk, and who may go live. */
@RunWith(RobolectricTestRunner.class)
public class SchoolLiveJobsTest {
    private StubServer server;

    /**
     * Each test starts its own StubServer, and the store rows below are read and edited on that
     * instance.
     */
    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /**
     * Logs in and opens the live home from the home screen's module, then waits until the 推荐 and
     * 精彩回放 tabs both show, so the tab labels and the cards under them have been laid out.
     */
    private static SchoolLiveHomeActivity liveHome(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        // openModule returns the activity the live home is started from, and AppHost.next waits up
        // to 3000 ms for that start.
        Activity search = Screens.openModule(home, "校园直播");
        Activity live = AppHost.next(search, 3000);
        assertTrue(String.valueOf(live), live instanceof SchoolLiveHomeActivity);
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(live, "推荐") && Screens.shows(live, "精彩回放")));
        return (SchoolLiveHomeActivity) live;
    }

    /** Opens the live or replay whose card shows {@code title}. */
    private static Activity open(SchoolLiveHomeActivity live, String title) throws Exception {
        // The title is awaited before the tap because the cards arrive from the server after the
        // home opens.
        Screens.await(live, title);
        Screens.tap(live, title);
        return AppHost.next(live, 3000);
    }

    /** Waits for the live's detail, which sets the room number and the viewer's mute. */
    private static void loaded(Activity watching) throws InterruptedException {
        // The room number is filled in when the live's detail arrives, so a non-empty room text
        // means the mute state has come too. The talk button is checked only after this.
        TextView room = watching.findViewById(R.id.tv_room_id);
        assertTrue(Screens.waitFor(5000, () -> room.getText().length() > 0));
    }

    /**
     * Returns the view's absolute position as {x, y}, taken from getLocationOnScreen.
     */
    private static int[] onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at;
    }

    @Test
    public void theHomeShowsEachLiveAsACardUnderTabsThatShowTheirWholeLabels() throws Exception {
        SchoolLiveHomeActivity live = liveHome("13900000001", "parent123");
        View tabs = live.findViewById(R.id.schoollive_home_tab);
        for (String tab : new String[]{"推荐", "直播中", "精彩回放", "读书分享"}) {
            TextView label = Screens.find(tabs, tab);
            // The label's text, measured with its own paint, must fit in its width minus its left
            // and right padding. For example, a label 200 px wide with 16 px padding on each side
            // must hold text no wider than 168 px, which fails if the label is clipped.
            assertTrue(tab, label.getPaint().measureText(tab) <= label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight());
            // The label's right edge must lie inside the tab strip's right edge, so no tab runs
            // past the strip.
            assertTrue(tab, onScreen(label)[0] + label.getWidth() <= onScreen(tabs)[0] + tabs.getWidth());
        }
        // a card: the cover above, the anchor's avatar beside the title
        TextView title = Screens.await(live, "开学第一课");
        View card = title;
        // Walks up from the title to the first ancestor that contains a cover, and that ancestor
        // is taken as the card. If no ancestor has a cover, the walk ends in a failing cast or a
        // null parent.
        while (card.findViewById(R.id.cover) == null)
            card = (View) card.getParent();
        View cover = card.findViewById(R.id.cover);
        View avatar = card.findViewById(R.id.head_portrait);
        // The cover's bottom must be at or above the avatar's top, which places the cover above
        // the avatar.
        assertTrue(onScreen(cover)[1] + cover.getHeight() <= onScreen(avatar)[1]);
        // The avatar's and the title's vertical ranges must overlap. For example, an avatar at y
        // 400 to 440 and a title at y 410 to 430 overlap, which places them on one line.
        assertTrue(onScreen(avatar)[1] < onScreen(title)[1] + title.getHeight() && onScreen(title)[1] < onScreen(avatar)[1] + avatar.getHeight());
        // The avatar's right edge must be at or left of the title's left edge, so the avatar sits
        // beside the title and not over it.
        assertTrue(onScreen(avatar)[0] + avatar.getWidth() <= onScreen(title)[0]);
    }

    @Test
    public void aParentWatchesTheReplayAndIsOfferedTheRechargePageWhenTheGiftCostsTooMuch() throws Exception {
        Activity replay = open(liveHome("13900000001", "parent123"), "开学第一课");
        assertTrue(String.valueOf(replay), replay instanceof SchoolLivePlayBackActivity);
        Screens.await(replay, "王老师");

        // the gift panel opens once the gift list has come
        assertTrue(Screens.waitFor(5000, () -> {
            // While the latest dialog is not the gift panel, the gift button is tapped again. Each
            // retry then tries to tap 鲜花, which succeeds only once the gift list has arrived and
            // filled the panel.
            if (!(ShadowDialog.getLatestDialog() instanceof GiftDialog))
                replay.findViewById(R.id.iv_gift).performClick();
            return Screens.tapInDialog("鲜花");
        }));
        // The reward button in the gift panel sends the chosen gift.
        assertTrue(Screens.tapInDialog(replay.getString(R.string.str_reward)));
        // a parent has no K-coins: the gift is refused and the recharge page offered
        assertTrue(Screens.waitFor(3000, () -> Screens.tapInDialog(replay.getString(R.string.tips_score_not_enough_to_gift))));
        Screens.confirm();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(pay), pay instanceof PayDialog && pay.isShowing());
        // the page the dialog loads in its web view
        String page = URLDecoder.decode(ReflectionHelpers.getField(pay, "mUrl"), "UTF-8");
        assertTrue(page, page.contains("K币余额 0") && page.contains("60K币 ￥6.00") && page.contains("startAlipay"));
    }

    @Test
    public void aGiftWhosePictureHasNoExtensionIsStillOfferedInTheReplay() throws Exception {
        // Gift 1's picture is set before login to a name without an extension. The test passes
        // only if the gift panel still offers 鲜花.
        server.store().find("slive_gifts", "gift_id", 1).addProperty("pic", "flower");
        Activity replay = open(liveHome("13900000001", "parent123"), "开学第一课");
        Screens.await(replay, "王老师");
        assertTrue(Screens.waitFor(5000, () -> {
            if (!(ShadowDialog.getLatestDialog() instanceof GiftDialog))
                replay.findViewById(R.id.iv_gift).performClick();
            return Screens.tapInDialog("鲜花");
        }));
    }

    @Test
    public void aParentReadsTheReplaysCommentsAddsOneButNoEmptyOneAndOpensItsShareSheet() throws Exception {
        Activity replay = open(liveHome("13900000001", "parent123"), "开学第一课");
        assertTrue(String.valueOf(replay), replay instanceof SchoolLivePlayBackActivity);
        // the comments made at this point of the recording
        Screens.await(replay, "讲得真清楚");

        Screens.tapView(replay, R.id.iv_talk);
        View talk = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText box = Screens.first(talk, EditText.class);
        // A comment of spaces only; after the send, the table must still hold only its one seeded
        // row.
        box.setText("  ");
        Screens.tap(talk, replay.getString(R.string.str_sending));
        // The half second gives any request time to arrive before the table is counted.
        Screens.pass(500);
        assertEquals(1, server.store().table("slive_comments").size());
        Screens.tapView(replay, R.id.iv_talk);
        box.setText("我学会了");
        Screens.tap(talk, replay.getString(R.string.str_sending));
        assertTrue(Screens.waitFor(3000, () -> server.store().table("slive_comments").size() == 2));
        // The new comment is looked up by id 2, the id after the seeded comment's.
        JsonObject mine = server.store().find("slive_comments", "id", 2);
        assertEquals("我学会了", mine.get("content").getAsString());
        // The comment is stored under uid 20001, the uid these tests expect for the parent who
        // logs in.
        assertEquals(20001, mine.get("uid").getAsLong());
        Screens.await(replay, "我学会了");

        // the share sheet opens; WeChat is not installed here, so nothing is shared
        Screens.tapView(replay, R.id.iv_share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        Screens.tap(sheet.findViewById(R.id.share_wechat));
        // The WeChat entry shows the not-supported toast instead of sharing.
        assertEquals(replay.getString(R.string.tips_wx_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aParentFindsALiveByItsNameAndNothingForANameNoneHas() throws Exception {
        SchoolLiveHomeActivity live = liveHome("13900000001", "parent123");
        // The title's right button opens the live search.
        Screens.tapRight(live);
        Activity search = AppHost.next(live, 2000);
        assertTrue(String.valueOf(search), search instanceof SearchHomeActivity);
        EditText key = Screens.first(search.getWindow().getDecorView(), EditText.class);
        key.setText("升旗");
        // IME_ACTION_SEARCH stands in for the keyboard's search key.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.await(search, "周一升旗仪式");
        assertTrue(!Screens.shows(search, "开学第一课"));
        key.setText("火星");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.await(search, search.getString(R.string.str_no_data));
    }

    @Test
    public void aViewerMayTalkInALive() throws Exception {
        Activity watching = open(liveHome("13900000001", "parent123"), "周一升旗仪式");
        assertTrue(String.valueOf(watching), watching instanceof LivingAudienceActivity);
        loaded(watching);
        Screens.tapView(watching, R.id.iv_talk);
        // The check passes as long as the latest toast is not the banned message, including when
        // no toast is shown at all.
        assertNotEquals(watching.getString(R.string.banned_to_post), ShadowToast.getTextOfLatestToast());

        // the anchor's supporter ranking
        Screens.tapView(watching, R.id.tv_integration);
        // Tapping the supporter count opens the ranking screen.
        Activity ranking = AppHost.next(watching, 2000);
        assertTrue(String.valueOf(ranking), ranking instanceof RankingListActivity);
    }

    @Test
    public void aViewerFindsTheAnchorTheyFollowedAndTheLiveTheyWatchedInTheirLiveSpaceAndClearsTheHistory() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        // The home screen is kept so the test can come back to it later and open the user centre.
        SchoolLiveHomeActivity live = (SchoolLiveHomeActivity) AppHost.next(Screens.openModule(home, "校园直播"), 3000);
        Activity watching = open(live, "周一升旗仪式");
        loaded(watching);
        Screens.tapView(watching, R.id.tv_follow);
        // Waits until the concerns table holds 10002, the uid these tests expect for the followed
        // anchor.
        assertTrue(Screens.waitFor(3000, () -> server.store().table("slive_concerns").toString().contains("10002")));

        // comeBack returns the home screen to the foreground, after which the user centre tab is
        // opened.
        Screens.comeBack(home);
        Screens.tapView(home, R.id.user_center);
        // The live space entry appears only once the user centre has loaded, so the wait checks
        // that it exists and is shown before it is tapped.
        assertTrue(Screens.waitFor(3000, () -> home.findViewById(R.id.school_live) != null && home.findViewById(R.id.school_live).isShown()));
        Screens.tapView(home, R.id.school_live);
        Activity space = AppHost.next(home, 2000);
        assertTrue(String.valueOf(space), space instanceof MyLiveActivity);
        // The pause lets the live space load before its entries are tapped.
        Screens.pass(1000);
        Screens.tapView(space, R.id.my_attention);
        Activity follows = AppHost.next(space, 2000);
        Screens.await(follows, "李老师");
        Screens.comeBack(space);
        Screens.tapView(space, R.id.mission_recorder);
        Activity watched = AppHost.next(space, 2000);
        assertTrue(String.valueOf(watched), watched instanceof MissionRecorderActivity);
        Screens.await(watched, "周一升旗仪式");

        // the history is emptied: all of it selected, deleted once confirmed
        Screens.tapRight((BaseTitleActivity) watched);
        Screens.tapView(watched, R.id.all_select);
        Screens.tapRight((BaseTitleActivity) watched);
        Screens.confirm();
        // Every view of uid 20001 must be gone from slive_views, so the deletion reaches the
        // server and not only the list.
        assertTrue(Screens.waitFor(3000, () -> !server.store().table("slive_views").toString().contains("\"uid\":20001")));
    }

    @Test
    public void aViewerMutedByTheAnchorIsToldSo() throws Exception {
        // the student was muted in this live by its anchor (seed)
        Activity muted = open(liveHome("13700000001", "student123"), "周一升旗仪式");
        assertTrue(String.valueOf(muted), muted instanceof LivingAudienceActivity);
        loaded(muted);
        Screens.tapView(muted, R.id.iv_talk);
        // The toast must equal the banned message, since the seeded mute for this viewer comes
        // with the live's detail.
        assertEquals(muted.getString(R.string.banned_to_post), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anApprovedAnchorIsLetGoLive() throws Exception {
        SchoolLiveHomeActivity anchor = liveHome("13800000001", "teacher123");
        // For an approved anchor, the go-live button opens the live type selection instead of the
        // application form.
        Screens.tapView(anchor, R.id.home_select_live);
        Activity select = AppHost.next(anchor, 3000);
        assertTrue(String.valueOf(select), select instanceof SelectLiveActivity);
    }

    @Test
    public void aParentWithoutAnchorRightsIsSentToApplyAndAppliesWithTheirIdPhoto() throws Exception {
        SchoolLiveHomeActivity parent = liveHome("13900000001", "parent123");
        Screens.tapView(parent, R.id.home_select_live);
        Activity apply = AppHost.next(parent, 3000);
        assertTrue(String.valueOf(apply), apply instanceof ApplyForLiveAvtivity);

        // the form checks the ID number and asks for the ID photo before anything is sent
        ((EditText) apply.findViewById(R.id.auth_realname)).setText("李家长");
        ((EditText) apply.findViewById(R.id.auth_idcard)).setText("12345");
        Screens.tapView(apply, R.id.btn_authentication);
        assertEquals(apply.getString(R.string.please_input_correct_id_num), ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.auth_idcard)).setText("610102199001011234");
        Screens.tapView(apply, R.id.btn_authentication);
        assertEquals(apply.getString(R.string.tips_upload_id_photo), ShadowToast.getTextOfLatestToast());

        // the ID photo from the gallery goes up first, then the application; the screen says it is audited
        Screens.tapView(apply, R.id.img_camera);
        assertTrue(Screens.tapInDialog(apply.getString(R.string.select_from_the_album)));
        // The pending gallery request is taken from the shadow so that its result can be returned
        // by hand.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(apply).getNextStartedActivityForResult();
        File photo = new File(apply.getCacheDir(), "idcard.png");
        // A real 60 by 40 PNG is written so that the returned file URI can be decoded as an image.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the picked file to the form as a successful result, as the gallery would.
        Shadows.shadowOf(apply).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The delete icon shows only once the photo has been taken into the form.
        assertTrue(apply.findViewById(R.id.img_delete).isShown());
        ((CheckBox) apply.findViewById(R.id.ckb_read_and_aregg)).setChecked(true);
        Screens.tapView(apply, R.id.btn_authentication);
        Activity audit = AppHost.next(apply, 5000);
        assertTrue(String.valueOf(audit), audit instanceof AutidingActivity);
        // The stored application has apply_status 0 and the ID number entered. Its photo path lies
        // under schoollive/idcard/, which shows the photo was uploaded before the application was
        // sent.
        JsonObject application = server.store().find("slive_applies", "uid", 20001);
        assertEquals(0, application.get("apply_status").getAsInt());
        assertEquals("610102199001011234", application.get("idcard").getAsString());
        assertTrue(application.toString(), application.get("idcard_photo").getAsString().contains("schoollive/idcard/"));
    }

    @Test
    public void anAnchorSeesTheirOwnVideosInTheirLiveSpace() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Screens.tapView(home, R.id.user_center);
        assertTrue(Screens.waitFor(3000, () -> home.findViewById(R.id.school_live) != null && home.findViewById(R.id.school_live).isShown()));
        Screens.tapView(home, R.id.school_live);
        Activity space = AppHost.next(home, 2000);
        assertTrue(String.valueOf(space), space instanceof MyLiveActivity);
        // The pause lets the live space load before its entries are tapped.
        Screens.pass(1000);
        Screens.tapView(space, R.id.my_video);
        Activity videos = AppHost.next(space, 2000);
        assertTrue(String.valueOf(videos), videos instanceof MyVideoActivity);
        Screens.await(videos, "开学第一课");

        // earnings are exchanged for gifts in the mall's asset page
        Screens.comeBack(space);
        Screens.tapView(space, R.id.my_earnings);
        Activity earnings = AppHost.next(space, 2000);
        assertTrue(String.valueOf(earnings), earnings instanceof MyEarningsActivity);
        Screens.tapView(earnings, R.id.btn_goshopping);
        WebViewActivity mall = (WebViewActivity) AppHost.next(earnings, 2000);
        // The URL is awaited first, then compared in full, uid and type included.
        assertTrue(Screens.waitFor(3000, () -> Shadows.shadowOf(mall.mWebView).getLastLoadedUrl() != null));
        assertEquals("file:///android_asset/mall/productlist.html?uid=10001&type=0", Shadows.shadowOf(mall.mWebView).getLastLoadedUrl());
        // Opening the asset throws if mall/productlist.html is not bundled, so the loaded URL must
        // also point at an existing page.
        mall.getAssets().open("mall/productlist.html").close();

        // gives up the anchor certification
        Screens.comeBack(space);
        Screens.tapView(space, R.id.live_auth);
        Activity anchor = AppHost.next(space, 2000);
        assertTrue(String.valueOf(anchor), anchor instanceof ConcernAnchorActivity);
        Screens.tapView(anchor, R.id.btn_anchor);
        Screens.confirm();
        // The anchor's application row must leave status 1 once giving up the certification is
        // confirmed.
        assertTrue(Screens.waitFor(3000, () -> server.store().find("slive_applies", "uid", 10001).get("apply_status").getAsInt() != 1));
    }

    @Test
    public void aViewerReportsTheAnchorFromTheAnchorsCard() throws Exception {
        Activity watching = open(liveHome("13900000001", "parent123"), "周一升旗仪式");
        // The pause lets the live load before the anchor's header is tapped, in place of the
        // loaded helper.
        Screens.pass(1000);
        Screens.tapView(watching, R.id.anchor_header);
        // The tip-off option is in the anchor card's dialog, which opens only after the card's
        // data arrives.
        assertTrue(Screens.waitFor(3000, () -> Screens.tapInDialog(watching.getString(R.string.str_tip_off))));
        // the report's types come from the server; the one chosen is sent against the anchor of this live
        assertTrue(Screens.waitFor(3000, () -> Screens.tapInDialog("广告骚扰")));
        // the answer's toast, once the answer is in
        assertTrue(ShadowToast.getTextOfLatestToast(), Screens.waitFor(3000,
                () -> watching.getString(R.string.tip_off_success).equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one report is stored.
        assertEquals(1, server.store().table("slive_reports").size());
        String report = server.store().table("slive_reports").get(0).toString();
        // The report must name uid 10002, live 2, is_anchor 1 and type_id 2, so the chosen type
        // and the live's anchor are the ones sent.
        assertTrue(report, report.contains("\"uid\":10002") && report.contains("\"live_id\":2")
                && report.contains("\"is_anchor\":1") && report.contains("\"type_id\":2"));
    }

    @Test
    public void theAnchorResumesTheLiveUnmutesAndKicksAViewerAndEndsIt() throws Exception {
        // This teacher has a live in progress, so the home offers to resume it, and confirm
        // accepts that offer.
        SchoolLiveHomeActivity live = liveHome("13800000002", "teacher123");
        // the home offers the live in progress back
        Screens.confirm();
        Activity anchor = AppHost.next(live, 3000);
        assertTrue(String.valueOf(anchor), anchor instanceof LivingAnchorActivity);
        RecyclerView viewers = anchor.findViewById(R.id.rcv_audience);
        // The viewer list fills from the server, so the wait ends when the first row exists.
        assertTrue(Screens.waitFor(3000, () -> viewers.getChildCount() > 0));
        // The store's row for live 2 is held so that later checks see the muted, kicked and ended
        // fields the app's calls change.
        JsonObject flag = server.store().find("slive_lives", "live_id", 2);

        // the student muted in this live: the anchor lets them talk again, then puts them out
        Screens.tap(viewers.getChildAt(0));
        assertTrue(Screens.waitFor(3000, () -> Screens.tapInDialog(anchor.getString(R.string.str_relieve_silence))));
        // The student's uid 30001 must leave the stored muted list before the kick is tried.
        assertTrue(Screens.waitFor(3000, () -> !flag.get("muted").getAsString().contains("30001")));
        assertTrue(Screens.tapInDialog(anchor.getString(R.string.str_kick_person)));
        Screens.confirm();
        // After the kick is confirmed, the stored kicked field must name 30001.
        assertTrue(Screens.waitFor(3000, () -> String.valueOf(flag.get("kicked")).contains("30001")));

        // ending the live shows its end screen
        Screens.tapView(anchor, R.id.iv_close);
        // confirm accepts the end prompt, after which ended must be 1 in the stored row.
        Screens.confirm();
        Activity end = AppHost.next(anchor, 3000);
        assertTrue(String.valueOf(end), end instanceof LivingEndActivity);
        assertEquals(1, flag.get("ended").getAsInt());
    }

    @Test
    public void anAnchorPublishesAVideoFromTheGalleryForThereIsNoCamera() throws Exception {
        SchoolLiveHomeActivity anchor = liveHome("13800000001", "teacher123");
        Screens.tapView(anchor, R.id.home_select_live);
        Activity select = AppHost.next(anchor, 3000);
        // neither a live nor a recording can start without a camera
        Screens.tapView(select, R.id.home_select_live);
        assertEquals(select.getString(R.string.device_not_support_function), ShadowToast.getTextOfLatestToast());
        Screens.tapView(select, R.id.home_select_lubo);
        assertTrue(Screens.tapInDialog(select.getString(R.string.str_record_video)));
        assertEquals(select.getString(R.string.device_not_support_function), ShadowToast.getTextOfLatestToast());

        // a video of 65 s from the gallery
        Screens.tapView(select, R.id.home_select_lubo);
        assertTrue(Screens.tapInDialog(select.getString(R.string.select_from_the_album)));
        ShadowActivity screen = Shadows.shadowOf(select);
        // The pending gallery request is taken from the shadow so that the chosen video can be
        // returned by hand.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        File video = new File(select.getCacheDir(), "sports_day.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The shadow media player and metadata retriever are keyed by the file's DataSource.
        // Registering a 65000 ms duration and a first frame for this path makes the app read them
        // for the picked video.
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // Returns the video file to the selection screen as a successful gallery result, which
        // opens the upload screen.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Activity upload = AppHost.next(select, 2000);
        assertTrue(String.valueOf(upload), upload instanceof RecordEndUploadActivity);
        // 65000 ms is 65 s, which is one minute and five seconds and so shows as 00:01:05.
        Screens.await(upload, "00:01:05");

        // a video needs its title
        int lives = server.store().table("slive_lives").size();
        Screens.tapView(upload, R.id.text_upload_confirm);
        // Confirming without a title gives the please-input-title toast and sends nothing.
        assertEquals(upload.getString(R.string.tips_please_input_title), ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.live_title)).setText("运动会");
        Screens.tapView(upload, R.id.text_upload_confirm);
        assertTrue(Screens.waitFor(5000, () -> server.store().table("slive_lives").size() == lives + 1));
        // The row added at the old count's index carries the title entered.
        assertTrue(server.store().table("slive_lives").get(lives).toString().contains("运动会"));
    }
}
