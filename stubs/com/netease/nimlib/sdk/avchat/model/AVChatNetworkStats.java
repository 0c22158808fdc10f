// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats); not the
// SDK itself. Network figures of a call.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNetworkStats {
    public int audioLostRate;
    public int videoLostRate;
    public int rtt;
}
