// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame); not the SDK
// itself. One frame of call video.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatVideoFrame {
}
