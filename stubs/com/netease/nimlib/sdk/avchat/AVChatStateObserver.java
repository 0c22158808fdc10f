// Stand-in for the NetEase audio/video call SDK (com.netease.nimlib.sdk.avchat.AVChatStateObserver); not the SDK
// itself. Hears the states of a call; the stand-in places no call, so nothing is reported.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.Map;

/**
 * Call-state callbacks; this stub's AVChatManager.observeAVChatState ignores the observer it is
 * given, so none of these methods is ever called.
 */
public interface AVChatStateObserver {
    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onLeaveChannel();

    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onDisconnectServer(int code);

    void onProtocolIncompatible(int status);

    void onNetworkQuality(String account, int quality, AVChatNetworkStats stats);

    void onCallEstablished();

    void onDeviceEvent(int code, String desc);

    void onTakeSnapshotResult(String account, boolean success, String file);

    void onConnectionTypeChanged(int netType);

    void onAVRecordingCompletion(String account, String filePath);

    void onAudioRecordingCompletion(String filePath);

    void onLowStorageSpaceWarning(long availableSize);

    void onAudioMixingProgressUpdated(long progressMs, long durationMs);

    void onFirstVideoFrameAvailable(String account);

    void onFirstVideoFrameRendered(String account);

    void onVideoFrameResolutionChanged(String account, int width, int height, int rotate);

    void onVideoFpsReported(String account, int fps);

    boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput);

    boolean onAudioFrameFilter(AVChatAudioFrame frame);

    void onAudioDeviceChanged(int device);

    void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy);

    void onAudioMixingEvent(int event);

    void onSessionStats(AVChatSessionStats sessionStats);

    void onLiveEvent(int event);
}
