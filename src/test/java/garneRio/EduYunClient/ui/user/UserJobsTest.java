/*
 * Robolectric tests of the "Me" tab and of other people's profile screens, each run against a
 * StubServer started and stopped around the test. Tests log in through AppHost, move by tapping
 * views or by calling the web view's "_eduYunBridge" object through reflection, and check two
 * sides: the server store's tables and user records, and the activities or intents the screens
 * start. meTab() and profile() build the two starting points, link() reads one friend-settings
 * row, and headOfLi() seeds a head picture that must exist before a profile opens. Screens that
 * return results are fed them by hand through ShadowActivity.receiveResult.
 */
package garneRio.EduYunClient.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.avchat.AVChatActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactJobsTest;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MyLiveActivity;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.picture.PictureShowActivity;
import garneRio.EduYunClient.webView.WebViewActivity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.awaitFinish;
import static host.Screens.comeBack;
import static host.Screens.confirm;
import static host.Screens.find;
import static host.Screens.row;
import static host.Screens.tap;
import static host.Screens.tapInDialog;
import static host.Screens.tapRight;
import static host.Screens.tapRow;
import static host.Screens.tapView;
import static host.Screens.text;
import static host.Screens.texts;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The "Me" tab and people's profiles: J48 profile card, J50 signature, J51 QR card and J93 share, J55 care list,
 * J57 classes, J58 album, J59 devices, J61 coach, J62 school live, J63 profile edit; J67 a profile, J68 friend
 * request, J69 remark, J70 block, J71 delete, J72 report, J73 chat, J74 album and posts, J75 a picture large; J49 head;
 * J28/J29 calls, which end at the call stand-in's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    /**
     * Replaced for each test; read through store() to seed data and check what the app sent.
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

    /** The teacher's home, on the "Me" tab, once it shows the profile card. */
    private static Activity meTab() throws Exception {
        // Teacher uid 10001, the record the tests read back from the store.
        Activity home = AppHost.home("13800000001", "teacher123");
        tapView(home, R.id.user_center);
        // The card shows the nickname with the name in brackets, as the later "王大明(王老师)" check
        // bears out.
        assertTrue(waitFor(3000, () -> "王老师(王老师)".equals(name(home))));
        return home;
    }

    /**
     * Returns null until the tab has inflated the name view, so waitFor can poll before the card
     * shows.
     */
    private static String name(Activity home) {
        TextView name = home.findViewById(R.id.name);
        return name == null ? null : name.getText().toString();
    }

    /** The teacher finds a person by phone in the address book's "add friend" and opens their profile. */
    private static Activity profile(String phone) throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        // as a person would, the address book is opened once home has synced the friends' data
        assertTrue(waitFor(5000, () -> DBCache.relationArray != null && DBCache.personDataArray != null
                && DBCache.relationArray.size() > 0
                && DBCache.personDataArray.get(DBCache.relationArray.keyAt(0)) != null));
        // The address book is opened through ContactJobsTest's helper from this home.
        Activity contacts = ContactJobsTest.contacts(home);
        tapView(contacts, R.id.item_select_friend);
        Activity friends = AppHost.next(contacts, 2000);
        tapView(friends, R.id.add_friend);
        Activity add = AppHost.next(friends, 2000);
        ((EditText) add.findViewById(R.id.add_contact_search)).setText(phone);
        // A search by phone opens the found person's profile directly, with no result list.
        tapView(add, R.id.add_contact_search_bar);
        Activity profile = AppHost.next(add, 5000);
        assertTrue(String.valueOf(profile), profile instanceof HecenterActivity);
        return profile;
    }

    /**
     * Linear scan of core_friend_settings for the row owned by uid about friend; direction
     * matters, so link(10001, 20001) is the teacher's row for friend 20001; null if absent.
     */
    private JsonObject link(long uid, long friend) {
        for (JsonElement e : server.store().table("core_friend_settings")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("uid").getAsLong() == uid && f.get("uid_friend").getAsLong() == friend)
                return f;
        }
        return null;
    }

    @Test
    public void theSignatureIsEditedFromMeAndShownAgainFromTheServer() throws Exception {
        Activity home = meTab();
        tapView(home, R.id.signature);
        Activity mood = AppHost.next(home, 1000);
        assertTrue(String.valueOf(mood), mood instanceof UserMoonActivity);
        ((EditText) mood.findViewById(R.id.please_msg)).setText("今天也要加油");
        // Save is found by its label text.
        tap(mood, mood.getString(R.string.str_save));
        awaitFinish(mood);
        // The signature is stored in the user's remark field.
        assertEquals("今天也要加油", server.store().user(10001).get("remark").getAsString());

        // Back on home, the signature is read again and must show the saved text.
        comeBack(home);
        TextView signature = home.findViewById(R.id.signature);
        // contentEquals compares against the CharSequence getText returns.
        assertTrue(waitFor(3000, () -> "今天也要加油".contentEquals(signature.getText())));
    }

    @Test
    public void theNicknameIsEditedInTheProfileAndShownOnMe() throws Exception {
        Activity home = meTab();
        // the task page's "complete your profile" task (goTask 3) opens the profile screen, as the page's script asks
        tapView(home, R.id.task_layout);
        WebViewActivity tasks = (WebViewActivity) AppHost.next(home, 2000);
        // The bridge is taken from the web view under "_eduYunBridge"; invoke is called by
        // reflection with the action name, its JSON arguments and an empty third string.
        Object bridge = Shadows.shadowOf(tasks.mWebView).getJavascriptInterface("_eduYunBridge");
        ReflectionHelpers.callInstanceMethod(bridge, "invoke", ClassParameter.from(String.class, "goTask"),
                ClassParameter.from(String.class, "{\"id\":3}"), ClassParameter.from(String.class, ""));
        Activity profile = AppHost.next(tasks, 2000);
        assertTrue(String.valueOf(profile), profile instanceof NewUserDataActivity);
        tap(profile, profile.getString(R.string.str_edit));
        ((EditText) profile.findViewById(R.id.user_nick_name)).setText("王大明");
        // the screen's own double-tap guard reads the wall clock: save is tapped again until the screen takes it
        long edited = ReflectionHelpers.getField(profile, "lastClickTime");
        assertTrue(waitFor(3000, () -> {
            tap(profile, profile.getString(R.string.str_save));
            return ReflectionHelpers.<Long>getField(profile, "lastClickTime") != edited;
        }));
        awaitFinish(profile);
        // The new nickname is what the server stored as nick_name.
        assertEquals("王大明", server.store().user(10001).get("nick_name").getAsString());

        comeBack(home);
        // Home shows the new nickname, with the name in brackets unchanged.
        assertTrue(waitFor(3000, () -> "王大明(王老师)".equals(name(home))));
    }

    @Test
    public void aTypedNicknameStaysWhenTheAddressPageCloses() throws Exception {
        Activity home = meTab();
        tapView(home, R.id.task_layout);
        WebViewActivity tasks = (WebViewActivity) AppHost.next(home, 2000);
        Object bridge = Shadows.shadowOf(tasks.mWebView).getJavascriptInterface("_eduYunBridge");
        ReflectionHelpers.callInstanceMethod(bridge, "invoke", ClassParameter.from(String.class, "goTask"),
                ClassParameter.from(String.class, "{\"id\":3}"), ClassParameter.from(String.class, ""));
        Activity profile = AppHost.next(tasks, 2000);
        assertTrue(String.valueOf(profile), profile instanceof NewUserDataActivity);
        tap(profile, profile.getString(R.string.str_edit));
        EditText nick = profile.findViewById(R.id.user_nick_name);
        nick.setText("王大明");
        // The address row opens a web page rather than a native screen.
        tapView(profile, R.id.user_addr_layout);
        Activity addresses = AppHost.next(profile, 2000);
        assertTrue(String.valueOf(addresses), addresses instanceof WebViewActivity);
        // back on the profile, which fetches the user again: the typed nickname stays
        comeBack(profile);
        // assertFalse over waitFor holds the condition for all 3000 ms: the nickname must never
        // differ from the typed text during that time.
        assertFalse(waitFor(3000, () -> !"王大明".equals(nick.getText().toString())));
    }

    @Test
    public void aFriendGetsARemarkIsBlockedIsMessagedAndIsDeleted() throws Exception {
        // 13900000001 is the parent, uid 20001, already the teacher's friend.
        Activity profile = profile("13900000001");
        await(profile, "张爸爸");
        await(profile, "(张家长)");

        // opration opens the dialog of profile actions used for remark, block, report and delete.
        tapView(profile, R.id.opration);
        assertTrue(tapInDialog(profile.getString(R.string.str_remark_name)));
        Activity remark = AppHost.next(profile, 1000);
        assertTrue(String.valueOf(remark), remark instanceof HeremaknameActivity);
        ((EditText) remark.findViewById(R.id.he_remak_name)).setText("小明爸爸");
        tapRight((BaseTitleActivity) remark);
        awaitFinish(remark);
        ShadowActivity done = Shadows.shadowOf(remark);
        // The remark screen's result is passed to the profile by hand, using its own intent as the
        // request.
        Shadows.shadowOf(profile).receiveResult(remark.getIntent(), done.getResultCode(), done.getResultIntent());
        await(profile, "小明爸爸");
        // The remark lands on the teacher's side of the friendship.
        assertEquals("小明爸爸", link(10001, 20001).get("remark").getAsString());

        tapView(profile, R.id.opration);
        assertTrue(tapInDialog(profile.getString(R.string.shield_ta_msg)));
        // Both the server row and the profile's own relation field must show message_allowed 0;
        // cancelling the block must bring both back to 1.
        assertTrue(waitFor(3000, () -> link(10001, 20001).get("message_allowed").getAsInt() == 0
                && ReflectionHelpers.<RelationData>getField(profile, "relation").message_allowed == 0));
        tapView(profile, R.id.opration);
        assertTrue(tapInDialog(profile.getString(R.string.str_cancel_shield)));
        assertTrue(waitFor(3000, () -> link(10001, 20001).get("message_allowed").getAsInt() == 1
                && ReflectionHelpers.<RelationData>getField(profile, "relation").message_allowed == 1));

        tapView(profile, R.id.sendMessage);
        // Only the started intent is checked here; the chat screen itself is not opened.
        Intent chat = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        tapView(profile, R.id.opration);
        assertTrue(tapInDialog(profile.getString(R.string.str_del_friend)));
        // Deleting asks for a second confirmation; afterwards the profile closes and
        // contact_friends must be empty.
        confirm();
        awaitFinish(profile);
        assertEquals(0, server.store().table("contact_friends").size());
    }

    /**
     * J28/J29: home fetches its call account in the background; a call from a friend's chat opens the call screen,
     * which closes when the call service refuses it; a video call on a phone without a camera is refused at once.
     */
    @Test
    public void aCallToAFriendEndsWhereTheCallServiceRefusesIt() throws Exception {
        Activity profile = profile("13900000001");
        // call_token is fetched by home in the background, so the call is tried only after it
        // appears on the record.
        assertTrue(waitFor(3000, () -> server.store().user(10001).has("call_token")));
        tapView(profile, R.id.sendMessage);
        Activity chat = AppHost.next(profile, 3000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        tap(chat, chat.getString(R.string.chat_input_more));
        // callButton returns false until the panel shows the video entry; once tapped, the call is
        // refused with device_not_support_function.
        assertTrue(waitFor(5000, () -> callButton(chat, R.string.video_call)));
        assertEquals(chat.getString(R.string.device_not_support_function), ShadowToast.getTextOfLatestToast());

        assertTrue(callButton(chat, R.string.voice_chat));
        // The voice call opens AVChatActivity addressed to account u20001, which finishes on its
        // own when the call is refused.
        Activity call = AppHost.next(chat, 3000);
        assertTrue(String.valueOf(call), call instanceof AVChatActivity);
        assertEquals("u20001", call.getIntent().getStringExtra(AVChatActivity.KEY_ACC_ID));
        awaitFinish(call);
    }

    /** Taps the button of the chat's "more" panel named {@code name}; false if the panel doesn't show it. */
    private static boolean callButton(Activity chat, int name) {
        // The label is found by text in the whole window; the tappable icon is its sibling
        // type_icon_layout in the same parent.
        TextView label = find(chat.getWindow().getDecorView(), chat.getString(name));
        if (label == null)
            return false;
        tap(((View) label.getParent()).findViewById(R.id.type_icon_layout));
        return true;
    }

    /** Li's head picture, kept in the stand-in's object store as an upload would keep it. */
    private void headOfLi() throws Exception {
        // A 32x32 PNG is PUT to the object store's avatar path, then both img and img_thumbnail of
        // uid 10002 point at it.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = System.getProperty("server.oss") + "avatar/10002/head.png";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(png.toByteArray());
        assertEquals(200, put.getResponseCode());
        server.store().user(10002).addProperty("img", url);
        server.store().user(10002).addProperty("img_thumbnail", url);
    }

    @Test
    public void aStrangerIsAskedAsFriendAndReportedOnlyWithAReason() throws Exception {
        // The picture must be stored before the profile opens, since the profile loads the head
        // URL when it shows.
        headOfLi();
        Activity profile = profile("13800000002");
        await(profile, "李老师");

        // the head, large, once it has come down
        tapView(profile, R.id.user_head);
        Activity large = AppHost.next(profile, 1000);
        assertTrue(String.valueOf(large), large instanceof PictureShowActivity);
        // The save button appears only once the picture has loaded.
        assertTrue(waitFor(5000, () -> large.findViewById(R.id.picture_save).isShown()));
        // saved to the file the toast names
        tapView(large, R.id.picture_save);
        // Formatting picture_save_in_path with "" gives the message's fixed text, which is
        // stripped to leave the saved path; this works when the path sits at the end of the
        // message.
        String saved = String.valueOf(ShadowToast.getTextOfLatestToast()).replace(large.getString(R.string.picture_save_in_path, ""), "");
        assertTrue(saved, saved.endsWith(".jpg") && new File(saved).length() > 0);

        tapView(profile, R.id.album_layout);
        Intent album = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(Album_activity_albumBrowse.class.getName(), album.getComponent().getClassName());
        tapView(profile, R.id.he_publish_growth_layout1);
        Intent growth = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(GrowthPublishedBySomebodyActivity.class.getName(), growth.getComponent().getClassName());
        // The posts screen is opened for the profile's person, uid 10002.
        assertEquals(10002, growth.getLongExtra("uid", 0));

        tapView(profile, R.id.addFriend);
        Activity ask = AppHost.next(profile, 1000);
        assertTrue(String.valueOf(ask), ask instanceof HeaddfriendActivity);
        tapView(ask, R.id.he_add_friend_text);
        // The request ends with a got_it dialog, which may arrive late and so is retried.
        assertTrue(waitFor(3000, () -> tapInDialog(ask.getString(R.string.got_it))));
        awaitFinish(ask);
        // ORs over every row so the request can be anywhere in contact_applies.
        boolean asked = false;
        for (JsonElement e : server.store().table("contact_applies"))
            asked |= e.getAsJsonObject().get("from").getAsLong() == 10001 && e.getAsJsonObject().get("to").getAsLong() == 10002;
        assertTrue(asked);

        tapView(profile, R.id.opration);
        assertTrue(tapInDialog(profile.getString(R.string.str_tip_off)));
        Activity report = AppHost.next(profile, 1000);
        assertTrue(String.valueOf(report), report instanceof HeTipsOffActivity);
        // Submitting with no reason picked must show the toast and write no accusation.
        tapRight((BaseTitleActivity) report);
        assertEquals(report.getString(R.string.please_select_tip_off_reason), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store().table("core_accusations").size());
        ListView reasons = report.findViewById(R.id.tips_off_list);
        // row gives the list position of the reason's text; tapRow taps that position.
        tapRow(reasons, row(reasons, "广告骚扰"));
        tapRight((BaseTitleActivity) report);
        assertTrue(waitFor(3000, () -> tapInDialog(report.getString(R.string.got_it))));
        awaitFinish(report);
        JsonObject accusation = server.store().table("core_accusations").get(0).getAsJsonObject();
        assertEquals(10002, accusation.get("uid").getAsLong());
        // The picked reason is stored as 2.
        assertEquals(2, accusation.get("reason").getAsLong());
        // Closing the report screen must leave the profile open.
        assertFalse(profile.isFinishing());
    }

    @Test
    public void meOpensMyCareClassesAlbumDevicesCoachAndLive() throws Exception {
        // the teacher has sent the parent a free flower
        JsonObject flower = new JsonObject();
        flower.addProperty("id", 1);
        flower.addProperty("uid", 10001);
        flower.addProperty("product_type", 1);
        flower.addProperty("status", 1);
        flower.addProperty("receive_uids", "20001");
        server.store().table("web_orders").add(flower);
        Activity home = AppHost.home("13900000001", "parent123");
        tapView(home, R.id.user_center);
        assertTrue(waitFor(3000, () -> home.findViewById(R.id.user_care) != null && home.findViewById(R.id.user_care).isShown()));
        // the counts are the points (20 + 30), gifts, tasks left, children and devices the pages list
        String[] counts = {"50", "1", "2", "1", "1"};
        // views[i] must show counts[i]; the two arrays are paired by index.
        int[] views = {R.id.integral_num, R.id.gift_num, R.id.task_num, R.id.care_number, R.id.device_number};
        for (int i = 0; i < views.length; i++) {
            int view = views[i];
            String count = counts[i];
            // On failure the message lists every text on home.
            assertTrue(count + " " + texts(home), waitFor(5000, () -> count.equals(text(home, view))));
        }
        // Each "Me" item and the activity class its tap must start.
        Object[][] items = {{R.id.user_care, ChildrenActivity.class}, {R.id.user_class, ClassListActivity.class},
                {R.id.user_album, Album_activity_albumBrowse.class}, {R.id.user_device, DeviceListActivity.class},
                {R.id.online_coach, LineCoachActivity.class}, {R.id.school_live, MyLiveActivity.class}};
        for (Object[] item : items) {
            tapView(home, (Integer) item[0]);
            // Pops one started intent per tap, so each tap is checked on its own.
            Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void myCardGoesToThePlatformsAndAPageToTheAppsOwnTargets() throws Exception {
        Activity home = meTab();
        tapView(home, R.id.image_qr);
        Activity card = AppHost.next(home, 1000);
        assertTrue(String.valueOf(card), card instanceof QrCodeActivity);
        await(card, "王老师");
        tapRight((BaseTitleActivity) card);
        // The share panel is the latest dialog; the personal card offers WeChat and hides the
        // class target.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.findViewById(R.id.share_wechat).isShown());
        assertFalse(panel.findViewById(R.id.share_class).isShown());
        assertTrue(tapInDialog(card.getString(R.string.core_app_share_wechat)));
        // WeChat sharing ends in the tips_wx_not_support toast.
        assertEquals(card.getString(R.string.tips_wx_not_support), ShadowToast.getTextOfLatestToast());

        // a page of the app's own shares itself to a class, as its script asks
        tapView(home, R.id.user_publish);
        Activity page = AppHost.next(home, 2000);
        assertTrue(String.valueOf(page), page instanceof WebViewActivity);
        Object bridge = Shadows.shadowOf(((WebViewActivity) page).mWebView).getJavascriptInterface("_eduYunBridge");
        // The page asks to share with title, body and id; the app then offers its own targets.
        ReflectionHelpers.callInstanceMethod(bridge, "invoke", ClassParameter.from(String.class, "shareInformation"),
                ClassParameter.from(String.class, "{\"title\":\"我的发布\",\"body\":\"来看看\",\"id\":7}"),
                ClassParameter.from(String.class, ""));
        // The class target appears in the share panel, which may show late.
        assertTrue(waitFor(5000, () -> tapInDialog(page.getString(R.string.core_app_share_class))));
        Activity classes = AppHost.next(page, 2000);
        assertTrue(String.valueOf(classes), classes instanceof ContactsClassActivity);
        // The class picker receives the share as a ConsultingShareInfo under "share_info_data".
        ConsultingShareInfo shared = (ConsultingShareInfo) classes.getIntent().getSerializableExtra("share_info_data");
        assertTrue(String.valueOf(shared), shared != null);
    }

    @Test
    public void aHeadPickedFromTheAlbumIsCroppedUploadedAndShownLarge() throws Exception {
        Activity home = meTab();
        tapView(home, R.id.head);
        assertTrue(tapInDialog(home.getString(R.string.select_from_the_album)));
        ShadowActivity screen = Shadows.shadowOf(home);
        // Choosing the album starts a picker for result with ACTION_PICK.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // the album hands back a picture, the crop app writes its square to the place asked for
        File picture = new File(home.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result is a file Uri to the 64x64 PNG written above.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The app then asks for a crop and names its output file in EXTRA_OUTPUT.
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri square = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copying the picture to that path plays the crop app's part.
        Files.copy(picture.toPath(), new File(square.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The crop result carries no data; the app reads the output file it named.
        screen.receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(waitFor(5000, () -> home.getString(R.string.tips_head_upload_success)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // After upload the user's img must be set and not empty.
        String img = server.store().user(10001).get("img").getAsString();
        assertFalse(img.isEmpty());

        tapView(home, R.id.head);
        assertTrue(tapInDialog(home.getString(R.string.see_big_pic)));
        Activity local = AppHost.next(home, 1000);
        assertTrue(String.valueOf(local), local instanceof PictureShowActivity);
        // The large view is given the local cropped file's path, not the uploaded URL.
        assertEquals(square.getPath(), local.getIntent().getStringExtra("url"));
    }
}
