// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.AVChatManager); not the SDK itself. A
// plain stand-in: there is no call service, so every call, answer, hang-up and room request
// reports failure to its callback (on the main thread) and no call is placed; the local settings
// calls do nothing and no event ever reaches an observer.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

public class AVChatManager {
    /** The failure code every request reports: the call service is not reachable. */
    public static final int CODE_UNAVAILABLE = 1000;

    private static final AVChatManager INSTANCE = new AVChatManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AVChatManager() {
    }

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        fail(callback);
    }

    public void accept2(long chatId, AVChatCallback<Void> callback) {
        fail(callback);
    }

    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        fail(callback);
    }

    public void joinRoom2(String roomName, AVChatType type, AVChatCallback<AVChatData> callback) {
        fail(callback);
    }

    public void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        fail(callback);
    }

    private void fail(final AVChatCallback<?> callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(CODE_UNAVAILABLE);
            }
        });
    }

    /** Returns false: there is no real-time engine to enable. */
    public boolean enableRtc() {
        return false;
    }

    public boolean disableRtc() {
        return true;
    }

    public boolean enableVideo() {
        return false;
    }

    public boolean disableVideo() {
        return true;
    }

    public boolean startVideoPreview() {
        return false;
    }

    public boolean stopVideoPreview() {
        return true;
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
    }

    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        return false;
    }

    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        return false;
    }

    public void setParameters(AVChatParameters parameters) {
    }

    public <T> void setParameter(String key, T value) {
    }

    public void setChannelProfile(int profile) {
    }

    public void setSpeaker(boolean on) {
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void muteLocalVideo(boolean mute) {
    }

    public void muteRemoteAudio(String account, boolean mute) {
    }

    public boolean enableAudienceRole(boolean enable) {
        return false;
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
    }
}
