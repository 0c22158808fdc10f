/*
 * Drives one whole bind flow through the app's screens against a StubServer started before and
 * stopped after the test, then checks the server's tables as well as the UI. Each step takes the
 * activity the previous one opened from AppHost.next and asserts its class before going on, so a
 * failure stops at the first screen that went wrong. The flow goes from the device list through
 * the scanner, manual ID entry, device info, SIM number and child choice. Once the new device is
 * listed, the test goes on into that watch's settings for shutdown, the no-switch-off toggle and
 * Wi-Fi positioning, so these later steps need every earlier one to have passed.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.bind;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import host.Screens;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListJobsTest;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.SetActivity_w_n;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A parent adds a new watch from "my devices": the scanner (its camera a stand-in, the decoded code handed in)
 * refuses a bound watch, then the watch's ID typed by hand, the device's page, its SIM number, the cared child,
 * and the device is in "my devices".
 */
@RunWith(RobolectricTestRunner.class)
public class BindJobsTest {
    /**
     * Set in startServer before the test and passed to AppHost.stop after it; the assertions read
     * its store tables to see what the app sent.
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

    @Test
    public void parentAddsAFreeWatchByItsId() throws Exception {
        // Registers camera id 0 with Robolectric so the capture screen finds a camera when it
        // opens; handleDecode is then called directly with a built Result.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity mine = DeviceListJobsTest.openMyDevices();
        Screens.tapRight((BaseTitleActivity) mine);
        Activity scan = AppHost.next(mine, 3000);
        // Using String.valueOf as the message makes a failure name the activity that actually
        // opened, or null.
        assertTrue(String.valueOf(scan), scan instanceof CaptureActivity);
        // the child's own watch is bound already: the scanner says so and stays
        ((CaptureActivity) scan).handleDecode(new Result("860000000000001", null, null, BarcodeFormat.QR_CODE));
        // Both parts are checked because the latest dialog can still be null before the
        // bound-device tip appears.
        assertTrue(Screens.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null
                && Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), scan.getString(R.string.tips_device_has_bind)) != null));
        ShadowDialog.getLatestDialog().dismiss();
        Screens.tap(scan, scan.getString(R.string.str_manual_input));
        Activity input = AppHost.next(scan, 3000);
        assertTrue(String.valueOf(input), input instanceof ManualInputActivity);
        ((EditText) input.findViewById(R.id.input_edit)).setText("860000000000003");
        Screens.pause();
        assertTrue(Screens.tap(input.getWindow().getDecorView(), "搜索"));
        Activity info = AppHost.next(input, 8000);
        assertTrue(String.valueOf(info), info instanceof DeviceInfoActivity);
        assertTrue(Screens.shows(info, "儿童智能手表N1"));

        Screens.pause();
        assertTrue(Screens.tap(info.getWindow().getDecorView(), "下一步"));
        Activity tel = AppHost.next(info, 3000);
        assertTrue(String.valueOf(tel), tel instanceof DeviceTelActivity);
        ((EditText) tel.findViewById(R.id.tel_edit)).setText("13600000003");
        Screens.pause();
        assertTrue(Screens.tap(tel.getWindow().getDecorView(), "下一步"));
        Activity children = AppHost.next(tel, 3000);
        assertTrue(String.valueOf(children), children instanceof ChildrenActivity);

        // pick the child, then "done": the device is added and "my devices" opens
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(children, "张小明")));
        ListView list = children.findViewById(R.id.love_list);
        // Clicks the first row, so the child must be at position 0; getChildAt(0) returns null if
        // the list has laid out no rows yet.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.pause();
        assertTrue(Screens.tap(children.getWindow().getDecorView(), "完成"));
        Activity devices = AppHost.next(children, 8000);
        assertTrue(String.valueOf(devices), devices instanceof DeviceListActivity);
        assertTrue(Screens.waitFor(8000, () -> Screens.shows(devices, "ID:860000000000003")));

        // Scans the whole table for the typed IMEI; if no row matches, added stays null and the
        // next line throws a NullPointerException instead of an assertion message.
        JsonObject added = null;
        for (com.google.gson.JsonElement e : server.store().table("device_terminals"))
            if ("860000000000003".equals(e.getAsJsonObject().get("imei").getAsString()))
                added = e.getAsJsonObject();
        assertEquals("13600000003", added.get("tel").getAsString());
        // 30001 is the child uid that ClockJobsTest also seeds as bind_child_uid, so the picked
        // child is that one.
        assertEquals(30001, added.get("bind_child_uid").getAsLong());

        // the new watch N's settings: forced shutdown and "cannot be switched off" are two rows of their own
        Screens.tap(devices.getWindow().getDecorView(), "ID:860000000000003");
        Screens.tap(Screens.await(devices, "设置"));
        Activity settings = AppHost.next(devices, 3000);
        assertTrue(String.valueOf(settings), settings instanceof SetActivity_w_n);
        // Counting the matches, not just finding one, catches the no-switch-off label showing up
        // more than once.
        assertEquals(1, Screens.shown(settings.getWindow().getDecorView(), "禁止关机").size());
        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "强制关机"));
        Screens.confirm();
        assertTrue(Screens.waitFor(8000, () -> "关机指令已发送".equals(ShadowToast.getTextOfLatestToast())));
        // Only checks that some settings row now holds a shutdown_time key, by matching on the
        // table's JSON text.
        assertTrue(server.store().table("device_settings").toString().contains("shutdown_time"));
        // and from now on the watch may not be switched off
        Screens.tap(settings.findViewById(R.id.phone_enable_close_switch_button));
        // Polled, since the stored value changes only after the toggle's request has gone to the
        // server.
        assertTrue(Screens.waitFor(8000, () -> server.store().table("device_settings").toString().contains("\"no_switch_off\":1")));

        // Wi-Fi positioning: a network the watch sees is picked before saving
        assertTrue(Screens.tap(settings.getWindow().getDecorView(), "WiFi定位设置"));
        Activity wifi = AppHost.next(settings, 3000);
        // Finishing with no network picked must be refused with this toast.
        Screens.tapView(wifi, R.id.edit_finish);
        assertEquals("请选择WiFi", ShadowToast.getTextOfLatestToast());
        Screens.tapView(wifi, R.id.scan_wifi);
        // The network must first appear in the scan results before it can be tapped.
        Screens.tap(Screens.await(wifi, "Family-5G"));
        ((EditText) wifi.findViewById(R.id.edit_wifi_pwd)).setText("12345678");
        Screens.tapView(wifi, R.id.edit_finish);
        // The stored SSID is checked only after the Wi-Fi screen has finished.
        Screens.awaitFinish(wifi);
        assertTrue(server.store().table("device_settings").toString().contains("\"wifi_ssid\":\"Family-5G\""));
    }
}
