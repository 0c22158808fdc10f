// Stand-in for the NetEase live-streaming capture SDK (com.netease.LSMediaCapture.lsMessageHandler); not the SDK
// itself. Hears the capture's messages; the stand-in sends none.
package com.netease.LSMediaCapture;

public interface lsMessageHandler {
    void handleMessage(int msgType, Object detail);
}
