// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent); not
// the SDK itself. The called side's answer.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

public class AVChatCalleeAckEvent {
    private AVChatEventType event;

    public AVChatEventType getEvent() {
        return event;
    }
}
