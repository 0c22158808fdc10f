/*
 * Exercises the device part of the app under Robolectric against a stub server. A parent logs in,
 * opens "my devices" and acts on the first terminal in the store's device_terminals table. The
 * public helpers openMyDevices and openWatchSettings give the tests their starting screen. Several
 * tests rewrite that terminal's type or bound child in the store before logging in, so a different
 * settings screen or list state appears. Edits go through editor screens whose results picked
 * hands back, and each test then reads the stub server's tables to check what the app sent.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.alarm.AlarmActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.alarm.AlarmEditActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.buddy.BuddyActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.buddy.BuddyDetailActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.silence.SilenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.silence.SilenceEditActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.TelSetGActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.WhiteTelWatchActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.RemindTypeActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.ScheduleActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.ScheduleEditActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.SetActivity_w_n;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.wheel.WheelView;
import host.Screens;
import garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge.SchoolBadgeSetActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A parent opens "my devices" from the user centre, sees the child's watch, binds it and sets it up by its model. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
    /**
     * Assigned before each test and stopped after it; tests change rows in its store before
     * opening screens, so the app loads the changed data.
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

    /** Logs the parent in and opens "my devices" from the user centre tab, as a person would. */
    public static Activity openMyDevices() throws Exception {
        // Every test in this class logs in with this same parent account.
        Activity home = AppHost.home("13900000001", "parent123");
        home.findViewById(R.id.user_center).performClick();
        Screens.pause();
        home.findViewById(R.id.user_device).performClick();
        Activity devices = AppHost.next(home, 3000);
        assertTrue(String.valueOf(devices), devices instanceof DeviceListActivity);
        // Waits for the terminal's ID row, so callers get a list already filled from the server;
        // other tests reuse this helper through its public static access.
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(devices, "ID:860000000000001")));
        Screens.pause();
        return devices;
    }

    /** Opens the settings of the seeded watch C from "my devices" (row, then "settings"). */
    public static Activity openWatchSettings() throws Exception {
        Activity devices = openMyDevices();
        // Tapping the ID row opens it and shows its buttons; this tap's result is not asserted,
        // while the settings tap below must succeed.
        Screens.tap(devices.getWindow().getDecorView(), "ID:860000000000001");
        Screens.pause();
        assertTrue(Screens.tap(devices.getWindow().getDecorView(), "设置"));
        Activity settings = AppHost.next(devices, 3000);
        // The screen class follows the terminal's type: the tests that set type 3 still reach this
        // class, type 2 reaches SetActivity_w_n, and the badge copy with type 4 reaches
        // SchoolBadgeSetActivity.
        assertTrue(String.valueOf(settings), settings instanceof DeviceSetActivity);
        Screens.pause();
        return settings;
    }

    @Test
    public void parentSeesTheBoundWatchAndOpensItsMap() throws Exception {
        Activity devices = openMyDevices();
        // the battery of the watch's latest report, the bound child, and no empty state
        assertTrue(Screens.shows(devices, "83%"));
        assertTrue(Screens.shows(devices, "张小明"));
        assertFalse(devices.findViewById(R.id.nodata_add).isShown());

        // a tap opens the row; its map button shows the watch on the map
        Screens.tap(devices.getWindow().getDecorView(), "ID:860000000000001");
        Screens.pause();
        // The map button is found by its text inside the opened row.
        assertTrue(Screens.tap(devices.getWindow().getDecorView(), "安全定位"));
        Activity map = AppHost.next(devices, 3000);
        assertTrue(String.valueOf(map), map instanceof MapActivity);
        // The map screen is only checked once the place name has appeared on it.
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(map, "阳光实验小学")));
        // the system destroys the screen when the app goes, which Robolectric leaves to the test: else its 30 s
        // refresh timer fires in a later test (see MapJobsTest)
        ReflectionHelpers.callInstanceMethod(Activity.class, map, "performDestroy");
    }

    @Test
    public void parentReleasesTheWatchFromTheChild() throws Exception {
        Activity settings = openWatchSettings();
        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "解除绑定"));
        // Clicks confirm in the most recent dialog, the one the release tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The settings screen itself must switch to the unbound label.
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(settings, "未绑定")));
        // The release also reaches the store, where the first terminal's bound child uid becomes
        // 0.
        assertEquals(0, server.store().table("device_terminals").get(0).getAsJsonObject().get("bind_child_uid").getAsLong());
    }

    @Test
    public void parentChangesTheWatchsSimNumber() throws Exception {
        Activity settings = openWatchSettings();
        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "修改设备号码"));
        Activity tel = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(tel), tel instanceof DeviceTelSetActivity);
        EditText number = tel.findViewById(R.id.modify_edit);
        // The edit field starts with the terminal's stored tel. After save, the stored tel must
        // equal the new value.
        assertEquals("13600000001", number.getText().toString());
        number.setText("13600000011");
        Screens.pause();
        assertTrue(Screens.tap(tel.getWindow().getDecorView(), "保存"));
        assertTrue(Screens.waitFor(8000, tel::isFinishing));
        assertEquals("13600000011", server.store().table("device_terminals").get(0).getAsJsonObject().get("tel").getAsString());
    }

    @Test
    public void parentRingsTheSchoolBadgeToFindIt() throws Exception {
        // the child also wears an S168 school badge of the parent's
        JsonObject badge = server.store().table("device_terminals").get(0).getAsJsonObject().deepCopy();
        // The badge is a deep copy of the first terminal, so it keeps that terminal's bound child
        // and users while its own imei and type 4 leave the original row untouched.
        badge.addProperty("imei", "860000000000004");
        badge.addProperty("type", 4);
        // Only the copy's first user gets is_default 0; the original row keeps its own value.
        badge.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("is_default", 0);
        server.store().table("device_terminals").add(badge);
        Activity devices = openMyDevices();
        // Both taps wait for their text to appear first, since the badge row and then its settings
        // button only show after loading.
        Screens.tap(Screens.await(devices, "ID:860000000000004"));
        Screens.tap(Screens.await(devices, "设置"));
        Activity settings = AppHost.next(devices, 3000);
        assertTrue(String.valueOf(settings), settings instanceof SchoolBadgeSetActivity);

        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "寻找设备"));
        Screens.confirm();
        assertTrue(Screens.waitFor(8000, () -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
        // Looks for last_action 9 as a substring of the whole table's JSON text, so it matches in
        // any row.
        assertTrue(server.store().table("device_settings").toString().contains("\"last_action\":9"));
    }

    @Test
    public void parentChangesANumberOfTheWatchGsWhiteList() throws Exception {
        // Type 3 gives the settings screen a phone entry that opens the phone settings with its
        // white-list button.
        server.store().table("device_terminals").get(0).getAsJsonObject().addProperty("type", 3);
        Activity settings = openWatchSettings();
        Screens.tapView(settings, R.id.set_phone);
        Activity tels = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(tels), tels instanceof TelSetGActivity);
        Screens.tapView(tels, R.id.phone_set_white_button);
        Activity white = AppHost.next(tels, 3000);
        assertTrue(String.valueOf(white), white instanceof WhiteTelWatchActivity);
        // The white-list number field is found by the number it shows from the store, then given a
        // new number.
        EditText number = (EditText) Screens.await(white, "13800000001");
        number.setText("13800000002");
        // the changed number can be saved
        assertTrue(((BaseTitleActivity) white).getTitleBar().isRightEnabled());
        Screens.tapRight((BaseTitleActivity) white);
        Screens.awaitFinish(white);
        // Keeps the tel of the last row whose kind is white; if there is none it stays null and
        // the assert fails.
        String stored = null;
        for (com.google.gson.JsonElement e : server.store().table("device_tels"))
            if ("white".equals(e.getAsJsonObject().get("kind").getAsString()))
                stored = e.getAsJsonObject().get("tel").getAsString();
        assertEquals("13800000002", stored);
    }

    @Test
    public void parentChangesOnlyTheIdentityOfAWatchGsWhiteListNumber() throws Exception {
        server.store().table("device_terminals").get(0).getAsJsonObject().addProperty("type", 3);
        Activity settings = openWatchSettings();
        Screens.tapView(settings, R.id.set_phone);
        Activity tels = AppHost.next(settings, 3000);
        Screens.tapView(tels, R.id.phone_set_white_button);
        Activity white = AppHost.next(tels, 3000);
        assertTrue(String.valueOf(white), white instanceof WhiteTelWatchActivity);
        Screens.await(white, "13800000001");
        // Tapping the identity label of the white-list entry opens the identity picker instead of
        // editing the number.
        Screens.tap(Screens.await(white, "王老师"));
        Activity identity = AppHost.next(white, 3000);
        assertTrue(String.valueOf(identity), identity instanceof SelectIdentityActivity);
        AdapterView<?> grid = identity.findViewById(R.id.identity_view);
        // Selects the grid row showing the new identity label, then confirms with the title bar's
        // right button.
        Screens.tapRow(grid, Screens.row(grid, "爸爸"));
        Screens.tapRight((BaseTitleActivity) identity);
        // The chosen identity goes back to the white-list screen as an activity result, so nothing
        // changes there until it is handed over.
        picked(white, identity);

        // the number is the same, the new identity can be saved
        assertTrue(((BaseTitleActivity) white).getTitleBar().isRightEnabled());
        Screens.tapRight((BaseTitleActivity) white);
        Screens.awaitFinish(white);
        String stored = null;
        // Reads the name of the last white row, which must now hold the picked identity while its
        // number stays as seeded.
        for (com.google.gson.JsonElement e : server.store().table("device_tels"))
            if ("white".equals(e.getAsJsonObject().get("kind").getAsString()))
                stored = e.getAsJsonObject().get("phonename").getAsString();
        assertEquals("爸爸", stored);
    }

    /** Lets {@code picker} finish and hands its result back to {@code list}. */
    static void picked(Activity list, Activity picker) throws InterruptedException {
        // The result is read only after the picker has finished.
        Screens.awaitFinish(picker);
        ShadowActivity done = Shadows.shadowOf(picker);
        // Robolectric does not deliver activity results itself, so the picker's code and data go
        // to the list's onActivityResult here, matched by the intent that started the picker.
        Shadows.shadowOf(list).receiveResult(picker.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    /** Picks {@code hour}:00 in the time popup that the row {@code id} of {@code edit} opens. */
    private static void pickHour(Activity edit, int id, int hour) {
        Screens.tapView(edit, id);
        // The popup that the tap on the row opened is fetched as the latest popup window of the
        // application.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) pop.getContentView().findViewById(R.id.timepop_datechose_hours)).setCurrentItem(hour);
        ((WheelView) pop.getContentView().findViewById(R.id.timepop_datechose_mins)).setCurrentItem(0);
        // With the hour wheel at item hour and the minute wheel at item 0, a pick of 7 later shows
        // as 07:00 on the alarm list.
        Screens.tap(pop.getContentView().findViewById(R.id.timepop_comfirm_button));
    }

    @Test
    public void parentSetsATakeOffAlarmOnTheWatchG() throws Exception {
        server.store().table("device_terminals").get(0).getAsJsonObject().addProperty("type", 3);
        Activity settings = openWatchSettings();
        Screens.tap(settings, settings.getString(R.string.str_shedding_alarm));
        Activity alarms = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(alarms), alarms instanceof AlarmActivity);
        View empty = alarms.findViewById(R.id.alarm_nodata);
        // With no alarms in the store, the empty panel shows, and its add button opens the editor.
        assertTrue(Screens.waitFor(5000, empty::isShown));
        Screens.tapView(alarms, R.id.nodata_add);
        Activity edit = AppHost.next(alarms, 3000);
        assertTrue(String.valueOf(edit), edit instanceof AlarmEditActivity);
        // Days 1 and 3 are checked; the store later holds them as the string 13.
        Screens.tapView(edit, R.id.check_week_1);
        Screens.tapView(edit, R.id.check_week_3);

        // a new period starts and ends at this minute: refused
        Screens.tapRight((BaseTitleActivity) edit);
        assertEquals(edit.getString(R.string.tips_time_section_error), ShadowToast.getTextOfLatestToast());
        // Start 7:00 and end 12:00 are stored as hour times 100 plus minutes, so 7:00 becomes 700
        // and 12:00 becomes 1200.
        pickHour(edit, R.id.edit_begin_time, 7);
        pickHour(edit, R.id.edit_end_time, 12);
        Screens.tapRight((BaseTitleActivity) edit);
        picked(alarms, edit);

        // Waits for the new row on the list before the store is read, so the save has reached the
        // server.
        Screens.await(alarms, "07:00");
        JsonObject stored = server.store().table("device_detachs").get(0).getAsJsonObject();
        assertEquals("13", stored.get("week").getAsString());
        assertEquals(700, stored.get("begin_time").getAsInt());
        assertEquals(1200, stored.get("end_time").getAsInt());
    }

    @Test
    public void parentRenamesAndDropsAWatchBuddy() throws Exception {
        server.store().table("device_terminals").get(0).getAsJsonObject().addProperty("type", 3);
        Activity settings = openWatchSettings();
        Screens.tap(settings, settings.getString(R.string.shake_partners));
        Activity buddies = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(buddies), buddies instanceof BuddyActivity);
        // Opens the detail of the buddy row found by its stored relation text.
        Screens.tap(Screens.await(buddies, "同桌"));
        Activity detail = AppHost.next(buddies, 3000);
        assertTrue(String.valueOf(detail), detail instanceof BuddyDetailActivity);

        // an empty remark name is refused; a new one is the row's name
        EditText remark = detail.findViewById(R.id.buddy_remark);
        remark.setText("");
        Screens.tapRight((BaseTitleActivity) detail);
        // The empty remark is refused with a toast, and the screen stays open for the next try.
        assertEquals(detail.getString(R.string.tips_please_input_remark_name), ShadowToast.getTextOfLatestToast());
        remark.setText("好朋友");
        Screens.tapRight((BaseTitleActivity) detail);
        picked(buddies, detail);
        View row = Screens.await(buddies, "好朋友");
        // The new remark replaces the relation of the first buddy row in the store.
        assertEquals("好朋友", server.store().table("device_buddies").get(0).getAsJsonObject().get("relation").getAsString());

        // a long press drops the buddy
        Screens.longPress(row);
        // The long press asks first; only the confirm goes on to delete the buddy.
        Screens.confirm();
        // Waits until the buddy table in the store is empty.
        assertTrue(Screens.waitFor(5000, () -> server.store().table("device_buddies").size() == 0));
    }

    /** Makes the seeded watch a watch N (type 2) and opens its settings from "my devices". */
    private Activity openWatchNSettings() throws Exception {
        server.store().table("device_terminals").get(0).getAsJsonObject().addProperty("type", 2);
        Activity devices = openMyDevices();
        Screens.tap(devices, "ID:860000000000001");
        Screens.pause();
        Screens.tap(devices, "设置");
        Activity settings = AppHost.next(devices, 3000);
        assertTrue(String.valueOf(settings), settings instanceof SetActivity_w_n);
        return settings;
    }

    @Test
    public void theWatchNsLastSettingsComeOnScreen() throws Exception {
        Activity settings = openWatchNSettings();
        View root = settings.getWindow().getDecorView();
        // a person scrolls the list down to "cannot be switched off": it and "forced shutdown" are whole on screen
        ScrollView list = Screens.first(root, ScrollView.class);
        assertTrue(String.valueOf(list), list != null);
        // Scrolls so the top of the switch-off row sits at the list's top edge.
        list.scrollTo(0, settings.findViewById(R.id.set_enable_close).getTop());
        Screens.pass(300);
        for (String row : new String[]{"禁止关机", "强制关机"}) {
            View view = Screens.find(root, row);
            Rect seen = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is visible. An equal
            // height then shows the row is not clipped at the top or bottom.
            assertTrue(row, view.getGlobalVisibleRect(seen));
            assertEquals(row + " " + seen, view.getHeight(), seen.height());
        }
    }

    @Test
    public void parentAddsAReminderToTheWatchN() throws Exception {
        Activity settings = openWatchNSettings();
        Screens.tap(settings, settings.getString(R.string.str_timed_remind));
        Activity reminders = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(reminders), reminders instanceof ScheduleActivity);
        // With no reminders stored, the empty panel shows, and its add button opens the editor.
        assertTrue(Screens.waitFor(5000, () -> reminders.findViewById(R.id.nodata_panner).isShown()));
        Screens.tapView(reminders, R.id.nodata_add);
        Activity edit = AppHost.next(reminders, 3000);
        assertTrue(String.valueOf(edit), edit instanceof ScheduleEditActivity);

        // a reminder needs its text
        Screens.tapView(edit, R.id.edit_finish);
        // Saving without text is refused with the content tip, and the editor stays open.
        assertEquals(edit.getString(R.string.tips_input_remind_content), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit_content)).setText("带水杯");
        Screens.tapView(edit, R.id.edit_finish);
        picked(reminders, edit);
        Screens.await(reminders, "带水杯");
        // The typed text must appear both on the list and in the first schedule row of the store.
        assertEquals("带水杯", server.store().table("device_schedules").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void parentSetsTheWatchNToVibrateQuietly() throws Exception {
        Activity settings = openWatchNSettings();
        Screens.tap(settings, settings.getString(R.string.str_remind_type));
        Activity mode = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(mode), mode instanceof RemindTypeActivity);
        // the watch's present mode (voice and vibrate, full volume) is checked once the server answers
        assertTrue(Screens.waitFor(5000, () -> ((android.widget.RadioButton) mode.findViewById(R.id.type_voice_vibrate)).isChecked()));
        // Vibrate and volume 3 are then stored as pattern "2" and volume 3.
        Screens.tapView(mode, R.id.type_vibrate);
        Screens.tapView(mode, R.id.volume_3);
        Screens.tapRight((BaseTitleActivity) mode);
        Screens.awaitFinish(mode);
        JsonObject stored = server.store().table("device_settings").get(0).getAsJsonObject();
        assertEquals("2", stored.get("pattern").getAsString());
        assertEquals(3, stored.get("volume").getAsInt());
    }

    @Test
    public void parentMovesTheEndOfAQuietPeriod() throws Exception {
        server.store().table("device_terminals").get(0).getAsJsonObject().addProperty("type", 3);
        Activity settings = openWatchSettings();
        Screens.tap(settings, settings.getString(R.string.str_not_disturb_time));
        Activity quiet = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(quiet), quiet instanceof SilenceActivity);
        // Opens the editor of the existing period found by its start-end text.
        Screens.tap(Screens.await(quiet, "08:00-11:30"));
        Activity edit = AppHost.next(quiet, 3000);
        assertTrue(String.valueOf(edit), edit instanceof SilenceEditActivity);

        // an end before the start is refused
        pickHour(edit, R.id.edit_end_time, 7);
        Screens.tapRight((BaseTitleActivity) edit);
        assertEquals(edit.getString(R.string.tips_time_section_error), ShadowToast.getTextOfLatestToast());
        // Only the end changes, to 12:00, so the list shows 08:00-12:00 and the store's end
        // becomes 1200.
        pickHour(edit, R.id.edit_end_time, 12);
        Screens.tapRight((BaseTitleActivity) edit);
        picked(quiet, edit);
        Screens.await(quiet, "08:00-12:00");
        assertEquals(1200, server.store().table("device_silences").get(0).getAsJsonObject().get("time_end").getAsInt());
    }

    @Test
    public void parentBindsTheFreeWatchToTheChild() throws Exception {
        // Setting the bound child uid to 0 before login gives a free watch, so the list shows no
        // child name and the bind button opens the child list.
        server.store().table("device_terminals").get(0).getAsJsonObject().addProperty("bind_child_uid", 0);
        Activity devices = openMyDevices();
        assertFalse(Screens.shows(devices, "张小明"));
        Screens.tap(devices, "ID:860000000000001");
        Screens.pause();
        Screens.tapView(devices, R.id.device_bind);
        Activity children = AppHost.next(devices, 3000);
        assertTrue(String.valueOf(children), children instanceof ChildrenActivity);
        AdapterView<?> list = children.findViewById(R.id.love_list);
        // Row index of the child on the list; the assert treats a negative value as not found.
        int row = Screens.row(list, "张小明");
        assertTrue(row >= 0);

        // no child chosen: refused
        Screens.tapView(children, R.id.finish);
        // Finishing with no row selected is refused with a toast, and the list stays open.
        assertEquals(children.getString(R.string.tips_please_select_one_care), ShadowToast.getTextOfLatestToast());
        Screens.tapRow(list, row);
        Screens.tapView(children, R.id.finish);
        picked(devices, children);
        Screens.await(devices, "张小明");
        // The choice reaches the server only after picked returns it to the device list; the first
        // terminal then holds the uid 30001.
        assertEquals(30001, server.store().table("device_terminals").get(0).getAsJsonObject().get("bind_child_uid").getAsLong());
    }
}
