package garneRio.EduYunClient.plugin.plugin_device.device;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import garneRio.EduYunClient.R;
import host.Screens;
import garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge.SchoolBadgeSetActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A parent opens "my devices" from the user centre and sees the child's watch. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the parent in and opens "my devices" from the user centre tab, as a person would. */
    public static Activity openMyDevices() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        home.findViewById(R.id.user_center).performClick();
        Screens.pause();
        home.findViewById(R.id.user_device).performClick();
        Activity devices = AppHost.next(home, 3000);
        assertTrue(String.valueOf(devices), devices instanceof DeviceListActivity);
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(devices, "ID:860000000000001")));
        Screens.pause();
        return devices;
    }

    /** Opens the settings of the seeded watch C from "my devices" (row, then "settings"). */
    public static Activity openWatchSettings() throws Exception {
        Activity devices = openMyDevices();
        Screens.tap(devices.getWindow().getDecorView(), "ID:860000000000001");
        Screens.pause();
        assertTrue(Screens.tap(devices.getWindow().getDecorView(), "设置"));
        Activity settings = AppHost.next(devices, 3000);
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
        assertTrue(Screens.tap(devices.getWindow().getDecorView(), "安全定位"));
        Activity map = AppHost.next(devices, 3000);
        assertTrue(String.valueOf(map), map instanceof MapActivity);
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(map, "阳光实验小学")));
    }

    @Test
    public void parentReleasesTheWatchFromTheChild() throws Exception {
        Activity settings = openWatchSettings();
        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "解除绑定"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(settings, "未绑定")));
        assertEquals(0, server.store().table("device_terminals").get(0).getAsJsonObject().get("bind_child_uid").getAsLong());
    }

    @Test
    public void parentChangesTheWatchsSimNumber() throws Exception {
        Activity settings = openWatchSettings();
        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "修改设备号码"));
        Activity tel = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(tel), tel instanceof DeviceTelSetActivity);
        EditText number = tel.findViewById(R.id.modify_edit);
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
        badge.addProperty("imei", "860000000000004");
        badge.addProperty("type", 4);
        badge.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("is_default", 0);
        server.store().table("device_terminals").add(badge);
        Activity devices = openMyDevices();
        Screens.tap(Screens.await(devices, "ID:860000000000004"));
        Screens.tap(Screens.await(devices, "设置"));
        Activity settings = AppHost.next(devices, 3000);
        assertTrue(String.valueOf(settings), settings instanceof SchoolBadgeSetActivity);

        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "寻找设备"));
        Screens.confirm();
        assertTrue(Screens.waitFor(8000, () -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.store().table("device_settings").toString().contains("\"last_action\":9"));
    }
}
