// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.AVChatCallback); not the SDK
// itself. Hears how a call request went.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
