// Stand-in for the Baidu panorama SDK (com.baidu.lbsapi.BMapManager); not the SDK itself. A plain
// stand-in: initialising does nothing and reports no permission.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    /** The state reported when the SDK is not authorised. */
    public static final int PERMISSION_DENIED = 300;

    public BMapManager(Context context) {
    }

    /** Returns false: the SDK is not there. */
    public boolean init(MKGeneralListener listener) {
        if (listener != null) {
            listener.onGetPermissionState(PERMISSION_DENIED);
        }
        return false;
    }
}
