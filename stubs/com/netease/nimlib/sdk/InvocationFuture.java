// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.InvocationFuture); not the SDK itself. A
// request under way; its outcome goes to the callback set here.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
