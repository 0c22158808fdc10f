// Stand-in for the MSA device-id SDK (com.bun.miitmdid.core.MdidSdkHelper); not the SDK itself. A
// plain stand-in: this device is not supported, which the listener hears at once.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    /** The code InitSdk returns for a device it does not support. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
