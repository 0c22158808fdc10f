// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.model.AVChatData); not the SDK
// itself. A call: its id, the other side's account and its type.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.io.Serializable;

public class AVChatData implements Serializable {
    private long chatId;
    private String account;
    private AVChatType chatType = AVChatType.UNKNOWN;

    public long getChatId() {
        return chatId;
    }

    public String getAccount() {
        return account;
    }

    public AVChatType getChatType() {
        return chatType;
    }
}
