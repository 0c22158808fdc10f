// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.model.AVChatSessionStats); not the
// SDK itself. Figures of a call session.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatSessionStats {
    public int appCpuRate;
    public int sysCpuRate;
    public int audioFreeze;
    public long rxBytes;
    public long txBytes;
    public int sessionDuration;
}
