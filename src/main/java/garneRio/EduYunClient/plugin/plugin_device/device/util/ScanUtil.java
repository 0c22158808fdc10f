/*
 * Opens the shared capture screen for scanning a device, after first checking that the phone has a
 * camera.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

import android.app.Activity;
import android.content.Intent;

import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.util.ToastSampleUtils;

public class ScanUtil {

    public static void scanDevice(Activity context){
        // With zero cameras, a not-supported toast is shown and no screen opens.
        if (Utility.getCameraNum() == 0) {
            ToastSampleUtils.toastDeviceNotSupportFunction(context);
            return;
        }
        Intent intent = new Intent(context, CaptureActivity.class);
        // The capture screen receives 4 in the IntentData extra.
        intent.putExtra("IntentData", 4);
        context.startActivity(intent);
    }

}
