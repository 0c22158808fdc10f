/*
 * The host's part: on a device the system answers a screen's permission request (Activity.requestPermissions) with
 * the asked permissions and each one's grant state, through the screen's onRequestPermissionsResult. Under
 * Robolectric the intent to the system's permission screen goes unanswered, so the request stays open and the
 * screen's next request is answered with empty arrays, as a request made while another is open is. This shadow
 * answers each request as the system does, from the permissions the install granted (AppHost.grantPermissions),
 * once the main looper runs. Registered for every run in src/test/resources/robolectric.properties.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ActivityShadow extends ShadowActivity {
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void requestPermissions(String[] permissions, int requestCode) {
        super.requestPermissions(permissions, requestCode);
        IntentForResult asked = peekNextStartedActivityForResult();
        if (asked == null || !ASK.equals(asked.intent.getAction()))
            return;
        // the system's screen takes the request: it is not one the app's screens started
        getNextStartedActivityForResult();
        getNextStartedActivity();
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++)
            results[i] = activity.checkSelfPermission(permissions[i]);
        Intent answer = new Intent(ASK)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        new Handler(Looper.getMainLooper()).post(() -> receiveResult(asked.intent, Activity.RESULT_OK, answer));
    }
}
