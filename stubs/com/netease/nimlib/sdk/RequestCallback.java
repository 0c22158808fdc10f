// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.RequestCallback); not the SDK itself. Hears
// how a request went.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
