package garneRio.EduYunClient.plugin.plugin_securitymap;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.Panorama.PanoramaActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.footprint.PlayBackActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.footprint.SelectTimeActivity;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import host.Screens;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A parent opens the home module "平安定位", finds the child's watch at its last reported position and works it from the map. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private StubServer server;
    /**
     * The map screen the test opened. The system destroys it when the app goes, which Robolectric leaves to the
     * test: else its 30 s refresh timer fires in a later test, and a refresh that fails while Robolectric sets up
     * the next test's application shows a toast there, which throws.
     */
    private Activity map;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        if (map != null)
            ReflectionHelpers.callInstanceMethod(Activity.class, map, "performDestroy");
        AppHost.stop(server);
    }

    @Test
    public void parentSeesTheChildsLastPosition() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        map = AppHost.next(Screens.openModule(home, "安全定位"), 3000);
        assertTrue(String.valueOf(map), map instanceof MapActivity);

        // the info window shows the watch's latest report whole (where the host measures text): the school, its time, battery and the child
        for (String text : new String[]{"阳光实验小学", "07:55", "83%"}) {
            TextView shown = Screens.await(map, text);
            Screens.pass(100);
            assertTrue(text + " is cut", shown.getWidth() >= (int) Layout.getDesiredWidth(shown.getText(), shown.getPaint()));
        }
        // a watch C gets the buttons of its model; its call button dials the watch's own number
        assertTrue(map.findViewById(R.id.map_btns_T7_panel).isShown());
        Screens.tapView(map, R.id.map_btn_call_T7);
        Intent dial = Shadows.shadowOf(map).getNextStartedActivity();
        assertEquals("tel:13600000001", String.valueOf(dial.getData()));
    }

    /** Makes the seeded watch one of {@code type} and opens the map from home, once it shows the watch. */
    private Activity mapOf(int type) throws Exception {
        server.store().table("device_terminals").get(0).getAsJsonObject().addProperty("type", type);
        Activity home = AppHost.home("13900000001", "parent123");
        map = AppHost.next(Screens.openModule(home, "安全定位"), 3000);
        assertTrue(String.valueOf(map), map instanceof MapActivity);
        Screens.await(map, "阳光实验小学");
        return map;
    }

    private JsonObject settings() {
        return server.store().table("device_settings").get(0).getAsJsonObject();
    }

    @Test
    public void parentRingsTheWatchGAndListensIn() throws Exception {
        Activity map = mapOf(3);
        Screens.tapView(map, R.id.map_btn_more);
        Screens.tapView(map, R.id.map_btn_find_watch);
        Screens.confirm();
        assertTrue(Screens.waitFor(5000, () -> settings().has("find_time")));

        // listening in dials the watch's number; with no number on the watch the server refuses it
        Screens.tapView(map, R.id.map_btn_guard_watch);
        assertTrue(Screens.waitFor(5000, () -> Shadows.shadowOf(map).peekNextStartedActivity() != null));
        assertEquals("tel:13600000001", String.valueOf(Shadows.shadowOf(map).getNextStartedActivity().getData()));
        server.store().table("device_terminals").get(0).getAsJsonObject().addProperty("tel", "");
        Screens.tapView(map, R.id.map_btn_guard_watch);
        assertTrue(Screens.waitFor(5000, () -> map.getString(R.string.tips_open_custody_fail).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void parentStartsHighFrequencyLocationOnTheWatchN() throws Exception {
        Activity map = mapOf(2);
        Screens.tapView(map, R.id.tv_info_highfre_btn);
        Screens.confirm();
        assertTrue(Screens.waitFor(5000, () -> map.getString(R.string.tips_height_location_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("13900000001", settings().get("hfl_tel").getAsString());
        // the button gives way to the minutes left of the server's ten-minute period
        assertTrue(Screens.waitFor(5000, () -> !map.findViewById(R.id.tv_info_highfre_btn).isShown()));
        Screens.await(map, "10分钟后结束");
    }

    /** Holds the talk button for {@code millis} and lets go over it. */
    private static void hold(TextView talk, long millis) throws InterruptedException {
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(millis);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void parentSendsTheWatchATextAndAVoiceFromTheMap() throws Exception {
        // the watch signs in to the chat server as "t_" and its IMEI
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection watch = new XMPPTCPConnection(config);
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        try {
            watch.connect();
            watch.login("t_860000000000001", "123456", "watch");
            watch.addPacketListener(packet -> {
                if (((Message) packet).getBody() != null)
                    heard.add(((Message) packet).getBody());
            }, new PacketTypeFilter(Message.class));

            Activity map = mapOf(3);
            Screens.tapView(map, R.id.map_btn_voice_watch);
            Activity chat = AppHost.next(map, 3000);
            assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
            // the thread is named for the child the server says wears the watch, with no settings or call buttons
            Screens.await(chat, "张小明");
            assertFalse(chat.findViewById(R.id.fl_title_right).isShown());

            // a text goes to the watch over the chat server
            assertTrue(Screens.waitFor(8000, () -> ChatUtils.getXMPPConnection(chat, null).isAuthenticated()));
            Screens.first(chat.findViewById(R.id.message_input_box), EditText.class).setText("放学在门口等我");
            Screens.tap(chat, chat.getString(R.string.chat_input_send));
            assertEquals("放学在门口等我", heard.poll(8, TimeUnit.SECONDS));

            // a voice: a tap is too short to send; a held one is recorded, which needs the microphone this host lacks
            Shadows.shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            Screens.tap(chat, chat.getString(R.string.chat_input_voice));
            TextView talk = Screens.await(chat, chat.getString(R.string.chat_input_hold_to_talk));
            hold(talk, 0);
            assertEquals(chat.getString(R.string.chat_input_too_short), ShadowToast.getTextOfLatestToast());
            hold(talk, 1100);
            RecyclerView thread = chat.findViewById(R.id.chatRecyclerView);
            assertTrue(Screens.waitFor(5000, () -> thread.getChildCount() == 2
                    && thread.getChildAt(1).findViewById(R.id.msg_status).isShown()));
            // with the recording it should have made, resending uploads it and the server passes it to the watch
            ChatMsgInfo voice = new ChatDBImpl(chat, 20001).getSingleMessages("t_860000000000001", "20001").get(1);
            try (FileOutputStream out = new FileOutputStream(voice.file_local)) {
                out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
            }
            Screens.tap(thread.getChildAt(1).findViewById(R.id.msg_status));
            assertTrue(Screens.waitFor(5000, () -> server.store().table("device_voices").size() == 1));
            JsonObject sent = server.store().table("device_voices").get(0).getAsJsonObject();
            assertEquals("860000000000001", sent.get("imei").getAsString());
            assertTrue(sent.get("url").getAsString(), sent.get("url").getAsString().contains("/upload_voice/"));
            assertTrue(Screens.waitFor(5000, () -> !thread.getChildAt(1).findViewById(R.id.msg_status).isShown()));
        } finally {
            watch.disconnect();
        }
    }

    /** Dates the watch's reports from {@code first} on, a minute apart, in their order. */
    private void reportedFrom(int from, LocalDateTime first) {
        JsonArray reports = server.store().table("device_positions");
        for (int i = from; i < reports.size(); i++)
            reports.get(i).getAsJsonObject().addProperty("report_time",
                    first.plusMinutes(i - from).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
    }

    @Test
    public void parentPlaysBackTheLastDaysFootprintAndFindsNoPanorama() throws Exception {
        // the watch last reported three days ago: nothing in the last day, which the picker offers
        reportedFrom(0, LocalDateTime.now().minusDays(3));
        Activity map = mapOf(8);
        Screens.tapView(map, R.id.map_btn_footprint_T7);
        Activity range = AppHost.next(map, 3000);
        assertTrue(String.valueOf(range), range instanceof SelectTimeActivity);
        Screens.tapView(range, R.id.footprint_comfirm);
        assertTrue(Screens.waitFor(5000, () -> range.getString(R.string.tips_no_foot_replay).equals(ShadowToast.getTextOfLatestToast())));

        // its last three reports came an hour ago, two of them by satellite, the kind the map shows
        int reports = server.store().table("device_positions").size();
        reportedFrom(reports - 3, LocalDateTime.now().minusHours(1));
        Screens.tapView(range, R.id.footprint_comfirm);
        Activity playback = AppHost.next(range, 5000);
        assertTrue(String.valueOf(playback), playback instanceof PlayBackActivity);
        Screens.await(playback, "第1/2个点");

        // no street view can be had here: the panorama says so
        Screens.comeBack(map);
        Screens.tapView(map, R.id.map_btn_realmap_T7);
        Activity panorama = AppHost.next(map, 3000);
        assertTrue(String.valueOf(panorama), panorama instanceof PanoramaActivity);
        assertTrue(Screens.waitFor(5000, () -> panorama.findViewById(R.id.no_panorama_text).isShown()));
    }

    @Test
    public void parentSwitchesFromTheSchoolBadgeToTheWatchWithOnlyItsButtons() throws Exception {
        // the child also wears a watch C, not the default device, last seen by satellite on its way
        JsonObject watch = server.store().table("device_terminals").get(0).getAsJsonObject().deepCopy();
        watch.addProperty("imei", "860000000000002");
        watch.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("is_default", 0);
        server.store().table("device_terminals").add(watch);
        JsonArray reports = server.store().table("device_positions");
        JsonObject seen = reports.get(1).getAsJsonObject().deepCopy();
        seen.addProperty("imei", "860000000000002");
        reports.add(seen);
        BaseTitleActivity map = (BaseTitleActivity) mapOf(4);
        assertTrue(map.findViewById(R.id.map_badge_btns_watch_panel).isShown());

        Screens.tapRight(map);
        Activity devices = AppHost.next(map, 3000);
        Screens.await(devices, "ID:860000000000002");
        Screens.tap(devices, "ID:860000000000002");
        Screens.tap(Screens.await(devices, devices.getString(R.string.app_module_location)));
        picked(map, devices);
        assertTrue(Screens.waitFor(5000, () -> map.findViewById(R.id.map_btns_T7_panel).isShown()));
        assertFalse(map.findViewById(R.id.map_badge_btns_watch_panel).isShown());
    }

    /** Lets a picker finish and hands what it picked back to the screen that opened it. */
    private static void picked(Activity from, Activity picker) throws InterruptedException {
        Screens.awaitFinish(picker);
        ShadowActivity done = Shadows.shadowOf(picker);
        Shadows.shadowOf(from).receiveResult(picker.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    /** Opens the address picker from the place row of the growth post being written. */
    private static MapSelectAddressActivity addressPicker(Activity publish) throws Exception {
        Screens.tapView(publish, R.id.growth_map_text_layout);
        Activity picker = AppHost.next(publish, 3000);
        assertTrue(String.valueOf(picker), picker instanceof MapSelectAddressActivity);
        return (MapSelectAddressActivity) picker;
    }

    @Test
    public void teacherPlacesAGrowthPostWithTheAddressPicker() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        BaseTitleActivity feed = (BaseTitleActivity) AppHost.next(Screens.openModule(home, "成长足迹"), 3000);
        Screens.tapRight(feed);
        Activity publish = AppHost.next(feed, 3000);
        assertTrue(String.valueOf(publish), publish instanceof GrowthpublishActivity);

        // no fix, no tiles and no place search here: the picker says it finds no place, and with nothing typed
        // it hands back no address, which the post shows as a failed look-up
        MapSelectAddressActivity picker = addressPicker(publish);
        String notFound = picker.getString(R.string.tips_map_can_not_find_location);
        assertTrue(Screens.waitFor(3000, () -> notFound.equals(ShadowToast.getTextOfLatestToast())));
        Screens.tapRight(picker);
        picked(publish, picker);
        assertEquals(publish.getString(R.string.tips_get_address_fail), Screens.text(publish, R.id.growth_map_text));

        // a typed address, still at no point of the map, is the post's place
        MapSelectAddressActivity again = addressPicker(publish);
        ((EditText) again.findViewById(R.id.neighboredu_map_addr_editext)).setText("植物园");
        ShadowToast.reset();
        Screens.tapRight(again);
        assertEquals(notFound, ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, Shadows.shadowOf(again).getResultIntent().getDoubleExtra("latitude", -1), 0);
        picked(publish, again);
        assertEquals("植物园", Screens.text(publish, R.id.growth_map_text));
        ((EditText) publish.findViewById(R.id.growth_publish_content_edit)).setText("植物园写生");
        ((GrowthpublishActivity) publish).onClickRight();
        assertTrue(Screens.waitFor(5000, () -> server.store().table("growth_posts").toString().contains("\"addr\":\"植物园\"")));
    }
}
