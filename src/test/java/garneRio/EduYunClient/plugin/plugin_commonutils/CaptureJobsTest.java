/*
 * Drives the home screen's scan flow under Robolectric against a stub server that is started
 * before each test and stopped after it. Each test logs in through AppHost and taps the scan
 * button. It then hands a decoded QR result straight to CaptureActivity.handleDecode and checks
 * where that leads. A known person's code opens their profile and finishes the scanner, while an
 * unknown one leaves the scanner open under a refusal dialog. A meeting code signs the teacher in
 * once, and the sign table is held at one row even after a repeat scan.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceResultActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MyAttendanceActivity;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen's scan button: a scanned person's code opens that person's page, an unknown one says so; a meeting's code signs in. */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // Registers camera info at index 0 with the shadowed Camera, so the scan screen finds a
        // camera when it opens.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /** Logs in as parent 20001 and taps the home screen's scan button. */
    private static CaptureActivity scanner() throws Exception {
        Activity home = AppHost.home("13900000001", "parent123");
        // Lets the screen that login starts come up before the scan button is tapped; the returned
        // activity is not used.
        AppHost.next(home, 2000);
        return scanner(home);
    }

    /** Taps the home screen's scan button. */
    private static CaptureActivity scanner(Activity home) throws Exception {
        home.findViewById(R.id.scan).performClick();
        Activity scan = AppHost.next(home, 2000);
        // The screen itself is the failure message, so a wrong screen shows which activity opened
        // instead.
        assertTrue(String.valueOf(scan), scan instanceof CaptureActivity);
        return (CaptureActivity) scan;
    }

    @Test
    public void aScannedPersonsCodeOpensTheirPage() throws Exception {
        CaptureActivity scan = scanner();

        // The camera is a stand-in: the decoded code is handed in as the decoder would.
        scan.handleDecode(new Result("person_10001", null, null, BarcodeFormat.QR_CODE));
        // Allows 3000 ms, because the decoded code is looked up before the next screen starts.
        Activity page = AppHost.next(scan, 3000);

        assertTrue(String.valueOf(page), page instanceof HecenterActivity);
        // The scanner finishes itself once the profile opens, so going back does not land on it.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aTeacherSignsInToAMeetingByItsCodeOnceAndFindsItInTheirRecords() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 2000);
        CaptureActivity scan = scanner(home);
        // the code SignInQuickMarkActivity shows for the seeded meeting 1, which is signing now
        scan.handleDecode(new Result("ScMtAtdc1", null, null, BarcodeFormat.QR_CODE));
        Activity result = AppHost.next(scan, 3000);
        assertTrue(String.valueOf(result), result instanceof MeetingAttendanceResultActivity);
        Screens.await(result, "签到成功");
        // Exactly one sign row after the first scan; the same count is checked after the second
        // scan, which shows the repeat wrote nothing.
        assertEquals(1, server.store().table("oa_meeting_signs").size());
        Screens.tapView(result, R.id.to_my_attendance);
        Activity mine = AppHost.next(result, 2000);
        assertTrue(String.valueOf(mine), mine instanceof MyAttendanceActivity);
        Screens.await(mine, "教研组例会");

        // a second scan of the same code signs nothing more
        Screens.comeBack(home);
        scan = scanner(home);
        scan.handleDecode(new Result("ScMtAtdc1", null, null, BarcodeFormat.QR_CODE));
        Activity again = AppHost.next(scan, 3000);
        assertTrue(String.valueOf(again), again instanceof MeetingAttendanceResultActivity);
        Screens.await(again, "您已签到");
        // The "already signed" result hides the link to the records that the first sign-in showed.
        assertFalse(again.findViewById(R.id.to_my_attendance).isShown());
        assertEquals(1, server.store().table("oa_meeting_signs").size());
    }

    @Test
    public void anUnknownPersonsCodeIsRefused() throws Exception {
        CaptureActivity scan = scanner();

        scan.handleDecode(new Result("person_99999", null, null, BarcodeFormat.QR_CODE));

        // The refusal text is read from resources, so the check follows the app's own string.
        String refusal = scan.getString(R.string.tips_no_the_user);
        // Polls up to 3000 ms until the latest dialog holds the refusal, since the answer arrives
        // after the decode returns.
        assertTrue(Screens.waitFor(3000, () -> ShadowDialog.getLatestDialog() != null
                && Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refusal) != null));
        // Unlike the success case, the scanner is not finishing after a refusal.
        assertTrue(!scan.isFinishing());
    }
}
