// Stand-in for the NetEase live-streaming capture SDK (com.netease.LSMediaCapture.lsMediaCapture); not the SDK itself.
// A plain stand-in: there is no camera or streaming engine here, so the preview stays blank,
// initLiveStream answers false, and nothing is streamed or recorded.
package com.netease.LSMediaCapture;

import android.content.Context;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

public class lsMediaCapture {
    public enum StreamType {
        AUDIO, VIDEO, AV
    }

    public enum FormatType {
        RTMP, MP4, RTMP_AND_MP4
    }

    public enum VideoQuality {
        LOW, MEDIUM, HIGH, SUPER
    }

    /** Settings of the capture itself. */
    public static class LsMediaCapturePara {
        Context context;
        lsMessageHandler messageHandler;
        lsLogUtil.LogLevel logLevel = lsLogUtil.LogLevel.INFO;
        boolean uploadLog;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setMessageHandler(lsMessageHandler messageHandler) {
            this.messageHandler = messageHandler;
        }

        public void setLogLevel(lsLogUtil.LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        public void setUploadLog(boolean uploadLog) {
            this.uploadLog = uploadLog;
        }
    }

    /** Settings of one stream. */
    public static class LiveStreamingPara {
        private StreamType streamType = StreamType.AV;
        private FormatType formatType = FormatType.RTMP;
        private boolean qosOn;
        private boolean autoRecord;

        public void setStreamType(StreamType streamType) {
            this.streamType = streamType;
        }

        public StreamType getStreamType() {
            return streamType;
        }

        public void setFormatType(FormatType formatType) {
            this.formatType = formatType;
        }

        public void setQosOn(boolean qosOn) {
            this.qosOn = qosOn;
        }

        public void setAutoRecord(boolean autoRecord) {
            this.autoRecord = autoRecord;
        }
    }

    public lsMediaCapture(LsMediaCapturePara para) {
    }

    public void startVideoPreview(NeteaseView view, boolean frontCamera, boolean useFilter,
                                  VideoQuality quality, boolean scale16x9) {
    }

    public void stopVideoPreview() {
    }

    public void destroyVideoPreview() {
    }

    /** Returns false: there is no streaming engine to set up. */
    public boolean initLiveStream(LiveStreamingPara para, String url) {
        return false;
    }

    public void startLiveStreaming() {
    }

    public void stopLiveStreaming() {
    }

    public void resumeVideoEncode() {
    }

    public void resumeAudioEncode() {
    }

    public void uninitLsMediaCapture(boolean uninitNow) {
    }

    public void switchCamera() {
    }

    public void setCameraFlashPara(boolean on) {
    }

    /** Returns false: nothing is recorded. */
    public boolean startRecord(String path) {
        return false;
    }

    public void stopRecord() {
    }

    public void setBeautyLevel(int level) {
    }

    public void setFilterStrength(float strength) {
    }

    public void setFilterType(VideoEffect.FilterType type) {
    }
}
