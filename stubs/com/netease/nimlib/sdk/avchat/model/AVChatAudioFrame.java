// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame); not the SDK
// itself. One frame of call audio.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}
