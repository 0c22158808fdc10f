// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.auth.AuthService); not the SDK itself. Signs
// in to and out of the IM service. UNAVAILABLE is the stand-in's: every sign-in reports failure.
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;

public interface AuthService {
    /** The failure code sign-in reports: the service is not reachable. */
    int CODE_UNAVAILABLE = 415;

    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();

    AuthService UNAVAILABLE = new AuthService() {
        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            return new InvocationFuture<LoginInfo>() {
                @Override
                public void setCallback(final RequestCallback<LoginInfo> callback) {
                    if (callback == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(CODE_UNAVAILABLE);
                        }
                    });
                }
            };
        }

        @Override
        public void logout() {
        }
    };
}
