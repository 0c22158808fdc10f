// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer); not the
// SDK itself. The camera a call's video comes from; the stand-in has no camera.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCameraCapturer {
    AVChatCameraCapturer() {
    }

    /** Switches between front and back camera; returns the camera now in use (0 with none). */
    public int switchCamera() {
        return 0;
    }
}
