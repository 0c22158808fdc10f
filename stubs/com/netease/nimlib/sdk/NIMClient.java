// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.NIMClient); not the SDK itself. A plain
// stand-in: there is no IM service, so sign-in always fails (see auth.AuthService).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;

public class NIMClient {
    private NIMClient() {
    }

    /** The service of the given kind; null for a kind the stand-in doesn't have. */
    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return clazz.cast(AuthService.UNAVAILABLE);
        }
        return null;
    }
}
