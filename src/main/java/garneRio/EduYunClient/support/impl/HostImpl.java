package garneRio.EduYunClient.support.impl;

import android.content.Context;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.util.HostInterfaceImpl;

/**
 * Hands the plugins the app's host interface, the one the application object holds.
 */
public class HostImpl {

    public static HostInterfaceImpl getHostInterface(Context context) {
        return EduYunClientApp.getInstance(context).getHostInterface();
    }
}
