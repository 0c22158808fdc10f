// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.constant.AVChatEventType); not the
// SDK itself. How the called side answered.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatEventType {
    CALLEE_ACK_AGREE, CALLEE_ACK_REJECT, CALLEE_ACK_BUSY
}
