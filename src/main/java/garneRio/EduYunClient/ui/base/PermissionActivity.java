/*
 * Checks a fixed set of required runtime permissions each time the activity starts on API 23 and
 * above: external storage writing, plus phone state when DeviceIdHelper.useDeviceId returns true
 * at class load. Missing permissions are requested in one batch. The result handler either marks
 * them granted and runs the device id check, or reacts to the first denied required permission by
 * exiting the process or opening app settings. Subclasses can read the two protected flags to know
 * whether a request is pending and whether it succeeded.
 */
package garneRio.EduYunClient.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.util.DeviceIdHelper;

public abstract class PermissionActivity extends ToastsActivity {

    private static final int REQUEST_PERMISSIONS_RESULT = 0x0101;
    /**
     * Filled once in the static block, so whether phone state is required stays fixed for the life
     * of the process.
     */
    private static final Set<String> MUST_PERMISSIONS = new HashSet<>();
    /**
     * Scratch list that is cleared and refilled on each onStart.
     */
    private final List<String> tempPermissions = new ArrayList<>();

    static {
        MUST_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (DeviceIdHelper.useDeviceId()) {
            MUST_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        }
    }

    protected boolean mSuperRequestPermissions = false;
    protected boolean mSuperPermissionsGranted = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempPermissions.clear();
            for (String permission : MUST_PERMISSIONS) {
                // Only permissions not yet held are requested; when all are held, no request is
                // made and both flags keep their previous values.
                if (!PermissionUtils.checkPermission(this, permission)) {
                    tempPermissions.add(permission);
                }
            }
            int size = tempPermissions.size();
            if (size > 0) {
                mSuperRequestPermissions = true;
                ActivityCompat.requestPermissions(this, tempPermissions.toArray(new String[size]), REQUEST_PERMISSIONS_RESULT);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_RESULT) {
            boolean mustPermissionsHasDenied = false;
            for (int index = 0, length = permissions.length; index < length; index++) {
                // Denials of permissions outside the required set are ignored, and the loop stops
                // at the first denied required permission.
                if (MUST_PERMISSIONS.contains(permissions[index]) && grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    mustPermissionsHasDenied = true;
                    // When the system would show a rationale, the process exits. Otherwise a
                    // warning is shown and app settings are opened, which also finishes this
                    // activity.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                        System.exit(0);
                    } else {
                        showMessage(R.string.app_no_permission_warning);
                        startAppSetting();
                    }
                    break;
                }
            }
            if (mustPermissionsHasDenied) {
                mSuperPermissionsGranted = false;
            } else {
                mSuperRequestPermissions = false;
                mSuperPermissionsGranted = true;
                DeviceIdHelper.CheckDeviceId(this);
            }
        }
    }

    public void startAppSetting() {
        PermissionUtils.startAppSetting(this);
        // Finishes this activity right after launching the settings screen.
        finish();
    }
}
