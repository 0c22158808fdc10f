// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent); not the
// SDK itself. A call event such as a hang-up.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCommonEvent {
    private long chatId;

    public long getChatId() {
        return chatId;
    }
}
